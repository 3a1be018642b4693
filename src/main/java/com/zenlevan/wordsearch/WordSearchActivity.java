/*
 * Connects the grid view to the word list and the preferences. The view reports through two
 * callbacks: a ready grid or a found word. Both callbacks redraw the list. The grid is saved in
 * onPause, or dropped once the view says it can't be saved. The reverse-drag option is kept under
 * its own key and pushed to the view at start and on each toggle.
 */
package com.zenlevan.wordsearch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows the grid with the words to find below it; the unfinished grid is kept in the default
 * preferences under "grid", which GridView reads when it has no grid.
 */
public class WordSearchActivity extends Activity implements GridView.OnGridReadyListener,
        GridView.OnWordFoundListener {
	public static final String	KEY_GRID			= "grid";
	public static final String	KEY_REVERSE_ALLOWED	= "reverseAllowed";
	private GridView			gridView;
	private TextView			wordsView;
	private SharedPreferences	preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		gridView = findViewById(R.id.grid);
		wordsView = findViewById(R.id.words);
		wordsView.setMovementMethod(new ScrollingMovementMethod());
		gridView.setOnGridReadyListener(this);
		gridView.setOnWordFoundListener(this);
		// Reverse drags stay off until the menu item has been checked once.
		gridView.setReverseAllowed(preferences.getBoolean(KEY_REVERSE_ALLOWED, false));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A grid the view refuses to save is removed rather than left stale, so the next start
		// does not load an old game.
		if (gridView.canBeSaved()) {
			preferences.edit().putString(KEY_GRID, gridView.getGridDump()).apply();
		} else {
			preferences.edit().remove(KEY_GRID).apply();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The check mark is read from the preferences because the menu is rebuilt with each new
		// activity.
		menu.findItem(R.id.reverse_allowed).setChecked(preferences.getBoolean(KEY_REVERSE_ALLOWED, false));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.new_game) {
			// A refused new game leaves the saved grid in place and only shows a toast.
			if (gridView.startNewGame()) {
				preferences.edit().remove(KEY_GRID).apply();
			} else {
				Toast.makeText(this, R.string.grid_not_ready, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		if (item.getItemId() == R.id.reverse_allowed) {
			// A checkable menu item does not toggle itself, so the new state is set here first and
			// then read back for the preference and the view.
			item.setChecked(!item.isChecked());
			preferences.edit().putBoolean(KEY_REVERSE_ALLOWED, item.isChecked()).apply();
			gridView.setReverseAllowed(item.isChecked());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onGridReady() {
		showWords();
	}
	
	@Override
	public void onWordFound(Word word, int color) {
		showWords();
		if (gridView.isComplete()) {
			// getTime is in milliseconds: 75000 gives 75 seconds, which is shown as 1 and 15.
			long seconds = gridView.getTime() / 1000;
			Toast.makeText(this, getString(R.string.complete, seconds / 60, seconds % 60),
			        Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Lists the words in alphabetical order, each found one on the colour it was found with.
	 */
	private void showWords() {
		// Sorting a copy leaves the order of the list returned by gridView untouched.
		ArrayList<Word> words = new ArrayList<Word>(gridView.getWords());
		Collections.sort(words);
		SpannableStringBuilder text = new SpannableStringBuilder();
		for (Word w : words) {
			// Two spaces go between entries, so each span covers only one word's letters.
			if (text.length() > 0) text.append("  ");
			int start = text.length();
			text.append(w.toString());
			if (w.found) {
				text.setSpan(new BackgroundColorSpan(w.color), start, text.length(),
				        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		wordsView.setText(text);
	}
}
