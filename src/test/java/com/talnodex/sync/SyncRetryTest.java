package com.talnodex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talnodex.activity.FarmersListActivity;
import com.talnodex.convertible.FormSteps;
import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.report.ReportSteps;
import com.talnodex.server.MainStartUpHandler;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.util.db.DbOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync retry: the start-up's base sync fails for want of network; the open screen asks to retry; confirming syncs at once. */
@RunWith(RobolectricTestRunner.class)
public class SyncRetryTest extends AppTestCase {

	@Test
	public void confirmingTheRetryAlertSyncsTheBaseData() throws Exception {
		ReportSteps.ownerLoggedIn(server);
		JsonObject product = new JsonObject();
		product.addProperty("code", "P001");
		product.addProperty("name", "玉米种子");
		server.store().addRow("productV302", null, product);
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(FarmersListActivity.class).setup();

		// the start-up sync runs while the phone has no network
		int port = server.getPort();
		server.stop();
		new MainStartUpHandler(app, new Handler(Looper.getMainLooper())).sync();
		AlertActivity alert = FormSteps.alert();
		assertEquals("由于网络原因，数据同步未完成，请稍候重试。", FormSteps.message(alert));

		// the network is back; confirming syncs the base data at once
		server.listen(port);
		FormSteps.confirm(alert);
		assertTrue(waitFor(() -> DbOperator.getInstance(app).getCounts("select count(*) from v30_md_product") == 1));
	}
}
