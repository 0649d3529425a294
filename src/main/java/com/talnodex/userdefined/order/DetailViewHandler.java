/*
 * Posts a detail request to the configured detail URL and reports the result to a caller-supplied
 * Handler. The constructor keeps the Context and Handler. sendRequest sends the stored user id,
 * the kind and the code as form fields through the application-wide HTTP client. The response
 * callbacks send the raw response string to the Handler as the message object, with a success or
 * failure what code.
 */
package com.talnodex.userdefined.order;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;

import org.apache.http.Header;

public class DetailViewHandler {
	
	
	protected static final String TAG = "DetailViewHandler";
	
	/**
	 * What codes for messages sent to the caller's Handler; in both cases msg.obj carries the
	 * response body string.
	 */
	public static final int DETAIL_GET_SUCCESS = 0x00900010;
	public static final int DETAIL_GET_FAILD = 0x00900011;
	
	public static final String DETAIL_REQUEST_TYPE = "type";
	
	public static final String TYPE_PROMOTION = "promotionDetail";
	public static final String TYPE_ORDER = "orderDetail";
	public static final String TYPE_MEETING = "meeting";
	public static final String TYPE_CUSTOMER = "customer";
	public static final String TYPE_DOCTOR = "doctor";
	
	public static final String DETAIL_CODE = "code";
	
	public static final String DETAIL_TITLE = "title";
	
	private Handler mHandler = null;
	private Context mContext = null;
	public DetailViewHandler(Context context,Handler handler) {
		this.mHandler = handler;
		this.mContext = context;
	}
	
	/**
	 * Returns at once; the result arrives later as one message on mHandler. The user id from
	 * PersistentSharedConfig is sent under the "deviceId" field, type goes under "kind" and code
	 * under "code".
	 */
	public void sendRequest(String type,String code)
	{
		RequestParams rp = new RequestParams();
		rp.put("deviceId", PersistentSharedConfig.getUserId(mContext));
		rp.put("kind", type);
		rp.put("code", code);
		AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
		client.post(mContext, Config.getUploadXmlDetailUrl(), rp, new TalnodexHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// obtainMessage binds the message to mHandler, so sendMessage delivers it on that
				// Handler's looper thread.
				Message msg = mHandler.obtainMessage();
				msg.what = DETAIL_GET_FAILD;
				msg.obj = responseString;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Message msg = mHandler.obtainMessage();
				msg.what = DETAIL_GET_SUCCESS;
				msg.obj = responseString;
				mHandler.sendMessage(msg);
			}
			
		});
	}
}
