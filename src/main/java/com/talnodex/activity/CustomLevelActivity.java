/*
 * Shows the customers of one level, taken from the intent extra typeLevel, in a paged list whose
 * footer button loads the next page. initView builds the views and asks for the first page.
 * loadData sends an HTTP GET when the network is up and otherwise reads the next 10 rows from the
 * local table. A server reply replaces that level's local rows on page 1, and its rows are also
 * stored locally. A failed request falls back to the local table. Every result reaches the list
 * through UIHandler messages, which append to allCustoms and refresh the time label.
 */
package com.talnodex.activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.CustomLevelAdapter;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.Customer;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;

// 按客户等级分页查询客户列表
public class CustomLevelActivity extends BaseActivity implements View.OnClickListener {
	private LayoutInflater inflater;
	private CustomLevelAdapter customAdapter;
	/**
	 * Backing list shared with the adapter; only UIHandler appends to it, one page at a time, and
	 * nothing removes entries.
	 */
	private List<Customer> allCustoms = new ArrayList<Customer>();
	private Button btnMore;
	private DbOperator db;
	private TextView tvLastTime;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Key in the "PIE" preferences under which the server's lastUpdateTime string is kept between
	 * visits.
	 */
	private static final String lastTimeShared = "customLevelLastTime";
	private ListView lvCustomLevel;
	private RequestHandle mHttpRequestHandle;
	/**
	 * Message codes for UIHandler; SUCESS, FAILE and NO_NET carry a List of Customer in obj, while
	 * NO_MORE carries nothing.
	 */
	private static final int SUCESS = 1;
	private static final int FAILE = 2;
	private static final int NO_NET = 3;
	private static final int NO_MORE = 4;
	private static final String TAG = "CustomLevelActivity";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_imgBtn:
			finish();
			break;
		case R.id.btnMore:
			// In demo mode the button does nothing. Otherwise it builds the same request as
			// initView, and loadData fills in the next pageNum.
			if (!Config.isDemo()) {
				JSONObject reqJson = new JSONObject();
				createProgress("请稍候…", "正在刷新数据…");
				try {
					reqJson.put("type", "custLevelList");
					reqJson.put("deviceId",
							PersistentSharedConfig.getUserId(this));
					reqJson.put("lastUpdateTime", "");
					reqJson.put("custLevel", typeLevel);
					loadData(reqJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createProgress("请稍候…", "正在刷新数据…");
	}

	/**
	 * pageNetNum is the last server page requested, and pageSQLNum is the next local page of 10
	 * rows to read; loadDataSucess realigns the local count after each server page.
	 */
	private int pageNetNum = 0;
	private int pageSQLNum = 0;
	/**
	 * Set under the activity lock in onDestroy, so the synchronized loaders stop touching the
	 * database once it is closed.
	 */
	private boolean destroyed = false;

	public Handler UIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dissmissProgress();
			String timeStr = " ";
			// The stored value is read as epoch milliseconds. The empty string returned for a
			// missing key shows dashes instead.
			if (!getShared(lastTimeShared).equals("")) {
				long time = Long.parseLong(getShared(lastTimeShared));
				Date date = new Date(time);
				timeStr = "统计时间：" + sdf.format(date);
				tvLastTime.setText(timeStr);
			} else {
				tvLastTime.setText("统计时间：---");
			}
			switch (msg.what) {
			case SUCESS:
				List<Customer> all = (List<Customer>) msg.obj;
				allCustoms.addAll(all);
				customAdapter.notifyDataSetChanged();
				break;
			case FAILE:
				// After the alert, the local page read as a fallback is still appended, so the
				// list keeps growing offline.
				AlertDialogWidget.getInstance(CustomLevelActivity.this)
						.createAlertDialogLandspace("提示", "网络信号差，请稍后再试",
								"确定", new AlertDialogWidget.PopupDialogClick() {
									@Override
									public void onDialogBottonButtonClick() {
									}
								});

				List<Customer> allss = (List<Customer>) msg.obj;
				allCustoms.addAll(allss);
				customAdapter.notifyDataSetChanged();
				break;
			case NO_NET:
				AlertDialogWidget.getInstance(CustomLevelActivity.this)
						.createAlertDialog("提示", "网络未连接，请检测网络设置后重试",
								"确定", new AlertDialogWidget.PopupDialogClick() {

									@Override
									public void onDialogBottonButtonClick() {

									}
								});

				List<Customer> alls = (List<Customer>) msg.obj;
				allCustoms.addAll(alls);
				customAdapter.notifyDataSetChanged();
				break;
			case NO_MORE:
				// NO_MORE is posted before the page's data message, so the button is disabled
				// first and that page's rows still follow.
				btnMore.setText("没有更多数据了");
				btnMore.setEnabled(false);
				break;
			default:
				break;
			}
		};
	};
	private String typeLevel = "";

