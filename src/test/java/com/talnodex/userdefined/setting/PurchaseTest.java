/*
 * Walks the purchase flow from the More tab: the buy screen opens the set-meal chooser, the
 * chooser's web page bridge is called by reflection to report a price, then the order is confirmed
 * and paid. The test checks that the price and the month count travel in the order URL and that
 * paying ends on the failure screen with that same URL.
 */
package com.talnodex.userdefined.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.talnodex.activity.ChooseSetMealActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.activity.OrderConfirmActivity;
import com.talnodex.activity.PayFailActivity;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

import java.lang.reflect.Method;

/** Purchase: a set meal chosen on the vendor's page, the order confirmed; payment is billing and ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTestCase {

	/**
	 * Login phone, expected again as the user query parameter of the order URL.
	 */
	private static final String PHONE = "13900000404";

	@Test
	public void chosenSetMealEndsAtTheUnpaidResult() throws Exception {
		// a formal account renews (a trial account takes the same screens to buy)
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		PurchaseActivity purchase = MoreSteps.open(main, R.id.info_buy_official_version, PurchaseActivity.class);
		ChooseSetMealActivity choose = MoreSteps.open(purchase, R.id.immediate_open, ChooseSetMealActivity.class);
		// The chooser's title reads as a renewal because this account is a formal one.
		assertEquals("续费", ((TextView) choose.findViewById(R.id.title_text)).getText().toString());

		// the vendor's page reports the chosen set meal through its JavaScript bridge
		Object bridge = Shadows.shadowOf((WebView) choose.findViewById(R.id.webview)).getJavascriptInterface("JavaScriptClient");
		// The bridge's class is only known at runtime, so its method is fetched by name with its
		// exact signature: one int followed by five strings.
		Method setTotalPrice = bridge.getClass().getMethod("setTotalPrice", int.class, String.class, String.class, String.class, String.class, String.class);
		// Lets the reflective call through even if the bridge class or method is not public.
		setTotalPrice.setAccessible(true);
		// The int 1200 is the total shown below, and the third argument, 12, comes back as the
		// month parameter of the confirmation URL.
		setTotalPrice.invoke(bridge, 1200, "1200", "12", "0", "5", "0");
		// The total label is not updated synchronously by the call, so waitFor polls until it
		// shows the amount with the screen's spacing.
		assertTrue(waitFor(() -> "合计:  1200  元".equals(((TextView) choose.findViewById(R.id.total_price)).getText().toString())));

		OrderConfirmActivity confirm = MoreSteps.open(choose, R.id.confirm, OrderConfirmActivity.class);
		String url = confirm.getIntent().getStringExtra("url");
		// The URL identifies the buyer by phone and carries the chosen month count.
		assertEquals(PHONE, Uri.parse(url).getQueryParameter("user"));
		assertEquals("12", Uri.parse(url).getQueryParameter("month"));
		assertEquals("合计:  1200  元", ((TextView) confirm.findViewById(R.id.total_price)).getText().toString());

		confirm.findViewById(R.id.pay).performClick();
		Intent fail = AccountSteps.started(PayFailActivity.class);
		// The failure screen is started with the confirmation screen's URL unchanged.
		assertEquals(url, fail.getStringExtra("url"));
	}
}
