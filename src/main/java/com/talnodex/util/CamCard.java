package com.talnodex.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;
import cn.talnodex.fuda.salemap.R;
import com.talnodex.activity.ContactAddActivity;
import com.talnodex.convertible.TsTabActivity;

/**
 * The business-card entry (名片夹): a menu that offers a scan or typing the card in. The scan is
 * a stand-in for the scanner (名片识别, a camera device and its recognition SDK): this machine has
 * none, so starting a scan only tells the user it is not available, and no scan result ever comes
 * back, so onActivityResult consumes nothing.
 */
public class CamCard {
	/** 扫描结果用作联系人 */
	public static final int Contact_ID = 1;
	/** 扫描结果用作客户 */
	public static final int Customer_ID = 2;

	/** 扫描名片的请求码 */
	private static final int REQUEST_CODE_SCAN = 0x3c0c;

	/**
	 * 开始扫描名片
	 */
	public static void recCapture(Activity activity) {
		Toast.makeText(activity, "名片识别不可用", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 名片夹入口：扫描名片或手动输入
	 */
	public static void showCustomerDialog(final Activity activity, final int type, final int position) {
		View menu = activity.getLayoutInflater().inflate(R.layout.contact_menu, null);
		final PopupWindow popupWindow = new PopupWindow(menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		menu.findViewById(R.id.scan_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recCapture(activity);
				popupWindow.dismiss();
			}
		});
		menu.findViewById(R.id.handputin_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == Customer_ID) {
					activity.startActivity(new Intent(activity, TsTabActivity.class).putExtra("btntag", "32"));
				} else {
					activity.startActivityForResult(new Intent(activity, ContactAddActivity.class).putExtra("pos", position), 200);
				}
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 处理扫描返回的结果；不是扫描的结果时返回 false
	 */
	public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, int type,
			int position) {
		return requestCode == REQUEST_CODE_SCAN;
	}
}
