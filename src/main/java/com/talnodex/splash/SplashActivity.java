/*
 * Launch screen that records display metrics in Config, shows a cached splash image and asks the
 * server for a newer one. After a fixed one-second delay it routes to the next screen, based on
 * gesture-password state and the Config mode. The routing does not wait for the splash request. A
 * server reply with flag "1" leads dealWithResponse to check, and if needed download on a
 * background thread, an image file whose MD5 must match the server's. Only then are the local path
 * and update time stored in per-user SharedPreferences, which initView reads on the next launch.
 */
package com.talnodex.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.GestureVerifyActivity;
import com.talnodex.application.ActionLog;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.logutil.logupload.LogUploadHandler;
import com.talnodex.logutil.logupload.LogUploadUtil;
import com.talnodex.userdefined.welcome.MainWelcomeActivity;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.GesturePasswordUtil;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SplashActivity extends Activity {

	private final static String TAG = "SplashActivity";
	private static final int SPLASH_DELAY_MILLIS = 1000;

	/**
	 * Fetched once when the activity object is constructed, before onCreate.
	 */
	private ImageLoader imageLoader = SOSApplication.getGlobalImageLoader();

	private ImageView splashImageView;
	/**
	 * Preference keys. The stored URL value is a local file path written by
	 * saveSplashImageSetting, not a remote address.
	 */
	public static final String SPLASH_IMAGE_URL = "SPLASH_IMAGE_URL";
	public static final String SPLASH_IMAGE_LAST_UPDATETIME = "SPLASH_IMAGE_LAST_UPDATETIME";

	public static final int GET_DATA_SUCCESS = 0x66001;
	public static final int GET_DATA_TIMEOUT = 0x66002;
	public static final int GET_DATA_ERROR = 0x66003;
	public static final int GET_DATA_NONET = 0x66004;

	private GesturePasswordUtil gesturePasswordUtil = new GesturePasswordUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HLog.d(TAG, "onCreate");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size, status bar height and a 50dp top bar height in pixels are stored in static
		// Config fields for other code to read.
		Config.WIDTH = dm.widthPixels;
		Config.HEIGHT = dm.heightPixels;
		Config.HEIGHT_STATUSBAR = DeviceInfo.getStatusBarHeight(this);
		Config.COMMON_TOPBAR_HEIGHT = DeviceTools.dip2px(this, 50);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initView();
		loadSplash();
		// Routing is scheduled on the main-thread mHandler and runs after one second, whether or
		// not loadSplash's request has answered.
		mHandler.postDelayed(new MainRunable(), SPLASH_DELAY_MILLIS);
	}

	private void loadSplash() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Sends the update time saved with the last accepted image; it is empty on first
			// launch or for a user without saved settings.
			String lastUpdateTime = getSharedPreferences(this).getString(
					SPLASH_IMAGE_LAST_UPDATETIME, "");
			jsonObject.put("lastUpdateTime", lastUpdateTime);
			jsonObject.put("packageName", Tools.getPackageName(this));
			jsonObject.put("deviceId", DeviceInfo.getDeviceId(this));
			jsonObject.put("type", "welcomePic");
			HLog.i(TAG, "V40 Login Json:" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Config.getSplashUrl() is used as the complete URL, unlike AccountRequestHandler, which
		// prefixes a base URL.
		syncAsk(jsonObject, Config.getSplashUrl());
	}

	@SuppressLint("NewApi")
	private void initView() {
		setContentView(R.layout.layout_splash);
		splashImageView = (ImageView) findViewById(R.id.splashImageView);

		String splashImgURL = getSharedPreferences(this).getString(
				SPLASH_IMAGE_URL, "");
		DisplayImageOptions displayImageOptions = ImageOptionsFactory
				.getSplashBitmapOption();
		try {
			if (!TextUtils.isEmpty(splashImgURL)) {
				BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
						imageLoader.loadImageSync("file://" + splashImgURL,
								displayImageOptions));
				// 加载的图片可能为空
				if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
					splashImageView.setBackgroundDrawable(bitmapDrawable);
				}
			}
		} catch (Exception e) {
			// A missing cached file only logs a warning, and the layout's own background stays in
			// place.
			if (e instanceof FileNotFoundException) {
				HLog.w(TAG, "找不到启动页图片");
			} else {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 时长统计
		ActionLog.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 时长统计
		ActionLog.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		HLog.i(TAG, "" + data);
		// Only a returned "result" extra equal to 10 continues to the main screen; in every case
		// the splash activity then finishes.
		if(null != data && 10==data.getExtras().getInt("result")){
			HLog.i(TAG,data.getExtras().getInt("result")+ ":onActivityResult");
			gesturePasswordUtil.skipToMainInit(this);
		}

		finish();
	}

	class MainRunable implements Runnable {
		@Override
		public void run() {
			// Without a gesture password the app goes straight to the main screen.
			if(!gesturePasswordUtil.isGesturePasswordEnabled(SplashActivity.this)) {
				gesturePasswordUtil.skipToMainInit(SplashActivity.this);
				finish();
			} else {
				// 如果已经设置过手势密码
				if (Config.isDemo() || Config.isV40Normal()) {
					startVerifyLockPattern();
				} else if(Config.isV30Normal()) {
					gesturePasswordUtil.skipToNormalMainInit(SplashActivity.this);
				}else {
					HLog.i(TAG,"to start welcome");
					Intent intent = new Intent(getApplicationContext(),MainWelcomeActivity.class);
					intent.putExtra("isLogin", true);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	private void startVerifyLockPattern() {
		Intent gestureIntent = new Intent(this,GestureVerifyActivity.class);

		// All three extras tell GestureVerifyActivity it was launched from the splash screen.
		gestureIntent.putExtra("PARAM_INTENT_CODE",GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_SPLASH);
		gestureIntent.putExtra("MANAGE_GESTURE_JUMP",GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_SPLASH_MANAGEGESTURE);
		gestureIntent.putExtra("GESTURE_PASSWORD_NEXT",GesturePasswordUtil.GESTURE_PASSWORD_VERIFY_SPLASH);


		startActivity(gestureIntent);

		finish();
	}
	/**
	 * Only GET_DATA_NONET produces visible feedback. Success and error messages arrive here but
	 * are not acted on, because dealWithResponse has already handled the body before the success
	 * message is sent.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case GET_DATA_NONET:
					showToastInfo(getResources().getString(R.string.log_in_no_net));
					break;
			}
		}
	};

	private void showToastInfo(String message) {
		Toast.makeText(SplashActivity.this, message, Toast.LENGTH_LONG).show();
	}

	private SharedPreferences getSharedPreferences(Context context) {
		// The preferences file is named after the current user id, so splash settings are kept
		// separately for each user.
		return context.getSharedPreferences(PersistentSharedConfig.getUserId(context), Context.MODE_PRIVATE);
	}

	private RequestHandle syncAsk(JSONObject request, String servlet) {
		RequestHandle mCurrentRH = null;

		if (DeviceTools.isNetworkAvailable(this)) {
			String requestData = request.toString();
			HLog.i(TAG, Config.getMobileUrl() + ", 请求json:" + requestData);
			AsyncHttpClient mGlobalHttpClient = SOSApplication
					.getGlobalHttpClient();
			// The request JSON goes in the form field "downlinkReqStr".
			RequestParams params = new RequestParams("downlinkReqStr",
					requestData);

			mCurrentRH = mGlobalHttpClient.post(this, servlet, params,
					new TalnodexHttpResponseHandler() {

						@Override
						public boolean isDemo() {
							return false;
						}

						@Override
						public void onSuccess(int statusCode,
											  Header[] headers, String content) {
							HLog.i(TAG, "网络请求返回值:" + content);

							// The response is processed inside the callback, before the success
							// message is queued.
							dealWithResponse(content);

							Message handlerMessage = mHandler.obtainMessage();
							handlerMessage.obj = content;
							handlerMessage.what = GET_DATA_SUCCESS;
							mHandler.sendMessage(handlerMessage);
						}

						@Override
						public void onFailure(int statusCode,
											  Header[] headers, String content, Throwable error) {
							HLog.i(TAG, "网络请求返回值:" + statusCode);

							Message handlerMessage = mHandler.obtainMessage();
							handlerMessage.obj = content;
							handlerMessage.what = GET_DATA_ERROR;
							mHandler.sendMessage(handlerMessage);

						}
					});
		} else {
			Message handlerMessage = mHandler.obtainMessage();
			handlerMessage.what = GET_DATA_NONET;
			mHandler.sendMessage(handlerMessage);
		}
		return mCurrentRH;
	}


	private void dealWithResponse(String content) {
		// Keys that are missing stay empty strings; only flag "1" leads to any file or settings
		// work.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		HLog.i(TAG, content);
		String mSplashImgDownloadUrl = "";
		String mSplashImgUpdateTime = "";
		String mSplashMd5 = "";
		String mIsResetSplashImgFlag = "";

		try {
			JSONObject jsonResult = new JSONObject(content);
			if (jsonResult.has("lastUpdateTime")) {
				mSplashImgUpdateTime = jsonResult.get("lastUpdateTime")
						.toString();
			}
			if (jsonResult.has("picPath")) {
				mSplashImgDownloadUrl = jsonResult.get("picPath").toString();
			}
			if (jsonResult.has("picMd5")) {
				mSplashMd5 = jsonResult.get("picMd5").toString();
			}
			if (jsonResult.has("flag")) {
				mIsResetSplashImgFlag = jsonResult.get("flag").toString();
			}

			String imgDir = initImageDir(this);
			if ("1".equals(mIsResetSplashImgFlag)) {

				// 下载启动页,并保存到本地文件
				String imgName = mSplashImgDownloadUrl.substring(mSplashImgDownloadUrl.lastIndexOf("/") + 1);
				String targetImgUri = imgDir + imgName;
				File localImg = new File(targetImgUri);
				// Rejects names that resolve outside imgDir. For example, with imgDir "/x/y/", the
				// name ".." resolves to "/x", whose parent "/" is not "/x/y". An empty name makes
				// the file the directory itself, so it is rejected too.
				if (!isDirectChildOf(imgDir, localImg)) {
					HLog.w(TAG, "启动页图片名称无效:" + imgName);
					return;
				}

				// A download happens when the local MD5 differs from the server's, or when either
				// is empty, for example because hashing a missing file threw.
				boolean needDownload = !isLocalAndServerMd5Same(mSplashMd5,SplashActivity.this,localImg);
				if(needDownload){
					// Final copies so the background Runnable can capture the values.
					final String downloadUrl = mSplashImgDownloadUrl;
					final String serverMd5 = mSplashMd5;
					final String updateTime = mSplashImgUpdateTime;
					final String imgUri = targetImgUri;
					final File imgFile = localImg;
					new Thread(new Runnable() {
						@Override
						public void run() {
							//下载图片
							saveImage(downloadUrl, imgUri);

							// The path and time are saved only if the downloaded file matches the
							// server MD5; otherwise the stored settings stay as they were.
							boolean issame = isLocalAndServerMd5Same(serverMd5,SplashActivity.this,imgFile);
							if(issame){
								//保存图片配置
								saveSplashImageSetting(imgUri, updateTime);
							}
						}
					}).start();
				}else{
					HLog.i(TAG,
							"-----------------------------------不需要下载图片 ");
					// The file on disk already matches, so only the path and the new update time
					// are recorded; the next request then sends this time.
					saveSplashImageSetting(targetImgUri, mSplashImgUpdateTime);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static boolean isDirectChildOf(String dir, File file) {
		try {
			// An empty dir is treated as the current directory. Canonical paths resolve "." and
			// ".." so the comparison uses real locations.
			File base = new File(TextUtils.isEmpty(dir) ? "." : dir).getCanonicalFile();
			File parent = file.getCanonicalFile().getParentFile();
			return base.equals(parent);
		} catch (IOException e) {
			// A path that cannot be resolved counts as not being a direct child, so
			// dealWithResponse skips the image.
			return false;
		}
	}

	private void saveSplashImageSetting(String targetImgUri,
										String mSplashImgUpdateTime) {
		SharedPreferences preferences = getSharedPreferences(this);
		// Each value is written with its own synchronous commit.
		preferences.edit().putString(SPLASH_IMAGE_URL, targetImgUri).commit();
		preferences.edit().putString(SPLASH_IMAGE_LAST_UPDATETIME,
				mSplashImgUpdateTime).commit();
		HLog.i(TAG, "-----------------------------------保存图片配置成功 ");
	}

	private void saveImage(String mSplashImgDownloadUrl, String targetImgUri) {
		HLog.i(TAG, "-----------------------------------下载图片 ");
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			// Opening the stream creates or truncates the target file. Bytes are then copied one
			// at a time until read returns -1. An IOException is only printed, and both streams
			// are closed quietly in finally.
			fos = new FileOutputStream(targetImgUri);
			is = new URL(mSplashImgDownloadUrl).openStream();
			for (int data = is.read(); data != -1; data = is.read()) {
				fos.write(data);

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(fos);
		}
	}

	/**
	 * The comparison ignores case, and it returns false whenever either hash is empty.
	 */
	public static boolean isLocalAndServerMd5Same(String md5, Context context, File file) {

		String localMd5 = "";
		boolean isSame = false;
		try {
			localMd5 = Tools.getMd5ByFile(file.toString());
			HLog.i(TAG, "localMd5=" + localMd5 + " servicemd5=" + md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty(localMd5) && !TextUtils.isEmpty(md5)){
			if(localMd5.equalsIgnoreCase(md5)){
				HLog.i(TAG,"文件md5一致");
				isSame = true;
			}else{
				HLog.e(TAG,"文件md5不一致");
			}
		}else{
			HLog.i(TAG, "MD5为空");
		}

		return isSame;
	}

	/**
	 * 创建图片目录 有SD卡存储在SD卡,无则存储在软件包目录下
	 *
	 * @return 目录路径,以"/"结尾;出错时为空串
	 */
	public static String initImageDir(Context context) {
		try {
			File dir;
			if (existSDCard()) {
				dir = new File(Environment.getExternalStorageDirectory()
						+ "/Android/system/" + context.getPackageName());
			} else {
				dir = new File(context.getFilesDir() + "/Android/system/");
			}

			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The trailing "/" lets callers append a file name directly, as dealWithResponse does.
			return dir.toString() + "/";
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return "";
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 是否存在SD卡
	 *
	 * @return 外部存储已挂载时为true
	 */
	public static boolean existSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}


	private void uploadCrashLog() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread; the callbacks only log. Progress is logged as a
				// fraction, e.g. 512 of 1024 bytes logs 0.5.
				LogUploadUtil.uploadCrashLog(getApplicationContext(), new LogUploadHandler() {
					@Override
					public void onSuccess() {
						HLog.d(TAG, "上传crash日志成功");
					}

					@Override
					public void onFailure() {
						HLog.d(TAG, "上传crash日志失败");
					}

					@Override
					public void onProgress(long finished, long total) {
						HLog.d(TAG, "上传百分比:" + finished * 1.0 / total);
					}

					@Override
					public void onNoFileToUpload() {
						HLog.d(TAG, "没有crash日志");
					}

					@Override
					public void onCancel() {

					}
				});
			}
		}).start();
	}

}
