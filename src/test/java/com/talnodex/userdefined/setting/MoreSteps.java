package com.talnodex.userdefined.setting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.talnodex.activity.LoadingActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.Config;
import com.talnodex.config.GlobalConstant;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.server.MainStartUpHandler;
import com.talnodex.standin.server.PaidAccounts;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.login.LoginActivity;
import com.talnodex.util.db.DbOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.talnodex.fuda.salemap.R;

/** Steps the "more" tab tests share: log in through the login screen, open the tab, follow a click. */
public final class MoreSteps {

	private MoreSteps() {
	}

	/**
	 * Registers the account, marks it paid (test code only), logs in on the login screen as a formal
	 * account, runs the loading screen's first sync and opens the main screen on the "more" tab.
	 */
	public static MainFragmentActivity loggedInOnMoreTab(StandInServer server, String phone, String password) throws Exception {
		AccountSteps.loggedOut();
		// the app keeps its databases open in statics that outlive one test: open them anew
		DbOperator.removeDbInstance(GlobalConstant.DB_NAME_EXPERIENCE);
		DbOperator.removeDbInstance(Config.getDbName(RuntimeEnvironment.getApplication()));
		AccountSteps.register(server, phone, password);
		PaidAccounts.markPaid(server, phone);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_in_tel)).setText(phone);
		((EditText) login.findViewById(R.id.log_in_passwords)).setText(password);
		login.findViewById(R.id.log_in_btn).performClick();
		assertTrue(AppTestCase.waitFor(() -> PersistentSharedConfig.LoginConfig.getLoginMode() == 2));
		AccountSteps.firstGesture(LoadingActivity.class);
		// the first sync the loading screen runs after login (its start-up handler, without its animation)
		MainStartUpHandler startUp = new MainStartUpHandler(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
		startUp.sync();
		assertTrue(AppTestCase.waitFor(startUp::hasSyncCompleteSuccess));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.rl_maintab_more).performClick();
		return main;
	}

	/** Clicks the view and opens the activity the click starts. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
		from.findViewById(viewId).performClick();
		Intent next = AccountSteps.started(expected);
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
