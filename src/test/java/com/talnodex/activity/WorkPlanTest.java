package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnodex.config.Config;
import com.talnodex.convertible.AahDynamicIncreasedActivity;
import com.talnodex.dao.WorkPlan;
import com.talnodex.convertible.FormSteps;
import com.talnodex.server.MainStartUpHandler;
import com.talnodex.server.WPlanHandler;
import com.talnodex.standin.server.Request;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.db.DbOperator;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.workinfo.CircleSteps;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

/** Work plans, from the work tab: a day's work is added through its form, started, and its record filled. */
@RunWith(RobolectricTestRunner.class)
public class WorkPlanTest extends AppTestCase {

	@Before
	public void signedIn() throws Exception {
		VisitSteps.loggedIn(server);
		// the work types come from the modules the parser holds when a start-up checks the
		// configuration: the first check after a login only downloads them, a later one (here)
		// stores the work types of module 8800
		Application app = RuntimeEnvironment.getApplication();
		ModuleParser.load(app);
		new MainStartUpHandler(app, new Handler(Looper.getMainLooper())).getMobileXmlConfig("");
		// Exactly one work type must be stored, because the add popup later clicks its only item.
		assertTrue(waitFor(() -> new WPlanHandler(app).getWorkPlanItems().size() == 1));
	}

