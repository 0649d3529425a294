/*
 * Base activity that gives subclasses the shared ImageLoader and reports every resume and pause to
 * ActionLog after the framework call.
 */
package com.talnodex.convertible;

import android.app.Activity;

import com.talnodex.application.ActionLog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PagerBizActivity extends Activity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onResume() {
		super.onResume();
		ActionLog.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActionLog.onPause(this);
	}
}
