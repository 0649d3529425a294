/*
 * Shows the photo file paths of an approval request, with a delete button on each photo and an
 * optional trailing "add photo" cell. That add cell lives in the same string list, as the decimal
 * text of a drawable resource id. Clicks on an image or on its delete button go by position to a
 * PhotoCallBack supplied by the caller, which owns the list and any changes to it.
 */
package com.talnodex.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.talnodex.fuda.salemap.R;

import java.util.List;

/**
 * @Description ：审批申请里的照片展示
 */

public class ApplyPhotoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> mData;
	private PhotoCallBack mCallBack;

	// 添加照片按钮
	private int mAddPhotoBtn = R.drawable.work_approval_photo_selector;

	public ApplyPhotoAdapter(LayoutInflater inflater, List<String> uri,
			PhotoCallBack callBack) {
		this.inflater = inflater;
		this.mData = uri;
		this.mCallBack = callBack;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_data_view, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.apply_photo);
			holder.photoDelete = (ImageView) convertView
					.findViewById(R.id.apply_photo_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The add cell is recognised only at the last position, and only if the list holds
		// String.valueOf of the drawable id. For example, two paths plus that text show position 2
		// as the add button with no delete icon, while positions 0 and 1 are decoded from disk.
		if ((mData.size() - 1 == position)
				&& mData.contains(String.valueOf(mAddPhotoBtn))) {
			holder.imageView.setImageResource(Integer.parseInt(mData
					.get(position)));
			holder.photoDelete.setVisibility(View.GONE);
		} else {
			// The full file is decoded on every bind with no sampling. A file that cannot be
			// decoded gives null, which leaves the image empty.
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(mData
					.get(position)));
			holder.photoDelete.setVisibility(View.VISIBLE);
		}
		// The delete listener is set even when the button is hidden, so after recycling it still
		// reports the position the row now shows.
		holder.photoDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.deleteClick(position);
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.imageClick(position);
			}
		});
		return convertView;
	}

	/**
	 * 照片点击回调
	 */
	public interface PhotoCallBack {
		/**
		 * 删除按钮点击回调
		 * 
		 * @param postion
		 *            选择的第几个图片
		 */
		void deleteClick(int postion);

		/**
		 * 图片点击回调
		 * 
		 * @param postion
		 *            : 点击的第几个图片
		 */
		void imageClick(int postion);
	}

	public static class Holder {
		ImageView imageView;
		ImageView photoDelete;
	}
}
