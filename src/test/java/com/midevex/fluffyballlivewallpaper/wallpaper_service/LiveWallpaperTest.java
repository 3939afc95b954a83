/*
 * Checks LiveWallpaper's visible behaviour by driving it through WallpaperHost's helpers and
 * reading back the canvas description that Robolectric records for the engine's surface. Each test
 * stores settings and creates the service with create, gets a visible engine from show, then runs
 * frames and taps. It compares the drawn lines, or the wallpaper's fields such as jumping,
 * fluffyTop and the shadow edges. Drawn lines always come in a fixed order: background, shadow,
 * fluffy, then one per star, so tests pick them by index. Every call to drawn or face advances the
 * animation by one frame, which the frame-counting loops rely on.
 */
package com.midevex.fluffyballlivewallpaper.wallpaper_service;

import static com.midevex.fluffyballlivewallpaper.wallpaper_service.WallpaperHost.canvas;
import static com.midevex.fluffyballlivewallpaper.wallpaper_service.WallpaperHost.create;
import static com.midevex.fluffyballlivewallpaper.wallpaper_service.WallpaperHost.frame;
import static com.midevex.fluffyballlivewallpaper.wallpaper_service.WallpaperHost.show;
import static com.midevex.fluffyballlivewallpaper.wallpaper_service.WallpaperHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.midevex.fluffyballlivewallpaper.R;
import com.midevex.fluffyballlivewallpaper.bubble.Bubble;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
	/**
	 * Prefix of every drawable line in the description; the drawable's name follows it, then " at
	 * (x,y)".
	 */
	static final String DRAWABLE = "Bitmap for resource:com.midevex.fluffyballlivewallpaper:drawable/";

	@Before
	public void resetSharedFrame() {
		// frameIndex is static on LiveWallpaper and so outlives any one engine; zeroing it makes
		// every test start its costume frames from the first.
		LiveWallpaper.frameIndex = 0;
	}

	/** Runs one frame and returns what it drew: background, shadow, fluffy, then the stars. */
	static String[] drawn(LiveWallpaper.FluffyEngine engine) {
		// frame clears the canvas history first, so the split lines belong to this frame alone.
		frame(engine);
		return canvas(engine).getDescription().split("\n");
	}

	/** The name of the fluffy drawable that the next frame draws. */
	static String face(LiveWallpaper.FluffyEngine engine) {
		// Index 2 is the fluffy line; the name runs from the end of the prefix to the first space,
		// so ".../drawable/fluffy_sleeping at (...)" gives "fluffy_sleeping".
		String line = drawn(engine)[2];
		return line.substring(DRAWABLE.length(), line.indexOf(' ', DRAWABLE.length()));
	}

	@Test
	public void systemFindsTheLiveWallpaperAndGetsAnEngine() {
		Context context = RuntimeEnvironment.getApplication();
		// The query goes through the manifest, so this checks the service declaration itself:
		// exactly one service answers the wallpaper action, it is LiveWallpaper, it needs
		// BIND_WALLPAPER, and its meta-data names R.xml.wallpaper.
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		ServiceInfo service = found.get(0).serviceInfo;
		assertEquals(LiveWallpaper.class.getName(), service.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, service.permission);
		assertEquals(R.xml.wallpaper, service.metaData.getInt(WallpaperService.SERVICE_META_DATA));
		assertTrue(create("fluffy", 0, 40).onCreateEngine() instanceof LiveWallpaper.FluffyEngine);
	}

	@Test
	public void drawsStoredBackgroundShadowFluffyAndStarsAtPercentages() throws Exception {
		// Stored background 3 draws bg4, and at 1080 x 1920 every position and size is a fixed
		// fraction of the screen: shadow at 0.29 x 1080 = 313.2 and 0.71 x 1920 = 1363.2 with
		// height 0.12 x 1920 = 230.4; fluffy at 0.1 x 1080 = 108 and 0.4 x 1920 = 768, sized 0.87
		// x 1080 = 939.6 by 0.45 x 1920 = 864.
		String[] lines = drawn(show(create("fluffy", 3, 40), 1080, 1920));
		assertEquals(DRAWABLE + "bg4 at (0,0) with height=1920 and width=1080", lines[0]);
		assertTrue(lines[1], lines[1].startsWith(DRAWABLE + "shadow at (313.2,1363.2) with height=230.4"));
		assertTrue(lines[2], lines[2].matches(".*/fluffy_\\d at \\(108.0,768.0\\) with height=864.0 and width=939.6"));
		assertEquals(3 + 192, lines.length);
		assertTrue(lines[194], lines[194].startsWith(DRAWABLE + "star scaled to 10 x 10"));
	}

	@Test
	public void storedCostumeKeepsItsLayoutAndFramesAcrossHideAndShow() throws Exception {
		LiveWallpaper.FluffyEngine engine = show(create("cap1", 0, 40), 1080, 1920);
		String[] lines = drawn(engine);
		// cap1 moves the shadow down to 0.72 x 1920 = 1382.4.
		assertTrue(lines[1], lines[1].startsWith(DRAWABLE + "shadow at (313.2,1382.4)"));
		assertTrue(lines[2], lines[2].startsWith(DRAWABLE + "fluffy_cap_"));
		String shown = face(engine);
		// First wait, at most 60 frames, for the face to change, so counting starts exactly at the
		// first frame of a new image.
		String next = shown;
		for (int n = 0; n < 60 && next.equals(shown); n++) {
			next = face(engine);
		}
		// held counts that first frame and every following frame with the same image; the call
		// that ends the loop has already shown the next image, and the cap of 60 ends it if images
		// never change. Each cap1 image must last 41 frames.
		int held = 1;
		while (held < 60 && face(engine).equals(next)) {
			held++;
		}
		assertEquals(41, held);

		// Hiding and showing again must keep the stored costume rather than fall back to the plain
		// one.
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		assertTrue(face(engine).startsWith("fluffy_cap_"));
		engine.onVisibilityChanged(false);
		// Changing the stored mask while hidden and then showing must switch costumes, so the
		// costume is read again when the engine becomes visible.
		RuntimeEnvironment.getApplication().getSharedPreferences("accessoris", Context.MODE_PRIVATE)
				.edit().putString("mask", "christmas").commit();
		engine.onVisibilityChanged(true);
		assertTrue(face(engine).startsWith("fluffy_christmas"));
	}

	@Test
	public void eachCostumeDrawsItsOwnFramesAtItsOwnShadowLayout() throws Exception {
		// Each row is the stored mask, the prefix of its drawn images and the shadow position at
		// 1080 x 1920, e.g. headset's 324.0 = 0.30 x 1080 and 1401.6 = 0.73 x 1920.
		String[][] costumes = { { "spects", "fluffy_spects_", "313.2,1363.2" },
				{ "cap2", "fluffy_cap2_", "313.2,1440.0" }, { "cap3", "fluffy_cap3_", "313.2,1363.2" },
				{ "christmas", "fluffy_christmas", "318.6,1392.0" },
				{ "headset", "fluffy_headset", "324.0,1401.6" }, { "mask", "fluffy_mask", "324.0,1401.6" } };
		for (String[] costume : costumes) {
			LiveWallpaper.FluffyEngine engine = show(create(costume[0], 0, 40), 1080, 1920);
			String[] lines = drawn(engine);
			assertTrue(lines[1], lines[1].startsWith(DRAWABLE + "shadow at (" + costume[2] + ")"));
			assertTrue(lines[2], lines[2].startsWith(DRAWABLE + costume[1]));
			// Hidden engines post no frames, so each earlier engine stops before the next is
			// created.
			engine.onVisibilityChanged(false);
		}
	}

	@Test
	public void tapInsideFluffyJumpsAndLandsTapOutsideOrDuringAJumpDoesNot() throws Exception {
		LiveWallpaper wallpaper = create("fluffy", 0, 40);
		LiveWallpaper.FluffyEngine engine = show(wallpaper, 1080, 1920);
		// (10,10) lies outside the fluffy's box, which at rest spans 108 to 1047.6 across and 768
		// to 1632 down, so no jump starts; (540,1000) lies inside it.
		tap(engine, 10, 10);
		assertFalse(wallpaper.jumping);
		tap(engine, 540, 1000);
		assertTrue(wallpaper.jumping);
		float highest = wallpaper.fluffyTop;
		float widestShadow = 0;
		// Up to 300 frames give the jump time to finish, while the loop tracks the smallest
		// fluffyTop and the widest shadow.
		for (int n = 0; n < 300 && wallpaper.jumping; n++) {
			frame(engine);
			highest = Math.min(highest, wallpaper.fluffyTop);
			widestShadow = Math.max(widestShadow, wallpaper.shadowRight - wallpaper.shadowLeft);
			// Midway, a tap inside the fluffy's current position must leave fluffyTop unchanged,
			// since a tap during a jump starts nothing.
			if (n == 30) {
				float top = wallpaper.fluffyTop;
				tap(engine, 540, top + 300);
				assertEquals(top, wallpaper.fluffyTop, 0);
			}
		}
		assertFalse(wallpaper.jumping);
		// The jump must rise above 0.22 x 1920 = 422.4, come back down past 0.4 x 1920 = 768, and
		// widen the shadow past 0.41 x 1080 = 442.8; the shadow must then narrow again after
		// landing.
		assertTrue(highest < 0.22f * 1920);
		assertTrue(wallpaper.fluffyTop > 0.4f * 1920);
		assertTrue(widestShadow > 0.41f * 1080);
		assertTrue(wallpaper.shadowRight - wallpaper.shadowLeft < widestShadow);
	}

	@Test
	public void tapOnSleepingCostumeOpensAndClosesTheEyesWithoutAJump() throws Exception {
		LiveWallpaper wallpaper = create("sleeping", 0, 40);
		LiveWallpaper.FluffyEngine engine = show(wallpaper, 1080, 1920);
		assertEquals("fluffy_sleeping", face(engine));
		// For the sleeping costume, a tap inside the fluffy opens the eyes over two frames, half
		// then one eye, and a tap while they are open changes nothing.
		tap(engine, 540, 1000);
		assertFalse(wallpaper.jumping);
		assertEquals("fluffy_half_eye", face(engine));
		assertEquals("fluffy_one_eye", face(engine));
		tap(engine, 540, 1000);
		assertEquals("fluffy_one_eye", face(engine));
		// The eyes must close again, back to fluffy_sleeping, within 60 frames.
		int n = 0;
		while (!face(engine).equals("fluffy_sleeping") && n < 60) {
			n++;
		}
		assertTrue(n < 60);
	}

	@Test
	public void starsFadeBetween20And200DriftAndRespawnWhenFaded() throws Exception {
		LiveWallpaper wallpaper = create("fluffy", 0, 40);
		LiveWallpaper.FluffyEngine engine = show(wallpaper, 1080, 1920);
		// Expected one-frame move for direction index 0 to 7: half a pixel along each axis,
		// starting up-left and going clockwise.
		float[][] steps = { { -.5f, -.5f }, { 0, -.5f }, { .5f, -.5f }, { .5f, 0 }, { .5f, .5f },
				{ 0, .5f }, { -.5f, .5f }, { -.5f, 0 } };
		for (int dir = 0; dir < 8; dir++) {
			Bubble star = wallpaper.bubbles.get(dir);
			// Alpha 100 sits well inside 20 to 200, so these stars only move.
			star.setAlpha(100);
			star.setDir(dir);
			star.setX(500);
			star.setY(500);
		}
		Bubble rising = wallpaper.bubbles.get(8);
		// 198 + 5 = 203 passes 200, so after one frame the step turns to -5 while the paint still
		// shows 203; the next frame gives 198.
		rising.setAlpha(198);
		rising.setAlpha_Inc(5);
		Bubble fading = wallpaper.bubbles.get(9);
		// 22 - 5 = 17 falls below 20, so the step turns to +5, and the star placed at (-100,-100)
		// must be moved back; the -0.5 bound leaves room for one drift step.
		fading.setAlpha(22);
		fading.setAlpha_Inc(-5);
		fading.setX(-100);
		fading.setY(-100);
		frame(engine);
		for (int dir = 0; dir < 8; dir++) {
			Bubble star = wallpaper.bubbles.get(dir);
			assertEquals(500 + steps[dir][0], star.getX(), 0);
			assertEquals(500 + steps[dir][1], star.getY(), 0);
		}
		assertEquals(203, rising.getPaint().getAlpha());
		assertEquals(-5, rising.getAlpha_Inc());
		assertEquals(17, fading.getAlpha());
		assertEquals(5, fading.getAlpha_Inc());
		assertTrue(fading.getX() >= -.5f && fading.getY() >= -.5f);
		frame(engine);
		assertEquals(198, rising.getAlpha());
	}

	/**
	 * Advances the main looper's clock by millis, running every task due in that time, and reports
	 * whether any of them drew.
	 */
	static boolean drawsWithin(LiveWallpaper.FluffyEngine engine, long millis) {
		canvas(engine).resetCanvasHistory();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return !canvas(engine).getDescription().isEmpty();
	}

	@Test
	public void framesFollowEveryMediumMillisWhileVisibleOnly() throws Exception {
		LiveWallpaper.FluffyEngine engine = show(create("fluffy", 0, 40), 1080, 1920);
		// With medium 40, nothing draws in the first 39 ms and a frame draws at the 40th.
		assertFalse(drawsWithin(engine, 39));
		assertTrue(drawsWithin(engine, 1));
		engine.onVisibilityChanged(false);
		// A hidden engine draws nothing for a whole second, draws again within one 40 ms period
		// once shown, and stops for good once its surface is destroyed.
		assertFalse(drawsWithin(engine, 1000));
		engine.onVisibilityChanged(true);
		assertTrue(drawsWithin(engine, 40));
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertFalse(drawsWithin(engine, 1000));
	}
}
