/*
 * Loads work-circle posts either from the local "work_info" table or from the server, and sends
 * likes and comments. Results reach the host as Message objects through mHandlerListener:
 * HANDLER_REFRESH_DB for the database, HANDLER_NEW_DATA or HANDLER_LOAD_MORE for server pages, and
 * HANDLER_FIAL for request failure. Each post parsed from the server is upserted into the table by
 * id before being returned, so later database loads show it. sendComment first rewrites the post's
 * stored innerMessage from its current like and comment lists, then uploads the new comment
 * through UploadUtils.
 */
package com.talnodex.workinfo.engin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.IMWorkInfo;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.log.HLog;
import com.talnodex.server.BaseHandler;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.db.DbOperator;
import com.talnodex.dao.IMWorkComment;
import com.talnodex.workinfo.entity.WorkInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkInfoHandler extends BaseHandler implements
		UploadUtils.OnRequestSavedListener {
	public static final int HANDLER_REFRESH_DB = 99;
	public static final int HANDLER_NEW_DATA = 100;
	public static final int HANDLER_LOAD_MORE = 101;
	public static final int HANDLER_FIAL = 102;
	public static final int HANDLER_LOAD_COMMENT = 80;

	/**
	 * Comment kinds that sendComment passes on as the "type" parameter.
	 */
	public static final int TYPE_FABULOUS = 1;
	public static final int TYPE_COMMENT = 2;

	/**
	 * Sent as the request's "handStyle"; the same value chooses which message code the response
	 * gets.
	 */
	public static final int ACTION_REFRESH = 1;
	public static final int ACTION_MORE = 2;

	private static final String TAG = "WorkInfoHandler";

	private final String GET_MESSAGE = "userImReqStr";
	/**
	 * Page size for both the database limit and the server pageSize, so one load returns at most
	 * 10 posts.
	 */
	private final int SIZE_PAGE = 10;// 分页个数

	private List<IMWorkInfo> infoListCache;

	/**
	 * Passed to DbOperator.getInstance when saving posts.
	 */
	public Activity activity;

	public WorkInfoHandler(Context context, Activity activ) {
		super(context);
		this.activity = activ;

	}

	/**
	 * 从本地数据库读取(HANDLER_REFRESH_DB)
	 */
	public void loadDataFromDB(final String userLoginId) {
		// The query runs on a new thread, so the listener is called on that worker thread and not
		// on the main thread.
		new Thread() {
			public void run() {
				List<WorkInfo> infoList = getWorkInfoFromDbForAll(
						String.valueOf(SIZE_PAGE), userLoginId);
				Message msg = new Message();
				msg.what = HANDLER_REFRESH_DB;
				msg.obj = infoList;
				if (mHandlerListener != null) {
					mHandlerListener.onHandlerListener(msg);
				}
			};
		}.start();
	}

	/**
	 * A null userLoginId leaves out the where clause and reads posts from all users; otherwise
	 * only that user's posts. Rows come newest first by createon, up to limit rows.
	 */
	private List<WorkInfo> getWorkInfoFromDbForAll(String limit,
			String userLoginId) {
		List<WorkInfo> infoList = new ArrayList<WorkInfo>();

		String condition = null;
		String[] conditionValue = null;

		if (userLoginId != null) {
			condition = "login_id = ?";
			conditionValue = new String[] { userLoginId };
		}
		Cursor cursor = mDbOperator.query(
				"work_info",
				null,
				condition,
				conditionValue,
				null,
				null,
				"createon desc",
				limit);
		while (cursor.moveToNext()) {
			infoList.add(convertWorkInfo(cursor));
		}
		if (cursor != null) {
			cursor.close();
		}
		return infoList;
	}

	/**
	 * 从服务器获得新动态
	 */
	public void loadNewDataFromServe(long time, String userLoginId) {
		loadDataFromServe(time, userLoginId, String.valueOf(ACTION_REFRESH));
	}

	/**
	 * 从服务器获得更多动态
	 */
	public void loadMoreDataFromServe(long time, String userLoginId) {
		loadDataFromServe(time, userLoginId, String.valueOf(ACTION_MORE));
	}

	/**
	 * 从服务器获得工作圈动态
	 */
	private void loadDataFromServe(long time, final String userLoginId,
			final String handStyle) {
		JSONObject json = new JSONObject();
		try {
			// time is the paging point: the server gets it as createon together with handStyle to
			// pick newer or older posts.
			json.put("createon", time);
			json.put("loginId", PersistentSharedConfig.AccountInfo.getImLoginId());
			json.put("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
			json.put("pageSize", String.valueOf(SIZE_PAGE));
			json.put("handStyle", handStyle);
			// Without queryUserId the request covers the whole circle rather than one user.
			if (userLoginId != null) {
				json.put("queryUserId", userLoginId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AsyncHttpClient mClient = SOSApplication.getGlobalHttpClient();
		RequestParams mRequestParams = new RequestParams();
		// The whole JSON request travels as a string in one form field.
		mRequestParams.put(GET_MESSAGE, json.toString());
		mClient.post(mContext, Config.getImWorkUrl(), mRequestParams,
				new TalnodexHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						HLog.d(TAG, "response:" + response);
						// An empty body sends no message at all, so the host gets neither data nor
						// a failure code.
						if (!"".equals(response)) {
							List<WorkInfo> infoList = parseServerData(response);
							Message msg = new Message();
							if (handStyle.trim().equalsIgnoreCase(
									String.valueOf(ACTION_REFRESH).trim())) {
								msg.what = HANDLER_NEW_DATA;
							} else {
								msg.what = HANDLER_LOAD_MORE;
							}
							msg.obj = infoList;
							if (mHandlerListener != null) {
								mHandlerListener.onHandlerListener(msg);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable throwable) {
						// A failure message has no obj; the host only learns that the request
						// failed.
						Message msg = new Message();
						msg.what = HANDLER_FIAL;
						if (mHandlerListener != null) {
							mHandlerListener.onHandlerListener(msg);
						}
					}

				});
	}

	/**
	 * Returns null for an empty string. If the JSON array cannot be parsed, the exception ends the
	 * loop and the posts converted so far are returned, already saved. Entries whose conversion
	 * fails are skipped.
	 */
	private List<WorkInfo> parseServerData(String serverData) {
		List<WorkInfo> workList = null;
		if ("".equals(serverData)) {
		} else {
			workList = new ArrayList<WorkInfo>();
			try {
				JSONArray jsonArray = new JSONArray(serverData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					WorkInfo data = convertWorkInfo(json);
					if (data != null) {
						saveOrUpdateDb(data);
						workList.add(data);
					}
				}
			} catch (Exception e) {
				HLog.d(TAG, "workinfo analytical error");
			}
		}
		return workList;
	}

	/**
	 * Missing or null fields default to 0 or an empty string. Nickname and avatar come from the
	 * friend map keyed by login_id and stay unset for an unknown user. Any JSONException makes the
	 * method return null.
	 */
	private WorkInfo convertWorkInfo(JSONObject json) {
		WorkInfo info = new WorkInfo();
		try {
			info.createTime = json.isNull("createon") ? 0
					: json.getLong("createon");
			info.contentType = json.isNull("content_type") ? 0
					: json.getInt("content_type");
			info.id = json.isNull("id") ? ""
					: json.getString("id");
			info.userId = json.isNull("login_id") ? ""
					: json.getString("login_id");
			info.type = json.isNull("type") ? ""
					: json.getString("type");
			info.updateTime = json.isNull("updateon") ? 0
					: json.getLong("updateon");
			String innerMessageStr = json.isNull("innerMessage") ? "" : json
					.getJSONArray("innerMessage").toString();
			info.parseInnerText(innerMessageStr);
			String text = json.isNull("text") ? "" : json.getString("text");

			IMFriend friend = SOSApplication.getInstance().getFriendMap()
					.get(info.userId);

			if (friend != null) {
				info.nickname = friend.getName();
				info.avatar = SplashUtils.getImageUrl(friend.getHeadUrl());
			}

			info.parseText(text);
			String images = "";
			if (!json.isNull("images")) {
				images = SplashUtils.getImageUrl(json.getString("images"));
			}
			info.parseImage(images);
		} catch (JSONException e) {
			HLog.d(TAG, "convert WorkInfo analytical error");
			info = null;
		}
		return info;
	}

	private WorkInfo convertWorkInfo(Cursor cursor) {
		WorkInfo workInfo = new WorkInfo();
		String id = cursor.getString(cursor
				.getColumnIndex("id"));
		String login_id = cursor.getString(cursor
				.getColumnIndex("login_id"));
		String type = cursor.getString(cursor
				.getColumnIndex("type"));

		// Assigns the null-checked value to both the local and the field.
		workInfo.id = id = id == null ? "" : id;
		// Time and type columns are read as strings and parsed; a null or non-numeric value throws
		// NumberFormatException, which is not caught here.
		workInfo.createTime = Long.parseLong(cursor.getString(cursor
				.getColumnIndex("createon")));
		workInfo.updateTime = Long.parseLong(cursor.getString(cursor
				.getColumnIndex("updateon")));
		workInfo.contentType = Integer.parseInt(cursor.getString(cursor
				.getColumnIndex("content_type")));
		workInfo.userId = login_id = login_id == null ? "" : login_id;
		workInfo.type = type = type == null ? "" : type;

		IMFriend friend = SOSApplication.getInstance().getFriendMap()
				.get(workInfo.userId);
		if (friend != null) {
			// This path takes the friend's nick, while the JSON path takes getName.
			workInfo.nickname = friend.getNick();
			workInfo.avatar = SplashUtils.getImageUrl(friend.getHeadUrl());
		}

		String innermessage = cursor.getString(cursor
				.getColumnIndex("innerMessage"));
		workInfo.parseInnerText(innermessage);
		String message = cursor.getString(cursor
				.getColumnIndex("text"));
		workInfo.parseText(message);
		String images = cursor.getString(cursor
				.getColumnIndex("images"));
		workInfo.parseImage(images);
		return workInfo;
	}

	/**
	 * 通过id判断，如果id存在则更新，否则插入
	 */
	private void saveOrUpdateDb(WorkInfo workinf) {
		mDbOperator = DbOperator.getInstance(activity);
		Cursor cursor = null;
		// An empty id skips the lookup, so such a post is always inserted as a new row.
		if (!TextUtils.isEmpty(workinf.id))
			cursor = mDbOperator.query(
					"work_info",
					null,
					"id=?",
					new String[] { workinf.id }, null, null, null);
		ContentValues cv = workinf.contentValues();
		// A row with the same id is updated in place; otherwise a new row is inserted, and the
		// cursor is closed on both paths.
		if (cursor != null && cursor.moveToNext()) {// update
			mDbOperator.updateSql("work_info", cv,
					"id=?",
					new String[] { workinf.id });
			cursor.close();
		} else {// insert
			if (cursor != null) {
				cursor.close();
			}
			mDbOperator.insertSql("work_info", null,
					cv);
		}
	}

	/**
	 * 发送评论(包括点赞)
	 */
	public void sendComment(IMWorkComment comment, WorkInfo workInfo) {
		// The stored copy is built only from workInfo's lists; the comment argument itself is only
		// sent to the server.
		updateOrSaveComment(workInfo);
		RequestParams params = new RequestParams();
		params.put("commentLoginId", PersistentSharedConfig.AccountInfo.getImLoginId());
		params.put("type", comment.getType());
		params.put("text", comment.getMessage());
		params.put("id", workInfo.id);
		params.put("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
		UploadUtils upload = new UploadUtils(mContext);
		upload.setOnSavedListener(this);
		upload.asyncUpload(Config.getImWorkCommentUrl(), "common", params);
	}

	private void updateOrSaveComment(WorkInfo workInfo) {
		// Likes are placed first, then comments, in one array that becomes the post's
		// innerMessageStr.
		JSONArray array = new JSONArray();
		if (workInfo.fabulous != null && !workInfo.fabulous.isEmpty()) {

			for (int i = 0; i < workInfo.fabulous.size(); i++) {
				array.put(workInfo.fabulous.get(i));
			}

		}
		if (workInfo.comment != null && !workInfo.comment.isEmpty()) {
			for (int i = 0; i < workInfo.comment.size(); i++) {
				array.put(workInfo.comment.get(i));
			}
		}

		workInfo.innerMessageStr = array.toString();
		saveOrUpdateDb(workInfo);
	}

	@Override
	public void onRequestSaved(int taskId, String key, String params) {

	}

	/**
	 * Returns the first row with the given id, or null when there is none.
	 */
	private WorkInfo getWorkInfoFromDbForId(String id) {
		WorkInfo info = null;

		Cursor cursor = mDbOperator.query(
				"work_info", null,
				"id = ?", new String[] { id },
				null, null, null);
		if (cursor.moveToFirst()) {
			info = convertWorkInfo(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return info;
	}

}
