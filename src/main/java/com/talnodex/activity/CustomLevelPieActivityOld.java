/*
 * Shows customer counts per level as a pie chart in a WebView. Each load sends a "custLevel"
 * request, and the response handler parses the counts and caches the totals and update time in the
 * "PIE" preferences. It then fills placeholders in an HTML template from the assets, writes
 * levelPie.html to internal storage and posts SUCCESS to UIHandler, which loads that page and
 * refreshes the labels. On failure or with no network, the last written page is shown with the
 * cached totals. The page's script calls back through the "demo" interface to open a detail screen
 * for one level.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customer.dao.PieData;
import com.talnodex.customer.dao.PieSerie;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.ToastTools;
import com.talnodex.util.DeviceTools;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 客户评级饼状图
 */
@SuppressLint("NewApi")
public class CustomLevelPieActivityOld extends BaseActivity implements View.OnClickListener{
	private WebView wvPie;
	private TextView tvErro,tvLastTime,btnRefresh,tvBack,tvSpan;
	/**
	 * Message codes for UIHandler; code 15 is used separately for navigation requested by the
	 * page's script.
	 */
	private static final int SUCCESS=1,FAIL=2,NO_NET=3,HAVE_NO_CUSTOM=4;
	/**
	 * Set by the layout listener in initView; wvHeight stays 0 until the first layout pass, and
	 * that is the value written into the template.
	 */
	private int wvHeight,wvWidth;
	private static final String lastUpdateTime="lastUpdateTime";
	private SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Cleared by the first message UIHandler handles; while it is still true, cancelling the
	 * progress dialog closes the screen.
	 */
	private boolean isFirstTimeLoading=true;
	/**
	 * The sentence is shown only when both cached totals are non-empty; INVISIBLE hides it but
	 * keeps its space in the layout.
	 */
	public void setTextSpan(){
		if(!(getShared("allCustNum").equals("")||getShared("newCustNum").equals(""))){
			String allCustNum=getShared("allCustNum");
			String neWCustom=getShared("newCustNum");
			Spanned span=Html.fromHtml("客户总数<font color='#fd6c92'>"+allCustNum+"</font>家，最近30天新增<font color='#1da0e4'>"+neWCustom+"</font>家");
			tvSpan.setVisibility(View.VISIBLE);
			tvSpan.setText(span);
		}else{
			tvSpan.setVisibility(View.INVISIBLE);
		}
		
	}
	@Override
	public void addToShared(String name,String content){
		// Every cached pie value shares the "PIE" preferences file, keyed by name.
		SharedPreferences	sp=CustomLevelPieActivityOld.this.getSharedPreferences("PIE", Context.MODE_PRIVATE);
		sp.edit().putString(name, content).commit();
	}
	@Override
	public String getShared(String name){
		SharedPreferences	sp=CustomLevelPieActivityOld.this.getSharedPreferences("PIE", Context.MODE_PRIVATE);
		// Returns "" for an absent key, and callers treat "" as "not cached yet".
		return sp.getString(name, "");
	}
	@Override
	public  void saveHtml(){
		String lopath=getFilesDir()+"/ixnofenClient/";
		File diro = new File(lopath);
		if (diro.isDirectory() == false) { 
			diro.mkdir();
		}
		String dirPath=getFilesDir()+"/ixnofenClient/local_pie";
		File dir = new File(dirPath);
		if (dir.isDirectory() == false) { 
			dir.mkdir();
		}
		String path="local_pie/bootstrap.min.css";
		copyAssetFile(path, dirPath+"/bootstrap.min.css");
		path="local_pie/bootstrap.min.js";
		copyAssetFile(path, dirPath+"/bootstrap.min.js");
		path="local_pie/highcharts-3d.js";
		copyAssetFile(path, dirPath+"/highcharts-3d.js");
		path="local_pie/highcharts-more.js";
		copyAssetFile(path, dirPath+"/highcharts-more.js");
		path="local_pie/highcharts.js";
		copyAssetFile(path, dirPath+"/highcharts.js");
		path="local_pie/jquery-1.11.0.min.js";
		copyAssetFile(path, dirPath+"/jquery-1.11.0.min.js");														
		path="local_pie/index.html";
		// The template is copied as levelPie.html so a page exists before any data arrives;
		// initPie later overwrites this same file.
		copyAssetFile(path, dirPath+"/levelPie.html");
	}
	@Override
	public  void copyAssetFile(String path,String outPath){
		AssetManager am=this.getAssets();
		try{
			File outFile = new File(outPath);
            // Copies only when the target is missing, so files already on disk, including a
            // levelPie.html already filled by initPie, are kept.
            if (!outFile.exists()) { 
            	outFile.createNewFile();
        		InputStream is=am.open(path);
				OutputStream dos = new FileOutputStream(outFile);  
				// Streams in 1024-byte chunks until read returns -1.
				byte[] b = new byte[1024];
				int len;
				len=is.read(b);
				while (len!=-1) { 
					dos.write(b, 0, len);
					len=is.read(b);
				}
				dos.flush();
				is.close();
				dos.close();
            }  
			}catch(IOException e){
				e.printStackTrace();
			}
	}
	/**
	 * Reads the template from the assets rather than from the copied file, so each call starts
	 * from unfilled placeholders. It writes into the folder made by saveHtml; if that folder is
	 * missing, the stream throws and a toast appears.
	 */
	public  void initPie(PieData pd){
		AssetManager assets = this.getAssets();
		try {
			InputStream in = assets.open("local_pie/index.html");
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getFilesDir()+"/ixnofenClient/local_pie/levelPie.html")));
			String line = br.readLine();
			String data = "";
			// Lines are joined with no separator, so the template's line breaks are dropped.
			while (line != null) {
				data += line;
				line = br.readLine();
			}
			br.close();
			in.close();
			data = data.replace("[!Title!]", pd.getTitle());
			data = data.replace("[!HEIGHT!]", ""+wvHeight);
			data = data.replace("[!subTitle!]", pd.getSubTitle());
			
			// Example: levels A=74 and B=67 give "['A',74],['B',67]". Names are escaped and counts
			// are written as bare numbers.
			String series = "";
			for (int i = 0; i < pd.getSeries().size(); i++) {
				PieSerie ps = pd.getSeries().get(i);
				if (i != 0) {
					series += ",";
				}
				series += "['" + escapeJsString(ps.getName()) + "'," + ps.getNum() + "]";
			}
			series.concat("]");
			// The series text holds only the comma-joined pairs, without enclosing brackets.
			data = data.replace("[!Series!]", series);
			bw.write(data);
			bw.flush();
			bw.close();
			// SUCCESS is posted only after the file is fully written and closed, so the WebView
			// loads complete content.
			UIHandler.sendEmptyMessage(SUCCESS);
		} catch (IOException e) {
			ToastTools.showToast(this, "写入错误");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress dialog gets onCancelListener, so cancelling it aborts the request.
		createProgress("请稍候…", "正在刷新数据…", onCancelListener);
		sdf=new SimpleDateFormat("MM-dd HH:mm");
		loadPieData();
	}
	private GuideDialog mGuideDialog;

	/*
	 * 此处设置开场引导提示
	 * */
	private void ShowGuideDialog(Context context, String target, int index) {

		if (SharedPreferenceTools.getInstance(context).getBoolean(target)
				&& SharedPreferenceTools.getInstance(this).getBoolean("switchGuide")) {
			createProgress("请稍候…", "正在刷新数据…");
			sdf=new SimpleDateFormat("MM-dd HH:mm");
			loadPieData();
		} else {
			if (mGuideDialog == null) {
				mGuideDialog = new GuideDialog(context,
						new GuideDialog.GuideDialogListener() {

							@Override
							public void onClick(View v) {
								disGuideDialog();
							}
						}, index, 0);
			}
			if (!mGuideDialog.isShowing()) {
				mGuideDialog.show();
				SharedPreferenceTools.getInstance(context)
						.setBoolean(target, true);
			}
		}
	}

	private void disGuideDialog() {
		if (mGuideDialog != null && mGuideDialog.isShowing()) {
			mGuideDialog.cancel();
		}
		createProgress("请稍候…", "正在刷新数据…");
		sdf=new SimpleDateFormat("MM-dd HH:mm");
		loadPieData();
	}

	/**
	 * lastUpdateTime is sent empty, so each request asks for the full data set. The handle is kept
	 * so the request can be cancelled from the dialog or in onDestroy.
	 */
	private void loadPieData() {

		if (DeviceTools.isNetworkAvailable(this)) {
			JSONObject reqJson = new JSONObject();
			try {
				reqJson.put("type", "custLevel");
				reqJson.put("deviceId", PersistentSharedConfig.getUserId(this));
				reqJson.put("lastUpdateTime","");
				AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
				RequestParams requestParams = new RequestParams();
				requestParams.put("downlinkReqStr", reqJson.toString());
				mHttpRequestHandle = httpClient.get(getApplicationContext(), Config.getDownlinkUrl(), requestParams, new LoadDataHttpResponseHandler());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// With no network, no request is made and NO_NET reloads the cached page.
			UIHandler.sendEmptyMessage(NO_NET);
		}
	}


	/**
	 * Matches only a non-empty run of ASCII digits; "-3" and "12.5" fail, so such counts become 0.
	 */
	public static boolean isNumeric(String str){ 
		  Pattern pattern = Pattern.compile("[0-9]+");
		  return pattern.matcher(str).matches();
		}

	private static String escapeJsString(String str) {
		String s = String.valueOf(str);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c < 0x20 || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	@Override
	public void initView() {
		wvPie=(WebView) findViewById(R.id.webView1);
		tvErro=(TextView) findViewById(R.id.tvErro);
		wvPie.getSettings().setJavaScriptEnabled(true);
		wvPie.getSettings().setSupportZoom(true); 
		// The page reaches DemoJavaScriptInterface as the global object "demo".
		wvPie.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		wvPie.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Uses two thirds of the view, halved again when above 440. Example: a height of
				// 900 gives 600, which becomes 300.
				wvHeight=wvPie.getHeight()/3*2;
				wvWidth=wvPie.getWidth()/3*2;
				System.out.println("高："+wvHeight+"宽"+wvWidth);
				if(wvHeight>440){
					wvHeight=wvHeight/2;
				}
				// The listener is removed only on API 16 and above; on older versions it
				// recomputes on every layout.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					wvPie.getViewTreeObserver()  
					.removeOnGlobalLayoutListener(this);  
				}
			}
		});	
		tvLastTime=(TextView) findViewById(R.id.tvRefreshDate);
		saveHtml();
		tvSpan=(TextView) findViewById(R.id.tvRanking);
		btnRefresh=(TextView) findViewById(R.id.top_right_btn);
		btnRefresh.setOnClickListener(this);
		tvBack=(TextView) findViewById(R.id.top_left_imgBtn);
		tvBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_imgBtn:
			finish();
			break;
		case R.id.top_right_btn:
			// Refresh does nothing in demo mode. Without a network it shows the alert and still
			// calls loadPieData, which then posts NO_NET.
			if (!Config.isDemo()){
				if(!DeviceTools.isNetworkAvailable(context)){
					AlertDialogWidget.getInstance(CustomLevelPieActivityOld.this).createAlertDialogLandspace("提示", "网络连接不可用，请检查网络", "确定", null);
				}
				createProgress("请稍候…", "正在刷新数据…", onCancelListener);
				loadPieData();
			}
			break;  
		default:
			break;
		}
	}

	@Override
	public void initData() {
	}


	@Override
	public int getLayout() {
		return R.layout.activity_custom_rating_pie;
	}

	/**
	 * 自定义js接口
	 */
	final class DemoJavaScriptInterface {
		@JavascriptInterface
		public void startActivity(String name) {			
			// Bridge methods run off the main thread, so the name is passed through UIHandler to
			// start the activity.
			Message msg=UIHandler.obtainMessage();
			msg.obj=name;
			msg.what = 15;
			UIHandler.sendMessage(msg);
		}
	}

	/**
	 * Handler() binds to the thread that creates the activity, so all UI updates from the HTTP and
	 * script callbacks run there. Every message first dismisses the progress dialog and refreshes
	 * the time label.
	 */
	private Handler UIHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dissmissProgress();
			if(getShared(lastUpdateTime).equals("")){
				tvLastTime.setText("统计时间：---");
			}else{			
				// The cached value is epoch milliseconds, e.g. "1403185418967", formatted as MM-dd
				// HH:mm.
				tvLastTime.setText("统计时间："+sdf.format(new Date(Long.parseLong(getShared(lastUpdateTime)))));
			}
			tvErro.setVisibility(View.INVISIBLE);
			wvPie.setVisibility(View.VISIBLE);
			if (isFirstTimeLoading) {
				isFirstTimeLoading = false;
			}
			switch (msg.what) {
			case SUCCESS:	
				wvPie.loadUrl("file://"+ getFilesDir()+ "/ixnofenClient/local_pie/levelPie.html");
				Toast.makeText(getApplicationContext(), "已经是最新数据", Toast.LENGTH_SHORT).show();
				setTextSpan();
				break;
			case FAIL:
				AlertDialogWidget.getInstance(CustomLevelPieActivityOld.this).createAlertDialogLandspace("提示", "网络信号差，请稍后再试", "确定", new AlertDialogWidget.PopupDialogClick() {
					
					@Override
					public void onDialogBottonButtonClick() {
					}
				});
				// The page is reloaded on failure so the last successfully written chart, or the
				// unfilled template, stays visible.
				wvPie.loadUrl("file://"+ getFilesDir()+ "/ixnofenClient/local_pie/levelPie.html");
				setTextSpan();
				break;
			case NO_NET:
				AlertDialogWidget.getInstance(CustomLevelPieActivityOld.this).createAlertDialogLandspace("提示", "网络未连接，请检查网络设置后重试", "确定", new AlertDialogWidget.PopupDialogClick() {
					
					@Override
					public void onDialogBottonButtonClick() {
					}
				});
				wvPie.loadUrl("file://"+ getFilesDir()+ "/ixnofenClient/local_pie/levelPie.html");
				setTextSpan();
				break;
			// An empty level list hides both the chart and the totals and shows a text message
			// instead.
			case HAVE_NO_CUSTOM:	
				wvPie.setVisibility(View.INVISIBLE);
				tvErro.setText("您没有绑定客户");
				tvErro.setVisibility(View.VISIBLE);
				tvSpan.setVisibility(View.INVISIBLE);
				break;
			case 15:
				Intent intent=new Intent(getApplicationContext(),CustomLevelActivity.class);
				// The level name from the page is passed on as the "typeLevel" extra.
				intent.putExtra("typeLevel", ""+msg.obj.toString());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending request so its callbacks do not post to this finished screen.
		cancelHttpRequest();
	}
	private final AlertDialogWidget.OnCancelListener onCancelListener = new AlertDialogWidget.OnCancelListener() {
		@Override
		public void onCancel() {
			cancelHttpRequest();
			if (isFirstTimeLoading) {
				finish();
			}
		}
	};
	private RequestHandle mHttpRequestHandle;


	/**
	 * Clears the handle after cancelling, so repeated calls do nothing.
	 */
	private void cancelHttpRequest(){
		if(null != mHttpRequestHandle){
			mHttpRequestHandle.cancel(true);
			mHttpRequestHandle = null;
		}
	}
	/**
	 * 加载数据请求监听类
	 */
	private final class LoadDataHttpResponseHandler extends TalnodexHttpResponseHandler {

		public LoadDataHttpResponseHandler() {
			setUsePoolThread(true);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			UIHandler.sendEmptyMessage(FAIL);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			JSONObject json;
			if (Config.isDemo()) {
				// In demo mode the server body is replaced with a fixed sample, so parsing and
				// drawing run without real data.
				responseString="{\"result\":\"0\",\"desc\":\"操作正常\",\"lastUpdateTime\":\"1403185418967\",\"data\":[{\"allCustNum\":486,\"newCustNum\":3,\"newDate\":\"06-17 10:56\",\"level\":[{\"name\":\"未分级\",\"num\":\"266\"},{\"name\":\"A\",\"num\":\"74\"},{\"name\":\"D\",\"num\":\"68\"},{\"name\":\"B\",\"num\":\"67\"},{\"name\":\"C\",\"num\":\"11\"}]}]}";
			}
			try {
				json = new JSONObject(responseString);			
				// Only the first element of "data" is read.
				JSONObject jsonData = json.getJSONArray("data").getJSONObject(0);
				JSONArray jsonLevel = jsonData.getJSONArray("level");		
				if(jsonLevel.length()==0){
					UIHandler.sendEmptyMessage(HAVE_NO_CUSTOM);
				}else{
					// The totals and time are cached before the chart is built, so later failures
					// still show them.
					addToShared("allCustNum", ""+jsonData.getInt("allCustNum"));
					addToShared("newCustNum", ""+jsonData.getInt("newCustNum"));
					addToShared(lastUpdateTime, json.getString(lastUpdateTime));
					PieData pd = new PieData();
					pd.setTitle("");
					pd.setSubTitle("");
					List<PieSerie> allps = new ArrayList<PieSerie>();
					for (int i = 0; i < jsonLevel.length(); i++) {
						JSONObject obj = jsonLevel.getJSONObject(i);
						String num=obj.getString("num");
						PieSerie ps = new PieSerie();
						ps.setName(obj.getString("name"));
						if(isNumeric(num))
							ps.setNum(Integer.parseInt(num));
						else
						    ps.setNum( 0);
						allps.add(ps);
					}
					pd.setSeries(allps);
					initPie(pd);
				}
			} catch (JSONException e) {
				// Parse errors take the failure path and post FAIL, which reloads the existing
				// page.
				onFailure(statusCode, headers, responseString, e);
			}
		}
	}
}
