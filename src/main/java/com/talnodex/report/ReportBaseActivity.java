/*
 * Base for report screens that do network work behind a shared progress dialog. Subclasses supply
 * the cancel hook and a one-time start-up step. onResume calls onFirstResume only on the first
 * resume, and cancelling the dialog calls cancelHttpRequest. Every dialog call goes to the
 * AlertDialogWidget instance of the parent activity when there is one, otherwise of this activity.
 */
package com.talnodex.report;

import android.app.Activity;

import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.report.module.ReportSift;

public abstract class ReportBaseActivity extends Activity{

	//sift判断是否已经更改
	public boolean isSiftChange = false;
	
	public boolean isFirstResume = true;
	
	private ReportSift sift;
	
	public ReportSift getSift() {
		return sift;
	}
	
	/**
	 * 隐藏侧边菜单
	 */
	public abstract void removeMenuFragment();
	
	/**
     * 标记筛选条件已变动
     */
    public void setSiftChanged(){
    	isSiftChange = true;
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The flag is cleared before onFirstResume runs, so later resumes of this same instance
    	// skip it.
    	if (isFirstResume) {
    		isFirstResume = false;
    		onFirstResume();
		}
    }
    
	/**
	 * 取消分发的分线程任务
	 */
	abstract public void cancelHttpRequest();
	
	/**
	 * 第一次进入该activity的执行的操作
	 */
	abstract public void onFirstResume();
	
	/**
     * 显示进度条
     */
    public void createProgress(String message) {
    	Activity activity = this;
		// dissmissProgress and isProgressShowing pick the activity the same way, so all three
		// methods pass the same argument to getInstance.
		if (getParent() != null) {
			activity = this.getParent();
		}
		AlertDialogWidget.getInstance(activity).createProgressDialog("请稍候...", message, onCancelListener);
		AlertDialogWidget.getInstance(activity).setCancelable(true);
	}

	/**
	 * 关闭进度条
	 */
	public void dissmissProgress() {
		Activity activity = this;
		if (getParent() != null) {
			activity = this.getParent();
		}
		AlertDialogWidget.getInstance(activity).dismissProgressDialog();
	}
    
	/**
	 * 取消进度条
	 * */
	private final AlertDialogWidget.OnCancelListener onCancelListener = new AlertDialogWidget.OnCancelListener() {
		@Override
		public void onCancel() {
			// Cancelling the dialog is routed to the subclass, which stops its own running
			// requests.
			cancelHttpRequest();
		}
	};
	
	/**
     * 进度条是否显示
     */
    public boolean isProgressShowing() {
    	Activity activity = this;
    	if(getParent()!=null){
    		activity = this.getParent();
    	}
    	return AlertDialogWidget.getInstance(activity).isProgressShowing();
    }
}
