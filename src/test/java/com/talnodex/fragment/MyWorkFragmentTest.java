/*
 * Tests the "my work" tab, whose TableLayout grid holds rows of tiles, each with a modules_id
 * label, and the screens the tiles start. Before each test, the app is put in trial login mode
 * with fresh databases. The first test checks the labels and order taken from the bundled
 * modules.xml and which activity each tile starts. The second logs in a formal account with the
 * modules downloaded and clicks its only "203" tile. The third follows the 名片夹 tile through a
 * popup into a TsTabActivity form, which must refuse an empty name and then post one record. Tiles
 * are found by label, clicked through the label's parent, and started intents are read from the
 * application's shadow.
 */
package com.talnodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.convertible.BizActivity;
import com.talnodex.convertible.FormSteps;
import com.talnodex.convertible.ShadowEmbeddedActivities;
import com.talnodex.convertible.ShadowRealTabs;
import com.talnodex.convertible.TsTabActivity;
import com.talnodex.convertible.UseHelpActivity;
import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.report.ReportSteps;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.userdefined.notice.NoticeActivity;
import com.talnodex.workinfo.CircleSteps;
import com.talnodex.worksummary.view.WorkSummaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import cn.talnodex.fuda.salemap.R;

import java.util.ArrayList;
import java.util.List;

