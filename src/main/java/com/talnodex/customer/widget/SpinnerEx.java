/*
 * Keeps the option list and the selected index. setData resets both, a click opens a single-choice
 * dialog through showList, and picking a row updates the index, then the text, then the listener,
 * in that order.
 */
package com.talnodex.customer.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * 按钮样式的下拉选择: 显示当前选中项的文字, 点击弹出 setData 给出的列表, 选中后更新文字并
 * 回调 OnItemSelectedListener(parent 为 null, id 与 position 相同). 调用方也可以自己设置
 * 点击监听, 只把它当作带文字的按钮用.
 */
public class SpinnerEx extends Button {

	private List<String> mData = new ArrayList<String>();
	/**
	 * -1 means nothing is selected. It is passed straight to setSingleChoiceItems, where -1 leaves
	 * every row unchecked.
	 */
	private int mSelection = -1;
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

	public SpinnerEx(Context context) {
		super(context);
		init();
	}

	public SpinnerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SpinnerEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Installs the default click handler. A later setOnClickListener call replaces it, since a
	 * View keeps only one click listener, and the list then never opens.
	 */
	private void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	/** 设置可选项; 有数据时先显示第一项 */
	public void setData(List<String> data) {
		// null becomes a new empty list. A non-null list is kept by reference, so later changes by
		// the caller show up in the next dialog.
		mData = data == null ? new ArrayList<String>() : data;
		// For ["A","B"] the selection becomes 0 and the text "A". For an empty list the selection
		// becomes -1 and the button keeps its old text.
		mSelection = mData.isEmpty() ? -1 : 0;
		if (mSelection >= 0) {
			setText(mData.get(0));
		}
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	private void showList() {
		// With no options, a click does nothing.
		if (mData.isEmpty()) {
			return;
		}
		new AlertDialog.Builder(getContext())
				.setSingleChoiceItems(mData.toArray(new String[mData.size()]), mSelection,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// which is the row index in mData, so it serves as the new
								// selection and as both the position and the id sent to the
								// listener.
								mSelection = which;
								setText(mData.get(which));
								if (mOnItemSelectedListener != null) {
									mOnItemSelectedListener.onItemSelected(null, SpinnerEx.this,
											which, which);
								}
							}
						}).show();
	}
}
