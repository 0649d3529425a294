/*
 * Stand-in for the Mapbar map SDK (com.mapbar.map), which Maven Central does not serve.
 * An annotation drawn with the caller's bitmap, anchored at a pivot (fractions of the bitmap),
 * with an optional text under the icon. Called members only.
 */
package com.mapbar.map;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CustomAnnotation extends Annotation {
	private Vector2D pivot;
	private Bitmap icon;
	private String iconText;
	private int iconTextColor;
	private Vector2D iconTextPivot;

	public CustomAnnotation(int zLevel, Point position, int tag, Vector2D pivot, Bitmap icon) {
		super(zLevel, position, tag);
		this.pivot = pivot;
		this.icon = icon;
	}

	public void setIconText(String text, int color, Vector2D pivot) {
		this.iconText = text;
		this.iconTextColor = color;
		this.iconTextPivot = pivot;
	}

	public void setCustomIcon(Vector2D pivot, Bitmap icon) {
		this.pivot = pivot;
		this.icon = icon;
	}

}
