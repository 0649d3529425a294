package com.talnodex.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnodex.splash.SplashActivity;
import com.talnodex.standin.server.ShippedData;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
import java.time.Duration;

/**
 * The program's start on this machine: Robolectric plays the Android host. It starts the
 * backend stand-in server (AppTestCase) holding the data file shipped with it (ShippedData),
 * creates the real Application, launches the launcher activity and follows each screen that the
 * app starts, printing what each screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTour extends AppTestCase {

	@Before
	public void shippedData() throws IOException {
		ShippedData.given(server);
	}

	@Test
	public void start() {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (int step = 0; step < 5 && screen != null; step++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			print(screen);
			Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				break;
			}
			try {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, next).setup().get();
			} catch (ClassNotFoundException e) {
				System.out.println("cannot open " + next.getComponent().getClassName());
				break;
			}
		}
	}

	static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		dump(screen.getWindow().getDecorView(), "  ");
	}

	private static void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent);
			}
		}
	}
}
