/*
 * Base Android activity that gives its subclasses a title-less window, a layout from getLayout, a
 * call to initView, lifecycle logging through ActionLog, and a receiver that waits for base-data
 * sync. Subclasses call createIng to run initData. If sync is not finished, createIng also
 * registers SyncedBroadCast on the application context, and onDestroy unregisters it. The second
 * half writes chart pages. saveHtml copies the script and style assets into
 * getFilesDir()/ixnofenClient/local_pie. Each chart writer reads an HTML template from assets,
 * fills its [!...!] placeholders with comma-joined item values, and writes the result to
 * getFilesDir() plus the given path. Text values pass through escapeJs first.
 */
package com.talnodex.userdefined;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.InitiativeLocationActivity;
import com.talnodex.application.ActionLog;
import com.talnodex.config.Config;
import com.talnodex.customer.dao.HistogramData;
import com.talnodex.customer.dao.HistogramItem;
import com.talnodex.customer.dao.HistogramItemComparator;
import com.talnodex.customer.dao.HistogramWithLineData;
import com.talnodex.customer.dao.HistogramWithLineItem;
import com.talnodex.customer.dao.HistogramWithLineItemComparator;
import com.talnodex.customer.dao.PieData;
import com.talnodex.customer.dao.PieSerie;
import com.talnodex.customer.dao.ThreeColorChartData;
import com.talnodex.customer.dao.ThreeColorItem;
import com.talnodex.customer.dao.TrendsData;
import com.talnodex.customer.dao.TrendsItem;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.util.Tools;
import com.talnodex.util.db.SharedPreferenceTools;
import com.lidroid.xutils.util.IOUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Suppresses lint's API-level warnings for every member of the class, not just one call.
 */
@SuppressLint("NewApi")
public abstract class BaseActivity extends Activity {

	public ImageView leftImgBtn;//返回按钮

	public TextView topTitle;

	/**
	 * Only doBack reads this button here: when it shows the text 提交 and is visible and enabled,
	 * back asks before leaving.
	 */
	public Button topRightBtn;

	/**
	 * Holds the application context, not the activity. Receiver registration, unregistration and
	 * the retry broadcast all go through it, so register and unregister always use the same
	 * context.
	 */
	public Context context;

	private static final String TAG = "BaseActivity";

	/**
	 * Non-null only between initBroadcast and onDestroy, so onDestroy can tell whether there is
	 * anything to unregister.
	 */
	private SyncedBroadCast receiver = null;

	public MyOperatorRecordHandler operatorHandler = null;

	/**
	 * Pattern month-day hour:minute with no year; used only by getFormatedDateStr.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Assigned after initView runs, so closeSoftInput must not be called from initView or before
	 * onCreate.
	 */
	private InputMethodManager inputmanger;

	/**
	 * 请求定位的Request Code
	 */
	public static final int LOCATION_REQUEST_CODE = 102;

	/**
	 * The order matters. requestWindowFeature must come before setContentView, or Android rejects
	 * the feature request. operatorHandler is created before initView, so subclasses can use it
	 * there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		HLog.d(TAG, "BaseActivity create!!!");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this.getApplicationContext();
		operatorHandler = new MyOperatorRecordHandler(this);
		setContentView(getLayout());

		initView();
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Paired with the ActionLog.onPause call below, so each visible period of the page is reported
	 * as a resume/pause pair.
	 */
	protected void onResume() {
		super.onResume();
		ActionLog.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		ActionLog.onPause(this);
	}

	/**
	 * Not called from onCreate; a subclass calls it once its views exist. initData runs before the
	 * sync check, so data is loaded even when base data is still syncing. The receiver is
	 * registered only when isSynced is false.
	 */
	public void createIng() {
		initData();
		if (!isSynced()) {
			initBroadcast();
		}
	}

	/**
	 * Returns the layout resource id that onCreate passes to setContentView.
	 */
	public abstract int getLayout();

	/**
	 * Called in onCreate right after setContentView, so findViewById works here.
	 */
	public abstract void initView();

	public abstract void initData();

