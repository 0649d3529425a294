/*
 * Builds display options for universal-image-loader. Every method except getSplashBitmapOption
 * starts from the shared builder. That builder turns on memory and disk caching, RGB_565 decoding
 * and EXIF orientation, and sets one placeholder for the loading, empty-URI and failure cases.
 * Some methods then add a rounded-corner displayer. Each call builds a new options object.
 */
package com.talnodex.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片加载（universal-image-loader）的显示参数
 */
public class ImageOptionsFactory {

	/**
	 * 默认图为 defaultRes（0 表示不设默认图）的基本参数：内存和磁盘缓存、RGB_565、按EXIF旋转
	 */
	private static DisplayImageOptions.Builder builder(int defaultRes) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true);
		// 0 serves as the "no image" value, so placeholders are set only for a real resource id.
		if (defaultRes != 0) {
			builder.showImageOnLoading(defaultRes)
					.showImageForEmptyUri(defaultRes)
					.showImageOnFail(defaultRes);
		}
		return builder;
	}

	/**
	 * 消息列表头像：第 i 个以 ImTools.default_heads[i] 为默认图，圆角10
	 */
	public static List<DisplayImageOptions> getMessageHeadOptions(int count) {
		List<DisplayImageOptions> list = new ArrayList<DisplayImageOptions>();
		for (int i = 0; i < count; i++) {
			// Placeholders cycle through ImTools.default_heads by index modulo its length. With
			// three entries and a count of 5, the indices are 0, 1, 2, 0, 1.
			list.add(builder(ImTools.default_heads[i % ImTools.default_heads.length])
					.displayer(new RoundedBitmapDisplayer(10)).build());
		}
		return list;
	}

	public static DisplayImageOptions getMessageHeadOption() {
		// Uses the first default head and the same 10-pixel corner radius as the list version.
		return builder(ImTools.default_heads[0]).displayer(new RoundedBitmapDisplayer(10)).build();
	}

	/**
	 * 圆形（圆角半径 cornerRadiusPixels）头像，无默认图
	 */
	public static DisplayImageOptions getCircleBitmapOption(int cornerRadiusPixels) {
		return getCircleBitmapOption(cornerRadiusPixels, 0);
	}

	public static DisplayImageOptions getCircleBitmapOption(int cornerRadiusPixels, int defaultRes) {
		return builder(defaultRes).displayer(new RoundedBitmapDisplayer(cornerRadiusPixels)).build();
	}

	/**
	 * Gives the same options as getPicBitmapOption: no rounded-corner displayer is set.
	 */
	public static DisplayImageOptions getCircleBitmapOptionNoRadius(int defaultRes) {
		return builder(defaultRes).build();
	}

	public static DisplayImageOptions getPicBitmapOption(int defaultRes) {
		return builder(defaultRes).build();
	}

	/**
	 * 启动页图片：本地文件，不放内存缓存
	 */
	public static DisplayImageOptions getSplashBitmapOption() {
		// Built without the shared builder, so it has no placeholder images and no disk cache
		// either.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.build();
	}
}
