/*
 * Follows one product from the search grid into ActivityFindSimilarResult and checks what that
 * screen does with it. The screen loads the similar products and the picture, keeps the product in
 * the DBHelper database, shares it, opens its web page, and opens a similar product on a screen of
 * its own. The texts helper records what TImageViewProductDetail draws, so the price display can
 * be checked without reading pixels.
 */
package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindSimilarResultTest {

	@Test
	public void productShowsWithSimilarOnesAndCanBeKeptSharedAndOpened() throws Exception {
		// The red search ranks the red T恤 first, so grid item 0 is the product with price 5900 and
		// image img1001.
		ActivityVisualSearchResult result = SearchResultTest.search(AppTest.RED);
		result.m_gv.performItemClick(null, 0, 0);
		ActivityFindSimilarResult similar = AppTest.next(result, ActivityFindSimilarResult.class);

		assertEquals("红色纯棉圆领T恤", similar.m_ivSourcePic.m_strProductTitle);
		assertEquals("5900", similar.m_ivSourcePic.m_strProductPrice);
		// the other six T恤, the nearest in colour first
		AppTest.waitFor("the similar products", () -> similar.m_pSimilarProducts.size() == 6);
		assertEquals("酒红色修身T恤", similar.m_pSimilarProducts.get(0).productTitle);
		// The source bitmap loads in the background; waiting for it keeps the later draw from
		// running before it arrives.
		AppTest.waitFor("the product's picture", () -> similar.m_ivSourcePic.m_pBitmap != null);

		similar.m_ivSearchCollect.performClick();
		assertEquals("已加入收藏夹", ShadowToast.getTextOfLatestToast());
		// The helper's db field is set by hand before listSelectAll, as SearchHistoryTest.keep
		// sets it before insert.
		DBHelper db = new DBHelper(similar);
		db.db = db.getWritableDatabase();
		ArrayList<TProductInfo> kept = db.listSelectAll();
		db.close();
		assertEquals(1, kept.size());
		assertEquals("img1001", kept.get(0).imageID);
		// The kept record also holds the search context: type 10101 and the screen's own points
		// and photo path. This is what the history screen passes back when it reopens this screen
		// (see SearchHistoryTest).
		assertEquals(10101, kept.get(0).InProductTypeNo);
		assertEquals(similar.m_InPointsArray, kept.get(0).InPointsArray);
		assertEquals(similar.m_strPhotoFileFullName, kept.get(0).strPhotoFileFullName);

		similar.m_ivSharing.performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND; the inner intent is read from
		// EXTRA_INTENT, and its text ends with the product's web address.
		Intent send = shadowOf(similar).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://shop.visualsearch.example/item/1001.html"));

		// Tapping the product picture opens the product's webURL with ACTION_VIEW.
		similar.m_ivSourcePic.performClick();
		Intent web = shadowOf(similar).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://shop.visualsearch.example/item/1001.html", web.getDataString());

		// a similar product opens its own screen; the service's price_dispaly 0 hides its price
		assertTrue(texts(similar.m_ivSourcePic).contains("59.00"));
		TServiceInfo.AppParamsprice_dispaly = 0;
		similar.m_gv.performItemClick(null, 0, 0);
		ActivityFindSimilarResult next = AppTest.next(similar, ActivityFindSimilarResult.class);
		assertNotNull(next.m_pProduct);
		assertEquals("酒红色修身T恤", next.m_pProduct.productTitle);
		// With the price hidden, only the title and the source name are drawn.
		assertEquals(Arrays.asList("酒红色修身T恤", "天猫"), texts(next.m_ivSourcePic));
	}

	/** The texts that the view draws. */
	static List<String> texts(TImageViewProductDetail view) {
		List<String> texts = new ArrayList<>();
		// The anonymous Canvas records each drawText call instead of drawing it, so the list holds
		// the strings in draw order; the 480 by 300 bitmap only gives draw a target.
		view.draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}
}
