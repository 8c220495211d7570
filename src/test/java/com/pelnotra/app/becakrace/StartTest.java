/*
 * Checks launch and the menu: the Surface takes the test screen size, and Play's image is drawn
 * where the Play tap lands. A stray tap does nothing, and a race without an accelerometer keeps
 * the car centred.
 */
package com.pelnotra.app.becakrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GameTest {

	@Test
	public void launchShowsTheMenuAndPlayStartsARace() {
		assertTrue(surface.initialised);
		assertEquals(W, surface.width);
		// Play's image is scaled to 40% of the width, which is 512 px for W 1280.
		assertEquals((int) (W * 0.4f), surface.play_img.getWidth());
		frame();
		assertEquals(surface.menu, surface.state);
		// Play's own pixels stand at its place on the screen
		assertEquals(surface.play_img.getPixel(surface.play_img.getWidth() / 2, surface.play_img.getHeight() / 2),
				screen.getPixel((int) (W * 0.75f), (int) (H * 0.77f)));

		tap(0.75f, 0.77f);
		assertEquals(surface.play, surface.state);
		assertTrue(surface.instructions);
	}

	@Test
	public void aTapThatHitsNoButtonDoesNothing() {
		// A tap at 0.5, 0.3 hits no button: the state stays menu and no beep plays.
		tap(0.5f, 0.3f);
		assertEquals(surface.menu, surface.state);
		assertFalse(shadowOf(surface.sp).wasResourcePlayed(R.raw.beep));
	}

	@Test
	public void withoutAnAccelerometerTheRaceRunsStraight() {
		// The activity is rebuilt after the sensor is removed, so the new Surface finds no
		// accelerometer; ten race frames then keep carx at W/2.
		shadowOf(sensors).removeSensor(accelerometer);
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		surface = main.surface;
		frame();
		startRace();
		frames(10);
		assertEquals(surface.play, surface.state);
		assertEquals(W / 2, surface.carx, 0);
	}
}
