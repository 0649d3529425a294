package com.talnodex.testsupport;

import android.os.Looper;

import com.lidroid.xutils.DbUtils;
import com.talnodex.report.firstpage.ReportSubscription;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.standin.server.Store;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.user.AccountSteps;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the stand-in server: a fresh server for each test
 * at the address the app's own setting gives (assets/config.properties, 127.0.0.1:18080), and the
 * app logged out before and after each test.
 */
public abstract class AppTestCase {

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		freshEventBus();
		freshDatabases();
		AccountSteps.loggedOut();
		server = StandInServer.start(StandInServer.DEFAULT_PORT, null);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
		AccountSteps.loggedOut();
	}

	/**
	 * EventBus's default bus is static and outlives one test in this JVM: its main-thread poster
	 * stays "active" when a test ends with an event still queued on the (then reset) main looper,
	 * and never delivers again. Each test gets a bus of its own.
	 */
	public static void freshEventBus() throws Exception {
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
	}

	/**
	 * The app's database helpers (DbOperator, xUtils' DbUtils) keep open databases in static maps
	 * that outlive one test, SharedPreferenceTools its settings (e.g. whether base data was ever
	 * synced) and ReportSubscription the report subscriptions it read in static instances: each
	 * test opens its databases and settings anew.
	 */
	public static void freshDatabases() throws Exception {
		for (Object[] cache : new Object[][] { { DbOperator.class, "operatorMap" }, { DbUtils.class, "DAO_MAP" } }) {
			Field field = ((Class<?>) cache[0]).getDeclaredField((String) cache[1]);
			field.setAccessible(true);
			((Map<?, ?>) field.get(null)).clear();
		}
		Field settings = SharedPreferenceTools.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		ReportSubscription.clean();
	}

	/** The app's own sync of these tables from the server; fails unless the sync succeeds. */
	public static void sync(String... tables) {
		final boolean[] done = new boolean[2];
		new AutoSynczation(RuntimeEnvironment.getApplication()).initalPart(tables, new SynchronizedListener() {
			@Override
			public void syncSuccess() {
				done[0] = done[1] = true;
			}

			@Override
			public void syncFailure() {
				done[0] = true;
			}
		});
		if (!AppTestCase.waitFor(() -> done[0]) || !done[1]) {
			throw new AssertionError("sync of " + String.join(",", tables) + " failed");
		}
	}

	/** The uplinks (uplink.do) of that type the server received. */
	public static List<Store.Uplink> uplinks(StandInServer server, String type) {
		List<Store.Uplink> out = new ArrayList<Store.Uplink>();
		synchronized (server.store()) {
			for (Store.Uplink up : server.store().uplinks) {
				if (type.equals(up.type)) {
					out.add(up);
				}
			}
		}
		return out;
	}

	/** Runs the main looper (and so the HTTP callbacks it gets) until the condition holds, at most ten seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
	}
}
