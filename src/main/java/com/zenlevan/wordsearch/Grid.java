/*
 * Generates and holds a word-search board of width by height cells, stored row-major at index y *
 * width + x. create repeatedly picks a random empty cell and direction, asks the lexicon for a
 * word that fits the run of cells there, then fills the leftover cells with random letters. dump
 * and load turn the board and its word list into a comma-separated string and back. ready is false
 * while the board is being rebuilt and tells callers when the cells and words may be used; isValid
 * and markFound then check and record a player's selections.
 */
package com.zenlevan.wordsearch;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class Grid {
	
	/**
	 * Angles are in degrees counterclockwise with y pointing up on screen, while cell y grows
	 * downward, so 90 steps to y - 1 and 270 to y + 1.
	 */
	public static final int     ANGLE_HORIZONTAL_LTR	= 0;
	public static final int     ANGLE_DIAG_1_LTR		= 45;
	public static final int     ANGLE_VERTICAL_BTT		= 90;
	public static final int     ANGLE_DIAG_2_LTR		= 315;
	public static final int     ANGLE_HORIZONTAL_RTL	= 180;
	public static final int     ANGLE_DIAG_1_RTL		= 225;
	public static final int     ANGLE_VERTICAL_TTB		= 270;
	public static final int     ANGLE_DIAG_2_RTL		= 135;
	/**
	 * Ordered so that index times 45 equals the angle (index 3 is 135, index 7 is 315), which lets
	 * an angle measured in eighths of a turn serve directly as an index.
	 */
	public static final int[]	ANGLES					= new int[] { 
		ANGLE_HORIZONTAL_LTR,
		ANGLE_DIAG_1_LTR,
		ANGLE_VERTICAL_BTT,
		ANGLE_DIAG_2_RTL,
		ANGLE_HORIZONTAL_RTL,
		ANGLE_DIAG_1_RTL,
		ANGLE_VERTICAL_TTB,
		ANGLE_DIAG_2_LTR,
	};
	public static final int		nDirections				= ANGLES.length;
	private int					width;
	private int					height;
	private Cell[]				cells;
	private int					count;
	private ArrayList<Word>		words;
	private Lexicon				lexicon;
	private static final int	MAX_LOOP_COUNT			= 100;
	
	private static final int	MAX_WORD_LENGTH			= 12;
	private boolean				completed				= false;
	private ArrayList<Cell>		emptyCells;
	private Random				rand					= new Random();
	private boolean				ready					= false;
	
	public Grid(int width, int height) {
		this.width = width;
		this.height = height;
		count = width * height;
	}
	
	/**
	 * Rejects a candidate that contains, or is contained in, any placed word read either way: with
	 * CAT placed, both CATS and TAC are refused.
	 */
	private boolean exists(String str) {
		for (Word w : words) {
			if (str.contains(w.toString()) || str.contains(w.toReverseString())
			        || w.toString().contains(str) || w.toReverseString().contains(str)) return true;
		}
		return false;
	}
	
	public void create(Lexicon lexicon) {
		this.lexicon = lexicon;
		// ready goes false first so drawing and touch handling skip the board while it is rebuilt,
		// which GridView does on a background thread.
		ready = false;
		cells = new Cell[count];
		emptyCells = new ArrayList<Cell>();
		words = new ArrayList<Word>();
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				cells[y * width + x] = new Cell(x, y);
				emptyCells.add(cells[y * width + x]);
			}
		}
		// For a 20 by 25 board of 500 cells, placement stops once 25 or fewer cells are empty, and
		// sizeEffectCoeff is 5, so runs are capped at 8 to 12 cells; boards under 100 cells get 0
		// and keep the full 12.
		int minEmptyCellCount = (width * height) / 20;
		int sizeEffectCoeff=(width*height)/100;
		int loopCount = 0;
		do {
			Cell cell = emptyCells.get(rand.nextInt(emptyCells.size()));
			// The start direction is random and the loop wraps through all eight, stopping at the
			// first that places a word; a cell with no fit may be picked again later.
			int randomStartAngleIndex = rand.nextInt(nDirections);
			for (int i = 0; i < nDirections; i++) {
				if (findWordForCellWithAngle(cell, (i + randomStartAngleIndex)
				        % nDirections, sizeEffectCoeff)) break;
			}
		} while (loopCount++ < MAX_LOOP_COUNT && emptyCells.size() > minEmptyCellCount);
		for (Cell c : emptyCells) {
			c.setValue((char) ('A' + rand.nextInt(26)));
		}
		emptyCells.clear();
		Collections.sort(words);
		ready = true;
	}
	
	/**
	 * Width, height, all cell texts joined as one field, then for each word its found flag, color,
	 * cell count and that many x,y pairs: a 2 by 2 board ABCD with found word AB in color -5 gives
	 * 2,2,ABCD,true,-5,2,0,0,1,0.
	 */
	public String dump() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%d,%d,", width, height));
		for (Cell c : cells) {
			sb.append(c.toString());
		}
		for (Word w : words) {
			sb.append(String.format(",%b,%d,%d", w.found, w.color, w.toString().length()));
			for (Cell c : w.getCells()) {
				sb.append(String.format(",%d,%d", c.getX(), c.getY()));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Walks from firstCell to the board edge or maxLength cells, asks the lexicon for candidates
	 * matching that run's text, and tries them from a random offset, wrapping round, placing the
	 * first one exists accepts. The proposition itself is added to the word list; false means no
	 * candidate fit.
	 */
	public boolean findWordForCellWithAngle(Cell firstCell, final int angleIndex, final int sizeEffectCoeff) {
		Proposition proposition = new Proposition();
		proposition.addCell(firstCell);
		int maxLength = MAX_WORD_LENGTH;
		if(sizeEffectCoeff>0) {
			maxLength -= rand.nextInt(sizeEffectCoeff);
		}
		Cell nextCell = firstCell;
		while ((nextCell = getAdjacentCell(nextCell, angleIndex)) != null
		        && proposition.size() < maxLength) {
			proposition.addCell(nextCell);
		}
		ArrayList<String> words = lexicon.findRandomPattern(proposition.toString());
		int wordCount = words.size();
		int indexOffset = 0;
		if (wordCount > 0) {
			indexOffset = rand.nextInt(wordCount);
		}
		String p = null;
		for (int i = 0; i < wordCount; i++) {
			p = words.get((i + indexOffset) % wordCount);
			if (!exists(p)) {
				proposition.apply(p, emptyCells);
				this.words.add(proposition);
				return true;
			}
		}
		proposition.popCell();
		return false;
	}
	
	/**
	 * Returns null when the step leaves the board, which is what ends the walks in
	 * findWordForCellWithAngle and getWord.
	 */
	public Cell getAdjacentCell(Cell cell, int angleIndex) {
		switch (ANGLES[angleIndex]) {
			case ANGLE_VERTICAL_TTB:
				return getCell(cell.getX(), cell.getY() + 1);
			case ANGLE_DIAG_2_LTR:
				return getCell(cell.getX() + 1, cell.getY() + 1);
			case ANGLE_HORIZONTAL_LTR:
				return getCell(cell.getX() + 1, cell.getY());
			case ANGLE_DIAG_1_LTR:
				return getCell(cell.getX() + 1, cell.getY() - 1);
			case ANGLE_VERTICAL_BTT:
				return getCell(cell.getX(), cell.getY() - 1);
			case ANGLE_DIAG_2_RTL:
				return getCell(cell.getX() - 1, cell.getY() - 1);
			case ANGLE_HORIZONTAL_RTL:
				return getCell(cell.getX() - 1, cell.getY());
			case ANGLE_DIAG_1_RTL:
				return getCell(cell.getX() - 1, cell.getY() + 1);
		}
		return null;
	}
	
	public Cell getCell(int i, int j) {
		if (i >= width || i < 0 || j >= height || j < 0) return null;
		return cells[i + (j * width)];
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getWidth() {
		return width;
	}
	
	/**
	 * firstCell is always included, even for length zero or less, and the walk stops at the edge:
	 * length 3 rightwards from (0,0) gives (0,0), (1,0), (2,0).
	 */
	public Word getWord(Cell firstCell, int angleIndex, int length) {
		Word word = new Word();
		Cell nextCell = firstCell;
		do {
			word.addCell(nextCell);
			nextCell = getAdjacentCell(nextCell, angleIndex);
		} while (nextCell != null && word.size() < length);
		return word;
	}
	
	public ArrayList<Word> getWords() {
		return words;
	}
	
	/**
	 * Completion is cached once reached; an empty word list counts as complete.
	 */
	public boolean isComplete() {
		if (completed) return true;
		for (Word word : words) {
			if (!word.found) {
				return false;
			}
		}
		completed = true;
		return true;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * Compares text only, and found words are skipped so one entry can't be matched twice; the
	 * stored word is returned so markFound can replace it.
	 */
	public Word isValid(Word word) {
		for (Word w : words) {
			if (!w.found && w.toString().equals(word.toString())) {
				return w;
			}
		}
		return null;
	}
	
	/**
	 * The dump's width and height must equal this grid's or a plain Exception is thrown; bad
	 * numbers or too few fields also throw.
	 */
	public void load(String dump) throws Exception {
		cells = new Cell[count];
		emptyCells = new ArrayList<Cell>();
		words = new ArrayList<Word>();
		String[] t = dump.split(",");
		Log.e("width", ""+ width +"from"+Integer.parseInt(t[0]));
		Log.e("height", ""+ height +"from"+Integer.parseInt(t[1]));
		if (Integer.parseInt(t[0]) != width || Integer.parseInt(t[1]) != height)
		{
			
			Log.e("exception raised", "OK");
			throw new Exception();
			
		}
		count=width*height;
		Log.e("count", "OK+count");
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// Letters are read by character position y * width + x from field 2, matching
				// dump's row-major order, so each cell must print as one character.
				cells[j * width + i] = new Cell(i, j, t[2].charAt(j * width + i));
			}
		}
		
		// Word records start at field 3, and the do-while reads at least one.
		int k = 3;
		
		do {
			Word w = new Word();
			boolean f = Boolean.valueOf(t[k++]);
			Log.e("bool", f+"");
			int c = Integer.valueOf(t[k++]);
			// An unfound word's stored color is read but not applied.
			if (f) w.setFound(c);
			// l counts coordinate fields, two per cell, so k skips all pairs at once after the
			// loop.
			int l = Integer.valueOf(t[k++]) * 2;
			Log.e("bool", l+"");
			for (int i = 0; i < l; i += 2) {
				Log.e("boucle", i+""+getCell(Integer.valueOf(t[k + i]), Integer.valueOf(t[k + i + 1])));
				w.addCell(getCell(Integer.valueOf(t[k + i]), Integer.valueOf(t[k + i + 1])));
			}
			k += l;
			this.words.add(w);
			Log.e("word", w.toString());
			
		} while (k < t.length);
		ready = true;
	}
	
	/**
	 * The player's selection replaces the stored word, so highlights follow the dragged cells; the
	 * list is not re-sorted and found words move to the end.
	 */
	public void markFound(Word oldWord, Word newWord, int color) {
		newWord.setFound(color);
		words.remove(oldWord);
		words.add(newWord);
	}
	
	/**
	 * Each output line holds one column, cells listed from the top row down.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < width; j++) {
			for (int i = 0; i < height; i++) {
				sb.append(getCell(j, i).toString());
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
