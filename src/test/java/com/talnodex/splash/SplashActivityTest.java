package com.talnodex.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.CommonConfig;
import com.talnodex.userdefined.welcome.MainWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.talnodex.fuda.salemap.R;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * A first run: the launcher leads to the welcome screen; paged up to its last page, that page's
	 * animation plays to its end and the register, login and server buttons are there.
	 */
	@Test
	public void firstRunLandsOnWelcomeScreenWithItsButtons() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainWelcomeActivity.class.getName(), next.getComponent().getClassName());

		MainWelcomeActivity welcome = Robolectric.buildActivity(MainWelcomeActivity.class, next).setup().get();
		View pager = welcome.findViewById(R.id.pager_content);
		for (int page = 1; page <= 3; page++) {
			swipeUp(pager);
		}
		// the last page's animation: fades, the eye man rising, then his frames three times over
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		ImageView eyeMan = (ImageView) welcome.findViewById(R.id.wel4_eye_man);
		assertEquals(R.drawable.wel4_eye_man_1, Shadows.shadowOf(eyeMan.getDrawable()).getCreatedFromResId());
		assertTrue(welcome.findViewById(R.id.btn_wel_login).isClickable());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_log).getVisibility());
		assertEquals("注册", ((Button) welcome.findViewById(R.id.btn_wel_regist)).getText().toString());
		assertEquals("登录", ((Button) welcome.findViewById(R.id.btn_wel_login)).getText().toString());
		assertNotNull(welcome.findViewById(R.id.btn_url_modify));
	}

	/** The welcome screen's server button: a preset host, given without a scheme, is reached over https. */
	@Test
	public void serverPresetIsReachedOverHttps() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
		MainWelcomeActivity welcome = Robolectric.buildActivity(MainWelcomeActivity.class, next).setup().get();

		welcome.findViewById(R.id.btn_url_modify).performClick();
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		assertEquals("https://server.example", Config.getUrl());
		// CommonConfig caches its preferences statically, so the chosen host would outlive this test in this JVM.
		CommonConfig.setServerHost("");
	}

	/** A finger drawn up over most of the view's height, then the frames the screen draws as it settles. */
	private static void swipeUp(View view) {
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		for (int step = 0; step <= 6; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, down + step * 50, action, x, view.getHeight() * (0.9f - step * 0.13f), 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		// the host draws no frames here: draw them, as it would (a pager settles as it is drawn)
		Canvas frame = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 50; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.getRootView().draw(frame);
		}
	}
}
