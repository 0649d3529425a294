package com.talnodex.report;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.report.firstpage.ReportSubscription;
import com.talnodex.standin.server.PaidAccounts;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.db.DbOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

import cn.talnodex.fuda.salemap.R;

/** Steps the report tests share: a formal account and its colleagues, what their phones sent, the app's own sync. */
public final class ReportSteps {

	/** The boss: the account registered first in the enterprise. */
	public static final String OWNER = "13900000021";
	public static final String COLLEAGUE = "13900000022";

	private ReportSteps() {
	}

	/** The owner registered, marked paid on the server (test code only), logged in on this phone as start-up leaves it. */
	public static void ownerLoggedIn(StandInServer server) throws Exception {
		AccountSteps.loggedOut();
		register(server, OWNER, "王经理");
		PaidAccounts.markPaid(server, OWNER);
		PersistentSharedConfig.AccountInfo.setAccount(OWNER);
		PersistentSharedConfig.LoginConfig.setLoginMode(2);
		// The app keeps its open databases and the subscription list in static fields that outlive one test.
		DbOperator.removeDbInstance(Config.getDbName(RuntimeEnvironment.getApplication()));
		DbOperator.getInstance(RuntimeEnvironment.getApplication()).initTableInfo();
		ReportSubscription.clean();
	}

	/** Registers an account of the same enterprise, as its own phone does. */
	public static void register(StandInServer server, String phone, String name) throws Exception {
		post(server, "userlogin/sendSmsCode.do", "userLoginReqStr", json("account", phone, "reqType", "register"));
		JsonObject req = json("account", phone, "password", SplashUtils.getMD5Str("secret1"), "deviceId", "phone-" + phone,
				"verificationCode", server.lastSmsCode(phone), "name", name, "entName", "测试企业", "email", "", "apkType", "",
				"sysType", "0");
		post(server, "userlogin/registerEmplInfo.do", "userLoginReqStr", req);
	}

	/** A position the phone of that account uploaded (the timed location service's uplink). */
	public static void position(StandInServer server, String phone, long time, String provider, double lng, double lat) throws Exception {
		JsonObject loc = json("longitude", String.valueOf(lng), "latitude", String.valueOf(lat), "locationTime",
				String.valueOf(time), "radius", "30", "locationType", provider);
		JsonArray locations = new JsonArray();
		locations.add(loc);
		JsonObject data = json("deviceId", phone);
		data.add("locations", locations);
		JsonObject up = json("type", "gps");
		up.add("data", data);
		post(server, "uplinkdata/uplink.do", "uplinkStr", up);
	}

	/** A visit the phone of that account began at a customer at that time (uplink "visit", signType 0). */
	public static void visit(StandInServer server, String phone, String customer, long time) throws Exception {
		JsonObject data = json("deviceId", phone, "code", customer, "signType", "0", "lat", "36.66", "lng", "117.02",
				"visit_code", "v" + time + customer, "signTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(time));
		JsonObject up = json("type", "visit");
		up.add("data", data);
		post(server, "uplinkdata/uplink.do", "uplinkStr", up);
	}

	/** A store-check form the phone of that account sent about a customer: the stock of one product. */
	public static void stockForm(StandInServer server, String phone, String customer, String product, int amount) throws Exception {
		String xml = "<module id=\"582\" name=\"门店检查\" parentModulesId=\"582\">"
				+ "<item id=\"1\" type=\"tsText\" metadata_column_code=\"v30_bd_check.customer_code\" value=\"" + customer + "\"/>"
				+ "<item id=\"5828\" type=\"tsEditText\" metadata_column_code=\"v30_bd_stock.product\" value=\"" + product + "\"/>"
				+ "<item id=\"5829\" type=\"tsEditText\" metadata_column_code=\"v30_bd_stock.amount\" value=\"" + amount + "\"/>"
				+ "</module>";
		form(server, phone, xml);
	}

	/** A form the phone of that account sent (mobile/upload.do). */
	private static void form(StandInServer server, String phone, String xml) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.getHost() + StandInServer.SERVICE + "mobile/upload.do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("deviceId=" + phone + "&tsclientdata=" + URLEncoder.encode(xml, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		c.getInputStream().close();
	}