	public void loadData(JSONObject reqJson) throws JSONException {
		if (DeviceTools.isNetworkAvailable(this)) {
			// The counter is raised before the request, so the pageNum 0 put in by initView is
			// overwritten with "1".
			pageNetNum++;
			reqJson.put("pageNum", pageNetNum + "");

			HLog.i(TAG, "请求网络拜访数据" + pageNetNum);

			AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
			RequestParams requestParams = new RequestParams();
			requestParams.put("downlinkReqStr", reqJson.toString());

			mHttpRequestHandle = httpClient.get(getApplicationContext(),
					Config.getDownlinkUrl(), requestParams,
					new LoadDataHttpResponseHandler());
		} else {
			// With no network, only the local page counter moves, so the next server page stays
			// the same for a later online tap.
			loadDataFromSql(NO_NET);
		}
	}

	/**
	 * Runs on the HTTP callback thread or the main thread; the lock is shared with loadDataSucess
	 * and with the block in onDestroy.
	 */
	private synchronized void loadDataFromSql(int what) {
		if (destroyed) {
			return;
		}
		// This reads local page pageSQLNum of 10 rows. For example, pageSQLNum 2 reads rows 20 to
		// 29 in id order. The local page count moves past each server page that has been loaded.
		Cursor cursor = db.query("ixnofen_custom_level_tb", null,
				"custLevel=?", new String[] { typeLevel }, null, null, "id"
						+ " limit" + " " + (10) + " offset" + " "
						+ pageSQLNum * 10);
		// Advanced before the count check, so a short last page still moves the counter.
		pageSQLNum++;
		ArrayList<Customer> all = new ArrayList<Customer>();
		// 不足一页说明本地没有更多数据，但已查到的记录仍需显示
		if (cursor.getCount() < 10) {
			UIHandler.sendEmptyMessage(NO_MORE);
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Customer customer = new Customer();
			customer.setName(cursor.getString(cursor
					.getColumnIndex("custCode")));
			customer.setLevel(cursor.getString(cursor
					.getColumnIndex("custLevel")));
			String num = cursor.getString(cursor
					.getColumnIndex("rescentVisit"));
			// rescentVisit is applied only when the whole string is digits; otherwise the Customer
			// keeps its default visit count.
			if (isNumeric(num)) {
				customer.setVisitNum(Integer.parseInt(num));
			}
			all.add(customer);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		Message msg = UIHandler.obtainMessage();
		msg.what = what;
		msg.obj = all;
		UIHandler.sendMessage(msg);
	}

	@Override
	public void initView() {
		// The same level filters the server request, the local query and the local delete.
		typeLevel = getIntent().getStringExtra("typeLevel");
		db = DbOperator.getInstance(this);
		lvCustomLevel = (ListView) findViewById(R.id.table_listview);
		inflater = getLayoutInflater();
		customAdapter = new CustomLevelAdapter(inflater, allCustoms);
		findViewById(R.id.top_left_imgBtn).setOnClickListener(this);
		tvLastTime = (TextView) findViewById(R.id.table_lastupdate_time);
		View foot = inflater.inflate(R.layout.custom_tab_foot, null);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		lvCustomLevel.addFooterView(foot);
		btnMore = (Button) foot.findViewById(R.id.btnMore);
		btnMore.setOnClickListener(this);
		lvCustomLevel.setAdapter(customAdapter);
		lvCustomLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only names longer than 10 characters get a toast showing the full text.
				if (allCustoms.get(position).getName().length() > 10) {
					Toast.makeText(getApplicationContext(),
							allCustoms.get(position).getName(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		JSONObject reqJson = new JSONObject();
		try {
			reqJson.put("type", "custLevelList");
			reqJson.put("deviceId", PersistentSharedConfig.getUserId(this));
			reqJson.put("lastUpdateTime", "");
			reqJson.put("pageNum", pageNetNum + "");
			reqJson.put("custLevel", typeLevel);
			loadData(reqJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Its callbacks call the synchronized loaders, which hand results back to the main thread
	 * through UIHandler.
	 */
	private class LoadDataHttpResponseHandler extends TalnodexHttpResponseHandler {

		public LoadDataHttpResponseHandler() {
			setUsePoolThread(true);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Undoes loadData's increment, so the next More tap asks the server for the same page
			// again.
			pageNetNum--;
			loadDataFromSql(FAILE);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			loadDataSucess(responseString);
		}

	}

	@Override
	public void addToShared(String name, String content) {
		// Both helpers use the private "PIE" file; commit writes synchronously before returning.
		SharedPreferences sp = getSharedPreferences("PIE", MODE_PRIVATE);
		sp.edit().putString(name, content).commit();
	}

	@Override
	public String getShared(String name) {
		SharedPreferences sp = getSharedPreferences("PIE", MODE_PRIVATE);
		return sp.getString(name, "");
	}

	private synchronized void loadDataSucess(String respon) {
		if (destroyed) {
			return;
		}
		try {
			JSONObject json = new JSONObject(respon);
			String lastTime = json.getString("lastUpdateTime");
			// The time is saved before the data is parsed, so the label updates even if a later
			// step throws.
			addToShared(lastTimeShared, lastTime);
			JSONArray dataArray = json.getJSONArray("data");
			// The server page size is 20, so a shorter array means this is the last server page.
			if (dataArray.length() < 20) {
				UIHandler.sendEmptyMessage(NO_MORE);
			}
			// 只在请求第一页时清空该等级的本地数据
			if (pageNetNum == 1) {
				db.deleteSql("ixnofen_custom_level_tb", "custLevel=?",
						new String[] { typeLevel });
			}
			ArrayList<Customer> all = new ArrayList<Customer>();
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject obj = dataArray.getJSONObject(i);
				Customer customer = new Customer();
				customer.setName(obj.getString("custCode"));
				customer.setLevel(obj.getString("custLevel"));
				try {
					customer.setVisitNum(Integer.parseInt(obj
							.getString("rescentVisit")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				all.add(customer);
				// Each row is also inserted locally, so later offline reads can return it.
				ContentValues cv = new ContentValues();
				cv.put("custCode", customer.getName());
				cv.put("custLevel", customer.getLevel());
				cv.put("rescentVisit", customer.getVisitNum());
				db.insertSql("ixnofen_custom_level_tb", null, cv);
			}
			// Two local pages of 10 make one server page of 20. After server page 2, pageSQLNum is
			// 4, so an offline read starts at offset 40, just past the 40 stored rows.
			pageSQLNum = pageNetNum * 2;
			Message msg = UIHandler.obtainMessage();
			msg.what = SUCESS;
			msg.obj = all;
			UIHandler.sendMessage(msg);
		} catch (JSONException e) {
			// A malformed reply in demo mode shows local rows without an alert; otherwise it takes
			// the failure path with its dialog.
			if (Config.isDemo()) {
				loadDataFromSql(SUCESS);
			} else {
				loadDataFromSql(FAILE);
			}
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending request is cancelled first so its callback is less likely to arrive.
		if (mHttpRequestHandle != null) {
			mHttpRequestHandle.cancel(true);
			mHttpRequestHandle = null;
		}
		// Waits for any running loader to finish before closing the database, then blocks later
		// ones through the flag.
		synchronized (this) {
			destroyed = true;
			db.close();
		}
	}

	public static boolean isNumeric(String str) {
		// matches requires the whole string to be digits, so "12a" is rejected.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_custom_rating_tab;
	}

	@Override
	public void initData() {

	}
}
