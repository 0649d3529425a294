/*
 * Screen shown after a failed payment. It offers either a retry with the same url or a return to
 * the main screen.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.talnodex.fuda.salemap.R;

public class PayFailActivity extends Activity {

	String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept so that payAgain can hand the same url back to OrderConfirmActivity.
		url = (String) getIntent().getSerializableExtra("url");
		
		setContentView(R.layout.activity_pay_fail);
	}
	
	
	/**
	 * The single View parameter fits the android:onClick handler signature. CLEAR_TOP removes any
	 * activities above an existing OrderConfirmActivity in the task.
	 */
	public void payAgain(View v){
		Intent intent = new Intent(this, OrderConfirmActivity.class);
		intent.putExtra("url", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void backHome(View v){
		Intent intent = new Intent(this, MainFragmentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

}
