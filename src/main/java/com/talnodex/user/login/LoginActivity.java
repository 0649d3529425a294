/*
 * Drives the phone-number login screen: initView wires the title bar, fields and links, and
 * onClick routes each tap to back, register, clear account, password login, device check or
 * password reset. Password login sends a JSON request built by LoginUtil with the MD5 of the
 * password through AccountRequestHandler. The device check goes through DeviceValidator and
 * ValidateListener. Both report to mHandler by message code, and mHandler re-enables the button,
 * acts on the code and dismisses the progress dialog. dealWithResponse stores account, login mode,
 * user info and IM credentials, then picks the next screen.
 */
package com.talnodex.user.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.GestureVerifyActivity;
import com.talnodex.activity.LoadingActivity;
import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.RequestHandle;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.log.HLog;
import com.talnodex.server.ConfigHandler;
import com.talnodex.splash.AccountRequestHandler;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.user.LoginUtil;
import com.talnodex.user.UserInfo;
import com.talnodex.user.register.GetVerifyCodeActivity;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.devicevalidity.DeviceValidator;
import com.talnodex.util.GesturePasswordUtil;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixnofen.push.api.PushApi;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {

	private static final String TAG = "DbOperator";

	private ImageView log_in_tel_del;

	private TextView top_left_text, top_right_text, top_activity_name;

	private EditText log_in_tel, log_in_passwords;
	private Button log_in_btn;

	/**
	 * Captured by loginV40 on submit and read again by dealWithResponse and saveIMInfo, so a
	 * response is handled with the values of the last submit, not the current field contents.
	 */
	private String account;
	private String password;

	/**
	 * Kept so the 417800 cancel message can abort the running password login; only loginV40
	 * assigns it.
	 */
	private RequestHandle requestHandle;

	/**
	 * Receives results from AccountRequestHandler and ValidateListener as message codes and
	 * applies them on the thread that created the activity, where views may be changed.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Runs for every code, unknown ones included, so the button disabled by loginV40 comes
			// back after any reply.
			log_in_btn.setEnabled(true);
			switch (msg.what) {
			case 417793:
				// 417793 carries the raw response body in msg.obj; parsing and navigation happen
				// in dealWithResponse.
				dealWithResponse((String) msg.obj);
				break;
			case 417794:
				showToastInfo(getResources().getString(
						R.string.log_in_time_out));
				break;
			case 417795:
				showToastInfo(getResources().getString(R.string.log_in_net_error));
				break;
			case 417796:
				showToastInfo(getResources().getString(R.string.log_in_no_net));
				break;
			case 417800:
				showToastInfo(getResources()
						.getString(R.string.log_in_cancel));
				// 417800 is posted by the progress dialog's back-key listener; the pending request
				// is cancelled after the toast.
				requestHandle.cancel(true);
				break;
			case 417798:
				// 417798 comes from ValidateListener.onValidSuccess; clear-task plus new-task
				// makes the loading screen the only task entry, so back cannot return to login.
				Intent intent = new Intent(LoginActivity.this,
						LoadingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case 417799:
				// 417799 carries the validator's failure description as the text to show.
				String desc = (String) msg.obj;
				showToastInfo(desc);
				break;
			default:
				break;
			}

			// Runs after every code and closes the progress shown when the request started.
			dissmissProgress();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog still held by the shared AlertDialogWidget for this activity
		// so it is not left showing after the activity goes away.
		AlertDialogWidget.getInstance(this).dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		top_left_text = (TextView) findViewById(R.id.top_left_text);
		top_right_text = (TextView) findViewById(R.id.top_right_text);
		top_activity_name = (TextView) findViewById(R.id.top_activity_name);

		top_left_text.setText(getResources().getString(
				R.string.register_back));
		top_right_text.setText(getResources().getString(R.string.register));
		top_activity_name.setText(getResources().getString(R.string.login));

		log_in_tel = (EditText) findViewById(R.id.log_in_tel);
		log_in_passwords = (EditText) findViewById(R.id.log_in_passwords);
		log_in_tel_del = (ImageView) findViewById(R.id.log_in_tel_del);

		log_in_tel_del.setOnClickListener(this);

		log_in_btn = (Button) findViewById(R.id.log_in_btn);
		TextView log_in_forget_password = (TextView) findViewById(R.id.log_in_forget_password);

		TextView log_in_check_v30 = (TextView) findViewById(R.id.log_in_check_v30);

		top_left_text.setOnClickListener(this);
		top_right_text.setOnClickListener(this);
		log_in_btn.setOnClickListener(this);
		log_in_forget_password.setOnClickListener(this);

		// Registered before the saved account is filled in, so the prefilled number also passes
		// through afterTextChanged and can reveal the clear icon.
		log_in_tel.addTextChangedListener(this);

		// 从SharedPrefrence获取上次登陆成功的账号，自动填在手机号的位置，用户不需要每次都输入
		String account = PersistentSharedConfig.AccountInfo.getAccount();
		if (!TextUtils.isEmpty(account)) {
			log_in_tel.setText(account);
		}

		// Focus goes to the phone field so the delayed keyboard request below targets it.
		log_in_tel.setFocusable(true);
		log_in_tel.setFocusableInTouchMode(true);
		log_in_tel.requestFocus();

		// Schedules a one-shot task 300 ms later that asks the input method service to show the
		// keyboard for the phone field; it runs on the Timer's own thread, not the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// 弹出软键盘
				InputMethodManager inputManager = (InputMethodManager) log_in_tel
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager
						.showSoftInput(log_in_tel, 0);
			}
		}, 300);
		
		log_in_check_v30.setOnClickListener(this);

	}

	@Override
	public int getLayout() {
		return R.layout.splash_log_in_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_text: {
			finish();
			break;
		}
		case R.id.top_right_text: {
			gotoRegist();
			break;
		}
		// Clearing the field also erases the remembered account, so the next visit starts empty;
		// afterTextChanged only ever shows the icon, so it is hidden here by hand.
		case R.id.log_in_tel_del:
			log_in_tel.setText("");
			PersistentSharedConfig.AccountInfo.setAccount("");
			log_in_tel_del.setVisibility(View.INVISIBLE);
			break;
		case R.id.log_in_btn: {
			loginV40();
			break;
		}
		case R.id.log_in_check_v30:{
			loginV30();
			break;
		}
		case R.id.log_in_forget_password:
			toResetPassword();
			break;
		default:
			break;
		}

	}

	private void gotoRegist() {
		// Same screen toResetPassword opens, but with SKIP_ACTIVITY_FLAG 0 and no title extras.
		Intent intent = new Intent(this, GetVerifyCodeActivity.class);
		intent.putExtra("SKIP_ACTIVITY_FLAG", 0);
		startActivity(intent);
	}

	private void loginV40() {
		// 从页面获取用户录入的账号与密码
		account = log_in_tel.getText().toString();
		password = log_in_passwords.getText().toString();
		if (TextUtils.isEmpty(account)) {
			showToastInfo(getResources().getString(R.string.splash_tel_number));
		} else if (TextUtils.isEmpty(password)) {
			showToastInfo(getResources().getString(
					R.string.log_in_input_password));
		} else {
			// Stays disabled until mHandler handles a reply, which blocks a second submit while
			// one is in flight.
			log_in_btn.setEnabled(false);

			final Dialog progressDialog = AlertDialogWidget.getInstance(this)
					.createProgressDialog(
							getResources().getString(
									R.string.log_in_show_progress_tips),
							getResources().getString(
									R.string.log_in_show_progress_msg));

			// Back dismisses the dialog and posts 417800 so mHandler cancels the request;
			// returning true for every other key consumes it.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// 按返回键时取消登录请求
						mHandler.sendEmptyMessage(417800);
						progressDialog.dismiss();
						return false;
					}
					return true;
				}
			});

			// Only the MD5 digest of the password is sent; the same digest is stored on success in
			// dealWithResponse.
			JSONObject loginJson = LoginUtil.getLoginV40Json(LoginActivity.this, account,
					SplashUtils.getMD5Str(password), true);
			requestHandle = new AccountRequestHandler(this, mHandler).syncLogin(loginJson);
		}
	}

	private void loginV30() {
			// No fields are read here; the validator outcome reaches mHandler through
			// ValidateListener as 417798, 417799 or 417795.
			createProgress(getResources().getString(R.string.log_in_show_progress_tips), getResources().getString(R.string.log_in_show_progress_msg));
			DeviceValidator dv = new DeviceValidator(getApplicationContext(), new ValidateListener());
			dv.sendRequest();
	}
	
	private void toResetPassword() {
		HLog.i("Test", "toResetPassword");
		// Same verify-code screen as registration, with flag 1 and the page and title-bar texts
		// passed as extras.
		Intent intent = new Intent();
		intent.setClass(this, GetVerifyCodeActivity.class);
		intent.putExtra("SKIP_ACTIVITY_FLAG", 1);
		intent.putExtra(
				"SKIP_ACTIVITY_NAME",
				getResources().getString(R.string.log_in_find_password));
		intent.putExtra(
				"SKIP_ACTIVITY_TOP_NAME",
				getResources().getString(R.string.splash_login));
		startActivity(intent);
	}

	/**
	 * 处理登录接口返回的数据，并根据结果跳转
	 */
	private void dealWithResponse(final String html) {
		// A null or empty body is ignored; mHandler has already re-enabled the button.
		if (!TextUtils.isEmpty(html)) {
			String result = "";
			String desc = "";
			try {
				UserInfo userInfo;
				// result and desc stay empty strings when absent, so a reply without result falls
				// to the last branch and shows desc, possibly empty.
				JSONObject object = new JSONObject(html);
				if (object.has("result")) {
					result = object.get("result").toString();
				}
				if (object.has("desc")) {
					desc = object.get("desc").toString();
				}
				HLog.i("Test", "login result: " + result);
				// Result 0 is a full login: credentials are stored, login mode 2 is saved, user
				// info and its configuration are persisted, push is enabled and IM login starts
				// before navigating.
				if ("0".equals(result)) {
					PersistentSharedConfig.AccountInfo.setAccount(account);// 将账号密码保存至SharedPreferences中
					PersistentSharedConfig.AccountInfo.setPassword(SplashUtils.getMD5Str(password));
					// 保存登陆方式，方便下次进入时快速登陆
					PersistentSharedConfig.LoginConfig.setLoginMode(2);
					userInfo = UserInfo.saveUserInfo(LoginActivity.this,
							account, object);
					if (userInfo != null) {
						ConfigHandler configHandler = new ConfigHandler(getApplicationContext());
						configHandler.setConfig(userInfo.getConfData());
					}
					
					PushApi.setPermission(LoginActivity.this, true);	//开启消息推送服务

					// 请求IM接口，开启IM登录
					// 保存到本地
					String loginId;
					// Missing IM fields become empty strings, so IM credentials from an earlier
					// login are overwritten rather than kept.
					if(object.has("imLoginId")) {
						loginId = object.getString("imLoginId");
					} else {
						loginId = "";
					}
					
					String imPassword;
					if(object.has("imLoginPwd")) {
						imPassword = object.getString("imLoginPwd");
					} else {
						imPassword = "";
					}
					// 保存
					PersistentSharedConfig.AccountInfo.setImLoginId(loginId);
					PersistentSharedConfig.AccountInfo.setImPassword(imPassword);
					AutoSynczation.loginIm(loginId, imPassword, context);

					skipToGestureVerifyInNormal();
				} else if ("1".equals(result)) {// 尝鲜版
					// Stores the same credentials as result 0 but mode 1, leaves push untouched
					// and uses the account itself as IM id via saveIMInfo.
					PersistentSharedConfig.AccountInfo.setAccount(account);// 将账号密码保存至SharedPreferences中
					PersistentSharedConfig.AccountInfo.setPassword(SplashUtils.getMD5Str(password));
					// 保存登陆方式，方便下次进入时快速登陆
					PersistentSharedConfig.LoginConfig.setLoginMode(1);
					userInfo = UserInfo.saveUserInfo(LoginActivity.this, account,
							object);
					if (userInfo != null) {
						ConfigHandler configHandler = new ConfigHandler(getApplicationContext());
						configHandler.setConfig(userInfo.getConfData());
					}
					// 尝鲜版保存IM账号信息
					saveIMInfo();
					skipToGestureVerifyInDemo();
				} else {

					// Any other result shows the server's desc text.
					showToastInfo(desc);
				}

			} catch (JSONException e) {
				// A malformed body is reported as a network error; any other exception, such as
				// one from saving user info, is only printed and leaves the user on this screen.
				e.printStackTrace();
				showToastInfo(getResources().getString(R.string.log_in_net_error));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void skipToGestureVerifyInNormal() {
		// Without a gesture password the normal login goes to the loading screen; with one it goes
		// to gesture verification with PARAM_INTENT_CODE 3 and GESTURE_PASSWORD_NEXT 10, clearing
		// the task either way.
		boolean isGesturePasswordEnable = new GesturePasswordUtil()
				.isGesturePasswordEnabled(LoginActivity.this);
		if (!isGesturePasswordEnable) {
			Intent intent = new Intent(LoginActivity.this, LoadingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(LoginActivity.this,
					GestureVerifyActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("PARAM_INTENT_CODE", 3);
			intent.putExtra("GESTURE_PASSWORD_NEXT", 10);
			startActivity(intent);
		}
	}

	private void skipToGestureVerifyInDemo() {
		// Same choice as the normal path, but without a gesture password it opens the main screen
		// directly, and gesture verification gets PARAM_INTENT_CODE 2.
		boolean isGesturePasswordEnable = new GesturePasswordUtil()
				.isGesturePasswordEnabled(LoginActivity.this);

		if (!isGesturePasswordEnable) {
			Intent intent = new Intent(LoginActivity.this,
					MainFragmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(LoginActivity.this,
					GestureVerifyActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("PARAM_INTENT_CODE", 2);
			intent.putExtra("GESTURE_PASSWORD_NEXT", 10);
			startActivity(intent);
		}
	}

	private void saveIMInfo() {
		// 将IMid保存
		PersistentSharedConfig.AccountInfo.setImLoginId(account);
		UserInfo.UserInfoDao userInfoDao = new UserInfo.UserInfoDaoImpl(this);
		UserInfo userInfo = userInfoDao.getUserInfoByAccount(account);
		IMFriend friend = new IMFriend();
		// The friend's login id is the stored user id, not the account saved as IM id above.
		friend.setLoginId(PersistentSharedConfig.getUserId(this));
		friend.setDepartment(userInfo.getDptName());
		friend.setName(userInfo.getEmpName());
		friend.setHeadUrl(userInfo.getHeaderUrl());
		new IMFriend.IMFriendDao(context).saveOrUpdateFriend(friend);
	}

	private void showToastInfo(String info) {
		Toast.makeText(LoginActivity.this, info, Toast.LENGTH_LONG).show();
	}

	private void loadSelfPhoto(final ImageView info_photo_image,
			final String headerUrl) {
		String pathName = headerUrl.substring(headerUrl.lastIndexOf("/") + 1);
		HLog.i("Test", "load self photo: " + SplashUtils.getAbsPath(pathName));
		if (!TextUtils.isEmpty(SplashUtils.getAbsPath(pathName))) {
			DisplayImageOptions options = ImageOptionsFactory
					.getCircleBitmapOption(Tools.dip2px(this, 112));
			String absPath = SplashUtils.getAbsPath(pathName);
			if (!TextUtils.isEmpty(absPath)) {
				HLog.i("Test", "absPath: " + absPath);
				ImageLoader.getInstance().displayImage(absPath, info_photo_image,
						options);
			} else {
				ImageLoader.getInstance().displayImage(pathName, info_photo_image,
						options);
			}
		} else {
			info_photo_image.setImageResource(R.drawable.login_head);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear icon appears once the text reaches 11 characters, for example a full 11-digit
		// number; shorter text leaves visibility unchanged, so an icon already shown stays visible
		// while deleting.
		String account = s.toString();
		if(!TextUtils.isEmpty(account) && account.length() >= 11) {
			log_in_tel_del.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Turns DeviceValidator callbacks into mHandler messages, setting push permission and login
	 * mode first.
	 */
	private class ValidateListener implements DeviceValidator.DeviceValidateListener {

		@Override
		public void onValidFailure(String desc) {
			// Failure turns push off and resets login mode to 0 before posting 417799 with the
			// description.
			PushApi.setPermission(LoginActivity.this, false);
			PersistentSharedConfig.LoginConfig.setLoginMode(0);	//设置用户登录方式
			Message msg = mHandler.obtainMessage();
			msg.what = 417799;
			msg.obj = desc;
			mHandler.sendMessage(msg);
			
		}

		@Override
		public void onValidSuccess(String desc) {
			// Success turns push on, sets login mode 3 and clears the saved account, then posts
			// 417798 so mHandler opens the loading screen.
			PushApi.setPermission(LoginActivity.this, true);
			PersistentSharedConfig.LoginConfig.setLoginMode(3);	//设置用户登录方式
			PersistentSharedConfig.AccountInfo.setAccount("");	//清除之前登陆过的账号
			Message msg = mHandler.obtainMessage();
			msg.what = 417798;
			msg.obj = desc;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onRequestFailure(int statusCode, Throwable throwable) {
			
			// Posts 417795 only; status code and throwable are dropped, and push and login mode
			// are left as they were.
			mHandler.sendEmptyMessage(417795);
		}
		
	}

}
