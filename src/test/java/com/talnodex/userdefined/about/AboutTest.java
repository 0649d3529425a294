/*
 * Tests the about section reached from the main screen's More tab, which MoreSteps logs in and
 * opens. Feedback with typed text and a camera photo must reach the server as one emplFeedback
 * uplink from this user, with the text and one file. Five icon taps and a code in the confirm
 * dialog must copy the databases under the app's external files folder and not to shared storage.
 * A release placed in a temporary folder is named to the server through a system property.
 * UpgradeService must download that release, and the about screen must then start an install
 * intent.
 */
package com.talnodex.userdefined.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.activity.UserFeedbackActivity;
import com.talnodex.camera.CameraActivity;
import com.talnodex.config.Config;
import com.talnodex.standin.server.Store;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.userdefined.setting.MoreSteps;
import com.talnodex.userdefined.upgrade.UpgradeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.talnodex.fuda.salemap.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** "about": feedback with a photo from the camera reaches the server; a newer release is downloaded and offered. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestCase {

	private static final String PHONE = "13900000403";

	@Test
	public void feedbackWithAPhotoReachesTheServer() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		AboutActivity about = MoreSteps.open(main, R.id.about_us_update, AboutActivity.class);
		UserFeedbackActivity feedback = MoreSteps.open(about, R.id.about_us_user_feedback, UserFeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("拜访记录保存后列表没有刷新");
		((EditText) feedback.findViewById(R.id.ev_telphone)).setText("13900000403");

		GridView photos = (GridView) feedback.findViewById(R.id.listview_user_feedback_img);
		// Item 0 of the photo grid opens a dialog whose take-photo button starts CameraActivity.
		photos.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent toCamera = AccountSteps.started(CameraActivity.class);
		Activity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
		// The shutter control is found by position, as the second child of the content view's
		// first child, so a layout change moves it.
		android.view.ViewGroup root = (android.view.ViewGroup) camera.findViewById(android.R.id.content);
		((android.view.ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
		// Robolectric does not return results between activities by itself, so the camera's result
		// is delivered to the feedback screen by hand.
		Shadows.shadowOf(feedback).receiveResult(toCamera, Activity.RESULT_OK, Shadows.shadowOf(camera).getResultIntent());
		// After one photo the grid counts 2, so it holds one item besides the photo, the same item
		// clicked at position 0 before any photo existed.
		assertEquals(2, photos.getAdapter().getCount());

		feedback.findViewById(R.id.user_feedback_commit).performClick();
		// uplinks() filters the store's uplinks by type under the store's lock; the commit is
		// asynchronous, so the test waits.
		assertTrue(waitFor(() -> !uplinks(server, "emplFeedback").isEmpty()));
		Store.Uplink up = uplinks(server, "emplFeedback").get(0);
		assertEquals(PHONE, up.user);
		assertTrue(up.body, up.body.contains("\"description\":\"拜访记录保存后列表没有刷新\""));
		assertEquals(1, up.files.size());
	}

	/** Five taps on the icon and the confirm code copy the app's databases into the app's own folder, not shared storage. */
	@Test
	public void debugCopyOfTheDatabasesStaysInTheAppsOwnFolder() throws Exception {
		MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		AboutActivity about = MoreSteps.open(main, R.id.about_us_update, AboutActivity.class);
		// Five taps on the icon open the confirm dialog read below.
		for (int i = 0; i < 5; i++) {
			about.findViewById(R.id.ic_launcher).performClick();
		}
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) Shadows.shadowOf(confirm).getView()).setText("123456");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> "拷贝数据成功!!".equals(ShadowToast.getTextOfLatestToast())));
		// The copy lies under getExternalFilesDir(null), in aTalnodex/ with the name
		// Config.getDbName gives; the same folder in shared storage must not exist.
		assertTrue(new File(about.getExternalFilesDir(null), "aTalnodex/" + Config.getDbName(about)).isFile());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "aTalnodex").exists());
	}

	/** The main screen starts the upgrade check; a newer release the server holds is downloaded and offered for install. */
	@Test
	public void newerReleaseIsDownloadedAndOfferedForInstall() throws Exception {
		File releases = Files.createTempDirectory("releases").toFile();
		// Known content in the release file lets the test compare the downloaded bytes later.
		Files.write(new File(releases, "1.1.apk").toPath(), "release 1.1".getBytes(StandardCharsets.UTF_8));
		// The server finds the releases folder through this system property; it is cleared in
		// finally so later tests don't see it.
		System.setProperty("standin.releases", releases.getPath());
		try {
			MainFragmentActivity main = MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
			Intent[] start = new Intent[1];
			// Started services are taken off one by one until UpgradeService appears; the array
			// lets the lambda hand the intent out.
			assertTrue(waitFor(() -> (start[0] = Shadows.shadowOf(main).getNextStartedService()) != null
					&& UpgradeService.class.getName().equals(start[0].getComponent().getClassName())));
			// Robolectric records the start but does not run the service, so it is created and
			// started by hand.
			Robolectric.buildService(UpgradeService.class, start[0]).create().startCommand(0, 1);
			// The download counts as finished once the state is STATE_TO_INSTALL_UPDATE; the file
			// at mApkDir + SAVENAME must then hold the release's bytes.
			assertTrue(waitFor(() -> UpgradeService.getUpgradeState(main) == UpgradeService.STATE_TO_INSTALL_UPDATE));
			assertEquals("release 1.1", new String(Files.readAllBytes(new File(UpgradeService.mApkDir + Config.SAVENAME).toPath()), StandardCharsets.UTF_8));

			AboutActivity about = MoreSteps.open(main, R.id.about_us_update, AboutActivity.class);
			assertEquals("新版本已下载，点击安装", ((TextView) about.findViewById(R.id.tv_update_state)).getText().toString());
			// In that state a tap on the update row starts an ACTION_VIEW intent with the APK MIME
			// type.
			about.findViewById(R.id.about_us_update).performClick();
			Intent install = Shadows.shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			System.clearProperty("standin.releases");
		}
	}
}
