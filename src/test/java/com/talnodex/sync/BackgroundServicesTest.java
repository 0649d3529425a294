package com.talnodex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talnodex.server.MainStartUpHandler;
import com.talnodex.service.AutoReportSyncService;
import com.talnodex.service.AutoUploadOfflineService;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.userdefined.setting.MoreSteps;
import com.talnodex.dao.config.ConfigConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The start-up starts the timed services by their actions; the auto-sync service syncs once its interval has passed. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest extends AppTestCase {

	private static final String PHONE = "13900000406";

	@Test
	public void startUpStartsTheTimedServicesAndAutoSyncPullsAfterItsInterval() throws Exception {
		MoreSteps.loggedInOnMoreTab(server, PHONE, "secret1");
		Application app = RuntimeEnvironment.getApplication();
		// the loading screen starts the timed services once the first sync is done
		new MainStartUpHandler(app, new Handler(Looper.getMainLooper())).startService();
		Map<String, Intent> started = new HashMap<String, Intent>();
		Intent next;
		while ((next = Shadows.shadowOf(app).getNextStartedService()) != null) {
			if (next.getAction() != null) {
				started.put(next.getAction(), next);
			}
		}
		assertEquals(AutoSyncService.class.getName(), resolve(app, started.get("com.talnodex.AUTO_SYNC_SERVICE")));
		assertEquals(AutoReportSyncService.class.getName(), resolve(app, started.get("com.talnodex.REPORT_AUTO_SYNC_SERVICE")));
		assertEquals(AutoUploadOfflineService.class.getName(), resolve(app, started.get("com.talnodex.AUTO_UPLOAD_SERVICE")));

		// the first tick only arms the service; the sync runs when the interval has passed
		long synced = lastUpdate(app);
		Robolectric.buildService(AutoSyncService.class, started.get("com.talnodex.AUTO_SYNC_SERVICE")).create().startCommand(0, 1);
		Thread.sleep(1000);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(synced, lastUpdate(app));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ConfigConstant.getSyncInterval() * 60L + 1));
		assertTrue(waitFor(() -> lastUpdate(app) > synced));
	}

	/** When the client last pulled the products from the server (server time) */
	private static long lastUpdate(Application app) {
		return Long.parseLong(new SyncDbTools(app).queryUpdateTime("v30_md_product"));
	}

	private static String resolve(Application app, Intent intent) {
		assertNotNull(intent);
		return app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
	}
}
