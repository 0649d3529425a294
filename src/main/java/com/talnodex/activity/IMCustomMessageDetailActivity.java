/*
 * Shows the body of a custom chat message whose type and content come from intent extras. initView
 * finds the title and container views. initData then reads the extras and calls drawDetailLayout,
 * which picks a CardDetailView builder by dataType and functionType and adds the built view to the
 * container. Tapping the left top text closes the screen.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.CardDetailView;

import org.json.JSONException;
import org.json.JSONObject;

public class IMCustomMessageDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView leftText, midText, rightText;
	private LinearLayout linearLayout;

	private String dataType;
	private String functionType;
	private String reqContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public void initData() {
		Intent i = this.getIntent();
		dataType = i.getStringExtra("dataType");
		functionType = i.getStringExtra("functionType");
		reqContent = i.getStringExtra("reqContent");
		// drawDetailLayout writes to midText and linearLayout, so initView must have run before
		// this.
		drawDetailLayout();
	}
	
	/**
	 * 绘制详细页面
	 */
	private void drawDetailLayout() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// For xml data, reqContent is parsed as JSON, and its tsclientdata field as a string feeds
		// both the view and the title. A JSONException is only printed, which leaves the body
		// empty.
		if (dataType.equals("xml")) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(reqContent);
				View xmlDetailView = CardDetailView.drawXmlNoTitle(context,
						IMCustomMessageDetailActivity.this, jsonObj
								.get("tsclientdata").toString());
				midText.setText(CardDetailView.getXmlName(jsonObj.get("tsclientdata").toString()));
				// A null view is not added, so the container stays empty and only the title is
				// shown.
				if (xmlDetailView != null) {
					linearLayout.addView(xmlDetailView, lp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Other data is chosen by functionType: 28 and 33 give attendance, 29 a visit and 54
			// photo information. Any other value sets neither the title nor the body.
			if (functionType.equals("28") || functionType.equals("33")) {
				midText.setText("考勤");
				View attendView = CardDetailView.drawAttendanceView(context,
						reqContent);
				if (attendView != null) {
					linearLayout.addView(attendView, lp);
				}
			} else if (functionType.equals("29")) {
				midText.setText("客户拜访");
				View visitView = CardDetailView.drawVisitNoTitle(context,
						reqContent);
				if (visitView != null) {
					linearLayout.addView(visitView, lp);
				}
			} else if (functionType.equals("54")) {
				midText.setText("拍照信息");
				View photoView = CardDetailView.drawPhotoMsgView(
						IMCustomMessageDetailActivity.this, context, reqContent);
				if (photoView != null) {
					linearLayout.addView(photoView, lp);
				}
			}
		}
	}

	@Override
	public void initView() {
		leftText = (TextView) findViewById(R.id.top_left_text);
		leftText.setOnClickListener(this);
		leftText.setText("聊天");
		midText = (TextView) findViewById(R.id.top_activity_name);
		rightText = (TextView) findViewById(R.id.top_right_text);
		rightText.setVisibility(View.GONE);
		linearLayout = (LinearLayout) findViewById(R.id.llbiz);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_im_custom_message;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_text:
			finish();
			break;
		}
	}
}
