package com.pelnotra.app.becakrace;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Runs the game as a player does: Main launched by Robolectric, touches on the Surface view,
 * accelerometer events through the SensorManager and frames drawn as run() draws them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
	/**
	 * Touches and the canvas share this size, so tests give positions as fractions of it.
	 */
	static final int W = 1280, H = 720;

	ActivityController<Main> controller;
	Main main;
	Surface surface;
	SensorManager sensors;
	Sensor accelerometer;
	Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(screen);

	@Before
	public void launch() {
		// The game's music needs a MediaInfo for its data source in ShadowMediaPlayer. This
		// provider returns one for any source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor must exist before the activity is built, or the Surface finds no
		// accelerometer.
		shadowOf(sensors).addSensor(accelerometer);
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		surface = main.surface;
		frame(); // measures the screen and scales the art
	}

	void frame() {
		surface.Step();
		// Step comes before Draw, in the same order run() uses.
		surface.Draw(canvas);
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) frame();
	}

	/** An accelerometer event. In landscape its second value is the left/right tilt. */
	void tilt(float value) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[]{0, value, 9.8f}).build());
	}

	void touch(int action, float fx, float fy) {
		// The arguments are downTime, eventTime, action, x, y and metaState. Positions are turned
		// from fractions into pixels.
		MotionEvent event = MotionEvent.obtain(0, 0, action, fx * W, fy * H, 0);
		surface.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap at a place given in fractions of the screen. */
	void tap(float fx, float fy) {
		touch(MotionEvent.ACTION_DOWN, fx, fy);
		touch(MotionEvent.ACTION_UP, fx, fy);
	}

	void back() {
		// Both a down and an up event are sent, as a real key press would be.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Play, a tap past the instructions and the 3-second countdown: the level starts. */
	void startRace() {
		tap(0.75f, 0.77f);
		tap(0.5f, 0.5f);
		// The countdown reads the system clock, so moving the clock 3 s ends it. The next frame
		// then starts the level.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		frame();
	}

	/** Spawns an obstacle of the type, as handle_obstacles does, and moves it onto the car. */
	void obstacleOnCar(int type) {
		surface.create_obstacle(type);
		int last = surface.obstaclex.size() - 1;
		// The obstacle lists hold ints, so the car's float position is truncated.
		surface.obstaclex.set(last, (int) surface.carx);
		surface.obstacley.set(last, (int) surface.cary);
	}
}
