/*
 * Drives the race controls through GameTest's taps, back presses and activity lifecycle: the pause
 * button, the sound and music toggles, and back. After each step it checks Surface's paused, muted
 * and state fields and whether the music is playing.
 */
package com.pelnotra.app.becakrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class ControlsTest extends GameTest {

	/**
	 * A y fraction for tap(): 0.7 of the pause image's height, divided by H because tap()
	 * multiplies by H again, so the tap lands at the same spot whatever size the art was scaled
	 * to.
	 */
	float pauseY() {
		return surface.pause_img.getHeight() * 0.7f / H;
	}

	float toggleY() {
		return surface.sound_img.getHeight() * 0.62f / H;
	}

	@Test
	public void pauseButtonAndLeavingPauseTheRaceAndItsMusic() {
		startRace();
		tap(0.74f, pauseY());
		assertTrue(surface.paused);
		assertFalse(surface.music.isPlaying());
		// The first road tile must not move during a frame drawn while paused.
		float road = surface.street_y[0];
		frame();
		assertEquals(road, surface.street_y[0], 0);
		tap(0.74f, pauseY());
		assertFalse(surface.paused);
		assertTrue(surface.music.isPlaying());

		// A tap anywhere on the screen also leaves pause, not only the pause button.
		tap(0.74f, pauseY());
		tap(0.5f, 0.5f);
		assertFalse(surface.paused);

		// Pausing the activity pauses the race and its music; after resume, a tap at the centre
		// unpauses and the music plays again.
		controller.pause();
		assertTrue(surface.paused);
		assertFalse(surface.music.isPlaying());
		controller.resume();
		tap(0.5f, 0.5f);
		assertFalse(surface.paused);
		assertTrue(surface.music.isPlaying());
	}

	@Test
	public void aNewRaceAfterLeavingAPausedOneRuns() {
		startRace();
		tap(0.74f, pauseY());
		assertTrue(surface.paused);
		back();
		startRace();
		assertTrue(surface.levelstarted);
	}

	@Test
	public void theTogglesMuteAndUnmuteSoundAndMusic() {
		// Both toggles are tapped before the race, so neither the countdown's beep nor the music
		// may play.
		tap(0.86f, toggleY());
		tap(0.95f, toggleY());
		assertTrue(surface.sound_muted);
		assertTrue(surface.music_muted);
		startRace();
		assertFalse(shadowOf(surface.sp).wasResourcePlayed(R.raw.beep));
		assertFalse(surface.music.isPlaying());

		tap(0.86f, toggleY());
		tap(0.95f, toggleY());
		assertFalse(surface.sound_muted);
		assertTrue(surface.music.isPlaying());
		// The pause tap here is only a way to make a sound, showing that the beep plays again once
		// sound is unmuted.
		tap(0.74f, pauseY());
		assertTrue(shadowOf(surface.sp).wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void backLeavesTheRaceForTheMenu() {
		startRace();
		back();
		assertEquals(surface.menu, surface.state);
		assertFalse(surface.music.isPlaying());
	}
}
