/*
 * Screen shown after a successful payment. Its two button handlers both return to
 * MainFragmentActivity with the same flags.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.talnodex.fuda.salemap.R;

public class PaySuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_pay_success);
	}
	
	
	/**
	 * Public with a single View parameter, the form android:onClick handlers need. CLEAR_TOP drops
	 * any activities stacked above an existing MainFragmentActivity.
	 */
	public void backSettingCenter(View v){
		Intent intent = new Intent(this, MainFragmentActivity.class);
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
