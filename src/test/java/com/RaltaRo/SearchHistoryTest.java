/*
 * Checks the search history screen against records written straight into the DBHelper database.
 * Two kept products are listed in the order they were inserted. Tapping one reopens
 * ActivityFindSimilarResult with its stored search context, and menu item 1 clears the history for
 * good.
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

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

	static void keep(RaltaRoMain main, String title, int productType) {
		DBHelper db = new DBHelper(main);
		db.db = db.getWritableDatabase();
		// The test below shows the argument order: the product type here comes back as
		// m_InProductTypeNo, 101 as m_InSubCategoryNo, and the last argument as the photo path.
		db.insert("1001", title, "img1001", "http://img.visualsearch.example/images/img1001.png",
				"http://shop.visualsearch.example/item/1001.html", "5900", "淘宝", "优衣库", 30, 3, 0, "device", 1, "",
				101, productType, "20,26;300,26;300,180;20,180;300,200;150,100;100;0;", "/sdcard/拍照搜/a.jpg");
		db.close();
	}

	static ActivitySearchHistory open(RaltaRoMain main) {
		// Menu row 2 opens the history.
		RaltaRoMainTest.clickRow(main, R.id.listViewMainFunctionMenu, 2);
		return AppTest.next(main, ActivitySearchHistory.class);
	}

	@Test
	public void keptProductsAreListedOpenedAndCleared() {
		RaltaRoMain main = AppTest.start();
		keep(main, "红色纯棉圆领T恤", 10101);
		keep(main, "白色职业衬衫", 10102);
		ActivitySearchHistory history = open(main);

		AppTest.waitFor("the rows", () -> history.m_lvHistory.getChildCount() == 2);
		// the list starts below the title bar, not over it
		assertTrue(history.m_lvHistory.getTop() >= history.findViewById(R.id.imageViewTitle_SearchHistory).getBottom());
		TextView second = (TextView) history.m_lvHistory.getChildAt(1).findViewById(R.id.textViewName_searchhistory);
		assertEquals("白色职业衬衫", second.getText().toString());

		// Row 1 is the second record. Its intent carries the stored product as a serialized
		// TProduct, together with the search extras.
		history.m_lvHistory.performItemClick(null, 1, 1);
		Intent it = shadowOf(history).getNextStartedActivity();
		assertEquals(ActivityFindSimilarResult.class.getName(), it.getComponent().getClassName());
		assertEquals("白色职业衬衫", ((TProduct) it.getSerializableExtra("ClassProduct")).productTitle);
		assertEquals(10102, it.getIntExtra("m_InProductTypeNo", 0));
		assertEquals(101, it.getIntExtra("m_InSubCategoryNo", 0));
		assertEquals("/sdcard/拍照搜/a.jpg", it.getStringExtra("m_strPhotoFileFullName"));

		// Menu item 1 deletes the kept records. A newly opened history must show none, which
		// proves they are gone from the database and not just hidden from the list.
		shadowOf(history).clickMenuItem(1);
		AppTest.waitFor("an empty list", () -> history.m_lvHistory.getChildCount() == 0);
		assertEquals(0, open(main).m_lvHistory.getAdapter().getCount());
	}
}
