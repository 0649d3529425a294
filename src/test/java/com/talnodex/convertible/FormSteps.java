package com.talnodex.convertible;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talnodex.config.Config;
import com.talnodex.config.GlobalConstant;
import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.util.db.DbOperator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.talnodex.fuda.salemap.R;

/** Steps the form tests share: the app's alerts (AlertActivity) and the rows of a form. */
public final class FormSteps {

	private FormSteps() {
	}

	/**
	 * The app keeps its open databases in static caches, which outlive one test in this JVM while
	 * each test gets new data directories: let the app open its databases afresh, as a new process
	 * would (call it after the login mode is set).
	 */
	public static void freshDatabases() {
		DbOperator.removeDbInstance(GlobalConstant.DB_NAME_EXPERIENCE);
		DbOperator.removeDbInstance(Config.getDbName(RuntimeEnvironment.getApplication()));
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
		return row(screen.getWindow().getDecorView(), text);
	}

	public static View row(View root, String text) {
		View row = find(root, text);
		assertNotNull("no row " + text, row);
		return (View) row.getParent();
	}

	/** Types into the edit field of the row labelled text. */
	public static void type(Activity screen, String label, String value) {
		((TextView) row(screen, label).findViewById(R.id.txedit_edit)).setText(value);
	}

	/** Sets the date of the calendar field labelled label, as its date picker does. */
	public static void date(Activity screen, String label, String date) {
		((TextView) row(screen, label).findViewById(R.id.tscal_edit)).setText(date);
	}

	/** Opens the choice list of the search field labelled label (its right end) and picks choice. */
	public static void pick(Activity screen, String label, String choice) {
		View edit = row(screen, label).findViewById(R.id.tsets_edit);
		long t = SystemClock.uptimeMillis();
		float x = edit.getWidth() - 1;
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0);
		MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0);
		edit.dispatchTouchEvent(down);
		edit.dispatchTouchEvent(up);
		Dialog choices = ShadowDialog.getLatestDialog();
		assertNotNull("no choices for " + label, choices);
		ListView list = (ListView) findType(choices.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (find(list.getAdapter().getView(i, null, list), choice) != null) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(choice + " is not among the choices of " + label);
	}

	/** Fills the add form that the list screen opened, submits it and hands its answer back. */
	public static void addThroughTheForm(Activity list, String label, String name) {
		Intent asked = AccountSteps.started(DynamicIncreasedActivity.class);
		DynamicIncreasedActivity form = Robolectric.buildActivity(DynamicIncreasedActivity.class, asked).setup().get();
		type(form, label, name);
		form.findViewById(R.id.top_right_text).performClick();
		confirm(alert());
		confirm(alert());
		Shadows.shadowOf(list).receiveResult(asked, Shadows.shadowOf(form).getResultCode(), Shadows.shadowOf(form).getResultIntent());
	}

	private static View findType(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findType(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
