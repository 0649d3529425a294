/*
 * A popup with comment and like buttons, 160dp wide, that opens to the left of an anchor view.
 * showPopupWindow toggles it, and popDismiss closes it only if it is open. Clicks on both buttons
 * go to one listener, which tells them apart by the view passed in.
 */
package com.talnodex.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.Tools;

public class CommentPop extends PopupWindow implements OnClickListener {
	private View conentView;
	private Context mContext;
	private OnCommentPopClickListener mListener;
	private TextView mTvFabulous;

	public CommentPop(Context context, OnCommentPopClickListener listener) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.layout_pop_comment, null);
		mTvFabulous = (TextView) conentView.findViewById(R.id.tv_fabulous);
		setContentView(conentView);
		setWidth(Tools.dip2px(mContext,160));
		setHeight(LayoutParams.WRAP_CONTENT);
		// An empty BitmapDrawable background is set along with setOutsideTouchable so that touches
		// outside the popup can close it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		mListener = listener;
		((LinearLayout) conentView.findViewById(R.id.btn_pop_comment_comment)).setOnClickListener(this);
		((LinearLayout) conentView.findViewById(R.id.btn_pop_comment_fabulous)).setOnClickListener(this);
	}

	public void setFabulousText(String text) {
		mTvFabulous.setText(text);
	}

	/**
	 * Toggles the popup: it opens if hidden and closes if shown. x is the anchor's left edge minus
	 * the popup width, so an anchor at x 500 with a 480px popup opens it at x 20, right edge
	 * touching the anchor, tops aligned.
	 */
	public void showPopupWindow(View parent) {
		if (!isShowing()) {
			// 显示在parent的左侧
			int w = getWidth();
			int location[] = new int[2];
			parent.getLocationOnScreen(location);
			showAtLocation(parent, Gravity.NO_GRAVITY, location[0]-w, location[1]);
			update();
		} else {
			dismiss();
		}
	}

	public void popDismiss() {
		if (isShowing()) {
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		mListener.onClickPopListener(v);
	}
	
	public interface OnCommentPopClickListener{
		public void onClickPopListener(View view);
	}
}
