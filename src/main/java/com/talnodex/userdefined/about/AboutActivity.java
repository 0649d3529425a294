/*
 * Shows the app version and an update row whose text and icons follow an upgrade state code stored
 * in shared preferences under UpgradeService.STATE_UPGRADE. Taps on the row lead to other screens
 * or to download and install actions. State changes arrive three ways: onResume rereads the stored
 * code, a broadcast receiver registered in onCreate reacts to UpgradeService.ACTION_UPGRADE, and a
 * bound UpgradeService calls back through the DowloadCallback methods. Service callbacks and the
 * debug copy thread report through UHandler rather than updating views themselves, and onDestroy
 * clears the handler, unregisters the receiver and unbinds the service so that late posts are
 * dropped.
 */
package com.talnodex.userdefined.about;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.ContactCustermServiceActivity;
import com.talnodex.activity.ServiceClauseActivity;
import com.talnodex.activity.UploadLogActivity;
import com.talnodex.activity.UserFeedbackActivity;
import com.talnodex.config.Config;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.upgrade.UpgradeService;
import com.talnodex.userdefined.welcome.MainWelcomeActivity;
import com.talnodex.util.FileUtil;
import com.talnodex.util.NetWorkTools;
import com.talnodex.util.ToastTools;
import com.talnodex.util.Tools;
import com.talnodex.util.db.SharedPreferenceTools;

import java.io.File;

