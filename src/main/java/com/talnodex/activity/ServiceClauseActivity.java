/*
 * Shows the fixed terms-of-service layout without a title bar; the back button, the only thing
 * that responds to input, finishes the activity.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

/**
 * 服务条款页面（关于我们 → 服务条款）
 */
public class ServiceClauseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service_clause);
		TextView goBack = (TextView) findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		}
	}
}
