/*
 * Stand-in for the Baidu map SDK's map POI (com.baidu.mapapi.map.MapPoi), which Maven Central does
 * not serve. The stand-in map shows no POIs, so none is ever handed out.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
