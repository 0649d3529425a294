/*
 * A full-screen, title-less dialog that shows one guide picture chosen by index and passes taps on
 * it to a listener. The four-argument constructor stores the listener and index, and onCreate
 * looks up the picture in a 34-entry table.
 */
package com.talnodex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.talnodex.fuda.salemap.R;

public class GuideDialog extends Dialog implements View.OnClickListener{

	public static interface GuideDialogListener{
		public void onClick(View view);
	}
	
	private ImageView iv_guide;
	/**
	 * Index into image; defaults to 1 unless the four-argument constructor sets it.
	 */
	private int mIndex = 1;
	
	private GuideDialogListener mListener;
	
	private int bottom = 0;
	
	/**
	 * Entries 8 and 9 hold -1 instead of a drawable id; every other position n holds guide
	 * drawable n.
	 */
	private int[] image = new int[] { R.drawable.guide00, R.drawable.guide01,
			R.drawable.guide02, R.drawable.guide03, R.drawable.guide04,
			R.drawable.guide05, R.drawable.guide06, R.drawable.guide07, -1 , -1,
			R.drawable.guide10, R.drawable.guide11, R.drawable.guide12,
			R.drawable.guide13, R.drawable.guide14, R.drawable.guide15,
			R.drawable.guide16, R.drawable.guide17, R.drawable.guide18,
			R.drawable.guide19, R.drawable.guide20, R.drawable.guide21,
			R.drawable.guide22, R.drawable.guide23, R.drawable.guide24,
			R.drawable.guide25, R.drawable.guide26, R.drawable.guide27,
			R.drawable.guide28, R.drawable.guide29, R.drawable.guide30,
			R.drawable.guide31, R.drawable.guide32, R.drawable.guide33, };
	
	private Context context;

	/**
	 * Leaves the listener unset and the index at 1.
	 */
	public GuideDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
	}
	
	public GuideDialog(Context context, GuideDialogListener listener, int index, int bottom){
		super(context, R.style.Dialog_Fullscreen);
		this.context = context;
		this.mListener = listener;
		this.mIndex = index;
		this.bottom = bottom;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_guide);
		
		iv_guide = (ImageView) findViewById(R.id.iv_guide);
		iv_guide.setOnClickListener(this);
		// Any index outside 0 to 33 throws ArrayIndexOutOfBoundsException here.
		iv_guide.setBackgroundResource(image[mIndex]);
		
	}

	@Override
	public void show() {
	}

	@Override
	public void onClick(View v) {
		mListener.onClick(v);
	}

}
