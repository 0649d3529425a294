/*
 * Colour and bitmap helpers. getGradientColor interpolates between two ARGB colours. blur shrinks
 * a bitmap, smooths it with repeated passes of boxBlur, and sets the result as a view's
 * background.
 */
package com.talnodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * 图片与颜色处理
 */
public class ImageTools {
	/** 模糊前缩小的倍数 */
	private static final int SCALE = 8;
	/** 模糊半径（缩小后的像素） */
	private static final int RADIUS = 3;

	/**
	 * 从 startColor 到 endColor 按百分比 per（0–100）渐变的颜色，各ARGB分量分别插值
	 */
	public static int getGradientColor(int startColor, int endColor, int per) {
		// per is clamped to the range 0 to 100. Each channel moves linearly and truncates, so
		// going from opaque black to opaque white at 50 gives 127 in each colour channel.
		float f = Math.max(0, Math.min(100, per)) / 100f;
		int a = (int) (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * f);
		int r = (int) (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * f);
		int g = (int) (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * f);
		int b = (int) (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * f);
		return Color.argb(a, r, g, b);
	}

	/**
	 * 把图片模糊后设为 view 的背景
	 */
	public static void blur(Bitmap bitmap, ImageView view, Context context) {
		if (bitmap == null) {
			return;
		}
		// Shrinking first cuts the blur work and widens its visible reach. Each side is kept at
		// least 1 pixel, so a 100×40 bitmap becomes 12×5.
		int w = Math.max(1, bitmap.getWidth() / SCALE);
		int h = Math.max(1, bitmap.getHeight() / SCALE);
		// Copying into ARGB_8888 with mutable set to true gives a bitmap that setPixels may write
		// to.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		// 横向、纵向各做两遍均值模糊
		for (int pass = 0; pass < 2; pass++) {
			pixels = boxBlur(pixels, w, h, true);
			pixels = boxBlur(pixels, w, h, false);
		}
		small.setPixels(pixels, 0, w, 0, 0, w, h);
		view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), small));
	}

	private static int[] boxBlur(int[] src, int w, int h, boolean horizontal) {
		int[] out = new int[src.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = -RADIUS; k <= RADIUS; k++) {
					int xx = horizontal ? x + k : x;
					int yy = horizontal ? y : y + k;
					// Neighbours outside the image are skipped, and n counts only those used, so
					// edge pixels average a smaller window. n is never 0, because the pixel itself
					// always lies inside.
					if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
						continue;
					}
					int c = src[yy * w + xx];
					a += Color.alpha(c);
					r += Color.red(c);
					g += Color.green(c);
					b += Color.blue(c);
					n++;
				}
				out[y * w + x] = Color.argb(a / n, r / n, g / n, b / n);
			}
		}
		return out;
	}
}
