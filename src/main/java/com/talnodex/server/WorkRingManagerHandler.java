/*
 * Builds the filtered module menu and posts two circle settings for the current user to the
 * server. initMenuInfo takes the main modules from ModuleParser and removes a fixed set of ids,
 * plus the ids the user chose to hide, read from a per-user cache entry. The two send methods each
 * build a JSON body with the login id and enterprise code, wrap it in the userImReqStr form field
 * and post it from a new thread through the application's shared HTTP client. Responses are only
 * printed.
 */
package com.talnodex.server;

import android.content.Context;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.Modules;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRingManagerHandler {
	public static final String DEPENT = "1";
	public static final String OWN = "2";
	public static final String OPEN = "0";

	private Context context;

	public WorkRingManagerHandler(Context ctx) {
		this.context = ctx;
	}

	/**
	 * 功能列功能过滤
	 */
	public ArrayList<Modules> initMenuInfo() {
		return filterModules(ModuleParser.getMainModules());
	}

	/**
	 * Changes and returns the list it is given. Iterating from the end keeps the indexes of items
	 * not yet visited valid after each remove.
	 */
	private ArrayList<Modules> filterModules(ArrayList<Modules> modules) {
		// 过滤固定模块以及用户设置不显示的模块
		String circleNoDisplayModuleIds = SharedPreferenceTools.getInstance(context).getCache(PersistentSharedConfig.getUserId(context) + "_NoDisplayModulesId");
		// The hidden ids are read from the cache key userId + _NoDisplayModulesId as one
		// comma-separated string.
		for (int i = modules.size() - 1; i >= 0; i--) {
			Modules m = modules.get(i);

			// Wrapping both sides in commas makes the match whole-item. For hidden ids 12,34, the
			// id 3 is checked as ,3, against ,12,34, and stays.
			if (m.getId().equals("202") || m.getId().equals("203") || m.getId().equals("201") || m.getId().equals("8800") || m.getId().equals("84") || m.getId().equals("27") || m.getId().equals("1000") || m.getId().equals("53") || m.getId().equals("1001") || m.getId().equals("57") || m.getId().equals("6")
					|| m.getId().equals("5") || (("," + circleNoDisplayModuleIds + ",").contains("," + m.getId() + ","))) {
				modules.remove(i);
			}

		}
		return modules;
	}

	public void sendRequestAuthType(final String authType) {
		new Thread() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {

					json.put("loginId", PersistentSharedConfig.getUserId(context));
					json.put("authType", authType);
					json.put("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
				} catch (JSONException e) {

					// A JSONException is only printed; the request is still sent with whichever
					// fields were put.
					e.printStackTrace();
				}

				RequestParams params = new RequestParams("userImReqStr", json.toString());

				AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
				// The outcome is only written to standard output; no state changes and the caller
				// is not informed.
				httpClient.post(context, Config.getCircleAuthManager(), params, new TalnodexHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {

						System.out.println("setCircleAuthManager success");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

						System.out.println("setCircleAuthManager faild");
					}
				});

			}
		}.start();
	}

	/**
	 * Same request shape as sendRequestAuthType, carrying moduleIds instead of authType and posted
	 * to the circle share URL.
	 */
	public void sendRequest(final String moduleIds) {
		new Thread() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				try {

					json.put("loginId", PersistentSharedConfig.getUserId(context));

					json.put("moduleIds", moduleIds);
					json.put("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
				} catch (JSONException e) {

					e.printStackTrace();
				}

				RequestParams params = new RequestParams("userImReqStr", json.toString());
				AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
				httpClient.post(context, Config.getCircleShareUrl(), params, new TalnodexHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {

						System.out.println("setCircleShareManager success");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

						System.out.println("setCircleShareManager faild");
					}
				});

			}
		}.start();
	}
}
