/*
 * Checks the high-score table from game over to EnterHiscore and back. A known table is stored
 * before each test, a race is ended at a chosen score and the started EnterHiscore is filled in.
 * Surface.loadscore() then re-reads the table to check each entry's rank.
 */
package com.pelnotra.app.becakrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HighScoreTest extends GameTest {

	/** A stored table of p0..p9 with 100, 90, ... 10. */
	@Before
	public void storeTable() {
		// Writes the same score0..9 and name0..9 keys that EnterHiscore fills, with score i = 100
		// - 10i.
		SharedPreferences.Editor table = PreferenceManager
				.getDefaultSharedPreferences(main.getApplicationContext()).edit();
		for (int i = 0; i < 10; i++) {
			table.putInt("score" + i, 100 - 10 * i);
			table.putString("name" + i, "p" + i);
		}
		table.commit();
	}

	/**
	 * Sets the score right after the countdown, then puts a tree on the car so the next frame ends
	 * the race with exactly that score.
	 */
	void gameOverWith(int score) {
		startRace();
		surface.score = score;
		obstacleOnCar(surface.tree1);
		frame();
		assertEquals(surface.gameover, surface.state);
	}

	@Test
	public void aHighScoreGoesIntoTheTableAtItsRank() {
		gameOverWith(55);
		// For a score of 55, the tap on the game-over screen returns to the menu and starts the
		// EnterHiscore intent read below.
		tap(0.5f, 0.5f);
		assertEquals(surface.menu, surface.state);

		Intent started = shadowOf(main).getNextStartedActivity();
		EnterHiscore entry = Robolectric.buildActivity(EnterHiscore.class, started).setup().get();
		((EditText) entry.findViewById(R.id.name)).setText("Ana");
		entry.findViewById(R.id.ok).performClick();
		assertTrue(entry.isFinishing());

		// 55 first beats 50 at index 5, so p5..p8 move down one place, p9 with 10 drops out and
		// index 4 keeps p4.
		surface.loadscore();
		assertEquals("p4", surface.hiscorename[4]);
		assertEquals("Ana", surface.hiscorename[5]);
		assertEquals(55, surface.hiscore[5]);
		assertEquals("p5", surface.hiscorename[6]);
		assertEquals(50, surface.hiscore[6]);
		assertEquals("p8", surface.hiscorename[9]);
		assertEquals(20, surface.hiscore[9]);
	}

	@Test
	public void aScoreEqualToTheTenthStartsNothing() {
		// 10 only equals the tenth score, and a score must beat it strictly, so back reaches the
		// menu without starting EnterHiscore.
		gameOverWith(10);
		back();
		assertEquals(surface.menu, surface.state);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void highScoresListTheTableAndMenuReturns() {
		// The tap at 0.3, 0.77 opens the high-score list; the tap at 0.8, 0.85 and back each
		// return to the menu.
		tap(0.3f, 0.77f);
		assertEquals(surface.hiscores, surface.state);
		assertEquals("p9", surface.hiscorename[9]);
		assertEquals(10, surface.hiscore[9]);
		frame();
		tap(0.8f, 0.85f);
		assertEquals(surface.menu, surface.state);

		tap(0.3f, 0.77f);
		back();
		assertEquals(surface.menu, surface.state);
	}
}
