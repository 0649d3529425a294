/*
 * Shared steps for the approval tests. They register three accounts of one enterprise, log this
 * phone in as one of them, and post an application over HTTP as if from the applicant's other
 * phone. They also read the rows the server holds and drive the approval list, its detail screen
 * and a picker started for a result. Tests call colleagues first, then onThisPhone or an IM login,
 * then appliedElsewhere, and only after that open the approval screen, so its sync finds the
 * application. The screen helpers poll with waitFor and throw AssertionError when the expected
 * rows or screens never appear.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnodex.config.GlobalConstant;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.standin.server.Store;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.login.LoginActivity;
import com.talnodex.util.db.DbOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import cn.talnodex.fuda.salemap.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Steps the approval tests share: three colleagues of one enterprise, a phone, the approval screen. */
final class ApprovalSteps {

	/**
	 * The phone numbers double as login names and, through code, as employee codes; all three
	 * accounts share one password.
	 */
	static final String APPLICANT = "13900000021";
	static final String APPROVER = "13900000022";
	static final String COLLEAGUE = "13900000023";
	static final String PASSWORD = "secret1";

	private ApprovalSteps() {
	}

	/** Registers the three (one enterprise) and gives them their names. */
	static void colleagues(StandInServer server) throws Exception {
		AccountSteps.register(server, APPLICANT, PASSWORD);
		AccountSteps.register(server, APPROVER, PASSWORD);
		AccountSteps.register(server, COLLEAGUE, PASSWORD);
		// Names are written straight into the server's account store after registration; the list
		// rows and detail texts the tests expect are built from them.
		server.store().accounts.get(APPLICANT).name = "张三";
		server.store().accounts.get(APPROVER).name = "李四";
		server.store().accounts.get(COLLEAGUE).name = "王五";
	}

	/** The employee code the server gives the account. */
	static String code(StandInServer server, String phone) {
		// The server's employee code equals the phone number, so an application's flow is a
		// comma-joined list of phone numbers.
		return phone;
	}

