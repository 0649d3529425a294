/*
 * Contact screen showing two phone entries; tapping either one opens the dialer with its number
 * filled in, then closes this screen. The layout comes from getLayout, and onCreate looks up both
 * text views right after super.onCreate, so they must exist by then.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.userdefined.BaseActivity;

public class ContactCustermServiceActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ContactCustermServiceActivity";
	private TextView about_text;
	private ImageView iv;
	private TextView tvPhone1;
	private TextView tvPhone2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tvPhone1 = (TextView) findViewById(R.id.tvPhone1);
		tvPhone2 = (TextView) findViewById(R.id.tvPhone2);
		tvPhone1.setOnClickListener(this);
		tvPhone2.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvPhone1:
			// ACTION_DIAL only opens the dialer with the number filled in and places no call;
			// finish removes this screen from the back stack.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ "4000000001"));
			startActivity(intent);
			finish();
			break;
		case R.id.tvPhone2:
			Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ "4000000002"));
			startActivity(intent2);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public int getLayout() {
		return R.layout.activity_contact_custermer_dialog;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

}
