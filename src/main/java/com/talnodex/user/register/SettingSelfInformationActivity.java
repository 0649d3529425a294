/*
 * Collects the registrant's name, company, industry and email, checks them, and sends one
 * registration request built from these fields plus the account, verification code and password
 * from the launching intent. Fields are prefilled from RegisterTempInfo, and each one is written
 * back to it once it passes its check, so the values survive a return to this screen. The request
 * result arrives on mHandler. On success the code stores the account, the MD5 of the password and
 * login mode 1, saves a UserInfo row, clears the temporary info and opens gesture-password setup.
 * A non-zero result or unparsable JSON sends the user back to the verification-code screen.
 */
package com.talnodex.user.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.GestureEditActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.config.sharedconfig.RegisterTempInfo;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.splash.AccountRequestHandler;
import com.talnodex.user.UserInfo;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.GesturePasswordUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时填写个人信息（姓名、公司、行业、邮箱）的页面
 */
@ContentView(R.layout.splash_self_information)
public class SettingSelfInformationActivity extends Activity implements AlertDialogWidget.OnSelectListener {

	@ViewInject(R.id.info_name)
	private EditText info_name;
	@ViewInject(R.id.info_company)
	private EditText info_company;
	@ViewInject(R.id.info_industry)
	private TextView info_industry;
	@ViewInject(R.id.info_email)
	private TextView info_email;
	@ViewInject(R.id.splash_info_next)
	private Button splash_info_next;

	/**
	 * These three come from intent extras in initIntent and stay null if an extra is absent.
	 */
	private String accountNumber;
	private String identifyCode;
	private String password;

	/**
	 * This is the last industry index chosen. It is passed to the single-choice dialog as the
	 * preselected item and used by onSelect to read list. It starts at 0.
	 */
	private int indexPostion = 0;
	private List<String> list;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity.
	 * Every outcome re-enables Next and dismisses the progress dialog shown by checkInfo, so the
	 * user can retry after a failure. An unlisted what value does only those two steps.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			splash_info_next.setEnabled(true);
			AlertDialogWidget.getInstance(SettingSelfInformationActivity.this).dismissProgressDialog();
			switch (msg.what) {
			case AccountRequestHandler.GET_DATA_SUCCESS:
				String response = (String) msg.obj;
				dealWithResponse(response);
				break;
			case AccountRequestHandler.GET_DATA_TIMEOUT:
				showToastInfo(getResources().getString(R.string.log_in_time_out));
				break;
			case AccountRequestHandler.GET_DATA_ERROR:
				showToastInfo(getResources().getString(R.string.log_in_net_error));
				break;
			case AccountRequestHandler.GET_DATA_NONET:
				showToastInfo(getResources().getString(R.string.log_in_no_net));
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ViewUtils.inject applies @ContentView and fills the @ViewInject fields, so it must run
		// before initView and initIntent touch those views.
		ViewUtils.inject(this);
		initView();
		initIntent();
		initData();
	}

	/**
	 * The five labels are kept in a fixed order because onSelect maps a dialog index straight into
	 * this list.
	 */
	public void initData() {
		list = new ArrayList<String>();
		list.add(getResources().getString(R.string.self_info_type_1));
		list.add(getResources().getString(R.string.self_info_type_2));
		list.add(getResources().getString(R.string.self_info_type_3));
		list.add(getResources().getString(R.string.self_info_type_4));
		list.add(getResources().getString(R.string.self_info_type_5));
	}

	public void initView() {
		findViewById(R.id.top_left_Btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.top_activity_call_back).setVisibility(View.INVISIBLE);
		findViewById(R.id.top_right_btn).setVisibility(View.INVISIBLE);
		TextView top_activity_name = (TextView) findViewById(R.id.top_activity_name);
		top_activity_name.setText(getResources().getString(R.string.splash_self_info));
	}

	private void initIntent() {
		Intent intent = getIntent();
		accountNumber = intent.getStringExtra("ACCOUNT_NUMBER");
		identifyCode = intent.getStringExtra("IDENTIFY_CODE");
		password = intent.getStringExtra("PASSWORD");
		info_name.setText(RegisterTempInfo.getName());
		info_company.setText(RegisterTempInfo.getEntName());
		info_industry.setText(RegisterTempInfo.getEntType());
		info_email.setText(RegisterTempInfo.getEmail());
	}

	@OnClick(R.id.splash_info_next)
	public void nextBtnClick(View v) {
		HLog.i("Test", "to checkInfo");
		checkInfo();
	}

	@OnClick(R.id.info_industry)
	public void onIndustryInfoClick(View v) {
		showIndustry();
	}

	private void showIndustry() {
		// The dialog uses the parent activity when this one is embedded, so it is built on the
		// hosting activity's context.
		AlertDialogWidget.getInstance(getParent() != null ? getParent() : this).showSingleAlert(
				getResources().getString(R.string.self_info_type), indexPostion, list, this);
	}

