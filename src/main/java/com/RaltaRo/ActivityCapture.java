/*
 * Shows a live camera preview with a viewfinder frame drawn on a second surface above it. On the
 * capture button it saves the JPEG the camera returns, compresses the file and hands the file's
 * path to ActivityImageDetail. The camera is opened in onResume and released in onPause. The
 * preview surface arrives separately through surfaceCreated. StartPreview is called from both
 * places and only starts once the camera and the holder are both present, so whichever of the two
 * comes last starts the preview.
 */
package com.RaltaRo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview under the SVDraw viewfinder. buttonCapture takes the picture, keeps it as a
 * compressed JPEG in the photo folder and opens it in ActivityImageDetail.
 */
public class ActivityCapture extends Activity implements SurfaceHolder.Callback {

	public Camera m_Camera;
	public SurfaceView m_svPreview;
	public SVDraw m_svViewfinder;
	public Button m_btnCapture;
	private SurfaceHolder m_PreviewHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activitycapture);

		m_svPreview = (SurfaceView) findViewById(R.id.preview_view);
		// This activity is the preview surface's callback, so its own surfaceCreated below
		// supplies m_PreviewHolder.
		m_svPreview.getHolder().addCallback(this);

		// SVDraw's own callback records the size first, then the frame is drawn at that size
		m_svViewfinder = (SVDraw) findViewById(R.id.viewfinder_view);
		m_svViewfinder.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				m_svViewfinder.drawRec();
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});

		m_btnCapture = (Button) findViewById(R.id.buttonCapture);
		m_btnCapture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// m_Camera is null between onPause and the next onResume, and a click in that
				// window must not reach a released camera.
				if (m_Camera != null) {
					m_Camera.takePicture(null, null, jpegCallback);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open can return null when the device has no back-facing camera; StartPreview and
		// the capture click both check for that.
		m_Camera = Camera.open();
		StartPreview();
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause and reopened on every resume, so it is never held
		// while this screen is not in front.
		if (m_Camera != null) {
			m_Camera.stopPreview();
			m_Camera.release();
			m_Camera = null;
		}
		super.onPause();
	}

	private void StartPreview() {
		// onResume and surfaceCreated can arrive in either order, so one of the two may still be
		// missing here; the second call to arrive starts the preview.
		if (m_Camera == null || m_PreviewHolder == null) {
			return;
		}
		try {
			m_Camera.setPreviewDisplay(m_PreviewHolder);
			m_Camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		m_PreviewHolder = holder;
		StartPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder keeps a later onResume from starting a preview on a destroyed
		// surface.
		m_PreviewHolder = null;
	}

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			String strPhotoFileFullName = Environment.getExternalStorageDirectory().getPath() + "/" + TServiceInfo.VSFILEPATH
					+ "/" + TEyesTools.GetTimeStamp() + ".jpg";
			try {
				FileOutputStream fOut = new FileOutputStream(strPhotoFileFullName);
				fOut.write(data);
				fOut.close();
				// Compression runs on the file only after the raw bytes are fully written and the
				// stream is closed.
				TEyesTools.CompressSourceImageFile(strPhotoFileFullName);
			} catch (IOException e) {
				e.printStackTrace();
				// On a failed write or compression no detail screen starts and this screen stays
				// open; any bytes already written stay in the file.
				return;
			}

			Bundle bd = new Bundle();
			bd.putString("strPhotoFileFullName", strPhotoFileFullName);
			Intent it = new Intent();
			it.putExtras(bd);
			it.setClass(ActivityCapture.this, ActivityImageDetail.class);
			startActivity(it);
			// Finishing here means Back from the detail screen does not return to this capture
			// screen.
			finish();
		}
	};
}
