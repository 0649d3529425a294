package com.talnodex.im;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.talnodex.activity.LoadingActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.login.LoginActivity;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.GesturePasswordUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import cn.talnodex.fuda.salemap.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Steps the messages tests share: colleagues on the server, a formal account logged in to the IM tab. */
public final class MessagesSteps {

	public static final String PASSWORD = "secret1";

	private MessagesSteps() {
	}

	/**
	 * A fresh IM store directory that the app's IM SDK and the stand-in server share (the system
	 * property both read).
	 */
	public static File freshImStore() throws IOException {
		File dir = Files.createTempDirectory("easemob-standin").toFile();
		System.setProperty("easemob.standin.dir", dir.getPath());
		return dir;
	}

	/** Registers an account of the test enterprise with its own name, as another phone would. */
	public static void colleague(StandInServer server, String phone, String name) throws Exception {
		post(server, "userlogin/sendSmsCode.do", new JSONObject().put("account", phone).put("reqType", "register"));
		JSONObject answer = post(server, "userlogin/registerEmplInfo.do", new JSONObject()
				.put("account", phone).put("password", SplashUtils.getMD5Str(PASSWORD))
				.put("deviceId", "another-phone").put("verificationCode", server.lastSmsCode(phone))
				.put("name", name).put("entName", "测试企业").put("email", "").put("apkType", "")
				.put("sysType", "0"));
		if (!"0".equals(answer.getString("result"))) {
			throw new IllegalStateException("registration refused: " + answer);
		}
	}

	/**
	 * From the login screen to the main screen: a formal account (marked paid by the test) logs in
	 * with its gesture lock turned off, the loading screen runs the first sync (with the IM step),
	 * and the main screen opens.
	 */
	public static MainFragmentActivity loggedIn(StandInServer server, String phone) {
		Application app = RuntimeEnvironment.getApplication();
		server.markPaid(phone);
		// this user turned the gesture lock off before (a setting kept per account)
		PersistentSharedConfig.AccountInfo.setAccount(phone);
		new GesturePasswordUtil().setGesturePasswordEnabled(app, false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_in_tel)).setText(phone);
		((EditText) login.findViewById(R.id.log_in_passwords)).setText(PASSWORD);
		login.findViewById(R.id.log_in_btn).performClick();

		// the loading text pulses without end: frames only as the clock moves
		ShadowChoreographer.setPaused(true);
		Robolectric.buildActivity(LoadingActivity.class, AccountSteps.started(LoadingActivity.class)).setup();
		Intent main = AccountSteps.started(MainFragmentActivity.class);
		return Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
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

	static boolean waitFor(java.util.function.BooleanSupplier condition) {
		return AppTestCase.waitFor(condition);
	}
}
