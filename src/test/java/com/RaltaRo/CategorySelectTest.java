/*
 * Tests both ways of choosing a three-level category: the expandable tree in
 * ActivityTreeCategorySelect and the chained list screens of ActivityCategorySelect. Each screen
 * starts after AppTest.start has filled TServiceInfo.m_pCatgory, with all three indexes at -1. A
 * choice must come back as RESULT_OK carrying the three indexes as extras. The list test also
 * hands each level's result back to the level that started it.
 */
package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CategorySelectTest {

	/** The screen as it is started before any level is chosen, after the app's start. */
	static <T extends Activity> T unchosen(Class<T> type) {
		// Starting the app loads the category tree these screens read; without it they would
		// depend on whatever an earlier test left in TServiceInfo.
		AppTest.start();
		Intent it = new Intent().putExtra("iCatLayer1Index", -1).putExtra("iCatLayer2Index", -1).putExtra("iCatLayer3Index", -1);
		return Robolectric.buildActivity(type, it).setup().get();
	}

	static void assertChosen(Activity activity, int layer1, int layer2, int layer3) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// The default of -9 tells a missing extra apart from -1, which means unchosen.
		assertEquals(layer1, result.getIntExtra("iCatLayer1Index", -9));
		assertEquals(layer2, result.getIntExtra("iCatLayer2Index", -9));
		assertEquals(layer3, result.getIntExtra("iCatLayer3Index", -9));
	}

	/** Taps the row at that flat position once the list shows it. */
	static void tap(ExpandableListView list, int position) {
		// getChildAt indexes the views on screen, which here begin at flat position 0, so the
		// position also serves as the child index.
		AppTest.waitFor("row " + position, () -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	@Test
	public void treeReturnsTheTappedThirdLevel() {
		ActivityTreeCategorySelect tree = unchosen(ActivityTreeCategorySelect.class);
		ExpandableListView top = tree.superTreeView;
		assertEquals(10, top.getExpandableListAdapter().getGroupCount());

		// 男装 (group 1) opens its second level; 裤装 (the inner list with id 1) opens its third
		tap(top, 1);
		// With group 1 open, its children follow it as rows 2, 3 and on. Each child is an inner
		// ExpandableListView whose id is its child index, so row 3 is the child with id 1.
		AppTest.waitFor("the second level", () -> top.getChildCount() > 3);
		ExpandableListView second = (ExpandableListView) top.getChildAt(3);
		assertEquals(1, second.getId());
		// Tapping the inner list's own group row 0 opens its third level inside that inner list.
		tap(second, 0);
		// Three rows means the group row plus two third-level entries.
		AppTest.waitFor("the third level", () -> second.getChildCount() == 3);
		// 全部 is left out, so the first row shown is 牛仔裤, third-level entry 1
		assertEquals("          牛仔裤", ((TextView) second.getChildAt(1)).getText().toString());
		// Row 2 is therefore third-level entry 2, so the result is group 1, child 1, entry 2.
		tap(second, 2);
		assertChosen(tree, 1, 1, 2);
	}

	@Test
	public void treeReturnButtonCancels() {
		ActivityTreeCategorySelect tree = unchosen(ActivityTreeCategorySelect.class);
		// The return button ends the screen without a choice, so the caller gets RESULT_CANCELED.
		tree.m_btnReturn.performClick();
		assertTrue(tree.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tree).getResultCode());
	}

	/** Taps a row of that level, and opens the next level it starts. */
	static ActivityCategorySelect choose(ActivityCategorySelect level, int row, int requestCode) {
		level.m_lvFunctionMenus.performItemClick(null, row, row);
		// Each level starts the next one for a result; the request code, 2 from the first level
		// and 3 from the second, is checked so a wrong level is caught.
		IntentForResult next = shadowOf(level).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		return Robolectric.buildActivity(ActivityCategorySelect.class, next.intent).setup().get();
	}

	@Test
	public void listReturnsTheChoiceBackThroughEveryLevel() {
		ActivityCategorySelect first = unchosen(ActivityCategorySelect.class);
		ListView rows = first.m_lvFunctionMenus;
		assertEquals(10, rows.getAdapter().getCount());

		// Row 2 of the top level is 女鞋, and its name becomes the next level's title.
		ActivityCategorySelect second = choose(first, 2, 2);
		assertEquals("女鞋", second.m_tvTitle.getText().toString());
		ActivityCategorySelect third = choose(second, 1, 3);
		assertEquals(3, third.m_lvFunctionMenus.getAdapter().getCount());
		// Tapping a row on the third level ends the chain: that level itself returns the full 2,
		// 1, 2.
		third.m_lvFunctionMenus.performItemClick(null, 2, 2);
		assertChosen(third, 2, 1, 2);

		// Robolectric delivers no results between activities built separately, so the test passes
		// each level the result of the level above, innermost first. It then checks that each
		// level returns the same three indexes.
		shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(third).getResultIntent());
		assertChosen(second, 2, 1, 2);
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(second).getResultIntent());
		assertChosen(first, 2, 1, 2);
	}
}
