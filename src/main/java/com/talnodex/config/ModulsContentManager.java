/*
 * Turns a module id string into a display label in one of two ways. getModulsContent uses a fixed
 * table of ids. getModulsName scans the module list from ModuleParser for an entry whose "id"
 * matches and takes its "text". Both return "" when nothing matches.
 */
package com.talnodex.config;

import android.content.Context;

import com.talnodex.util.ModuleParser;

import java.util.ArrayList;
import java.util.HashMap;

public class ModulsContentManager {

	/**
	 * Ids are compared as exact strings, so "036" does not match "36"; a null id throws at the
	 * first equals. Example: "36" yields 客户拜访_下订单.
	 */
	public static String getModulsContent(String modulsId) {
		String str = "";
		if (modulsId.equals("51")) {
			str = "新增促销";
		} else if (modulsId.equals("52")) {
			str = "促销执行";
		} else if (modulsId.equals("36")) {
			str = "客户拜访_下订单";
		} else if (modulsId.equals("37")) {
			str = "客户拜访_促销执行";
		} else if (modulsId.equals("38")) {
			str = "客户拜访_巡店";
		} else if (modulsId.equals("39")) {
			str = "客户拜访_报销量";
		} else if (modulsId.equals("49")) {
			str = "客户拜访_巡店商超";
		} else if (modulsId.equals("50")) {
			str = "客户拜访_巡店小店";
		} else if (modulsId.equals("44")) {
			str = "新增客户";
		} else if (modulsId.equals("340")) {
			str = "开始出差";
		} else if (modulsId.equals("341")) {
			str = "结束出差";
		}  else if (modulsId.equals("41")) {
			str = "订单管理_下订单";
		}
		return str;
	}

	public static String getModulsName(Context context, String modulsId) {
		String name = "";
		ArrayList<HashMap<String, String>> tempData = ModuleParser.getAllModule();
		for (HashMap<String, String> hashmap : tempData) {
			// An entry that lacks an "id" key throws here. The first match wins, so duplicate ids
			// resolve to the earliest entry in the list.
			if (hashmap.get("id").equals(modulsId)) {
				name = hashmap.get("text");
				break;
			}
		}
		return name;
	}
}
