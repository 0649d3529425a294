/*
 * Keeps the signed-in user's avatar in step across the local user record, the IM friend entry
 * (both its database row and the in-memory friend map), and an upload to the server. It also loads
 * the user's own avatar into an ImageView. savePic writes the local record first, then the friend
 * entry, then hands off to upLoadImageMsg for an asynchronous multipart upload. The three loaders
 * each pick an image source in a fixed order. If no stored URL is found, they fall back to a
 * bundled default head chosen by the user's identifier modulo 6.
 */
package com.talnodex.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.RequestParams;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.log.HLog;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.user.UserInfo;
import com.talnodex.user.register.SplashUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoTool {
	public void savePic(String pic, Context mActivity) {
		UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(mActivity);
		String userId = PersistentSharedConfig.getUserId(mActivity);
		UserInfo userInfo = dao.getUserInfoByAccount(userId);
		if (userInfo != null) {
			HLog.i("Test", "userinfo exist: " + userInfo.getHeaderUrl());
			// Only the text after the last '/' is stored for an existing record, so
			// "/sdcard/a/h.jpg" becomes "h.jpg". A path with no '/' gives lastIndexOf -1 and is
			// kept whole. A new record below stores pic unchanged.
			String path = pic.substring(pic.lastIndexOf("/") + 1, pic.length());
			userInfo.setHeaderUrl(path);
			dao.saveOrUpdate(userInfo);
		} else {
			userInfo = new UserInfo();
			userInfo.setAccount(userId);
			userInfo.setHeaderUrl(pic);
			dao.saveOrUpdate(userInfo);
			HLog.i("Test", "userinfo not exist: " + userId);
		}
		String entCode = userInfo.getEntCode();
		String imId = null;
		if (Config.isDemo()) {
			imId = userId;
		} else {
			// Friend map keys are the enterprise code, two underscores and the user id, lowercased
			// with the English locale so device locale rules cannot alter the key. For example,
			// "E1" and "U7" give "e1__u7". Demo mode keys by the bare user id.
			imId = (entCode + "__" + userId).toLowerCase(Locale.ENGLISH);
		}
		IMFriend friend = SOSApplication.getInstance().getFriendMap().get(imId);
		if (friend != null) {
			// The in-memory friend is changed only after the database update reports success,
			// which keeps the map and the stored row consistent.
			if (new IMFriend.IMFriendDao(mActivity).updateHeadUrl(friend, pic)) {
				friend.setHeadUrl(pic);
				HLog.i("Test", "friend's head img is modified");
			} else {
				HLog.i("Test", "friend's head img modified failed");
			}
		} else {
			HLog.i("Test", "friend: " + imId + " not exist");
		}
		// The upload runs whether or not a friend entry was found or updated.
		upLoadImageMsg(pic, mActivity);
	}
	private void upLoadImageMsg(String path, Context mActivity) {
		// Builds
		// {"type":"emplphotograph","data":{"deviceId","renderTime","files":[{name,category,description}]}}
		// and sends it as the "uplinkStr" field alongside the file itself.
		JSONObject reqJson = new JSONObject();
		JSONObject dataJson = new JSONObject();
		JSONArray filearray = new JSONArray();
		try {
			reqJson.put("type", "emplphotograph");
			String userId = PersistentSharedConfig.getUserId(mActivity);
			dataJson.put("deviceId", userId);
			dataJson.put("renderTime", DateTool.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

			JSONObject fileJson = new JSONObject();
			fileJson.put("name", path.substring(path.lastIndexOf("/") + 1, path.length()));
			fileJson.put("category", "header");
			fileJson.put("description", "header pic");
			filearray.put(fileJson);
			dataJson.put("files", filearray);
			reqJson.put("data", dataJson);

			String paramsData = reqJson.toString();
			RequestParams requestParams = new RequestParams("uplinkStr", paramsData);
			requestParams.putFiles(new String[] { path });
			requestParams.setUseMultipart(true);
			UploadUtils uploadUtils = new UploadUtils(mActivity);
			// The call returns before the upload finishes. A JSONException above only prints a
			// stack trace and no upload is started.
			uploadUtils.asyncUpload(Config.getUplinkUrl(), "header", requestParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void loadSelfPhoto(final Context context, ImageView mIvIcon) {
		// Uses 90 dp, converted to pixels for the current screen density, as the corner radius.
		loadSelfPhoto(context, mIvIcon, Tools.dip2px(context, 90));
	}

	public static void loadSelfPhoto(final Context context, ImageView mIvIcon, int cornerRadiusPixels) {
		UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(context);
		String userId = PersistentSharedConfig.getUserId(context);
		UserInfo info = dao.getUserInfoByAccount(userId);
		IMFriend.IMFriendDao friendDao = new IMFriend.IMFriendDao(context);
		IMFriend selfInfoByMobile = friendDao.getFriendByLoginId(PersistentSharedConfig.AccountInfo.getImLoginId());
		// Source order is the local record's header URL, then the IM friend record found by IM
		// login id, then a bundled default drawable.
		if (info != null && !TextUtils.isEmpty(info.getHeaderUrl())) {
			String absPath = SplashUtils.getImageUrl(info.getHeaderUrl());
			HLog.i("IM", "self info head 1: " + absPath);
			// The identifier modulo 6 picks one of the round default heads for the display
			// options. For example, identifier 14 selects index 2.
			SOSApplication.getGlobalImageLoader().displayImage(absPath, mIvIcon, ImageOptionsFactory.getCircleBitmapOption(cornerRadiusPixels, ImTools.default_round_heads[ImTools.getIdentifier(userId) % 6]));
		} else {
			String absPath;
			if (selfInfoByMobile == null) {
				absPath = "";
			} else {
				absPath = SplashUtils.getImageUrl(selfInfoByMobile.getHeadUrl());
			}
			if (!TextUtils.isEmpty(absPath)) {
				HLog.i("IM", "self info head 2: " + absPath);
				SOSApplication.getGlobalImageLoader().displayImage(absPath, mIvIcon, ImageOptionsFactory.getCircleBitmapOption(cornerRadiusPixels, ImTools.default_round_heads[ImTools.getIdentifier(userId) % 6]));
			} else {
				HLog.i("IM", "fetch user info fail");
				int id = ImTools.default_heads[ImTools.getIdentifier(userId) % 6];
				String url = "drawable://" + id;
				SOSApplication.getGlobalImageLoader().displayImage(url, mIvIcon, ImageOptionsFactory.getCircleBitmapOption(cornerRadiusPixels, id));
			}
		}
	}

	public static void loadSelfPhotoWithCircle(final Context context, ImageView mIvIcon) {
		UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(context);
		String userId = PersistentSharedConfig.getUserId(context);
		UserInfo info = dao.getUserInfoByAccount(userId);
		IMFriend.IMFriendDao friendDao = new IMFriend.IMFriendDao(context);
		IMFriend selfInfoByMobile = friendDao.getFriendByLoginId(PersistentSharedConfig.AccountInfo.getImLoginId());
		// Unlike loadSelfPhoto, this prefers the IM friend record whenever the user id is
		// non-empty. The local UserInfo is used only when the user id is empty.
		if (userId != null && !TextUtils.isEmpty(userId)) {
			String absPath;
			if (selfInfoByMobile == null) {
				absPath = "";
			} else {
				absPath = SplashUtils.getImageUrl(selfInfoByMobile.getHeadUrl());
			}
			if (!TextUtils.isEmpty(absPath)) {
				HLog.i("IM", "self info head 2: " + absPath);
				SOSApplication.getGlobalImageLoader().displayImage(absPath, mIvIcon, ImageOptionsFactory.getCircleBitmapOptionNoRadius(ImTools.default_round_heads[ImTools.getIdentifier(userId) % 6]));
			} else {
				HLog.i("IM", "fetch user info fail");
				int id = ImTools.default_heads[ImTools.getIdentifier(userId) % 6];
				String url = "drawable://" + id;
				SOSApplication.getGlobalImageLoader().displayImage(url, mIvIcon, ImageOptionsFactory.getCircleBitmapOptionNoRadius(id));
			}
		} else {
			// When info is null in this branch nothing is displayed, so the view keeps its current
			// image.
			if (info != null) {
				String absPath = SplashUtils.getImageUrl(info.getHeaderUrl());
				HLog.i("IM", "self info head 1: " + absPath);
				SOSApplication.getGlobalImageLoader().displayImage(absPath, mIvIcon, ImageOptionsFactory.getCircleBitmapOptionNoRadius(ImTools.default_round_heads[ImTools.getIdentifier(userId) % 6]));
			}
		}
	}
}
