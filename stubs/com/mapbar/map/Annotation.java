/*
 * Stand-in for the Mapbar map SDK (com.mapbar.map), which Maven Central does not serve.
 * A marker at a world position (degrees times 100000), with title, subtitle and callout, kept as
 * values; the map view holding it is a plain view (see MapView). Called members only.
 */
package com.mapbar.map;

import android.graphics.Point;

public class Annotation {
	private int zLevel;
	private Point position;
	private int tag;
	private String title;
	private String subtitle;
	private boolean clickable = true;
	private boolean selected;
	private boolean calloutShown;
	private CalloutStyle calloutStyle = new CalloutStyle();

	Annotation(int zLevel, Point position, int tag) {
		this.zLevel = zLevel;
		this.position = new Point(position);
		this.tag = tag;
	}

	public Point getPosition() {
		return new Point(position);
	}

	public void setPosition(Point position) {
		this.position = new Point(position);
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setZLevel(int zLevel) {
		this.zLevel = zLevel;
	}

	int getZLevel() {
		return zLevel;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void showCallout(boolean show) {
		this.calloutShown = show;
	}

	boolean isCalloutShown() {
		return calloutShown;
	}

	public CalloutStyle getCalloutStyle() {
		return calloutStyle;
	}

	public void setCalloutStyle(CalloutStyle calloutStyle) {
		this.calloutStyle = calloutStyle;
	}
}
