/*
 * Checks tilt calibration on the settings screen. A tap stores the current tilt as the new zero,
 * the centre dot then shows, and a race afterwards keeps the car centred.
 */
package com.pelnotra.app.becakrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;

import org.junit.Test;

public class SettingsTest extends GameTest {

	@Test
	public void theBarMakesTheCurrentTiltTheNewZero() {
		tap(0.3f, 0.89f);
		assertEquals(surface.settings, surface.state);
		tilt(-3);
		frame();
		// After a tilt of -3 the centre pixel is not the dot's colour; once the tap stores 3 as
		// calibratey, it is.
		int dot = Color.rgb(40, 40, 40);
		assertNotEquals(dot, screen.getPixel(W / 2, H / 2));
		tap(0.5f, 0.5f);
		assertEquals(3, surface.calibratey, 0);
		frame();
		assertEquals(dot, screen.getPixel(W / 2, H / 2));

		tap(0.8f, 0.85f);
		assertEquals(surface.menu, surface.state);
		startRace();
		frames(5);
		assertEquals(W / 2, surface.carx, 0);

		back();
		tap(0.3f, 0.89f);
		back();
		assertEquals(surface.menu, surface.state);
	}
}