	/** A work plan for today that the phone of that account sent (form), then began and ended (uplinks "workplan"). */
	public static void workPlan(StandInServer server, String phone, String code, long began, long ended) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(began);
		String xml = "<module id=\"8801\" name=\"工作计划\" parentModulesId=\"8800\">"
				+ "<item id=\"1\" type=\"tsText\" metadata_column_code=\"v30_bd_work_plan.code\" value=\"" + code + "\"/>"
				+ "<item id=\"2\" type=\"tsDate\" metadata_column_code=\"v30_bd_work_plan.plan_time\" value=\"" + today + "\"/>"
				+ "<item id=\"3\" type=\"tsEditText\" metadata_column_code=\"v30_bd_work_plan.name\" value=\"拜访客户\"/>"
				+ "</module>";
		form(server, phone, xml);
		for (String[] step : new String[][] { { "startTime", String.valueOf(began) }, { "endTime", String.valueOf(ended) } }) {
			JsonObject up = json("type", "workplan");
			up.add("data", json("deviceId", phone, "workPlanItemCode", code, step[0], step[1]));
			post(server, "uplinkdata/uplink.do", "uplinkStr", up);
		}
	}

	/** A customer the server holds (visible to every account), with its level code. */
	public static void customer(StandInServer server, String code, String name, String level) {
		server.store().addRow("customerNewV40", null, json("code", code, "name", name, "name_py", name, "status", "0",
				"levels", level));
	}

	/** A customer level of the enterprise's dictionary. */
	public static void level(StandInServer server, String code, String text) {
		server.store().addRow("dictionary", null, json("id", code, "code", code, "text", text, "parent_code", "cust_levels",
				"status", "0"));
	}

	/** The app's own sync of these tables (as the start-up sync after login does). */
	public static void sync(String... tables) {
		AppTestCase.sync(tables);
	}

	/** The first start-up after a login downloads the account's modules.xml (the work tab's modules). */
	public static void modulesDownloaded() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.deleteFile("modules.xml");
		new com.talnodex.server.MainStartUpHandler(app, new android.os.Handler(android.os.Looper.getMainLooper())).getMobileXmlConfig("");
		if (!AppTestCase.waitFor(() -> app.getFileStreamPath("modules.xml").exists())) {
			throw new AssertionError("modules.xml not downloaded");
		}
	}

	/**
	 * Plays the system's part for the services the app started since the last call: each intent is
	 * resolved through the manifest (an action alone finds its service by intent-filter) and the
	 * service is created and given the intent. Returns how many ran.
	 */
	public static int runStartedServices() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		int ran = 0;
		Intent started;
		while ((started = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null) {
			android.content.pm.ResolveInfo found = app.getPackageManager().resolveService(started, 0);
			if (found == null) {
				throw new AssertionError("no service declared for " + started);
			}
			try {
				Class<? extends android.app.Service> type = Class.forName(found.serviceInfo.name).asSubclass(android.app.Service.class);
				Robolectric.buildService(type, started).create().startCommand(0, ++ran);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		return ran;
	}

	/** Opens the screen the app started last (of that class). */
	public static <T extends Activity> T open(Class<T> type) {
		Intent intent = AccountSteps.started(type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the main screen's work tab and taps the tile of that name once the tiles are shown. */
	public static void tapOnTheWorkTab(String name) {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.rl_maintab_work).performClick();
		TableLayout grid = (TableLayout) main.findViewById(R.id.tblmain);
		assertTrue(AppTestCase.waitFor(() -> tile(grid, name) != null));
		((View) tile(grid, name).getParent()).performClick();
	}

	/** The work tab's tile of that name, or null while it is not shown. */
	public static TextView tile(TableLayout grid, String text) {
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView tile = (TextView) row.getChildAt(c).findViewById(R.id.modules_id);
				if (tile != null && text.equals(tile.getText().toString())) {
					return tile;
				}
			}
		}
		return null;
	}

	/** Every text the view shows, in order, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	static JsonObject json(String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.addProperty(keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static String post(StandInServer server, String path, String field, JsonObject request) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.getHost() + StandInServer.SERVICE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write((field + "=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
