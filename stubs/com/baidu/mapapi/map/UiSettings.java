/*
 * Stand-in for the Baidu map SDK's gesture settings (com.baidu.mapapi.map.UiSettings), which Maven
 * Central does not serve. The project only fetches it.
 */
package com.baidu.mapapi.map;

public class UiSettings {
}
