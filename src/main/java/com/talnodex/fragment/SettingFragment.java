/*
 * Shows a placeholder layout whose text view displays the fragment's TAG string.
 */
package com.talnodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

public class SettingFragment extends BaseFragment {
	public static final String TAG = "SettingFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, and only textView1 is set.
		View v = inflater.inflate(R.layout.fragment_viewpager1_layout1, null);
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(TAG);
		return v;
	}
}
