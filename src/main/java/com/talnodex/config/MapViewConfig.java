/*
 * Selects the map provider: MAP_VIEW_TYPE can be written at runtime and starts as MAP_VIEW_MAPBAR,
 * the value 0.
 */
package com.talnodex.config;

/**
 * 此类描述的是：地图显示的相关配置
 */
public class MapViewConfig {
	public static final int MAP_VIEW_MAPBAR = 0;// 使用图吧地图
	public static final int MAP_VIEW_BAIDU = 1; // 使用百度地图
	public static int MAP_VIEW_TYPE = MAP_VIEW_MAPBAR;
	public static final String MAPBAR_KEY = "YOUR_MAPBAR_KEY";
}
