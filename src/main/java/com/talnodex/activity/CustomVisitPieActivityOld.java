/*
 * Shows, per customer level, a pie chart of how many customers were visited 0, 1, 2, 3 or 4+ times
 * in the current week or month. initPieData builds a request and loadPieData either sends an async
 * HTTP GET or reads cached rows from SQLite. Both paths fill allVisitPieData keyed by level name
 * and write a filled-in HTML chart for the chosen level through initPie. They then post a message
 * to UIHandler, which updates the labels and loads that file into the WebView. The "haveData" flag
 * in the "PIE" preferences decides whether a failed request falls back to the cache, and tapping a
 * slice reaches the page's "demo" JavaScript bridge, which opens CustomVisitActivity.
 */
package com.talnodex.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customer.dao.DictInfo;
import com.talnodex.customer.dao.PieData;
import com.talnodex.customer.dao.PieSerie;
import com.talnodex.customer.manager.DictManager;
import com.talnodex.customer.widget.SpinnerEx;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.ToastTools;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.talnodex.widget.GuideDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * @description    : 统计饼图的页面
 * 
 */
public class CustomVisitPieActivityOld extends BaseActivity implements View.OnClickListener {//客户拜访量统计图
	/**
	 * Message codes for UIHandler's what field; IS_NEW_DATA travels in arg1 instead, and slice
	 * clicks use a bare 15.
	 */
	private final static int SUCCESS = 1;
	private final static int FAIL = 2;
	private final static int NO_NET = 3;// 网络信号差
	private final static int HAVE_NO_DATA = 4;
	private final static int HAVE_NO_CUSTOM = 5;
	private final static int TIME_OUT = 6;
	private final static int LEVEL_NO_CUSTOM = 7;
	private final static int IS_NEW_DATA = 11;
	/**
	 * These values pick the request type string and are stored as custType in the cache table, so
	 * cached rows are only found while 1 and 2 keep their meaning.
	 */
	private final static int TYPE_WEEK = 1;
	private final static int TYPE_MONTH = 2;

	private WebView wvPie;
	private TextView tvErro;// 错误信息提示
	private TextView btnRefresh;// 右上方刷新按钮
	private SpinnerEx btnRating;

	private Button btnWeek;
	private Button btnMonth;
	
	private TextView tvAverage,tvRefreshDate;    //最近刷新时间
	
	private RequestHandle mHttpRequestHandle;
	
	/**
	 * Keyed by level name as sent by the server, including "全部"; only levels whose custNum is not
	 * "0" are kept, so a missing key means that level has no customers. It is cleared and refilled
	 * on each load.
	 */
	private HashMap<String,PieData> allVisitPieData = new HashMap<String, PieData>();   //所有级别的客户拜访显示数据
	
