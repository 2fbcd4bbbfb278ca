/*
 * Runs a colour search from the detail screen and checks ActivityVisualSearchResult. Products come
 * back ordered by how close their colour is to the photo's, and grid prices drop the hundredths.
 * An empty answer closes the progress dialog with a toast. A tapped product opens
 * ActivityFindSimilarResult with the search parameters.
 */
package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

	/** A photo of one colour searched in 女装 > 上衣 > T恤, as the detail screen starts it. */
	static ActivityVisualSearchResult search(int color) throws Exception {
		// Each call starts the app again and rewrites search.jpg, so a second search in the same
		// test uses only its own colour.
		AppTest.start();
		ActivityImageDetail detail = ActivityImageDetailTest.open(AppTest.photo("search.jpg", color));
		// Entry 0 of a third level is 全部, so third-level index 1 is the first real type.
		ActivityImageDetailTest.chooseCategory(detail, 0, 0, 1);
		ActivityVisualSearchResult result = AppTest.next(detail, ActivityVisualSearchResult.class);
		// the stand-in holds seven T恤
		AppTest.waitFor("the products", () -> result.m_pSimilarProducts.size() == 7);
		return result;
	}

	static String price(ActivityVisualSearchResult result, int position) {
		// Grid cells appear only after layout, so the helper waits for the cell before reading its
		// iv_text view.
		AppTest.waitFor("the grid", () -> result.m_gv.getChildCount() > position);
		return ((TextView) result.m_gv.getChildAt(position).findViewById(R.id.iv_text)).getText().toString();
	}

	@Test
	public void productsComeNearestColourFirst() throws Exception {
		ActivityVisualSearchResult red = search(AppTest.RED);
		assertEquals("红色纯棉圆领T恤", red.m_pSimilarProducts.get(0).productTitle);
		assertEquals("酒红色修身T恤", red.m_pSimilarProducts.get(1).productTitle);
		assertTrue(red.m_pSimilarProducts.get(0).bmp != null);
		// Prices are stored in hundredths and the grid drops them, so 5900 shows as 59 and 9900 as
		// 99.
		assertEquals("\uffe5: 59", price(red, 0));
		assertEquals("\uffe5: 99", price(red, 1));
		// The progress dialog is closed once the products are in.
		assertEquals(false, red.m_ProgressDialog_VS.isShowing());

		// The blue photo puts the blue T恤 first, and its price shows as 69.
		ActivityVisualSearchResult blue = search(AppTest.BLUE);
		assertEquals("蓝色纯棉圆领T恤", blue.m_pSimilarProducts.get(0).productTitle);
		assertEquals("\uffe5: 69", price(blue, 0));
	}

	@Test
	public void noProductsCloseTheDialogWithTheError() throws Exception {
		AppTest.start();
		ActivityImageDetail detail = ActivityImageDetailTest.open(AppTest.photo("search.jpg", AppTest.RED));
		// 女鞋 > 靴子 > 短靴, of which the stand-in has none
		ActivityImageDetailTest.chooseCategory(detail, 2, 1, 1);
		ActivityVisualSearchResult result = AppTest.next(detail, ActivityVisualSearchResult.class);
		// With no products the screen closes the dialog and shows a toast, leaving the list empty.
		AppTest.waitFor("the dialog to close", () -> !result.m_ProgressDialog_VS.isShowing());
		assertEquals("暂时搜索不到数据，可能是网络问题，请重试!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, result.m_pSimilarProducts.size());
	}

	@Test
	public void tappedProductOpensWithTheSearchParameters() throws Exception {
		ActivityVisualSearchResult result = search(AppTest.RED);
		// Item 1 is the second-nearest product. The intent must carry it whole, with the price
		// still in hundredths (9900), plus the search's type, points and photo path.
		result.m_gv.performItemClick(null, 1, 1);
		Intent it = shadowOf(result).getNextStartedActivity();
		assertEquals(ActivityFindSimilarResult.class.getName(), it.getComponent().getClassName());
		TProduct product = (TProduct) it.getSerializableExtra("ClassProduct");
		assertEquals("酒红色修身T恤", product.productTitle);
		assertEquals("9900", product.price);
		assertEquals(10101, it.getIntExtra("m_InProductTypeNo", 0));
		assertEquals(result.m_InPointsArray, it.getStringExtra("m_InPointsArray"));
		assertEquals(result.m_strPhotoFileFullName, it.getStringExtra("m_strPhotoFileFullName"));
	}
}
