/*
 * Stand-in for the Mapbar map SDK (com.mapbar.mapdal), which Maven Central does not serve.
 * The native engine is not rebuilt: init() keeps the application context, from which the other
 * stand-ins (WorldManager, PoiQuery, ReverseGeocoder) read their data files in assets. There is
 * no vendor authorisation server here, so the key is not checked and neither auth callback is
 * called (nothing is granted or refused). Called members only.
 */
package com.mapbar.mapdal;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class NativeEnv {
	public interface AuthCallback {
		void onSdkAuthComplete(int errorCode);

		void onDataAuthComplete(int errorCode);
	}

	private static Context sContext;
	private static NativeEnvParams sParams;

	public static boolean isInited() {
		return sContext != null;
	}

	public static void init(Context context, NativeEnvParams params) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sParams = params;
	}

	public static void cleanup() {
		sContext = null;
		sParams = null;
	}

	/**
	 * The lines of a tab-separated data file in assets, split into fields; blank lines and lines
	 * starting with '#' are skipped. Empty when the environment is not initialised or the file is
	 * missing. For the stand-ins only.
	 */
	public static List<String[]> readAssetTable(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		Context context = sContext;
		if (context == null) {
			return rows;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				rows.add(line.split("\t", -1));
			}
		} catch (IOException e) {
			rows.clear();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return rows;
	}
}
