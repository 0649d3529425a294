package com.talnodex.report;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The app targets API 19, where a service may be started by its action alone (the platform finds
 * it through the manifest's intent-filter); Robolectric refuses such intents whatever the target.
 * This shadow lets an action that the manifest declares through, as the platform does for the app.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowImplicitServices extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (service.getComponent() == null && service.getPackage() == null) {
			ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveService(service, 0);
			if (found != null) {
				service.setPackage(found.serviceInfo.packageName);
			}
		}
		super.validateServiceIntent(service);
	}
}
