package com.norrero.orderlistlib.util;

import android.content.Context;

import com.lidroid.xutils2.DbUtils;
import com.norrero.orderlistlib.been.ForecastOrder;
import com.norrero.orderlistlib.been.SearchKeyword;

public class DBUtilHelper {

	private static DbUtils instance = null;

	private DBUtilHelper() {

	}

	/**
	 * The file is per account: account "u1" opens ixnofenClient_u1.db. If create throws, null is
	 * returned and the next call tries again.
	 */
	public static synchronized DbUtils getInstance(Context context) {
		if (instance == null) {
			try {
				String user = context.getSharedPreferences("AccountInfo",
						Context.MODE_PRIVATE).getString("account", "");

				instance = DbUtils.create(context, "ixnofenClient_" + user
						+ ".db");
				instance.configAllowTransaction(true);
				instance.configDebug(Constant.debug);
				instance.createTableIfNotExist(ForecastOrder.class);
                instance.createTableIfNotExist(SearchKeyword.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Drops only the cached reference; call this after an account change so the next getInstance
	 * opens that user's file.
	 */
	public static synchronized void destory() {
		if (instance != null) {
			instance = null;
		}
	}
}
