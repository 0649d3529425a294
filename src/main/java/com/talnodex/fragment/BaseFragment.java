/*
 * Base for page fragments: it keeps the host activity once attached and logs a page start to
 * ActionLog.
 */
package com.talnodex.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.talnodex.application.ActionLog;

/**
 * 页面 Fragment 的基类：记下所在的 Activity，页面显示时记录页面统计
 */
public class BaseFragment extends Fragment {
	public FragmentActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (FragmentActivity) activity;
	}

	public void onPageStart() {
		// The page name is "class " followed by the subclass's full name.
		ActionLog.onPageStart(getActivity(), getClass().toString());
	}
}
