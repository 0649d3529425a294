package com.talnodex.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnofen.soslocation.UtilConverter;
import com.talnodex.dao.PointInfo;
import com.talnodex.server.MainStartUpHandler;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.standin.server.Store;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.workinfo.CircleSteps;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Steps the visit and plan tests share: an account, what the server holds, the app's own sync. */
final class VisitSteps {

	static final String PHONE = "13900000012";

	private VisitSteps() {
	}

	/**
	 * A registered formal account logged in on the login screen (the account is the user id the
	 * app sends as deviceId), its own database with the sync records set up.
	 */
	static void loggedIn(StandInServer server) throws Exception {
		CircleSteps.loggedIn(server, PHONE, true);
		// the first start-up after a login downloads the account's modules.xml
		Application app = RuntimeEnvironment.getApplication();
		new MainStartUpHandler(app, new Handler(Looper.getMainLooper())).getMobileXmlConfig("");
		if (!AppTestCase.waitFor(() -> app.getFileStreamPath("modules.xml").exists())) {
			throw new AssertionError("modules.xml not downloaded");
		}
	}

	/** A customer the server holds, placed at a GCJ-02 position of the map (stored in WGS-84, as the app keeps it). */
	static JsonObject customer(StandInServer server, String id, String code, String name, double gcjLat, double gcjLng) {
		double[] wgs = UtilConverter.gcj02ToWgs84(gcjLat, gcjLng);
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("code", code);
		o.addProperty("name", name);
		o.addProperty("name_py", code);
		o.addProperty("status", "0");
		o.addProperty("address", name + "门前");
		o.addProperty("coordinate", wgs[1] + "," + wgs[0]);
		o.addProperty("is_mark", "1");
		server.store().addRow("customerNewV40", null, o);
		return o;
	}

	/** A visit plan of this user that the server holds. */
	static void plan(StandInServer server, String code, long day, String customerCodes) {
		JsonObject o = new JsonObject();
		o.addProperty("id", code);
		o.addProperty("code", code);
		o.addProperty("planDate", String.valueOf(day));
		o.addProperty("customerCodes", customerCodes);
		server.store().addRow("v40SyncVisitPlan", PHONE, o);
	}

	/** Local midnight of today plus days, as the app keys its plans. */
	static long day(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, days);
		return c.getTimeInMillis();
	}

	/** The app's own sync of these tables from the server. */
	static void sync(String... tables) {
		AppTestCase.sync(tables);
	}

	/** Opens the screen the app started last (of that class). */
	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, AccountSteps.started(type)).setup().get();
	}

	/** Picks the named place on the position screen the app opened, presses 确定 and hands its answer back. */
	static void pickPlace(Activity caller, String placeName) {
		Intent asked = AccountSteps.started(InitiativeLocationActivity.class);
		Activity screen = Robolectric.buildActivity(InitiativeLocationActivity.class, asked).setup().get();
		ListView places = (ListView) screen.findViewById(R.id.listview);
		if (!AppTestCase.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0)) {
			throw new AssertionError("no places near the device");
		}
		int chosen = -1;
		ListAdapter listed = places.getAdapter();
		for (int i = 0; i < listed.getCount(); i++) {
			if (placeName.equals(((PointInfo) listed.getItem(i)).getPoiName())) {
				chosen = i;
			}
		}
		places.performItemClick(null, chosen, chosen);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		screen.findViewById(R.id.top_right_text).performClick();
		Shadows.shadowOf(caller).receiveResult(asked, Shadows.shadowOf(screen).getResultCode(),
				Shadows.shadowOf(screen).getResultIntent());
		AppTestCase.waitFor(() -> true);
	}

	/** The uplinks (uplink.do) of that type the server received, their data objects. */
	static List<JsonObject> uplinks(StandInServer server, String type) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		synchronized (server.store()) {
			for (Store.Uplink up : server.store().uplinks) {
				if (type.equals(up.type)) {
					out.add(JsonParser.parseString(up.body).getAsJsonObject().getAsJsonObject("data"));
				}
			}
		}
		return out;
	}

	/** Every text the view shows, in order. */
	static String texts(View view) {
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
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** The row of a list whose texts hold text, laid out as the list shows it. */
	static View row(ListView list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** Taps the row of a list whose texts hold text (its item click). */
	static void tick(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
	}
}