	/**
	 * 显示进度对话框
	 */
	public Dialog createProgress(String leftTitle, String msg) {
		// When this activity is embedded in a parent activity, the dialog is built on the parent;
		// otherwise it is built on this activity.
		return AlertDialogWidget.getInstance(this.getParent() != null ? this.getParent() : this).createProgressDialog(
				msg);
	}

	/**
	 * Same host choice as above. The dialog is made cancelable, and lis is handed to
	 * AlertDialogWidget for the cancel case.
	 */
	public void createProgress(String leftTitle, String msg, AlertDialogWidget.OnCancelListener lis) {
		Activity parent = getParent() != null ? getParent() : this;
		AlertDialogWidget.getInstance(parent).createProgressDialog(leftTitle, msg, lis);
		AlertDialogWidget.getInstance(parent).setCancelable(true);
	}

	/**
	 * 关闭进度对话框
	 */
	public void dissmissProgress() {
		// Picks the host the same way as createProgress, so both calls pass the same activity to
		// AlertDialogWidget.getInstance.
		AlertDialogWidget.getInstance(this.getParent() != null ? this.getParent() : this).dismissProgressDialog();
	}

	/**
	 * 方法描述：初始化广播接受者
	 */
	private void initBroadcast() {
		// Listens for the same action string that SyncedBroadCast.onReceive checks, so the two
		// must change together.
		receiver = new SyncedBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixnofen.sync.basedata");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * && binds tighter than ||, so demo mode alone returns true. Otherwise both flags must be set:
	 * sync_data true with sync_base_once false gives false.
	 */
	private boolean isSynced() {
		return Config.isDemo()
				|| SharedPreferenceTools.getInstance(context).getBoolean("sync_data")
				&& SharedPreferenceTools.getInstance(context).getBoolean("sync_base_once");
	}

	/**
	 * 方法描述：刷新数据
	 */
	public void refreshData() {

	};

	/****** 点击实体返回键 ******/
	public void doBack() {
		// All four tests must hold to ask for confirmation. Any missing, hidden, disabled or
		// differently labelled button means finish() runs at once.
		if (topRightBtn != null && topRightBtn.getVisibility() == View.VISIBLE
				&& topRightBtn.getText().equals("提交") && topRightBtn.isEnabled()) {
			backAlert();
		} else {
			finish();
		}
	}

	/**
	 * Back is sent to doBack. super is never called, and false is returned for every key code.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
		}
		return false;
	}

	/**
	 * The single confirm button sends a retry-sync broadcast and then closes this activity.
	 */
	public void syncAlert() {
		AlertDialogWidget.getInstance(this.getParent() != null ? this.getParent() : this).createAlertDialog("提示",
				"由于网络原因，数据同步未完成，请稍候重试。", "确认", new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {
						Intent intent = new Intent("com.ixnofen.sync.retry");
						context.sendBroadcast(intent);
						finish();
					}

				});
	}

