/*
 * Base screen for the library's activities that inflates the subclass layout, binds a shared set
 * of title-bar and search views by id, and works out two flags before handing control to the
 * subclass. onCreate calls getLayout, then binds views, sets isSaleManVersion and isPad, and only
 * then calls initView and initData, so subclasses can use these fields in both hooks. It also
 * holds one lazily built, non-cancelable progress dialog that subclasses show and dismiss.
 */
package com.norrero.orderlistlib.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.util.MetaDataUtils;

public abstract class BaseActivity extends Activity {

	/**
	 * These views are looked up by id in the subclass layout; top_left_text is used at once to
	 * attach a listener, so every layout must contain it.
	 */
	public TextView top_left_text, top_name;
	public TextView top_right_name;
	public ImageView search_iv;
	public TextView commit_tv;
	public EditText key_et;
	public TextView tv_cancel;
	protected boolean isPad = false;
	// 判断板本是否销售访问(销售访问独有业务处理)
	protected boolean isSaleManVersion ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findViewById below, because the views come from the layout the
		// subclass returns.
		setContentView(getLayout());

		top_left_text = (TextView) findViewById(R.id.top_left_text);
		top_name = (TextView) findViewById(R.id.top_name);
		top_left_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The top-left button ends the screen and reports it to the caller as cancelled.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		top_right_name = (TextView) findViewById(R.id.top_right_name);

		search_iv = (ImageView) findViewById(R.id.search_iv);

		commit_tv = (TextView) findViewById(R.id.commit_tv);

		key_et = (EditText) findViewById(R.id.key_et);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		
		// True only when the value from MetaDataUtils equals this one package-style string;
		// subclasses use it to pick different wording and steps.
		isSaleManVersion = MetaDataUtils.getAPPVersion(this).equals("cn.talnodex.fuda.salemap");
		
		try {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			double x = Math.pow(dm.widthPixels, 2);
			double y = Math.pow(dm.heightPixels, 2);
			// density*160 gives dots per inch, so this is the diagonal in inches; e.g. 1080x1920
			// at density 3 gives about 2203 / 480 ≈ 4.6, which stays below 6 and is not a pad.
			double diagonalInches = Math.sqrt(x + y) / (dm.density * 160);
			if (diagonalInches >= 6) isPad = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// initView runs before initData, so data setup can rely on views the subclass has already
		// bound.
		initView();
		initData();
	}

	public abstract void initView();

	public abstract void initData();

	public abstract int getLayout();

	private Dialog processDialog;
	private TextView tv_process_msg;
	
	/**
	 * The dialog is built once and reused; later calls only change the message, and show is
	 * skipped while it is already visible.
	 */
	protected void showProcessDialog(String msg) {
		if (processDialog == null) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			final int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
			final float density = dm.density;
			
			View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_process, null);
			tv_process_msg = (TextView) view.findViewById(R.id.tv_process_msg);
			processDialog = new Dialog(this, R.style.DialogNoTitle);
			processDialog.setContentView(view);
			processDialog.setCancelable(false);
			
			Window window = processDialog.getWindow();
			window.setGravity(Gravity.TOP);
			WindowManager.LayoutParams attrs = window.getAttributes();
	        // verticalMargin is a fraction of the window height, so this is about 220*density/3 px
	        // from the top; at density 3 and height 1920 that is 220 / 1920 ≈ 0.115.
	        attrs.verticalMargin = (220 * density / 3) / displayHeight;
	        window.setAttributes(attrs);
		}
		tv_process_msg.setText(msg);
		if (processDialog != null && !processDialog.isShowing())
			processDialog.show();
	}

	protected void dismissProcessDialog() {
		if (processDialog != null)
			processDialog.dismiss();
	}
}
