/*
 * Checks the launcher screen end to end. A good start fills the static service data (screen size,
 * app parameters, category tree) and reaches the main menu. A service or network failure leaves
 * the splash open with its error text. The splash loads on worker threads, so both tests wait
 * through AppTest.waitFor. TServiceInfo and TDeviceInfo are static and shared by every test, which
 * is why the first test resets them before it starts.
 */
package com.RaltaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The qualifiers fix the screen at 480 by 854, which the first assertions read back from
 * TDeviceInfo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp")
public class ActivitySplashTest {

	@Test
	public void startLoadsTheServiceAndOpensTheMainScreen() {
		// Clearing the category array and setting a count other than the service's 12 makes the
		// later assertions prove that this start reloaded both, and not that an earlier test left
		// them.
		TServiceInfo.m_pCatgory = null;
		TServiceInfo.AppParamsfindsimilar_count = 72;
		RaltaRoMain main = AppTest.start();

		assertEquals(480, TDeviceInfo.SCREENWIDTH);
		assertEquals(854, TDeviceInfo.SCREENHEIGHT);
		// the stand-in's parameters, and its 10 shown top categories (a hidden 11th left out)
		assertEquals(12, TServiceInfo.AppParamsfindsimilar_count);
		assertEquals(10, TServiceInfo.m_pCatgory.length);
		assertEquals("女装", TServiceInfo.m_pCatgory[0].categoryName);
		assertEquals("全部", TServiceInfo.m_pCatgory[0].subCategory[0].subCategory[0].categoryName);
		assertEquals(2, TServiceInfo.m_pCatgory[0].subCategory.length);

		ListView menu = (ListView) main.findViewById(R.id.listViewMainFunctionMenu);
		// Menu rows exist only once the list has laid out, so the test waits for all four before
		// reading the fourth.
		AppTest.waitFor("the menu rows", () -> menu.getChildCount() == 4);
		assertEquals("  时尚画报", ((TextView) menu.getChildAt(3).findViewById(R.id.textViewName)).getText().toString());
		assertTrue(main.findViewById(R.id.imageView4).isShown());
	}

	/**
	 * Builds a fresh splash and waits until its progress text contains the error. The splash must
	 * then neither finish nor start another screen.
	 */
	static void assertStaysWith(String error) {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		AppTest.waitFor("the error", () -> splash.m_tvProgress.getText().toString().contains(error));
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void failureStaysOnTheSplashWithItsMessage() {
		String asmx = ActivityVisualSearchResult.strASMX;
		try {
			// nothing answers on that port: the service is down
			ActivityVisualSearchResult.strASMX = "http://ws.visualsearch.example:9/EcommerceWebService/CellPhoneServiceV2.asmx";
			assertStaysWith("(-8) PostServiceRequest(strAction=AppGetAppParams) Exception:java.net.ConnectException");
		} finally {
			// Restoring the address in finally keeps a failed assertion from leaving later tests
			// pointed at the dead port.
			ActivityVisualSearchResult.strASMX = asmx;
		}

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network gives the second failure path, whose message carries the
		// code 9.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertStaysWith("(9) 找不到网络连接");
	}
}
