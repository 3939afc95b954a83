/*
 * Animated live wallpaper that draws a costumed character, its shadow, a background picked from a
 * stored number and a field of fading, drifting stars. The service hands out FluffyEngine
 * instances; onSurfaceChanged and onVisibilityChanged call init() to lay out the scene from the
 * surface size and chosen costume, decode bitmaps once and fill the star list, and then call
 * draw(). Each draw() paints one frame and, while the engine is visible, posts itself again
 * through the Handler, so the animation is a self-rescheduling loop. A tap on the character starts
 * a jump, and partway through the jump the engine shows a reaction face. Layout, bitmaps and
 * counters are fields of the service, and frameIndex is static, so all engines share them; init()
 * must run before draw(), which relies on the rectangles and bitmaps it sets.
 */
package com.midevex.fluffyballlivewallpaper.wallpaper_service;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.midevex.fluffyballlivewallpaper.R;
import com.midevex.fluffyballlivewallpaper.bubble.Bubble;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

/**
 * Layout, frame bitmaps and animation counters are fields of the service, not of an engine, so
 * every FluffyEngine created by onCreateEngine reads and changes the same values.
 */
public class LiveWallpaper extends WallpaperService {
	Bitmap background;
	/**
	 * Static, so the idle frame cycle position is shared by every costume and every engine;
	 * setImage advances it and wraps it per costume array.
	 */
	public static int frameIndex;
	/**
	 * Each costume array is decoded once in init(). setImage cycles its lower entries, the
	 * reaction code in draw() uses the entries at length - 3 and length - 2, and for fluffyFrames
	 * the last entry is the sleeping face.
	 */
	public Bitmap[] fluffyFrames;
	public Bitmap[] spectsFrames;
	public Bitmap[] cap1Frames;
	public Bitmap[] cap2Frames;
	public Bitmap[] cap3Frames;
	public Bitmap[] christmasFrames;
	public Bitmap[] headsetFrames;
	public Bitmap[] maskFrames;
	Bitmap currentFrame;
	Bitmap bubbleBitmap;
	Bitmap shadowBitmap;
	Bitmap halfEyeBitmap;
	Bitmap oneEyeBitmap;
	/**
	 * Frames since the face last changed; setImage puts it back to 0, and draw() advances the face
	 * once it is above 40.
	 */
	int frameTicks = 0;
	/**
	 * Frames since the idle cycle last pinned frameTicks; once it passes 40 while not jumping,
	 * draw() sets frameTicks to 30.
	 */
	int idleTicks = 0;
	int sleepTicks = 100;
	/**
	 * Holds 0, 1 or 2 and decides which reaction face comes next; it is shared by all costumes.
	 */
	int reactionPhase;
	/**
	 * Filled once by init() when empty and then reused, so the star count is fixed by the first
	 * surface height seen.
	 */
	List<Bubble> bubbles;
	Random random;
	Timer timer;
	String savedImage;
	/**
	 * Set during the early frames of a jump and cleared after draw() picks a reaction face.
	 */
	boolean needsFrameChange;
	int screenWidth;
	int screenHeight;
	/**
	 * These initializers run while screenWidth and screenHeight are still 0, so every value here
	 * starts at 0 until init() or relayoutForImage computes it from the surface size.
	 */
	float fluffyLeft = ((12 * screenWidth) / 100.0F);
	float fluffyWidth = fluffyLeft + (71 * screenWidth) / 100.0F;
	float fluffyTop = (25 * screenHeight) / 100.0F;
	float fluffyHeight = fluffyTop + (21 * screenHeight) / 100.0F;
	float shadowLeft = (30 * screenWidth) / 100.0F;
	float shadowRight = shadowLeft + (40 * screenWidth) / 100.0F;
	float shadowTop = (57 * screenHeight) / 100.0F;
	float shadowBottom = shadowTop + ((13 * screenHeight) / 100.0F);
	/**
	 * Screen y grows downward, so a negative speed moves the character up. draw() adds it to
	 * fluffyTop on each frame of a jump.
	 */
	float jumpSpeed = ((-(1 * screenHeight)) / 100.0F);
	boolean jumping;
	int jumpCount = 0;
	/**
	 * Per-frame amount the shadow rectangle grows or shrinks on each side during a jump.
	 */
	float shadowStep = ((float) ((.25 * screenHeight)) / 100);
	String imageName;
	/**
	 * Handle to the "YOUR_PREF_NAME" file, reopened on each frame in draw() to read which
	 * background to show.
	 */
	SharedPreferences densityPrefs;
	String backgroundKey;
	SharedPreferences prefs;
	/**
	 * Milliseconds between frames, reread from the "speed" file before each new frame is posted.
	 */
	int frameDelay;

	/**
	 * The list, random source and Timer are created once per service and shared by all its
	 * engines.
	 */
	public LiveWallpaper() {
		bubbles = new ArrayList<Bubble>();
		random = new Random();
		timer = new Timer();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The superclass handles the configuration first; the orientation field of the passed
		// object is set to portrait only afterwards.
		newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The second assignment replaces the first, so prefs ends up on the private "accessoris"
		// file, which init() and onVisibilityChanged read.
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs = getSharedPreferences("accessoris", MODE_PRIVATE);
		savedImage = prefs.getString(backgroundKey, null);
        // With no stored costume the name is "fluffy", which every costume branch and setImage
        // understand.
        imageName = prefs.getString("fluffy_image", "fluffy");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Timer created in the constructor when the service goes away.
		timer.cancel();
	}

	@Override
	public Engine onCreateEngine() {
		// Each call returns a new engine, but all of them share the outer fields.
		return new FluffyEngine();
	}

