package com.talnodex.exreport.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * The app's shared dialogs. Alerts with one or two buttons are shown by AlertActivity (portrait,
 * or landscape for the Landspace variants); single and multiple choice lists and the progress
 * dialog are dialogs on the given context, which must be an Activity for those. There is one
 * progress dialog at a time: creating one replaces the previous, and dismissProgressDialog closes
 * it whichever context asks.
 */
public class AlertDialogWidget {

	private static final AlertDialogWidget instance = new AlertDialogWidget();

	private Context mContext;
	private Dialog mProgressDialog;

	private AlertDialogWidget() {
	}

	public static AlertDialogWidget getInstance(Context context) {
		instance.mContext = context;
		return instance;
	}

	/** Button callback of an alert. */
	public interface PopupDialogClick {
		void onDialogBottonButtonClick();
	}

	/** Called when the user cancels the progress dialog. */
	public interface OnCancelListener {
		void onCancel();
	}

	/** Called with the chosen position of a single choice list. */
	public interface OnSelectListener {
		void onSelect(int which);
	}

	/** Callbacks of the multiple choice dialog. */
	public interface CheckBoxListener {
		/** The row at which was ticked or unticked. */
		void checkBoxChanged(int which);

		void onPositiveClick();

		void onNegativeClick();
	}

	/** An alert with a single confirm button that only closes it. */
	public void createAlertDialog(String title, CharSequence msg) {
		createAlertDialog(title, msg, "确定", null);
	}

	public void createAlertDialog(String title, CharSequence msg, String btn1Msg,
			PopupDialogClick listener1) {
		createAlertDialog(title, msg, btn1Msg, listener1, null, null);
	}

	/** The second button only closes the alert. */
	public void createAlertDialog(String title, CharSequence msg, String btn1Msg,
			PopupDialogClick listener1, String btn2Msg) {
		createAlertDialog(title, msg, btn1Msg, listener1, btn2Msg, null);
	}

	public void createAlertDialog(String title, CharSequence msg, String btn1Msg,
			PopupDialogClick listener1, String btn2Msg, PopupDialogClick listener2) {
		showAlert(title, msg, btn1Msg, listener1, btn2Msg, listener2, false);
	}

	public void createAlertDialogLandspace(String title, CharSequence msg, String btn1Msg,
			PopupDialogClick listener1) {
		createAlertDialogLandspace(title, msg, btn1Msg, listener1, null, null);
	}

	public void createAlertDialogLandspace(String title, CharSequence msg, String btn1Msg,
			PopupDialogClick listener1, String btn2Msg, PopupDialogClick listener2) {
		showAlert(title, msg, btn1Msg, listener1, btn2Msg, listener2, true);
	}

	private void showAlert(String title, CharSequence msg, String btn1Msg, PopupDialogClick listener1,
			String btn2Msg, PopupDialogClick listener2, boolean landSpace) {
		DialogContent.getInstances().set(title, msg, btn1Msg, listener1, btn2Msg, listener2,
				landSpace);
		Intent intent = new Intent(mContext, AlertActivity.class);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}

	public Dialog createProgressDialog(CharSequence msg) {
		return createProgressDialog(null, msg, null);
	}

	public Dialog createProgressDialog(String title, CharSequence msg) {
		return createProgressDialog(title, msg, null);
	}

	/**
	 * Shows a spinner with the message. It cannot be cancelled until setCancelable(true); a
	 * cancel then calls onCancelListener.
	 */
	public Dialog createProgressDialog(String title, CharSequence msg,
			final OnCancelListener onCancelListener) {
		dismissProgressDialog();
		ProgressDialog dialog = new ProgressDialog(mContext);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		if (onCancelListener != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					onCancelListener.onCancel();
				}
			});
		}
		mProgressDialog = dialog;
		dialog.show();
		return dialog;
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	public boolean isProgressShowing() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	/** Applies to the current progress dialog. */
	public void setCancelable(boolean cancelable) {
		if (mProgressDialog != null) {
			mProgressDialog.setCancelable(cancelable);
		}
	}

	/**
	 * A list of data (each row shows toString()) with the row at select marked. Picking a row
	 * closes the dialog and reports the position.
	 */
	public <T> void showSingleAlert(String title, int select, List<T> data,
			final OnSelectListener listener) {
		final Dialog dialog = newListDialog();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final AlertSingleAdapter<T> adapter = new AlertSingleAdapter<T>(select, data, inflater);
		ListView listView = new ListView(mContext);
		listView.setAdapter(adapter);
		listView.setSelection(Math.max(select, 0));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.selectPosition(position);
				dialog.dismiss();
				if (listener != null) {
					listener.onSelect(position);
				}
			}
		});
		dialog.setContentView(buildListContent(title, listView, null));
		dialog.show();
	}

	/**
	 * A list with a check box per row, ticked where selected is true. Each tap toggles the row and
	 * reports it through checkBoxChanged, so the caller keeps its own flags; the dialog's ticks
	 * live in a copy. The confirm and cancel buttons close the dialog.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void createMultiChoiseDialog(String title, boolean[] selected, List data,
			final CheckBoxListener listener) {
		final Dialog dialog = newListDialog();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final MultiChoiceAdapter adapter = new MultiChoiceAdapter(selected.clone(), data, inflater);
		ListView listView = new ListView(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.selectPosition(position);
				listener.checkBoxChanged(position);
			}
		});

		LinearLayout buttons = new LinearLayout(mContext);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(mContext);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onNegativeClick();
			}
		});
		Button ok = new Button(mContext);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onPositiveClick();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(cancel, lp);
		buttons.addView(ok, lp);

		dialog.setContentView(buildListContent(title, listView, buttons));
		dialog.show();
	}

	private Dialog newListDialog() {
		Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private View buildListContent(String title, ListView listView, View buttons) {
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				mContext.getResources().getDisplayMetrics());
		TextView titleView = new TextView(mContext);
		titleView.setText(title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setPadding(padding, padding, padding, padding);
		root.addView(titleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if (buttons != null) {
			root.addView(buttons, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		return root;
	}
}
