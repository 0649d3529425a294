/*
 * Base for report fragments that close with an animation. dismissFragment hides the fragment with
 * the animation a subclass adds, and 600 ms later a handler calls the subclass's removeFragment.
 * The isDetched flag, cleared in onResume and set in onDestroy and onDetach, stops that delayed
 * call once the fragment has gone. onCreate takes the shared filter settings from the host
 * activity, which must be a ReportBaseActivity for the cast to succeed.
 */
package com.talnodex.report.module;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talnodex.report.ReportBaseActivity;

import java.lang.ref.WeakReference;

/**
 * 360报表定位管理Fragment基础类
 *
 */
public abstract class ReportLocationBaseFragment extends Fragment {
	
	private boolean isDetched;
	
	private WeakerHandler handler;
	
	public ReportBaseActivity activity;
	
	public ReportSift sift;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new WeakerHandler(this);
		activity = (ReportBaseActivity) getActivity();
		sift = activity.getSift();
	}

	/**
	 * 销毁Fragment
	 */
	public abstract void removeFragment();

	/**
	 * 设置Fragment隐藏动画
	 * @param beginTransaction 隐藏操作
	 */
	public abstract void setHideAnim(FragmentTransaction beginTransaction);

	/**
	 * 返回键监听
	 *
	 * @return false 在Fragment中没响应过返回键操作，返回false给Activity以继续接受返回操作
	 * true 在Fragment中响应过返回操作，返回true给Activity停止接受返回操作
	 */
	public abstract boolean onBackPressedFragment();
	
	@Override
	public void onResume() {
		isDetched = false;
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		isDetched = true;
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		isDetched = true;
		super.onDetach();
	}

	/**
	 * 对当前Fragment展开关闭动画
	 */
	public  void dismissFragment() {
		FragmentTransaction beginTransaction = getActivity().getFragmentManager().beginTransaction();
		setHideAnim(beginTransaction);
		beginTransaction.hide(this);
		beginTransaction.commitAllowingStateLoss();
		// The 600 ms delay gives the hide animation time to play before removal; message code 0 is
		// the only one the handler acts on.
		handler.sendEmptyMessageDelayed(0, 600);
	}
	
	static class WeakerHandler extends Handler {
		
		private WeakReference<ReportLocationBaseFragment> wr;
		
		/**
		 * A weak reference lets the fragment be garbage-collected while a delayed message is still
		 * queued; handleMessage then finds null and does nothing.
		 */
		private WeakerHandler(ReportLocationBaseFragment fragment) {
			wr = new WeakReference<ReportLocationBaseFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final ReportLocationBaseFragment fragment = wr.get();
			if (fragment == null || fragment.isDetched) {
				return;
			}
			switch(msg.what){
			case 0:
				fragment.removeFragment();
				break;
			}
		}
		
	}
}
