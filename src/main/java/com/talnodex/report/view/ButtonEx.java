/*
 * A horizontal option that shows a label and an ascending/descending arrow icon, and tracks
 * whether it is selected and which sort direction it holds. changeBackground is the one place that
 * moves between states. A click on an already selected option flips the direction. A click on an
 * unselected option selects it and keeps its current direction, which is ascending after any
 * deselect. Deselecting resets the direction to ascending and restores the normal background, text
 * colour and icon.
 */
package com.talnodex.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

/**
 * 自定义带升降序图标的选项
 */
public class ButtonEx extends LinearLayout {
	/**
	 * Sort direction values stored in toggleStatus; changeBackground draws any value other than
	 * ASC with the descending icon.
	 */
	public final static int ASC = 0 ,DESC = 1;
	private int index;//position 
	private ImageView image;
	
	private int toggleStatus;
	private TextView text;
	public View getTextView() {
		return text;
	}

	/**
	 * Set to true by changeBackground(true) and to false by changeBackground(false). It decides
	 * whether the next click flips the direction or only selects the option.
	 */
	private boolean focus;
	
	public ButtonEx(Context context) {
		super(context);
			LayoutInflater.from(context).inflate(R.layout.ffrs_visit_s_toggle, this,true);
			image = (ImageView) findViewById(R.id.ffrs_visit_sequence_image);
			text = (TextView)findViewById(R.id.ffrs_visit_sequence_text);
			focus =false;
	}

	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		focus =false;
	}

	

	public void setToggleStatus(int toggleStatus){
		
		this.toggleStatus = toggleStatus;
	}
	
	public int getToggleStatus(){
		
		return toggleStatus;
	}
	

	public void changeBackground(boolean click){
		// The flip happens before the icon is chosen, so the icon always shows the direction after
		// this click.
		if(click){
			if(focus){
				// 已选中时再次点击则切换升降序
				if(this.getToggleStatus()==ASC)
					this.setToggleStatus(DESC);
				else
					this.setToggleStatus(ASC);
				
			}
			setBackgroundResource(R.drawable.tab_sub_bottom_click);
			((TextView)getTextView()).setTextColor(getContext().getResources().getColor(R.color.ffrs_text_w));
			if(this.getToggleStatus()==ASC){
				image.setImageResource(R.drawable.ffrs_asc_up_blue);
			}else{
				image.setImageResource(R.drawable.ffrs_desc_down_blue);
			}
			focus =true;
			
		}else{
			// Resetting here means a later reselect starts ascending again.
			this.setToggleStatus(ASC);
			setBackgroundResource(R.drawable.tab_sub_bottom_normal);
			((TextView)getTextView()).setTextColor(getContext().getResources().getColor(R.color.ffrs_text_bg));
			image.setImageResource(R.drawable.ffrs_asc_up);
			focus =false;
		}
	}
	
	public void setText(String text) {
		this.text.setText(text);
	}
	

	public Object getText() {
		return text.getText();
	}
	public int getIndex() {
		
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}
	
}
