/*
 * Plays races through GameTest and checks Surface's race rules. These cover the instructions and
 * countdown, obstacle spawns by time period and lane, and the looping road tiles. They also cover
 * scoring, crashing, and the edge rules of intersect and checkcollision.
 */
package com.pelnotra.app.becakrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class RaceTest extends GameTest {

	@Test
	public void playShowsInstructionsThenCountsDownAndRaces() {
		tap(0.75f, 0.77f);
		assertTrue(surface.instructions);
		tap(0.5f, 0.5f);
		assertFalse(surface.instructions);
		// Each second on ShadowSystemClock lowers the countdown shown at the next frame by one,
		// from 3 to 1; the frame after the last second starts the level.
		for (int shown = 3; shown > 0; shown--) {
			frame();
			assertEquals(shown, surface.countdown);
			assertFalse(surface.levelstarted);
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		}
		frame();
		assertTrue(surface.levelstarted);

		// 30 frames must move the road and spawn exactly one obstacle.
		float road = surface.street_y[0];
		frames(30);
		assertNotEquals(road, surface.street_y[0], 0);
		assertEquals(1, surface.obstacletype.size()); // the first period spawns every 30 steps
		// A new obstacle starts at y -100, and one frame moves it down by car_speed, to within 1
		// px.
		surface.create_obstacle(surface.tree1);
		frame();
		assertEquals(-100 + surface.car_speed, surface.obstacley.get(1), 1);
		// The smoke trails down the screen from the car
		assertFalse(surface.smoke.particles.isEmpty());
		// Each puff lies below the emitter, so the smoke drifts down the screen from the car.
		for (float puff[] : surface.smoke.particles) assertTrue(puff[1] > surface.smoke.y);
	}

	@Test
	public void aCountdownThatMissedZeroWhileAwayStartsTheLevel() {
		// After 5 s away the countdown has run past zero; resume alone does not start the level,
		// but the next frame does.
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
	public void obstaclesSpawnOnTheirPeriodsBeatInTheirLanesStrip() {
		startRace();
		frames(29);
		assertTrue(surface.obstacletype.isEmpty());
		frame();
		assertEquals(1, surface.obstacletype.size());
		// The first period caps speed at 8; with time set to 9999, one frame reaches a period
		// whose cap is 15.
		assertEquals(8, surface.max_speed, 0);
		// Periods are half-open: at 1000 only the period from 1000 spawns, not both
		surface.time = 999;
		frame();
		assertEquals(2, surface.obstacletype.size());
		surface.time = 9999;
		frame();
		assertEquals(15, surface.max_speed, 0);

		// Start x of each lane's strip, each W/12 wide; for W 1280, lane 1's x must lie from 213
		// up to but not including 319.
		int strip[] = {0, W / 6, W / 3, W / 2, W * 2 / 3, W * 11 / 12};
		for (int type = 0; type < 16; type++) {
			surface.create_obstacle(type);
			int x = surface.obstaclex.get(surface.obstaclex.size() - 1);
			int start = strip[surface.obstacle_lane[type]];
			assertTrue("type " + type, x >= start && x < start + W / 12);
			// The three obstacle lists must grow together, since GameTest.obstacleOnCar uses one
			// index across them.
			assertEquals(surface.obstaclex.size(), surface.obstacley.size());
			assertEquals(surface.obstaclex.size(), surface.obstacletype.size());
		}
	}

	@Test
	public void theRoadTilesStayGaplessAsTheyWrap() {
		startRace();
		// In every frame the sorted tile tops must start at or above 0, reach past the screen's
		// bottom and sit exactly one tile height apart, to within 0.01.
		int tile = surface.street_img.getHeight();
		for (int i = 0; i < 45; i++) {
			frame();
			float y[] = surface.street_y.clone();
			Arrays.sort(y);
			assertTrue(y[0] <= 0 && y[y.length - 1] + tile > H - 0.01);
			for (int t = 1; t < y.length; t++) assertEquals(tile, y[t] - y[t - 1], 0.01);
		}
	}

	@Test
	public void passingBecaksScoreStarsAddTenAndAStoneEndsTheRace() {
		startRace();
		// A red becak pushed below the screen is removed on the next frame and scores 4; the score
		// star then counts down and rises.
		surface.create_obstacle(surface.red_lane1_car);
		surface.obstacley.set(0, H + 100);
		frame();
		assertEquals(4, surface.score);
		assertTrue(surface.obstacletype.isEmpty());
		float star = surface.scorestar_y;
		frame();
		assertTrue(surface.scorestar_countdown > 0 && surface.scorestar_y < star);

		// Touching a star adds 10, taking 4 to 14, and the race goes on.
		obstacleOnCar(surface.star_lane1);
		frame();
		assertEquals(14, surface.score);
		assertEquals(surface.play, surface.state);

		// Touching a stone ends the race, stops the music and plays the crash sound; a further
		// frame in the game-over state must still run.
		obstacleOnCar(surface.stone1_left);
		frame();
		assertEquals(surface.gameover, surface.state);
		assertFalse(surface.music.isPlaying());
		assertTrue(shadowOf(surface.sp).wasResourcePlayed(R.raw.crash));
		frame();
	}

	@Test
	public void onlyPositivePointsScoreOnPassingAndOnlyNegativeOnesOnTouching() {
		startRace();
		// A stone or a star that passes off the screen is removed, adds nothing to the score and
		// starts no score star.
		for (int type : new int[]{surface.stone2_left, surface.star_lane3}) {
			surface.create_obstacle(type);
			surface.obstacley.set(0, H + 100);
			frame();
			assertTrue(surface.obstacletype.isEmpty());
		}
		assertEquals(0, surface.score);
		assertEquals(0, surface.scorestar_countdown);

		// Touching a becak ends the race, as a stone does.
		obstacleOnCar(surface.blue_lane1_car);
		frame();
		assertEquals(surface.gameover, surface.state);
	}

	@Test
	public void edgesAreMisses() {
		// Contact only along an edge is a miss: with a 10 by 10 box at 0, 0, the point at x 10 or
		// y 0 misses, and so do boxes that start at x 10 or y 10, while the point 5, 5 and a box
		// overlapping from 9, 9 hit.
		assertTrue(surface.intersect(0, 0, 10, 10, 5, 5));
		assertFalse(surface.intersect(0, 0, 10, 10, 10, 5));
		assertFalse(surface.intersect(0, 0, 10, 10, 5, 0));
		assertTrue(surface.checkcollision(0, 0, 10, 10, 9, 9, 10, 10));
		assertFalse(surface.checkcollision(0, 0, 10, 10, 10, 0, 10, 10));
		assertFalse(surface.checkcollision(0, 0, 10, 10, 0, 10, 10, 10));
	}
}
