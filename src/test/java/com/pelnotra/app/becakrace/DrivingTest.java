/*
 * Checks how the car answers tilt and the boost touch during a race. After frames stepped by
 * GameTest it reads Surface's car position, speed, rotated image and smoke settings.
 */
package com.pelnotra.app.becakrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

public class DrivingTest extends GameTest {

	/**
	 * Puts the touch 40 px above 88% of the height; for H 720 that is 593.6 px, a fraction of
	 * about 0.824.
	 */
	float boostY() {
		return (H * 0.88f - 40) / H;
	}

	/** Races past the first spawn, which sets the period's speed cap, then boosts a few steps. */
	void boost(int steps) {
		startRace();
		frames(30);
		touch(MotionEvent.ACTION_DOWN, 0.88f, boostY());
		frames(steps);
	}

	@Test
	public void tiltSteersAndTiltsTheCarAndAHardTurnSlowsIt() {
		boost(5);
		touch(MotionEvent.ACTION_UP, 0.88f, boostY());
		float speed = surface.car_speed;
		// A negative tilt moves the car right of centre and widens its image by rotation, and the
		// turn pulls car_speed below the speed the boost gave.
		tilt(-5);
		frame();
		assertTrue(surface.carx > W / 2);
		assertTrue(surface.car_img.getWidth() > surface.unrotated_car_img.getWidth());
		assertTrue(surface.car_speed < speed);
	}

	@Test
	public void theCarStaysWithin18To75PercentOfTheWidth() {
		startRace();
		// 15 and 25 frames are enough to reach each edge, where carx must then stand exactly at
		// 0.75 and 0.18 of W.
		tilt(-20);
		frames(15);
		tilt(0);
		frame();
		assertEquals(W * 0.75f, surface.carx, 0.01);
		tilt(20);
		frames(25);
		tilt(0);
		frame();
		assertEquals(W * 0.18f, surface.carx, 0.01);
	}

	@Test
	public void boostRaisesTheCapLiftsTheCarAndSpeedsTheSmokeUntilReleased() {
		boost(0);
		float cap = surface.car_speed, cary = surface.cary;
		frames(5);
		assertTrue(surface.onspeed);
		assertTrue(surface.car_speed > cap);
		assertTrue(surface.cary < cary);
		// While boosting, the smoke moves 40 px a step and lives 5 steps; one frame after release
		// its speed is back to 10.
		assertEquals(40, surface.smoke.speed, 0);
		assertEquals(5, surface.smoke.particle_life);

		touch(MotionEvent.ACTION_UP, 0.88f, boostY());
		assertFalse(surface.onspeed);
		frame();
		assertEquals(10, surface.smoke.speed, 0);
	}
}