	@Test
	public void workAddedForTodayIsStartedAndReachesTheServer() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.rl_maintab_work).performClick();
		// Switching to the work tab builds the module table; the wait ends once tblmain has rows.
		assertTrue(waitFor(() -> main.findViewById(R.id.tblmain) != null
				&& ((TableLayout) main.findViewById(R.id.tblmain)).getChildCount() > 0));
		((View) FormSteps.row(main, "工作计划").findViewById(R.id.modules_id).getParent()).performClick();
		WorkPlanActivity month = VisitSteps.open(WorkPlanActivity.class);
		GridView days = (GridView) month.findViewById(R.id.workplan_gridview);
		// The month grid holds 42 WorkPlan items, and isToday marks the cell that opens today's
		// list.
		assertTrue(waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 42));
		int today = -1;
		for (int i = 0; i < 42; i++) {
			if (((WorkPlan) days.getAdapter().getItem(i)).isToday()) {
				today = i;
			}
		}
		// Clicking the cell starts WorkPlanListActivity for that day, which open builds from the
		// last started intent.
		days.performItemClick(null, today, today);

		WorkPlanListActivity list = VisitSteps.open(WorkPlanListActivity.class);
		list.findViewById(R.id.workplan_add_btn).performClick();
		PopupWindow types = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		LinearLayout items = (LinearLayout) types.getContentView().findViewById(R.id.item_layout);
		// The popup lists the work types, and its first entry opens the form of the single stored
		// type.
		items.getChildAt(0).performClick();

		Intent fill = AccountSteps.started(AahDynamicIncreasedActivity.class);
		AahDynamicIncreasedActivity form = Robolectric.buildActivity(AahDynamicIncreasedActivity.class, fill).setup().get();
		FormSteps.type(form, "工作内容", "走访王府井商圈");
		form.findViewById(R.id.top_right_text).performClick();
		// Submitting raises two dialogs in turn, each of which is confirmed; the test waits for
		// the form row to reach the server before the result goes back to the list.
		FormSteps.confirm(FormSteps.alert());
		FormSteps.confirm(FormSteps.alert());
		assertTrue(waitFor(() -> server.store().rows("form", VisitSteps.PHONE, 0).size() == 1));
		// Handing back the form's result makes the list show the new work.
		Shadows.shadowOf(list).receiveResult(fill, Shadows.shadowOf(form).getResultCode(), Shadows.shadowOf(form).getResultIntent());

		ListView works = (ListView) list.findViewById(R.id.workplan_listview);
		assertTrue(waitFor(() -> works.getAdapter().getCount() == 1));
		// pulling the list down syncs the day's plans: the server gives the plan its content
		list.onRefreshBegin(null);
		// The refresh raises a dialog that has to be confirmed before the rows are read.
		FormSteps.confirm(FormSteps.alert());
		View row = VisitSteps.row(works, "走访王府井商圈");
		// The button reads 开始工作 until the work starts and 查看详情 once its record is in.
		assertEquals("开始工作", ((TextView) row.findViewById(R.id.workplan_btn)).getText().toString());
		row.findViewById(R.id.workplan_btn).performClick();

		// starting it sends the start with the device's position, then opens the work's record form
		assertTrue(waitFor(() -> VisitSteps.uplinks(server, "workplan").size() == 1));
		JsonObject start = VisitSteps.uplinks(server, "workplan").get(0);
		String code = server.store().rows("form", VisitSteps.PHONE, 0).get(0).getAsJsonObject().get("code").getAsString();
		// The start is tied to the plan by workPlanItemCode, which must equal the code of the form
		// row the server stored.
		assertEquals(code, Request.str(start, "workPlanItemCode"));
		// Only the leading digits of the device's latitude are checked.
		assertTrue(Request.str(start, "startLatitude").startsWith("39.91"));
		Intent record = AccountSteps.started(AahDynamicIncreasedActivity.class);
		assertEquals(2, record.getIntExtra("type", 0));
		AahDynamicIncreasedActivity done = Robolectric.buildActivity(AahDynamicIncreasedActivity.class, record).setup().get();
		FormSteps.type(done, "工作记录", "新开两家门店");
		done.findViewById(R.id.top_right_text).performClick();
		FormSteps.confirm(FormSteps.alert());
		FormSteps.confirm(FormSteps.alert());
		assertTrue(waitFor(() -> VisitSteps.uplinks(server, "workplan").size() == 2));
		// The second uplink is the end, and a non-empty endTime tells it apart from the start.
		assertTrue(Request.str(VisitSteps.uplinks(server, "workplan").get(1), "endTime").length() > 0);

		// back on the day's list, the work is done
		Shadows.shadowOf(list).receiveResult(record, Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
		// The row is found again inside the wait, since the list rebuilds its children when it
		// reloads.
		assertTrue(waitFor(() -> "查看详情".equals(((TextView) VisitSteps.row(works, "走访王府井商圈").findViewById(R.id.workplan_btn)).getText().toString())));
	}

	@Test
	public void deletingOneOfTomorrowsWorksLeavesTheOtherHereAndOnTheServer() {
		// plan_time takes a yyyy-MM-dd date, and tomorrow's local midnight gives tomorrow's date.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(VisitSteps.day(1)));
		plannedElsewhere("W1", day, "走访王府井商圈");
		plannedElsewhere("W2", day, "回访东单门店");
		VisitSteps.sync("v30_bd_workplan");

		WorkPlanListActivity list = tomorrowsList();
		ListView works = (ListView) list.findViewById(R.id.workplan_listview);
		assertEquals(2, works.getAdapter().getCount());

		View first = VisitSteps.row(works, "走访王府井商圈");
		// A long click puts the list into delete mode, where rows show delete_checkbox; the row is
		// looked up again because the list is laid out anew.
		works.getOnItemLongClickListener().onItemLongClick(works, first, works.getPositionForView(first), 0);
		((CheckBox) VisitSteps.row(works, "走访王府井商圈").findViewById(R.id.delete_checkbox)).setChecked(true);
		// The top right button deletes the ticked works: the list drops W1, and a workplanDel
		// uplink names it.
		list.findViewById(R.id.top_right_btn).performClick();

		assertTrue(waitFor(() -> works.getAdapter().getCount() == 1));
		VisitSteps.row(works, "回访东单门店");
		// Single quotes are stripped from the uplink's code text before it is compared with a list
		// naming only W1.
		assertEquals("[\"W1\"]", Request.str(VisitSteps.uplinks(server, "workplanDel").get(0), "code").replace("'", ""));
		// another phone syncing the day's plans gets only the one left
		DbOperator.removeDbInstance(Config.getDbName(RuntimeEnvironment.getApplication()));
		RuntimeEnvironment.getApplication().deleteDatabase(Config.getDbName(RuntimeEnvironment.getApplication()));
		DbOperator.getInstance(RuntimeEnvironment.getApplication()).initTableInfo();
		VisitSteps.sync("v30_bd_workplan");
		// The whole table is read: a single row, W2, shows that the server kept only the work that
		// was not deleted.
		Cursor left = DbOperator.getInstance(RuntimeEnvironment.getApplication()).query("v30_bd_workplan", null, null, null, null, null, null);
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("W2", left.getString(left.getColumnIndex("code")));
		left.close();
	}

	/** A pull-down while works are being chosen for deleting loads them afresh, unchosen: no row shows a tick. */
	@Test
	public void rowsChosenForDeletingShowTheChoiceOfTheirWorksAfterAPullDown() {
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(VisitSteps.day(1)));
		plannedElsewhere("W1", day, "走访王府井商圈");
		plannedElsewhere("W2", day, "回访东单门店");
		VisitSteps.sync("v30_bd_workplan");
		WorkPlanListActivity list = tomorrowsList();
		ListView works = (ListView) list.findViewById(R.id.workplan_listview);
		View first = VisitSteps.row(works, "走访王府井商圈");
		works.getOnItemLongClickListener().onItemLongClick(works, first, works.getPositionForView(first), 0);
		((CheckBox) VisitSteps.row(works, "走访王府井商圈").findViewById(R.id.delete_checkbox)).setChecked(true);

		// The list is refreshed while W1 is ticked; after the dialog is confirmed, both rows must
		// be unticked.
		list.onRefreshBegin(null);
		FormSteps.confirm(FormSteps.alert());
		assertFalse(((CheckBox) VisitSteps.row(works, "走访王府井商圈").findViewById(R.id.delete_checkbox)).isChecked());
		assertFalse(((CheckBox) VisitSteps.row(works, "回访东单门店").findViewById(R.id.delete_checkbox)).isChecked());
	}

	/** On a phone set to a language that writes a decimal comma, the calendar shows the hours of today's finished work. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "de-rDE")
	public void todaysFinishedHoursShowOnTheCalendarInACommaLocale() throws Exception {
		// Today's date is used so the finished hours fall in today's cell.
		plannedElsewhere("W1", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), "走访王府井商圈");
		// started and finished from the other phone, an hour and a half
		long now = System.currentTimeMillis();
		// 5,400,000 ms is 90 minutes, so the calendar should show 1.5 hours; the uplink is posted
		// straight to uplink.do with the account's phone as deviceId.
		CircleSteps.post(server, "uplinkdata/uplink.do", "uplinkStr", new JSONObject().put("type", "workplan").put("data", new JSONObject()
				.put("deviceId", VisitSteps.PHONE).put("workPlanItemCode", "W1").put("startTime", now - 5400000).put("endTime", now)));
		VisitSteps.sync("v30_bd_workplan");

		WorkPlanActivity month = Robolectric.buildActivity(WorkPlanActivity.class).setup().get();
		GridView days = (GridView) month.findViewById(R.id.workplan_gridview);
		assertTrue(waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 42));
		int today = -1;
		for (int i = 0; i < 42; i++) {
			if (((WorkPlan) days.getAdapter().getItem(i)).isToday()) {
				today = i;
			}
		}
		// getView builds the cell directly; under de-DE the duration must still read 1.5 with a
		// point, not 1,5.
		View cell = days.getAdapter().getView(today, null, days);
		assertEquals("1.5 小时", ((TextView) cell.findViewById(R.id.duration)).getText().toString());
	}

	/** From the month's calendar, tomorrow's list of works. */
	private static WorkPlanListActivity tomorrowsList() {
		WorkPlanActivity month = Robolectric.buildActivity(WorkPlanActivity.class).setup().get();
		GridView days = (GridView) month.findViewById(R.id.workplan_gridview);
		assertTrue(waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 42));
		int tomorrow = -1;
		for (int i = 0; i < 42; i++) {
			// A cell matches when its planDate text equals tomorrow's midnight in milliseconds,
			// the key VisitSteps.day gives; the last match wins.
			if (String.valueOf(VisitSteps.day(1)).equals(((WorkPlan) days.getAdapter().getItem(i)).getPlanDate())) {
				tomorrow = i;
			}
		}
		// Opening the day starts the list screen, which open builds from the started intent.
		days.performItemClick(null, tomorrow, tomorrow);
		return VisitSteps.open(WorkPlanListActivity.class);
	}

	/** A work plan of this user that the server holds: the plan form sent from another phone. */
	private void plannedElsewhere(String code, String day, String content) {
		JsonObject form = new JsonObject();
		form.addProperty("code", code);
		form.addProperty("moduleId", "8811");
		form.addProperty("modulesId", "8800");
		form.addProperty("name", "新增市场走访");
		// The xml sets the plan's fields by metadata column: code, category 8811, the name shown
		// as the work's content, and plan_time.
		form.addProperty("xml", "<module id=\"8811\" name=\"新增市场走访\">"
				+ "<item metadata_column_code=\"v30_bd_work_plan.code\" value=\"" + code + "\"/>"
				+ "<item metadata_column_code=\"v30_bd_work_plan.category\" value=\"8811\"/>"
				+ "<item metadata_column_code=\"v30_bd_work_plan.name\" value=\"" + content + "\"/>"
				+ "<item metadata_column_code=\"v30_bd_work_plan.plan_time\" value=\"" + day + "\"/></module>");
		// The form is stored under the account's phone, so the next sync of v30_bd_workplan brings
		// the plan down to the device.
		server.store().addRow("form", VisitSteps.PHONE, form);
	}
}
