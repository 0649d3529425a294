/*
 * Static helpers for login and registration: an MD5 hex digest, mobile and email pattern checks,
 * resolving an image name to a local file or a server address, circular cropping of a bitmap, and
 * a foreground check of the app's process. None of them keeps state apart from the public
 * isKickingOut flag.
 */
package com.talnodex.user.register;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;

import com.talnodex.config.Config;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 登录注册用的工具：密码摘要、号码与邮箱校验、头像地址
 */
public class SplashUtils {
	/** 账号正在被踢下线 */
	public static boolean isKickingOut = false;

	/**
	 * 字符串的 MD5（32位小写十六进制）
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Hashes the UTF-8 bytes, so the same text gives the same digest on every device.
			byte[] digest = md5.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a negative byte into 0..255: byte -1 becomes 255 and prints "ff",
				// so every byte gives exactly two characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these branches only wrap checked
			// exceptions.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 手机号：1 开头的11位数字
	 */
	public static boolean isMobileNum(String mobile) {
		// The second digit must be 3 to 9 and nine digits follow: "13812345678" matches, a number
		// starting "12" or with 10 digits does not.
		return mobile != null && mobile.matches("1[3-9][0-9]{9}");
	}

	public static boolean isEmail(String email) {
		// At least one dot is needed after the @ part, so a bare host name after @ fails.
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 本地图片目录（talnodex/pictmp）中名为 fileName 的图片，存在时返回其 file:// 地址，否则为 ""
	 */
	public static String getAbsPath(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}
		// Built under external storage root plus the configured picture folder.
		File file = new File(Environment.getExternalStorageDirectory() + "/" + Config.FILE_PIC_TMP_DIR, fileName);
		// Only an existing regular file counts; a directory of that name gives "".
		return file.isFile() ? "file://" + file.getAbsolutePath() : "";
	}

	/**
	 * 头像等图片的显示地址：完整地址原样返回；本地已有同名图片时用本地图片；否则为服务器上的地址
	 */
	public static String getImageUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		// Anything with a scheme is used as given.
		if (url.contains("://")) {
			return url;
		}
		// Only the last path segment is checked locally: "img/head/a.jpg" looks for "a.jpg", and a
		// name without a slash is used whole.
		String local = getAbsPath(url.substring(url.lastIndexOf("/") + 1));
		if (!TextUtils.isEmpty(local)) {
			return local;
		}
		// Relative names are appended to the configured photo base address.
		return Config.getPhotoUrl() + url;
	}

	/**
	 * 圆形裁剪的图片
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Half the shorter side as corner radius gives a circle for a square bitmap and fully
		// rounded ends for a rectangle.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded mask was drawn, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 应用是否在后台
	 */
	public static boolean isBackground(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// The list can be null; then the method falls through to true.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(activity.getPackageName())) {
					// Any importance other than foreground, including visible, counts as
					// background.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// Not finding the app's process also counts as background.
		return true;
	}
}
