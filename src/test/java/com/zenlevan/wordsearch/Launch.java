package com.zenlevan.wordsearch;

import java.io.FileOutputStream;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the game in Robolectric, writes its screen to target/screen.png and prints the
 * words to find. Run with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	
	@Test
	public void launch() throws Exception {
		// setUp routes grid-making onto the executor that draw runs, so the grid is complete
		// before the screenshot.
		new WordSearchActivityTest().setUp();
		WordSearchActivity activity = Robolectric.buildActivity(WordSearchActivity.class).setup().get();
		Bitmap screen = WordSearchActivityTest.draw(activity);
		// The target directory must already exist; the file is overwritten on each run.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Words to find: " + WordSearchActivityTest.listedWords(activity));
	}
}
