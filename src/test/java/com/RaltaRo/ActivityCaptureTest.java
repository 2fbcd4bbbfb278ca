package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;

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
@Config(shadows = ActivityCaptureTest.JpegCamera.class)
public class ActivityCaptureTest {

	/** The camera device's stand-in: its picture is a 400x300 JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
			picture.eraseColor(AppTest.RED);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
			jpeg.onPictureTaken(bytes.toByteArray(), null);
		}
	}

	@Test
	public void capturedPhotoIsKeptCompressedAndOpened() {
		RaltaRoMain main = AppTest.start();
		RaltaRoMainTest.clickRow(main, R.id.listViewMainFunctionMenu, 0);
		ActivityCapture capture = AppTest.next(main, ActivityCapture.class);

		SurfaceHolder holder = capture.m_svPreview.getHolder();
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(((ShadowCamera) Shadow.extract(capture.m_Camera)).isPreviewing());
		capture.m_btnCapture.performClick();

		assertTrue(capture.isFinishing());
		ActivityImageDetail detail = AppTest.next(capture, ActivityImageDetail.class);
		File photo = new File(detail.m_strPhotoFileFullName);
		assertEquals(TServiceInfo.VSFILEPATH, photo.getParentFile().getName());
		// scaled to the 320 screen width and turned a quarter: 400x300 becomes 240x320
		Bitmap kept = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(240, kept.getWidth());
		assertEquals(320, kept.getHeight());
	}
}
