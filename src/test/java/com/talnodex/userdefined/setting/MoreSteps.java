package com.talnodex.userdefined.setting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talnodex.activity.LoadingActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.login.LoginActivity;

import org.robolectric.Robolectric;

import cn.talnodex.fuda.salemap.R;

/** Steps the "more" tab tests share: log in through the login screen, open the tab, follow a click. */
public final class MoreSteps {

	private MoreSteps() {
	}

	/** Registers the account, logs in on the login screen (formal when paid), passes the loading screen's first sync and opens the main screen on the "more" tab. */
	public static MainFragmentActivity loggedInOnMoreTab(StandInServer server, String phone, String password, boolean paid) throws Exception {
		AccountSteps.loggedOut();
		AccountSteps.register(server, phone, password);
		if (paid) {
			server.markPaid(phone);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_in_tel)).setText(phone);
		((EditText) login.findViewById(R.id.log_in_passwords)).setText(password);
		login.findViewById(R.id.log_in_btn).performClick();
		int mode = paid ? 2 : 1;
		assertTrue(AppTestCase.waitFor(() -> PersistentSharedConfig.LoginConfig.getLoginMode() == mode));
		// the loading screen the login leads to: the first sync, then the main screen
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent toMain = AccountSteps.started(MainFragmentActivity.class);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, toMain).setup().get();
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
