/*
 * Lets the user pick at most three images from the device's media store, shown in a grid with the
 * newest first, and returns the chosen file paths to the caller. loadImages fills mPaths once,
 * before the adapter is attached. Each tap toggles a path in mSelected. That list is shared by
 * three parts: the click listener that changes it, GalleryAdapter that draws a check mark from it,
 * and refreshConfirm that shows its size. Pressing confirm puts the selection, in tap order, under
 * "all_path" with RESULT_OK; going back finishes without setting a result.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册多选：列出手机中的图片，选中后点击完成，把所选图片的路径以 String[] 放在 "all_path" 中返回。
 */
public class CustomGalleryActivity extends Activity implements View.OnClickListener {
	/** 一次最多选择的图片数（意见反馈与工作圈发布都最多三张） */
	private static final int MAX_SELECT = 3;

	/**
	 * File path of every image, in query order; a grid position is used directly as an index here,
	 * so the list must not change after the adapter is attached.
	 */
	private List<String> mPaths = new ArrayList<String>();
	/**
	 * Chosen paths in the order they were tapped, never more than MAX_SELECT; this order is the
	 * order of the returned array.
	 */
	private List<String> mSelected = new ArrayList<String>();
	private TextView mConfirm;
	private GalleryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_gallery);
		findViewById(R.id.go_back).setOnClickListener(this);
		mConfirm = (TextView) findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);

		// Loaded before the adapter is created, so the grid's first getCount already sees the full
		// list.
		loadImages();
		GridView grid = (GridView) findViewById(R.id.gallery_grid);
		// With no images, including when the query returns no cursor, the grid shows gallery_empty
		// instead.
		grid.setEmptyView(findViewById(R.id.gallery_empty));
		mAdapter = new GalleryAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				// Only adding is capped: a selected image can always be removed. With three
				// chosen, tapping a fourth shows the toast and leaves mSelected unchanged.
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() < MAX_SELECT) {
					mSelected.add(path);
				} else {
					Toast.makeText(CustomGalleryActivity.this, "最多选择" + MAX_SELECT + "张图片", Toast.LENGTH_SHORT).show();
				}
				refreshConfirm();
				// Redraws every visible cell so the check marks follow mSelected.
				mAdapter.notifyDataSetChanged();
			}
		});
		// Starts as "完成(0/3)" with the button disabled.
		refreshConfirm();
	}

	/** 按拍摄时间倒序读出媒体库中的图片 */
	private void loadImages() {
		// Only the DATA column (the file path) is requested, so getString(0) reads it.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		// The query can return null; the path list then stays empty and the empty view shows.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				mPaths.add(cursor.getString(0));
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			cursor.close();
		}
	}

	/**
	 * Enables confirm only when something is chosen, so a confirmed result never carries an empty
	 * array.
	 */
	private void refreshConfirm() {
		mConfirm.setText("完成(" + mSelected.size() + "/" + MAX_SELECT + ")");
		mConfirm.setEnabled(!mSelected.isEmpty());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
			finish();
			break;
		case R.id.confirm:
			Intent data = new Intent();
			// The array keeps the order in which the images were tapped.
			data.putExtra("all_path", mSelected.toArray(new String[mSelected.size()]));
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	/**
	 * Reads the activity's mPaths and mSelected directly, so it always draws the current
	 * selection.
	 */
	class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused, so the image and the check mark below are set on every
			// call to clear the previous item's state.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_custom_gallery, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.gallery_image);
			ImageView check = (ImageView) convertView.findViewById(R.id.gallery_check);
			String path = mPaths.get(position);
			// 缩略显示，避免整图解码
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at 1/8 of the width and height, so a 4000x3000 photo becomes 500x375, or
			// 1/64 of the pixels.
			options.inSampleSize = 8;
			image.setImageBitmap(BitmapFactory.decodeFile(path, options));
			// INVISIBLE rather than GONE keeps the mark's space, so cells do not shift when it
			// toggles.
			check.setVisibility(mSelected.contains(path) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
