/*
 * Reads the raw word list once when the application starts. A read failure stops start-up instead
 * of leaving the lexicon null.
 */
package com.zenlevan.wordsearch;

import android.app.Application;

import java.io.IOException;

public class WordSearchApplication extends Application {
	private Lexicon	lexicon;
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			lexicon = new Lexicon(getResources().openRawResource(R.raw.words));
		} catch (IOException e) {
			throw new IllegalStateException("word list unreadable", e);
		}
	}
	
	public Lexicon getLexicon() {
		return lexicon;
	}
}
