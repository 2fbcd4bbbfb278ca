/*
 * Robolectric tests of ActivityCapture, reached through the main menu's first row. Shadows make
 * takePicture hand a generated JPEG straight to the jpeg callback, and make every surface draw
 * into one shared bitmap that the tests read back. The tests cover the viewfinder redraw, a
 * picture whose bytes cannot be compressed, and the normal path through to ActivityImageDetail.
 * Both shadows keep their state in static fields, so the tests set the fields before use and reset
 * broken afterwards.
 */
package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityCaptureTest.JpegCamera.class, ActivityCaptureTest.BitmapSurface.class})
public class ActivityCaptureTest {

	/** The camera device's stand-in: its picture is a 400x300 JPEG, or three bytes when broken. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Static so a test can switch it on; it is reset in a finally block so it never carries
		 * into other tests.
		 */
		static boolean broken;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
			picture.eraseColor(AppTest.RED);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
			// The callback runs before takePicture returns, so the effects of performClick can be
			// checked on the next line.
			jpeg.onPictureTaken(broken ? new byte[] {1, 2, 3} : bytes.toByteArray(), null);
		}
	}

	/** The display's stand-in: every surface draws into one bitmap. */
	@Implements(SurfaceView.class)
	public static class BitmapSurface extends ShadowSurfaceView {
		/**
		 * Must be assigned before any surface draws, since every lockCanvas wraps it.
		 */
		static Bitmap screen;
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// Each lock gives a new Canvas over the same bitmap, so earlier drawing stays
				// unless the drawer clears it.
				return new Canvas(screen);
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	static ActivityCapture open() {
		RaltaRoMain main = AppTest.start();
		// Row 0 of the main menu opens the capture screen.
		RaltaRoMainTest.clickRow(main, R.id.listViewMainFunctionMenu, 0);
		return AppTest.next(main, ActivityCapture.class);
	}

	@Test
	public void viewfinderIsRedrawnOnAClearSurface() {
		SVDraw viewfinder = open().m_svViewfinder;
		BitmapSurface.screen = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
		// the frame at 320x400, its top edge at y 80, then at 160x200 after a size change
		viewfinder.surfaceChanged(viewfinder.getHolder(), 0, 320, 400);
		viewfinder.drawRec();
		assertTrue(Color.alpha(BitmapSurface.screen.getPixel(160, 80)) > 0);
		viewfinder.surfaceChanged(viewfinder.getHolder(), 0, 160, 200);
		viewfinder.drawRec();
		// The old frame's line at y 80 is gone after the resize, which shows drawRec clears the
		// whole surface before it draws the smaller frame.
		assertEquals(0, BitmapSurface.screen.getPixel(160, 80));
	}

	@Test
	public void unreadablePictureIsKeptAndTheScreenStays() {
		ActivityCapture capture = open();
		JpegCamera.broken = true;
		try {
			// The three bytes are written but cannot be compressed, so the callback returns
			// without starting the detail screen.
			capture.m_btnCapture.performClick();
		} finally {
			JpegCamera.broken = false;
		}
		assertFalse(capture.isFinishing());
		File[] kept = new File(Environment.getExternalStorageDirectory(), TServiceInfo.VSFILEPATH).listFiles(File::isFile);
		assertEquals(1, kept.length);
		// The file keeps the raw three bytes, which shows the write happens before compression and
		// is left behind on failure.
		assertEquals(3, kept[0].length());
	}

	@Test
	public void capturedPhotoIsKeptCompressedAndOpened() {
		ActivityCapture capture = open();

		SurfaceHolder holder = capture.m_svPreview.getHolder();
		// The holder does not call surfaceCreated on its own. Calling every registered callback
		// sets m_PreviewHolder, and because onResume already opened the camera, the preview
		// starts.
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(((ShadowCamera) Shadow.extract(capture.m_Camera)).isPreviewing());
		capture.m_btnCapture.performClick();

		assertTrue(capture.isFinishing());
		ActivityImageDetail detail = AppTest.next(capture, ActivityImageDetail.class);
		File photo = new File(detail.m_strPhotoFileFullName);
		// The photo is saved directly inside the VSFILEPATH folder.
		assertEquals(TServiceInfo.VSFILEPATH, photo.getParentFile().getName());
		// scaled to the 320 screen width and turned a quarter: 400x300 becomes 240x320
		Bitmap kept = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(240, kept.getWidth());
		assertEquals(320, kept.getHeight());
	}
}
