/*
 * Abstract base activity that runs a background load, then updates the screen, along with small
 * toast, dialog, title and sizing helpers. initCurrentView runs loadData on a new thread, then
 * sends DESCRIBE to handler, which calls describeView. reInitCurrentView does the same with
 * reLoadData and RE_DESCRIBE, posted after a 100 ms delay. Subclasses override these hooks and
 * assign loadingLayout if they want the loading view shown and hidden.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.log.HLog;

@SuppressLint("NewApi")
public abstract class BaseLightActivity extends Activity {
	/** 加载完成后描述界面 */
	public static final int DESCRIBE = 1;
	/**
	 * Works out to 2, so it never clashes with DESCRIBE in handleMessage.
	 */
	public static final int RE_DESCRIBE = DESCRIBE + 1;
	/** 加载数据的线程 */
	protected Thread loadDataThread;
	/** 加载中视图 */
	protected LinearLayout loadingLayout;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case DESCRIBE:
					describeView();
					break;
				case RE_DESCRIBE:
					reDescribeView();
					break;
				}
			} catch (Exception e) {
				HLog.d("handleMessage", "handleMessage Exception");
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 设置标题
	 * 
	 * @param text
	 *            标题的内容
	 */
	protected void setTitleText(String text) {
		// A layout without a title_text view is skipped without error.
		TextView title = (TextView) findViewById(R.id.title_text);
		if (title != null) {
			title.setText(text);
		}
	}

	/**
	 * 显示Toast内容
	 * 
	 * @param msg
	 *            Toast显示的内容
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

	}

	/**
	 * 显示Toast内容
	 * 
	 * @param msg
	 *            Toast显示的内容
	 */
	public void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 显示LoadingView */
	public void showLoadingView() {
		if (loadingLayout != null)
			loadingLayout.setVisibility(View.VISIBLE);
	}

	/** 隐藏LoadingView */
	public void dismissLoadingView() {
		if (loadingLayout != null)
			loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Subclasses that override this should call super to keep the loading view hidden once data is
	 * in.
	 */
	protected void describeView() {
		dismissLoadingView();
	}

	protected void reLoadData() {
	};

	protected void loadData() {
	};

	protected void reDescribeView() {
	};

	/** 整体初始化 */
	protected void initCurrentView() {
		try {
			// Each call starts a new thread and overwrites loadDataThread; an earlier thread is
			// not stopped, so two loads can overlap.
			loadDataThread = new Thread(new Runnable() {
				@Override
				public void run() {
					loadData();
					// DESCRIBE is sent only after loadData returns, so describeView sees the
					// loaded data. If loadData throws, no message is sent and the loading view
					// stays up.
					handler.sendEmptyMessage(DESCRIBE);
				}
			});
			loadDataThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 重新加载数据 */
	protected void reInitCurrentView() {
		try {
			loadDataThread = new Thread(new Runnable() {
				@Override
				public void run() {
					reLoadData();
					// The redraw is posted 100 ms after reLoadData finishes.
					handler.sendEmptyMessageDelayed(RE_DESCRIBE, 100);
				}
			});
			loadDataThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通用弹窗
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            文本
	 */
	public void showAlertDialog(String msg, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 跳转Activity
	 */
	public static void forward(Context context, Activity activity,
			Class<? extends Activity> c) {
		// The Intent is built with activity but started through context, so both must be valid.
		Intent it = new Intent(activity, c);
		context.startActivity(it);
	}

	/**
	 * 得到窗体宽度
	 */
	public int getWindowWidth() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	/**密度转换*/
	public float getDimension() {
		Resources r = getResources();
		// Treats the window width in pixels as a dp value and converts it to pixels again; for
		// example, 1080 at density 3.0 gives 3240.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				getWindowWidth(), r.getDisplayMetrics());
		return px;
	}
}
