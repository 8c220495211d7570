/*
 * Runs a tilt-steered road racing game on a SurfaceView, where a loop thread repeatedly calls
 * Step() to advance the race and Draw() to paint the screen for the current state: menu, settings,
 * high scores, play or game over. Touch events and the back key switch states and set highlight
 * flags that Draw() reads. The accelerometer callback writes the tilt that Step() turns into
 * sideways movement and car rotation. Obstacles live in three parallel lists: handle_obstacles()
 * fills them on a timetable counted in race steps, and Step() scrolls, scores and collides them
 * with the car. The first Draw() records the canvas size and calls initialise() to scale every
 * bitmap and set up the paints. pause() must stop and join the loop thread before resume() starts
 * a new one, and the high score table is kept in the default SharedPreferences.
 */
package com.pelnotra.app.becakrace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * One instance holds all game state; the loop thread reads and changes it in Step() and Draw(),
 * while touch and sensor callbacks write flags and tilt values that the next step picks up.
 */
public class Surface extends SurfaceView implements Runnable,
		View.OnTouchListener, View.OnClickListener, View.OnLongClickListener,
		SensorEventListener {

	/**
	 * Loop flag for run(); volatile so that pause() clearing it from another thread is seen by the
	 * loop, which then ends and lets join() return.
	 */
	volatile boolean isRunning = false;
	/**
	 * Set at the end of initialise(); until then Draw() only records the canvas size and scales
	 * the assets.
	 */
	boolean initialised = false;
	/**
	 * The current loop thread; pause() joins and clears it, and resume() creates a fresh one
	 * because a Thread can't be started twice.
	 */
	Thread thread = null;

	/**
	 * Canvas size in pixels, -1 until the first Draw(); Step() skips the race while either is
	 * still -1.
	 */
	int width = -1;
	int height = -1;

	//calibration
	float sensorx;
	float sensory;
	/**
	 * Tilt readings captured when the calibration bar is tapped; subtracting calibratey from
	 * sensory makes the held position count as straight ahead, and only the y pair takes part in
	 * steering and the settings dot.
	 */
	float calibratex = 0;
	float calibratey = 0;

	/**
	 * Chooses which accelerometer axes feed sensorx and sensory in onSensorChanged(); with false,
	 * sensory is the negated y axis reading.
	 */
	boolean default_lanscape = false;

	//in-game:	
	float scorestar_x = 100;
	/**
	 * Position of the fading star that flies up after a passed obstacle scores;
	 * scorestar_countdown runs from 20 down to 0 and drives both its lift and its alpha.
	 */
	float scorestar_y = 200;
	int scorestar_countdown = 0; // In frames

	/**
	 * Uptime in milliseconds when the last frame finished; run() waits until more than 25 ms have
	 * passed since then.
	 */
	long laststep;

	/**
	 * Centre x of the car; Draw() offsets it by half the bitmap width, and Step() holds it between
	 * 18% and 75% of the screen width.
	 */
	float carx;

	/**
	 * Top y of the car bitmap; a play press puts it 1.5 car heights above the bottom, where it
	 * rests unless boost lifts it.
	 */
	float cary = 400;

	float sensitivity = 5;

	/**
	 * Pixels that the road and its obstacles scroll down per step; starts at 2% of the height and
	 * is nudged toward the minimum or maximum by steering.
	 */
	float car_speed = 0;

	// Speed cap set by the current obstacle period
	float max_speed = 1;

	float speedx;
	/**
	 * Seconds left in the pre-race count, derived from start in Step() and drawn until
	 * levelstarted is set.
	 */
	int countdown; //intro

	/**
	 * Parallel lists with one obstacle per index: centre x, centre y and type. Every add or remove
	 * must touch all three at the same index, or later entries pair the wrong position with the
	 * wrong type.
	 */
	ArrayList<Integer> obstaclex = new ArrayList<Integer>();
	ArrayList<Integer> obstacley = new ArrayList<Integer>();
	ArrayList<Integer> obstacletype = new ArrayList<Integer>();

	/**
	 * Indexed by the type constants below, 0 to 15; initialise() rescales each one to 13% of the
	 * screen width, keeping its aspect ratio.
	 */
	Bitmap obstacle_img[] = new Bitmap[16];
	/**
	 * Obstacle type codes; each one is an index into obstacle_img, obstacle_points, obstacle_speed
	 * and obstacle_lane.
	 */
	final int stone1_left = 0;
	final int blue_lane1_car = 1;
	final int blue_lane2_car = 2;
	final int red_lane1_car = 3;
	final int red_lane2_car = 4;
	final int tree1 = 5;
	final int star_lane1 = 6;	
	final int silver_lane3 = 7;
	final int silver_lane4 = 8;
	final int pink_lane3 = 9;
	final int pink_lane4 = 10;
	final int star_lane3 = 11;
	final int stone2_left = 12;
	final int stone3_left = 13;
	final int stone2_right = 14;
	final int stone3_right = 15;

	// Point gained for obstacle number
	int obstacle_points[] = new int[16];

	{
		// A positive value is added when the obstacle scrolls past the player, and a negative
		// value is added with its sign flipped when the car hits it. Types left at 0 score nothing
		// and end the game on contact.
		obstacle_points[blue_lane1_car] = 2;
		obstacle_points[blue_lane2_car] = 2;
		obstacle_points[red_lane1_car] = 4;
		obstacle_points[red_lane2_car] = 4;
		obstacle_points[star_lane1] = -10;
		obstacle_points[silver_lane3] = 10;
		obstacle_points[silver_lane4] = 10;
		obstacle_points[pink_lane3] = 8;
		obstacle_points[pink_lane4] = 8;
		obstacle_points[star_lane3] = -10;
	}

	// Speed of various obstacles.
	int obstacle_speed[] = new int[16];

	{
		// Subtracted from the road scroll after scaling by 0.0005 of the height. With height 800,
		// a blue car at 40 drops 16 px less per step than the road, while a silver one at -20
		// drops 8 px more. Types not listed move with the road.
		obstacle_speed[blue_lane1_car] = 40;
		obstacle_speed[blue_lane2_car] = 40;
		obstacle_speed[red_lane1_car] = 30;
		obstacle_speed[red_lane2_car] = 30;
		obstacle_speed[silver_lane3] = -20;
		obstacle_speed[silver_lane4] = -20;
		obstacle_speed[pink_lane3] = -1;
		obstacle_speed[pink_lane4] = -1;
	}

	/**
	 * Lane 0 to 5 per type, used by create_obstacle() to pick the x range; types not listed stay
	 * in lane 0 at the left edge.
	 */
	int obstacle_lane[] = new int[16];

	{
		// Lane 0 is the edge of the road and all outside of it.
		obstacle_lane[blue_lane1_car] = 1;
		obstacle_lane[blue_lane2_car] = 2;
		obstacle_lane[red_lane1_car] = 1;
		obstacle_lane[red_lane2_car] = 2;
		obstacle_lane[tree1] = 5;
		obstacle_lane[star_lane1] = 1;	
		obstacle_lane[silver_lane3] = 3;
		obstacle_lane[silver_lane4] = 4;
		obstacle_lane[pink_lane3] = 3;	
		obstacle_lane[pink_lane4] = 4;	
		obstacle_lane[star_lane3] = 3;	
		obstacle_lane[stone2_right] = 5;
		obstacle_lane[stone3_right] = 5;
	}

	// Score for this trip.
	int score = 0;
	/**
	 * Number of race steps since the countdown ended; it selects the obstacle timetable and the
	 * spacing between obstacles.
	 */
	int time = 0; // How long the game has been running

	/**
	 * Screen states; Draw() and onTouch() branch on state.
	 */
	final int menu = 0, play = 1, hiscores = 3, gameover = 4, settings = 5;
	int state = menu;
	boolean paused = false; // boolean only used by play state.
	/**
	 * False during the 3-second countdown after the instructions; Step() only moves the race once
	 * it is true, and tapping to pause only works then.
	 */
	boolean levelstarted = false;
	/**
	 * True from the play press until the first tap; while it is set, Step() does nothing and
	 * Draw() overlays the instructions.
	 */
	boolean instructions = false;

	/**
	 * start marks when the countdown began: it is set on the play press and again when the
	 * instructions are dismissed. now is refreshed by run() and Step().
	 */
	long start, now = SystemClock.uptimeMillis();

	// paints used for score text
	Paint scoretext = new Paint(), stroke_scoretext = new Paint();

	// paints used for menu text
	Paint logotext = new Paint();
	Paint titletext = new Paint(), stroke_titletext = new Paint();
	Paint menutext = new Paint();
	Paint menutext2 = new Paint(); //white for instructions
	Paint gameplaytext = new Paint();
	Paint semitrasparentwhite = new Paint(), trasparentblack = new Paint();
	Paint white = new Paint(), black = new Paint(), yellow_light = new Paint(), blue = new Paint();
	Paint starpaint = new Paint(); // for the flying score star

	/**
	 * Ten high score entries, with score and name at the same index; loadscore() overwrites them
	 * from preferences, and show_enter_highscore() compares against the last one.
	 */
	int hiscore[]=new int[10];
	String hiscorename[]=new String[10];
	// Used to highlight a button when it is pressed.
	boolean oncalibrate = false;
	/**
	 * Press highlights: ACTION_DOWN on a button sets its flag, Draw() then shows the larger
	 * selected bitmap, and any ACTION_UP clears them all. onspeed also serves as the boost-held
	 * state for Step().
	 */
	boolean onplay = false;
	boolean onsettings = false;
	boolean onexit = false;
	boolean onhighscores = false;
	boolean onmenu = false;
	boolean onspeed = false;
	/**
	 * sound_muted only gates SoundPool effects; music_muted decides whether the looping
	 * MediaPlayer track is started.
	 */
	boolean sound_muted = false, music_muted = false;
	/**
	 * Last 1-based list position picked by obstacles_at_timeperiod(); it is kept across periods
	 * and races so the same position isn't picked twice in a row.
	 */
	int last_type = 0;

	/**
	 * sensor stays null when the device reports no accelerometer.
	 */
	SensorManager sm = null;
	Sensor sensor;
	
	// Menu pics
	Bitmap play_img, settings_img, highscores_img, exit_img, home_img, selected_play_img,	
				selected_settings_img, selected_highscores_img, selected_exit_img, selected_home_img;
	// The boost button img
	Bitmap boost_img, selected_speed_img;
	// Pause button + play button
	Bitmap pause_img, pause_play_img;
	// Car and background images
	Bitmap car_img, unrotated_car_img,street_img, menu_street_img, smoke_img, star_img;
	// Sound and music on/off symbols
	Bitmap sound_img, sound_mute_img, music_img, music_mute_img;
	// Instructions image
	Bitmap instruction_img;
	// y positions of the road tiles, set up in initialise()
	float street_y[];

	/**
	 * Smoke trail behind the car; it is rebuilt on each play press and is stepped and drawn only
	 * in the play state.
	 */
	Particles smoke;

	// sound+music files
	SoundPool sp;
	/**
	 * SoundPool sample IDs returned by load(); every play call is skipped when its ID is 0.
	 */
	int sound_score, sound_beep, sound_crash;
	/**
	 * Replaced rather than restarted whenever music starts again, since a stopped MediaPlayer must
	 * be prepared again before start() works.
	 */
	MediaPlayer music;

	SurfaceHolder ourholder;
	Context context;
	Activity activity;

	/**
	 * Registers the input listeners and the first accelerometer, decodes every bitmap at resource
	 * size (initialise() rescales them later), loads the sounds and starts a thread. context and
	 * activity are stored only at the end, so nothing before that point may use those fields.
	 */
	public Surface(Context context, Activity activity) {
		super(context);
		
		setOnTouchListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
		// Load the sensor data and turn it on.
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Only the first accelerometer in the list is used; with none, the game gets no tilt
		// input.
		if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
			sensor = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
			sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

		// load img into obstacle_img array
		obstacle_img[stone1_left] = BitmapFactory.decodeResource(getResources(), R.drawable.stone1);
		obstacle_img[blue_lane1_car] = BitmapFactory.decodeResource(getResources(), R.drawable.becak1);
		obstacle_img[blue_lane2_car] = BitmapFactory.decodeResource(getResources(), R.drawable.becak1);		
		obstacle_img[red_lane1_car] = BitmapFactory.decodeResource(getResources(), R.drawable.becak2);
		obstacle_img[red_lane2_car] = BitmapFactory.decodeResource(getResources(), R.drawable.becak2);
		obstacle_img[tree1] = BitmapFactory.decodeResource(getResources(), R.drawable.tree);
		obstacle_img[star_lane1] = BitmapFactory.decodeResource(getResources(), R.drawable.star);
		obstacle_img[silver_lane3] = BitmapFactory.decodeResource(getResources(), R.drawable.becak4);
		obstacle_img[silver_lane4] = BitmapFactory.decodeResource(getResources(), R.drawable.becak4);
		obstacle_img[pink_lane3] = BitmapFactory.decodeResource(getResources(), R.drawable.becak3);	
		obstacle_img[pink_lane4] = BitmapFactory.decodeResource(getResources(), R.drawable.becak3);
		obstacle_img[star_lane3] = BitmapFactory.decodeResource(getResources(), R.drawable.star);
		obstacle_img[stone2_left] = BitmapFactory.decodeResource(getResources(), R.drawable.stone2);
		obstacle_img[stone3_left] = BitmapFactory.decodeResource(getResources(), R.drawable.stone3);
		obstacle_img[stone2_right] = BitmapFactory.decodeResource(getResources(), R.drawable.stone2);
		obstacle_img[stone3_right] = BitmapFactory.decodeResource(getResources(), R.drawable.stone3);

		//load other image from resources
		play_img = BitmapFactory.decodeResource(getResources(), R.drawable.menu_play);
		settings_img = BitmapFactory.decodeResource(getResources(), R.drawable.menu_options);
		highscores_img = BitmapFactory.decodeResource(getResources(), R.drawable.menu_highscores);
		exit_img = BitmapFactory.decodeResource(getResources(), R.drawable.menu_exit);
		home_img = BitmapFactory.decodeResource(getResources(), R.drawable.menu_home);
		pause_img = BitmapFactory.decodeResource(getResources(), R.drawable.pause);
		pause_play_img = BitmapFactory.decodeResource(getResources(), R.drawable.pause_play);
		boost_img = BitmapFactory.decodeResource(getResources(), R.drawable.boost);
		instruction_img = BitmapFactory.decodeResource(getResources(), R.drawable.instruction);
		street_img = BitmapFactory.decodeResource(getResources(), R.drawable.street);
		menu_street_img = BitmapFactory.decodeResource(getResources(), R.drawable.menu_street);
		unrotated_car_img = BitmapFactory.decodeResource(getResources(), R.drawable.becak);
		smoke_img = BitmapFactory.decodeResource(getResources(), R.drawable.cloud);
		star_img = BitmapFactory.decodeResource(getResources(), R.drawable.star);
		sound_img = BitmapFactory.decodeResource(getResources(), R.drawable.sound);
		sound_mute_img = BitmapFactory.decodeResource(getResources(), R.drawable.sound_mute);
		music_img = BitmapFactory.decodeResource(getResources(), R.drawable.music);
		music_mute_img = BitmapFactory.decodeResource(getResources(), R.drawable.music_mute);

		//load sound + music files
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// The pool was created with room for one stream, so a new effect can cut off one that is
		// still playing.
		sound_score = sp.load(activity, R.raw.score, 1);
		sound_beep = sp.load(activity, R.raw.beep, 1);
		sound_crash = sp.load(activity, R.raw.crash, 1);
		// Makes the volume keys act on the music stream that the pool plays on.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		music = MediaPlayer.create(activity, R.raw.music);

		ourholder = getHolder();
		// The loop in run() only runs while isRunning is true, and resume() is what sets it.
		thread = new Thread(this);
		thread.start();

		// Placeholder table until loadscore() reads the stored scores.
		for(int i=0;i<10;i++){
			hiscore[i]=0;
			hiscorename[i]="---";
		}
		
		this.context = context;
		this.activity = activity;
	}

	
	/**
	 * Returning false leaves the long press unconsumed; all input is handled in onTouch().
	 */
	@Override
	public boolean onLongClick(View arg0) {
		return false;
	}

	@Override
	public void onClick(View v) {		
	}

	/**
	 * Actions happen on ACTION_UP, and every UP first clears all highlight flags. ACTION_DOWN only
	 * sets highlights, toggles mute and starts boost. The menu and home hit boxes are the same
	 * centred rectangles that Draw() paints the unselected bitmaps in.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Sleeps 50 ms on the UI thread for every touch event, which throttles how often move and
		// press events are handled.
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		float touchx = event.getX();
		float touchy = event.getY();

		if (event.getAction() == MotionEvent.ACTION_UP) {
			oncalibrate = false;
			onplay = false;
			onsettings = false;
			onexit = false;
			onhighscores = false;
			onmenu = false;
			onspeed = false;
			if (state == settings) {
				// Same rectangle as the white bar that Draw() paints: x from width/4 to 3*width/4,
				// and y within width/20 of the vertical centre.
				if (intersect(width / 2 - width / 4, height / 2 - width / 20, // Check rectangle for calibration
						width / 2, width / 10, (int) touchx, (int) touchy)) {
					// Stores the current tilt as neutral; Step() and the settings dot subtract
					// calibratey from later readings.
					calibratex = sensorx;
					calibratey = sensory;
					if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
				// If it intersects any of the menu buttons set state to that
				if (intersect((int) (width*0.8f) - (home_img.getWidth()/2), // Home btn.
						(int) (height * 0.85f - (home_img.getHeight()/2)),
						home_img.getWidth(), home_img.getHeight(),
						(int) touchx, (int) touchy)) {
					state = menu;
					if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
			}else if (state == hiscores) { // Scores
				if (intersect((int) (width*0.8f) - (home_img.getWidth()/2),
						(int) (height * 0.85f - (home_img.getHeight()/2)),
						home_img.getWidth(), home_img.getHeight(),
						(int) touchx, (int) touchy)) {
					state = menu;
					if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
			}else if (state == menu) {
				// on the menu screen - button up
				if (intersect((int) (width*0.75f) - (play_img.getWidth()/2),
						(int) (height * 0.77f - (play_img.getHeight()/2)),
						play_img.getWidth(), play_img.getHeight(),
						(int) touchx, (int) touchy)) {
					// Starting a race resets everything that a previous race or a back press left
					// behind, so no race state carries over.
					obstaclex.clear();
					obstacley.clear();
					obstacletype.clear();
					// start is set again when the instructions are dismissed, so the countdown
					// itself is timed from that tap.
					start = SystemClock.uptimeMillis();
					levelstarted = false; // Full reset (useful)
					paused = false;
					carx = width / 2; // Keep car in centre
					// rotateCar(0) must run before cary is set, because it builds car_img, which
					// is still null before the first race.
					rotateCar(0);
					// Initial scroll of 2% of the height per step, the same value as min_car_speed
					// in Step().
					car_speed = height*0.02f;
					cary = height - car_img.getHeight() * 1.5f;
					instructions = true; //show instructions on
					score = 0; // Reset score and time
					time = 0;
					// Reset here because obstacles_at_timeperiod() only sets max_speed when it
					// actually creates an obstacle.
					max_speed = 1; // Reset max speed

					// Create new smoke effect
					smoke = new Particles(smoke_img, 1, 20, 180, 1, 1, 10);

					smoke.y = cary + unrotated_car_img.getHeight() / 4;
					smoke.x = carx;
					state = play;
					// The old player is released and a new one created, since it may have been
					// stopped and a stopped MediaPlayer can't simply start again.
					if(!music_muted){
						music.release();
						music = MediaPlayer.create(activity, R.raw.music);
						music.start();
						music.setLooping(true);
					}
					if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
				if (intersect((int) (width*0.3f) - (highscores_img.getWidth()/2),
						(int) (height*0.77f - (highscores_img.getHeight()/2)),
						highscores_img.getWidth(), highscores_img.getHeight(),
						(int) touchx, (int) touchy)) {
					state = hiscores;
					// Reloads the table from preferences each time this screen opens, so scores
					// saved elsewhere appear.
					loadscore();
					if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
				if (intersect((int) (width*0.3f) - (settings_img.getWidth()/2),
						(int) (height*0.89f - (settings_img.getHeight()/2)),
						settings_img.getWidth(), settings_img.getHeight(),
						(int) touchx, (int) touchy)) {
					state = settings;
					if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
				if (intersect((int) (width*0.75f) - (exit_img.getWidth()/2),
						(int) (height*0.89f - (exit_img.getHeight()/2)),
						exit_img.getWidth(), exit_img.getHeight(),
						(int) touchx, (int) touchy)) {
					System.exit(0);
					activity.finish();
					if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
				}
			}else if (state == play) {
				// While the instructions show, a tap anywhere dismisses them and restarts the
				// countdown clock.
				if (instructions) {
					if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
					instructions = false;
					start = SystemClock.uptimeMillis();
				}else {
					// Taps before the countdown ends are ignored.
					if (levelstarted) {
						// The hit box uses pause_img's size for both icons; both bitmaps are
						// scaled to the same width.
						if (intersect(
								(int) ((width*0.74f) - (pause_img.getWidth()/2)),
								(int) (pause_img.getHeight()*0.2f),
								pause_img.getWidth(), pause_img.getHeight(),
								(int) touchx, (int) touchy)) {
							// Resuming from the pause button reloads the track; pausing stops it,
							// which is why resuming can't call start() on the same player.
							if (paused) {
								paused = false;
								if(!music_muted){
									music.release();
									music = MediaPlayer.create(activity,R.raw.music);
									music.start();
									music.setLooping(true);
								}
							}else {
								paused = true;
								music.stop(); // So long as the game is paused!
							}
							if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
						}else {
							// While paused, a tap anywhere off the pause button also resumes the
							// race.
							if (paused) {
								if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
								paused = false;
								if(!music_muted){
									music.release();
									music = MediaPlayer.create(activity,R.raw.music);
									music.start();
									music.setLooping(true);
								}
							}
						}
					}
				}
			}else if (state == gameover) { // Game over
				//Show enter highscore screen if required
				show_enter_highscore();
				if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
			}
		}
		// ACTION_DOWN only marks which button is under the finger; the action itself waits for the
		// matching UP, which may land elsewhere.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (state == settings) {
				if (intersect(width / 2 - width / 4, height / 2 - width / 20,
						width / 2, width / 10, (int) touchx, (int) touchy)) {
					oncalibrate = true;
				}
				if (intersect((int) (width*0.8f) - (home_img.getWidth()/2),
						(int) (height * 0.85f - (home_img.getHeight()/2)),
						home_img.getWidth(), home_img.getHeight(),
						(int) touchx, (int) touchy)) {
					onmenu = true;
				}
			}else if (state == hiscores) {
				if (intersect((int) (width*0.8f) - (home_img.getWidth()/2),
						(int) (height * 0.85f - (home_img.getHeight()/2)),
						home_img.getWidth(), home_img.getHeight(),
						(int) touchx, (int) touchy)) {
					onmenu = true;
				}
			}else if (state == menu) {
				if (intersect((int) (width*0.75f) - (play_img.getWidth()/2),
						(int) (height*0.77f - (play_img.getHeight()/2)),
						play_img.getWidth(), play_img.getHeight(),
						(int) touchx, (int) touchy)) {
					onplay = true;
				}
				if (intersect((int) (width*0.3f) - (highscores_img.getWidth()/2),
						(int) (height*0.77f - (highscores_img.getHeight()/2)),
						highscores_img.getWidth(), highscores_img.getHeight(),
						(int) touchx, (int) touchy)) {
					onhighscores = true;
				}
				if (intersect((int) (width*0.3f) - (settings_img.getWidth()/2),
						(int) (height*0.89f - (settings_img.getHeight()/2)),
						settings_img.getWidth(), settings_img.getHeight(),
						(int) touchx, (int) touchy)) {
					onsettings = true;
				}
				if (intersect((int) (width*0.75f) - (exit_img.getWidth()/2),
						(int) (height*0.89f - (exit_img.getHeight()/2)),
						exit_img.getWidth(), exit_img.getHeight(),
						(int) touchx, (int) touchy)) {
					onexit = true;
				}
			}else if (state == play) {
				// Boost lasts from a press on the boost button until the next ACTION_UP anywhere
				// on the screen.
				if (intersect(
						(int) ((width*0.88f) - (boost_img.getWidth()/2)),
						(int) ((height*0.88f) - (boost_img.getHeight()/2)),
						boost_img.getWidth(), boost_img.getHeight(),
						(int) touchx, (int) touchy)) {
					onspeed = true;
				}
			}
			// The mute icons act on press rather than release, both in the menu and during a race.
			if (state == play || state==menu) {
				if (intersect((int) ((width*0.95f) - (music_mute_img.getWidth()/2)),
						(int) (music_mute_img.getHeight()*0.12f),
						music_mute_img.getWidth(), music_mute_img.getHeight(),
						(int) touchx, (int) touchy)) {
					if(music_muted){
						music_muted = false;
						// If game is in playing state and the music is not already playing
						if(state == play && !music.isPlaying()){
							music.release();
							music = MediaPlayer.create(activity, R.raw.music);
							music.start();
							music.setLooping(true);
						}
					}else{
						music_muted = true;
						music.stop();
					}
				}
				if (intersect((int) ((width*0.86f) - (sound_mute_img.getWidth()/2)),
						(int) (sound_mute_img.getHeight()*0.12f),
						sound_mute_img.getWidth(), sound_mute_img.getHeight(),
						(int) touchx, (int) touchy)) {
					// Toggles effects only; a sound that is already playing is not stopped.
					if(sound_muted) sound_muted = false;
					else sound_muted = true;
				}
			}
		}
		// Returning true consumes every touch, so the click and long-click callbacks are not
		// triggered by touches.
		return true;
	}

	/**
	 * Leaving a race with back stops the music and goes to the menu without recording the score;
	 * the next play press resets the race.
	 */
	public void back() { // What to do if the android back button is pressed
		if (state == play) {
			music.stop();
			state = menu;
			if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
		}else if (state == settings) {
			state = menu;
			if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
		}else if (state == hiscores) {
			state = menu;
			if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
		}else if (state == menu) { // exit the app off menu
			System.exit(0);
			activity.finish();
		}else if (state == gameover) { // Game over exit back
			// Back on the game over screen behaves like a tap there.
			show_enter_highscore();
			if(sound_beep!=0 && !sound_muted) sp.play(sound_beep, 1, 1, 0, 0, 0);
		}
	}

	/**
	 * Reads the keys score0 to score9 and name0 to name9, with 0 and "---" as defaults for entries
	 * never written.
	 */
	public void loadscore(){
		SharedPreferences hiscores = PreferenceManager
		.getDefaultSharedPreferences(context.getApplicationContext());
		for(int i=0;i<10;i++){
			hiscore[i] = hiscores.getInt("score"+i, 0);
			hiscorename[i] = hiscores.getString("name"+i, "---");
		}
	}
	
	/**
	 * Writes the in-memory table back under the same keys that loadscore() reads; commit() writes
	 * synchronously on the calling thread.
	 */
	public void savescore(){
		SharedPreferences hiscores = PreferenceManager
		.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor hiscores_editor = hiscores.edit();
		for(int i=0;i<10;i++){
			hiscores_editor.putInt("score"+i, hiscore[i]);
			hiscores_editor.putString("name"+i, hiscorename[i]);
		}
		hiscores_editor.commit();
	}
	
	/**
	 * Returns to the menu after a race, first opening the name entry activity when the score beats
	 * the tenth stored entry; a tie doesn't qualify. The activity class is looked up by name in
	 * the app's package and receives the score as the "score" extra. If the class isn't found, the
	 * trace is printed and the return to the menu still happens.
	 */
	public void show_enter_highscore(){
		// Loads first so the comparison uses the stored scores rather than whatever the table
		// held.
		loadscore();
		if(score>hiscore[9]){ //check if need to ask for name
			try {
				Class<?> classtostart;		
				classtostart = Class.forName(context.getPackageName()+".EnterHiscore");
				Intent intent = new Intent(context,classtostart).putExtra("score", score);
				context.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// score is cleared only after it has been put into the intent, so the new activity gets
		// the race's value.
		state = menu;
		score = 0;
	}

	// functions
	public void create_obstacle(int type) {
		// Put the obstacle off screen(high up).
		obstacley.add(-100);
		// Now depending on the lane, place it randomly within that lane
		if (obstacle_lane[type] == 0) // Far left of screen
			obstaclex.add(new Random().nextInt(width / 12));
		// Each lane is a band of width/12 pixels starting at the lane's left edge: with width 480,
		// lane 1 gives x from 80 to 119, lane 3 from 240 to 279 and lane 5 from 440 to 479.
		// Exactly one branch matches a lane from 0 to 5, and nextInt() throws unless width is at
		// least 12.
		if (obstacle_lane[type] == 1)
			obstaclex.add((width / 6) + new Random().nextInt(width / 12));
		if (obstacle_lane[type] == 2)
			obstaclex.add((width * 1 / 3) + new Random().nextInt(width / 12));
		if (obstacle_lane[type] == 3)
			obstaclex.add((width * 1 / 2) + new Random().nextInt(width / 12));
		if (obstacle_lane[type] == 4)
			obstaclex.add((width * 2 / 3) + new Random().nextInt(width / 12));
		if (obstacle_lane[type] == 5) // Far right of screen
			obstaclex.add((width * 11 / 12) + new Random().nextInt(width / 12));

		// Type is added after x and y, so the three lists end each call at the same length.
		obstacletype.add(type);
	}

	// checks whether a point lies inside the given rectangle
	public boolean intersect(int x, int y, int width, int height, int pointx,
			int pointy) {
		// Strict comparisons mean a point on the rectangle's border counts as outside. Inside this
		// method the width and height parameters hide the fields of the same name.
		if (pointx > x && pointy > y && pointx < x + width
				&& pointy < y + height)
			return true;
		return false;
	}

	// checks if two rectangles are colliding from their top left corner
	// coordinates (box1x, ...y, ...width, ... height) give coords for box 1
	public boolean checkcollision(int box1x, int box1y, int width1, int height1,
			int box2x, int box2y, int width2, int height2) {
		// Rect takes left, top, right and bottom, so the sizes are turned into far edges.
		// Rect.intersect() is true only for a non-empty overlap, so boxes that merely touch don't
		// collide; it also changes a, which is then discarded.
		Rect a = new Rect(box1x, box1y, box1x + width1, box1y + height1);
		Rect b = new Rect(box2x, box2y, box2x + width2, box2y + height2);
		return a.intersect(b);
	}

	// random obstacle generation: picks one of the given obstacle types during the time period
	public void obstacles_at_timeperiod(int starttime, int endtime, int[] obstacletypes, int generation_frequency, int car_speed){
		// An endtime of -1 means the period has no end
		if(((time >= starttime && endtime == -1) || (time >= starttime && time < endtime))
				&& time%(100-generation_frequency) == 0){
			// Make sure it is not the same as the last picked index
			int type;
			// Runs when time is in [starttime, endtime), or at or past starttime when endtime is
			// -1, and is a multiple of 100 - generation_frequency: a frequency of 80 gives one
			// obstacle every 20 steps and 70 gives one every 30. The periods share boundaries
			// without overlapping, so at most one of them creates an obstacle per step.
			do{
				// Picks a 1-based position from 1 to length and redraws while it equals last_type,
				// so each list needs at least two entries for this loop to end.
				type = (int)(Math.random()*obstacletypes.length) + 1;
			}while(type == last_type);
			last_type = type;
			create_obstacle(obstacletypes[type-1]);
			// The period's speed cap takes effect with its first obstacle; Step() multiplies it by
			// 0.25% of the height.
			max_speed = car_speed;
		}
	}

	/**
	 * Rebuilds every period's list on each step and offers each to obstacles_at_timeperiod(),
	 * where only the period containing time can add anything. Array slots left unassigned hold 0,
	 * which is stone1_left, so that type can be drawn from those lists too. Repeated entries make
	 * a type more likely to be drawn.
	 */
	public void handle_obstacles(){
		// Does random stones and cars generation.
		// Generate cars based on time(not by amount)
		// 0 - 500
		int obstaclelist_one[] = new int[11];
		obstaclelist_one[0] = blue_lane1_car;
		obstaclelist_one[1] = blue_lane2_car;
		obstaclelist_one[2] = pink_lane3;
		obstaclelist_one[3] = pink_lane4;
		obstaclelist_one[5] = tree1;
		obstaclelist_one[6] = stone2_left;
		obstaclelist_one[7] = stone2_right;
		obstaclelist_one[8] = stone2_right;
		obstaclelist_one[9] = stone2_right;
		obstaclelist_one[10] = stone3_right;
		// (starttime, endtime, possible obstacles, generation frequency, car speed)
		obstacles_at_timeperiod(0, 500, obstaclelist_one, 70, 8);
		// 500 - 1000
		obstacles_at_timeperiod(500, 1000, new int[]{blue_lane1_car, red_lane2_car, pink_lane3, pink_lane4, star_lane1, stone2_left, stone3_right}, 80, 8);
		// 1000 - 2000
		int obstaclelist_three[] = new int[7];
		obstaclelist_three[0] = red_lane1_car;
		obstaclelist_three[1] = red_lane2_car;
		obstaclelist_three[2] = pink_lane4;
		obstaclelist_three[3] = star_lane3;
		obstaclelist_three[5] = tree1;
		obstaclelist_three[6] = stone2_left;
		obstacles_at_timeperiod(1000, 2000, obstaclelist_three, 80, 8);
		// 2000 - 3000
		int obstaclelist_four[] = new int[9];
		obstaclelist_four[0] = red_lane1_car;
		obstaclelist_four[1] = red_lane2_car;
		obstaclelist_four[2] = pink_lane4;
		obstaclelist_four[3] = pink_lane3;
		obstaclelist_four[4] = star_lane3;
		obstaclelist_four[6] = tree1;
		obstaclelist_four[7] = stone2_left;
		obstaclelist_four[8] = stone3_right;
		obstacles_at_timeperiod(2000, 3000, obstaclelist_four, 80, 8);
		// 3000 - 4000		
		obstacles_at_timeperiod(3000, 4000, new int[]{blue_lane1_car, red_lane2_car, silver_lane4, tree1, pink_lane3, star_lane3, star_lane1, stone2_right, tree1, stone2_left}, 80, 8);
		// 4000 - 5000
		int obstaclelist_six[] = new int[11];
		obstaclelist_six[0] = red_lane1_car;
		obstaclelist_six[1] = red_lane2_car;
		obstaclelist_six[2] = silver_lane4;
		obstaclelist_six[3] = stone2_left;
		obstaclelist_six[5] = silver_lane3;
		obstaclelist_six[6] = stone3_right;
		obstaclelist_six[7] = star_lane3;
		obstaclelist_six[8] = stone2_right;
		obstaclelist_six[9] = tree1;
		obstaclelist_six[10] = stone2_left;
		// From step 4000 the speed cap rises to 10, which is 20 px per step at height 800, and
		// from step 10000 it rises to 15.
		obstacles_at_timeperiod(4000, 5000, obstaclelist_six, 80, 10);
		// 5000 - 6000
		obstacles_at_timeperiod(5000, 6000, new int[]{red_lane1_car, red_lane2_car, silver_lane4, tree1, silver_lane3, stone2_right, tree1, stone2_left}, 80, 10);
		// 6000 - 7000
		int obstaclelist_eight[] = new int[11];
		obstaclelist_eight[0] = red_lane1_car;
		obstaclelist_eight[1] = red_lane2_car;
		obstaclelist_eight[2] = stone3_right;
		obstaclelist_eight[3] = pink_lane4;
		obstaclelist_eight[4] = pink_lane3;
		obstaclelist_eight[6] = star_lane3;
		obstaclelist_eight[7] = stone2_right;
		obstaclelist_eight[8] = stone3_right;
		obstaclelist_eight[9] = tree1;
		obstaclelist_eight[10] = stone2_left;
		obstacles_at_timeperiod(6000, 7000, obstaclelist_eight, 80, 10);
		// 7000 - 8000
		obstacles_at_timeperiod(7000, 8000, new int[]{blue_lane1_car, red_lane2_car, stone1_left, silver_lane4, pink_lane3, stone2_right, tree1, stone2_left}, 80, 10);
		// 8000 - 9000
		obstacles_at_timeperiod(8000, 9000, new int[]{red_lane1_car, red_lane2_car, stone2_left, silver_lane4, silver_lane3, stone3_right, star_lane1, stone2_right, tree1, stone2_left}, 80, 10);
		// 9000 - 10000
		int obstaclelist_twelve[] = new int[13];
		obstaclelist_twelve[0] = red_lane1_car;
		obstaclelist_twelve[1] = red_lane2_car;
		obstaclelist_twelve[2] = silver_lane4;
		obstaclelist_twelve[3] = silver_lane3;
		obstaclelist_twelve[4] = tree1;
		obstaclelist_twelve[6] = stone2_left;
		obstaclelist_twelve[7] = star_lane1;
		obstaclelist_twelve[8] = star_lane3;
		obstaclelist_twelve[9] = stone2_right;
		obstaclelist_twelve[10] = tree1;
		obstaclelist_twelve[11] = stone2_left;
		obstaclelist_twelve[12] = stone3_right;
		obstacles_at_timeperiod(9000, 10000, obstaclelist_twelve, 80, 10);
		// 10000 onwards
		int obstaclelist_thirteen[] = new int[14];
		obstaclelist_thirteen[0] = red_lane1_car;
		obstaclelist_thirteen[1] = red_lane2_car;
		obstaclelist_thirteen[3] = silver_lane4;
		obstaclelist_thirteen[4] = silver_lane3;
		obstaclelist_thirteen[5] = tree1;
		obstaclelist_thirteen[6] = stone2_left;
		obstaclelist_thirteen[7] = star_lane1;
		obstaclelist_thirteen[8] = stone3_right;
		obstaclelist_thirteen[9] = star_lane3;
		obstaclelist_thirteen[10] = stone2_right;
		obstaclelist_thirteen[11] = tree1;
		obstaclelist_thirteen[12] = stone2_left;
		obstaclelist_thirteen[13] = stone3_right;
		// An endtime of -1 keeps this last period active for the rest of the race.
		obstacles_at_timeperiod(10000, -1, obstaclelist_thirteen, 80, 15);
	}

	/**
	 * Rebuilds car_img as a transparent bitmap large enough for the car turned by angle degrees,
	 * then draws the unrotated car into it around the centre. Step() passes the car's sideways
	 * move for the step as the angle, so faster steering gives a stronger tilt.
	 */
	public void rotateCar(float angle) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Create empty bitmap used for scalling the unrotated bitmap
		Bitmap tmp = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
		// height
		int tmp_height;
		// Height is the car height times |cos| plus a 20% margin, or the plain height when the
		// whole-pixel term is 0. For a 60x100 car this gives 120 at 0 degrees and about 118 at 10
		// degrees.
		int heightadd = (int) (unrotated_car_img.getHeight() * Math.abs(Math
				.cos(angle * (Math.PI / 180))));
		if (heightadd == 0)
			tmp_height = unrotated_car_img.getHeight();
		else
			tmp_height = (int) (unrotated_car_img.getHeight() * Math.abs(Math
					.cos(angle * (Math.PI / 180))) + unrotated_car_img
					.getHeight() * 0.2f);
		// width
		int tmp_width;
		// Width is the car height times |sin| plus 90% of the car width, or the plain width when
		// the whole-pixel term is 0. For the same 60x100 car this gives 60 at 0 degrees and about
		// 71 at 10 degrees.
		int widthadd = (int) (unrotated_car_img.getHeight() * Math.abs(Math
				.sin(angle * (Math.PI / 180))));
		if (widthadd == 0)
			tmp_width = unrotated_car_img.getWidth();
		else
			tmp_width = (int) (unrotated_car_img.getHeight() * Math.abs(Math
					.sin(angle * (Math.PI / 180))) + unrotated_car_img
					.getWidth() * 0.9f);
		// scale temp(empty) bitmap to width and height nessesary
		tmp = Bitmap.createScaledBitmap(tmp, tmp_width, tmp_height, true);
		// Draw the unrotated car rotated onto the new bitmap
		car_img = tmp;
		// The 5x5 scratch bitmap was blank, so its scaled copy is transparent wherever the car
		// isn't drawn.
		Canvas ourCanvas = new Canvas(car_img);
		// Rotating the canvas about the bitmap centre and then drawing the car centred turns it in
		// place; the size margins above keep most of the turned image inside the bitmap.
		ourCanvas.rotate(angle, car_img.getWidth() / 2, car_img.getHeight() / 2);
		ourCanvas
				.drawBitmap(unrotated_car_img, car_img.getWidth()
						/ 2 - unrotated_car_img.getWidth() / 2, car_img
						.getHeight()
						/ 2 - unrotated_car_img.getHeight() / 2, paint);
		ourCanvas.rotate(-angle, car_img.getWidth() / 2, car_img.getHeight() / 2);
	}

	/**
	 * Runs once, from the first Draw(), when width and height are known. It replaces each bitmap
	 * with a copy scaled to a share of the screen width with its aspect ratio kept (new height =
	 * new width / old width * old height), lays out the road tiles and sets up the paints. It ends
	 * by setting initialised, after which Draw() paints the states.
	 */
	public void initialise() {
		for(int i=0; i<obstacle_img.length; i++){
			// Example: a 200x100 source at a screen width of 480 becomes 62 by 31 pixels, since
			// 13% of 480 is 62.4.
			obstacle_img[i] = Bitmap.createScaledBitmap(obstacle_img[i], (int)(width*0.13f), (int)(( (width*0.13f) / obstacle_img[i].getWidth()) *  obstacle_img[i].getHeight()),true); // just divide by previous width and then multiply by new width
		}
		play_img = Bitmap.createScaledBitmap(play_img, (int)(width*0.4f), (int)( ( (width*0.4f) / play_img.getWidth()) * play_img.getHeight()),true);// get scale using previous width and single image width and then use that scale 
		settings_img = Bitmap.createScaledBitmap(settings_img, (int)(width*0.4f), (int)(  ( (width*0.4f) /settings_img.getWidth()) *  settings_img.getHeight()),true);
		highscores_img = Bitmap.createScaledBitmap(highscores_img, (int)(width*0.4f), (int)(  ( (width*0.4f) / highscores_img.getWidth()) *  highscores_img.getHeight()),true);
		exit_img = Bitmap.createScaledBitmap(exit_img, (int)(width*0.4f), (int)(  ( (width*0.4f) / exit_img.getWidth()) *  exit_img.getHeight()),true);
		home_img = Bitmap.createScaledBitmap(home_img, (int)(width*0.4f), (int)(  ( (width*0.4f) / home_img.getWidth()) *  home_img.getHeight()),true);
		//Selected menu buttons
		selected_play_img = Bitmap.createScaledBitmap(play_img, (int)(width*0.5f), (int)(  ( (width*0.5f) / play_img.getWidth()) *  play_img.getHeight()),true);// get scale using previous width and single image width and then use that scale 
		selected_settings_img = Bitmap.createScaledBitmap(settings_img, (int)(width*0.5f), (int)(  ( (width*0.5f) /settings_img.getWidth()) *  settings_img.getHeight()),true);
		selected_highscores_img = Bitmap.createScaledBitmap(highscores_img, (int)(width*0.5f), (int)(  ( (width*0.5f) / highscores_img.getWidth()) *  highscores_img.getHeight()),true);
		selected_exit_img = Bitmap.createScaledBitmap(exit_img, (int)(width*0.5f), (int)(  ( (width*0.5f) / exit_img.getWidth()) *  exit_img.getHeight()),true);
		selected_home_img = Bitmap.createScaledBitmap(home_img, (int)(width*0.5f), (int)(  ( (width*0.5f) / home_img.getWidth()) *  home_img.getHeight()),true);
		//Boost Button
		boost_img = Bitmap.createScaledBitmap(boost_img, (int)(width*0.1f), (int)(  ( (width*0.1f) / boost_img.getWidth()) *  boost_img.getHeight()),true);
		// The pressed boost icon is made from the scaled one at 13% of the width, against 10% for
		// the normal icon.
		selected_speed_img = Bitmap.createScaledBitmap(boost_img, (int)(width*0.13f), (int)(  ( (width*0.13f) / boost_img.getWidth()) *  boost_img.getHeight()),true);

		//pause
		pause_img = Bitmap.createScaledBitmap(pause_img, (int)(width*0.07f), (int)(  ( (width*0.07f) / pause_img.getWidth()) *  pause_img.getHeight()),true);		
		pause_play_img = Bitmap.createScaledBitmap(pause_play_img, (int)(width*0.07f), (int)(  ( (width*0.07f) / pause_play_img.getWidth()) *  pause_play_img.getHeight()),true);	

		//smoke_img
		smoke_img = Bitmap.createScaledBitmap(smoke_img, (int)(width*0.02f), (int)(  ( (width*0.02f) / smoke_img.getWidth()) *  smoke_img.getHeight()),true);	

		//instruction_img
		instruction_img = Bitmap.createScaledBitmap(instruction_img, (int)(width*0.25f), (int)(  ( (width*0.25f) / instruction_img.getWidth()) *  instruction_img.getHeight()),true);	

		//sound and music img
		sound_img = Bitmap.createScaledBitmap(sound_img, (int)(width*0.09f), (int)(  ( (width*0.09f) / sound_img.getWidth()) *  sound_img.getHeight()),true);	
		sound_mute_img = Bitmap.createScaledBitmap(sound_mute_img, (int)(width*0.09f), (int)(  ( (width*0.09f) / sound_mute_img.getWidth()) *  sound_mute_img.getHeight()),true);	
		music_img = Bitmap.createScaledBitmap(music_img, (int)(width*0.09f), (int)(  ( (width*0.09f) / music_img.getWidth()) *  music_img.getHeight()),true);	
		music_mute_img = Bitmap.createScaledBitmap(music_mute_img, (int)(width*0.09f), (int)(  ( (width*0.09f) / music_mute_img.getWidth()) *  music_mute_img.getHeight()),true);	

		//star_img
		star_img = Bitmap.createScaledBitmap(star_img, (int)(width*0.1f), (int)(  ( (width*0.1f) / star_img.getWidth()) *  star_img.getHeight()),true);	

		// Street background img
		street_img = Bitmap.createScaledBitmap(street_img, (int)(width*1.0f), (int)(( (width*1.0f) / street_img.getWidth()) *  street_img.getHeight() ) , true);
		// Menu background
		menu_street_img = Bitmap.createScaledBitmap(menu_street_img, (int)((height*1.0f) / menu_street_img.getHeight() * menu_street_img.getWidth()), (int)(height*1.0f), true);
		// Unrotated car
		unrotated_car_img = Bitmap.createScaledBitmap(unrotated_car_img, (int)(width*0.13f), (int)(  ( (width*0.13f) / unrotated_car_img.getWidth()) *  unrotated_car_img.getHeight()),true);

		// Set up the background tiles so they cover the screen plus two extra tiles
		street_y = new float[(height/street_img.getHeight()) + 2];
		// Tiles start one tile above the screen and stack downward. With height 800 and 300 px
		// tiles there are 800/300 + 2 = 4 tiles, at -300, 0, 300 and 600, which keeps the screen
		// covered while they scroll.
		for(int y = 0; y < street_y.length; y++){
			street_y[y] = (street_img.getHeight()*y) - street_img.getHeight();
		}

		//score text paints
		Typeface FORTE = Typeface.createFromAsset(context.getAssets(), "tahoma.ttf");
		scoretext.setARGB(255,0xde, 0xde, 0xde);
		scoretext.setTypeface(FORTE);
		// Text sizes come from fontpercent_screenheight(), so they follow the display height.
		scoretext.setTextSize(fontpercent_screenheight(8));
		scoretext.setAntiAlias(true);
		stroke_scoretext.setARGB(255,40, 40, 40);
		stroke_scoretext.setTypeface(FORTE);
		stroke_scoretext.setTextSize(fontpercent_screenheight(8));
		stroke_scoretext.setAntiAlias(true);
		stroke_scoretext.setStyle(Paint.Style.STROKE);
		stroke_scoretext.setStrokeWidth(4);

		//title text paints
		titletext.setTypeface(FORTE);
		titletext.setARGB(255,0, 0, 0);
		titletext.setTextSize(fontpercent_screenheight(8));
		titletext.setAntiAlias(true);
		stroke_titletext.setTypeface(FORTE);
		stroke_titletext.setTextSize(fontpercent_screenheight(8));
		stroke_titletext.setARGB(255,230, 230, 230);
		stroke_titletext.setStyle(Paint.Style.STROKE);
		stroke_titletext.setStrokeWidth(3);
		stroke_titletext.setAntiAlias(true);

		//menu text paints
		menutext.setTypeface(FORTE);
		menutext.setARGB(255,40,40,40);
		menutext.setTextSize(fontpercent_screenheight(4));
		menutext.setAntiAlias(true);
		menutext2.setTypeface(FORTE);
		menutext2.setARGB(255,0xde,0xde,0xde);
		menutext2.setTextSize(fontpercent_screenheight(4));
		menutext2.setAntiAlias(true);

		//gameplay text paints
		gameplaytext.setTypeface(FORTE);
		gameplaytext.setAntiAlias(true);
		gameplaytext.setTextSize(fontpercent_screenheight(10));
		gameplaytext.setARGB(255,0xde,0xde,0xde);
		
		semitrasparentwhite.setARGB(80, 0xde, 0xde, 0xde);
		trasparentblack.setARGB(150, 0, 0, 0);

		yellow_light.setARGB(150, 0xff,0xda,0x5e);
		
		blue.setARGB(255, 0x26, 0x86, 0xb5);
		
		black.setARGB(255,40,40,40);
		
		white.setARGB(255,0xde, 0xde, 0xde);
		
		// Set last so that Draw() never paints with unscaled bitmaps or an unset street_y.
		initialised = true;
	}

	/**
	 * Loops while isRunning is true, doing one Step() and one Draw() whenever the surface is valid
	 * and more than 25 ms have passed since the last frame ended; between frames it loops again
	 * without sleeping.
	 */
	@Override
	public void run() {
		while (isRunning) {
			// The surface is invalid before it is created and after it is destroyed, and
			// lockCanvas() needs a valid one.
			if (ourholder.getSurface().isValid()) {
				now = SystemClock.uptimeMillis();
				if(now - laststep > 25) {
					// Step() runs first so that each frame shows the positions just computed.
					Step();
					Canvas canvas = ourholder.lockCanvas();
					Draw(canvas);
					ourholder.unlockCanvasAndPost(canvas);
					// Taken after drawing, so the 25 ms wait counts from the end of a frame rather
					// than its start.
					laststep = SystemClock.uptimeMillis(); 
				}
			}
		}
	}

	/**
	 * Advances one frame of a race, and does nothing outside play, while the instructions show or
	 * while paused. Before levelstarted it only updates the countdown. After that it moves the car
	 * and road, advances time, spawns, moves, scores and collides obstacles, and ages the score
	 * star.
	 */
	public void Step() {
		if(state == play && !instructions){
			if (!paused) {
				if (!levelstarted) {
					// Calculate timers for initial waiting period
					now = SystemClock.uptimeMillis();
					// The countdown shows 3, 2 and 1 for a second each from start. It ends at 0 or
					// below, as a step may miss the second in which it is 0.
					countdown = 3 - (int) ((now - start) / 1000);
					// Example: 2500 ms after start, countdown is 3 - 2 = 1; at 3000 ms it is 0,
					// and the race starts moving from the next step.
					if(countdown <= 0){
						// Finished waiting, start game.
						levelstarted = true;
					}
				}else {
					if (width != -1 && height != -1) {
						// Calculations for unit
						float unit = (0.0025f * height);

						// Calculations for car movement vars
						float max_car_speed = max_speed * unit;
						if(onspeed) max_car_speed *= 1.5f; // Go a little bit faster
						// Lower bound that hard steering can slow the car to; it equals the
						// starting speed of 2% of the height.
						float min_car_speed = (0.02f * height);
						// Smoke position is at its tires and direction depends on direction car is moving
						smoke.step(carx,cary + car_img.getHeight()*0.7f);
						// Speed and speed of particle is very high when on speed mode
						smoke.speed = (onspeed ? 40 : 10);
						smoke.particle_life = (onspeed ? 5 : 7);
						// The trail angle follows the raw tilt, not the calibrated one.
						smoke.particle_direction = 180 + (int) ( (sensory * 5 ));
						// Now find the 'speed' relative to the car_speed and height so
						// that it can be scaled appropriately.
						float percentage_twist = (sensory - calibratey)*0.007f;
						if(onspeed) percentage_twist *= 1.0008f;
						float new_carx = height*percentage_twist;

						// The sideways move scales with both tilt and speed, and height/15 is
						// integer division. Example with height 800, a tilt 2 past calibration and
						// car_speed 16: 800 * 0.014 = 11.2, and multiplying by 16/53 gives about
						// 3.4 px this step.
						float speedvsheight = (car_speed/(height/15));
						new_carx *= speedvsheight;

						// The clamp uses the position from the previous step and new_carx is added
						// afterward, so carx can sit past a bound by one step's move until the
						// next step.
						if (carx > width*0.75f) { // Keep car on screen
							speedx = -Math.abs(speedx / 20);
							carx = width*0.75f;
						}
						if (carx < width*0.18f) {
							speedx = Math.abs(speedx / 20);
							carx = width*0.18f;
						}
						// Rebuilds car_img every step, so its size changes with the tilt; later
						// uses of its height in this step see the new bitmap.
						rotateCar(new_carx);

						// Above the rest line, 1.5 car heights above the bottom, the car drifts
						// down 1.01 px per step, or boost lifts it 1.001 px while it is more than
						// one car height from the top. At or below the line, boost lifts it 1.002
						// px and otherwise it stays where it is.
						if (cary < height - car_img.getHeight()
								* 1.5f) {
							if (cary > car_img.getHeight()) {
								cary += (onspeed ? -1.001f : 1.01f);
							}else {
								cary += 1.01f;
							}
						} else {
							cary -= (onspeed ? 1.002f : 0);
						}
						// Boost adds 2 per step until the speed reaches the boosted cap.
						if (car_speed < max_car_speed) {
							car_speed += (onspeed ? 2 : 0); // extra if on speed
						}
						// These position the car in the correct place
						carx += new_carx;

						
						// 0.007 of the height is the steering threshold, 5.6 px at height 800. A
						// larger move takes a tenth of the excess off the speed while it is above
						// min_car_speed, and a smaller one adds a tenth of the margin while it is
						// below max_car_speed. Neither check clamps, so the speed can end slightly
						// past a limit.
						if(car_speed > min_car_speed && (height*0.007f) - Math.abs(new_carx) < 0)
							car_speed += ((height*0.007f) - Math.abs(new_carx))/10;
						if(car_speed < max_car_speed && (height*0.007f) - Math.abs(new_carx) > 0)
							car_speed += ((height*0.007f) - Math.abs(new_carx))/10;

						// The road scrolls by car_speed plus 1 px during boost; the obstacles
						// below move by car_speed alone.
						for(int y=0;y<street_y.length;y++){
							street_y[y] += car_speed + (onspeed?1:0);
						}

						// Move tiles that scrolled below the screen above the topmost one
						for(int y = 0; y<street_y.length; y++){
							// A tile whose top has passed the bottom of the screen moves to one
							// tile above the current highest, so the set keeps wrapping; 100000
							// starts the minimum search above any tile position.
							if(street_y[y] > height){
								float temp_min = 100000;
								for(int i=0; i<street_y.length; i++){
									if(street_y[i] < temp_min){
										temp_min = street_y[i];
									}
								}
								street_y[y] = temp_min - street_img.getHeight();
							}
						}

						// Advance game time
						time++;

						// Handle obstacles
						handle_obstacles();

						// Each obstacle is moved, then either removed after scrolling 100 px past
						// the bottom or tested against the car. After a removal, i is decremented
						// so that the next obstacle, now at the same index, isn't skipped.
						for (int i = 0; i <= obstaclex.size()-1; i++) { //obstacles

							// New y = y + car_speed - type speed * height * 0.0005, truncated to
							// int. With height 800 and car_speed 16, a blue car stays put on
							// screen and a tree drops 16 px.
							obstacley.set(i, (int) (obstacley.get(i) + (car_speed) - obstacle_speed[obstacletype.get(i)] * height * 0.0005f) );
							if (obstacley.get(i) > height+100) { //obstacle has passed the player
								// Only types with positive points score by being passed; stars and
								// zero-point types leave without effect.
								if (obstacle_points[obstacletype.get(i)] > 0) {
									score += obstacle_points[obstacletype.get(i)];
									if(sound_score!=0 && !sound_muted) sp.play(sound_score, 1, 1, 0, 0, 0); // Play sound
									// Starts the 20-step star animation at the passed obstacle's
									// x, near the bottom of the screen.
									scorestar_countdown = 20;
									scorestar_x = obstaclex.get(i) - obstacle_img[obstacletype.get(i)].getWidth()/2;
									scorestar_y = height - height/30; // Put star near score
								}
								// Remove it
								obstaclex.remove(i);
								obstacley.remove(i);
								obstacletype.remove(i);
								i--;
							} else {
								// Check if colliding with car; negative-point obstacles add
								// to the score, anything else ends the game
								if (checkcollision(obstaclex.get(i)
										- obstacle_img[obstacletype.get(i)].getWidth() / 2,
										obstacley.get(i)
										- obstacle_img[obstacletype.get(i)].getHeight() / 2,
										obstacle_img[obstacletype.get(i)].getWidth(),
										obstacle_img[obstacletype.get(i)].getHeight(),
										(int) carx - car_img.getWidth() / 4,
										(int) cary, car_img.getWidth() / 2,
										car_img.getHeight() / 2)) {
									// The car's box is the middle half of its width and the top
									// half of its height, so contact with the rest of the bitmap
									// doesn't count.
									if (obstacle_points[obstacletype.get(i)] < 0) {
										// Subtracting a negative value adds it: a star worth -10
										// raises the score by 10.
										score -= obstacle_points[obstacletype.get(i)];
										if(sound_score!=0 && !sound_muted) sp.play(sound_score, 1, 1, 0, 0, 0); // Play sound
									} else {
										// The loop continues through the remaining obstacles after
										// a crash, and later steps do nothing because Step() only
										// runs in the play state.
										state = gameover;
										if(sound_crash!=0 && !sound_muted) sp.play(sound_crash, 1, 1, 0, 0, 0); // Play sound
										music.stop();
									}
									// Remove it
									obstaclex.remove(i);
									obstacley.remove(i);
									obstacletype.remove(i);
									i--;
								}
							}
						}

						// The star rises 4 px per step for 20 steps; Draw() fades it with alpha
						// countdown/20 * 255, for example 127 at 10.
						if(scorestar_countdown > 0){
							scorestar_countdown--;
							scorestar_y -= 4;
						}
					}
				}
			}
		}
	}

	/**
	 * The first call only records the canvas size and runs initialise(), drawing nothing else that
	 * frame. Later calls paint the screen for the current state, and each state covers the whole
	 * screen with its background first.
	 */
	public void Draw(Canvas canvas) {
		if (initialised == false) {
			width = canvas.getWidth();
			height = canvas.getHeight();
			initialise();
		}else {
			if(state == menu){
				// The menu background is scaled to the exact screen size again on every frame of
				// these screens.
				Bitmap menu_tmp = Bitmap.createScaledBitmap(menu_street_img, width, height, true);
				canvas.drawBitmap(menu_tmp, 0, 0, null); // Draw scaled background 
				if(music_muted) canvas.drawBitmap(music_mute_img, (width*0.95f) - (music_mute_img.getWidth()/2), (music_mute_img.getHeight()*0.12f) , null);
				else canvas.drawBitmap(music_img, (width*0.95f) - (music_img.getWidth()/2), (music_img.getHeight()*0.12f) , null);
				if(sound_muted) canvas.drawBitmap(sound_mute_img, (width*0.86f) - (sound_mute_img.getWidth()/2), (sound_mute_img.getHeight()*0.12f) , null);
				else canvas.drawBitmap(sound_img, (width*0.86f) - (sound_img.getWidth()/2), (sound_img.getHeight()*0.12f) , null);

				if(onplay) canvas.drawBitmap(selected_play_img, (width*0.75f) - (selected_play_img.getWidth()/2), (height*0.77f - (selected_play_img.getHeight()/2)), null);
				else canvas.drawBitmap(play_img, (width*0.75f) - (play_img.getWidth()/2), (height*0.77f - (play_img.getHeight()/2)), null);
				if(onhighscores) canvas.drawBitmap(selected_highscores_img, (width*0.3f) - (selected_highscores_img.getWidth()/2), (height*0.77f - (selected_highscores_img.getHeight()/2)), null);
				else canvas.drawBitmap(highscores_img, (width*0.3f) - (highscores_img.getWidth()/2), (height*0.77f - (highscores_img.getHeight()/2)), null);
				if(onsettings) canvas.drawBitmap(selected_settings_img, (width*0.3f) - (selected_settings_img.getWidth()/2), (height*0.89f - (selected_settings_img.getHeight()/2)), null);
				else canvas.drawBitmap(settings_img, (width*0.3f) - (settings_img.getWidth()/2), (height*0.89f - (settings_img.getHeight()/2)), null);
				if(onexit) canvas.drawBitmap(selected_exit_img, (width*0.75f) - (selected_exit_img.getWidth()/2), (height*0.89f - (selected_exit_img.getHeight()/2)), null);
				else canvas.drawBitmap(exit_img, (width*0.75f) - (exit_img.getWidth()/2), (height*0.89f - (exit_img.getHeight()/2)), null);
			}

			if(state == settings){ // settings
				Bitmap menu_tmp = Bitmap.createScaledBitmap(menu_street_img, width, height, true);
				canvas.drawBitmap(menu_tmp, 0, 0, null); // Draw scaled background
				canvas.drawText(context.getString(R.string.settings_title), (width/2) - stroke_titletext.measureText(context.getString(R.string.settings_title))/2f, height/7, stroke_titletext);
				canvas.drawText(context.getString(R.string.settings_title), (width/2) - titletext.measureText(context.getString(R.string.settings_title))/2f, height/7, titletext);

				//Calibrate bar
				canvas.drawRect(width/2-width/4,
						height/2-width/20,
						(width/2)+width/4,
						(height/2)+width/20, white);

				// The dot moves 15 px per unit of calibrated tilt, leftward for positive values,
				// so it sits centred right after calibrating.
				if(oncalibrate) canvas.drawCircle(width/2-((sensory-calibratey)*15), height/2, width/30, yellow_light);	// just sensory of y because its going from left to right - in landscape
				else canvas.drawCircle(width/2-((sensory-calibratey)*15), height/2, width/30, black);

				canvas.drawText(context.getString(R.string.calibrate_instructions), (width/2) - menutext.measureText(context.getString(R.string.calibrate_instructions))/2f, height*0.65f, menutext);

				//Home button
				if(onmenu) canvas.drawBitmap(selected_home_img, (width*0.8f) - (selected_home_img.getWidth()/2), (height*0.85f - (selected_home_img.getHeight()/2)), null);
				else canvas.drawBitmap(home_img, (width*0.8f) - (home_img.getWidth()/2), (height*0.85f - (home_img.getHeight()/2)), null);
			}
			if(state == gameover){
				Bitmap menu_tmp = Bitmap.createScaledBitmap(menu_street_img, width, height, true);
				canvas.drawBitmap(menu_tmp, 0, 0, null); // Draw scaled background
				canvas.drawText(context.getString(R.string.game_over), (width/2) - stroke_titletext.measureText(context.getString(R.string.game_over))/2f, (height/2)+height/40, stroke_titletext);
				canvas.drawText(context.getString(R.string.game_over), (width/2) - titletext.measureText(context.getString(R.string.game_over))/2f, (height/2)+height/40, titletext);
				// The hint line sits one title text size below the middle of the screen.
				canvas.drawText(context.getString(R.string.game_over_continue), (width/2) - menutext.measureText(context.getString(R.string.game_over_continue))/2f, (height/2)+ titletext.getTextSize(), menutext);
			}
			if(state == hiscores){ // high scores
				Bitmap menu_tmp = Bitmap.createScaledBitmap(menu_street_img, width, height, true);
				canvas.drawBitmap(menu_tmp, 0, 0, null); // Draw scaled background
				canvas.drawText(context.getString(R.string.highscore_title), (width/2) -stroke_titletext.measureText(context.getString(R.string.highscore_title))/2f, height/7, stroke_titletext);
				canvas.drawText(context.getString(R.string.highscore_title), (width/2) -titletext.measureText(context.getString(R.string.highscore_title))/2f, height/7, titletext);

				//Home button
				if(onmenu) canvas.drawBitmap(selected_home_img, (width*0.8f) - (selected_home_img.getWidth()/2), (height*0.85f - (selected_home_img.getHeight()/2)), null);
				else canvas.drawBitmap(home_img, (width*0.8f) - (home_img.getWidth()/2), (height*0.85f - (home_img.getHeight()/2)), null);

				// Rows start at height/2 - height/3.5 and step down by 1.5 text heights, with
				// names at a quarter of the width and scores at two thirds.
				for(int i=0;i<10;i++){
					canvas.drawText(hiscorename[i], (width/2)-(width/4), (height/2)-(height/3.5f) + (i * menutext.getTextSize()*1.5f), menutext);
					canvas.drawText(hiscore[i] + "", (width/2)+width/6 , (height/2)-(height/3.5f) + (i * menutext.getTextSize()*1.5f), menutext);
				}
			}
			// Drawing order sets the layering: road, smoke, obstacles and car first, then the HUD
			// and any overlay on top.
			if(state == play){
				// draw the road!!
				for (int y = 0; y < street_y.length; y++) { // drawing background
					canvas.drawBitmap(street_img, 0, street_y[y], null); 
				}

				smoke.draw(canvas);

				// Obstacles are stored by their centre, so half the bitmap size is subtracted to
				// get the top-left corner.
				for (int i = 0; i <= obstaclex.size()-1; i++) { // drawing obstacles
					canvas.drawBitmap(obstacle_img[obstacletype.get(i)], obstaclex.get(i)
							- obstacle_img[obstacletype.get(i)].getWidth() / 2,
							obstacley.get(i)
							- obstacle_img[obstacletype.get(i)].getHeight() / 2, null);					
				}
				// Only x is centred, because cary is already the top edge, matching the collision
				// box in Step().
				canvas.drawBitmap(car_img, carx - car_img.getWidth() / 2, cary, null); // drawing car
				canvas.drawBitmap(star_img, (width*0.01f), (height*0.015f), null); // Drawing score star
				// Draw score on top of star
				canvas.drawText(score + "", width*0.15f, (height*0.07f), stroke_scoretext);
				// The outline paint is drawn first and the fill over it, giving outlined text; the
				// title texts use the same pairing.
				canvas.drawText(score + "", width*0.15f, (height*0.07f), scoretext);
				if(scorestar_countdown > 0){
					starpaint.setAlpha((int) ((scorestar_countdown/20.0f)*255) );
					canvas.drawBitmap(star_img, scorestar_x, scorestar_y, starpaint); // Drawing flying score star
				}
				if(paused) canvas.drawBitmap(pause_play_img, (width*0.74f) - (pause_play_img.getWidth()/2), (pause_play_img.getHeight()*0.2f), null);
				else canvas.drawBitmap(pause_img, (width*0.74f) - (pause_img.getWidth()/2), (pause_img.getHeight()*0.2f), null);

				if(onspeed) canvas.drawBitmap(selected_speed_img, (width*0.88f) - (selected_speed_img.getWidth()/2), (height*0.88f) - (selected_speed_img.getHeight()/2) - 40, null);
				else canvas.drawBitmap(boost_img, (width*0.88f) - (boost_img.getWidth()/2), (height*0.88f) - (boost_img.getHeight()/2) - 40, null);

				if(music_muted) canvas.drawBitmap(music_mute_img, (width*0.95f) - (music_mute_img.getWidth()/2), (music_mute_img.getHeight()*0.12f) , null);
				else canvas.drawBitmap(music_img, (width*0.95f) - (music_img.getWidth()/2), (music_img.getHeight()*0.12f) , null);

				if(sound_muted) canvas.drawBitmap(sound_mute_img, (width*0.86f) - (sound_mute_img.getWidth()/2), (sound_mute_img.getHeight()*0.12f) , null);
				else canvas.drawBitmap(sound_img, (width*0.86f) - (sound_img.getWidth()/2), (sound_img.getHeight()*0.12f) , null);

				if(instructions){// Draw the instructions screen
					// The instructions string is wrapped at width/1.6 and centred. The canvas is
					// translated to place the layout and restored right after, so later drawing
					// calls aren't offset.
					StaticLayout instructionlayout = new StaticLayout(context.getString(R.string.instructions), new TextPaint(menutext2), (int)(width/1.6), Layout.Alignment.ALIGN_CENTER, 1.2f, 1.0f, false);
					canvas.translate(width/2 - width/3.3f, height/2 + (height/30));
					instructionlayout.draw(canvas);
					canvas.translate(-(width/2 - width/3.3f), -(height/2 + (height/30))); //un-translate
					canvas.drawText(context.getString(R.string.instructions_continue), (width/2) - menutext2.measureText(context.getString(R.string.instructions_continue))/2f, (height/2)+height/3, menutext2);
					canvas.drawBitmap(instruction_img, (width/2) - (instruction_img.getWidth()/2), (height*0.4f - (instruction_img.getHeight()/2)), null);
				}else{
					// Draw only shows 3, 2 or 1 here, because Step() sets levelstarted on the same
					// step that countdown reaches 0.
					if(!levelstarted) {
						canvas.drawText(context.getString(R.string.Prepare), (width/2) - gameplaytext.measureText(context.getString(R.string.Prepare))/2f, (height/2)-(gameplaytext.getTextSize()/2f) , gameplaytext);
						canvas.drawText(countdown + "", (width/2) - gameplaytext.measureText(countdown + "")/2f, (height/2)+(gameplaytext.getTextSize()), gameplaytext);
					}					
				}

				// The dark overlay goes on last so that it dims everything else.
				if(paused){
					canvas.drawRect(0, 0, width, height, trasparentblack);
					canvas.drawText(context.getString(R.string.Pause), (width/2) - gameplaytext.measureText(context.getString(R.string.Pause))/2f, (height/2)-(gameplaytext.getTextSize()/2f) , gameplaytext);
				}
			}
		}
	}

	// Scale values based on screen height
	public int fontpercent_screenheight(double percent) {
		// Takes the given percent of the display height in pixels, then divides by density: with
		// 800 px and density 2.0, 8 percent is 64 px and the method returns 32. setTextSize()
		// takes pixels, so text comes out smaller on denser displays with the same pixel height.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int pxAmount = (int) ( dm.heightPixels * ((float) percent / 100.0f) );
		float dpAmount = pxAmount / dm.density;
		return (int) dpAmount;
	}

	/**
	 * Stops the loop and waits for it to finish before returning, so no Step() or Draw() runs
	 * afterward. A race in progress becomes paused and waits for a tap, while the instructions and
	 * countdown are left as they are; the countdown is timed from start, so it may have run out by
	 * the time resume() restarts the loop. The sensor listener is removed until resume().
	 */
	public void pause() {
		isRunning = false;
		// Music stops in any play phase; resume() restarts it unless the race is paused.
		if(state == play) music.stop();
		if(state == play && levelstarted && !instructions) paused = true;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		thread = null;
		sm.unregisterListener(this);
	}
	/**
	 * Starts a new loop thread each time. It relies on pause() having joined the previous one.
	 * Music that pause() stopped during the instructions or the countdown starts again here; a
	 * paused race starts it again on unpause.
	 */
	public void resume() {
		// isRunning must be set before the new thread starts, or its loop would exit on the first
		// check.
		isRunning = true;
		if(state == play && !paused && !music_muted){
			music.release();
			music = MediaPlayer.create(activity, R.raw.music);
			music.start();
			music.setLooping(true);
		}
		thread = new Thread(this);
		thread.start();
		sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Each reading overwrites the tilt fields that Step() and the settings screen read next. The
	 * 16 ms sleep blocks the thread that delivers sensor events, which with this registration is
	 * the main thread.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) { //anything done in here has an 16ms delay...
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(default_lanscape){
			// With the landscape mapping, sensory comes from the negated x axis reading.
			sensorx = event.values[1];
			sensory = -event.values[0];
		}else{
			sensory = -event.values[1];
			sensorx = event.values[0];
		}
	}
}
