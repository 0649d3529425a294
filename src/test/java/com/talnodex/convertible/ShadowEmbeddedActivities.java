package com.talnodex.convertible;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: the activities a TabActivity embeds in its tabs
 * (TabHost content given as an Intent). Each is created once per tab id, with the tab activity as
 * its parent, and its window is handed to the TabHost as Android does.
 */
@Implements(LocalActivityManager.class)
public class ShadowEmbeddedActivities {
	private Activity parent;
	private final Map<String, ActivityController<? extends Activity>> started =
			new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private String currentId;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	public Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = started.get(id);
		if (controller == null) {
			Class<? extends Activity> type;
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			controller = Robolectric.buildActivity(type, intent);
			Shadows.shadowOf(controller.get()).setParent(parent);
			// as on the early platforms the app was written for, the decor view of an embedded
			// activity has that activity as its context (TsTabActivity casts it back)
			ReflectionHelpers.setField(controller.get().getWindow(), "mUseDecorContext", false);
			// not made visible: its window's decor view goes into the tab content, not to a window
			controller.create().start().postCreate(null).resume();
			started.put(id, controller);
		}
		currentId = id;
		return controller.get().getWindow();
	}

	@Implementation
	public Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = started.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	public Activity getCurrentActivity() {
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	public String getCurrentId() {
		return currentId;
	}

	// the embedded activities follow their own life cycle here; the parent's calls change nothing
	@Implementation
	public void dispatchCreate(Bundle state) {
	}

	@Implementation
	public Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	public void dispatchResume() {
	}

	@Implementation
	public void dispatchPause(boolean finishing) {
	}

	@Implementation
	public void dispatchStop() {
	}

	@Implementation
	public HashMap<String, Object> dispatchRetainNonConfigurationInstance() {
		return null;
	}

	@Implementation
	public void removeAllActivities() {
		dispatchDestroy(true);
	}

	@Implementation
	public void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> controller : started.values()) {
			controller.pause().stop().destroy();
		}
		started.clear();
	}
}
