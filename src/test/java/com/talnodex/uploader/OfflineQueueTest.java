/*
 * Checks that a form sent while the server is down is queued offline and delivered later by
 * AutoUploadOfflineService. A formal account first downloads modules.xml, which is then parsed.
 * The server is stopped, and a promotion form submitted from DynamicIncreasedActivity becomes one
 * queued request whose operation record turns failed. A new server is started on the same port and
 * the service is started through its action. The service sends the request, and the test checks
 * the stored form row, the emptied queue and the record turning successful.
 */
package com.talnodex.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.convertible.DynamicIncreasedActivity;
import com.talnodex.convertible.FormSteps;
import com.talnodex.entity.RequestInfo;
import com.talnodex.server.MainStartUpHandler;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.service.AutoUploadOfflineService;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.util.ModuleParser;
import com.talnodex.uploader.dao.DefaultRequestDao;
import com.talnodex.user.AccountSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cn.talnodex.fuda.salemap.R;


/**
 * A form submitted while the server can't be reached is kept as an offline request and
 * sent later by AutoUploadOfflineService.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest extends AppTestCase {

	private static final String USER = "13900000014";

	@Before
	public void paidAccountLoggedIn() {
		AccountSteps.loggedOut();
		PersistentSharedConfig.AccountInfo.setAccount(USER);
		// Login mode 2 is the formal mode that LoginTest's paid login asserts; the module download
		// below depends on a formal account.
		PersistentSharedConfig.LoginConfig.setLoginMode(2);
		FormSteps.freshDatabases();
	}

	@Test
	public void requestMadeOfflineIsKeptAndSentByTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a formal account's first sync downloads its modules.xml; the work tab then loads it
		new MainStartUpHandler(app, new Handler(Looper.getMainLooper())).getMobileXmlConfig("");
		// The file only appears after an HTTP callback runs on the main looper, so the test waits
		// instead of checking once.
		assertTrue(waitFor(() -> app.getFileStreamPath("modules.xml").exists()));
		ModuleParser.load(app);
		// The port is kept so the restarted server listens at the same address the app was already
		// using.
		int port = server.getPort();
		server.stop();

		// the promotion application, as the sales list opens it
		Intent add = new Intent(app, DynamicIncreasedActivity.class).putExtra("moduleid", "51")
				.putExtra("modulesid", "31").putExtra("titleName", "促销申请").putExtra("btnName", "提交");
		DynamicIncreasedActivity form = Robolectric.buildActivity(DynamicIncreasedActivity.class, add).setup().get();
		FormSteps.type(form, "促销主题", "夏季促销");
		FormSteps.date(form, "开始日期", "2026/06/01");
		FormSteps.date(form, "结束日期", "2026/06/30");
		// The title bar's right button submits the form; the alert that follows has to be
		// confirmed before the request is made.
		form.findViewById(R.id.top_right_text).performClick();
		FormSteps.confirm(FormSteps.alert());

		DefaultRequestDao queue = new DefaultRequestDao(app);
		MyOperatorRecordHandler records = new MyOperatorRecordHandler(app);
		// the queue's table exists once the upload thread saves its first request (null before)
		assertTrue(waitFor(() -> queue.getOfflineRequestInfo() != null && queue.getOfflineRequestInfo().size() == 1));
		// getFunction() holds the modulesid extra ("31"); the server row checked later carries the
		// moduleid extra ("51") as moduleId.
		RequestInfo kept = queue.getOfflineRequestInfo().get(0);
		assertEquals("31", kept.getFunction());
		// The operation record is a separate log of the same submission; get(0) assumes it is the
		// only record this test creates.
		assertTrue(waitFor(() -> MyOperatorRecordHandler.STATUS_FAILD.equals(records.queryOperRecords().get(0).getStatus())));

		// The new server's store starts empty, so the single form row checked below can only come
		// from the service's upload.
		server = StandInServer.start(port, null);
		// the start-up handler starts the service by its action
		Intent upload = new Intent("com.talnodex.AUTO_UPLOAD_SERVICE").setPackage(app.getPackageName());
		// Resolving the intent proves the manifest maps the action to AutoUploadOfflineService, so
		// building that class directly matches what would really start.
		assertEquals(AutoUploadOfflineService.class.getName(), app.getPackageManager().resolveService(upload, 0).serviceInfo.name);
		ServiceController<AutoUploadOfflineService> service = Robolectric.buildService(AutoUploadOfflineService.class, upload).create();
		service.startCommand(0, 1);
		assertTrue(waitFor(() -> server.store().rows("form", USER, 0).size() == 1));
		JsonObject record = server.store().rows("form", USER, 0).get(0).getAsJsonObject();
		assertEquals("51", record.get("moduleId").getAsString());
		// The uploaded record is flagged offline with "1", and its xml still holds the subject
		// typed before the server went down.
		assertEquals("1", record.get("offline").getAsString());
		assertTrue(record.get("xml").getAsString().contains("value=\"夏季促销\""));
		// The queue must empty and the record must turn successful, so the request is both
		// delivered and removed.
		assertTrue(waitFor(() -> queue.getOfflineRequestInfo().isEmpty()));
		assertTrue(waitFor(() -> MyOperatorRecordHandler.STATUS_SUCCESS.equals(records.queryOperRecords().get(0).getStatus())));
		service.destroy();
	}
}
