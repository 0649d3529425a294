/*
 * Starts no thread of its own. requestCustomerDistribution sends an asynchronous GET through the
 * application's shared HTTP client, asking for the visit records of one customer code, and the
 * response handler parses, sorts and posts the result. Success posts VISIT_SUCCESS_MSG with a
 * VisitInfo list, newest signInTime first. An HTTP failure, or a signInTime that is not a whole
 * number, posts VISIT_ERR_MSG with no payload.
 */
package com.talnodex.customer.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customer.dao.VisitInfo;
import com.talnodex.customer.utils.Constants;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.http.Header;

/**
 * 
 * @ClassName VisitThread
 * @Description 进店记录
 * 
 */
public class VisitThread {
	private Handler handler;
	private Context context;
	private String code;

	public VisitThread(Handler mHandler, Context mContext, String mCode) {
		this.handler = mHandler;
		this.context = mContext;
		this.code = mCode;
	}

	public RequestHandle requestCustomerDistribution() {

		// The request JSON is sent as the single downlinkReqStr parameter. A JSONException while
		// building it is only printed, and the request is still sent with whatever fields were
		// set.
		JSONObject json = new JSONObject();
		try {
			json.put("type", "customerDistribution");
			json.put("deviceId", PersistentSharedConfig.getUserId(context));
			json.put("customerCode", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("downlinkReqStr", json.toString());

		AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
		return httpClient.get(context, Config.getDownlinkUrl(), requestParams,
				new LoadDataHttpResponseHandler());
	}

	private final class LoadDataHttpResponseHandler extends
			TalnodexHttpResponseHandler {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			Message msg = handler.obtainMessage();
			msg.what = Constants.VISIT_ERR_MSG;
			handler.sendMessage(msg);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			ArrayList<VisitInfo> infos = new ArrayList<VisitInfo>();
			// parseJson only prints JSON errors, so a malformed body or a missing data array still
			// posts success, with whatever records were parsed before the error, possibly none.
			parseJson(responseString, infos);
			// Long.parseLong throws NumberFormatException when signInTime is absent or not a whole
			// number. That exception becomes the failure message rather than escaping the
			// callback.
			try {
				sort(infos);
			} catch (NumberFormatException e) {
				onFailure(statusCode, headers, responseString, e);
				return;
			}
			Message msg = handler.obtainMessage();
			msg.what = Constants.VISIT_SUCCESS_MSG;
			msg.obj = infos;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 
	 * @Title: parseJson
	 * @Description: 解析json
	 * @param respon
	 * @param infos
	 * @return void
	 */
	private void parseJson(String respon, ArrayList<VisitInfo> infos) {
		try {
			JSONArray array = new JSONObject(respon).getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				VisitInfo info = new VisitInfo();

				// Keys are matched by name, so unknown keys are ignored and a missing key leaves
				// its field unset.
				Iterator<?> it = ((JSONObject) array.get(i)).keys();
				// 遍历jsonObject数据，填充VisitInfo对象
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = ((JSONObject) array.get(i)).getString(key);
					if ("employeeCode".equals(key)) {
						info.setCode(value);
					} else if ("employeeName".equals(key)) {
						info.setName(value);
					} else if ("signInTime".equals(key)) {
						info.setServiceTime(value);
					} else if ("visitTime".equals(key)) {
						info.setTime(value);
					}

				}
				infos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @Title: sort
	 * @Description: 按进店时间降序
	 * @param infos
	 * @return void
	 */
	private void sort(ArrayList<VisitInfo> infos) {
		Collections.sort(infos, new Comparator<VisitInfo>() {
			public int compare(VisitInfo v1, VisitInfo v2) {
				// t2 is compared against t1, so larger values sort first: times 100 and 200 come
				// out as 200, then 100.
				long t1 = Long.parseLong(v1.getServiceTime());
				long t2 = Long.parseLong(v2.getServiceTime());
				return t2 < t1 ? -1 : (t2 == t1 ? 0 : 1);
			}
		});
	}
}
