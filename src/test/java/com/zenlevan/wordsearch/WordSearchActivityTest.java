/*
 * Drives the activity through Robolectric and steers GridView with synthetic touch drags at cell
 * positions. Those positions are computed from the view's private layout fields. Grid making is
 * queued on a paused executor, and draw runs the queue and then the main looper, so each test
 * draws before it touches the grid. Saved state is checked through the default preferences under
 * "grid". The static helpers are shared with Launch, which calls setUp itself.
 */
package com.zenlevan.wordsearch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordSearchActivityTest {
	/**
	 * The field is static so the static draw helper can reach it, and setUp must run before any
	 * draw.
	 */
	private static PausedExecutorService	executor;
	private ActivityController<WordSearchActivity>	controller;
	private WordSearchActivity				activity;
	private GridView						gridView;
	
	/** Runs GridView's grid-making tasks on the test thread. */
	@Before
	public void setUp() {
		executor = new PausedExecutorService();
		// Until runAll is called, background tasks wait in this executor instead of running on
		// their own threads.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}
	
	/** Draws the screen, which makes or loads the grid, and waits until the grid is made. */
	static Bitmap draw(WordSearchActivity activity) {
		// The first draw starts the grid. runAll runs the queued work, and idle delivers its
		// result on the main thread. The second draw then paints the finished grid.
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}
	
	static String listedWords(WordSearchActivity activity) {
		return ((TextView) activity.findViewById(R.id.words)).getText().toString();
	}
	
	private void open() {
		controller = Robolectric.buildActivity(WordSearchActivity.class).setup();
		activity = controller.get();
		gridView = (GridView) activity.findViewById(R.id.grid);
	}
	
	private void start() {
		open();
		draw(activity);
	}
	
	/**
	 * The names must match GridView's private int fields, or the drag lands on the wrong cells.
	 */
	private int field(String name) {
		return (Integer) ReflectionHelpers.getField(gridView, name);
	}
	
	/** Drags from the centre of one cell to half a cell past another, a quarter cell a step. */
	private void drag(Cell from, Cell to) {
		// One cell's pitch is the letter size plus the spacing on both sides. With a pitch of 40
		// and an offsetX of 10, cell 2's centre is at 10 + 2.5 × 40 = 110.
		float w = field("xSpacing") * 2 + field("letterWidth"), h = field("ySpacing") * 2 + field("letterHeight");
		float x = field("offsetX") + (from.getX() + 0.5f) * w, y = field("offsetY") + (from.getY() + 0.5f) * h;
		// signum gives one pitch per axis per cell, so a drag can run along a row, a column or a
		// diagonal, in either direction.
		float dx = Math.signum(to.getX() - from.getX()) * w, dy = Math.signum(to.getY() - from.getY()) * h;
		// There are four moves per cell of distance plus two. From cell 0 to cell 3 that is 14
		// moves, and the release lands 3.5 cells from the start centre, half a cell past the
		// target.
		int steps = 4 * Math.max(Math.abs(to.getX() - from.getX()), Math.abs(to.getY() - from.getY())) + 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x + dx * steps / 4, y + dy * steps / 4);
	}
	
	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are the same, and the meta state is 0.
		gridView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
	
	private Word findWord(int index) {
		Word word = gridView.getWords().get(index);
		drag(word.getFirstCell(), word.getLastCell());
		return word;
	}
	
	/**
	 * A word counts as marked only if a background span covers exactly its text in the list.
	 */
	private boolean markedInList(String text) {
		Spanned list = (Spanned) ((TextView) activity.findViewById(R.id.words)).getText();
		for (BackgroundColorSpan span : list.getSpans(0, list.length(), BackgroundColorSpan.class)) {
			if (list.subSequence(list.getSpanStart(span), list.getSpanEnd(span)).toString().equals(text)) return true;
		}
		return false;
	}
	
	private int markedCount() {
		int n = 0;
		for (Word w : gridView.getWords()) {
			if (w.found) n++;
		}
		return n;
	}
	
	private String savedGrid() {
		// "grid" is the key WordSearchActivity.KEY_GRID.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("grid", null);
	}
	
	@Test
	public void launchListsTheGridWords() {
		start();
		assertFalse(gridView.getWords().isEmpty());
		for (Word w : gridView.getWords()) {
			assertTrue(w.toString(), listedWords(activity).contains(w.toString()));
		}
	}
	
	@Test
	public void draggingAcrossAWordMarksItFound() {
		start();
		String text = findWord(0).toString();
		assertTrue(markedInList(text));
		assertEquals(1, markedCount());
	}
	
	@Test
	public void reverseDragCountsOnlyWhileAllowed() {
		start();
		Word word = gridView.getWords().get(0);
		// With the default setting off, a drag from last to first must mark nothing.
		drag(word.getLastCell(), word.getFirstCell());
		assertEquals(0, markedCount());
		
		// The click goes through onOptionsItemSelected, which flips the item and stores the
		// preference.
		shadowOf(activity).clickMenuItem(R.id.reverse_allowed);
		drag(word.getLastCell(), word.getFirstCell());
		assertTrue(markedInList(word.toString()));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("reverseAllowed", false));
	}
	
	@Test
	public void findingEveryWordShowsTheTimeAndLeavesNothingSaved() {
		start();
		// Moving the clock 75 seconds makes the completion toast read 1:15.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
		for (int i = gridView.getWords().size(); i > 0; i--) {
			findWord(0);
		}
		assertTrue(gridView.isComplete());
		assertEquals("Every word found in 1:15", ShadowToast.getTextOfLatestToast());
		// After every word is found, pausing must leave no saved grid.
		controller.pause();
		assertNull(savedGrid());
	}
	
	@Test
	public void newGameIsRefusedWhileMakingAndThenGivesANewGrid() {
		open();
		// Before any draw the grid is not made, so a new game is refused with a toast.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.new_game));
		assertEquals("The grid is still being made", ShadowToast.getTextOfLatestToast());
		
		draw(activity);
		String before = gridView.getGridDump();
		// The pause saves the grid, so the new game below must remove that saved grid.
		controller.pause().resume();
		shadowOf(activity).clickMenuItem(R.id.new_game);
		assertNull(savedGrid());
		draw(activity);
		assertNotEquals(before, gridView.getGridDump());
		assertTrue(listedWords(activity).contains(gridView.getWords().get(0).toString()));
	}
	
	@Test
	public void leavingSavesTheGridAndReopeningRestoresIt() {
		start();
		String found = findWord(0).toString();
		// Going through pause, stop and destroy saves the grid just as leaving the app would.
		controller.pause().stop().destroy();
		String dump = gridView.getGridDump();
		assertEquals(dump, savedGrid());
		
		// The reopened grid must not count these 75 seconds; getTime stays below one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
		start();
		assertEquals(dump, gridView.getGridDump());
		assertTrue(markedInList(found));
		assertTrue(gridView.getTime() < 1000);
	}
	
	@Test
	public void aSavedGridOfAnotherSizeGivesANewOne() {
		// The dump of a 6 by 5 grid starts with its size. A dump that still starts that way would
		// mean the wrong-sized grid was kept.
		Grid small = new Grid(6, 5);
		small.create(((WordSearchApplication) RuntimeEnvironment.getApplication()).getLexicon());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
		        .putString("grid", small.dump()).commit();
		start();
		assertTrue(gridView.canBeSaved());
		assertFalse(gridView.getGridDump().startsWith("6,5,"));
	}
}
