package com.talnodex.convertible;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.testsupport.AppTestCase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import cn.talnodex.fuda.salemap.R;

/** Steps the form tests share: the app's alerts (AlertActivity) and the rows of a form. */
public final class FormSteps {

	private FormSteps() {
	}

	/** Waits for the next alert the app shows and opens it (other started screens are passed over). */
	public static AlertActivity alert() {
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		Intent[] found = new Intent[1];
		AppTestCase.waitFor(() -> {
			Intent next;
			while ((next = app.getNextStartedActivity()) != null) {
				if (next.getComponent() != null && AlertActivity.class.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		assertNotNull("no alert shown", found[0]);
		return Robolectric.buildActivity(AlertActivity.class, found[0]).setup().get();
	}

	public static String message(AlertActivity alert) {
		return ((TextView) alert.findViewById(R.id.tvMessage)).getText().toString();
	}

	/** Presses the alert's confirm button and lets its callback run. */
	public static void confirm(AlertActivity alert) {
		alert.findViewById(R.id.btnDetermin).performClick();
		AppTestCase.waitFor(() -> true);
	}

	/** The row (a widget's layout) whose label reads text. */
	public static View row(Activity screen, String text) {
		View row = find(screen.getWindow().getDecorView(), text);
		assertNotNull("no row " + text, row);
		return (View) row.getParent();
	}

	/** Types into the edit field of the row labelled text. */
	public static void type(Activity screen, String label, String value) {
		((TextView) row(screen, label).findViewById(R.id.txedit_edit)).setText(value);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
