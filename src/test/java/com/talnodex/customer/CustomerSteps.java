package com.talnodex.customer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnodex.config.Config;
import com.talnodex.config.GlobalConstant;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.standin.server.PaidAccounts;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.util.db.DbOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Steps the customer tests share: an account, what the server holds, the app's own sync. */
final class CustomerSteps {

	static final String PHONE = "13900000011";

	private CustomerSteps() {
	}

	/** A registered trial account, logged in on this phone, its sync records set up as the start-up sync does. */
	static void loggedIn(StandInServer server) throws Exception {
		loggedIn(server, false);
	}

	/** The same for a formal account (marked paid on the server, as only test code can). */
	static void loggedIn(StandInServer server, boolean formal) throws Exception {
		AccountSteps.loggedOut();
		AccountSteps.register(server, PHONE, "secret1");
		if (formal) {
			PaidAccounts.markPaid(server, PHONE);
		}
		PersistentSharedConfig.AccountInfo.setAccount(PHONE);
		PersistentSharedConfig.LoginConfig.setLoginMode(formal ? 2 : 1);
		// The app keeps its open databases in a static cache, which outlives one test in this JVM.
		DbOperator.removeDbInstance(formal ? Config.getDbName(RuntimeEnvironment.getApplication()) : GlobalConstant.DB_NAME_EXPERIENCE);
		DbOperator.getInstance(RuntimeEnvironment.getApplication()).initTableInfo();
	}

	/** A row the server holds for a downlink type, e.g. a customer ("customerNewV40"). */
	static JsonObject row(StandInServer server, String type, String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.addProperty(keyValues[i], keyValues[i + 1]);
		}
		server.store().addRow(type, null, o);
		return o;
	}

	/** A customer the server holds, with a contact. */
	static JsonObject customer(StandInServer server, String code, String name) {
		return row(server, "customerNewV40", "code", code, "name", name, "name_py", name, "status", "0",
				"contact_1_name", "张三", "contact_1_tel", "13800000001", "address", "历下区泉城路1号");
	}

	/** The app's own sync of these tables from the server. */
	static void sync(String... tables) {
		AppTestCase.sync(tables);
	}

	/** Opens the screen the app started last (of that class). */
	static <T extends Activity> T open(Class<T> type) {
		Intent intent = AccountSteps.started(type);
		return Robolectric.buildActivity(type, intent).setup().get();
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
}
