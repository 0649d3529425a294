package com.talnodex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talnodex.activity.GestureEditActivity;
import com.talnodex.activity.GestureVerifyActivity;
import com.talnodex.config.sharedconfig.CommonConfig;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.config.sharedconfig.RegisterTempInfo;
import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.register.SplashUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import cn.talnodex.fuda.salemap.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Steps the account tests share: server-side set-up, the activity the app starts next, drawing a gesture. */
public final class AccountSteps {

	private AccountSteps() {
	}

	/** The device id the app reads (ANDROID_ID: the host has no IMEI). */
	public static final String DEVICE_ID = "a1b2c3d4e5f60718";

	/**
	 * The app keeps its account and login settings in static SharedPreferences, which outlive one
	 * test in this JVM: each test starts from a logged-out app on a device with an id, and leaves
	 * the app logged out for the tests after it.
	 */
	public static void loggedOut() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		PersistentSharedConfig.sContext = RuntimeEnvironment.getApplication();
		PersistentSharedConfig.LoginConfig.getPreferences().edit().clear().commit();
		PersistentSharedConfig.AccountInfo.getPreferences().edit().clear().commit();
		CommonConfig.getPreferences().edit().clear().commit();
		RegisterTempInfo.getPreferences().edit().clear().commit();
		SplashUtils.isKickingOut = false;
	}

	/** Registers an account the way another phone would: an SMS code, then the registration with it. */
	public static void register(StandInServer server, String phone, String password) throws Exception {
		post(server, "userlogin/sendSmsCode.do", new JSONObject().put("account", phone).put("reqType", "register"));
		JSONObject answer = post(server, "userlogin/registerEmplInfo.do", new JSONObject()
				.put("account", phone).put("password", SplashUtils.getMD5Str(password))
				.put("deviceId", "another-phone").put("verificationCode", server.lastSmsCode(phone))
				.put("name", "测试员").put("entName", "测试企业").put("email", "").put("apkType", "")
				.put("sysType", "0"));
		if (!"0".equals(answer.getString("result"))) {
			throw new IllegalStateException("registration refused: " + answer);
		}
	}

	/** Logs the account in from another device. */
	public static JSONObject loginElsewhere(StandInServer server, String phone, String password) throws Exception {
		return post(server, "userlogin/login.do", new JSONObject().put("account", phone)
				.put("password", SplashUtils.getMD5Str(password)).put("deviceId", "another-phone"));
	}

	private static JSONObject post(StandInServer server, String path, JSONObject request) throws IOException, JSONException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.getHost() + StandInServer.SERVICE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("userLoginReqStr=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Waits for the app to start the named activity (others started meanwhile are passed over). */
	public static Intent started(String activityClass) {
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent[] found = new Intent[1];
		AppTestCase.waitFor(() -> {
			Intent next;
			while ((next = app.getNextStartedActivity()) != null) {
				if (next.getComponent() != null && activityClass.equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		if (found[0] == null) {
			throw new AssertionError(activityClass + " was not started");
		}
		return found[0];
	}

	public static Intent started(Class<? extends Activity> activityClass) {
		return started(activityClass.getName());
	}

	/**
	 * The gesture step after a login on a phone with no gesture yet, as the user passes it: the
	 * verify screen sends him to the edit screen, he confirms its notice, draws a gesture there
	 * twice and once more on the verify screen, which then opens the next screen (its start is
	 * returned).
	 */
	public static Intent firstGesture(Class<? extends Activity> next) {
		ActivityController<GestureVerifyActivity> verify = Robolectric.buildActivity(GestureVerifyActivity.class,
				started(GestureVerifyActivity.class)).setup();
		Intent request = started(GestureEditActivity.class);
		verify.pause();
		GestureEditActivity edit = Robolectric.buildActivity(GestureEditActivity.class, request).setup().get();
		Robolectric.buildActivity(AlertActivity.class, started(AlertActivity.class)).setup().get()
				.findViewById(R.id.btnDetermin).performClick();
		draw(edit, "1235");
		draw(edit, "1235");
		Shadows.shadowOf(verify.get()).receiveResult(request, Shadows.shadowOf(edit).getResultCode(),
				Shadows.shadowOf(edit).getResultIntent());
		verify.resume();
		AppTestCase.waitFor(() -> verify.get().findViewById(R.id.gesture_container).getWidth() > 0);
		draw(verify.get(), "1235");
		return started(next);
	}

	/** Draws a gesture on the screen's nine-dot pad, e.g. "1235" (1 top left, 9 bottom right). */
	public static void draw(Activity screen, String code) {
		ViewGroup container = (ViewGroup) screen.findViewById(R.id.gesture_container);
		View pad = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		float cell = pad.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < code.length(); i++) {
			int p = code.charAt(i) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(pad, t, action, cell * (p % 3) + cell / 2, cell * (p / 3) + cell / 2);
		}
		int last = code.charAt(code.length() - 1) - '1';
		touch(pad, t, MotionEvent.ACTION_UP, cell * (last % 3) + cell / 2, cell * (last / 3) + cell / 2);
	}

	private static void touch(View pad, long downTime, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		pad.dispatchTouchEvent(e);
		e.recycle();
	}
}
