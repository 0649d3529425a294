package com.talnodex.workinfo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnodex.activity.LoadingActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.standin.server.PaidAccounts;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.login.LoginActivity;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.db.DbOperator;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** Steps the tests of the work circle, notices, warnings and the module records share. */
public final class CircleSteps {

	private CircleSteps() {
	}

	/**
	 * A registered account (formal: marked paid on the server, as only test code can) logged in
	 * on this phone through the login screen, its sync records set up as the start-up sync does.
	 */
	public static void loggedIn(StandInServer server, String phone, boolean formal) throws Exception {
		AccountSteps.loggedOut();
		AccountSteps.register(server, phone, "secret1");
		if (formal) {
			PaidAccounts.markPaid(server, phone);
		}
		// The app keeps its open databases in a static cache, which outlives one test in this JVM.
		PersistentSharedConfig.AccountInfo.setAccount(phone);
		DbOperator.removeDbInstance(Config.getDbName(RuntimeEnvironment.getApplication()));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_in_tel)).setText(phone);
		((EditText) login.findViewById(R.id.log_in_passwords)).setText("secret1");
		login.findViewById(R.id.log_in_btn).performClick();
		assertTrue("logged in", AppTestCase.waitFor(() -> PersistentSharedConfig.LoginConfig.getLoginMode() == (formal ? 2 : 1)));
		AccountSteps.firstGesture(formal ? LoadingActivity.class : MainFragmentActivity.class);
		DbOperator.getInstance(RuntimeEnvironment.getApplication()).initTableInfo();
	}

	/** The modules file as the start after login downloads it (mobile/download.do), loaded as the work tab does. */
	public static void modulesDownloaded() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		try (InputStream in = app.getAssets().open(Config.FILE_MODULE_CONFIG);
				OutputStream out = app.openFileOutput(Config.FILE_MODULE_CONFIG, 0)) {
			out.write(in.readAllBytes());
		}
		ModuleParser.load(app);
	}

	/** What another phone's app posts: one form field holding a JSON request. */
	public static JSONObject post(StandInServer server, String path, String field, JSONObject request) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.getHost() + StandInServer.SERVICE + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write((field + "=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The app's own sync of these tables from the server. */
	public static void sync(String... tables) {
		final boolean[] done = new boolean[1];
		new AutoSynczation(RuntimeEnvironment.getApplication()).initalPart(tables, new SynchronizedListener() {
			@Override
			public void syncSuccess() {
				done[0] = true;
			}

			@Override
			public void syncFailure() {
				done[0] = true;
			}
		});
		assertTrue("synced", AppTestCase.waitFor(() -> done[0]));
	}

	/** A photo as the camera screen leaves it, handed back to the screen that opened the camera. */
	public static File takePhoto(Activity screen, String name) throws Exception {
		Intent camera = Shadows.shadowOf(screen).getNextStartedActivity();
		File photo = new File(screen.getFilesDir(), name);
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Shadows.shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("imgfilepath", photo.getPath()));
		return photo;
	}

	/** The first view under root showing exactly this text, or null. */
	public static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
