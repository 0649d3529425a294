/*
 * Shows preset labels for one kind of contact field and returns the label the user picks or types
 * to the caller. The "id" extra selects the field kind (phone, mail, department, address, website,
 * birthday, social), and addAllCtrls inflates one row per preset label for it. The "pos" extra
 * passes through unchanged. Tapping a row, or confirming a non-blank custom label in the dialog
 * opened by the more button, goes through backByResult, which closes the activity and returns the
 * label.
 */
package com.talnodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.userdefined.BaseActivity;

public class ContactLabelActivity extends BaseActivity {
	private LinearLayout llPhone;
	/**
	 * Field-kind view id from the "id" extra, -1 when absent; echoed back in the result.
	 */
	private int mId;
	/**
	 * Position from the "pos" extra, -1 when absent; returned unchanged so the caller can place
	 * the label.
	 */
	private int mPos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// addAllCtrls writes to topTitle and llPhone, so both views must already be set when this
		// runs.
		initData();
	}
	
	@Override
	public int getLayout() {
		return R.layout.contact_label;
	}

	@Override
	public void initView() {
		findViewById(R.id.top_left_imgBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		llPhone = (LinearLayout) findViewById(R.id.ll_phone);
		findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showLabelDialog();
			}
		});
	}

	@Override
	public void initData() {
		Intent data = this.getIntent();
		mId = data.getIntExtra("id", -1);
		mPos = data.getIntExtra("pos", -1);
		this.addAllCtrls(mId);
	}
	
	private void addAllCtrls(int id) {
		// An id matching no case leaves the title unset and the list empty, as with the default
		// -1; only the more button's custom label can then produce a result.
		switch(id) {
		case R.id.add_phone:
			this.topTitle.setText("电话");
			this.addCtrl("移动电话");
			this.addCtrl("个人电话");
			this.addCtrl("工作电话");
			this.addCtrl("个人传真");
			this.addCtrl("工作传真");
			this.addCtrl("其它");
			break;
		case R.id.add_mail:
			this.topTitle.setText("邮箱");
			this.addCtrl("工作邮箱");
			this.addCtrl("个人邮箱");
			this.addCtrl("其它");
			break;
		case R.id.add_dep:
			this.topTitle.setText("部门");
			this.addCtrl("部门");
			break;
		case R.id.add_addr:
			this.topTitle.setText("地址");
			this.addCtrl("公司");
			this.addCtrl("个人");
			this.addCtrl("其它");
			break;
		case R.id.add_website:
			this.topTitle.setText("网站");
			this.addCtrl("公司网站");
			this.addCtrl("个人网站");
			this.addCtrl("其它");
			break;
		case R.id.add_birthday:
			this.topTitle.setText("生日");
			this.addCtrl("生日");
			this.addCtrl("农历生日");
			break;
		case R.id.add_social:
			this.topTitle.setText("社交");
			this.addCtrl("微信");
			this.addCtrl("QQ");
			this.addCtrl("新浪微博");
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	void addCtrl(String result) {
		LinearLayout ctrl = (LinearLayout) View
				.inflate(context, R.layout.contact_label_item, null);
		llPhone.addView(ctrl);
		TextView phone_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
		phone_tv.setText(result);
		phone_tv.setOnClickListener(new ChooseListener(result));
	}
	
	/**
	 * Each row gets its own instance holding its label, so every row returns its own text.
	 */
	class ChooseListener implements View.OnClickListener {
		String mResult;
		
		public ChooseListener(String param) {
			this.mResult = param;
		}
		
		@Override
		public void onClick(View v) {
			backByResult(mResult);
		}
	}
	
	void showLabelDialog() {
		final Dialog adDetailDlg = new Dialog(this, R.style.MyDialog);
		adDetailDlg.setContentView(R.layout.contact_label_dialog);
		adDetailDlg.setCanceledOnTouchOutside(true);
		
		Window localWindow = adDetailDlg.getWindow();
		localWindow.setGravity(Gravity.CENTER);
		DisplayMetrics localDisplayMetrics = context
				.getResources().getDisplayMetrics();
		WindowManager.LayoutParams localLayoutParams = localWindow
				.getAttributes();
		// The dialog spans 90% of screen width, e.g. a 1080 px wide screen gives 972 px; height -2
		// is WRAP_CONTENT.
		localLayoutParams.width = (int) (0.9 * localDisplayMetrics.widthPixels);
		localLayoutParams.height = -2;
		localWindow.setAttributes(localLayoutParams);
		adDetailDlg.show();
		
		final EditText label_tv = (EditText) adDetailDlg.findViewById(R.id.tv_label);
        final TextView error_tv = (TextView) adDetailDlg.findViewById(R.id.tv_error);
		label_tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Hides the empty-label error as soon as the user edits the text again.
				error_tv.setVisibility(View.INVISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		Button cancelBtn = (Button) adDetailDlg.findViewById(R.id.btnCancel);
		Button sureBtn = (Button) adDetailDlg.findViewById(R.id.btnDetermin);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adDetailDlg.dismiss();
			}
		});
		
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so a label of only spaces counts as empty: the dialog stays
				// open and the error is shown.
				String val = label_tv.getText().toString().trim();
				if(val.isEmpty()) {
					error_tv.setText("标签不能为空哦");
					error_tv.setVisibility(View.VISIBLE);
				} else {
					adDetailDlg.dismiss();
					backByResult(val);
				}
			}
		});
	}
	
	void backByResult(String param) {
		Intent data = new Intent();
		data.putExtra("result", param);
		data.putExtra("id", mId);
		data.putExtra("pos", mPos);
		// Every selection path ends here with result code 300. The intent carries the label under
		// "result" plus the original id and pos.
		ContactLabelActivity.this.setResult(300, data);
		ContactLabelActivity.this.finish();
	}
}
