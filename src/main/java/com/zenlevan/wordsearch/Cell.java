package com.zenlevan.wordsearch;

/**
 * One square of the grid at column x, row y; value is 0 while no letter has been written.
 */
public class Cell {
	private final int	x;
	private final int	y;
	private char		value;
	
	public Cell(int x, int y) {
		this(x, y, (char) 0);
	}
	
	public Cell(int x, int y, char value) {
		this.x = x;
		this.y = y;
		this.value = value;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public boolean isEmpty() {
		return value == 0;
	}
	
	public void setValue(char value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		// An empty cell gives a one-character string holding char 0, so Proposition checks isEmpty
		// before reading it.
		return String.valueOf(value);
	}
}
