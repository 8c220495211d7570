package com.pelnotra.app.becakrace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class RaceTest extends GameTest {

	@Test
	public void aCountdownThatMissedZeroWhileAwayStartsTheLevel() {
		tap(0.75f, 0.77f);
		tap(0.5f, 0.5f);
		frame();
		controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		controller.resume();
		assertFalse(surface.levelstarted);
		frame();
		assertTrue(surface.levelstarted);
	}

	@Test
	public void aNewRaceAfterLeavingAPausedOneRuns() {
		startRace();
		tap(0.74f, surface.pause_img.getHeight() * 0.7f / H);
		assertTrue(surface.paused);
		back();
		startRace();
		assertTrue(surface.levelstarted);
	}
}
