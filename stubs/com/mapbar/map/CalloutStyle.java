/*
 * Stand-in for the Mapbar map SDK (com.mapbar.map), which Maven Central does not serve.
 * The look of an annotation's callout, kept as values. Called members only.
 */
package com.mapbar.map;

public class CalloutStyle {
	public Vector2D anchor = new Vector2D(0.5f, 0.0f);
	public int leftIcon;
	public int rightIcon;
	public int titleSize;
	public int titleColor;
	public int subtitleSize;
	public int subtitleColor;
}
