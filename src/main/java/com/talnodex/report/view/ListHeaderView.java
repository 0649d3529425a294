/*
 * A row of three sort options (day, coverage, work hours) built from ButtonEx by initChild, which
 * must run before setTexts has anything to label. The first option starts selected and ascending.
 * A click deselects every other option and selects the clicked one, flipping its direction if it
 * was already selected. The option's position and direction then become a single action code,
 * which is passed to the registered listener.
 */
package com.talnodex.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.talnodex.fuda.salemap.R;

import java.util.ArrayList;

/** 
 * 拜访列表第一行：日期，覆盖率，工时
 */
public class ListHeaderView extends LinearLayout implements View.OnClickListener{
	private Context context;
	private ArrayList<ButtonEx> mMyToggleButtons = new ArrayList<ButtonEx>();
	private OnSuqenceChangedListener listener = null;//开放事件源
	/**
	 * The action code is the option index times two, plus one for descending. For example, a
	 * second click on coverage (index 1) flips it to DESC and yields 3.
	 */
	private int action = 0;//0(day-asc),1(day-desc)
										//2(coverage-asc),3(coverage-desc)
										//4(worktime-asc),5(workTime-desc)
	
	public ListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
	}
	public ListHeaderView(Context context) {
		super(context);
		this.context = context;
	}
	
	public int getAction() {
		return action;
	}
	public void setAction(int action) {
		this.action = action;
	}
	/**
	 * The same params object is used for all three options. The final loop selects only index 0,
	 * so day starts highlighted with the ascending icon.
	 */
	public void initChild(LayoutParams params) {
		for(int i=0;i<3;i++)
		{
			ButtonEx mMyToggleButton = new ButtonEx(context);
			mMyToggleButton.setIndex(i);
			if(i==0)
				mMyToggleButton.setText(context.getResources().getString(R.string.report_visit_order_day));
			if(i==1)
				mMyToggleButton.setText(context.getResources().getString(R.string.report_visit_order_converage));
			if(i==2)
				mMyToggleButton.setText(context.getResources().getString(R.string.report_visit_order_workhour));
			
		
			mMyToggleButton.setOnClickListener(this);
			mMyToggleButtons.add(mMyToggleButton);
			mMyToggleButton.setBackgroundResource(R.drawable.tab_sub_bottom_normal);	
			addView(mMyToggleButton, params);
			
		}
		for(int j=0;j<mMyToggleButtons.size();j++)
		{
			if(mMyToggleButtons.get(j).getIndex()!=0)
				mMyToggleButtons.get(j).changeBackground(false);
			else
				mMyToggleButtons.get(j).changeBackground(true);
					
		}
	}
	public void setTexts(String title)
	{
		// Needs at least three comma-separated parts. With fewer, every label stays unchanged;
		// extra parts are ignored.
		String[] titles =title.split(",");
		if(titles.length>=3)
		{
			for(int i=0;i<mMyToggleButtons.size();i++)
			{
				if(i==0)
					mMyToggleButtons.get(i).setText(titles[0]);
				if(i==1)
					mMyToggleButtons.get(i).setText(titles[1]);
				if(i==2)
					mMyToggleButtons.get(i).setText(titles[2]);
			}
		}
	}
	public interface OnSuqenceChangedListener{
		public void onSuqenceChanged(int action);//排序方式
	}
	public void setOnSequenceChangeListener(OnSuqenceChangedListener listener){
		this.listener = listener;
		
	}
	@Override
	public void onClick(View v) {
		ButtonEx mMyToggleButton = (ButtonEx)v;
		int index = mMyToggleButton.getIndex();
		
		boolean focus = false;
		int toggleStatus=ButtonEx.ASC;
		for(int i=0;i<mMyToggleButtons.size();i++)
		{
			if(mMyToggleButtons.get(i).getIndex()!=index)
			{
				mMyToggleButtons.get(i).changeBackground(false);
				
			}else{
				// Focus must be read before changeBackground(true) sets it, because it tells
				// whether this click flipped the direction.
				focus = mMyToggleButtons.get(i).isFocus();
				mMyToggleButtons.get(i).changeBackground(true);
				toggleStatus  = mMyToggleButtons.get(i).getToggleStatus();
			}
		}
		// An option that was not focused keeps ascending, so it gets the even code; otherwise the
		// flipped status chooses. Example: a first tap on work hours gives 4, and tapping again
		// gives 5.
		switch (index) {
		case 0:
			if(!focus)
				action =0;
			else{
				if(toggleStatus ==ButtonEx.ASC)
					action =0;
				else
					action =ButtonEx.DESC;
			}
			break;
		case 1:
			if(!focus)
				action =2;
			else{
				if(toggleStatus ==ButtonEx.ASC)
					action =2;
				else
					action =3;
			}
			break;
		case 2:
			if(!focus)
				action =4;
			else{
				if(toggleStatus ==ButtonEx.ASC)
					action =4;
				else
					action =ButtonEx.DESC+4;
			}
			break;

		default:
			break;
		}
		listener.onSuqenceChanged(action);
		
	}

}
