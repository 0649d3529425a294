/*
 * An EditText with settings for validating and limiting input. check(String) tests a scanned
 * string: a bad decode, then numeric range, then digits-only for number or phone input types, then
 * the regex. It returns the first error message, or "正确格式" when all pass. check(Context) tests the
 * current text and returns null on success. limit() applies length and decimal-place filters from
 * the settings, so call it after setting them.
 */
package com.talnodex.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talnodex.exreport.util.ReportTools;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class EditTextEx extends EditText {
	/**
	 * 输入数字时  需要验证的属性
	 */
	//正则表达式
	private String regex;
	//小数位长度
	private int floatlen;
	//最小值
	private double min;
	//最大值
	private double max;
	//是否允许为空
	private boolean isNull;
	//长度
	private int length;
	//控件的标题
	private String title;
	//是否数字
	private boolean isNum;
	
	/**
	 * Used only to display min and max, so a min of 1 shows as 1.00.
	 */
	private DecimalFormat format = new DecimalFormat("0.00");
	
	public EditTextEx(Context context){
		super(context);
	}
	
	public EditTextEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EditTextEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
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
	
	public void setmin(double v){
		min=v;
	}
	public String getmin(){
		return format.format(min);
	}
	
	public void setmax(double v){
		max=v;
	}
	public String getmax(){
		return format.format(max);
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
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public boolean getIsNum() {
		return isNum;
	}

	public void setIsNum(boolean isNum) {
		this.isNum = isNum;
	}
	
	/**
	 * Success returns "正确格式" rather than null, so callers must compare against that string.
	 */
	public String check(String resultString){
		String tips = "正确格式";
		
		if(ReportTools.isMessyCode(resultString)){
			tips = "扫描到的内容为乱码，请重新扫描或者手动输入!";
			return tips;
		}else{
			if(this.getIsNum()){//“isNum”在为true时还会判断“最大值”和“最小值”

				double f;
				try {
					f = Double.valueOf(resultString);
				} catch (Exception e) {
					return "文本框要求输入数字，请重新扫描或者手动输入!";
				}

				// min and max default to 0, so with isNum set and no max, a scan of 5 fails.
				if(f<min){
					tips = "扫描结果小于最小值，请重新扫描或者手动输入!";
					return tips;
				}
				if(f>max){
					tips = "扫描结果大于最大值，请重新扫描或者手动输入!";
					return tips;
				}
			}

			// Input type is compared by equality with the bare class, so a type carrying flags
			// skips this test; the pattern [0-9]* also matches an empty string.
			if(this.getInputType()==InputType.TYPE_CLASS_NUMBER || this.getInputType()==InputType.TYPE_CLASS_PHONE){// 输入类型为数字或电话时，只允许数字
				if(!Pattern.compile("[0-9]*").matcher(resultString).matches()){
					return "文本框要求输入数字，请重新扫描或者手动输入!";
				}
			}

			if(this.getRegex() != null){// 当使用扩展属性“regex”时，判断正则表达式是否成功
				if(!Pattern.compile(this.getRegex()).matcher(resultString).matches()){
					tips = "扫描结果格式不正确，请重新扫描或者手动输入!";
					return tips;
				}
			}

		}
		return tips;
	}
	
	/**
	 * Returns null when the text passes and an error message otherwise.
	 */
	public String check(Context context)
	{
		String errorString = null;
		System.out.println("title = "+title+",regex = "+regex+",floatlen = "+floatlen+",min = "+min+",max = "+max+",isNull = "+isNull+",length = "+length);
		String text = this.getText().toString();
		// Empty text is an error only when getisNull() is true, so that flag marks the field as
		// required.
		if(text==null || "".equals(text)){
			if(this.getisNull())
				errorString =  this.getTitle()+"不允许为空";
		}
		else{
			if(this.getIsNum()){//“isNum”在为true时还会判断“最大值”和“最小值”
				double f;
				try {
					f = Double.valueOf(text);
				} catch (Exception e) {
					return this.getTitle()+"格式不正确";
				}
				
				if(f<min){
					// With title Qty, min 1 and max 10 the message reads Qty输入范围必须为1.00~10.00.
					errorString = this.getTitle()+"输入范围必须为"+this.getmin()+"~"+this.getmax();
					return errorString;
				}
				if(f>max){
					errorString = this.getTitle()+"输入范围必须为"+this.getmin()+"~"+this.getmax();
					return errorString;
				}
			}
			
			if(this.getRegex() != null){// 当使用扩展属性“regex”时，判断正则表达式是否成功
				if(!Pattern.compile(this.getRegex()).matcher(text).matches()){
					errorString = this.getTitle()+"格式不正确";
				}
			}
		}
		
		
		return errorString;
		
	}
	
	public void limit(){
		//设置长度限制
		if(this.getLength() != 0)
			this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.getLength())});
		
		
		// floatlen 0 switches to number input, a positive value adds the decimal-place filter, and
		// a negative value changes nothing.
		if(this.getIsNum()){
			final int tempfloatlen = this.getfloatlen();
			// 浮点数设置0时，表示输入数字类型
			if(tempfloatlen==0){
				this.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if(tempfloatlen>0){//浮点数大于0时，长度切除
				this.setFilters(new InputFilter[]{new InputFilter(){

					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						// Returning null keeps the input as typed. With floatlen 2, dest "3.1"
						// gives len 0 for one typed character and it is accepted. Dest "3.14"
						// gives len 1, which trims a one-character insert to empty, and a pasted
						// "55" on "3.1" keeps only "5". Inserts before the dot are not limited.
						CharSequence s = null;
						// Deletions arrive as an empty source and pass through unchanged.
						if(!"".equals(source.toString())){
							String[] str = dest.toString().split("\\.");						
							if(str.length>1 && dstart>dest.toString().indexOf('.')){
								String strLast = str[1];
								int len = strLast.length()+(end-start)-tempfloatlen;
								if(len>0)
									s = source.subSequence(start, Math.max(start, end-len));
							}
						}
						return s;
					}
					
				}});
			}
		}
	}
}
