/*
 * Stand-in for the Mapbar map SDK (com.mapbar.map), which Maven Central does not serve.
 * A bitmap at a world position. Called members only.
 */
package com.mapbar.map;

import android.graphics.Bitmap;
import android.graphics.Point;

public class IconOverlay extends Overlay {
	private Bitmap bitmap;
	private boolean orthogonal;
	private Point position = new Point();

	public IconOverlay(Bitmap bitmap, boolean orthogonal) {
		this.bitmap = bitmap;
		this.orthogonal = orthogonal;
	}

	public Point getPosition() {
		return new Point(position);
	}

	public void setPosition(Point position) {
		this.position = new Point(position);
	}
}
