/*
 * Static helpers used across the app: unit conversion, screen size, toasts, string checks,
 * rounding, locally generated ids, storage paths, file hashing and deletion, foreground detection,
 * working-hour checks, notifications and a system share sheet. The methods work independently of
 * one another. The exceptions are getId, which builds on DeviceInfo.getDeviceId, and getCode,
 * which returns the result of unique.
 */
package com.talnodex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;


import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 常用工具方法
 */
public class Tools {

	public static int dip2px(Context context, float dpValue) {
		return DeviceTools.dip2px(context, dpValue);
	}

	public static int px2dip(Context context, float pxValue) {
		return DeviceTools.px2dip(context, pxValue);
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds positive results to the nearest integer. For
		// example, 31 px at a scaledDensity of 2 gives 15.5 + 0.5 = 16.
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 屏幕尺寸：[0] 宽，[1] 高（像素）
	 */
	public static int[] getScreenSize(Context context) {
		// Uses the context's resource metrics rather than a window's display, unlike
		// getDisplayMetrics.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only text and the word "null" in any case, such as " NULL ", also count as
		// empty.
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * 是否为数字，如 12、-3.5
	 */
	public static boolean isNumeric(String str) {
		// Digits are required on both sides of a decimal point, so ".5" and "1." are rejected,
		// while "+2" passes.
		return str != null && str.matches("[-+]?[0-9]+(\\.[0-9]+)?");
	}

	/**
	 * 手机号或固定电话（可带区号）
	 */
	public static boolean isPhoneNumber(String phone) {
		if (phone == null) {
			return false;
		}
		String number = phone.trim();
		// Mobile form: 11 digits, starting with 1 followed by a digit from 3 to 9. Landline form:
		// an optional 0 plus 2 or 3 digits and an optional hyphen, then 7 or 8 digits not starting
		// with 0, as in "010-12345678".
		return number.matches("1[3-9][0-9]{9}") || number.matches("(0[0-9]{2,3}-?)?[1-9][0-9]{6,7}");
	}

	/**
	 * 保留 scale 位小数（四舍五入）
	 */
	public static float getFloatRound(float value, int scale) {
		// Going through Float.toString rounds the value as it prints, so 2.675f with scale 2 gives
		// 2.68.
		return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 本地新建数据的唯一编码
	 */
	public static String getCode(Context context) {
		return unique(context);
	}

	public static String unique(Context context) {
		// Returns 32 lowercase hex characters from a random UUID.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 评论等本地生成的id：设备号_毫秒时间
	 */
	public static String getId(Context context) {
		// Two calls within the same millisecond on one device return the same string.
		return DeviceInfo.getDeviceId(context) + "_" + System.currentTimeMillis();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * sd卡根目录，不可用时返回 ""
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}

	/**
	 * 安装包的版本名，文件不存在或无法解析时返回 null
	 */
	public static String getApkVersion(Context context, String apkPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		// Flags 0 asks only for the basic package fields, and versionName is read from the
		// archive's manifest.
		return info == null ? null : info.versionName;
	}

	public static String getMd5ByFile(String path) throws IOException, NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				md5.update(buffer, 0, n);
			}
		} finally {
			// The stream is closed even when reading throws.
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md5.digest()) {
			// b & 0xff turns each byte into an unsigned value, and %02x pads it to two digits,
			// giving a 32-character hex string.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Returns false for directories and for missing paths without touching them.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录下的全部文件和子目录（目录本身保留）
	 */
	public static void delAllFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		// listFiles gives null for a missing path or for a plain file, which ends the call.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first because File.delete fails on a non-empty
				// directory.
				delAllFile(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/**
	 * 当前应用是否在前台
	 */
	public static boolean currentAppIsForeGround(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process whose name exactly matches the package name is checked.
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * 是否处于工作日的工作时间内
	 *
	 * @param week     工作日的二进制标识，第 n-1 位对应星期 n（1 周一 … 7 周日）
	 * @param workTime 工作时间，如 "08:30:00-17:30:00"
	 */
	public static boolean configWorkingDays(int week, String workTime) {
		Calendar now = Calendar.getInstance();
		// Calendar numbers SUNDAY as 1 through SATURDAY as 7, and this line maps Monday to 1 and
		// Sunday to 7. With week 31 (Monday to Friday), a Saturday gives 6; bit value 32 is clear,
		// so the method returns false.
		int dayOfWeek = now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : now.get(Calendar.DAY_OF_WEEK) - 1;
		if ((week & (1 << (dayOfWeek - 1))) == 0) {
			return false;
		}
		// Without a usable range, a working day counts as within hours at any time.
		if (TextUtils.isEmpty(workTime) || !workTime.contains("-")) {
			return true;
		}
		String[] times = workTime.split("-");
		String current = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(now.getTime());
		// Plain string comparison works because "HH:mm:ss" is zero-padded. Both bounds must use
		// that form, and both are inclusive.
		return current.compareTo(times[0].trim()) >= 0 && current.compareTo(times[1].trim()) <= 0;
	}

	/**
	 * 发送通知；id 为 -1 时每次用新的通知id
	 */
	public static void setNotification(Context context, String ticker, String title, String content,
			PendingIntent intent, int icon, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.build();
		// Masking with 0x7fffffff keeps the time-derived id non-negative after the cast to int.
		nm.notify(id == -1 ? (int) (System.currentTimeMillis() & 0x7fffffff) : id, notification);
	}

	/**
	 * 分享：交给系统的分享选择界面（只有文字内容时分享文字）
	 */
	public static void showShare(Context context, String platform, String title, String text, String imagePath,
			String imageUrl, String url, String comment, String site) {
		StringBuilder content = new StringBuilder();
		if (!TextUtils.isEmpty(text)) {
			content.append(text);
		}
		if (!TextUtils.isEmpty(url)) {
			// Text and URL are joined with a single space. Only these two fields and the title
			// reach the share intent.
			content.append(content.length() > 0 ? " " : "").append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		intent.putExtra(Intent.EXTRA_TEXT, content.toString());
		Intent chooser = Intent.createChooser(intent, TextUtils.isEmpty(title) ? "分享" : title);
		// FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an Activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