/** The "my work" tab shows the modules of modules.xml, and each tile opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MyWorkFragmentTest extends AppTestCase {

	@Before
	public void trialAccountLoggedIn() {
		// Any earlier login is cleared before the account and login mode are set.
		AccountSteps.loggedOut();
		PersistentSharedConfig.AccountInfo.setAccount("13900000011");
		PersistentSharedConfig.LoginConfig.setLoginMode(1);
		// Fresh databases, so that no form or module left by another test shows up.
		FormSteps.freshDatabases();
	}

	@Test
	public void workTabShowsTheModulesAndEachTileOpensItsScreen() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.rl_maintab_work).performClick();
		// waitFor's result is not asserted; a grid that never fills fails on the asserts that
		// follow.
		waitFor(() -> main.findViewById(R.id.tblmain) != null
				&& ((TableLayout) main.findViewById(R.id.tblmain)).getChildCount() > 0);

		TableLayout grid = (TableLayout) main.findViewById(R.id.tblmain);
		List<String> tiles = tileTexts(grid);
		// the modules of the bundled modules.xml (trial mode), 29 and 84 first, then the fixed ones
		assertEquals("今日拜访", tiles.get(0));
		assertEquals("计划", tiles.get(1));
		assertTrue(tiles.toString(), tiles.contains("业务上报"));
		assertTrue(tiles.toString(), tiles.contains("公告"));
		// The last three tiles end with 工作总结 and end with 更多; the tile between them is not checked
		// here.
		assertEquals("工作总结", tiles.get(tiles.size() - 3));
		assertEquals("更多", tiles.get(tiles.size() - 1));

		// a form module opens in TsTabActivity, a built-in one through ClassManager
		assertEquals(TsTabActivity.class.getName(), open(grid, "业务上报").getComponent().getClassName());
		// open is called a second time, and each call clicks the tile again and takes the next
		// intent that was started.
		assertEquals("58", open(grid, "业务上报").getStringExtra("btntag"));
		assertEquals(NoticeActivity.class.getName(), open(grid, "公告").getComponent().getClassName());
		assertEquals(WorkSummaryActivity.class.getName(), open(grid, "工作总结").getComponent().getClassName());
		// The help intent is kept so that the help screen can be built from it.
		Intent help = open(grid, "使用帮助");
		assertEquals(UseHelpActivity.class.getName(), help.getComponent().getClassName());
		// the help screen's first page shows its image
		ViewPager pages = (ViewPager) Robolectric.buildActivity(UseHelpActivity.class, help).setup().get().findViewById(R.id.vp);
		// Passes once the first page exists and its ImageView has a drawable.
		assertTrue("help image shown", waitFor(() -> pages.getChildCount() > 0
				&& ((ImageView) pages.getChildAt(0)).getDrawable() != null));
	}

	/** A formal account's grid (modules.xml downloaded from the server) has one 203 tile, and a click opens one screen. */
	@Test
	public void formalGridHasOneQuantityMapTileThatOpensOnce() throws Exception {
		CircleSteps.loggedIn(server, "13900000016", true);
		ReportSteps.modulesDownloaded();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.rl_maintab_work).performClick();
		waitFor(() -> main.findViewById(R.id.tblmain) != null
				&& ((TableLayout) main.findViewById(R.id.tblmain)).getChildCount() > 0);
		TableLayout grid = (TableLayout) main.findViewById(R.id.tblmain);
		// Collects every tile whose tag equals "203"; equals also rules out a tag that is null or
		// not a String.
		List<View> maps = new ArrayList<View>();
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				if ("203".equals(row.getChildAt(c).getTag())) {
					maps.add(row.getChildAt(c));
				}
			}
		}
		assertEquals(1, maps.size());

		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Empties the queue of started activities, so only the starts caused by the click below
		// are counted.
		while (app.getNextStartedActivity() != null) {
		}
		maps.get(0).performClick();
		assertNotNull(app.getNextStartedActivity());
		// A second poll returning null proves that the click started exactly one screen.
		assertNull(app.getNextStartedActivity());
	}

	/**
	 * The 名片夹 tile offers a scan or typing the card in; typed in, its customer form refuses an
	 * empty name, then the server holds the customer.
	 */
	@Test
	@Config(shadows = {ShadowEmbeddedActivities.class, ShadowRealTabs.RealTabActivity.class,
			ShadowRealTabs.RealTabHost.class, ShadowRealTabs.RealTabSpec.class})
	public void cardCaseTileTypesACustomerIn() throws Exception {
		String phone = "13900000016";
		CircleSteps.loggedIn(server, phone, true);
		CircleSteps.modulesDownloaded();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.rl_maintab_work).performClick();
		waitFor(() -> main.findViewById(R.id.tblmain) != null
				&& ((TableLayout) main.findViewById(R.id.tblmain)).getChildCount() > 0);
		((View) find((TableLayout) main.findViewById(R.id.tblmain), "名片夹").getParent()).performClick();
		// The popup offers a scan or typing in; handputin_ll is the typing-in option.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.handputin_ll).performClick();

		// The tab screen is built from the intent that the popup choice started.
		TsTabActivity tab = Robolectric.buildActivity(TsTabActivity.class, AccountSteps.started(TsTabActivity.class)).setup().get();
		// The form is the embedded activity behind the tab's current view, which the shadows in
		// @Config make real.
		BizActivity form = (BizActivity) tab.getTabHost().getCurrentView().getContext();
		// The top-right button submits; the first alert asks for confirmation.
		tab.findViewById(R.id.top_right_btn).performClick();
		FormSteps.confirm(FormSteps.alert());
		// After that confirmation, a second alert carries the refusal.
		AlertActivity refused = FormSteps.alert();
		assertEquals("客户名称不允许为空", FormSteps.message(refused));
		FormSteps.confirm(refused);
		// Nothing reaches the server while the name is empty.
		assertTrue(server.store().rows("form", phone, 0).isEmpty());

		FormSteps.type(form, "客户名称", "东城农资经营部");
		tab.findViewById(R.id.top_right_btn).performClick();
		FormSteps.confirm(FormSteps.alert());
		// Waits for the one record that this submit posts.
		assertTrue(waitFor(() -> server.store().rows("form", phone, 0).size() == 1));
		JsonObject record = server.store().rows("form", phone, 0).get(0).getAsJsonObject();
		// The record is stored under module 44, and its form XML carries the typed name as a value
		// attribute.
		assertEquals("44", record.get("moduleId").getAsString());
		assertTrue(record.get("xml").getAsString().contains("value=\"东城农资经营部\""));
	}

	/**
	 * Clicks the tile with the given label and returns the next intent the application started,
	 * failing if the label or the start is missing.
	 */
	private static Intent open(TableLayout grid, String text) {
		View tile = find(grid, text);
		assertNotNull(text, tile);
		((View) tile.getParent()).performClick();
		// Each call takes one intent off the shadow's queue, so repeated calls read the intents in
		// the order they were started.
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(text + " opened nothing", started);
		return started;
	}

	/**
	 * Lists the tile labels row by row, each row from left to right.
	 */
	private static List<String> tileTexts(ViewGroup grid) {
		List<String> texts = new ArrayList<String>();
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				texts.add(((TextView) row.getChildAt(c).findViewById(R.id.modules_id)).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Returns the label TextView of the first tile whose text matches, or null when none does.
	 */
	private static View find(ViewGroup grid, String text) {
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView tile = (TextView) row.getChildAt(c).findViewById(R.id.modules_id);
				if (text.equals(tile.getText().toString())) {
					return tile;
				}
			}
		}
		return null;
	}
}
