/*
 * Robolectric tests of ActivityImageDetail, opened directly with a photo path extra. Helpers send
 * touch events to the main picture and run the category round trip: they read the intent started
 * for a result and feed a result back. The tests trace framing, turning and the points array sent
 * to ActivityVisualSearchResult, then a category that does not resolve, a photo scaled down for a
 * small screen, and the cases that close the screen.
 */
package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ActivityImageDetailTest {

	static ActivityImageDetail open(String path) {
		Intent it = new Intent().putExtra("strPhotoFileFullName", path);
		// setup runs create, start and resume, so the screen is fully shown before any assertion.
		return Robolectric.buildActivity(ActivityImageDetail.class, it).setup().get();
	}

	static void touch(ActivityImageDetail detail, int action, float x, float y) {
		// Down time and event time are equal, so each event arrives at once with no long-press
		// timing.
		long now = SystemClock.uptimeMillis();
		detail.m_ivMainPic.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** "开始搜索" opens the category tree; its answer is handed back to the detail screen. */
	static void chooseCategory(ActivityImageDetail detail, int layer1, int layer2, int layer3) {
		detail.m_lvFunctionMenus.performItemClick(null, 0, 0);
		IntentForResult tree = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ActivityTreeCategorySelect.class.getName(), tree.intent.getComponent().getClassName());
		// The tree is opened with -1 indexes when no category choice stands.
		assertEquals(-1, tree.intent.getIntExtra("iCatLayer1Index", 0));
		Bundle bd = new Bundle();
		bd.putInt("iCatLayer1Index", layer1);
		bd.putInt("iCatLayer2Index", layer2);
		bd.putInt("iCatLayer3Index", layer3);
		// receiveResult answers the same intent the tree was started with, so the detail screen
		// handles it as the tree's reply.
		shadowOf(detail).receiveResult(tree.intent, Activity.RESULT_OK, new Intent().putExtras(bd));
	}

	@Test
	public void framedPhotoIsSearchedWithItsPointsArray() throws Exception {
		AppTest.start();
		ActivityImageDetail detail = open(AppTest.photo("framed.jpg", AppTest.RED));
		// a 300x200 photo centred in the 320 square: image 10,60-310,260, frame 10,66-310,240
		assertEquals(10f, detail.m_ivMainPic.rectFrame.left, 0f);
		Bitmap shown = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		detail.m_ivMainPic.draw(new Canvas(shown));
		// A tolerance of 8 allows for colour drift from JPEG compression.
		assertEquals(Color.red(AppTest.RED), Color.red(shown.getPixel(160, 150)), 8);
		assertEquals(Color.green(AppTest.RED), Color.green(shown.getPixel(160, 150)), 8);

		// the left edge dragged 30 px in, then a tap in the bottom-left corner turns the photo
		touch(detail, MotionEvent.ACTION_DOWN, 12, 150);
		touch(detail, MotionEvent.ACTION_MOVE, 40, 150);
		touch(detail, MotionEvent.ACTION_UP, 40, 150);
		touch(detail, MotionEvent.ACTION_DOWN, 30, 300);
		touch(detail, MotionEvent.ACTION_UP, 30, 300);

		chooseCategory(detail, 0, 0, 1);
		Intent search = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityVisualSearchResult.class.getName(), search.getComponent().getClassName());
		// The exact string ties the frame, the turn and the category to what is sent on; any
		// change in how the points are listed changes it.
		assertEquals("50,26;300,26;300,180;50,180;300,200;150,100;100;2;", search.getStringExtra("m_InPointsArray"));
		assertEquals(101, search.getIntExtra("m_InSubCategoryNo", 0));
		assertEquals(10101, search.getIntExtra("m_InProductTypeNo", 0));
		assertEquals(detail.m_strPhotoFileFullName, search.getStringExtra("m_strPhotoFileFullName"));
	}

	@Test
	public void unresolvedCategoryOpensTheCategorySelectionAgain() throws Exception {
		AppTest.start();
		ActivityImageDetail detail = open(AppTest.photo("framed.jpg", AppTest.RED));
		// Index 99 matches no third-level category, so no product type resolves.
		chooseCategory(detail, 0, 0, 99);
		// the tree twice, with -1 again, and no search
		int trees = 0;
		// Drains every started intent; each must be the tree, opened with -1 for the third level.
		for (Intent it; (it = shadowOf(detail).getNextStartedActivity()) != null; trees++) {
			assertEquals(ActivityTreeCategorySelect.class.getName(), it.getComponent().getClassName());
			assertEquals(-1, it.getIntExtra("iCatLayer3Index", 0));
		}
		assertEquals(2, trees);
	}

	@Test
	@Config(qualifiers = "w200dp-h320dp")
	public void photoLargerThanTheScreenIsShownWithinIt() throws Exception {
		AppTest.start();
		// the 300x200 photo at half its size, centred in the 200 square
		ActivityImageDetail detail = open(AppTest.photo("large.jpg", AppTest.RED));
		// The 300-wide photo at half size is 150 wide, centred in the 200 square at (200-150)/2 =
		// 25.
		assertEquals(150, detail.m_ivMainPic.iImageW);
		assertEquals(25f, detail.m_ivMainPic.rectImg.left, 0f);
	}

	@Test
	public void missingOrUndecodablePhotoOrBottomButtonOneClosesTheScreen() throws Exception {
		AppTest.start();
		// A path with no file behind it closes the screen during setup.
		assertTrue(open("/no/such/photo.jpg").isFinishing());
		File junk = new File(AppTest.photo("junk.jpg", AppTest.RED));
		Files.write(junk.toPath(), new byte[] {1, 2, 3});
		ActivityImageDetail closed = open(junk.getPath());
		assertTrue(closed.isFinishing());
		// its photo view, never given a bitmap, still draws
		closed.m_ivMainPic.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));

		ActivityImageDetail detail = open(AppTest.photo("framed.jpg", AppTest.BLUE));
		// Bottom button one alone closes the screen.
		RaltaRoMainTest.press(detail.m_ivButton1);
		assertTrue(detail.isFinishing());
	}
}