	/** This phone, logged in as that account (login screen), with its colleagues synced (IM step). */
	static void onThisPhone(String phone) throws Exception {
		// Resets what an earlier login left behind: the event bus, the session, and the cached
		// database instance before its file is deleted, so the next getInstance opens an empty
		// database for this account.
		AppTestCase.freshEventBus();
		AccountSteps.loggedOut();
		DbOperator.removeDbInstance(GlobalConstant.DB_NAME_EXPERIENCE);
		RuntimeEnvironment.getApplication().deleteDatabase(GlobalConstant.DB_NAME_EXPERIENCE);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_in_tel)).setText(phone);
		((EditText) login.findViewById(R.id.log_in_passwords)).setText(PASSWORD);
		login.findViewById(R.id.log_in_btn).performClick();
		AccountSteps.firstGesture(MainFragmentActivity.class);
		// Creates the tables in the fresh database before the IM sync writes into it.
		DbOperator.getInstance(RuntimeEnvironment.getApplication()).initTableInfo();
		// done[0] records that the callback ran and done[1] holds its result; an array is used
		// because the lambda cannot assign a local variable.
		final boolean[] done = new boolean[2];
		new AutoSynczation(RuntimeEnvironment.getApplication(), (result, msg) -> {
			done[0] = true;
			done[1] = result;
		}).initalSyncIM("im");
		// Throws if the sync times out or reports failure, so no test runs against an unsynced
		// contact list.
		if (!AppTestCase.waitFor(() -> done[0]) || !done[1]) {
			throw new AssertionError("IM sync failed");
		}
	}

	/** An application the applicant sent from another phone (saveExamine.do): a day's leave for the approvers. */
	static String appliedElsewhere(StandInServer server, String reason, String... approvers) throws Exception {
		// Approvers are turned into codes in the order given; passing approver then colleague
		// gives the flow "approver-code,colleague-code".
		List<String> flow = new ArrayList<String>();
		for (String a : approvers) {
			flow.add(code(server, a));
		}
		long start = System.currentTimeMillis();
		// The application code is the applicant's enterprise code, an underscore and the current
		// milliseconds; the same milliseconds also serve as the leave's start.
		String code = server.store().accounts.get(APPLICANT).entCode + "_" + start;
		JsonObject obj = new JsonObject();
		obj.addProperty("employee_code", code(server, APPLICANT));
		obj.addProperty("code", code);
		obj.addProperty("type", "1");
		obj.addProperty("flow", String.join(",", flow));
		obj.addProperty("leave_type", "1");
		obj.addProperty("start_time", String.valueOf(start));
		// The end is the start plus 24 × 3,600,000 ms, that is 86,400,000 ms or one day later;
		// out_day_num is sent as 24.
		obj.addProperty("end_time", String.valueOf(start + 24 * 3600000L));
		obj.addProperty("reason", reason);
		obj.addProperty("out_day_num", "24");
		// Wraps the application in the request envelope, with the applicant as both device and
		// account.
		JsonObject req = new JsonObject();
		req.addProperty("deviceId", APPLICANT);
		req.addProperty("account", APPLICANT);
		req.addProperty("entCode", server.store().accounts.get(APPLICANT).entCode);
		req.add("obj", obj);
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.getHost() + StandInServer.SERVICE
				+ "v40Examine/saveExamine.do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			// The whole JSON request travels as one form field, URL-encoded as UTF-8.
			out.write(("userExamineReqStr=" + URLEncoder.encode(req.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		// getResponseCode completes the exchange, and any status other than 200 fails the test.
		if (c.getResponseCode() != 200) {
			throw new AssertionError("saveExamine answered " + c.getResponseCode());
		}
		return code;
	}

	/** The application (or a reply) the server holds, by its code. */
	static JsonObject held(StandInServer server, String type, String key, String value) {
		// Scans while holding the store's lock and returns the stored object itself. That is the
		// first row of the type whose key field, read as a string, equals value. It returns null
		// when the type has no rows or none of them match.
		synchronized (server.store()) {
			List<Store.Row> rows = server.store().rows.get(type);
			if (rows != null) {
				for (Store.Row row : rows) {
					if (row.data.has(key) && value.equals(row.data.get(key).getAsString())) {
						return row.data;
					}
				}
			}
		}
		return null;
	}

	/** The approval screen, synced with the server (the first page's sync and reload). */
	static ApplyAndApproveActivity openApprovals(Intent intent) {
		ApplyAndApproveActivity screen = Robolectric.buildActivity(ApplyAndApproveActivity.class, intent).setup().get();
		// Waits until the progress dialog shown during the screen's first sync has closed.
		AppTestCase.waitFor(() -> false == com.talnodex.exreport.widget.AlertDialogWidget.getInstance(screen).isProgressShowing());
		return screen;
	}

	/** The list of the page (0 my applications, 1 waiting for my approval) once it shows rows. */
	static ListView page(ApplyAndApproveActivity screen, int page) {
		// Clicking the tab selects the page: 0 gives the applicant's own list, and any other value
		// gives the approval list.
		screen.findViewById(page == 0 ? R.id.tv_apply : R.id.tv_approve).performClick();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_apply_approve);
		// The fragment is taken from the pager's adapter by index, and its list is looked up only
		// once the fragment's view exists.
		Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		ListView[] list = new ListView[1];
		AppTestCase.waitFor(() -> {
			if (fragment.getView() != null) {
				list[0] = (ListView) fragment.getView().findViewById(R.id.lv_apply);
			}
			// The page counts as ready only when the list exists and has at least one row, so this
			// helper cannot be used to inspect an empty page.
			return list[0] != null && list[0].getAdapter().getCount() > 0;
		});
		if (list[0] == null || list[0].getAdapter().getCount() == 0) {
			throw new AssertionError("page " + page + " shows no applications");
		}
		return list[0];
	}

	/** Title and summary of a row of the list. */
	static String row(ListView list, int position) {
		// Builds a fresh row view from the adapter rather than using the one on screen, so the
		// text comes straight from the adapter's data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.aa_title)).getText() + " / " + ((TextView) row.findViewById(R.id.aa_summary)).getText();
	}

	/** Taps the row and opens the detail screen it starts. */
	static ApproveDetailActivity openRow(ListView list, int position) {
		// The click only records the start of the detail screen; started fetches that intent, and
		// the screen is then built from it by hand.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent intent = AccountSteps.started(ApproveDetailActivity.class);
		return Robolectric.buildActivity(ApproveDetailActivity.class, intent).setup().get();
	}

	/**
	 * Runs the screen that from started for a result: opens it, lets the user act on it, and hands
	 * its result back to from.
	 */
	static <T extends Activity> T forResult(Activity from, Class<T> type, Consumer<T> user) {
		ShadowActivity shadow = Shadows.shadowOf(from);
		// Takes the next recorded start-for-result off the shadow, and fails unless that start
		// targets type.
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		if (started == null || !type.getName().equals(started.intent.getComponent().getClassName())) {
			throw new AssertionError(type.getSimpleName() + " was not started for a result");
		}
		T screen = Robolectric.buildActivity(type, started.intent).setup().get();
		user.accept(screen);
		ShadowActivity result = Shadows.shadowOf(screen);
		// Hands the picker's result code and data back to from, which runs from's onActivityResult
		// as if the picker had finished.
		shadow.receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
		return screen;
	}

	/** The row of a friend picker (GroupMemberSelectActivity) that shows the name. */
	static void tapFriend(Activity picker, String name) {
		ListView list = (ListView) picker.findViewById(R.id.pick_friends);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Matches any row whose visible text contains name, taps the first such row and stops.
			if (texts(row).contains(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not offered");
	}

	/**
	 * Collects the visible text of a view tree in depth-first order, with each TextView's text
	 * followed by a newline.
	 */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
