/*
 * Collects a name and phone for a new customer contact and returns it to the caller. initData
 * takes the VisitCustomer from the "customer" extra. Pressing done with at least one field filled
 * builds a CusContacts with that customer's code and returns it under "contact" with result code
 * 129. Cancel closes without setting a result.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.CusContacts;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.server.CustomerContactsHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.widget.ClearEditText;

/**
 * @Description: 新增联系人
 */
public class CusContactAddActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Used as the result code when the new contact is returned.
	 */
	public static final int INTENT_KEY_REQUEST_CODE_CONTACTS = 129;

	private TextView leftText, midText, rightText;
	private ClearEditText mNameEdittext, mTelEdittext;

	/**
	 * Must come from the caller's "customer" extra; dealContact reads its customer code.
	 */
	private VisitCustomer mVisitCustomer;
	
	private CustomerContactsHandler mCusContactHandler;
	/**
	 * Set only after a contact is built, so cancelling never returns data.
	 */
	private boolean isChange = false;
	private CusContacts mContact;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	/**
	* @Description: 获取传递过来的客户信息
	 */
	@Override
	public void initData() {
		mVisitCustomer = getIntent().getParcelableExtra("customer");
		mCusContactHandler = new CustomerContactsHandler(context);
	}
	
	/**
	* @Description: 获取控件
	 */
	@Override
	public void initView() {
		leftText = (TextView) this.findViewById(R.id.top_left_text);
		leftText.setOnClickListener(this);
		leftText.setText("取消");

		midText = (TextView) this.findViewById(R.id.top_activity_name);
		midText.setText("新增联系人");

		rightText = (TextView) this.findViewById(R.id.top_right_text);
		rightText.setText("完成");
		rightText.setOnClickListener(this);

		mNameEdittext = (ClearEditText) this.findViewById(R.id.contact_name);
		mTelEdittext = (ClearEditText) this.findViewById(R.id.contact_tel);
	}
	
	/**
	* @Description: 返回布局id
	 */
	@Override
	public int getLayout() {
		return R.layout.activity_cuscontact_layout;
	}
	
	/**
	* @Description: 完成后回传数据
	 */
	private void finishHandler() {
		// Without isChange no result is set, so the caller receives the default canceled result.
		if(isChange) {
			Intent intent = new Intent();
			intent.putExtra("contact", mContact);
			setResult(INTENT_KEY_REQUEST_CODE_CONTACTS, intent);
		}
		finish();
	}
	
	/**
	* @Description: 按钮点击事件
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//取消
		case R.id.top_left_text:
			finishHandler();
			break;
		//完成
		case R.id.top_right_text:
			// Rejects only when both fields are empty; a name alone or a phone alone is accepted,
			// and the text is stored untrimmed.
			if(mNameEdittext.getText().toString().isEmpty() && mTelEdittext.getText().toString().isEmpty()) {
				Toast.makeText(context, "请填写联系人和联系电话", Toast.LENGTH_SHORT).show();
			} else {
				// The contact must exist before isChange lets finishHandler put it into the
				// result.
				dealContact();
				isChange = true;
				finishHandler();
			}
			break;
		default:
			break;
		}
	}

	private void dealContact() {
		mContact = new CusContacts();
		mContact.setCode(mVisitCustomer.getCustomer().getCode());
		mContact.setContactsName(mNameEdittext.getText().toString());
		mContact.setContactsTel(mTelEdittext.getText().toString());
	}
}
