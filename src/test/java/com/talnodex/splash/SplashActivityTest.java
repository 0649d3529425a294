package com.talnodex.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.talnodex.userdefined.welcome.MainWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import cn.talnodex.fuda.salemap.R;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** A first run: the launcher leads to the welcome screen, which shows register, login and server buttons. */
	@Test
	public void firstRunLandsOnWelcomeScreenWithItsButtons() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainWelcomeActivity.class.getName(), next.getComponent().getClassName());

		MainWelcomeActivity welcome = Robolectric.buildActivity(MainWelcomeActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_log).getVisibility());
		assertEquals("注册", ((Button) welcome.findViewById(R.id.btn_wel_regist)).getText().toString());
		assertEquals("登录", ((Button) welcome.findViewById(R.id.btn_wel_login)).getText().toString());
		assertNotNull(welcome.findViewById(R.id.btn_url_modify));
	}
}
