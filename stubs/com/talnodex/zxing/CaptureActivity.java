/*
 * Stand-in for the app's barcode scanner screen (com.talnodex.zxing.CaptureActivity), which read
 * codes with the device camera. This machine has no camera: the screen takes the code as typed
 * text and, on "确定", broadcasts it in the extra "result" on the action given in the extra
 * "action", which is where the caller's receiver listens.
 */
package com.talnodex.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String action = getIntent().getStringExtra("action");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		TextView tip = new TextView(this);
		tip.setText("本机没有相机, 请输入条码内容");
		root.addView(tip);
		final EditText code = new EditText(this);
		root.addView(code, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (action != null) {
					Intent result = new Intent(action);
					result.putExtra("result", code.getText().toString());
					sendBroadcast(result);
				}
				finish();
			}
		});
		root.addView(ok);
		setContentView(root);
	}
}
