/*
 * Stand-in for the Baidu map SDK's overlay base class (com.baidu.mapapi.map.Overlay), which Maven
 * Central does not serve: what BaiduMap.addOverlay returns and keeps.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
