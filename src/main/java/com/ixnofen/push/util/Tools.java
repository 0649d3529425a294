/*
 * Static file and array helpers for the push code. The file helpers read a bundled asset or an
 * app-private file into one string and overwrite private files. The topic helpers tag topic names
 * with the device id and join topic and QoS arrays. The file methods are static synchronized, so
 * they lock the Tools class and only one of them runs at a time.
 */
package com.ixnofen.push.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Tools {
	private final String TAG = "Tools";
	public Tools() {
		
	}
	static synchronized String getAssetsFile(Context context, String fileName) {
		AssetManager am = context.getResources().getAssets();
		StringBuffer strBuff = new StringBuffer();
		InputStream is = null;
		try {
			is = am.open(fileName);
			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(is));
			String result = null;
			// readLine drops line terminators, so a file holding "a\nb" comes back as "ab".
			// Multi-line JSON still parses this way.
			while ((result = buffReader.readLine()) != null) {
				strBuff.append(result);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if(is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strBuff.toString();
	}
	static synchronized void saveFileCover(Context context, String str, String fileName) {
		// Deleting first ensures nothing from the previous contents survives the write.
		del(context,fileName);
		FileOutputStream localFileOutputStream = null;
		try {
			localFileOutputStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			// getBytes uses the platform default charset, and InputStreamReader in loadFile
			// decodes with that same default.
			localFileOutputStream.write(str.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(localFileOutputStream != null)
					localFileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	static synchronized String loadFile(Context context, String fileName){
		FileInputStream localFileInputStream = null;
		StringBuffer strBuff = new StringBuffer();
		try {
			localFileInputStream = context.openFileInput(fileName);
			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(localFileInputStream));
			String result = null;
			while ((result = buffReader.readLine()) != null) {
				strBuff.append(result);
			}
		} catch (Exception e) {
			// Any failure, including a missing file, returns null. That is how callers tell "no
			// file" apart from an empty file, which returns "".
			return null;
		} finally {
			try {
				if(localFileInputStream != null)
					localFileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return strBuff.toString();
	}
	public synchronized static void del(Context context, String fileName){
		context.deleteFile(fileName);
	}
	public static String getDeviceId(Context context){
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission on Android.
		TelephonyManager phoneMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return phoneMgr.getDeviceId();
	}
	/**
	 * The caller's array is modified in place and the same array is returned. For example, "news"
	 * with device id "123" becomes "news/123".
	 */
	public static String[] reviseTopics(String[] topicStr, Context context){
		if(topicStr == null)
			return null;
		int length = topicStr.length;
		String str_add = "/" + getDeviceId(context);
		for(int i=0; i<length; i++){
			topicStr[i] = topicStr[i] + str_add;
		}
		return topicStr;
	}
	public static String[] getAddStrArr(String[] str_add, String[] str_src){
		// The result holds str_src first and then str_add, so src {"a"} with add {"b","c"} gives
		// {"a","b","c"}.
		String[] str_result = new String[str_src.length + str_add.length];
		System.arraycopy(str_src, 0, str_result, 0, str_src.length);
		System.arraycopy(str_add, 0, str_result, str_src.length, str_add.length);
		return str_result;
	}
	public static int[] getAddQos(int[] qos_add, int[] qos_src){
		// QoS values are joined in the same src-then-add order as getAddStrArr, so matching calls
		// keep each QoS at its topic's index.
		int[] qos_result = new int[qos_src.length + qos_add.length];
		System.arraycopy(qos_src, 0, qos_result, 0, qos_src.length);
		System.arraycopy(qos_add, 0, qos_result, qos_src.length, qos_add.length);
		return qos_result;
	}
}
