/*
 * Holds numeric input settings on an EditText: regex, decimal places, long min and max, an
 * empty-allowed flag and a length. It only stores and returns them through paired setters and
 * getters and applies none of them itself.
 */
package com.talnodex.widget;

import android.content.Context;
import android.widget.EditText;

public class AutoCompleteTextViewEx extends EditText {
	/**
	 * 输入数字时  需要验证的属性
	 */
	//正则表达式
	private String regex;
	//小数位长度
	private int floatlen;
	//最小值
	private long min;
	//最大值
	private long max;
	//是否允许为空
	private boolean isNull;
	//长度
	private int length;
	
	/**
	 * Only a Context constructor exists, so layout inflation, which needs the Context plus
	 * AttributeSet form, cannot create this view.
	 */
	public AutoCompleteTextViewEx(Context context){
		super(context);
	}
	
	public void setRegex(String v){
		regex=v;
	}
	public String getRegex(){
		return regex;
	}
	
	public void setfloatlen(int v){
		floatlen=v;
	}
	public int getfloatlen(){
		return floatlen;
	}
	
	public void setmin(long v){
		min=v;
	}
	public long getmin(){
		return min;
	}
	
	public void setmax(long v){
		max=v;
	}
	public long getmax(){
		return max;
	}
	
	public void setisNull(boolean v){
		isNull=v;
	}
	public boolean getisNull(){
		return isNull;
	}
	
	public void setLength(int v){
		length=v;
	}
	public int getLength(){
		return length;
	}
}
