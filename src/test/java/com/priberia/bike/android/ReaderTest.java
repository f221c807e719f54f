/*
 * Calls the application's AndroidResourceReader directly, with no device, in one test that covers
 * four areas in turn. It checks score tables, key/value generic data files, text files read by
 * name, and images decoded into pixel arrays. The reader is taken from the Robolectric
 * application, so it is the same object the game uses.
 */
package com.priberia.bike.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priberia.graphics.Image;
import com.priberia.graphics.TextFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource reader's calls other code may use. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	@Test
	public void scoresDataTextFilesAndImages() throws Exception {
		AndroidResourceReader reader = ((BikeApplication) RuntimeEnvironment.getApplication()).getResourceReader();
		reader.addScore("Scores", "Ann", 5);
		reader.addScore("Scores", "Bob", 9);
		reader.addScore("Scores", "Cy", 7);
		// Scores come back highest first, one "name score" line each, whatever order they were
		// added in: 5, 9, 7 come back as 9, 7, 5.
		assertEquals("Bob 9\nCy 7\nAnn 5\n", reader.getScoreTable("Scores").toString());
		reader.clearScoreTable("Scores");
		reader.addScore("Scores", "Di", 1);
		// After clearing, only the score added afterwards is left in the table.
		assertEquals("Di 1\n", reader.getScoreTable("Scores").toString());

		reader.writeGenericData("Data", "a", "1");
		reader.writeGenericData("Data", "b", "2");
		reader.writeGenericData("Other", "a", "3");
		assertEquals("2", reader.readGenericData("Data", "b"));
		// Clearing one file removes all its keys but leaves the same key in another file
		// untouched.
		reader.clearGenericDataFile("Data");
		assertNull(reader.readGenericData("Data", "a"));
		assertNull(reader.readGenericData("Data", "b"));
		assertEquals("3", reader.readGenericData("Other", "a"));

		TextFile players = reader.readTextFile("players.txt");
		assertEquals("Dario Vantelli", players.readLine());
		assertEquals("Kasimir Holbeck", players.readLine());
		TextFile tournaments = reader.readTextFile("tournaments.txt");
		assertEquals("Town Sprint", tournaments.getTitles().get(0));
		// readObject gives the rows under a title; this checks the first field of the first row.
		assertEquals("DIFFICULTY", tournaments.readObject("Town Sprint").get(0)[0]);

		Image button = reader.readImage("startButton.png");
		assertEquals(150, button.width);
		assertEquals(100, button.height);
		// pixels is one flat array of width × height entries, row by row.
		assertEquals(150 * 100, button.pixels.length);
		// Index y × width + x, so 50 × 150 + 75 is the pixel at column 75, row 50, the middle of
		// the 150 × 100 image.
		assertTrue(android.graphics.Color.green(button.pixels[50 * 150 + 75]) > 100);
	}
}
