/*
 * Tests the screen for choosing report cards, which the main activity's report tab opens for a
 * result. Each test seeds the fake server, opens MainFragmentActivity and clicks its subscribe
 * icon, then builds ReportSubscribeActivity from the intent that was recorded. The cards are then
 * changed by clicks, a simulated long-press drag and a level picked in a dialog. The test leaves
 * through the top-left button and hands the result code back to the main activity, whose report
 * list must redraw. The helpers find grid cells by text, send touch events at a view's centre and
 * read back the table that the subscription screen writes.
 */
package com.talnodex.exreport.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.report.ReportSteps;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.login.LoginActivity;
import com.talnodex.util.db.DbOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.talnodex.fuda.salemap.R;

/** Choosing the report cards: remove, drag to reorder, add a customer card of one level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReportSubscribeTest extends AppTestCase {

	@Test
	public void chosenCardsAreStoredInTheirOrderAndShownOnTheTab() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		ReportSteps.level(server, "1", "A级");
		ReportSteps.customer(server, "C1", "泉城超市", "1");
		// Organisation, dictionary (the customer levels) and customer tables are synced before the
		// main activity reads them.
		ReportSteps.sync("v30_md_organization", "v30_md_ent_dictionary", "v30_md_customer");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.report_lsv);
		// The tab shows its default card before the subscription screen is opened.
		assertTrue(waitFor(() -> ReportSteps.texts(list).contains("客户总量-全部")));
		main.findViewById(R.id.imageview_subscribe).performClick();
		// The shadow records the for-result start, and its intent is used both to build the screen
		// and, later, to deliver the result.
		ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
		ReportSubscribeActivity subscribe = Robolectric.buildActivity(ReportSubscribeActivity.class, request.intent).setup().get();

		GridView chosen = (GridView) subscribe.findViewById(R.id.report_subscribed_gridview);
		// Clicking the text of a chosen card removes that card.
		cell(chosen, "随时定位").performClick();
		// Idling the main looper runs the grid's posted updates, so the drag below reads the child
		// positions after the removal.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// hold "客户拜访" and drag it onto the last card
		drag(chosen, 0, chosen.getCount() - 1);
		// Adding a card from the second grid opens a dialog that lists the levels.
		cell((GridView) subscribe.findViewById(R.id.report_can_be_subscribed_gridview), "新增客户").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView levels = (ListView) dialog.findViewById(R.id.lvData);
		// performItemClick on row 0 picks the first level in the dialog.
		levels.performItemClick(levels.getChildAt(0), 0, 0);

		// 客户拜访, dragged from first place, now comes after the other two chosen cards, and the new
		// A-level card is appended last.
		assertEquals(List.of("新增客户-全部", "客户总量-全部", "客户拜访", "新增客户-A级"), stored());
		subscribe.findViewById(R.id.top_left_text).performClick();
		// The screen's result code is passed back by hand, as the framework would do when the
		// screen finishes.
		Shadows.shadowOf(main).receiveResult(request.intent, Shadows.shadowOf(subscribe).getResultCode(), null);
		assertTrue(waitFor(() -> ReportSteps.texts(list).contains("新增客户-A级")));
		// The card removed on the subscription screen is gone from the tab.
		assertFalse(ReportSteps.texts(list).contains("随时定位"));
	}

	/** A trial account with no customer yet adds the customer total card: the tab shows it at 0. */
	@Test
	public void trialAccountWithoutCustomersAddsTheCustomerTotalCard() throws Exception {
		AccountSteps.register(server, "13900000023", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_in_tel)).setText("13900000023");
		((EditText) login.findViewById(R.id.log_in_passwords)).setText("secret1");
		// The login button signs in the trial account registered above, which has no customers.
		login.findViewById(R.id.log_in_btn).performClick();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
				AccountSteps.firstGesture(MainFragmentActivity.class)).setup().get();
		main.findViewById(R.id.imageview_subscribe).performClick();
		ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
		ReportSubscribeActivity subscribe = Robolectric.buildActivity(ReportSubscribeActivity.class, request.intent).setup().get();
		// 客户总量 taken from the grid of cards that can still be added.
		cell((GridView) subscribe.findViewById(R.id.report_can_be_subscribed_gridview), "客户总量").performClick();
		ListView levels = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvData);
		// Row 0 of the level dialog gives the "全部" variant that the tab is expected to show.
		levels.performItemClick(levels.getChildAt(0), 0, 0);
		subscribe.findViewById(R.id.top_left_text).performClick();
		Shadows.shadowOf(main).receiveResult(request.intent, Shadows.shadowOf(subscribe).getResultCode(), null);
		ListView list = (ListView) main.findViewById(R.id.report_lsv);
		// The card's text carries its count line, which is 0 for an account with no customers.
		assertTrue(waitFor(() -> ReportSteps.texts(list).contains("客户总量-全部\n昨日净增客户：0")));
	}

	/**
	 * Searches only the grid's laid-out children and matches on trimmed text; it returns the inner
	 * R.id.text view, which is the view the tests click.
	 */
	private static View cell(GridView grid, String text) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (ReportSteps.texts(grid.getChildAt(i)).trim().equals(text)) {
				return grid.getChildAt(i).findViewById(R.id.text);
			}
		}
		// The failure lists every text in the grid to show what was there instead.
		throw new AssertionError("no cell " + text + " in " + ReportSteps.texts(grid));
	}

	/**
	 * Drags the child at from onto the child at to as one gesture; both indexes count laid-out
	 * children only.
	 */
	private static void drag(GridView grid, int from, int to) {
		View a = grid.getChildAt(from);
		View b = grid.getChildAt(to);
		// All four events share this down time, so the grid treats them as one gesture.
		long t = SystemClock.uptimeMillis();
		touch(grid, t, MotionEvent.ACTION_DOWN, a);
		// Advancing the looper 600 ms is longer than the platform's default 500 ms long-press
		// timeout, so the hold lifts the card.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// the first move takes the touch from the cell, the next ones move the lifted card
		touch(grid, t, MotionEvent.ACTION_MOVE, a);
		touch(grid, t, MotionEvent.ACTION_MOVE, b);
		touch(grid, t, MotionEvent.ACTION_UP, b);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends one event at the centre of over, in the grid's coordinates: a cell spanning 0 to 200
	 * horizontally gets x = (0 + 200) / 2f = 100.
	 */
	private static void touch(GridView grid, long down, int action, View over) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
				(over.getLeft() + over.getRight()) / 2f, (over.getTop() + over.getBottom()) / 2f, 0);
		grid.dispatchTouchEvent(e);
		// The event is returned to MotionEvent's pool once dispatch has finished.
		e.recycle();
	}

	/** The cards as the table holds them, in their order. */
	private static List<String> stored() {
		List<String> out = new ArrayList<String>();
		// itemOrder sorts the rows in the order the screen saved them.
		Cursor c = DbOperator.getInstance(RuntimeEnvironment.getApplication()).query(
				"select type, subTypeText from v40_report_subscribed_item order by itemOrder");
		// Indexed by the type number stored in each row, so type 0 maps to the first name and type
		// 3 to the last.
		String[] names = { "随时定位", "客户拜访", "新增客户", "客户总量" };
		while (c.moveToNext()) {
			String level = c.getString(1);
			// A null subTypeText gives the bare name; otherwise the level follows a dash, as in
			// 新增客户-A级.
			out.add(names[Integer.parseInt(c.getString(0))] + (level == null ? "" : "-" + level));
		}
		c.close();
		return out;
	}
}
