/*
 * Supplies the test helpers that LiveWallpaperTest imports statically, plus a run() entry that
 * plays a scripted session and prints the last frame. The helpers must be called in order. create
 * commits the settings before the service exists, so its startup reads them. show builds the
 * engine with attach and only then gives it a surface and makes it visible; tap and frame act on
 * that engine afterwards. Shared state lives outside the helpers: in three SharedPreferences
 * files, the main looper's task queue and the surface's recorded canvas.
 */
package com.midevex.fluffyballlivewallpaper.wallpaper_service;

/*
 * The start: runs LiveWallpaper under Robolectric, which stands in for the Android system here,
 * doing the system's part and no more. It stores the settings that a settings screen would, creates
 * the service and its engine, gives the engine its surface, shows it, runs frames, delivers taps,
 * then hides it and destroys the surface.
 *
 * The system's own attach (IWallpaperService.attach) cannot run under Robolectric 4.18.1 on SDK 35,
 * since the WallpaperManager shadow names an SDK 36 class. attach() below sets by reflection just
 * what the system's attach sets and drawing needs: the engine's mDrawingAllowed, and its
 * mIWallpaperEngine with the requested width and height.
 *
 * Run by name, with -D properties: width, height, frames, taps ("x,y@frame;x,y@frame"), mask
 * (the costume), background (0-7) and medium (the frame delay in ms). See README.
 */

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	/** Creates the engine through onCreateEngine() and sets what the system's attach would. */
	static LiveWallpaper.FluffyEngine attach(LiveWallpaper wallpaper, int width, int height)
			throws Exception {
		// Going through onCreateEngine ties the engine to this service instance, so engine and
		// wallpaper share the fields the tests read.
		LiveWallpaper.FluffyEngine engine = (LiveWallpaper.FluffyEngine) wallpaper.onCreateEngine();
		// Engine.class is named because mDrawingAllowed is declared there, not in FluffyEngine.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		// allocateInstance from sun.misc.Unsafe builds an IWallpaperEngineWrapper without running
		// any constructor, so all its fields stay at their defaults except the two set below.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
				Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mReqWidth", width);
		ReflectionHelpers.setField(wrapper, "mReqHeight", height);
		// Also set through Engine.class, where mIWallpaperEngine is declared.
		ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);
		return engine;
	}

	/** Stores the settings, then creates the service, as a settings screen and the system would. */
	static LiveWallpaper create(String mask, int background, int medium) {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes at once, so the values are stored before setupService below; mask and
		// fluffy_image both get the costume name.
		context.getSharedPreferences("accessoris", Context.MODE_PRIVATE).edit()
				.putString("mask", mask).putString("fluffy_image", mask).commit();
		// The background index is stored under SNOW_DENSITY, and the frame delay under medium.
		context.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).edit()
				.putInt("SNOW_DENSITY", background).commit();
		context.getSharedPreferences("speed", Context.MODE_PRIVATE).edit()
				.putInt("medium", medium).commit();
		// setupService creates the service and calls onCreate, so startup sees the settings just
		// committed.
		return Robolectric.setupService(LiveWallpaper.class);
	}

	/** Gives a new engine its surface and shows it. */
	static LiveWallpaper.FluffyEngine show(LiveWallpaper wallpaper, int width, int height)
			throws Exception {
		LiveWallpaper.FluffyEngine engine = attach(wallpaper, width, height);
		// The size passed here matches the requested size set in attach.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
		// Frames run only while the engine is visible, so this step comes last.
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** The surface's canvas; Robolectric keeps one per surface and describes what it draws. */
	static ShadowCanvas canvas(WallpaperService.Engine engine) {
		// The surface's shadow holds the canvas in a field named canvas; the same canvas serves
		// every frame, so its history keeps growing unless reset.
		Object surface = Shadow.extract(engine.getSurfaceHolder().getSurface());
		return shadowOf((Canvas) ReflectionHelpers.getField(surface, "canvas"));
	}

	/** Delivers a tap as the system does: only to an engine that has turned touch events on. */
	static void tap(WallpaperService.Engine engine, float x, float y) {
		// FLAG_NOT_TOUCHABLE stays set until the engine calls setTouchEventsEnabled(true), so a
		// tap on an engine that never did is dropped.
		int flags = ReflectionHelpers.getField(engine, "mWindowFlags");
		if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, with down time and event time both now and no meta state; no
		// up event follows.
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Lets the main looper run one frame, with that frame alone in the canvas's description. */
	static void frame(WallpaperService.Engine engine) {
		// Clearing first leaves just this frame in getDescription; runOneTask then runs the next
		// task posted to the main looper, which is the engine's next frame.
		canvas(engine).resetCanvasHistory();
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void run() throws Exception {
		// The defaults match what most tests use: 1080 x 1920, 60 frames, plain costume,
		// background 0, 40 ms.
		int width = Integer.getInteger("width", 1080);
		int height = Integer.getInteger("height", 1920);
		int frames = Integer.getInteger("frames", 60);
		// With no taps, the split gives one empty entry, which the length check below skips.
		String[] taps = System.getProperty("taps", "").split(";");
		LiveWallpaper wallpaper = create(System.getProperty("mask", "fluffy"),
				Integer.getInteger("background", 0), Integer.getInteger("medium", 40));
		LiveWallpaper.FluffyEngine engine = show(wallpaper, width, height);
		for (int n = 1; n <= frames; n++) {
			for (String tap : taps) {
				// "540,1000@5" splits into 540, 1000 and 5, meaning a tap at (540,1000) before
				// frame 5; entries without three parts are ignored.
				String[] at = tap.split("[,@]");
				if (at.length == 3 && Integer.parseInt(at[2].trim()) == n) {
					// Comparing jumping before and after tells whether this tap started the jump;
					// a tap during a jump reports none.
					boolean wasJumping = wallpaper.jumping;
					tap(engine, Float.parseFloat(at[0]), Float.parseFloat(at[1]));
					System.out.println("frame " + n + ": tap at " + at[0] + "," + at[1]
							+ (!wasJumping && wallpaper.jumping ? " started a jump" : " started no jump"));
				}
			}
			// Taps for frame n are delivered before that frame runs.
			frame(engine);
		}
		System.out.println("last frame:\n" + canvas(engine).getDescription());
		// Hiding and then destroying the surface stops further frames.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
	}
}