	/**
	 * Currently selected level; starting at "全部" makes the first load show all levels, and it is
	 * forwarded as custLevel (blank for 全部) when a slice is opened.
	 */
	private String allRating = "全部";
	/**
	 * Date of the data on screen, forwarded to the detail screen when a slice is tapped.
	 */
	private String newDate = "";
	private ArrayList<String> allLevel = new ArrayList<String>();
	private DbOperator db;
	private int typeRefresh;        //按一周刷新 or 按月刷新
	/**
	 * Substituted into the chart template; it stays 0 until the layout listener has measured the
	 * WebView.
	 */
	private int wvHeight;          //WebView高度
	private int wvWidth;          //WebView宽度
	/**
	 * Cleared by the first handled message; while still true, cancelling the progress dialog
	 * closes the screen because nothing has been shown yet.
	 */
	private boolean isFirstTimeLoading = true;
	private GuideDialog mGuideDialog;
	/**
	 * View updates happen here on the main thread; worker threads and HTTP callbacks only build
	 * the HTML and post messages.
	 */
	private Handler UIHandler = new Handler() {
		
		

		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {

			// Every message ends the progress dialog first, including slice-click message 15.
			dissmissProgress();
			
			// Resets to the chart-visible state; the error cases below hide the chart again.
			tvErro.setVisibility(View.INVISIBLE);
			wvPie.setVisibility(View.VISIBLE);
			if(isFirstTimeLoading){
				isFirstTimeLoading = false;
			}
			switch (msg.what) {

			case FAIL:
				tvErro.setVisibility(View.VISIBLE);
				tvErro.setText("无拜访数据");
				tvAverage.setText("");
				wvPie.setVisibility(View.INVISIBLE);
				break;

			// Sent when data came from the cache: the dialog tells apart a failed request on a
			// live network from no connection at all. There is no break, so control falls into
			// SUCCESS and the cached chart is still shown.
			case NO_NET: 
				if(DeviceTools.isNetworkAvailable(CustomVisitPieActivityOld.this)){
					AlertDialogWidget.getInstance(CustomVisitPieActivityOld.this).createAlertDialogLandspace("提示","网络信号差，未更新到最新数据，请稍后再试", "确定",new AlertDialogWidget.PopupDialogClick(){
						@Override
						public void onDialogBottonButtonClick() {
						}
						
					});
				}else{
					AlertDialogWidget.getInstance(CustomVisitPieActivityOld.this).createAlertDialogLandspace("提示","网络未连接，请检查网络设置后重试", "确定",new AlertDialogWidget.PopupDialogClick(){
						@Override
						public void onDialogBottonButtonClick() {
						}
						
					});
				}
				// 继续显示缓存的饼图数据
				
			case SUCCESS:
				// obj is the PieData of the shown level and supplies the average and date labels;
				// arg1 is IS_NEW_DATA only when the data came fresh from the server.
				if(msg.obj!=null){
					PieData pd = (PieData) msg.obj;
					tvAverage.setText("客户被拜访均值"+pd.getAverageVisit()+"次");
					tvRefreshDate.setText("统计时间："+pd.getNewDate());
					newDate = pd.getNewDate();
					if(msg.arg1 == IS_NEW_DATA){
						Toast.makeText(getApplicationContext(), "已是最新数据", Toast.LENGTH_SHORT).show();
					}
				}

				wvPie.setVisibility(View.VISIBLE);
				// Loads the file initPie has just rewritten; this path must match the one initPie
				// and saveHtml write.
				wvPie.loadUrl("file://"+getFilesDir()+"/ixnofenClient/local_pie/visitPie.html");

				break;

				
		
			case HAVE_NO_DATA:
				wvPie.setVisibility(View.INVISIBLE);
				tvErro.setVisibility(View.VISIBLE);
				tvAverage.setText("");
				tvErro.setText("无拜访数据");
				wvPie.setVisibility(View.INVISIBLE);
				break;
				
			case HAVE_NO_CUSTOM:
				tvErro.setVisibility(View.VISIBLE);
				tvAverage.setText("");
				tvErro.setText("无拜访数据");
				wvPie.setVisibility(View.INVISIBLE);
				break;
				
			// Reached only when the request failed and no earlier successful load set haveData, so
			// there is no cache to show.
			case TIME_OUT:
				AlertDialogWidget.getInstance(CustomVisitPieActivityOld.this).createAlertDialogLandspace("提示","网络信号差，请稍后再试", "确定",new AlertDialogWidget.PopupDialogClick(){
					@Override
					public void onDialogBottonButtonClick() {
					}
					
				});
				wvPie.setVisibility(View.INVISIBLE);
				break;
				
			// The picked level has no entry in allVisitPieData, either because it has zero
			// customers or because the server did not return it.
			case LEVEL_NO_CUSTOM:
				Toast.makeText(getApplicationContext(), "无该等级客户", Toast.LENGTH_SHORT).show();
				tvErro.setVisibility(View.VISIBLE);
				tvAverage.setText("");
				tvErro.setText("无拜访数据");
				wvPie.setVisibility(View.INVISIBLE);
				break;
				
			
				
			// Posted by the page's JavaScript when a slice is tapped; obj is the slice label, and
			// the first digit 0–4 it contains picks visitNum. For example, "被拜访2次：" becomes "two",
			// and "被拜访4次及以上：" becomes "four".
			case 15:
				Intent intent = new Intent(getApplicationContext(),CustomVisitActivity.class);
				// The disabled button marks the active period, so an enabled month button means
				// the week view is shown.
				if(btnMonth.isEnabled()){
					intent.putExtra("type", "visitCountListWeek");
				}else{
					intent.putExtra("type", "visitCountListMonth");
				}
				
				intent.putExtra("newDate", newDate);
				String name = msg.obj.toString();
				if(name.contains("0")){
					intent.putExtra("visitNum", "zero");
				}else if(name.contains("1")){
					intent.putExtra("visitNum", "one");
				}else if(name.contains("2")){
					intent.putExtra("visitNum", "two");
				}else if(name.contains("3")){
					intent.putExtra("visitNum", "three");
				}else if(name.contains("4")){
					intent.putExtra("visitNum", "four");
				}
				if(allRating.equals("全部")){
					intent.putExtra("custLevel", "");
				}else{
					intent.putExtra("custLevel", allRating);
				}
				startActivity(intent);
				break;
			}
		}

	};
	/**
	 * 取消按钮的响应接口
	 */
	private final AlertDialogWidget.OnCancelListener onCancelListener = new AlertDialogWidget.OnCancelListener() {

		// Aborts the running request; on the first load it also closes the screen since there is
		// nothing to fall back to.
		@Override
		public void onCancel() {
			cancelRequest();
			if (isFirstTimeLoading) {
			finish();
			}

		}
	};
	@Override
	public void addToShared(String key, String value) {
		// Flags live in a private preferences file named "PIE"; here it holds "haveData".
		SharedPreferences sp = getSharedPreferences("PIE", MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	@Override
	public String getShared(String key) {
		SharedPreferences sp = getSharedPreferences("PIE", MODE_PRIVATE);
		// A missing key yields "", so the equals("true") checks on the result never meet null.
		return sp.getString(key, "");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = DbOperator.getInstance(this);
		// Week is the starting period, matching the week button that initView leaves disabled.
		typeRefresh = TYPE_WEEK;     //默认以周为刷新标准
		initPieData();
		
	}
	
	/**
	 * Loads the week data right away only when both the target flag and the global "switchGuide"
	 * flag are set. Otherwise it shows the guide once, marks target as seen, and leaves loading to
	 * disGuideDialog when the guide is dismissed.
	 */
	public void ShowGuideDialog(Context context, String target,int resId) {
		if (SharedPreferenceTools.getInstance(context).getBoolean(target)
				&& SharedPreferenceTools.getInstance(CustomVisitPieActivityOld.this).getBoolean("switchGuide")) {   //不显示引导界面
			// 去访问网络获取数据

				db = DbOperator.getInstance(this);
				typeRefresh = TYPE_WEEK;     //默认以周为刷新标准
				initPieData();
				
		} else {// 弹出引导界面
			// The guide dialog is built once and reused on later calls.
			if (mGuideDialog == null) {
				mGuideDialog = new GuideDialog(context,
						new GuideDialog.GuideDialogListener() {

							@Override
							public void onClick(View view) {
								disGuideDialog();
							}
						},resId,0);
			}
			if (!mGuideDialog.isShowing()) {
				mGuideDialog.show();
				SharedPreferenceTools.getInstance(context).setBoolean(
						target, true);
			}

		}
	}
	

	/**
	 * Closes the guide and then starts the week load that ShowGuideDialog deferred.
	 */
	private void disGuideDialog() {
		if (mGuideDialog != null && mGuideDialog.isShowing()) {
			mGuideDialog.cancel();
		}
		// 去访问网络获取数据
		db = DbOperator.getInstance(this);
		typeRefresh = TYPE_WEEK;     //默认以周为刷新标准
		initPieData();

	}
	
	/**
	 * @controller     加载拜访数据
	 * 
	 */
	private void initPieData() {
		// The progress dialog is cancellable through onCancelListener and is dismissed by
		// whichever UIHandler message ends this load.
		createProgress("请稍候…","正在刷新数据…",onCancelListener);
		JSONObject reqJson = new JSONObject();
		try {
			if(typeRefresh == TYPE_WEEK){
				reqJson.put("type", "visitCountWeek");
			}else{
				reqJson.put("type", "visitCountMonth");
			}
			
			reqJson.put("deviceId",PersistentSharedConfig.getUserId(CustomVisitPieActivityOld.this));
			reqJson.put("lastUpdateTime", "");
			// The current level is passed along so the response handler knows which level to chart
			// once all levels are parsed.
			loadPieData(typeRefresh,allRating,reqJson);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	
	/**
	 * @data            根据拜访数据生成饼图页面
	 * @param pd
	 * void
	 */

	public void initPie(PieData pd){

		// Fills the asset template local_pie/index.html by replacing [!Title!], [!HEIGHT!],
		// [!subTitle!] and [!Series!], then overwrites visitPie.html. It is called from worker
		// threads and HTTP callbacks, before the matching message is posted.
		AssetManager assets = getAssets();
        try {
			InputStream in = assets.open("local_pie/index.html");
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			
			// Opening the output truncates visitPie.html; it throws IOException if the local_pie
			// folder made by saveHtml is absent.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFilesDir()+ "/ixnofenClient/local_pie/visitPie.html")));
			
			String line = br.readLine();
			String data = "";
			// Lines are joined without separators, so the template must not rely on line breaks,
			// such as // comments inside inline script.
			while(line != null){
				data += line;
				line = br.readLine();
			}
			br.close();
			in.close();
			data = data.replace("[!Title!]", "");
			System.out.println("高："+wvHeight+"宽"+wvWidth);
			data = data.replace("[!HEIGHT!]", wvHeight+"");
			data = data.replace("[!subTitle!]", "");

			
			//获得serie
			String series = "";
			for(int i=0;i<pd.getSeries().size();i++){
				PieSerie ps = pd.getSeries().get(i);
				if(i!=0){
					series += ",";
				}
				// Each serie becomes a JS array literal; a name "被拜访1次：" with num 5 gives
				// ['被拜访1次：',5]. Pieces are comma-joined with no outer brackets, so the template
				// supplies those around [!Series!].
				series = series +"['"+escapeJsString(ps.getName())+"',"+ps.getNum()+"]";
			}
			series.concat("]");
			data = data.replace("[!Series!]", series);
			
			bw.write(data);
			bw.flush();
			bw.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			ToastTools.showToast(this, "写入错误");
		}
	
        
	}

	private static String escapeJsString(String s) {
		String value = String.valueOf(s);
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '&': sb.append("\\u0026"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void initView() {
		
		// Binds views and wires handlers; the week button starts disabled to mark week as the
		// active period.
		wvPie = (WebView) findViewById(R.id.webView1);
		tvErro = (TextView) findViewById(R.id.tvErro);
		btnRefresh = (TextView) findViewById(R.id.top_right_btn);
		btnRefresh.setOnClickListener(this);
		btnRating = (SpinnerEx) findViewById(R.id.spinner_level);
		
		btnWeek = (Button) findViewById(R.id.btnWeek);
		tvRefreshDate = (TextView) findViewById(R.id.tvRefreshDate);
		btnWeek.setOnClickListener(this);
		
		btnMonth = (Button) findViewById(R.id.btnMonth);
		btnMonth.setOnClickListener(this);
		
		btnMonth.setEnabled(true);
		btnWeek.setEnabled(false);
		findViewById(R.id.top_left_imgBtn).setOnClickListener(this);
		
		tvAverage  = (TextView) findViewById(R.id.tvAverage);
		wvPie.getSettings().setJavaScriptEnabled(true);
		// The listener fires on every layout pass, recomputing two thirds of the measured height
		// with integer division. For example, 900 gives 600, which is over 440 and is halved to
		// 300; 600 gives 400 and is kept.
		wvPie.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				wvHeight = (wvPie.getMeasuredHeight())/3*2;
				System.out.println("高："+wvHeight+"宽"+wvWidth);
				if(wvHeight > 440){
					wvHeight = wvHeight / 2;
				}

			}
		});
		wvPie.getSettings().setSupportZoom(true);
		// Exposed to page JavaScript as "demo"; its startActivity is the slice-click hook.
		wvPie.addJavascriptInterface(new DemoJavaScriptInterface(),"demo");
		
		// Copies chart scripts and the template before any chart file is written.
		saveHtml();
		
		
		// Spinner positions map back to these dictionary texts; a level is only charted when its
		// text equals a level name returned by the server.
		ArrayList<DictInfo> all = new DictManager(this).getCustLevels();
		for(DictInfo  di:all){
			allLevel.add(di.getText());
		}
		btnRating.setData(allLevel);
		btnRating.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				allRating = allLevel.get(position);
				createProgress("请稍候…","正在刷新数据…");
				// Uses the already loaded data for the current period without a new request; the
				// HTML is written off the main thread and the result posted to UIHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(allVisitPieData.get(allRating)!=null){
							initPie(allVisitPieData.get(allRating));
							Message msg = UIHandler.obtainMessage();
							msg.what = SUCCESS;
							msg.obj = allVisitPieData.get(allRating);
							UIHandler.sendMessage(msg);
						}else{
							UIHandler.sendEmptyMessage(LEVEL_NO_CUSTOM);
						}
					
					}
				}).start();
			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	/**
	 * @log             更新本地的离线html文件
	 * void
	 */
    @Override
    public void saveHtml(){
    	// Folders are made one level at a time, parent first, because File.mkdir does not create
    	// missing parents.
    	String lopath = getFilesDir()+ "/ixnofenClient/";
		File diro = new File(lopath);
		if(!diro.isDirectory()){

			diro.mkdir();
		}
		
		String dirPath = getFilesDir()+ "/ixnofenClient/local_pie";
		File dir = new File(dirPath);
		if(!dir.isDirectory()){

			dir.mkdir();
		}

		// copyAssetFile skips targets that already exist, so assets already on disk are kept as
		// they are.
		String path = "local_pie/bootstrap.min.css";
		copyAssetFile(path, dirPath+"/bootstrap.min.css");
		path = "local_pie/bootstrap.min.js";
		copyAssetFile(path, dirPath+"/bootstrap.min.js");
		path = "local_pie/highcharts-3d.js";
		copyAssetFile(path, dirPath+"/highcharts-3d.js");
		path = "local_pie/highcharts-more.js";
		copyAssetFile(path, dirPath+"/highcharts-more.js");
		path = "local_pie/highcharts.js";
		copyAssetFile(path, dirPath+"/highcharts.js");
		path = "local_pie/jquery-1.11.0.min.js";
		copyAssetFile(path, dirPath+"/jquery-1.11.0.min.js");
		
		path = "local_pie/index.html";
		// The template is also seeded as visitPie.html; initPie later overwrites it with filled-in
		// data.
		copyAssetFile(path, dirPath+"/visitPie.html");
    }
	
