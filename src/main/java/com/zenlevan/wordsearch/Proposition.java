package com.zenlevan.wordsearch;

import java.util.ArrayList;

/**
 * A word being placed: its cells run from a start cell along one direction, and toString() is the
 * pattern handed to the lexicon, where '.' stands for an empty cell.
 */
public class Proposition extends Word {
	
	public static final char	ANY	= '.';
	
	/**
	 * Writes the word into the first cells, marks them used and drops the cells past its end.
	 */
	public void apply(String word, ArrayList<Cell> emptyCells) {
		// Cells past the word's end are released so the proposition ends exactly where the word
		// does.
		while (cells.size() > word.length()) {
			popCell();
		}
		for (int i = 0; i < cells.size(); i++) {
			cells.get(i).setValue(word.charAt(i));
			// Cell has no equals, so this drops this very cell; a crossing cell already written is
			// absent and stays so.
			emptyCells.remove(cells.get(i));
		}
	}
	
	public void popCell() {
		cells.remove(cells.size() - 1);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Cell c : cells) {
			sb.append(c.isEmpty() ? ANY : c.toString().charAt(0));
		}
		return sb.toString();
	}
}
