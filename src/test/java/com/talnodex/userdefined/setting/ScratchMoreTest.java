package com.talnodex.userdefined.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.user.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

@RunWith(RobolectricTestRunner.class)
public class ScratchMoreTest extends AppTestCase {
	@Test
	public void explore() throws Exception {
		AccountSteps.loggedOut();
		AccountSteps.register(server, "13900000401", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.log_in_tel)).setText("13900000401");
		((EditText) login.findViewById(R.id.log_in_passwords)).setText("secret1");
		login.findViewById(R.id.log_in_btn).performClick();
		waitFor(() -> PersistentSharedConfig.LoginConfig.getLoginMode() == 1);
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.rl_maintab_more).performClick();
		waitFor(() -> false);
		int[] ids = { R.id.info_self_person_rl, R.id.setting, R.id.about_us_update, R.id.info_buy_official_version, R.id.setting_system_state, R.id.setting_manual_sync };
		for (int id : ids) {
			try {
				main.findViewById(id).performClick();
				Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				System.out.println("SCRATCH click " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " -> " + next);
				if (next != null && next.getComponent() != null) {
					Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					Activity a = Robolectric.buildActivity(c, next).setup().get();
					System.out.println("SCRATCH opened " + a);
				}
			} catch (Throwable t) {
				System.out.println("SCRATCH fail " + id);
				t.printStackTrace(System.out);
			}
		}
		waitFor(() -> false);
		System.out.println("SCRATCH uplinks " + server.store().uplinks.size());
	}
}
