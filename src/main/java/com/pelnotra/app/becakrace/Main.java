package com.pelnotra.app.becakrace;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity. It shows the game's Surface and hands it the pause, resume and back
 * events.
 */
public class Main extends Activity {

	Surface surface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surface = new Surface(this, this);
		setContentView(surface);
	}

	@Override
	protected void onPause() {
		super.onPause();
		surface.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		surface.resume();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() is never called, so Back does not close the activity.
		// Surface.back() decides what happens.
		surface.back();
	}
}
