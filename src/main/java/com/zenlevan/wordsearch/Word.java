/*
 * Holds an ordered list of cells, the same Cell objects the grid holds, so its text follows
 * whatever letters those cells carry. reverse() flips that order in place, which also swaps the
 * first and last cells. compareTo orders words by their text, and the activity relies on that for
 * its alphabetical list.
 */
package com.zenlevan.wordsearch;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A run of cells read in order; found and color are set once the player finds it.
 */
public class Word implements Comparable<Word> {
	protected final ArrayList<Cell>	cells	= new ArrayList<Cell>();
	public boolean					found;
	public int						color;
	
	public void addCell(Cell cell) {
		cells.add(cell);
	}
	
	public ArrayList<Cell> getCells() {
		return cells;
	}
	
	public Cell getFirstCell() {
		return cells.get(0);
	}
	
	public Cell getLastCell() {
		return cells.get(cells.size() - 1);
	}
	
	public int size() {
		return cells.size();
	}
	
	public void reverse() {
		Collections.reverse(cells);
	}
	
	public void setFound(int color) {
		found = true;
		this.color = color;
	}
	
	public String toReverseString() {
		return new StringBuilder(toString()).reverse().toString();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Cell c : cells) {
			sb.append(c.toString());
		}
		return sb.toString();
	}
	
	/**
	 * Words with the same letters compare as equal, whichever cells they occupy.
	 */
	@Override
	public int compareTo(Word other) {
		return toString().compareTo(other.toString());
	}
}
