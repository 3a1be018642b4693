package com.zenlevan.wordsearch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The word list, one uppercase word a line.
 */
public class Lexicon {
	private final ArrayList<String>	words	= new ArrayList<String>();
	
	public Lexicon(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			// Blank lines are dropped and words are trimmed, but case is kept as read, so matching
			// is case-sensitive.
			if (line.trim().length() > 0) words.add(line.trim());
		}
		reader.close();
	}
	
	/**
	 * The words that fit the start of the pattern: no longer than it, and equal to it wherever it
	 * holds a letter rather than Proposition.ANY.
	 */
	public ArrayList<String> findRandomPattern(String pattern) {
		ArrayList<String> result = new ArrayList<String>();
		for (String word : words) {
			if (fits(word, pattern)) result.add(word);
		}
		return result;
	}
	
	private static boolean fits(String word, String pattern) {
		// Only the first word.length() places are compared: "CAT" fits "C.T..." while "CAMEL" is
		// too long for "CA.".
		if (word.length() > pattern.length()) return false;
		for (int i = 0; i < word.length(); i++) {
			char p = pattern.charAt(i);
			if (p != Proposition.ANY && p != word.charAt(i)) return false;
		}
		return true;
	}
}
