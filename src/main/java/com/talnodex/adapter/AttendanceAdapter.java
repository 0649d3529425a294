/*
 * Lists attendance check records. Each row shows the time of day, a check-in or check-out label
 * with a flag icon, an optional local photo, and an optional place name and address. Rows are
 * recycled through a tag-held Holder, and each optional field is shown or hidden on every bind, so
 * a recycled row never keeps the previous record's state. The list starts empty and setList swaps
 * it by reference without notifying.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.dao.Attendance;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;
import java.util.List;

public class AttendanceAdapter extends BaseAdapter {
	private List<Attendance> list;
	private LayoutInflater mInflater;

	public AttendanceAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		list = new ArrayList<Attendance>();
	}

	public List<Attendance> getList() {
		return list;
	}

	public void setList(List<Attendance> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Attendance getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			h = new Holder();
			convertView = mInflater.inflate(R.layout.adapter_attendance_item,
					null);
			h.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			h.iv_attendance_image = (ImageView) convertView
					.findViewById(R.id.iv_attendance_image);
			h.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
			h.content = (TextView) convertView.findViewById(R.id.tv_content);
			h.address = (TextView) convertView.findViewById(R.id.tv_address);
			h.lable = (TextView) convertView.findViewById(R.id.tv_Lable);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		Attendance att = list.get(position);
		// The check time is formatted with the pattern HH:mm:ss, so only the hour, minute and
		// second appear and the date is dropped.
		h.tv_time.setText(DeviceTools.format(att.getCheck_time(), "HH:mm:ss"));
		// Type 0 means check-in. Any other value, not only 1, is labelled check-out and gets the
		// failure icon.
		if (att.getType() == 0) {
			h.lable.setText("签到");
			h.iv_flag.setImageResource(R.drawable.work_summary_status_normal);
		} else {
			h.lable.setText("签退");
			h.iv_flag.setImageResource(R.drawable.work_summary_failure);
		}
		if (TextUtils.isEmpty(att.getPhoto_path())) {
			h.iv_attendance_image.setVisibility(View.GONE);
		} else {
			h.iv_attendance_image.setVisibility(View.VISIBLE);
			SOSApplication.getGlobalImageLoader().displayImage(
					"file:///" + att.getPhoto_path(), h.iv_attendance_image);
		}
		// The place name and the address each hide their view when TextUtils.isEmpty is true,
		// which covers both null and "".
		if (!TextUtils.isEmpty(att.getPoi_name())) {
			h.content.setText(att.getPoi_name());
			h.content.setVisibility(View.VISIBLE);
		} else {
			h.content.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(att.getAddress())) {
			h.address.setText(att.getAddress());
			h.address.setVisibility(View.VISIBLE);
		} else {
			h.address.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class Holder {
		public TextView tv_time;
		public TextView content;
		public TextView address;
		public TextView lable;
		public ImageView iv_attendance_image;
		public ImageView iv_flag;
	}

}