	/**
	 * One wallpaper surface: it reacts to surface, visibility and touch callbacks and runs the
	 * draw loop on its Handler.
	 */
	class FluffyEngine extends Engine {
		RectF fluffyRect;
		RectF shadowRect;
		Rect clipRect = null;
		/**
		 * Tracks whether the wallpaper is on screen; draw() only posts the next frame while it is
		 * true.
		 */
		boolean visible;
		/**
		 * Created on the thread that constructs the engine, so drawTask and every frame it draws
		 * run on that thread.
		 */
		Handler handler = new Handler();

		/**
		 * Posted by draw() to draw the next frame; removing it from the Handler stops the loop.
		 */
		Runnable drawTask = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};

		FluffyEngine() {
			// Needed so that onTouchEvent receives taps and can start a jump.
			setTouchEventsEnabled(true);
		}

		/**
		 * Rebuilds the resting layout for the current costume from screenWidth and screenHeight,
		 * decodes any bitmaps not yet loaded, picks the first face and creates the stars. It is
		 * called on every surface change and every time the wallpaper becomes visible, so all
		 * decoding is guarded by null or empty checks.
		 */
		public void init() {
			backgroundKey = prefs.getString("background", "1");
			// Clearing the flag here cancels any jump in progress, although fluffyTop and the
			// shadow are reset by the layout below anyway.
			jumping = false;

			// Each costume has its own shadow placement; the character box is the same in every
			// branch. For a 1080 x 1920 surface with "cap1", shadowLeft is 313.2, shadowRight 756,
			// shadowTop 1382.4 and shadowBottom 1632.
			if (imageName.equalsIgnoreCase("cap1")) {
				fluffyLeft = ((10 * screenWidth) / 100.0F);
				fluffyWidth = fluffyLeft + (77 * screenWidth) / 100.0F;
				fluffyTop = (40 * screenHeight) / 100.0F;
				fluffyHeight = fluffyTop + (5 * screenHeight) / 100.0F;
				shadowLeft = (29 * screenWidth) / 100.0F;
				shadowRight = shadowLeft + (41 * screenWidth) / 100.0F;
				shadowTop = (72 * screenHeight) / 100.0F;
				shadowBottom = shadowTop + (13 * screenHeight) / 100.0F;

			} else if (imageName.equalsIgnoreCase("cap2")) {
				fluffyLeft = ((10 * screenWidth) / 100.0F);
				fluffyWidth = fluffyLeft + (77 * screenWidth) / 100.0F;
				fluffyTop = (40 * screenHeight) / 100.0F;
				fluffyHeight = fluffyTop + (5 * screenHeight) / 100.0F;
				shadowLeft = (29 * screenWidth) / 100.0F;
				shadowRight = shadowLeft + (41 * screenWidth) / 100.0F;
				shadowTop = (75 * screenHeight) / 100.0F;
				shadowBottom = shadowTop + (16 * screenHeight) / 100.0F;

			} else if (imageName.equalsIgnoreCase("headset")
					|| imageName.equalsIgnoreCase("mask")) 
                    {
				fluffyLeft = ((10 * screenWidth) / 100.0F);
				fluffyWidth = fluffyLeft + (77 * screenWidth) / 100.0F;
				fluffyTop = (40 * screenHeight) / 100.0F;
				fluffyHeight = fluffyTop + (5 * screenHeight) / 100.0F;
				shadowLeft = (30 * screenWidth) / 100.0F;
				shadowRight = shadowLeft + (42 * screenWidth) / 100.0F;
				shadowTop = (73 * screenHeight) / 100.0F;
				shadowBottom = shadowTop + (14 * screenHeight) / 100.0F;
			} else if (imageName.equalsIgnoreCase("christmas")) {
				fluffyLeft = ((10 * screenWidth) / 100.0F);
				fluffyWidth = fluffyLeft + (77 * screenWidth) / 100.0F;
				fluffyTop = (40 * screenHeight) / 100.0F;
				fluffyHeight = fluffyTop + (5 * screenHeight) / 100.0F;
				shadowLeft = (float) (29.5 * screenWidth) / 100.0F;
				shadowRight = shadowLeft
						+ (float) (41.5 * screenWidth) / 100.0F;
				shadowTop = (float) (72.5 * screenHeight) / 100.0F;
				shadowBottom = shadowTop
						+ (float) (13.5 * screenHeight) / 100.0F;
			} else {
				// Any name not matched above, including "fluffy", "spects", "cap3" and "sleeping",
				// uses this layout.
				fluffyLeft = ((10 * screenWidth) / 100.0F);
				fluffyWidth = fluffyLeft + (77 * screenWidth) / 100.0F;
				fluffyTop = (40 * screenHeight) / 100.0F;
				fluffyHeight = fluffyTop + (5 * screenHeight) / 100.0F;
				shadowLeft = (29 * screenWidth) / 100.0F;
				shadowRight = shadowLeft + (41 * screenWidth) / 100.0F;
				shadowTop = (71 * screenHeight) / 100.0F;
				shadowBottom = shadowTop + (12 * screenHeight) / 100.0F;
			}

			// For a 1920 px tall surface this is -8.64 px per frame, the initial upward speed of a
			// jump.
			jumpSpeed = -(float) (.45 * screenHeight) / 100.0F;
			// Based on the width: 3.78 px per side per frame for a 1080 px wide surface.
			shadowStep = ((float) ((.35 * screenWidth)) / 100);

			// Decoded only once; later calls to init() reuse the arrays, so a new surface size
			// does not reload them.
			if (fluffyFrames == null) {
				// Eight entries: indices 0 to 6 are cycled by setImage, 5 and 6 serve as reaction
				// faces, and 7 is the sleeping face.
				fluffyFrames = new Bitmap[8];
				fluffyFrames[0] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_1);
				fluffyFrames[1] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_2);

