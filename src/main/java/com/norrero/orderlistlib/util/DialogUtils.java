/*
 * Builds modal confirmation dialogs from layout resources: each method inflates a layout, sets the
 * message, wires the buttons to an optional OnClickLister and shows the dialog. A button press
 * calls the listener first and then dismisses the dialog, and touches outside the dialog do not
 * close it.
 */
package com.norrero.orderlistlib.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrero.orderlistlib.R;

public class DialogUtils {
	/**
	 * 确认对话框
	 */
	public static void showComfirmAlert(Context context, String msg,
			String positiveBtnName, String negativeBtnName,
			final OnClickLister onClickLister) {
		final Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		View v = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog_confim, null);
		TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
		// An empty or null name keeps whatever text the layout gives the button.
		if (!TextUtils.isEmpty(positiveBtnName)) {
			tv_confirm.setText(positiveBtnName);
		}
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener may be null; the dialog still closes.
				if (onClickLister != null) {
					onClickLister.onConfim();
				}
				// Dismissing after the callback means the callback runs while the dialog is still
				// showing.
				dialog.dismiss();
			}
		});
		TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
		if (!TextUtils.isEmpty(negativeBtnName)) {
			tv_cancel.setText(negativeBtnName);
		}
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickLister != null) {
					onClickLister.onCance();
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		// Outside touches are ignored, but the back key still cancels the dialog, and then neither
		// listener method runs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 单按钮确认对话框
	 * @param context
	 * @param msg
	 * @param onClickLister
	 */
	public static void showOneBtnComfirmAlert(Context context, String msg,
			final OnClickLister onClickLister) {
		// Only onConfim is ever called here, since this layout has a single button.
		final Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		View v = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog_confim_one_btn, null);
		TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickLister != null) {
					onClickLister.onConfim();
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 拨打电话对话框
	 */
	public static void showPhoneAlert(Context context, String msg,
			String positiveBtnName, String negativeBtnName,
			final OnClickLister onClickLister) {
		final Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		View v = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog_phone, null);
		TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		TextView confirm_tv = (TextView) v.findViewById(R.id.confirm_tv);
		TextView cancle_tv = (TextView) v.findViewById(R.id.cancle_tv);
		// Unlike showComfirmAlert, both button texts are set unconditionally, so a null or empty
		// name leaves the button blank.
		confirm_tv.setText(positiveBtnName);
		cancle_tv.setText(negativeBtnName);
		confirm_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickLister != null) {
					onClickLister.onConfim();
				}
				dialog.dismiss();
			}
		});
		cancle_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickLister != null) {
					onClickLister.onCance();
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Callback for the dialog buttons: onConfim for the positive button, onCance for the negative
	 * one.
	 */
	public interface OnClickLister {
		void onConfim();

		void onCance();
	}
}
