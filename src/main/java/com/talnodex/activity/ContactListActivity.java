/*
 * Lists a customer's contacts and lets the user add new ones by card scan or manual entry.
 * initData loads the contact JSON array for the "customerCode" extra through CustomerHandler and
 * adds one row per entry; tapping a row opens ContactDetailActivity with that contact's JSON. The
 * top-right button opens a popup menu limited to 8 contacts, whose entries start a CamCard capture
 * or ContactAddActivity with request 200. onActivityResult routes the returned data to addContact,
 * which appends the new contact to the rows, mJsonArr, local storage and the upload call.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.CusContacts;
import com.talnodex.server.CustomerContactsHandler;
import com.talnodex.server.CustomerHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.CamCard;
import com.talnodex.util.Tools;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONObject;

import java.util.Iterator;

public class ContactListActivity extends BaseActivity {
	private String TAG = "ContactListActivity";
	private String mCode;
	private CustomerHandler mCustomerHandler;
	private CustomerContactsHandler mCusContactHandler;
	private LinearLayout ll_phone;
	/**
	 * Contacts currently shown. Its length is the position handed to add screens and the count
	 * checked against the limit of 8. It stays null if the query fails.
	 */
	private JSONArray mJsonArr;
	private String mResult;
	Activity activity = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	@Override
	public int getLayout() {
		return R.layout.contact_list;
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
		topTitle.setText("联系人");
		findViewById(R.id.top_right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactListActivity.this.onAdd(v);
			}
		});
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
	}

	@Override
	public void initData() {
		Intent data = getIntent();
		mCode = data.getStringExtra("customerCode");
		//find contact
		mCustomerHandler = new CustomerHandler(context);
		mCusContactHandler = new CustomerContactsHandler(context);
		// Any failure while querying or adding rows is printed, and the rows built so far remain;
		// the empty check below still runs.
		try {
			mJsonArr = mCustomerHandler.queryV40Contacts(mCode);	
			for(int i = 0; i < mJsonArr.length(); i++) {
				JSONObject jsonObject = mJsonArr.getJSONObject(i);
				this.addCtrl(jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With a null or empty contact array, the last_line view is hidden.
		if(mJsonArr == null || mJsonArr.length() == 0) {
			findViewById(R.id.last_line).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Skips null or empty objects. Shows "name" and the value of the first key in the first
	 * "phone" entry, e.g. phone [{"工作电话":"123"}] shows 123; with no phone entries the phone text
	 * stays blank.
	 */
	private void addCtrl(JSONObject jsonObject) {
		try {
			if(jsonObject == null || jsonObject.length() == 0)
				return;
			LinearLayout ctrl = (LinearLayout) View
					.inflate(context, R.layout.contact_list_item, null);
				ll_phone.addView(ctrl);
				TextView item_name = (TextView) ctrl.findViewById(R.id.item_name);
				TextView item_phone = (TextView) ctrl.findViewById(R.id.item_phone);
				item_name.setText(jsonObject.getString("name"));
				item_phone.setText("");
				JSONArray jsonArray = jsonObject.getJSONArray("phone");
				if(jsonArray != null && jsonArray.length() > 0) {
					JSONObject job = jsonArray.getJSONObject(0);
					@SuppressWarnings("rawtypes")
					Iterator it = job.keys();
					@SuppressWarnings({ "unchecked" })
					String label = (String) it.next();
					String label_val = job.getString(label);
					item_phone.setText(label_val);
				}
				// The row passes the whole contact serialized as a string, so the detail screen
				// receives every field, not just name and phone.
				ctrl.setOnClickListener(new SelectorListener(jsonObject.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class SelectorListener implements View.OnClickListener {
		String mResult;
		
		public SelectorListener(String param) {
			this.mResult = param;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, ContactDetailActivity.class);
			intent.putExtra("result", mResult);
			ContactListActivity.this.startActivity(intent);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CamCard.onActivityResult gets the first chance at each result, passed the current
		// contact count as the position; when it returns true the other branches are skipped.
		if(CamCard.onActivityResult(activity, requestCode, resultCode, data,
				CamCard.Contact_ID, mJsonArr == null ? 0 : mJsonArr.length())) {
			
		} else if(requestCode==102 && resultCode == 200) {
			// For request 102, result 200 starts another CamCard capture.
			CamCard.recCapture(activity);
		} else if(requestCode==102 && resultCode == 201) {
			// For request 102, result 201 opens manual entry at the next position instead.
			Intent intent = new Intent(activity, ContactAddActivity.class);
			intent.putExtra("pos", mJsonArr == null ? 0 : mJsonArr.length());
			startActivityForResult(intent, 200);
		} else if(requestCode == 200 && resultCode == 300) {
			if(data != null) {
				addContact(data);
			}
		}
	}
	
	/**
	 * Returns without change when "result" is missing or empty; otherwise it parses "result" as
	 * the contact JSON.
	 */
	private void addContact(Intent data) {
		int pos = data.getIntExtra("pos", -1);
		String name = data.getStringExtra("name");
		String result = data.getStringExtra("result");
		if(result == null || result.isEmpty())
			return;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The row is shown before the storage steps, so if a later step throws, the row stays
			// on screen and the error is only printed.
			this.addCtrl(jsonObject);
			
			//to upload the new record
			mJsonArr.put(jsonObject);
			// The new contact is converted to a CusContacts record and inserted. The whole array
			// is then saved under the customer code and uploaded together with the new contact.
			CusContacts oldContact = mCusContactHandler.v30Contact(mCode, jsonObject);
			mCusContactHandler.insertContacts(oldContact);
			mCustomerHandler.updateJsonContactByCode(mJsonArr.toString(), mCode);
			mCustomerHandler.uploadV40Contact(mCode, mJsonArr, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens a menu as a popup below the tapped view; focusable with a background set, so outside
	 * taps dismiss it.
	 */
	public void onAdd(View view) {
		View menu = getLayoutInflater().inflate(R.layout.contact_menu, null);
		final PopupWindow popupWindow = new PopupWindow(menu,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		// Scan entry: at 8 or more contacts a toast shows instead of the capture; the popup is
		// dismissed in both cases.
		menu.findViewById(R.id.scan_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//while approach to the limit
						if(mJsonArr != null && mJsonArr.length() >= 8) {
							Tools.toast(context, "最多8个联系人哦～");
						} else {
							CamCard.recCapture(activity);
						}
						popupWindow.dismiss();
					}
				});

		menu.findViewById(R.id.handputin_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(mJsonArr != null && mJsonArr.length() >= 8) {
							Tools.toast(context, "最多8个联系人哦～");
						} else {
							Intent intent = new Intent(activity, ContactAddActivity.class);
							// The position is the current count, e.g. 3 existing contacts give pos
							// 3, or 0 when the array never loaded.
							intent.putExtra("pos", mJsonArr == null ? 0 : mJsonArr.length());
							startActivityForResult(intent, 200);
						}
						popupWindow.dismiss();
					}
				});

		popupWindow.showAsDropDown(view);
	}
}