	/**
	 * Name and company are required. Industry and email are optional, but a non-blank email must
	 * pass SplashUtils.isEmail. Each field that passes is saved to RegisterTempInfo before the
	 * next check, so a later failure still keeps the earlier values. A blank industry leaves the
	 * stored value untouched.
	 */
	private void checkInfo() {
		if (TextUtils.isEmpty(info_name.getText().toString().trim())) {
			showInfo(getResources().getString(R.string.splash_check_name));
		} else {
			RegisterTempInfo.setName(info_name.getText().toString().trim());
			if (!TextUtils.isEmpty(info_company.getText().toString().trim())) {
				RegisterTempInfo.setEntName(info_company.getText().toString().trim());
				if (!TextUtils.isEmpty(info_industry.getText().toString().trim())) {
					RegisterTempInfo.setEntType(info_industry.getText().toString().trim());
				}
				String str_email = info_email.getText().toString().trim();
				if (!TextUtils.isEmpty(str_email)) {
					if (!SplashUtils.isEmail(str_email)) {
						showInfo(getResources().getString(R.string.splash_check_emial_tips));
						return;
					}

					RegisterTempInfo.setEmail(str_email);
				}
				// Next stays disabled until mHandler receives a result, so a second request cannot
				// start while one is pending.
				splash_info_next.setEnabled(false);
				AlertDialogWidget.getInstance(this).createProgressDialog(
						getResources().getString(R.string.log_in_show_progress_tips),
						getResources().getString(R.string.check_in_show_progress_msg));
				new AccountRequestHandler(this, mHandler).syncRegister(getJson());
			} else {
				showInfo(getResources().getString(R.string.splash_check_company));
			}
		}
	}

	/**
	 * The password is sent as the MD5 of the plain text. Name, company and email are sent
	 * untrimmed, while the industry is trimmed and goes under the key "apkType". A JSONException
	 * is only printed, and the partly filled object is still returned.
	 */
	private JSONObject getJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("account", accountNumber);
			object.put("password", SplashUtils.getMD5Str(password));
			object.put("deviceId", DeviceInfo.getDeviceId(this));
			object.put("verificationCode", identifyCode);
			object.put("name", info_name.getText().toString());
			object.put("entName", info_company.getText().toString());
			object.put("email", info_email.getText().toString());
			object.put("apkType", info_industry.getText().toString().trim());
			object.put("sysType", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private void showInfo(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * CLEAR_TOP removes any activities above an existing GetVerifyCodeActivity in the task. The
	 * skip flag is set to 0.
	 */
	private void registerFail() {
		Intent intent = new Intent(this, GetVerifyCodeActivity.class);
		intent.putExtra("SKIP_ACTIVITY_FLAG", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Only the account, employee name and company are stored locally.
	 */
	private void saveUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setAccount(accountNumber);
		userInfo.setEmpName(info_name.getText().toString());
		userInfo.setEntName(info_company.getText().toString());
		UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(this);
		dao.saveOrUpdate(userInfo);
	}

	/**
	 * A null or empty response does nothing: no toast and no navigation, though the button was
	 * already re-enabled. A missing "result" leaves -1, which counts as failure, and a missing
	 * "desc" shows an empty toast. For example, {"result":0,"desc":"ok"} shows "ok" and then opens
	 * gesture setup.
	 */
	private void dealWithResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				String desc = "";
				int result = -1;
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("result")) {
					result = jsonObject.getInt("result");
				}
				if (jsonObject.has("desc")) {
					desc = jsonObject.get("desc").toString();
				}
				showInfo(desc);
				if (result == 0) {
					// 注册成功，把新注册的账号存起来
					PersistentSharedConfig.AccountInfo.setAccount(accountNumber);
					PersistentSharedConfig.AccountInfo.setPassword(SplashUtils.getMD5Str(password));
					PersistentSharedConfig.LoginConfig.setLoginMode(1);
					saveUserInfo();
					Intent intent = new Intent(SettingSelfInformationActivity.this, GestureEditActivity.class);
					// CLEAR_TASK with NEW_TASK finishes every activity in the task, so back
					// navigation cannot reach the registration screens.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("from", GesturePasswordUtil.GESTURE_PASSWORD_EDIT_REGISTER);
					startActivity(intent);
					HLog.i("Test", "账号:" + accountNumber);
					// Temporary info is cleared only on success. On failure it remains and
					// prefills the form next time.
					RegisterTempInfo.cleanTempInfo();
				} else {
					registerFail();
				}
			} catch (JSONException e) {
				registerFail();
				HLog.e("Test", "exception:" + Log.getStackTraceString(e));
			}
		}
	}

	private void showToastInfo(String info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * The dialog calls this with the chosen position, which must be in 0..4 because list holds
	 * five labels.
	 */
	@Override
	public void onSelect(int index) {
		indexPostion = index;
		info_industry.setText(list.get(indexPostion));
	}

}
