/*
 * On launch it records the screen size, sets up the photo folder, and then fetches the app
 * parameters on a worker thread. The category lists are fetched only if that first fetch returns
 * 0. The result code is passed to a Handler on the UI thread, which opens RaltaRoMain on 0 and
 * otherwise shows the code and the last error message.
 */
package com.RaltaRo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;

/**
 * The launcher: reads the device, prepares the photo folder, then loads the service's parameters
 * and the category tree off the UI thread before the main screen opens. On a failure the error
 * stays on this screen.
 */
public class ActivitySplash extends Activity {

	public TextView m_tvProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activitysplash);
		m_tvProgress = (TextView) findViewById(R.id.textViewProgress);

		Display display = getWindowManager().getDefaultDisplay();
		// This runs first because later screens size their views from TDeviceInfo.SCREENWIDTH.
		TDeviceInfo.InitDeviceInfo(this, display.getWidth(), display.getHeight());

		try {
			TServiceInfo.CreateTempDir();
			// A failure to create or clear the folder is only logged, and startup carries on.
			TServiceInfo.ClearTempDir();
		} catch (IOException e) {
			e.printStackTrace();
		}

		new Thread() {
			public void run() {
				int iResult = TServiceInfo.AppGetAppParams(ActivityVisualSearchResult.strNameSpace, ActivityVisualSearchResult.strASMX, ActivitySplash.this);
				// A non-zero code from the first call skips the second call and is reported as it
				// is.
				if (iResult == 0) {
					iResult = TServiceInfo.AppGetCategoryLists(ActivityVisualSearchResult.strNameSpace, ActivityVisualSearchResult.strASMX);
				}
				// obtainMessage puts the code in what. The Handler was built on the UI thread, so
				// handleMessage runs there.
				handler.sendMessage(handler.obtainMessage(iResult));
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Intent it = new Intent();
				it.setClass(ActivitySplash.this, RaltaRoMain.class);
				startActivity(it);
				finish();
			} else {
				// The screen stays open showing the code in brackets followed by the message.
				m_tvProgress.setText("连接服务器失败(" + msg.what + ") " + TServiceInfo.LASTESTERRORMESSAGE);
			}
		}
	};
}
