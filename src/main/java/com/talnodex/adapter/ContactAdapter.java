/*
 * Shows contacts grouped by first letter, with a letter header above the first contact of each
 * group, plus the name, department, head image and a dial button. Header placement comes from the
 * SectionIndexer methods, which use each contact's first char as the section number. The list must
 * already be grouped by first char for each header to appear once. updateListView swaps the list
 * and refreshes the view.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.user.register.SplashUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {
	private List<IMFriend> list = null;
	private Context mContext;
	/**
	 * When true the dial icon is hidden. getView only ever hides it and never makes it visible
	 * again.
	 */
	private boolean mIsGroupAt;

	private DisplayImageOptions mOptions;

	public ContactAdapter(Context mContext, List<IMFriend> list,
			DisplayImageOptions options, boolean isGroupAt) {
		this.mContext = mContext;
		this.list = list;
		this.mOptions = options;
        this.mIsGroupAt = isGroupAt;
	}

	public void updateListView(List<IMFriend> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		final IMFriend user = list.get(position);
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.contact_member_with_letter_item, null);
			viewHolder.tvTitle = (TextView) view
					.findViewById(R.id.contact_name);
			viewHolder.tvDepartment = (TextView) view
					.findViewById(R.id.contact_department);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.ivPhone = (ImageView) view
					.findViewById(R.id.contact_telephone_img);
			viewHolder.ivHeadImg = (ImageView) view
					.findViewById(R.id.contact_head_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
        if(mIsGroupAt) {
        	viewHolder.ivPhone.setVisibility(View.INVISIBLE);
        	// lineView is never looked up in the layout
            if (viewHolder.lineView != null) {
                viewHolder.lineView.setVisibility(View.INVISIBLE);
            }
        }
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(user.getSortLetter());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvTitle.setText(this.list.get(position).getName());
		viewHolder.tvDepartment.setText(this.list.get(position).getDepartment());

        // imageloader
        SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(user.getHeadUrl()), viewHolder.ivHeadImg, mOptions);

		// ACTION_DIAL opens the dialer with the number filled in instead of placing the call.
		// NEW_TASK lets a context that is not an Activity start it.
		viewHolder.ivPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ user.getTelephone()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

			}
		});

		return view;
	}

	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getFirstChar();
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the start for the first contact with that char and returns -1 if none
		// matches. Each row bind therefore costs a pass over the list.
		for (int i = 0; i < getCount(); i++) {
			char sortStr = list.get(i).getFirstChar();
			if (sortStr == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	final static class ViewHolder {
		TextView tvTitle;
		TextView tvDepartment;
		TextView tvLetter;
		ImageView ivPhone;
		ImageView ivHeadImg;
        View lineView;
	}

}
