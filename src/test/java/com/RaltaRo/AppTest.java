/*
 * Shared helpers for the Robolectric tests. start runs the launcher through to the main screen,
 * and next builds whatever activity a screen asked to start. waitFor pumps the main looper while
 * the app's worker threads run, and photo writes a one-colour JPEG for the pick and search flows.
 * Tests chain these helpers: start, then actions on a screen, then waitFor wherever a step depends
 * on background work.
 */
package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Runs the app as it is started, against the stand-in service (stubs/), and waits for its worker
 * threads.
 */
public final class AppTest {
	private AppTest() {
	}

	/** Lets the UI thread run until the condition holds; worker threads go on meanwhile. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The limit is 20 seconds of wall-clock time, not looper time, because the worker threads
		// run in real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling the paused main looper runs whatever the workers posted to the UI thread; the
			// condition is checked only after that.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The sleep gives worker threads time without spinning; a condition met during the
				// sleep is seen on the next pass, about 20 ms later at most.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity that from started last, which must be of that class, created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so a second call to next for the same start
		// fails the null check.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started after " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the exact intent the app sent, so its extras reach onCreate
		// as they would on a device.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The launcher, waited through to the main screen. */
	public static RaltaRoMain start() {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// The splash finishes once it has started the main screen, so when it is finishing its
		// next started intent is ready to read.
		waitFor("the main screen", () -> splash.isFinishing());
		return next(splash, RaltaRoMain.class);
	}

	/** A JPEG of one colour, as a photo in the app's own folder. */
	public static String photo(String name, int color) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		// The file goes in the TServiceInfo.VSFILEPATH folder on external storage; mkdirs creates
		// that folder on the first call.
		File file = new File(Environment.getExternalStorageDirectory(), TServiceInfo.VSFILEPATH + "/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	/**
	 * RED and BLUE lie far apart in RGB, so searches with each rank a different product first (see
	 * SearchResultTest).
	 */
	public static final int RED = Color.rgb(224, 32, 32);
	public static final int BLUE = Color.rgb(32, 64, 224);
}
