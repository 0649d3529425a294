package com.norrero.orderlistlib.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.AlertSingleAdapter;
import com.norrero.orderlistlib.view.XListView;

import java.util.List;

/**
 * 单选对话框：标题加一个列表，每项显示其 toString，当前选中项打勾，点选后关闭并回调。
 */
public class AlertDialogWidget {

	private Context context;

	public interface OnSelectListener {
		/**
		 * @param position 所选项在 data 中的下标
		 */
		void onSelect(int position);
	}

	private AlertDialogWidget(Context context) {
		this.context = context;
	}

	/**
	 * The dialogs belong to the screen they are shown on, so each call gets a widget of that
	 * screen; none is kept.
	 */
	public static AlertDialogWidget getInstance(Context context) {
		return new AlertDialogWidget(context);
	}

	/**
	 * @param selection 选中项的下标，-1 为不选
	 */
	public <T> void showSingleAlert(String title, int selection, final List<T> data, final OnSelectListener onSelectListener) {
		final Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.pop_single_select_dialog, null);
		dialog.setContentView(v);
		((TextView) v.findViewById(R.id.tvTitle)).setText(title);
		XListView listView = (XListView) v.findViewById(R.id.lvData);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		final AlertSingleAdapter<T> adapter = new AlertSingleAdapter<T>(selection, data, inflater);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's header row comes first, so the data index is position - 1.
				int index = position - 1;
				if (index < 0 || index >= data.size()) {
					return;
				}
				adapter.selectPosition(index);
				dialog.dismiss();
				if (onSelectListener != null) {
					onSelectListener.onSelect(index);
				}
			}
		});
		dialog.show();
	}
}
