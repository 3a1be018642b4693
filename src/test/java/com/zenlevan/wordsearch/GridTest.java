/*
 * Builds grids from the application's own lexicon. It checks three things: the letters and word
 * lines of the result, the dump and load round trip, and the lexicon's pattern matching.
 * Robolectric supplies the application and its raw word resource.
 */
package com.zenlevan.wordsearch;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridTest {
	
	/**
	 * create runs on the calling thread, so the grid is finished when this returns.
	 */
	private static Grid createGrid(int width, int height) {
		Grid grid = new Grid(width, height);
		grid.create(((WordSearchApplication) RuntimeEnvironment.getApplication()).getLexicon());
		return grid;
	}
	
	private static Set<String> wordList() throws Exception {
		Set<String> words = new HashSet<String>();
		BufferedReader r = new BufferedReader(new InputStreamReader(
		        RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.words)));
		for (String line; (line = r.readLine()) != null;) words.add(line);
		return words;
	}
	
	@Test
	public void createFillsEveryCellAndPlacesListedWordsInStraightLines() throws Exception {
		Set<String> list = wordList();
		// The sizes include non-square grids, so mixing up width and height would fail here.
		for (int[] size : new int[][] { { 6, 5 }, { 10, 12 }, { 25, 25 } }) {
			Grid grid = createGrid(size[0], size[1]);
			assertTrue(grid.isReady());
			for (int x = 0; x < size[0]; x++) {
				for (int y = 0; y < size[1]; y++) {
					assertTrue(grid.getCell(x, y).toString().matches("[A-Z]"));
				}
			}
			assertFalse(grid.getWords().isEmpty());
			for (Word w : grid.getWords()) {
				assertTrue(w.toString(), list.contains(w.toString()));
				// The step from the first cell to the second sets the direction. Each placed word
				// therefore needs at least two cells, and every step must be 0 or 1 on each axis.
				Cell a = w.getFirstCell(), b = w.getCells().get(1);
				int dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
				assertTrue(Math.abs(dx) <= 1 && Math.abs(dy) <= 1);
				for (int i = 0; i < w.size(); i++) {
					// Every later cell must be the grid's own cell at that step, not a copy.
					assertSame(grid.getCell(a.getX() + i * dx, a.getY() + i * dy), w.getCells().get(i));
				}
				// No word's text may hold another word, read either forwards or backwards.
				for (Word other : grid.getWords()) {
					if (other == w) continue;
					assertFalse(w + " holds " + other, w.toString().contains(other.toString())
					        || w.toString().contains(other.toReverseString()));
				}
			}
		}
	}
	
	@Test
	public void loadGivesBackTheDumpedGridAndRefusesAnotherSize() throws Exception {
		Grid grid = createGrid(10, 12);
		Word first = grid.getWords().get(0);
		// Marks a word found so the dump carries found state as well as letters.
		grid.markFound(first, first, 0x96FFAD46);
		String dump = grid.dump();
		
		Grid loaded = new Grid(10, 12);
		loaded.load(dump);
		// A loaded grid must dump back to exactly the same text.
		assertEquals(dump, loaded.dump());
		// The dump text must hold the found marking written by markFound.
		assertTrue(dump.contains(",true,-1761628858,"));
		
		try {
			// A dump made for 10 by 12 must be rejected by a 12 by 10 grid.
			new Grid(12, 10).load(dump);
			fail("a dump of another size loaded");
		} catch (Exception expected) {
		}
	}
	
	@Test
	public void lexiconMatchesTheStartOfThePattern() {
		Lexicon lexicon = ((WordSearchApplication) RuntimeEnvironment.getApplication()).getLexicon();
		// CAT fits "CA." letter by letter. CAMEL is rejected because it is longer than the
		// pattern.
		assertTrue(lexicon.findRandomPattern("CA.").contains("CAT"));
		assertFalse(lexicon.findRandomPattern("CA.").contains("CAMEL"));
		// Only the word's own length is checked: CAT matches the first three characters of
		// "C.T...". CUP fails at index 2, where the pattern holds T.
		assertTrue(lexicon.findRandomPattern("C.T...").contains("CAT"));
		assertFalse(lexicon.findRandomPattern("C.T...").contains("CUP"));
		assertTrue(lexicon.findRandomPattern("...").contains("OWL"));
	}
}
