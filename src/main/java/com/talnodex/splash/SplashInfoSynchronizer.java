/*
 * Keeps a local table of splash images in step with a remote list and downloads image files not
 * yet stored under splashPath. synchronizeSplashInfo requests the JSON list through the shared
 * HTTP client. Its handler passes the body to parseJson, which upserts one row per entry through
 * setSplashInfo and deletes a stored file when its version changes. synchronizeSplashInfo then
 * calls requestImage, which scans every row and, when the network is available, fetches each url
 * whose file is missing. The url column serves as both the local file name under splashPath and
 * the suffix of the download address, and every file access first checks that the resolved path
 * stays inside that directory.
 */
package com.talnodex.splash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.cytabex.utils.DeviceTool;
import com.talnodex.application.SOSApplication;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.BinaryHttpResponseHandler;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;
import com.lidroid.xutils.util.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashInfoSynchronizer {

	private static final String TAG = "SplashInfoSynchronizer";
	private final  String url ="http://splash-server.example/sp/f.php";
	/**
	 * Base for image downloads; requestImage appends the stored url value, so a row with url
	 * "a.png" is fetched from this prefix followed by "a.png".
	 */
	private final String imageUrl = "http://splash-server.example/sp/img/";
	/**
	 * Directory on shared external storage where images are written and looked up;
	 * updateSplashInfo also stores it in a row's path column once that row's file exists.
	 */
	public static final String splashPath = Environment
			.getExternalStorageDirectory().getPath() + File.separator + "talnodex";
	/**
	 * Columns read or written here are url, path, force and version.
	 */
	private final String TABLE_NAME = "ixnofen_splash_tb";
	private DbOperator db = null;
	private Context ctx;

	public SplashInfoSynchronizer(Context context) {
		db = DbOperator.getInstance(context);
		ctx = context;
	}

	/**
	 * Starts the list request, then scans the table straight away; the scan works on whatever rows
	 * exist when requestImage runs.
	 */
	public void synchronizeSplashInfo() {

		AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();

		httpClient.get(ctx, url, new SynchronousResponseHandler());
		requestImage();

	}

	private void requestImage() {
		// Reads every row with no filter; rows whose file already exists are skipped, so a repeat
		// call downloads only what is still absent.
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);

		ArrayList<SplashImageInfo> list = new ArrayList<SplashImageInfo>();
		while (c.moveToNext()) {
			SplashImageInfo splashImageInfo = new SplashImageInfo();
			splashImageInfo
					.setUrl(c.getString(c.getColumnIndex("url")));
			splashImageInfo
					.setPath(c.getString(c.getColumnIndex("path")));
			if (!hasFileImg(c.getString(c.getColumnIndex("url")))) {
				list.add(splashImageInfo);
			}
		}
		c.close();

		for (int i = 0; i < list.size(); i++) {
			String fileName = list.get(i).getUrl();
			// The same url value is both appended to imageUrl and used as the local file name.
			sendRequestPic(imageUrl + fileName, fileName);
		}
	}

	/**
	 * Canonical paths resolve ".." and links, so a name such as "../x" that leaves splashPath
	 * gives false. The trailing separator stops a sibling like "talnodex2" matching the "talnodex"
	 * prefix, and splashPath itself does not count as inside.
	 */
	private static boolean isInsideSplashPath(File file) throws IOException {
		String base = new File(splashPath).getCanonicalPath();
		return file.getCanonicalPath().startsWith(base + File.separator);
	}

	/**
	 * Returns false rather than throwing when the name resolves outside splashPath, names a
	 * directory, does not exist, or canonical resolution fails.
	 */
	private boolean hasFileImg(String fileImgName) {
		boolean hasFileImg = false;
		try {
			File file = new File(splashPath, fileImgName);
			if (isInsideSplashPath(file) && file.exists() && file.isFile()) {
				hasFileImg = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasFileImg;
	}

	/**
	 * Sets the pool-thread and synchronous flags on the handler; a successful body goes to
	 * parseJson.
	 */
	private final class SynchronousResponseHandler extends
			TalnodexHttpResponseHandler {

		public SynchronousResponseHandler() {
			setUsePoolThread(true);
			setUseSynchronousMode(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseBody) {
			parseJson(responseBody);
		}

		/**
		 * A failed list request leaves the table unchanged, and requestImage still runs on the
		 * existing rows.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseBody, Throwable error) {
		}


	}

	/**
	 * Expects a JSON array of objects, each with string fields url, force and v, where force must
	 * parse as an integer. A JSONException at any element ends the loop, and rows written for
	 * earlier elements stay in place.
	 */
	private void parseJson(String jsonResponse) {

		try {
			JSONArray jsonArray = new JSONArray(jsonResponse);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonMsg = (JSONObject) jsonArray.get(i);
				String url = jsonMsg.getString("url");
				String force = jsonMsg.getString("force");
				String version = jsonMsg.getString("v");
				SplashImageInfo splashImageInfo = new SplashImageInfo();
				splashImageInfo.setUrl(url);
				splashImageInfo.setForce(Integer.valueOf(force));
				splashImageInfo.setVersion(version);
				setSplashInfo(splashImageInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void updateSplashInfo(String url) {
		ContentValues values = new ContentValues();
		// Stores the directory splashPath, not the full file path, in the row with this url.
		values.put("path", splashPath);
		db.updateSql(TABLE_NAME, values, "url=?",
				new String[]{url});
	}

	/**
	 * Upserts by url: for an existing row, any outdated file is deleted first and then force and
	 * version are replaced; a new row is inserted without a path. Example: stored version "3" and
	 * incoming "4" deletes the file, so hasFileImg below is false and path is left as it was; the
	 * next requestImage downloads the new image.
	 */
	private void setSplashInfo(SplashImageInfo imgInfo) {
		Cursor c = db.query(TABLE_NAME, null, "url=?",
				new String[]{imgInfo.getUrl()}, null, null, null);
		if (c.moveToFirst()) {
			String version = c.getString(c.getColumnIndex("version"));
			isDeleteOldImage(imgInfo, version);
			// The cursor is closed before the update so it is not held open across the write.
			c.close();
			ContentValues values = new ContentValues();
			values.put("url", imgInfo.getUrl());
			values.put("force", imgInfo.getForce());
			values.put("version", imgInfo.getVersion());
			db.updateSql(TABLE_NAME, values, "url=?",
					new String[]{imgInfo.getUrl()});
		} else {
			c.close();
			ContentValues values = new ContentValues();
			values.put("url", imgInfo.getUrl());
			values.put("force", imgInfo.getForce());
			values.put("version", imgInfo.getVersion());
			db.insertSql(TABLE_NAME, null, values);
		}
		if (hasFileImg(imgInfo.getUrl())) {
			updateSplashInfo(imgInfo.getUrl());
		}
	}

	/**
	 * Deletes the stored file only when the row had a non-null version that differs from the
	 * incoming one; returns whether a delete happened, and false on any exception.
	 */
	private boolean isDeleteOldImage(SplashImageInfo imgInfo, String version) {
		boolean isDeleteSuccess = false;
		try {
			if (version != null && !version.equals(imgInfo.getVersion())) {
				File file = new File(splashPath, imgInfo.getUrl());
				if (isInsideSplashPath(file) && file.exists() && file.isFile()) {
					isDeleteSuccess = file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDeleteSuccess;
	}

	private void sendRequestPic(String url, final String fileName) {
		// Does nothing when no network is reported; the row keeps no file, so a later requestImage
		// tries again.
		if (DeviceTool.isNetworkAvailable(ctx)) {
			HLog.i(TAG, "to download pic: " + fileName);
			AsyncHttpClient httpClient = SOSApplication.getGlobalHttpClient();
			httpClient.get(ctx,url,
					new BinaryHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
							HLog.i(TAG, "download pic: " + fileName + " success");
							File pic = new File(splashPath, fileName);
							BufferedOutputStream bos = null;
							try {
								// Writes only when the target stays inside splashPath; otherwise
								// the downloaded bytes are dropped and the failure is logged.
								if (isInsideSplashPath(pic)) {
									bos = new BufferedOutputStream(
											new FileOutputStream(pic));
									bos.write(binaryData);
									bos.flush();
								} else {
									HLog.i(TAG, "write pic: " + fileName + " fail");
								}
							} catch (IOException e) {
								HLog.i(TAG, "write pic: " + fileName + " fail");
								// When the stream had been opened, the partly written file is
								// closed and removed so that hasFileImg does not treat it as
								// present later.
								if (bos != null) {
									IOUtils.closeQuietly(bos);
									pic.delete();
								}
							} finally {
								IOUtils.closeQuietly(bos);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
							HLog.i(TAG, "download pic: " + fileName + " fail");
						}
					});
		}
	}
}
