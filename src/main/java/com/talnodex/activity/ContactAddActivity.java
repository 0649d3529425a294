/*
 * Lets the user create or edit one contact as a form of repeatable rows in seven sections (phone,
 * mail, department, address, website, birthday, social), and hands the contact back to the caller
 * as a JSON string. initData reads the caller's pos, name and result extras. With no name it
 * starts with one blank phone, mail and department row and hides the other four sections until the
 * more button is tapped; otherwise editContact rebuilds the rows from the JSON. Every row is made
 * by addCtrl, which puts it in its section's container and registers it in mIdCtrls under the
 * section's add-button id, so the add buttons, the label picker and the packing methods all find
 * rows by that id and a list index. Saving runs packResult, which checks and serializes the rows
 * and, on success, returns pos, name and the JSON with result code 300.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.Tools;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

public class ContactAddActivity extends BaseActivity {
	/**
	 * Log tag, used only by editContact's error log.
	 */
	private String TAG = "ContactAddActivity";

	/**
	 * Contact name: null or empty means a new contact (see isNew); editContact overwrites it from
	 * the JSON, and packResult from the name field before it is returned.
	 */
	private String mName;
	/**
	 * JSON of the contact being edited, as passed by the caller; only editContact reads it.
	 */
	private String mResult;
	/**
	 * Caller's position for this contact, -1 when absent, returned unchanged with the save result;
	 * not the same as SelectorListener's own mPos, which is a row index.
	 */
	private int mPos;
	private EditText nameEdit;
	private LinearLayout ll_name, ll_phone, ll_mail, ll_dep, ll_addr,
			ll_website, ll_birthday, ll_social;
	private LinearLayout add_phone, add_mail, add_dep, add_addr, add_website,
			add_birthday, add_social;

	// section id -> list of the row views added for that section
	private HashMap mIdCtrls = null;

	/**
	 * Reveals the four optional sections; it is set INVISIBLE once they show, both after a tap and
	 * in edit mode.
	 */
	private View moreView = null;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// initData uses view fields such as ll_addr and moreView, so those fields must already be
		// assigned when it runs.
		initData();
	}

	@Override
	public int getLayout() {
		return R.layout.contact_add;
	}

	/**
	 * The name extra alone decides create versus edit mode; the result extra is not consulted
	 * here.
	 */
	boolean isNew() {
		if (mName == null || mName.equals("")) {
			return true;
		}
		return false;
	}

	@Override
	public void initView() {
		findViewById(R.id.top_left_imgBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
		topTitle = (TextView) findViewById(R.id.top_activity_name);
		topTitle.setText("新增联系人");

		findViewById(R.id.top_right_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// packResult shows its own error dialog and returns the literal "error" on
						// any failure, so the activity stays open for correction; a successful
						// result is JSON text and so never equals that marker.
						String result = packResult();
						if (!result.equals("error")) {
							Intent dataData = new Intent();
							dataData.putExtra("pos", mPos);
							dataData.putExtra("name", mName);
							dataData.putExtra("result", result);
							setResult(300, dataData);
							finish();
						}
					}
				});

		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_mail = (LinearLayout) findViewById(R.id.ll_mail);
		ll_dep = (LinearLayout) findViewById(R.id.ll_dep);
		ll_addr = (LinearLayout) findViewById(R.id.ll_addr);
		ll_website = (LinearLayout) findViewById(R.id.ll_website);
		ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
		ll_social = (LinearLayout) findViewById(R.id.ll_social);

		// Each add button's view id is also its section key in mIdCtrls and the id passed to
		// addCtrl, which is why one AddCtrlListener class serves all seven buttons.
		add_phone = (LinearLayout) findViewById(R.id.add_phone);
		add_phone.setOnClickListener(new AddCtrlListener());
		add_mail = (LinearLayout) findViewById(R.id.add_mail);
		add_mail.setOnClickListener(new AddCtrlListener());
		add_social = (LinearLayout) findViewById(R.id.add_social);
		add_social.setOnClickListener(new AddCtrlListener());
		add_website = (LinearLayout) findViewById(R.id.add_website);
		add_website.setOnClickListener(new AddCtrlListener());
		add_birthday = (LinearLayout) findViewById(R.id.add_birthday);
		add_birthday.setOnClickListener(new AddCtrlListener());
		add_addr = (LinearLayout) findViewById(R.id.add_addr);
		add_addr.setOnClickListener(new AddCtrlListener());
		add_dep = (LinearLayout) findViewById(R.id.add_dep);
		add_dep.setOnClickListener(new AddCtrlListener());

		moreView = findViewById(R.id.more_btn);
		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ll_addr's visibility is the test for all four optional sections, since they are
				// shown and hidden together; once it is visible, further taps do nothing.
				if (ll_addr.getVisibility() == View.GONE) {
					ll_addr.setVisibility(View.VISIBLE);
					add_addr.setVisibility(View.VISIBLE);
					// Each revealed section gets one blank row, so it appears in mIdCtrls and is
					// packed on save.
					addCtrl(R.id.add_addr, null);

					ll_website.setVisibility(View.VISIBLE);
					add_website.setVisibility(View.VISIBLE);
					addCtrl(R.id.add_website, null);

					ll_birthday.setVisibility(View.VISIBLE);
					add_birthday.setVisibility(View.VISIBLE);
					addCtrl(R.id.add_birthday, null);

					ll_social.setVisibility(View.VISIBLE);
					add_social.setVisibility(View.VISIBLE);
					addCtrl(R.id.add_social, null);
					
					// INVISIBLE rather than GONE keeps the button's space in the layout.
					moreView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		mPos = intent.getIntExtra("pos", -1);
		mName = intent.getStringExtra("name");
		mResult = intent.getStringExtra("result");

		// The map must exist before any addCtrl call, because addCtrl reads it and add2map writes
		// it.
		mIdCtrls = new HashMap();
		if (isNew()) {
			// A new contact starts with one blank row each for phone, mail and department; the
			// other four sections are hidden and have no rows, so they stay out of mIdCtrls and
			// out of the saved JSON unless the more button is used.
			addCtrl(R.id.add_phone, null);
			addCtrl(R.id.add_mail, null);
			addCtrl(R.id.add_dep, null);

			ll_addr.setVisibility(View.GONE);
			add_addr.setVisibility(View.GONE);

			ll_website.setVisibility(View.GONE);
			add_website.setVisibility(View.GONE);

			ll_birthday.setVisibility(View.GONE);
			add_birthday.setVisibility(View.GONE);

			ll_social.setVisibility(View.GONE);
			add_social.setVisibility(View.GONE);

		} else {
			editContact();
		}
	}

	void editContact() {
		try {
			// mResult is expected in the shape packResult builds; a missing or malformed string,
			// or a missing name key, throws and is only logged, leaving the form with whatever
			// rows were added before the failure.
			JSONObject jsonObject = new JSONObject(mResult);
			String name = jsonObject.getString("name");
			mName = name;
			nameEdit.setText(name);
			JSONArray jsonArray;

			// Each section gets one row per stored entry, or one blank row when its key is absent
			// or its array is empty, so every section has at least one row. Example: a phone array
			// of two objects gives two filled phone rows at positions 0 and 1.
			if (jsonObject.has("phone")) {
				jsonArray = jsonObject.getJSONArray("phone");
				if (jsonArray.length() == 0) {
					addCtrl(R.id.add_phone, null);
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject job = jsonArray.getJSONObject(i);
					addCtrl(R.id.add_phone, job);
				}
			} else {
				addCtrl(R.id.add_phone, null);
			}
			if (jsonObject.has("mail")) {
				jsonArray = jsonObject.getJSONArray("mail");
				if (jsonArray.length() == 0) {
					addCtrl(R.id.add_mail, null);
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject job = jsonArray.getJSONObject(i);
					addCtrl(R.id.add_mail, job);
				}
			} else {
				addCtrl(R.id.add_mail, null);
			}
			if (jsonObject.has("dep")) {
				jsonArray = jsonObject.getJSONArray("dep");
				if (jsonArray.length() == 0) {
					addCtrl(R.id.add_dep, null);
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject job = jsonArray.getJSONObject(i);
					addCtrl(R.id.add_dep, job);
				}
			} else {
				addCtrl(R.id.add_dep, null);
			}

			// Unlike a new contact, edit mode shows the four optional sections at once, each with
			// at least one row, so they are always included when saving.
			ll_addr.setVisibility(View.VISIBLE);
			add_addr.setVisibility(View.VISIBLE);
			if (jsonObject.has("addr")) {
				jsonArray = jsonObject.getJSONArray("addr");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject job = jsonArray.getJSONObject(i);
						addCtrl(R.id.add_addr, job);
					}
				} else {
					addCtrl(R.id.add_addr, null);
				}
			} else {
				addCtrl(R.id.add_addr, null);
			}

			ll_website.setVisibility(View.VISIBLE);
			add_website.setVisibility(View.VISIBLE);
			if (jsonObject.has("website")) {
				jsonArray = jsonObject.getJSONArray("website");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject job = jsonArray.getJSONObject(i);
						addCtrl(R.id.add_website, job);
					}
				} else {
					addCtrl(R.id.add_website, null);
				}
			} else {
				addCtrl(R.id.add_website, null);
			}

			ll_birthday.setVisibility(View.VISIBLE);
			add_birthday.setVisibility(View.VISIBLE);
			if (jsonObject.has("birthday")) {
				jsonArray = jsonObject.getJSONArray("birthday");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject job = jsonArray.getJSONObject(i);
						addCtrl(R.id.add_birthday, job);
					}
				} else {
					addCtrl(R.id.add_birthday, null);
				}
			} else {
				addCtrl(R.id.add_birthday, null);
			}

			ll_social.setVisibility(View.VISIBLE);
			add_social.setVisibility(View.VISIBLE);
			if (jsonObject.has("social")) {
				jsonArray = jsonObject.getJSONArray("social");
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject job = jsonArray.getJSONObject(i);
						addCtrl(R.id.add_social, job);
					}
				} else {
					addCtrl(R.id.add_social, null);
				}
			} else {
				addCtrl(R.id.add_social, null);
			}
			// Every section is already showing, so the more button has nothing left to reveal.
			moreView.setVisibility(View.INVISIBLE);
		} catch (Exception ex) {
			ex.printStackTrace();
			HLog.e(TAG, "editContact exception, errmsg=" + ex.getMessage());
		}
	}

	/**
	 * Returns false as soon as any existing row of the section has a required field empty after
	 * trimming, and true when the section has no rows yet. Single-field sections require their one
	 * text, addresses require dep_sheng_edit and dep_shi_edit, and departments require both
	 * dep_bumen_edit and dep_job_edit.
	 */
	private boolean isAddOk(int id) {
		boolean r = true;
		if (mIdCtrls != null) {
			ArrayList arrs = (ArrayList) mIdCtrls.get(id);
			if (arrs == null) {
				return r;
			}
			for (int i = 0; i < arrs.size(); i++) {
				LinearLayout ctrl = (LinearLayout) arrs.get(i);
				if (id == R.id.add_phone || id == R.id.add_mail
						|| id == R.id.add_website || id == R.id.add_birthday
						|| id == R.id.add_social) {
					EditText phone_edit = (EditText) ctrl
							.findViewById(R.id.phone_edit);
					String tmp = phone_edit.getText().toString().trim();
					if (tmp.isEmpty()) {
						r = false;
						break;
					}
				} else if (id == R.id.add_addr) {
					EditText dep_sheng_edit = (EditText) ctrl
							.findViewById(R.id.dep_sheng_edit);
					EditText dep_shi_edit = (EditText) ctrl
							.findViewById(R.id.dep_shi_edit);
					EditText dep_street1_edit = (EditText) ctrl
							.findViewById(R.id.dep_street1_edit);
					EditText dep_street2_edit = (EditText) ctrl
							.findViewById(R.id.dep_street2_edit);
					EditText dep_code_edit = (EditText) ctrl
							.findViewById(R.id.dep_code_edit);
					String sheng = dep_sheng_edit.getText().toString().trim();
					String shi = dep_shi_edit.getText().toString().trim();
					dep_street1_edit.getText().toString().trim();
					dep_street2_edit.getText().toString().trim();
					dep_code_edit.getText().toString().trim();
					if (sheng.isEmpty() || shi.isEmpty()) {
						r = false;
						break;
					}
				} else if (id == R.id.add_dep) {
					EditText bumen_edit = (EditText) ctrl
							.findViewById(R.id.dep_bumen_edit);
					EditText job_edit = (EditText) ctrl
							.findViewById(R.id.dep_job_edit);
					String bumen = bumen_edit.getText().toString().trim();
					String job = job_edit.getText().toString().trim();
					if (bumen.isEmpty() || job.isEmpty()) {
						r = false;
						break;
					}
				}
			}
		}
		return r;
	}

	/**
	 * Creates one row for a section id, appends it to that section's container and fills it: with
	 * a null jsonObject it gets the section's default label and hint, otherwise label and values
	 * come from one stored entry in the shape the pack methods write. The row is then registered
	 * and its label made tappable.
	 */
	private void addCtrl(int id, JSONObject jsonObject) {
		try {
			LinearLayout ctrl = null;
			TextView phone_tv = null;
			EditText phone_edit = null;
			switch (id) {
			case R.id.add_phone:
				ctrl = (LinearLayout) View.inflate(context,
						R.layout.customer_contact_phone, null);
				ll_phone.addView(ctrl);

				// Read before this row is registered, so it reflects only earlier rows: the first
				// phone row gets the hint marking it required and later ones the plain hint,
				// matching packPhone, which requires a phone only when there is a single row.
				ArrayList arrs = (ArrayList) mIdCtrls.get(id);
				phone_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
				phone_edit = (EditText) ctrl.findViewById(R.id.phone_edit);
				phone_edit.setInputType(InputType.TYPE_CLASS_PHONE);
				if (jsonObject == null) {
					phone_tv.setText("移动电话");
					if (arrs == null || arrs.isEmpty()) {
						phone_edit.setHint("请输入电话（必填）");
					} else {
						phone_edit.setHint("请输入电话");
					}
				} else {
					// Single-value entries are one-key objects {label: value} as packPhone writes
					// them, so the first key is taken as the label and its value as the text.
					String label = jsonObject.keys().next();
					String label_val = jsonObject.getString(label);
					phone_tv.setText(label);
					phone_edit.setText(label_val);
				}
				break;
			case R.id.add_mail:
				ctrl = (LinearLayout) View.inflate(context,
						R.layout.customer_contact_phone, null);
				ll_mail.addView(ctrl);

				phone_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
				phone_edit = (EditText) ctrl.findViewById(R.id.phone_edit);
				phone_edit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				if (jsonObject == null) {
					phone_tv.setText("工作邮箱");
					phone_edit.setHint("请输入邮箱");
				} else {
					String label = jsonObject.keys().next();
					String label_val = jsonObject.getString(label);
					phone_tv.setText(label);
					phone_edit.setText(label_val);
				}
				break;
			case R.id.add_dep:
				ctrl = (LinearLayout) View.inflate(context,
						R.layout.customer_contact_dep, null);
				ll_dep.addView(ctrl);

				phone_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
				EditText bumen_edit = (EditText) ctrl
						.findViewById(R.id.dep_bumen_edit);
				EditText job_edit = (EditText) ctrl
						.findViewById(R.id.dep_job_edit);

				if (jsonObject == null) {
					phone_tv.setText("部门");
				} else {
					// Department entries use a fixed label key plus the two Chinese-named keys
					// written by packDep; getString throws if one is missing, which ends addCtrl
					// in its catch.
					String label = jsonObject.getString("label");
					String val_bumen = jsonObject.getString("部门");
					String val_job = jsonObject.getString("职位");
					phone_tv.setText(label);
					bumen_edit.setText(val_bumen);
					job_edit.setText(val_job);
				}
				break;
			case R.id.add_addr:
				ctrl = (LinearLayout) View.inflate(context,
						R.layout.customer_contact_addr, null);
				ll_addr.addView(ctrl);

				phone_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
				EditText dep_sheng_edit = (EditText) ctrl
						.findViewById(R.id.dep_sheng_edit);
				EditText dep_shi_edit = (EditText) ctrl
						.findViewById(R.id.dep_shi_edit);
				EditText dep_street1_edit = (EditText) ctrl
						.findViewById(R.id.dep_street1_edit);
				EditText dep_street2_edit = (EditText) ctrl
						.findViewById(R.id.dep_street2_edit);
				EditText dep_code_edit = (EditText) ctrl
						.findViewById(R.id.dep_code_edit);
				// The code field uses the phone input type, which brings up a phone-style keypad.
				dep_code_edit.setInputType(InputType.TYPE_CLASS_PHONE);
				if (jsonObject == null) {
					phone_tv.setText("地址");
				} else {
					String label = jsonObject.getString("label");
					String val_sheng = jsonObject.getString("省");
					String val_shi = jsonObject.getString("市");
					String val_street1 = jsonObject
							.getString("街道1");
					String val_street2 = jsonObject
							.getString("街道2");
					String val_code = jsonObject.getString("邮编");
					phone_tv.setText(label);
					dep_sheng_edit.setText(val_sheng);
					dep_shi_edit.setText(val_shi);
					dep_street1_edit.setText(val_street1);
					dep_street2_edit.setText(val_street2);
					dep_code_edit.setText(val_code);
				}
				break;
			case R.id.add_website:
				ctrl = (LinearLayout) View.inflate(context,
						R.layout.customer_contact_phone, null);
				ll_website.addView(ctrl);

				phone_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
				phone_edit = (EditText) ctrl.findViewById(R.id.phone_edit);
				phone_edit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				if (jsonObject == null) {
					phone_tv.setText("公司网站");
					phone_edit.setHint("请输入网站");
				} else {
					String label = jsonObject.keys().next();
					String label_val = jsonObject.getString(label);
					phone_tv.setText(label);
					phone_edit.setText(label_val);
				}
				break;
			case R.id.add_birthday:
				ctrl = (LinearLayout) View.inflate(context,
						R.layout.customer_contact_phone, null);
				ll_birthday.addView(ctrl);

				phone_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
				phone_edit = (EditText) ctrl.findViewById(R.id.phone_edit);
				// Birthday rows are filled through a date picker; DateListener also makes the
				// field non-focusable.
				phone_edit.setOnClickListener(new DateListener(this, phone_edit));
				if (jsonObject == null) {
					phone_tv.setText("生日");
					phone_edit.setHint("请输入日期");
				} else {
					String label = jsonObject.keys().next();
					String label_val = jsonObject.getString(label);
					phone_tv.setText(label);
					phone_edit.setText(label_val);
				}
				break;
			case R.id.add_social:
				ctrl = (LinearLayout) View.inflate(context,
						R.layout.customer_contact_phone, null);
				ll_social.addView(ctrl);

				phone_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
				phone_edit = (EditText) ctrl.findViewById(R.id.phone_edit);
				phone_edit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				if (jsonObject == null) {
					phone_tv.setText("微信");
					phone_edit.setHint("请输入社交号码");
				} else {
					String label = jsonObject.keys().next();
					String label_val = jsonObject.getString(label);
					phone_tv.setText(label);
					phone_edit.setText(label_val);
				}
				break;
			}
			// Every case sets phone_tv, so it is null only for an id matching no section, when
			// nothing was created. Registration runs after filling, so a row is in mIdCtrls only
			// when filling raised no exception.
			if (phone_tv != null) {
				int pos = add2map(id, ctrl);
				// The position lets the label picker's reply find this exact row in
				// onActivityResult; nothing in this class removes rows, so positions stay valid.
				phone_tv.setOnClickListener(new SelectorListener(id, pos));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the row to its section's list, creating the list on first use, and returns the row's
	 * index. Example: the first phone row creates a one-element list and returns 0; with two rows
	 * already present, the next returns 3 - 1 = 2.
	 */
	int add2map(int id, LinearLayout paramLL) {
		int pos = 0;
		if (mIdCtrls.containsKey(id)) {
			ArrayList arrs = (ArrayList) mIdCtrls.get(id);
			arrs.add(paramLL);
			pos = arrs.size() - 1;
		} else {
			ArrayList arrs = new ArrayList();
			arrs.add(paramLL);
			mIdCtrls.put(id, arrs);
		}
		return pos;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the label picker started by SelectorListener (request 200) when it returns
		// code 300 with a non-empty result; the id and pos read from the reply locate the row in
		// mIdCtrls, so the reply must carry the values SelectorListener sent.
		if (requestCode == 200) {
			if (resultCode == 300) {
				if (data != null) {
					String result = data.getStringExtra("result");
					int id = data.getIntExtra("id", -1);
					int pos = data.getIntExtra("pos", -1);
					if (result != null && !result.isEmpty()) {
						ArrayList arrs = (ArrayList) mIdCtrls.get(id);

						LinearLayout ctrl = (LinearLayout) arrs.get(pos);
						TextView paramTv = (TextView) ctrl
								.findViewById(R.id.phone_tv);
						// Only the label changes; because the pack methods save the label text as
						// key or label value, the new label is what gets saved.
						paramTv.setText(result);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An empty trimmed name fails at once; otherwise each section in mIdCtrls becomes an array
	 * under its own key, and the first section that fails stops the loop with is_ok false, so no
	 * partial JSON is returned. Map order is unspecified, which does not matter since keys are
	 * fixed. Example: a name, one filled phone row and blank mail and department rows give name, a
	 * phone array of {label: number}, a mail array of {label: ""} and a dep array with empty
	 * values.
	 */
	String packResult() {
		String result = "error";
		try {
			JSONObject jsonObject = new JSONObject();
			String name = nameEdit.getText().toString().trim();
			if (!name.isEmpty()) {
				// Set before the sections are checked, so mName holds the typed name even when
				// this returns "error".
				mName = name;
				jsonObject.put("name", name);
				Set set = mIdCtrls.keySet();
				Iterator it = set.iterator();
				boolean is_ok = true;
				while (it.hasNext()) {
					int paramId = (Integer) it.next();
					JSONArray jsonArray = new JSONArray();
					ArrayList arrs = (ArrayList) mIdCtrls.get(paramId);
					if (paramId == R.id.add_phone) {
						is_ok = packPhone(paramId, arrs, jsonArray);
						if (!is_ok) {
							break;
						}
						jsonObject.put("phone", jsonArray);
					} else if (paramId == R.id.add_mail) {
						is_ok = packPhone(paramId, arrs, jsonArray);
						if (!is_ok) {
							break;
						}
						jsonObject.put("mail", jsonArray);
					} else if (paramId == R.id.add_dep) {
						is_ok = packDep(arrs, jsonArray);
						if (!is_ok) {
							break;
						}
						jsonObject.put("dep", jsonArray);
					} else if (paramId == R.id.add_addr) {
						is_ok = packAddr(arrs, jsonArray);
						if (!is_ok) {
							break;
						}
						jsonObject.put("addr", jsonArray);
					} else if (paramId == R.id.add_website) {
						is_ok = packPhone(paramId, arrs, jsonArray);
						if (!is_ok) {
							break;
						}
						jsonObject.put("website", jsonArray);
					} else if (paramId == R.id.add_birthday) {
						is_ok = packPhone(paramId, arrs, jsonArray);
						if (!is_ok) {
							break;
						}
						jsonObject.put("birthday", jsonArray);
					} else if (paramId == R.id.add_social) {
						is_ok = packPhone(paramId, arrs, jsonArray);
						if (!is_ok) {
							break;
						}
						jsonObject.put("social", jsonArray);
					}
				}
				if (is_ok) {
					result = jsonObject.toString();
				}
			} else {
				showError("名字不能为空");
			}
		} catch (Exception e) {
			showError("出现异常");
		}
		return result;
	}

	/**
	 * Serializes single-field rows (phone, mail, website, birthday, social) as one-key objects
	 * {label: text}. Only phone is checked: an empty phone fails when it is the section's only
	 * row, and a non-empty phone must pass Tools.isPhoneNumber. Example: two blank phone rows pass
	 * and are saved as two empty values, while a single blank row shows the error. A null list
	 * returns false.
	 */
	boolean packPhone(int id, ArrayList arrs, JSONArray jsonArray)
			throws Exception {
		boolean ok = true;
		if (arrs == null) {
			return false;
		}
		for (int i = 0; i < arrs.size(); i++) {
			LinearLayout ctrl = (LinearLayout) arrs.get(i);
			TextView param_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
			EditText phone_edit = (EditText) ctrl.findViewById(R.id.phone_edit);
			String phone_label = param_tv.getText().toString().trim();
			String phone = phone_edit.getText().toString().trim();
			if (id == R.id.add_phone && phone.isEmpty() && arrs.size() <= 1) {
				showError(phone_label + "不能为空");
				ok = false;
				break;
			}
			if (id == R.id.add_phone && (!phone.isEmpty())) {
				if (!Tools.isPhoneNumber(phone)) {
					showError("电话号码格式不对");
					ok = false;
					break;
				}
			}
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put(phone_label, phone);
			jsonArray.put(jsonObject1);
		}
		return ok;
	}

	/**
	 * Writes each address row as a label plus the five fields under the same Chinese keys addCtrl
	 * reads back, so saved output loads again through editContact; nothing is checked here, so
	 * only a null list returns false.
	 */
	boolean packAddr(ArrayList arrs, JSONArray jsonArray) throws Exception {
		boolean ok = true;
		if (arrs == null) {
			return false;
		}
		for (int i = 0; i < arrs.size(); i++) {
			LinearLayout ctrl = (LinearLayout) arrs.get(i);
			TextView param_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
			EditText dep_sheng_edit = (EditText) ctrl
					.findViewById(R.id.dep_sheng_edit);
			EditText dep_shi_edit = (EditText) ctrl
					.findViewById(R.id.dep_shi_edit);
			EditText dep_street1_edit = (EditText) ctrl
					.findViewById(R.id.dep_street1_edit);
			EditText dep_street2_edit = (EditText) ctrl
					.findViewById(R.id.dep_street2_edit);
			EditText dep_code_edit = (EditText) ctrl
					.findViewById(R.id.dep_code_edit);
			String phone_label = param_tv.getText().toString().trim();
			String sheng = dep_sheng_edit.getText().toString().trim();
			String shi = dep_shi_edit.getText().toString().trim();
			String street1 = dep_street1_edit.getText().toString().trim();
			String street2 = dep_street2_edit.getText().toString().trim();
			String code = dep_code_edit.getText().toString().trim();
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("label", phone_label);

			jsonObject1.put("省", sheng);
			jsonObject1.put("市", shi);
			jsonObject1.put("街道1", street1);
			jsonObject1.put("街道2", street2);
			jsonObject1.put("邮编", code);
			jsonArray.put(jsonObject1);
		}
		return ok;
	}

	/**
	 * Writes each department row as a label plus the two fields under the keys addCtrl reads back;
	 * like packAddr it fails only for a null list.
	 */
	boolean packDep(ArrayList arrs, JSONArray jsonArray) throws Exception {
		boolean ok = true;
		if (arrs == null) {
			return false;
		}
		for (int i = 0; i < arrs.size(); i++) {
			LinearLayout ctrl = (LinearLayout) arrs.get(i);
			TextView param_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
			EditText dep_bumen_edit = (EditText) ctrl
					.findViewById(R.id.dep_bumen_edit);
			EditText dep_job_edit = (EditText) ctrl
					.findViewById(R.id.dep_job_edit);
			String phone_label = param_tv.getText().toString().trim();
			String bumen = dep_bumen_edit.getText().toString().trim();
			String job = dep_job_edit.getText().toString().trim();
			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("label", phone_label);
			jsonObject1.put("部门", bumen);
			jsonObject1.put("职位", job);
			jsonArray.put(jsonObject1);
		}
		return ok;
	}

	/**
	 * All failures in this class are reported through this dialog with the same title.
	 */
	void showError(String errMsg) {
		AlertDialogWidget.getInstance(this).createAlertDialog("温馨提示", errMsg);
	}

	/**
	 * Binds a date picker to one birthday field and writes the picked date into it as year/MM/dd
	 * text.
	 */
	class DateListener implements View.OnClickListener {
		private DatePickerDialog dpd = null;

		public DateListener(Activity act, final EditText m_txtdate) {
			// Non-focusable, so a tap triggers onClick and opens the picker rather than text
			// entry.
			m_txtdate.setFocusable(false);
			DatePickerDialog.OnDateSetListener odslt = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker p1, int year, int monthOfYear,
						int dayOfMonth) {
					// monthOfYear is zero-based, so one is added, and month and day are padded to
					// two digits. Example: monthOfYear 2 and dayOfMonth 5 give year/03/05.
					String strMonth = String.valueOf(monthOfYear + 1);
					String strDay = String.valueOf(dayOfMonth);
					if (monthOfYear < 9)
						strMonth = "0" + (monthOfYear + 1);
					if (dayOfMonth < 10)
						strDay = "0" + dayOfMonth;
					String strDate = new StringBuilder().append(year)
							.append("/").append(strMonth).append("/")
							.append(strDay).toString();
					m_txtdate.setText(strDate);
					dpd.dismiss();
				}
			};
			// The dialog is built once per row, starting at the date when the row was created, not
			// at the date in the field's text.
			Calendar calendar = Calendar
					.getInstance(TimeZone.getDefault());
			int y = calendar.get(Calendar.YEAR);
			int m = calendar.get(Calendar.MONTH);
			int d = calendar.get(Calendar.DAY_OF_MONTH);
			// When this activity runs inside a parent activity, the dialog is attached to that
			// parent.
			dpd = new DatePickerDialog(((act.getParent() == null) ? act
					: act.getParent()), 3, odslt, y, m, d);
		}

		@Override
		public void onClick(View v) {
			dpd.show();
		}

	}

	/**
	 * Opens ContactLabelActivity for one row, passing the section id and row index that
	 * onActivityResult needs to find the row when a new label comes back.
	 */
	class SelectorListener implements View.OnClickListener {
		int mId;
		int mPos;

		public SelectorListener(int id, int pos) {
			mId = id;
			mPos = pos;
		}

		public void onClick(View v) {
			Intent intent = new Intent(context, ContactLabelActivity.class);
			intent.putExtra("id", mId);
			intent.putExtra("pos", mPos);
			startActivityForResult(intent, 200);
		}
	}

	/**
	 * Adds a blank row to the tapped button's section only when isAddOk finds no existing row with
	 * a required field empty, so the user must fill a row before getting another.
	 */
	class AddCtrlListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			boolean ok = isAddOk(id);
			if (ok) {
				addCtrl(id, null);
			}
		}

	}

}