	/**
	 * Wires the confirm and cancel buttons to the submitOk and submitCancel hooks. Both hooks are
	 * empty here, so subclasses override them to act.
	 */
	public void submitAlert() {
		AlertDialogWidget.getInstance(getParent() == null ? this : getParent()).createAlertDialog(
				getString(R.string.friendly_tips_title), getString(R.string.submit_tips_msg),
				getString(R.string.friendly_ok), new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {
						submitOk();
					}
				}, getString(R.string.friendly_cancle), new AlertDialogWidget.PopupDialogClick() {

					@Override
					public void onDialogBottonButtonClick() {
						submitCancel();
					}
				});
	}

	/**
	 * Hook for the confirm button of submitAlert; does nothing unless overridden.
	 */
	public void submitOk() {

	}

	/**
	 * 提交对话框中点击取消时的回调
	 */
	public void submitCancel() {

	}

	/**
	 * Unlike the other dialogs, this one is always built on this activity, even when a parent
	 * exists. The cancel handler is empty, so the activity stays open.
	 */
	public void backAlert() {
		AlertDialogWidget.getInstance(this).createAlertDialog("友情提示", "请确认数据已经提交，退出将舍弃未提交的数据！", "确认", new

		AlertDialogWidget.PopupDialogClick() {

			@Override
			public void onDialogBottonButtonClick() {
				finish();
			}
		}, "取消", new AlertDialogWidget.PopupDialogClick() {

			@Override
			public void onDialogBottonButtonClick() {
			}
		});
	}

	/**
	 * 点击提交按钮检查editText的输入内容
	 */
	public void checkEditText() {

	}

	/**
	 * Unregisters before super.onDestroy and clears the field, so a second pass skips the
	 * unregister call.
	 */
	protected void onDestroy() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	/**
	 * A non-static inner class, so onReceive can call the enclosing activity's isSynced,
	 * refreshData, dissmissProgress and syncAlert.
	 */
	public class SyncedBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Once sync has finished, subclasses get refreshData. If the broadcast arrives and
			// data is still not synced, the progress dialog is closed and the retry prompt is
			// shown.
			if (intent.getAction().equals("com.ixnofen.sync.basedata")) {
				if (isSynced()) {
					refreshData();
				} else {
					dissmissProgress();
					syncAlert();
				}
			}
		}

	};

	/**
	 * These paths are relative to getFilesDir() and are meant as the path argument of the chart
	 * writers. They all sit in the local_pie folder that saveHtml creates.
	 */
	public static final String PIE_PATH = "/ixnofenClient/local_pie/workAnalysisPie.html";
	public static final String TRENDS_PATH = "/ixnofenClient/local_pie/trendsArea.html";
	public static final String THREE_PATH = "/ixnofenClient/local_pie/threecolors.html";
	public static final String HISTOGRAM_PATH = "/ixnofenClient/local_pie/histogram.html";
	public static final String HISTOGRAM_WITH_LINE_PATH = "/ixnofenClient/local_pie/histogram_with_line.html";

	/**
	 * 将图表所需的本地资源文件拷贝到应用私有目录
	 */
	public void saveHtml() {
		// mkdir creates only one level, so the parent ixnofenClient folder must exist before
		// local_pie can be made.
		String lopath =
				getFilesDir() + "/ixnofenClient/";
		File diro = new File(lopath);
		if (diro.isDirectory() == false) {
			diro.mkdir();
		}

		String path = getFilesDir() + "/ixnofenClient/local_pie";
		File dir = new File(path);
		if (dir.isDirectory() == false) {
			dir.mkdir();
		}
		String assetPath = "local_pie/bootstrap.min.css";
		// copyAssetFile skips any destination that already exists, so calling saveHtml again
		// leaves earlier copies unchanged.
		copyAssetFile(assetPath, path + "/bootstrap.min.css");

		assetPath = "local_pie/bootstrap.min.js";
		copyAssetFile(assetPath, path + "/bootstrap.min.js");

		assetPath = "local_pie/highcharts-3d.js";
		copyAssetFile(assetPath, path + "/highcharts-3d.js");

		assetPath = "local_pie/highcharts-more.js";
		copyAssetFile(assetPath, path + "/highcharts-more.js");

		assetPath = "local_pie/highcharts.js";
		copyAssetFile(assetPath, path + "/highcharts.js");

		assetPath = "local_pie/jquery-1.11.0.min.js";
		copyAssetFile(assetPath, path + "/jquery-1.11.0.min.js");

		assetPath = "local_pie/index.html";
		// The pie template asset is stored under a different file name in the folder.
		copyAssetFile(assetPath, path + "/levelPie.html");

	}

	/**
	 * Copies only when dest is missing. The empty file is created first and then filled in 1 KB
	 * chunks. IOException is printed and swallowed, so callers cannot tell whether the copy
	 * happened.
	 */
	public void copyAssetFile(String source, String dest) {
		AssetManager am = BaseActivity.this.getAssets();
		try {

			File outFile = new File(dest);
			if (!outFile.exists()) {
				outFile.createNewFile();
				InputStream is = null;
				OutputStream dos = null;
				boolean copied = false;
				try {
					is = am.open(source);
					dos = new FileOutputStream(outFile);
					byte[] b = new byte[1024];
					// read returns the number of bytes it filled, and -1 at end of stream, which
					// ends the loop.
					int i = is.read(b);
					while (i != -1) {
						dos.write(b, 0, i);
						i = is.read(b);

					}
					dos.flush();
					is.close();
					dos.close();
					copied = true;
				} finally {
					IOUtils.closeQuietly(is);
					IOUtils.closeQuietly(dos);
					// On any failure the partly written or empty file is removed, so the next call
					// sees no file and tries the copy again.
					if (!copied) {
						outFile.delete();
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Joins item values in list order, with no sorting: items A(plan 3, real 2) and B(5, 4) give
	 * name "A,B", planNum "3,5", realityNum "2,4". Only the title and name list pass through
	 * escapeJs; the number lists are inserted as they are.
	 */
	protected void initHistogramWithLine(HistogramWithLineData HWLData, String path) {
		if (HWLData != null) {
			String horizontalAxisTile = HWLData.getHorizontalAxisTitle();
			String name = "";
			String planNum = "";
			String realityNum = "";
			List<HistogramWithLineItem> items = HWLData.getHistogramList();
			for (int i = 0; i < items.size(); i++) {
				HistogramWithLineItem item = items.get(i);
				// The last item gets no trailing comma. An empty list leaves all three strings
				// empty.
				if (i + 1 == items.size()) {
					name = name + item.getName();
					planNum = planNum + item.getPlanNum();
					realityNum = realityNum + item.getRealityNum();
				} else {
					name = name + item.getName() + ",";
					planNum = planNum + item.getPlanNum() + ",";
					realityNum = realityNum + item.getRealityNum() + ",";
				}
			}
			AssetManager aseeAssetManager = BaseActivity.this.getAssets();
			InputStream in = null;
			BufferedWriter bw = null;
			try {
				in = aseeAssetManager.open("local_pie/histogram_with_line.html");
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				// Opening the output creates or truncates the target file before the template is
				// read. If the local_pie folder is missing, this throws FileNotFoundException and
				// the toast below is shown.
				bw =
						new BufferedWriter(new OutputStreamWriter(new FileOutputStream("" + getFilesDir() + path)));
				// readLine drops line endings, so the template lines are joined with no newline. A
				// // comment in the template's script would swallow the text that follows it.
				String line = br.readLine();
				String data = "";
				while (line != null) {
					data = data + line;
					line = br.readLine();
				}
				br.close();
				in.close();
				// String.replace swaps every occurrence of a placeholder, not only the first one.
				data = data
						.replace("[!HORIZONTAL_TILE!]", escapeJs(horizontalAxisTile))
						.replace("[!NAME!]", escapeJs(name))
						.replace("[!PLAN_NUM!]", planNum)
						.replace("[!REALITY_NUM!]", realityNum);
				bw.write(data);
				bw.flush();
				bw.close();

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "写入错误", Toast.LENGTH_SHORT).show();
			} finally {
				// Reached on both success and failure, so streams left open by an exception are
				// still closed.
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(bw);
			}
		}
	}

	/**
	 * Same output as the two-argument overload, plus chart size and sorted items.
	 */
	protected void initHistogramWithLine(HistogramWithLineData HWLData, String path, int height, int columnNum, int screenWidth) {

		if (HWLData != null) {
			//将变量值带入html模板之中
			String horizontalAxisTile = HWLData.getHorizontalAxisTitle();//横轴名称
			String name = "";
			String planNum = "";
			String realityNum = "";
			List<HistogramWithLineItem> items = HWLData.getHistogramList();
			// Sorts the caller's list in place, so HWLData keeps the new order after this call.
			Collections.sort(items, new HistogramWithLineItemComparator());
			for (int i = 0; i < items.size(); i++) {
				HistogramWithLineItem item = items.get(i);
				if (i + 1 == items.size()) {
					name = name + item.getName();
					planNum = planNum + item.getPlanNum();
					realityNum = realityNum + item.getRealityNum();
				} else {
					name = name + item.getName() + ",";
					planNum = planNum + item.getPlanNum() + ",";
					realityNum = realityNum + item.getRealityNum() + ",";
				}
			}
			AssetManager aseeAssetManager = BaseActivity.this.getAssets();
			try {
				InputStream in = aseeAssetManager.open("local_pie/histogram_with_line.html");
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				BufferedWriter bw =
						new BufferedWriter(new OutputStreamWriter(new FileOutputStream("" + getFilesDir() + path)));
				String line = br.readLine();
				String data = "";
				while (line != null) {
					data = data + line;
					line = br.readLine();
				}
				br.close();
				in.close();
				//webview的宽度和高度
				if (columnNum <= 7) {
					data = data.replace("[!WIDTH!]", String.valueOf(screenWidth));
				} else {
					data = data.replace("[!WIDTH!]", String.valueOf(screenWidth * columnNum / 7));
				}
				String webViewHeightStr = String.valueOf(height);
				data = data.replace("[!HEIGHT!]", webViewHeightStr);
				data = data
						.replace("[!HORIZONTAL_TILE!]", escapeJs(horizontalAxisTile))
						.replace("[!NAME!]", escapeJs(name))
						.replace("[!PLAN_NUM!]", planNum)
						.replace("[!REALITY_NUM!]", realityNum);
				bw.write(data);
				bw.flush();
				bw.close();

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "写入错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sorts the items in place with HistogramItemComparator. Width follows the same 7-column rule
	 * as initHistogramWithLine, and both axis titles are escaped.
	 */
	protected void initHistogram(HistogramData histogramData, String histogramPath, int webViewHeight, int columnNum, int screenWidth) {
		if (histogramData != null) {
			String horizontalAxisTile = histogramData.getHorizontalAxisTitle();
			String verticalAxisTile = histogramData.getVerticalAxisTitle();
			String histogramItemName = "";
			String histogramItemNum = "";

			List<HistogramItem> items = histogramData.getHistogramList();
			Collections.sort(items, new HistogramItemComparator());
			for (int i = 0; i < items.size(); i++) {
				HistogramItem item = items.get(i);
				if (i + 1 == items.size()) {
					histogramItemName = histogramItemName + item.getName();
					histogramItemNum = histogramItemNum + item.getNum();
				} else {
					histogramItemName = histogramItemName + item.getName() + ",";
					histogramItemNum = histogramItemNum + item.getNum() + ",";
				}
			}

			AssetManager aseeAssetManager = BaseActivity.this.getAssets();
			try {
				InputStream in = aseeAssetManager.open("local_pie/histogram.html");
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				BufferedWriter bw =
						new BufferedWriter(new OutputStreamWriter(new FileOutputStream("" + getFilesDir() + histogramPath)));
				String line = br.readLine();
				String data = "";
				while (line != null) {
					data = data + line;
					line = br.readLine();
				}
				br.close();
				in.close();
				if (columnNum <= 7) {
					data = data.replace("[!WIDTH!]", String.valueOf(screenWidth));
				} else {
					data = data.replace("[!WIDTH!]", String.valueOf(screenWidth * columnNum / 7));
				}
				String webViewHeightStr = String.valueOf(webViewHeight);
				data = data.replace("[!HEIGHT!]", webViewHeightStr);
				data = data
						.replace("[!HORIZONTAL_TILE!]", escapeJs(horizontalAxisTile))
						.replace("[!VERTICAL_TILE!]", escapeJs(verticalAxisTile))
						.replace("[!NAME!]", escapeJs(histogramItemName))
						.replace("[!NUM!]", histogramItemNum);
				bw.write(data);
				bw.flush();
				bw.close();

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "写入错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Unlike the five-argument overload, this one neither sorts the items nor fills [!WIDTH!] or
	 * [!HEIGHT!].
	 */
	protected void initHistogram(HistogramData histogramData, String histogramPath) {
		if (histogramData != null) {
			//将变量值带入html模板之中
			String horizontalAxisTile = histogramData.getHorizontalAxisTitle();//横轴名称
			String verticalAxisTile = histogramData.getVerticalAxisTitle();

			String histogramItemName = "";
			String histogramItemNum = "";

			List<HistogramItem> items = histogramData.getHistogramList();
			for (int i = 0; i < items.size(); i++) {
				HistogramItem item = items.get(i);

				if (i + 1 == items.size()) {
					histogramItemName = histogramItemName + item.getName();
					histogramItemNum = histogramItemNum + item.getNum();
				} else {
					histogramItemName = histogramItemName + item.getName() + ",";
					histogramItemNum = histogramItemNum + item.getNum() + ",";
				}
			}

			AssetManager aseeAssetManager = BaseActivity.this.getAssets();
			try {
				InputStream in = aseeAssetManager.open("local_pie/histogram.html");
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				BufferedWriter bw =
						new BufferedWriter(new OutputStreamWriter(new FileOutputStream("" + getFilesDir() + histogramPath)));
				String line = br.readLine();
				String data = "";
				while (line != null) {
					data = data + line;
					line = br.readLine();
				}
				br.close();
				in.close();
				data = data
						.replace("[!HORIZONTAL_TILE!]", escapeJs(horizontalAxisTile))
						.replace("[!VERTICAL_TILE!]", escapeJs(verticalAxisTile))
						.replace("[!NAME!]", escapeJs(histogramItemName))
						.replace("[!NUM!]", histogramItemNum);
				bw.write(data);
				bw.flush();
				bw.close();

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "写入错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 方法描述：初始化折线图
	 * 
	 * @param trendsdata
	 */
	public void initTrendsChart(TrendsData trendsdata, String path, int height, int columnNum, int screenWidth) {
		// Bottom values are negated before joining, so a bottom of 3 is written as its negative.
		// Top, area and name keep the item order.
		if (trendsdata != null) {
			//将变量值带入html模板之中
			String title = trendsdata.getTitle();//标题
			String yTitle = trendsdata.getyTitle();
			String top = "";
			String bottom = "";
			String area = "";
			String name = "";
			List<TrendsItem> items = trendsdata.getAllItems();
			for (int i = 0; i < items.size(); i++) {
				TrendsItem item = items.get(i);
				if (i + 1 == items.size()) {
					top = top + item.getTop();
					bottom = bottom + (-item.getBottom());
					area = area + item.getArea();
					name = name + item.getName();
				} else {
					top = top + item.getTop() + ",";
					bottom = bottom + (-item.getBottom()) + ",";
					area = area + item.getArea() + ",";
					name = name + item.getName() + ",";
				}
			}
			AssetManager am = BaseActivity.this.getAssets();
			try {
				InputStream in = am.open("local_pie/trendsArea.html");
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("" + getFilesDir() + path)));
				String line = br.readLine();
				String data = "";
				while (line != null) {
					data = data + line;
					line = br.readLine();
				}
				br.close();
				in.close();

				String webViewHeightStr = String.valueOf(height);
				HLog.e(TAG, "messi---> webViewHeight = " + height);

				if (columnNum <= 7) {
					data = data.replace("[!WIDTH!]", String.valueOf(screenWidth));
				} else {
					data = data.replace("[!WIDTH!]", String.valueOf(screenWidth * columnNum / 7));
				}
				data = data.replace("[!HEIGHT!]", webViewHeightStr);

				data = data
						.replace("[!TITLE!]", escapeJs(title))
						.replace("[!YTITLE!]", escapeJs(yTitle))
						.replace("[!TOP!]", top)
						.replace("[!BOTTOM!]", bottom)
						.replace("[!AREA!]", area)
						.replace("[!NAME!]", escapeJs(name));
				bw.write(data);
				bw.flush();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "写入错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Unlike the sized overload, bottom values are written as they come, not negated, and no size
	 * placeholders are filled.
	 */
	public void initTrendsChart(TrendsData trendsdata, String path) {
		if (trendsdata != null) {
			//将变量值带入html模板之中
			String title = trendsdata.getTitle();//标题
			String yTitle = trendsdata.getyTitle();
			String top = "";
			String bottom = "";
			String area = "";
			String name = "";
			List<TrendsItem> items = trendsdata.getAllItems();
			for (int i = 0; i < items.size(); i++) {
				TrendsItem item = items.get(i);
				if (i + 1 == items.size()) {
					top = top + item.getTop();
					bottom = bottom + item.getBottom();
					area = area + item.getArea();
					name = name + item.getName();
				} else {
					top = top + item.getTop() + ",";
					bottom = bottom + item.getBottom() + ",";
					area = area + item.getArea() + ",";
					name = name + item.getName() + ",";
				}
			}
			AssetManager am = BaseActivity.this.getAssets();
			try {
				InputStream in = am.open("local_pie/trendsArea.html");
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				BufferedWriter bw =
						new BufferedWriter(new OutputStreamWriter(new FileOutputStream("" + getFilesDir() + path)));
				String line = br.readLine();
				String data = "";
				while (line != null) {
					data = data + line;
					line = br.readLine();
				}
				br.close();
				in.close();
				data = data
						.replace("[!TITLE!]", escapeJs(title))
						.replace("[!YTITLE!]", escapeJs(yTitle))
						.replace("[!TOP!]", top)
						.replace("[!BOTTOM!]", bottom)
						.replace("[!AREA!]", area)
						.replace("[!NAME!]", escapeJs(name));
				bw.write(data);
				bw.flush();
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "写入错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 方法描述：三色柱状图的初始化
	 * 
	 * @param threedata
	 */
	public void initThreeColorChart(ThreeColorChartData threedata, String path, int webViewHeight, int columnNum, int screenWidth) {
		//将变量值带入html模板之中
		String title = threedata.getTitle();//标题
		// threedata must not be null. This overload reads it without the null check the other
		// chart writers make.
		String yTitle = threedata.getyTitle();
		String red = "";
		String blue = "";
		String green = "";
		String name = "";
		List<ThreeColorItem> items = threedata.getAllItem();

		// Items with red, blue and green values (1,2,3) and (4,5,6) give red "1,4", blue "2,5" and
		// green "3,6".
		for (int i = 0; i < items.size(); i++) {
			ThreeColorItem item = items.get(i);
			if (i + 1 == items.size()) {
				red = red + item.getRed();
				blue = blue + item.getBlue();
				green = green + item.getGreen();
				name = name + item.getName();
			} else {
				red = red + item.getRed() + ",";
				blue = blue + item.getBlue() + ",";
				green = green + item.getGreen() + ",";
				name = name + item.getName() + ",";
			}
		}
		AssetManager am = BaseActivity.this.getAssets();
		try {
			InputStream in = am.open("local_pie/threecolors.html");
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			BufferedWriter bw =
					new BufferedWriter(new OutputStreamWriter(new FileOutputStream("" + getFilesDir() + path)));
			//读取模板内容
			String line = br.readLine();
			String data = "";
			while (line != null) {
				data = data + line;
				line = br.readLine();
			}
			br.close();
			in.close();

			String webViewHeightStr = String.valueOf(webViewHeight);
			HLog.e(TAG, "messi---> webViewHeight = " + webViewHeight);

			// Same width rule as the histograms: more than 7 columns widen the page by
			// columnNum/7.
			if (columnNum <= 7) {
				data = data.replace("[!WIDTH!]", String.valueOf(screenWidth));
			} else {
				data = data.replace("[!WIDTH!]", String.valueOf(screenWidth * columnNum / 7));
			}

			data = data
					.replace("[!HEIGHT!]", webViewHeightStr)
					.replace("[!TITLE!]", escapeJs(title))//标题
					.replace("[!YTITLE!]", escapeJs(yTitle))//y轴名字
					.replace("[!RED!]", red)
					.replace("[!GREEN!]", green)
					.replace("[!BLUE!]", blue)
					.replace("[!NAME!]", escapeJs(name));
			bw.write(data);
			bw.flush();
			bw.close();

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "写入错误", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reads the same threecolors.html template as the sized overload. It fills [!GRAY!] with the
	 * getGreen values where that overload fills [!GREEN!], and it fills no size placeholders.
	 */
	public void initThreeColorChart(ThreeColorChartData threedata, String path) {
		if (threedata != null) {
			//将变量值带入html模板之中
			String title = threedata.getTitle();//标题
			String yTitle = threedata.getyTitle();
			String red = "";
			String blue = "";
			String gray = "";
			String name = "";
			List<ThreeColorItem> items = threedata.getAllItem();
			for (int i = 0; i < items.size(); i++) {
				ThreeColorItem item = items.get(i);
				if (i + 1 == items.size()) {
					red = red + item.getRed();
					blue = blue + item.getBlue();
					gray = gray + item.getGreen();
					name = name + item.getName();
				} else {
					red = red + item.getRed() + ",";
					blue = blue + item.getBlue() + ",";
					gray = gray + item.getGreen() + ",";
					name = name + item.getName() + ",";
				}
			}
			AssetManager am = BaseActivity.this.getAssets();
			try {
				InputStream in = am.open("local_pie/threecolors.html");
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				BufferedWriter bw =
						new BufferedWriter(new OutputStreamWriter(new FileOutputStream("" + getFilesDir() + path)));
				String line = br.readLine();
				String data = "";
				while (line != null) {
					data = data + line;
					line = br.readLine();
				}
				br.close();
				in.close();
				data = data
						.replace("[!TITLE!]", escapeJs(title))//标题
						.replace("[!YTITLE!]", escapeJs(yTitle))//y轴名字
						.replace("[!RED!]", red)
						.replace("[!BLUE!]", blue)
						.replace("[!GRAY!]", gray)
						.replace("[!NAME!]", escapeJs(name));
				bw.write(data);
				bw.flush();
				bw.close();

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "写入错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Blanks the title and subtitle placeholders and fills only the height. wvWidth is only
	 * printed.
	 */
	public void initPie(PieData pd, String path, int wvWidth, int wvHeight) {
		if (pd != null) {
			AssetManager assets = BaseActivity.this.getAssets();
			try {
				InputStream in = assets.open("local_pie/index.html");
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				BufferedWriter bw =
						new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFilesDir()
								+ path)));
				String line = br.readLine();
				String data = "";
				while (line != null) {
					data = data + line;
					line = br.readLine();
				}
				br.close();
				in.close();
				data = data.replace("[!Title!]", "");
				System.out.println("高：" + wvHeight + "宽" + wvWidth);
				data = data.replace("[!HEIGHT!]", "" + wvHeight).replace("[!subTitle!]", "");
				String series = "";
				for (int i = 0; i < pd.getSeries().size(); i++) {
					PieSerie ps = pd.getSeries().get(i);
					// Puts a comma before every entry except the first. Series A=3 and B=5 become
					// ['A',3],['B',5].
					if (i != 0) {
						series = series + ",";
					}
					// Each name goes inside a single-quoted literal, which is why escapeJs turns '
					// into \'.
					series = series + "['" + escapeJs(ps.getName()) + "'," + ps.getNum() + "]";
				}
				series.concat("]");
				data = data.replace("[!Series!]", series);
				bw.write(data);
				bw.flush();
				bw.close();

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "写入错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @param dateStr
	 * @return
	 */
	public String getFormatedDateStr(String dateStr) {
		// dateStr must hold epoch milliseconds. Non-numeric text throws NumberFormatException.
		return sdf.format(new Date(Long.parseLong(dateStr)));
	}

	/**
	 * 将数据放到shared 表名为report_info
	 * 
	 * @param name 对应字段名
	 * @param content 对应字段值
	 */
	public void addToShared(String name, String content) {
		// commit writes synchronously; its boolean result is ignored.
		SharedPreferences sp = getSharedPreferences("report_info", Context.MODE_PRIVATE);
		sp.edit().putString(name, content).commit();
	}

	/**
	 * 获取 report_info 表中对应字段的值
	 * 
	 * @param name 对应字段名
	 * @return
	 */
	public String getShared(String name) {
		SharedPreferences sp = getSharedPreferences("report_info", Context.MODE_PRIVATE);
		// Returns an empty string when the key was never stored.
		return sp.getString(name, "");
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @param context
	 * @return 高度
	 */
	public int getStatusBarHeight(Context context) {
		// Reads the status bar dimension id from the internal R$dimen class through reflection.
		// Any failure is printed and the method returns 0.
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		System.out.println("Configs.statusBarHeight = " + statusBarHeight);
		return statusBarHeight;
	}

	/**
	 * Returns raw pixels, unlike getScreenWidth below, which converts to dp.
	 */
	public int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Converts the pixel width to dp through Tools.px2dip, so its unit differs from
	 * getScreenHeight.
	 */
	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return Tools.px2dip(this, width);
	}

	/**
	 * Overwrites the intent's target class. The result goes to ctx's onActivityResult with
	 * LOCATION_REQUEST_CODE, not necessarily to this activity's.
	 */
	public void skip2Location(Activity ctx, Intent intent) {
		intent.setClass(ctx, InitiativeLocationActivity.class);
		ctx.startActivityForResult(intent, LOCATION_REQUEST_CODE);
	}

	/**
	 * peekDecorView returns null while the window has no decor yet; in that case nothing is
	 * hidden.
	 */
	public void closeSoftInput() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