	/**
	 * @data            将离线文件拷贝到指定路径下
	 * @param path
	 * @param outPath
	 * void
	 */
	@Override
	public void copyAssetFile(String path,String outPath){
		// Copies only when outPath does not exist yet; any existing file, even an empty one, is
		// never rewritten.
		AssetManager am = getAssets();
		
		try {
			File outFile = new File(outPath);
			if(!outFile.exists()){
				outFile.createNewFile();
				
				InputStream is = am.open(path);
				OutputStream dos = new FileOutputStream(outFile);
				// Streams in 1 KB chunks until read returns -1 at end of stream.
				byte[] b = new byte[1024];
				int c = is.read(b);
				while(c!=-1){
					dos.write(b, 0, c);
					c = is.read(b);
				}
				dos.flush();
				is.close();
				dos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a connection, sends an async GET carrying the request JSON as downlinkReqStr and keeps
	 * the handle for cancelRequest; without one, it goes straight to the SQLite cache.
	 */
	private void loadPieData(int type,String level,JSONObject reqJson) {
		if(DeviceTools.isNetworkAvailable(this)){
			AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
			RequestParams requestParams = new RequestParams();
			requestParams.put("downlinkReqStr", reqJson.toString());  

			mHttpRequestHandle = httpClient.get(getApplicationContext(),Config.getDownlinkUrl(), requestParams,
					new LoadDataHttpResponseHandler(type,level));
		}else{
			loadDataFromSql(type,level);
		}
	}
	
	@SuppressWarnings("null")
	private void  loadDataFromSql(int type , String level) {
		// Rebuilds allVisitPieData from the rows stored for this period by the last successful
		// response.
		allVisitPieData.clear();
		Cursor cursor = db
				.query("ixnofen_custom_visit_pie",
						null, "custType=?",
						new String[] { type+"" }, null, null, null);
		
		// No cached rows exist for this period.
		if(cursor.getCount()<1){
			cursor.close();
			UIHandler.sendEmptyMessage(HAVE_NO_DATA);
		}else{
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				PieData pd = new PieData();
				String levelName = cursor.getString(cursor.getColumnIndex("customLevelName"));
				pd.setAllVisit(cursor.getString(cursor.getColumnIndex("custNum")));
				pd.setAverageVisit(cursor.getString(cursor.getColumnIndex("averageVisit")));
				pd.setNewDate(cursor.getString(cursor.getColumnIndex("newDate")));
				String jsonData =cursor.getString(cursor.getColumnIndex("visitdata")); 
				System.out.println(levelName+"   jsonData111111111   :" +jsonData);
				//解析拜访数据jsonData
				try {
					JSONArray jsonArray = new JSONArray(jsonData);
					ArrayList<PieSerie> allPs = new ArrayList<PieSerie>();
					for(int i=0;i<jsonArray.length();i++){
						JSONObject obj = jsonArray.getJSONObject(i);
						PieSerie ps = new PieSerie();
						String name = obj.getString("name");
						// Uses the same label mapping as the HTTP handler: keys zero to four
						// become Chinese labels, and a name matching none keeps its raw text.
						// Zero-count entries are dropped so the pie has no empty slices.
						if(name.contains("zero")){
							name = "被拜访0次：";
						}else if(name.contains("one")){
							name = "被拜访1次：";
						}else if(name.contains("two")){
							name = "被拜访2次：";
						}else if(name.contains("three")){
							name = "被拜访3次：";
						}else if(name.contains("four")){
							name = "被拜访4次及以上：";
						}
						ps.setName(name);
						ps.setNum(obj.getInt("num"));
						if(ps.getNum()!=0){
							allPs.add(ps);
						}
					}
					pd.setSeries(allPs);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Levels with zero customers are left out, which later shows up as HAVE_NO_DATA.
				if(!pd.getAllVisit().equals("0")){   //当前等级客户数不为0 加载饼图
					allVisitPieData.put(levelName,pd);
				}
				cursor.moveToNext();
			}

			if (cursor != null) {
				cursor.close();
			}
			// Charting runs on a new thread after a 300 ms pause, then posts NO_NET so the network
			// notice and the cached chart appear together.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(allVisitPieData.get(allRating)!=null){
						initPie(allVisitPieData.get(allRating));
						Message msg = UIHandler.obtainMessage();
						msg.what = NO_NET;
						msg.obj = allVisitPieData.get(allRating);
						UIHandler.sendMessage(msg);
					}else{
						UIHandler.sendEmptyMessage(HAVE_NO_DATA);
					}
				
				}
			}).start();
			
		}
		
	}

	
	/**
	 * Captures period and level when the request starts, so later changes to typeRefresh or
	 * allRating do not alter how this response is applied.
	 */
	private final class LoadDataHttpResponseHandler extends
			TalnodexHttpResponseHandler {
		private int type;
		private String level;

		public LoadDataHttpResponseHandler(int type,String level) {
			this.type = type;
			this.level = level;
			setUsePoolThread(true);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Falls back to the cache only if a past successful load stored haveData; otherwise it
			// shows the timeout notice.
			if(getShared("haveData").equals("true")){   //有数据 就显示上次的缓存
				loadDataFromSql(type,level);
			}else{
			UIHandler.sendEmptyMessage(TIME_OUT);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// In demo mode, the server reply is replaced by a fixed sample for the chosen period.
			if(Config.isDemo()){
				if(type==TYPE_WEEK){
					responseString = "{\"result\":\"0\",\"desc\":\"操作正常\",\"lastUpdateTime\":\"1403185934850\",\"data\":[{\"name\":\"未分级\",\"custNum\":\"266\",\"averageVisit\":0.55,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":152},{\"name\":\"one\",\"num\":89},{\"name\":\"two\",\"num\":17},{\"name\":\"three\",\"num\":8},{\"name\":\"four\",\"num\":0}]},{\"name\":\"A\",\"custNum\":\"74\",\"averageVisit\":0.11,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":69},{\"name\":\"one\",\"num\":3},{\"name\":\"two\",\"num\":1},{\"name\":\"three\",\"num\":1},{\"name\":\"four\",\"num\":0}]},{\"name\":\"D\",\"custNum\":\"68\",\"averageVisit\":0.13,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":60},{\"name\":\"one\",\"num\":7},{\"name\":\"two\",\"num\":1},{\"name\":\"three\",\"num\":0},{\"name\":\"four\",\"num\":0}]},{\"name\":\"B\",\"custNum\":\"67\",\"averageVisit\":0.01,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":66},{\"name\":\"one\",\"num\":1},{\"name\":\"two\",\"num\":0},{\"name\":\"three\",\"num\":0},{\"name\":\"four\",\"num\":0}]},{\"name\":\"C\",\"custNum\":\"11\",\"averageVisit\":0.18,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":9},{\"name\":\"one\",\"num\":2},{\"name\":\"two\",\"num\":0},{\"name\":\"three\",\"num\":0},{\"name\":\"four\",\"num\":0}]},{\"name\":\"全部\",\"custNum\":\"486\",\"averageVisit\":0.34,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":356},{\"name\":\"one\",\"num\":102},{\"name\":\"two\",\"num\":19},{\"name\":\"three\",\"num\":9},{\"name\":\"four\",\"num\":0}]}]}";
				}else{
					responseString = "{\"result\":\"0\",\"desc\":\"操作正常\",\"lastUpdateTime\":\"1403185761531\",\"data\":[{\"name\":\"未分级\",\"custNum\":\"266\",\"averageVisit\":3.09,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":104},{\"name\":\"one\",\"num\":2},{\"name\":\"two\",\"num\":0},{\"name\":\"three\",\"num\":47},{\"name\":\"four\",\"num\":113}]},{\"name\":\"A\",\"custNum\":\"74\",\"averageVisit\":0.36,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":67},{\"name\":\"one\",\"num\":1},{\"name\":\"two\",\"num\":2},{\"name\":\"three\",\"num\":2},{\"name\":\"four\",\"num\":2}]},{\"name\":\"D\",\"custNum\":\"68\",\"averageVisit\":0.68,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":58},{\"name\":\"one\",\"num\":0},{\"name\":\"two\",\"num\":1},{\"name\":\"three\",\"num\":2},{\"name\":\"four\",\"num\":7}]},{\"name\":\"B\",\"custNum\":\"67\",\"averageVisit\":0.01,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":66},{\"name\":\"one\",\"num\":1},{\"name\":\"two\",\"num\":0},{\"name\":\"three\",\"num\":0},{\"name\":\"four\",\"num\":0}]},{\"name\":\"C\",\"custNum\":\"11\",\"averageVisit\":0.18,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":9},{\"name\":\"one\",\"num\":2},{\"name\":\"two\",\"num\":0},{\"name\":\"three\",\"num\":0},{\"name\":\"four\",\"num\":0}]},{\"name\":\"全部\",\"custNum\":\"486\",\"averageVisit\":1.85,\"newDate\":\"06-19 00:00\",\"visitdata\":[{\"name\":\"zero\",\"num\":304},{\"name\":\"one\",\"num\":6},{\"name\":\"two\",\"num\":3},{\"name\":\"three\",\"num\":51},{\"name\":\"four\",\"num\":122}]}]}";
				}
			}
		
			allVisitPieData.clear();
			try {
				JSONObject obj = new JSONObject(responseString);
				JSONArray dataArray = obj.getJSONArray("data");
				// Cached rows for this period are removed once the data array is present, and each
				// level is re-inserted below.
				db.deleteSql("ixnofen_custom_visit_pie", "custType=?", new String[]{type+""});
				
				if(dataArray.length()==0){  //该拜访统计为空
					UIHandler.sendEmptyMessage(HAVE_NO_CUSTOM);
				}else{
					
				
					for(int i=0;i<dataArray.length();i++){  //解析各个等级客户数据 并更新到数据库
						JSONObject levelObj = dataArray.getJSONObject(i);
						PieData pd = new PieData();
						//存储到数据库
						String levelName = levelObj.getString("name");
						ContentValues cv = new ContentValues();
						cv.put("custType", type+"");
						cv.put("customLevelName", levelName);
						cv.put("custNum", levelObj.getString("custNum"));
						
							// A zero average is stored as "0" rather than "0.0"; other values use
							// Double's string form, so 0.55 stays "0.55".
							double d = levelObj.getDouble("averageVisit");
							if(d==0){
								cv.put("averageVisit", "0");
								pd.setAverageVisit("0");
							}else{
								cv.put("averageVisit", d+"");
								pd.setAverageVisit(d+"");
							}
						
						cv.put("newDate", levelObj.getString("newDate"));
						// The raw visitdata array is cached as JSON text and parsed again by
						// loadDataFromSql.
						cv.put("visitdata", levelObj.getJSONArray("visitdata").toString());
						
						db.insertSql("ixnofen_custom_visit_pie", null, cv);
						
						pd.setAllVisit(levelObj.getString("custNum"));
						pd.setNewDate(levelObj.getString("newDate"));
						JSONArray visitArray = levelObj.getJSONArray("visitdata");
						ArrayList<PieSerie> allPs = new ArrayList<PieSerie>();
						for(int j=0;j<visitArray.length();j++){
							JSONObject json = visitArray.getJSONObject(j);
							PieSerie ps = new PieSerie();
							String name = json.getString("name");
							if(name.contains("zero")){
								name = "被拜访0次：";
							}else if(name.contains("one")){
								name = "被拜访1次：";
							}else if(name.contains("two")){
								name = "被拜访2次：";
							}else if(name.contains("three")){
								name = "被拜访3次：";
							}else if(name.contains("four")){
								name = "被拜访4次及以上：";
							}
							ps.setName(name);
							ps.setNum(json.getInt("num"));
							if(ps.getNum()!=0){
								allPs.add(ps);
							}
							
						}
						pd.setSeries(allPs);
						if(!pd.getAllVisit().equals("0")){   //当前等级客户数不为0 加载饼图
							allVisitPieData.put(levelName,pd);
						}
						
						
					}
					
					// Success depends only on the requested level having data; haveData is set
					// only here, which enables the cache fallbacks.
					if(allVisitPieData.get(level)!=null){
						addToShared("haveData","true");
						initPie(allVisitPieData.get(level));
						Message msg = UIHandler.obtainMessage();
						msg.what = SUCCESS;
						msg.obj = allVisitPieData.get(level);
						msg.arg1 = IS_NEW_DATA;
						UIHandler.sendMessage(msg);
					}else{

						UIHandler.sendEmptyMessage(FAIL);
					}
				}

			} catch (JSONException e) {
				// A reply that is not the expected JSON is handled like a failed request.
				if(getShared("haveData").equals("true")){//有数据 就显示上次的缓存
					loadDataFromSql(type,level);
				}else{
					UIHandler.sendEmptyMessage(FAIL);
				}
				
				
			}
			
		}
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_imgBtn:// 返回按钮
			CustomVisitPieActivityOld.this.finish();
			break;

		case R.id.top_right_btn:
			// In demo mode, the refresh button does nothing.
			if(Config.isDemo()){}else{
				initPieData();
			}
			
			break;
		case R.id.btnWeek:
			// Switching period reloads from network or cache; the button states mark the active
			// period, which message 15 relies on.
			typeRefresh = TYPE_WEEK;
			initPieData();
			btnWeek.setEnabled(false);
			btnMonth.setEnabled(true);
			break;
		case R.id.btnMonth:
			typeRefresh = TYPE_MONTH;
			initPieData();
			btnMonth.setEnabled(false);
			btnWeek.setEnabled(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true only for one or more ASCII digits; an empty string gives false.
	 */
	public static boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]+");
		return pattern.matcher(str).matches();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_visit_collect_pie;
	}

	@Override
	public void initData() {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the in-flight request, if any, when the screen goes away.
		cancelRequest();
	}
	/**
	 * Clearing the handle after cancelling makes a second call do nothing.
	 */
	private void cancelRequest() {
		if (mHttpRequestHandle != null) {
			mHttpRequestHandle.cancel(true);
			mHttpRequestHandle = null;
		}
	}
	/**
	 * Called from page JavaScript, it does no screen work itself and only posts message 15 with
	 * the slice label to UIHandler.
	 */
	final class DemoJavaScriptInterface {
		@JavascriptInterface
		public void startActivity(String args) {
			Message msg = UIHandler.obtainMessage();
			msg.obj = args;
			msg.what = 15;
			UIHandler.sendMessage(msg);
		}
	}
}