/**
 * Description: 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener,
		UpgradeService.DowloadCallback {
	private static final String TAG = "AboutActivity";

	public static final String BROADCAST_CHECK = "check_update";
	/**
	 * Message code posted when the debug database copy finishes; it is distinct from the
	 * update-state codes (0 to 3 and 401 to 405) and from the progress code 2, so UHandler can
	 * tell them apart.
	 */
	public static final int COPY_DATA_FOR_DEBUG = 0x258; // 600
	private TextView mTvAbout;
	private ImageView mIvUpdateIcon;
	/**
	 * Created together with the activity, so it runs its messages on the main thread's looper;
	 * onDestroy sets it to null, and both send helpers skip sending once it is null.
	 */
	private UHandler handler = new UHandler();
	private UBroadcastReceiver mUBroadcastReceiver;
	/**
	 * Holds the last state code read by checkVersion; it stays -1 only until the first read in
	 * onResume.
	 */
	private int stateUpdate = -1;
	private TextView mTvUpdateState;
	private ImageView mIvUpdateState;
	private Context mContext;

	/**
	 * The static tap counter and window start for the hidden logo gesture are shared by all
	 * instances and survive recreation of the activity.
	 */
	static int count = 0;
	private long lastClickTime;
	static long baseTime = 0;

	private long clickCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mTvAbout is assigned only in initView, so initView must have run before this line, or
		// setText throws NullPointerException.
		String version = getLocalVersions();
		mContext = this;
		mTvAbout.setText(version );
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		initUpgradeData();

	}

	private void initUpgradeData() {
		registerUBroadcastReceiver();

	}

	/**
	 * Reads this package's versionName; if the lookup throws, the stack trace is printed and an
	 * empty string is returned, which leaves the version label blank.
	 */
	private String getLocalVersions() {
		PackageManager pm = getPackageManager();
		StringBuilder version = new StringBuilder();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			version.append(pi.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version.toString();
	}

	@Override
	protected void onDestroy() {
		// Removing pending messages and nulling the handler turns later posts from the service
		// callback or the copy thread into no-ops, instead of letting them reach a destroyed
		// activity's views.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		unregisterUBroadcastReceiver();
		unbindUService();
		super.onDestroy();
	}

	@Override
	public int getLayout() {
		return R.layout.about;
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		// Views are looked up here and stored in fields that the set_* view methods use, so those
		// methods only work after this has run.
		mTvAbout = (TextView) findViewById(R.id.about_text);
		TextView backBtn = (TextView) findViewById(R.id.top_left_imgBtn);

		// 返回按钮事件
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBack();
			}
		});

		TextView tv_title = (TextView) findViewById(R.id.top_activity_name);
		tv_title.setText("关于我们");

		findViewById(R.id.top_right_btn).setOnClickListener(this);
		// 新版本
		findViewById(R.id.about_us_version_update).setOnClickListener(this);

		// 欢迎页
		findViewById(R.id.about_us_welcome).setOnClickListener(this);
		// 服务条款
		findViewById(R.id.about_us_service_clause).setOnClickListener(this);
		// 联系客服
		findViewById(R.id.about_us_contact_cs).setOnClickListener(this);
		// 版本更新
		findViewById(R.id.about_us_update).setOnClickListener(this);
		// 上传日志
		findViewById(R.id.about_us_upload_log).setOnClickListener(this);
		// 用户反馈
		findViewById(R.id.about_us_user_feedback).setOnClickListener(this);

		mIvUpdateState = (ImageView) findViewById(R.id.iv_update_new);
		mTvUpdateState = (TextView) findViewById(R.id.tv_update_state);
		mIvUpdateIcon = (ImageView) findViewById(R.id.iv_update_icon);

		ImageView iv = (ImageView) findViewById(R.id.ic_launcher);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts logo taps inside a 5000 ms window that starts at the first tap. Taps at
				// 0, 1000, 2000, 3000 and 4000 ms give count 1 to 5 and open the copy dialog,
				// while a tap at 6000 ms starts a new window with count 1. Because baseTime starts
				// at 0, the very first tap always opens a window.
				long curTime = System.currentTimeMillis();
				//5秒内点击5次，启动数据拷贝
				if(curTime - baseTime >5000){
					baseTime = curTime;
					count = 1;
				}else{
					count ++;
				}
				if(count >=5){
					// Resetting to 0 means five more quick taps are needed before the dialog opens
					// again.
					count = 0;
					copyDBFile();
				}
			}
		});
		
		
	}
	
	private void copyDBFile(){
		// Builds a dialog that asks for a confirmation string. Only an exact match with the fixed
		// value starts copyDataForDebug, from the app's databases directory into an aTalnodex
		// folder under the external files directory; any other input, empty included, shows an
		// error toast.
		final EditText et = new EditText(this);
		final Dialog dialg 
		= new AlertDialog.Builder(this).setTitle("请输入确认密码").setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String content = et.getText().toString();
				if(!TextUtils.isEmpty(content) && content.equals("123456")){
					copyDataForDebug(new File(context.getApplicationInfo().dataDir, "databases"), new File(context.getExternalFilesDir(null), "aTalnodex"));
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
								Toast.makeText(mContext, "密码错误，请重试！", Toast.LENGTH_LONG).show();
							
						}
					});
				}
			}
		}).setNegativeButton("取消",null).create();
		
		// With setCanceledOnTouchOutside(false), the dialog stays up until one of its buttons is
		// pressed.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dialg.setCanceledOnTouchOutside(false);
				dialg.show();
			}
		});
		
	}

	@Override
	protected void onResume() {
		// Redraws the update row from the stored code each time the activity comes to the front.
		setUpdateStateView();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setUpdateStateView() {
		// Code 0 and any unknown value show the up-to-date text. Code 1 checks that the downloaded
		// apk still exists; if not, it stores and posts 404, so UHandler's default branch redraws
		// again. Code 2 also binds the service to receive progress, and code 3 offers the
		// download. Each error code from 401 to 405 shows the generic prompt with the update icon
		// visible.
		stateUpdate = checkVersion();
		switch (stateUpdate) {
		case State.STATE_NOT_NEED_UPGRADE:
			set_not_need_update_view("已是最新版本");
			break;
		case State.STATE_NEED_UPGRADE_AND_IS_ON_SERVER:
			String currentSource = UpgradeService.mApkDir + Config.SAVENAME;
			File apkfile = new File(currentSource);

			if (apkfile.exists()) {
				// 已经下载完成
				set_to_install_update_view("新版本已下载，点击安装");
			} else {
				// 文件已被删除
				UpgradeService.setUpgradeState(context,
						State.STATE_NEED_UPGRADE_ERROR_DOWNLOAD);
				sendMyEmptyMessage(State.STATE_NEED_UPGRADE_ERROR_DOWNLOAD);
			}

			break;
		case State.STATE_NEED_UPGRADE_AND_DOWNLOADING:
			// 后台正在下载...
			bindUService();
			set_downloading_update_view("检查更新，请稍候....");
			break;
		case State.STATE_NEED_UPGRADE_AND_NOT_DOWNLOAD:
			// 需要更新但未下载
			set_to_install_update_view("已有新版本，点击下载");
			break;

		// 更多异常
		case State.STATE_NEED_UPGRADE_ERROR_MD5:// md5异常
			set_common_can_click_to_handle_view("");
			break;
		case State.STATE_NEED_UPGRADE_ERROR_FILE:// 本地文件目录异常
			set_common_can_click_to_handle_view("");
			break;
		case State.STATE_NEED_UPGRADE_ERROR_CONNECTION:// 网络连接异常
			set_common_can_click_to_handle_view("");
			break;
		case State.STATE_NEED_UPGRADE_ERROR_DOWNLOAD:
			set_common_can_click_to_handle_view("");
			break;
		case State.STATE_NEED_UPGRADE_ERROR_INSTALL:
			set_common_can_click_to_handle_view("");
			break;

		// 关键默认
		default:
			set_not_need_update_view("已是最新版本");
			break;
		}
	}

	/**
	 * Gives the same result as set_downloading_update_view: the status image is GONE, and the
	 * update icon is INVISIBLE, so it still takes its space.
	 */
	private void set_not_need_update_view(String text) {
		mIvUpdateState.setVisibility(View.GONE);
		mTvUpdateState.setText(text);
		mIvUpdateIcon.setVisibility(View.INVISIBLE);
	}

	private void set_downloading_update_view(String text) {
		mIvUpdateState.setVisibility(View.GONE);
		mTvUpdateState.setText(text);
		mIvUpdateIcon.setVisibility(View.INVISIBLE);
	}

	private void set_to_install_update_view(String text) {
		mTvUpdateState.setText(text);
		mIvUpdateState.setVisibility(View.VISIBLE);
		mIvUpdateIcon.setVisibility(View.VISIBLE);
	}

	// catch default错误到这边处理
	private void set_common_can_click_to_handle_view(String text) {
		// An empty text falls back to the default prompt, and every error case passes an empty
		// text.
		if (TextUtils.isEmpty(text)) {
			text = "请检查更新";
		}
		mTvUpdateState.setText(text);
		mIvUpdateState.setVisibility(View.GONE);
		mIvUpdateIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * 检查更新
	 */
	private int checkVersion() {
		// A missing key yields "0", which is STATE_NOT_NEED_UPGRADE; a stored value that is not an
		// integer makes Integer.parseInt throw NumberFormatException out of onResume or onClick.
		String state = SharedPreferenceTools.getInstance(this).getCache(
				UpgradeService.STATE_UPGRADE, "0");
		HLog.i(TAG, "AboutActivity  checkVersion=" + state);
		return Integer.parseInt(state);

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right_btn: {
			Tools.showShare(mContext, null, null, null, null, null, null, null,
					null);
		}
			break;
		case R.id.about_us_update:
			// Rereads the stored code at click time, so the action follows the current preference
			// value even if the row has not been redrawn.
			stateUpdate = checkVersion();
			handleClickbyState(stateUpdate);
			break;
		case R.id.about_us_welcome: {
			Intent welcome = new Intent(this, MainWelcomeActivity.class);
			startActivity(welcome);
		}
			break;
		case R.id.about_us_service_clause: {
			Intent welcome = new Intent(this, ServiceClauseActivity.class);
			startActivity(welcome);
		}
			break;
		case R.id.about_us_upload_log: {
			Intent welcome = new Intent(this, UploadLogActivity.class);
			startActivity(welcome);
		}
			break;
		case R.id.about_us_user_feedback:
			startActivity(new Intent(this, UserFeedbackActivity.class));
			break;
		case R.id.about_us_contact_cs: {
			Intent welcome = new Intent(this,
					ContactCustermServiceActivity.class);
			startActivity(welcome);
		}
			break;

		default:
			break;
		}

	}

	/*
	 * 拷贝数据库以便调试
	 */
	private void copyDataForDebug(final File fromfile, final File tofile) {
		// The copy runs on a new thread so the file I/O stays off the main thread. A
		// RuntimeException from listFileInDir shows a failure toast and returns before the success
		// message; success is posted as COPY_DATA_FOR_DEBUG, and UHandler shows that toast.
		new Thread(new Runnable() {
			public void run() {
				FileUtil ft = new FileUtil(fromfile, tofile);
				try {
					ft.listFileInDir(fromfile);
				} catch (RuntimeException e) {
					e.printStackTrace();
					ToastTools.showToast(AboutActivity.this, "拷贝数据失败!!");
					return;
				}
				sendMyEmptyMessage(COPY_DATA_FOR_DEBUG);
			}
		}).start();
	}

	private class UHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A what of 2 carries progress text from getDowloadPercent in the "text" extra, and
			// 600 is the copy-success toast. Every other value is treated as a state change, so
			// the row is rebuilt from the stored code and the service is unbound.
			switch (msg.what) {
			case 2:
				String text = msg.getData().getString("text");
				set_downloading_update_view(text);
				break;
			case COPY_DATA_FOR_DEBUG:
				Toast.makeText(AboutActivity.this, "拷贝数据成功!!", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				setUpdateStateView();
				unbindUService();
				break;
			}

		}

	}

	/**
	 * The service hands back a UBinder, and registering this activity as its DowloadCallback is
	 * what makes getDowloadPercent and upgradeStateChanged get called.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			HLog.i(TAG, "onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			HLog.i(TAG, "onServiceConnected");
			UpgradeService.UBinder binder = (UpgradeService.UBinder) service;
			UpgradeService upgradeService = binder.getService();
			// 注册回调
			upgradeService.setmDowloadCallback(AboutActivity.this);

		}
	};
	/**
	 * Records whether bindService was called, so unbindUService unbinds only while this is true;
	 * unbinding a connection that was never bound throws IllegalArgumentException, which the catch
	 * there absorbs.
	 */
	private boolean bindFlag = false;

	@Override
	public void getDowloadPercent(float upgradePercent) {
		String str = "更新中请稍候  ";
		// The callback passes a fraction: 0.4567 becomes 45.67 and is handed to
		// Tools.getFloatRound with 1, while a value above 1, such as 1.2, becomes 120 and is
		// capped at 100.
		float percent = upgradePercent * 100;
		float rs = percent > 100 ? 100 : percent;
		str += Tools.getFloatRound(rs, 1) + "%";
		// 发送msg，消息类型有数据
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("text", str);
		msg.setData(bundle);
		msg.what = 2;
		sendMyMessage(msg);
	}

	@Override
	public void upgradeStateChanged(int state) {
		HLog.i(TAG, "callback upgradeStateChanged state=" + state);
		// Forwards each listed code as an empty message so the redraw happens in UHandler; code 3
		// and unlisted codes are not forwarded.
		switch (state) {

		case State.STATE_NOT_NEED_UPGRADE:
			sendMyEmptyMessage(State.STATE_NOT_NEED_UPGRADE);
			break;
		case State.STATE_NEED_UPGRADE_AND_IS_ON_SERVER:
			sendMyEmptyMessage(State.STATE_NEED_UPGRADE_AND_IS_ON_SERVER);
			break;
		case State.STATE_NEED_UPGRADE_AND_DOWNLOADING:
			sendMyEmptyMessage(State.STATE_NEED_UPGRADE_AND_DOWNLOADING);
			break;
		case State.STATE_NEED_UPGRADE_ERROR_MD5:
			sendMyEmptyMessage(State.STATE_NEED_UPGRADE_ERROR_MD5);
			break;
		case State.STATE_NEED_UPGRADE_ERROR_FILE:
			sendMyEmptyMessage(State.STATE_NEED_UPGRADE_ERROR_FILE);
			break;
		case State.STATE_NEED_UPGRADE_ERROR_CONNECTION:
			sendMyEmptyMessage(State.STATE_NEED_UPGRADE_ERROR_CONNECTION);
			break;
		case State.STATE_NEED_UPGRADE_ERROR_DOWNLOAD:
			sendMyEmptyMessage(State.STATE_NEED_UPGRADE_ERROR_DOWNLOAD);
			break;
		case State.STATE_NEED_UPGRADE_ERROR_INSTALL:
			sendMyEmptyMessage(State.STATE_NEED_UPGRADE_ERROR_INSTALL);
			break;
		}
	}

	/**
	 * Codes 0 to 3 are normal progress states, and 401 to 405 are failures; both checkVersion's
	 * parsed preference value and the codes passed to upgradeStateChanged are matched against
	 * these.
	 */
	private static class State {
		private static final int STATE_NEED_UPGRADE_ERROR_INSTALL = 405;
		private static final int STATE_NEED_UPGRADE_ERROR_DOWNLOAD = 404;
		private static final int STATE_NEED_UPGRADE_ERROR_CONNECTION = 403;
		private static final int STATE_NEED_UPGRADE_ERROR_FILE = 402;
		private static final int STATE_NEED_UPGRADE_ERROR_MD5 = 401;
		private static final int STATE_NEED_UPGRADE_AND_NOT_DOWNLOAD = 3;
		private static final int STATE_NEED_UPGRADE_AND_DOWNLOADING = 2;
		private static final int STATE_NEED_UPGRADE_AND_IS_ON_SERVER = 1;
		private static final int STATE_NOT_NEED_UPGRADE = 0;
	}

	private void installApk(File apkfile) {
		// If the file has vanished, the state moves to 404 and is posted, so the row switches to
		// the generic check-update prompt.
		if (apkfile.exists()) {
			// 已经下载完成
			HLog.i(TAG, "安装最新版本");
			UpgradeService.installAPKFile(apkfile, context);
		} else {
			// 文件已丢失
			UpgradeService.setUpgradeState(context,
					State.STATE_NEED_UPGRADE_ERROR_DOWNLOAD);
			sendMyEmptyMessage(State.STATE_NEED_UPGRADE_ERROR_DOWNLOAD);// 404
		}

	}

	private void bindUService() {
		try {
			Intent intent = new Intent(this, UpgradeService.class);
			// BIND_AUTO_CREATE creates the service if it is not already running, so binding also
			// starts it.
			bindService(intent, conn, Context.BIND_AUTO_CREATE);
			bindFlag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void unbindUService() {
		try {
			if (bindFlag) {
				unbindService(conn);
				bindFlag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleClickbyState(final int stateUpdate2) {
		// A network class at or below 0 stops here with a toast. Otherwise, code 3 uses the class
		// to choose: class 1 shows a toast, 2 to 4 asks before using mobile data, and 5 or more
		// starts the download at once. For example, class 3 with code 3 opens confirmDownload.
		int networkClass = NetWorkTools.getNetworkClass(context);
		if (networkClass <= 0) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {

			switch (stateUpdate2) {
			case State.STATE_NOT_NEED_UPGRADE:
				break;
			case State.STATE_NEED_UPGRADE_AND_IS_ON_SERVER:// 安装最新版本
				HLog.i(TAG, "准备安装apk");
				String currentSource = UpgradeService.mApkDir + Config.SAVENAME;
				File apkfile = new File(currentSource);
				// Installs only when the local apk matches the server checksum; on a mismatch,
				// nothing happens here.
				if (UpgradeService.isLocalAndServerMd5Same(context, apkfile)) {
					installApk(apkfile);
				}
				break;
			case State.STATE_NEED_UPGRADE_AND_DOWNLOADING:// 后台下载中

				break;
			case State.STATE_NEED_UPGRADE_AND_NOT_DOWNLOAD:
				// 需要更新但未下载
				if (networkClass < 2) {
					ToastTools.showToastShort(context, "请检查网络");
				} else if (networkClass >= 2
						&& networkClass <= 4) {
					// 使用流量前提示用户
					confirmDownload();
				} else {
					reStartServiceToDownlaod();// 开启后台下载服务
				}
				break;
			// 更多异常
			case State.STATE_NEED_UPGRADE_ERROR_MD5:// md5异常
				if (networkClass > 0) {
					reStartServiceToDownlaod();// 开启后台下载服务
				}
				break;
			case State.STATE_NEED_UPGRADE_ERROR_FILE:// 本地文件目录异常
				// Recomputes the apk directory; an empty result means it could not be found or
				// created, so the user is told to check storage instead of downloading.
				UpgradeService.mApkDir = UpgradeService.initApkDir(context);
				// 文件目录存在
				if (!TextUtils.isEmpty(UpgradeService.mApkDir)) {
					if (networkClass > 0) {
						reStartServiceToDownlaod();
					}
				} else {
					// 本地文件异常提示
					HLog.e(TAG, "查找或创建本地文件目录异常");
					ToastTools.showToastShort(context, "版本更新：请检查sd卡");
				}
				break;
			case State.STATE_NEED_UPGRADE_ERROR_CONNECTION:// 网络连接异常
				if (networkClass > 0) {
					reStartServiceToDownlaod();
				}
				break;
			case State.STATE_NEED_UPGRADE_ERROR_DOWNLOAD:
				if (networkClass > 0) {
					reStartServiceToDownlaod();
				}
				break;
			case State.STATE_NEED_UPGRADE_ERROR_INSTALL:
				if (networkClass > 0) {
					reStartServiceToDownlaod();
				}
				break;

			default:
				break;
			}
		}

	}

	private void sendMyEmptyMessage(int what) {
		// Both send helpers drop the message once onDestroy has nulled the handler.
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}

	}

	private void sendMyMessage(Message msg) {
		if (handler != null && msg != null) {
			handler.sendMessage(msg);
		}

	}

	private void reStartServiceToDownlaod() {
		try {
			// 界面显示信息
			set_downloading_update_view("检查更新，请稍候....");
			Intent intent = new Intent(this, UpgradeService.class);
			startService(intent);
		} catch (Exception e) {
			HLog.e(TAG, "reStartServiceToDownlaod error");
			e.printStackTrace();
		}

	}

	private void registerUBroadcastReceiver() {
		// Registered in onCreate and removed in onDestroy, so state broadcasts update the row for
		// the activity's whole lifetime, including while it is paused.
		mUBroadcastReceiver = new UBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UpgradeService.ACTION_UPGRADE);
		registerReceiver(mUBroadcastReceiver, intentFilter);

	}

	private void unregisterUBroadcastReceiver() {
		if (mUBroadcastReceiver != null) {
			unregisterReceiver(mUBroadcastReceiver);
			mUBroadcastReceiver = null;
		}
	}

	private class UBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String action = intent.getAction();
			String state = (String) intent
					.getCharSequenceExtra(UpgradeService.ACTION_UPGRADE_STATE_KEY);
			if (action.equals(UpgradeService.ACTION_UPGRADE)
					&& !TextUtils.isEmpty(state)) {
				HLog.i(TAG, "UBroadcastReceiver state=" + state);
				// A downloading broadcast also binds the service so that progress callbacks start.
				// Every accepted broadcast then rereads the stored code rather than using the
				// extra's value.
				if (state.equals(UpgradeService.ACTION_DOWNLOADING_UPDATE)) {
					bindUService();
				}
				setUpdateStateView();
			}
		}

	}

	private void confirmDownload() {
		AlertDialogWidget instance = AlertDialogWidget
				.getInstance(AboutActivity.this);
		instance.createAlertDialog("下载确认", "确认使用流量下载么？", "确定",
				new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {
						// Sets the static UpgradeService.isForcedDownlaod flag before starting the
						// service; the cancel handler does nothing.
						UpgradeService.isForcedDownlaod = true;
						reStartServiceToDownlaod();
						HLog.i(TAG, "2G下载更新，$$$$");
					}
				}, "取消", new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {

					}
				});

	}

}
