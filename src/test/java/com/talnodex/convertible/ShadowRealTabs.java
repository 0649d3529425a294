package com.talnodex.convertible;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric replaces TabActivity and TabHost with simplified versions that neither use the
 * layout's TabHost nor embed the tabs' activities. These shadows implement nothing, so Android's
 * own TabActivity, TabHost and TabSpec run (together with ShadowEmbeddedActivities).
 */
public final class ShadowRealTabs {

	private ShadowRealTabs() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