				fluffyFrames[2] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_3);
				fluffyFrames[3] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_4);
				fluffyFrames[4] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_tongue);
				fluffyFrames[5] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_1);
				fluffyFrames[6] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_laughing);
				fluffyFrames[7] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_sleeping);
			}
			if (spectsFrames == null) {
				// Seven entries, so reactions use indices 4 and 5 and the idle cycle covers 0 to
				// 5.
				spectsFrames = new Bitmap[7];
				spectsFrames[0] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_spects_1);
				spectsFrames[1] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_spects_2);
				spectsFrames[2] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_spects_3);
				spectsFrames[3] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_spects_tongue);
				spectsFrames[4] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_spects_1);
				spectsFrames[5] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_spects_laughing);
				spectsFrames[6] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_spects_sleeping);

			}
			if (cap1Frames == null) {
				// Seven entries, reactions at indices 4 and 5.
				cap1Frames = new Bitmap[7];
				cap1Frames[0] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap_1);
				cap1Frames[1] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap_2);
				cap1Frames[2] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap_3);
				cap1Frames[3] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap_4);
				cap1Frames[4] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap_1);
				cap1Frames[5] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap_5);
				cap1Frames[6] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap_6);

			}
			if (cap2Frames == null) {
				// Only five entries, so reactions use indices 2 and 3 and the idle cycle covers 0
				// to 3.
				cap2Frames = new Bitmap[5];
				cap2Frames[0] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap2_6);
				cap2Frames[1] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap2_5);
				cap2Frames[2] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap2_3);

				cap2Frames[3] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap2_2);
				cap2Frames[4] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap2_1);

			}
			// Used by the eye sequence in draw() while sleepTicks is below 50.
			if (halfEyeBitmap == null) {
				halfEyeBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_half_eye);
			}
			if (oneEyeBitmap == null) {
				oneEyeBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_one_eye);
			}
			if (cap3Frames == null) {
				// Seven entries; unlike the other arrays, setImage cycles all of them, 0 to 6, and
				// reactions use indices 4 and 5.
				cap3Frames = new Bitmap[7];
				cap3Frames[0] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap3_sleep);
				cap3Frames[1] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap3_4);

				cap3Frames[2] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap3_5);
				cap3Frames[3] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap3_toung);
				cap3Frames[4] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap3_4);
				cap3Frames[5] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap3_sleep);
				cap3Frames[6] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_cap3_lough);

			}

			if (christmasFrames == null) {
				// The christmas, headset and mask arrays each have six entries, so their reactions
				// use indices 3 and 4 and the idle cycle covers 0 to 4.
				christmasFrames = new Bitmap[6];
				christmasFrames[0] = BitmapFactory.decodeResource(
						getResources(), R.drawable.fluffy_christmas);
				christmasFrames[1] = BitmapFactory.decodeResource(
						getResources(), R.drawable.fluffy_christmas_2);
				christmasFrames[2] = BitmapFactory.decodeResource(
						getResources(), R.drawable.fluffy_christmas_tongue);
				christmasFrames[3] = BitmapFactory.decodeResource(
						getResources(), R.drawable.fluffy_christmas);
				christmasFrames[4] = BitmapFactory.decodeResource(
						getResources(), R.drawable.fluffy_christmas_laughing);
				christmasFrames[5] = BitmapFactory.decodeResource(
						getResources(), R.drawable.fluffy_christmas_sleeping);

			}

			if (headsetFrames == null) {
				headsetFrames = new Bitmap[6];
				headsetFrames[0] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_headset);
				headsetFrames[1] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_headset_2);
				headsetFrames[2] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_headset_tongue);
				headsetFrames[3] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_headset);
				headsetFrames[4] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_headset_laughing);
				headsetFrames[5] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_headset_sleeping);

			}

			if (maskFrames == null) {
				maskFrames = new Bitmap[6];
				maskFrames[0] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_mask);
				maskFrames[1] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_mask_2);
				maskFrames[2] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_mask_tongue);
				maskFrames[3] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_mask);
				maskFrames[4] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_mask_laughing);
				maskFrames[5] = BitmapFactory.decodeResource(getResources(),
						R.drawable.fluffy_mask_sleepping);

			}

			// Sets currentFrame before the first draw; it also moves the shared frameIndex on by
			// one.
			setImage(imageName);
			if (bubbleBitmap == null) {
				bubbleBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.star);
				// The star is scaled to 10 x 10 px, and the star placement below subtracts that
				// size.
				bubbleBitmap = Bitmap.createScaledBitmap(bubbleBitmap, 10, 10,
						true);
			}
			if (shadowBitmap == null) {
				shadowBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.shadow);
			}
			// The right and bottom edges add fluffyWidth and fluffyHeight to the left and top
			// again. For 1080 x 1920 the box runs from (108, 768) to (1047.6, 1632).
			fluffyRect = new RectF(fluffyLeft, fluffyTop,
					(fluffyLeft + fluffyWidth), (fluffyTop + fluffyHeight));
			shadowRect = new RectF(shadowLeft, shadowTop, shadowRight,
					shadowBottom);
			// One star per 10 px of height, so a 1920 px surface gets 192. They are created only
			// while the list is empty.
			if (bubbles.isEmpty()) {
				for (int b = 0; b < screenHeight / 10; b++) {
					Bubble bubble = new Bubble();
					Paint paint = new Paint();
					paint.setAlpha(25);
					bubble.setAlpha(25);
					// Each star fades by 1 to 9 alpha steps per frame and drifts in one of eight
					// directions.
					bubble.setAlpha_Inc(random.nextInt(9) + 1);
					bubble.setDir(random.nextInt(8));
					bubble.setBubble(bubbleBitmap);
					bubble.setPaint(paint);
					bubble.setX(random.nextInt(screenWidth));
					bubble.setY(random.nextInt(screenHeight));
					// This pair replaces the first one and keeps the whole 10 px star on screen.
					// random.nextInt needs a positive bound, so the surface must be wider and
					// taller than 10 px.
					bubble.setX(random.nextInt(screenWidth
							- bubbleBitmap.getWidth()));
					bubble.setY(random.nextInt(screenHeight
							- bubbleBitmap.getHeight()));
					bubbles.add(bubble);
				}
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			try {
				// The size must be stored before init(), which lays everything out from it. Any
				// exception from init() or draw() is caught and logged here.
				screenWidth = width;
				screenHeight = height;
				getDesiredMinimumWidth();
				getDesiredMinimumHeight();

				init();
				draw();
			} catch (Exception e) {
				Log.e("LiveWallpaper", "surface change failed", e);
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			// Removing the pending task stops the loop, so no frame is drawn on a destroyed
			// surface.
			handler.removeCallbacks(drawTask);

		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// The hit box is inset from the drawn box using integer percentages. For the default
			// layout on 1080 x 1920, x must lie between 194 and 907.6 and y between 825 and 1556.
			// Taps are ignored while a jump is running, and the box moves with fluffyTop.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& event.getX() > fluffyLeft
							+ ((8 * screenWidth) / 100)
					&& event.getX() < fluffyWidth
							- ((3 * screenWidth) / 100)
					&& event.getY() > fluffyTop
							+ ((3 * screenHeight) / 100)
					&& event.getY() < (fluffyTop + fluffyHeight)
							- ((4 * screenHeight) / 100)
					&& jumping == false)
			{
				// A tap on the character either starts a jump or, for "sleeping", restarts the eye
				// sequence.
				relayoutForImage();
			}

		}

		/**
		 * Puts the character and shadow back at their resting place for the costume and starts a
		 * jump, or restarts the sleeping eye sequence. Resetting first matters because a finished
		 * jump can leave fluffyTop below its rest height and the shadow changed in size.
		 */
		private void relayoutForImage() 
        {
			if (!imageName.equalsIgnoreCase("sleeping")) {
				if (imageName.equalsIgnoreCase("cap1")) {
					fluffyLeft = ((10 * screenWidth) / 100.0F);
					fluffyWidth = fluffyLeft + (77 * screenWidth) / 100.0F;
					fluffyTop = (40 * screenHeight) / 100.0F;
					fluffyHeight = fluffyTop + (5 * screenHeight) / 100.0F;
					shadowLeft = (29 * screenWidth) / 100.0F;
					shadowRight = shadowLeft + (41 * screenWidth) / 100.0F;
					shadowTop = (72 * screenHeight) / 100.0F;
					shadowBottom = shadowTop + (13 * screenHeight) / 100.0F;

				} else if (imageName.equalsIgnoreCase("cap2")) {
					fluffyLeft = ((10 * screenWidth) / 100.0F);
					fluffyWidth = fluffyLeft + (77 * screenWidth) / 100.0F;
					fluffyTop = (40 * screenHeight) / 100.0F;
					fluffyHeight = fluffyTop + (5 * screenHeight) / 100.0F;
					shadowLeft = (29 * screenWidth) / 100.0F;
					shadowRight = shadowLeft + (41 * screenWidth) / 100.0F;
					shadowTop = (75 * screenHeight) / 100.0F;
					shadowBottom = shadowTop + (16 * screenHeight) / 100.0F;

				} else if (imageName.equalsIgnoreCase("headset")
						|| imageName.equalsIgnoreCase("mask")) 
                        {
					fluffyLeft = ((10 * screenWidth) / 100.0F);
					fluffyWidth = fluffyLeft + (77 * screenWidth) / 100.0F;
					fluffyTop = (40 * screenHeight) / 100.0F;
					fluffyHeight = fluffyTop + (5 * screenHeight) / 100.0F;
					shadowLeft = (30 * screenWidth) / 100.0F;
					shadowRight = shadowLeft + (42 * screenWidth) / 100.0F;
					shadowTop = (73 * screenHeight) / 100.0F;
					shadowBottom = shadowTop + (14 * screenHeight) / 100.0F;
				} else if (imageName.equalsIgnoreCase("christmas")) {
					fluffyLeft = ((10 * screenWidth) / 100.0F);
					fluffyWidth = fluffyLeft + (77 * screenWidth) / 100.0F;
					fluffyTop = (40 * screenHeight) / 100.0F;
					fluffyHeight = fluffyTop + (5 * screenHeight) / 100.0F;
					shadowLeft = (float) (29.5 * screenWidth) / 100.0F;
					shadowRight = shadowLeft
							+ (float) (41.5 * screenWidth) / 100.0F;
					shadowTop = (float) (72.5 * screenHeight) / 100.0F;
					shadowBottom = shadowTop
							+ (float) (13.5 * screenHeight) / 100.0F;
				} else {
					fluffyLeft = ((10 * screenWidth) / 100.0F);
					fluffyWidth = fluffyLeft + (77 * screenWidth) / 100.0F;
					fluffyTop = (40 * screenHeight) / 100.0F;
					fluffyHeight = fluffyTop + (5 * screenHeight) / 100.0F;
					shadowLeft = (29 * screenWidth) / 100.0F;
					shadowRight = shadowLeft + (41 * screenWidth) / 100.0F;
					shadowTop = (71 * screenHeight) / 100.0F;
					shadowBottom = shadowTop + (12 * screenHeight) / 100.0F;
				}

				jumpSpeed = -(float) (.45 * screenHeight) / 100.0F;
				shadowStep = ((float) ((.35 * screenWidth)) / 100);
				// draw() starts moving the character on later frames once jumpCount passes 4.
				jumping = true;

			} else if (imageName.equalsIgnoreCase("sleeping")) {
				// sleepTicks passes 100 only after the eye sequence has finished, so a tap in the
				// middle of it does not restart it.
				if (sleepTicks > 100) {
					sleepTicks = 0;
				}
			}

			// Logs both rectangles at error level after every accepted tap.
			Log.e("fluffy rec in touch", "X" + fluffyLeft + "x2" + fluffyLeft
					+ fluffyWidth + "y" + fluffyTop + "y2" + fluffyTop
					+ fluffyHeight);
			Log.e("shado rec in touch", "X" + shadowLeft + "x2" + shadowRight
					+ "y" + shadowTop + "y2" + shadowBottom);

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Stored before the branches so that draw() knows whether to post another frame.
			this.visible = visible;

			if (visible == true) {

				// The costume name is read from the "mask" key of the "accessoris" file, with
				// "fluffy" as the default, so each return to the screen picks up a changed
				// costume.
				savedImage = prefs.getString("mask", "fluffy");
				imageName = savedImage;
				// init() reruns the layout and cancels any jump in progress; draw() then restarts
				// the frame loop.
				init();
				draw();

				Log.v("log ssssssssss", "" + imageName);
			} else {
				// Removing the pending frame stops the loop while the wallpaper is hidden.
				handler.removeCallbacks(drawTask);
			}
		}

		private void noteImage(String imageName) 
        {
		}

		/**
		 * Paints one frame: background, shadow, character face, then stars. It also steps the
		 * reaction, eye, idle and jump state, and finally schedules itself again if still visible.
		 * It needs fluffyRect, shadowRect, shadowBitmap and currentFrame from init().
		 */
		public void draw() 
        {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;

			// The rectangles are refreshed from the fields on every frame, because the jump code
			// below changes fluffyTop and the shadow edges.
			fluffyRect.set(fluffyLeft, fluffyTop, fluffyLeft + fluffyWidth,
					fluffyTop + fluffyHeight);
			shadowRect.set(shadowLeft, shadowTop, shadowRight,
					shadowBottom);
			try 
            {
				// lockCanvas can return null, for example when the surface is not ready. The frame
				// is then skipped, but the next one is still scheduled below.
				canvas = holder.lockCanvas();
				if (canvas != null) 
                {

					// The background is decoded from resources on every frame. Values 0 to 7
					// choose bg1 to bg8, and any other value leaves the previous background in
					// place.
					densityPrefs = getSharedPreferences(
							"YOUR_PREF_NAME", MODE_PRIVATE);
					int currentVal = densityPrefs.getInt(
							"SNOW_DENSITY", 0);

					if (currentVal == 0) 
                    {
						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.bg1);
					}
					if (currentVal == 1) {
						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.bg2);
					}
					if (currentVal == 2) {
						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.bg3);
					}
					if (currentVal == 3) {
						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.bg4);
					}
					if (currentVal == 4) {
						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.bg5);
					}
					if (currentVal == 5) {
						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.bg6);
					}
					if (currentVal == 6) {
						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.bg7);
					}
					if (currentVal == 7) {
						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.bg8);
					}

					// The background is stretched over the whole surface.
					Rect clipRect = new Rect(0, 0, screenWidth,
							screenHeight);
					canvas.drawBitmap(background, null, clipRect,
							null);

					// The shadow is drawn before the character, so the character appears on top of
					// it.
					canvas.drawBitmap(shadowBitmap, null, shadowRect,
							null);

					// During the first frames of a jump only mark that a new face is due
					if (jumpCount < 6 && jumpCount != 0) 
                    {
						noteImage(imageName);
						// A tap leaves jumpCount at 0, and it reaches 1 after the first jumping
						// frame. Frames with jumpCount 1 to 5 only raise the flag, and the frame
						// where it is 6 picks the reaction and clears it.
						needsFrameChange = true;
					}
					else if (needsFrameChange) 
                    {

						// spectsFrames has seven entries, so length - 3 is index 4 and length - 2
						// is index 5.
						if (imageName.equalsIgnoreCase("spects")) {

							int act = random.nextInt(3);
							// act 0 and 1 flip between entry length - 3 and entry length - 2. act
							// 2 either advances the normal cycle or, if the last reaction already
							// did, shows entry length - 2. reactionPhase is shared by all costumes,
							// so the first reaction after a costume change depends on the previous
							// one.
							switch (act) {
							case 0:
								if (reactionPhase == 0) {
									currentFrame = spectsFrames[spectsFrames.length - 3];
									reactionPhase = 1;
								} else {
									currentFrame = spectsFrames[spectsFrames.length - 2];
									reactionPhase = 0;
								}
								break;
							case 1:
								if (reactionPhase == 1) {
									currentFrame = spectsFrames[spectsFrames.length - 2];
									reactionPhase = 0;

								} else {
									currentFrame = spectsFrames[spectsFrames.length - 3];
									reactionPhase = 1;
								}
								break;
							case 2:
								if (reactionPhase == 2) {
									currentFrame = spectsFrames[spectsFrames.length - 2];
									reactionPhase = 0;
								} else {
									setImage(imageName);
									reactionPhase = 2;
								}
								break;
							}

						}

						else if (imageName.equalsIgnoreCase("fluffy")) {

							// Same three-way choice as for spects. fluffyFrames has eight entries,
							// so the reactions are indices 5 and 6.
							int act = random.nextInt(3);
							switch (act) {
							case 0:
								if (reactionPhase == 0) {
									currentFrame = fluffyFrames[fluffyFrames.length - 3];
									reactionPhase = 1;
								} else {
									currentFrame = fluffyFrames[fluffyFrames.length - 2];
									reactionPhase = 0;
								}
								break;
							case 1:
								if (reactionPhase == 1) {
									currentFrame = fluffyFrames[fluffyFrames.length - 2];
									reactionPhase = 0;
								} else {
									currentFrame = fluffyFrames[fluffyFrames.length - 3];
									reactionPhase = 1;
								}
								break;
							case 2:
								if (reactionPhase == 2) {
									currentFrame = fluffyFrames[fluffyFrames.length - 2];
									reactionPhase = 0;
								} else {
									setImage(imageName);
									reactionPhase = 2;
								}
								break;
							}

						} else if (imageName.equalsIgnoreCase("cap1")) {

							// Same choice as above; with seven entries the reactions are indices 4
							// and 5.
							int act = random.nextInt(3);
							switch (act) {
							case 0:
								if (reactionPhase == 0) {
									currentFrame = cap1Frames[cap1Frames.length - 3];
									reactionPhase = 1;
								} else {
									currentFrame = cap1Frames[cap1Frames.length - 2];
									reactionPhase = 0;
								}
								break;
							case 1:
								if (reactionPhase == 1) {
									currentFrame = cap1Frames[cap1Frames.length - 2];
									reactionPhase = 0;
								} else {
									currentFrame = cap1Frames[cap1Frames.length - 3];
									reactionPhase = 1;
								}
								break;
							case 2:
								if (reactionPhase == 2) {
									currentFrame = cap1Frames[cap1Frames.length - 2];
									reactionPhase = 0;
								} else {
									setImage(imageName);

									reactionPhase = 2;
								}
								break;
							}

						} else if (imageName.equalsIgnoreCase("cap2")) {

							// Same choice as above; with five entries the reactions are indices 2
							// and 3.
							int act = random.nextInt(3);
							switch (act) {
							case 0:
								if (reactionPhase == 0) {
									currentFrame = cap2Frames[cap2Frames.length - 3];
									reactionPhase = 1;
								} else {
									currentFrame = cap2Frames[cap2Frames.length - 2];
									reactionPhase = 0;
								}
								break;
							case 1:
								if (reactionPhase == 1) {
									currentFrame = cap2Frames[cap2Frames.length - 2];
									reactionPhase = 0;
								} else {
									currentFrame = cap2Frames[cap2Frames.length - 3];
									reactionPhase = 1;
								}
								break;
							case 2:
								if (reactionPhase == 2) {
									currentFrame = cap2Frames[cap2Frames.length - 2];
									reactionPhase = 0;
								} else {
									setImage(imageName);

									reactionPhase = 2;
								}
								break;
							}

                        } else if (imageName.equalsIgnoreCase("christmas"))
                        {

							// Same choice as above; with six entries the reactions are indices 3
							// and 4.
							int act = random.nextInt(3);
							switch (act) {
							case 0:
								if (reactionPhase == 0) {
									currentFrame = christmasFrames[christmasFrames.length - 3];
									reactionPhase = 1;
								} else {
									currentFrame = christmasFrames[christmasFrames.length - 2];
									reactionPhase = 0;
								}
								break;
							case 1:
								if (reactionPhase == 1) {
									currentFrame = christmasFrames[christmasFrames.length - 2];
									reactionPhase = 0;
								} else {
									currentFrame = christmasFrames[christmasFrames.length - 3];
									reactionPhase = 1;
								}
								break;
							case 2:
								if (reactionPhase == 2) {
									currentFrame = christmasFrames[christmasFrames.length - 2];
									reactionPhase = 0;
								} else {
									setImage(imageName);

									reactionPhase = 2;
								}
								break;
							}

						} else if (imageName.equalsIgnoreCase("cap3")) 
                        {

							// Same choice as above; with seven entries the reactions are indices 4
							// and 5.
							int act = random.nextInt(3);
							switch (act) {
							case 0:
								if (reactionPhase == 0) {
									currentFrame = cap3Frames[cap3Frames.length - 3];
									reactionPhase = 1;
								} else {
									currentFrame = cap3Frames[cap3Frames.length - 2];
									reactionPhase = 0;
								}
								break;
							case 1:
								if (reactionPhase == 1) {
									currentFrame = cap3Frames[cap3Frames.length - 2];
									reactionPhase = 0;
								} else {
									currentFrame = cap3Frames[cap3Frames.length - 3];
									reactionPhase = 1;
								}
								break;
							case 2:
								if (reactionPhase == 2) {
									currentFrame = cap3Frames[cap3Frames.length - 2];
									reactionPhase = 0;
								} else {
									setImage(imageName);

									reactionPhase = 2;
								}
								break;
							}

						} else if (imageName.equalsIgnoreCase("headset")) {

							// Same choice as above; with six entries the reactions are indices 3
							// and 4.
							int act = random.nextInt(3);
							switch (act) {
							case 0:
								if (reactionPhase == 0) {
									currentFrame = headsetFrames[headsetFrames.length - 3];
									reactionPhase = 1;
								} else {
									currentFrame = headsetFrames[headsetFrames.length - 2];
									reactionPhase = 0;
								}
								break;
							case 1:
								if (reactionPhase == 1) {
									currentFrame = headsetFrames[headsetFrames.length - 2];
									reactionPhase = 0;
								} else {
									currentFrame = headsetFrames[headsetFrames.length - 3];
									reactionPhase = 1;
								}
								break;
							case 2:
								if (reactionPhase == 2) {
									currentFrame = headsetFrames[headsetFrames.length - 2];
									reactionPhase = 0;
								} else {
									setImage(imageName);

									reactionPhase = 2;
								}
								break;
							}

						} else if (imageName.equalsIgnoreCase("mask")) 
                        {

							// Same choice as above; with six entries the reactions are indices 3
							// and 4.
							int act = random.nextInt(3);
							switch (act) {
							case 0:
								if (reactionPhase == 0) {
									currentFrame = maskFrames[maskFrames.length - 3];
									reactionPhase = 1;
								} else {
									currentFrame = maskFrames[maskFrames.length - 2];
									reactionPhase = 0;
								}
								break;
							case 1:
								if (reactionPhase == 1) {
									currentFrame = maskFrames[maskFrames.length - 2];
									reactionPhase = 0;
								} else {
									currentFrame = maskFrames[maskFrames.length - 3];
									reactionPhase = 1;
								}
								break;
							case 2:
								if (reactionPhase == 2) {
									currentFrame = maskFrames[maskFrames.length - 2];
									reactionPhase = 0;
								} else {
									setImage(imageName);

									reactionPhase = 2;
								}
								break;
							}

						} else {
							// Other names, such as "sleeping", have no reaction and just go to the
							// next face in setImage.
							setImage(imageName);
						}

						// Cleared here so that only one reaction is picked per jump, unless the
						// flag is raised again by a new jump.
						needsFrameChange = false;
					}

					// While sleepTicks is under 40 the eye frames win; at 40 the half eye closes the
					// sequence and sleepTicks moves on to 51. frameTicks is pinned at 30
					// (31 after the increment below), so the frameTicks > 40 test cannot swap in a
					// new face until the eye sequence ends. sleepTicks starts at 100 and is only
					// put back to 0 by a tap on the "sleeping" image.
					if (sleepTicks < 1) {
						currentFrame = halfEyeBitmap;
						frameTicks = 0;
					} else if (sleepTicks < 40) {
						currentFrame = oneEyeBitmap;
						frameTicks = 30;
					} else if (sleepTicks < 50) {
						currentFrame = halfEyeBitmap;
						sleepTicks = 50;
						frameTicks = 30;
					}
					sleepTicks++;

					// With no eye sequence running, the two counters combine into a cycle of 41
					// frames. When idleTicks passes 40, frameTicks goes to 30, and ten frames
					// later it exceeds 40, so setImage shows the next face. While jumping, the
					// first branch is skipped and frameTicks counts from 0 to 41 instead.
					if (idleTicks > 40 && !jumping) {
						idleTicks = 0;
						frameTicks = 30;
					} else if (frameTicks > 40) {
						setImage(imageName);
					}

					// currentFrame is drawn stretched into fluffyRect, as set at the top of this
					// method.
					canvas.drawBitmap(currentFrame, null, fluffyRect,
							null);

					idleTicks++;
					frameTicks++;
					// While jumping, move fluffy and grow or shrink its shadow
					if (jumping) {
						// The first five jumping frames, with jumpCount 0 to 4, leave the
						// character still while the reaction is set up.
						if (jumpCount > 4) 
                        {
							fluffyTop += jumpSpeed;

							// The shadow widens by shadowStep on every side while fluffy rises
							// faster than 1 px per frame, and narrows while it falls faster than 1
							// px per frame. Between those speeds it stays as it is. Only
							// relayoutForImage or init() puts it back to its resting size.
							if ((jumpSpeed < -1)) {
								shadowLeft -= shadowStep;
								shadowRight += shadowStep;
								shadowTop -= shadowStep;
								shadowBottom += shadowStep;
							} else if (jumpSpeed > 1) 
                            {
								shadowLeft += shadowStep;
								shadowRight -= shadowStep;
								shadowTop += shadowStep;
								shadowBottom -= shadowStep;
							}
						}
						jumpCount++;
					}
					// The speed is changed by height bands. For 1920 px: the character rises at
					// 8.64 px per frame, slows to 2.42 px above y 422.4, and turns down at 2.42 px
					// once at or above y 384. It falls at 9.6 px below y 422.4 and stops once
					// below y 768 while moving down. Between 384 and 422.4 on the way down no
					// branch matches, so the slow speed is kept.
					if (fluffyTop > (40 * screenHeight) / 100.0F
							&& jumping) {
						if (jumpSpeed > 0) {
							jumping = false;
							jumpCount = 0;
						}
						// The speed is also changed on the landing frame. It only matters for the
						// next frame, and relayoutForImage sets a new start speed on the next tap.
						jumpSpeed = -(float) (.5 * screenHeight) / 100.0F;
					} else if (fluffyTop <= (20 * screenHeight) / 100.0F) {
						jumpSpeed = (float) (.126 * screenHeight) / 100.0F;
						// A long jump resets jumpCount to 0, and the early-frame test above then
						// takes one more flag-and-reaction turn as it counts up again.
						if (jumpCount > 60) {
							jumpCount = 0;
						}
					} else if (fluffyTop < (22 * screenHeight) / 100.0F
							&& jumpSpeed < 0) {
						jumpSpeed = -(float) (.126 * screenHeight) / 100.0F;
					} else if (fluffyTop > (22 * screenHeight) / 100.0F
							&& jumpSpeed > 0) {
						jumpSpeed = (float) (.5 * screenHeight) / 100.0F;
					}

                    // Fade the stars in and out and let them drift
                    for (int b = 0; b < bubbles.size(); b++) 
                    {
                        // The alpha changes by the star's step on every frame, and the Paint is
                        // set to match before drawing.
                        bubbles.get(b).setAlpha(
								bubbles.get(b).getAlpha()
									+ bubbles.get(
											b).getAlpha_Inc());
						bubbles.get(b).getPaint()
								.setAlpha(bubbles.get(b).getAlpha());

						canvas.drawBitmap(bubbles.get(b).getBubble(),
								bubbles.get(b).getX(),
								bubbles.get(b).getY(), bubbles.get(b)
										.getPaint());

						// The step is reversed above 200, so alpha can reach up to 209 with a step
						// of 9, and again below 20, where the star has faded out.
						if (bubbles.get(b).getAlpha() > 200) {
							bubbles.get(b).setAlpha_Inc(
									-bubbles.get(b).getAlpha_Inc());
						} else if (bubbles.get(b).getAlpha() < 20) {
							bubbles.get(b).setAlpha_Inc(
									-bubbles.get(b).getAlpha_Inc());
							// A faded star is moved to a new random place and given a new
							// direction, so it reappears elsewhere. Its position is not limited
							// otherwise, so it can drift off screen until it fades.
							bubbles.get(b).setX(
									random.nextInt(screenWidth
											- bubbles.get(b).getBubble().getWidth()));
							bubbles.get(b).setY(
									random.nextInt(screenHeight
											- bubbles.get(b)
													.getBubble()
													.getHeight()));
							bubbles.get(b).setDir(random.nextInt(8));

						}

						// Directions go clockwise from up-left (0) to left (7), each moving 0.5 px
						// per frame.
						switch (bubbles.get(b).getDir()) 
                        {
						case 0:
							bubbles.get(b).setX(
									bubbles.get(b).getX() - .5f);
							bubbles.get(b).setY(
									bubbles.get(b).getY() - .5f);
							break;
						case 1:
							bubbles.get(b).setY(
									bubbles.get(b).getY() - .5f);
							break;
						case 2:
							bubbles.get(b).setX(
									bubbles.get(b).getX() + .5f);
							bubbles.get(b).setY(
									bubbles.get(b).getY() - .5f);
							break;
						case 3:
							bubbles.get(b).setX(
									bubbles.get(b).getX() + .5f);
							break;
						case 4:
							bubbles.get(b).setX(
									bubbles.get(b).getX() + .5f);
							bubbles.get(b).setY(
									bubbles.get(b).getY() + .5f);
							break;
						case 5:
							bubbles.get(b).setY(
									bubbles.get(b).getY() + .5f);
							break;
						case 6:
							bubbles.get(b).setX(
									bubbles.get(b).getX() - .5f);
							bubbles.get(b).setY(
									bubbles.get(b).getY() + .5f);
							break;
						case 7:
							bubbles.get(b).setX(
									bubbles.get(b).getX() - .5f);
							break;
						}
					}

				}
			} finally 
            {
				if (canvas != null) 
                {
					// Only a canvas that was actually locked is posted, and the finally block
					// posts it even if drawing threw an exception.
					holder.unlockCanvasAndPost(canvas);

				}

			}

			// Removing any pending task first keeps a single frame scheduled, even when draw() is
			// also called from a surface or visibility callback.
			handler.removeCallbacks(drawTask);
			if (visible) 
            {

				// The frame delay is read from the "speed" file, leaving the prefs field on
				// "accessoris". A stored 0 or a missing key posts the next frame with no delay.
				frameDelay = getSharedPreferences("speed", MODE_PRIVATE).getInt("medium", 0);

				// The loop continues only while visible; onVisibilityChanged restarts it with
				// init() and draw().
				handler.postDelayed(drawTask, frameDelay);
			}
		}

		/**
		 * Moves to the next idle face for the named costume and resets frameTicks to 0. Every
		 * branch uses the shared static frameIndex: it wraps to 0 once it reaches length - 1, or
		 * length for cap3, before indexing, and then increases. A name with no branch leaves
		 * currentFrame unchanged.
		 */
		public void setImage(String _imageName) 
        {
			if (_imageName.equalsIgnoreCase("fluffy")) 
            {
				// The wrap happens before the frame is read, so for fluffyFrames the shown indices
				// are 0 to 6 and the sleeping face at 7 is skipped. The >= test also sends an
				// index left high by another costume back to 0. For example, 6 left by "fluffy"
				// becomes 0 for "cap2".
				if (frameIndex >= fluffyFrames.length - 1) 
                {
					frameIndex = 0;
				}
				currentFrame = fluffyFrames[frameIndex];
				frameIndex++;
				Log.v("c1 value", "" + frameIndex);

			}

			// frameTicks is reset after each costume block, so the face always counts as just
			// changed whatever the name.
			frameTicks = 0;

			if (_imageName.equalsIgnoreCase("cap1")) 
            {
				if (frameIndex >= cap1Frames.length - 1) 
                {
                    frameIndex = 0;
                }
				currentFrame = cap1Frames[frameIndex];
				frameIndex++;

			}

			frameTicks = 0;
			if (_imageName.equalsIgnoreCase("cap2")) 
            {
				if (frameIndex >= cap2Frames.length - 1) 
                {
					frameIndex = 0;
                }
				currentFrame = cap2Frames[frameIndex];
				frameIndex++;
			}

			frameTicks = 0;
			if (_imageName.equalsIgnoreCase("spects"))
            {

				if (frameIndex >= spectsFrames.length - 1) 
                {
					frameIndex = 0;
                }
				currentFrame = spectsFrames[frameIndex];
				frameIndex++;
			}

			frameTicks = 0;
			if (_imageName.equalsIgnoreCase("sleeping")) 
            {
				// The sleeping face is the last fluffy entry for any costume. Choosing it also
				// stops any jump.
				currentFrame = fluffyFrames[fluffyFrames.length - 1];
				frameTicks = 0;
				jumping = false;
			} 
            else if (_imageName.equalsIgnoreCase("cap3")) 
            {
				// The bound here is the full length, so all seven cap3 faces appear in the cycle;
				// frameIndex reaches at most 7 from any costume, so this does not overrun.
				if (frameIndex >= cap3Frames.length) 
                {
					frameIndex = 0;
				}
				currentFrame = cap3Frames[frameIndex];
				frameIndex++;

			}
			frameTicks = 0;

			if (_imageName.equalsIgnoreCase("christmas")) 
            {
				// The christmas, headset and mask blocks below wrap at length - 1, so their cycles
				// show indices 0 to 4 of their six entries.
				if (frameIndex >= christmasFrames.length - 1) 
                {
					frameIndex = 0;
                }
				currentFrame = christmasFrames[frameIndex];
				frameIndex++;
			}

			frameTicks = 0;
			if (_imageName.equalsIgnoreCase("headset")) 
            {
				if (frameIndex >= headsetFrames.length - 1) 
                {
					frameIndex = 0;
				}
				currentFrame = headsetFrames[frameIndex];
				frameIndex++;
			}

			frameTicks = 0;

			if (_imageName.equalsIgnoreCase("mask")) 
            {
				if (frameIndex >= maskFrames.length - 1) 
                {
					frameIndex = 0;
				}
				currentFrame = maskFrames[frameIndex];
				frameIndex++;
			}

			frameTicks = 0;

		}

	}

}
