/*
 * Drives the main screen's menu rows and bottom buttons. Picking a photo opens
 * ActivityImageDetail, and an empty pick opens nothing. The help pages follow one another and the
 * last one closes. The share button offers the app's text. The last menu row either launches an
 * installed package or, once the user confirms, downloads an APK and hands it to the installer.
 * Buttons get real touch events, menu rows get performItemClick, and a test ContentProvider
 * answers the gallery picker by turning the returned URI into a file path.
 */
package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class RaltaRoMainTest {

	/** The host's media store, which answers the path of a picked image, or no row for none. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static so that answerPick can set the path before Robolectric creates the provider; null
		 * gives an empty cursor, which is the case of a pick with no file.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The single column is MediaStore.Images.Media.DATA, the media store column that holds
			// a file path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			if (path != null) {
				cursor.addRow(new Object[] {path});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG; insert, delete and update do nothing here.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A DOWN then an UP at the same instant at (5, 5) makes a tap that goes through the view's
	 * touch handling rather than through performClick.
	 */
	static void press(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	static void clickRow(Activity activity, int id, int position) {
		// The row is clicked with a null view and with its position as its id.
		ListView list = (ListView) activity.findViewById(id);
		list.performItemClick(null, position, position);
	}

	/** Picks a photo through the host's picker and returns the screen it opens. */
	static ActivityImageDetail pick(Activity from, String path) {
		answerPick(from, path);
		return AppTest.next(from, ActivityImageDetail.class);
	}

	static void answerPick(Activity from, String path) {
		IntentForResult pick = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		MediaProvider.path = path;
		// The provider is registered under the authority media.test on each call, so the content
		// URI below resolves through it with the path just set.
		Robolectric.setupContentProvider(MediaProvider.class, "media.test");
		// The picker's answer is delivered by hand, carrying the URI of a single image.
		shadowOf(from).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/images/1")));
	}

	@Test
	public void pickedPhotoOpensTheImageDetail() throws Exception {
		RaltaRoMain main = AppTest.start();
		// AppTest.photo writes a 300 by 200 image, so an iImageW of 300 on the detail screen shows
		// that it read the picked file.
		String path = AppTest.photo("picked.jpg", AppTest.RED);

		// Menu row 1 starts the picker.
		clickRow(main, R.id.listViewMainFunctionMenu, 1);
		ActivityImageDetail detail = pick(main, path);
		assertEquals(path, detail.m_strPhotoFileFullName);
		assertEquals(300, detail.m_ivMainPic.iImageW);

		// bottom button 2 of the detail screen picks again: the screen reopens on the new photo
		String other = AppTest.photo("other.jpg", AppTest.BLUE);
		// Button 2 starts a new pick from the detail screen. The screen built from that pick gets
		// the new path, and the old detail screen finishes.
		press(detail.m_ivButton2);
		assertEquals(other, pick(detail, other).m_strPhotoFileFullName);
		assertTrue(detail.isFinishing());

		// The main screen's own button 2 starts a pick too; only the action of that pick is
		// checked.
		press(main.m_ivButton2);
		assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void pickWithNoPathOpensNothing() throws Exception {
		RaltaRoMain main = AppTest.start();
		press(main.m_ivButton2);
		// With a null path the provider's cursor is empty, so there is no file to open.
		answerPick(main, null);
		// the picker is still the last screen started
		assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());

		ActivityImageDetail detail = ActivityImageDetailTest.open(AppTest.photo("framed.jpg", AppTest.RED));
		press(detail.m_ivButton2);
		answerPick(detail, null);
		assertEquals(Intent.ACTION_PICK, shadowOf(detail).getNextStartedActivity().getAction());
		// When the new pick yields nothing the detail screen stays open, unlike a pick with a
		// file, which finishes it.
		assertFalse(detail.isFinishing());
	}

	static void tapPage(ActivityHelp help) {
		// Each help page lists exactly one view; tapping it finishes the page and, on every page
		// but the last, starts the next.
		AppTest.waitFor("the help page", () -> help.getListView().getChildCount() == 1);
		help.getListView().getChildAt(0).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void helpPagesFollowEachOtherAndTheLastCloses() {
		RaltaRoMain main = AppTest.start();
		press(main.m_ivButton4);
		ActivityHelp page = AppTest.next(main, ActivityHelp.class);
		// Pages 0 and 1 each start the next page; iIndex counts from 0, so page 2 is the last.
		for (int index = 0; index < 2; index++) {
			assertEquals(index, page.iIndex);
			tapPage(page);
			page = AppTest.next(page, ActivityHelp.class);
		}
		assertEquals(2, page.iIndex);
		tapPage(page);
		// The last page finishes without starting anything.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void shareButtonOffersTheAppText() {
		RaltaRoMain main = AppTest.start();
		press(main.m_ivButton3);
		// Share starts a chooser around an ACTION_SEND, not the send intent itself.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("《RaltaRo》"));
	}

	@Test
	public void dressBooksIsLaunchedWhenInstalled() {
		RaltaRoMain main = AppTest.start();
		// Installing the package with a MAIN/LAUNCHER activity gives the package manager a launch
		// intent for it. The menu row then starts that activity instead of asking to download.
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = "com.MobileDressBooks";
		pm.installPackage(info);
		ComponentName launcher = new ComponentName("com.MobileDressBooks", "com.MobileDressBooks.Main");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);

		clickRow(main, R.id.listViewMainFunctionMenu, 3);
		assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
		// No dialog may appear while the package is installed.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void dressBooksIsDownloadedAndInstalledOnlyWhenConfirmed() {
		RaltaRoMain main = AppTest.start();
		clickRow(main, R.id.listViewMainFunctionMenu, 3);
		// Without the package the row asks first; the negative button must start nothing and
		// create no progress bar.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs the dialog's click and any posted work before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(main.pProgressDressBookBar);

		clickRow(main, R.id.listViewMainFunctionMenu, 3);
		// Confirming shows the progress bar and downloads in the background; the install intent is
		// started only when the download has ended.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.pProgressDressBookBar.isShowing());
		AppTest.waitFor("the install", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "MobileDressBooks.apk");
		// The APK lands in external storage. Its size of 600 × 1024 bytes equals the whole body
		// the service sends, so a short read fails here.
		assertEquals(Uri.fromFile(apk).getPath(), install.getData().getPath());
		assertEquals(600 * 1024, apk.length());
		// The progress bar is closed by the time the install starts.
		assertTrue(!main.pProgressDressBookBar.isShowing());
	}
}
