/*
 * Stand-in for the Baidu map SDK's overlay options (com.baidu.mapapi.map.OverlayOptions), which
 * Maven Central does not serve: each kind of options builds its overlay for BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
