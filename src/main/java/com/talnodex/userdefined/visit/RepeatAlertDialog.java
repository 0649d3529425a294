/*
 * Shows a location-failure dialog whose buttons depend on how many retries have happened. records
 * counts attempts and starts at 1. While records is below repeatTimes, only a retry button is
 * offered; after that, retry and continue are both offered. Every retry click increments records
 * and calls locationRepeat; continue passes both the stored position and the stored list to the
 * callback.
 */
package com.talnodex.userdefined.visit;

import android.app.Activity;
import android.content.Context;

import com.talnodex.exreport.widget.AlertDialogWidget;

import java.util.List;
import java.util.Map;

public class RepeatAlertDialog {

	private RepeatDialogCallback callback;
	private int repeatTimes=3;
	private int records=1;
	private int dataPosition;
	private List<Map> maps;
	private Activity activity;
	
	/**
	 * Each constructor fills only dataPosition or only maps, so the other keeps its default (0 or
	 * null), yet the continue button passes both to the callback.
	 */
	public RepeatAlertDialog(int repeatTimes, RepeatDialogCallback callback,int position,Activity activity){
		this.repeatTimes=repeatTimes;
		this.callback=callback;
		this.dataPosition=position;
		this.activity=activity;
	}

	public RepeatAlertDialog(int repeatTimes, RepeatDialogCallback callback,List<Map> map,Activity activity){
		this.repeatTimes=repeatTimes;
		this.callback=callback;
		this.maps=map;
		this.activity=activity;
	}
	
	public void setRepeatTimes(int repeatTimes) {
		this.repeatTimes = repeatTimes;
	}



	public void setRecords(int records) {
		this.records = records;
	}

	public void setMap(List<Map> map) {
		this.maps=map;
	}
	
	public void setDataPosition(int dataPosition) {
		this.dataPosition =dataPosition;
	}



	/**
	 * Climbs at most two getParent levels so the dialog is created on the outermost of up to three
	 * nested activities.
	 */
	public void show(){
		if(activity.getParent()!=null)
		{
			activity= activity.getParent();
		}
		if(activity.getParent()!=null)
		{
			activity= activity.getParent();
		}
		
			// With repeatTimes 3 and records starting at 1, the first two failures get the
			// single-button dialog. After two retry clicks records is 3 and the two-button dialog
			// appears.
			if(records!=repeatTimes&&records<repeatTimes){
				AlertDialogWidget.getInstance(activity).createAlertDialog("拜访提示",
						"\u5f53\u524d\u4f4d\u7f6e\u624b\u673a\u4fe1\u53f7\u5dee\uff0c\u672a\u83b7\u53d6\u5230\u4f4d\u7f6e\u4fe1\u606f\uff0c\u8bf7\u79fb\u5230\u624b\u673a\u4fe1\u53f7\u5f3a\u7684\u5730\u65b9\u518d\u8bd5",
						"确定", new AlertDialogWidget.PopupDialogClick() {
									public void onDialogBottonButtonClick() {
										records++;
										callback.locationRepeat(dataPosition);
									}
								});
			}else{
				AlertDialogWidget.getInstance(activity).createAlertDialog("拜访提示",
						"\u672a\u83b7\u53d6\u5230\u4f4d\u7f6e\uff0c\u8bf7\u70b9\u51fb\u201c\u91cd\u8bd5\u201d\u6216\u70b9\u51fb\u201c\u7ee7\u7eed\u201d\u8fdb\u884c\u4e0b\u4e00\u6b65\u64cd\u4f5c",
						"重试", new AlertDialogWidget.PopupDialogClick() {
									public void onDialogBottonButtonClick() {
										records++;
										callback.locationRepeat(dataPosition);
									}
								}, "继续", new AlertDialogWidget.PopupDialogClick() {
									@Override
									public void onDialogBottonButtonClick() {
										callback.LocContinue(dataPosition);
										callback.LocContinue(maps);
									}
								});
			}
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncation rounds to the nearest integer: 31 px at scaledDensity 2
		// gives 15.5 + 0.5 = 16.
		return (int) (pxValue / fontScale + 0.5f);
	}

	
	public interface RepeatDialogCallback{
		/**
		 * 继续
		 */
		public abstract void LocContinue(List<Map> list);
		
		/**
		 * 重试
		 */
		void locationRepeat(int position);
		
		/**
		 * 继续
		 */
		void LocContinue(int position);
	}
}
