/*
 * Adapter that turns a list of VisitInfo entries into rows, each with a name, three "key: content"
 * lines and action icons. Rows of type "1" get a trajectory icon, and every other type gets a
 * spread icon plus a head count. Tapping trajectory or location opens LocationActivity with a
 * Request extra, while tapping spread increments level and sends a Request to a service by its
 * action name. setData, setSearchData and setRecoveryData each replace the shared mVisitInfos and
 * refresh the list, and getView and the click listeners read that same list.
 */
package com.talnodex.report;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.report.model.Request;
import com.talnodex.report.util.Constants;
import com.talnodex.report.model.VisitInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VisitListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Incremented by each spread tap in getView; callers can read or reset it through getLevel and
	 * setLevel.
	 */
	private int level = 0;// 层级
	private ArrayList<VisitInfo> mVisitInfos = new ArrayList<VisitInfo>();
	/**
	 * Shallow copy of the rows taken by setSearchData just before it narrows mVisitInfos.
	 */
	private ArrayList<VisitInfo> mVisitInfosTemp = new ArrayList<VisitInfo>();

	public VisitListViewAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The caller's list is kept as is, so a later setData or setRecoveryData clears that same list
	 * object.
	 */
	public VisitListViewAdapter(ArrayList<VisitInfo> mVisitInfos, Context context) {
		this.mVisitInfos = mVisitInfos;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Taken from the first row only, and "-1" when the list is null or empty.
	 */
	public String getCurrentCode() {
		if (mVisitInfos == null || mVisitInfos.size() == 0) {
			return "-1";
		} else {
			return mVisitInfos.get(0).getParentsCode();
		}
	}

	/**
	 * The list is cleared and refilled in place. The result is true if any added entry has type
	 * "0"; for example, input types [x, "1", "0"] give two rows and return true.
	 */
	public boolean setData(ArrayList<VisitInfo> visitInfos) {
		boolean bFlag = false;
		if (mVisitInfos == null) {
			mVisitInfos = new ArrayList<VisitInfo>();
		}
		mVisitInfos.clear();
		if (mVisitInfos == null) {
			return bFlag;
		} else {
			// the first entry is skipped
			for (int i = 1; i < visitInfos.size(); i++) {
				VisitInfo mVisitInfo = visitInfos.get(i);
				if ("0".equals(mVisitInfo.getType())) {
					bFlag = true;
				}
				mVisitInfos.add(mVisitInfo);
			}
			this.notifyDataSetChanged();
		}
		return bFlag;
	}

	public ArrayList<VisitInfo> getData() {
		return mVisitInfos;
	}

	/**
	 * Keeps at most one row, the first whose code equals code. With no match the list ends up
	 * empty.
	 */
	public void setSearchData(String code) {
		mVisitInfosTemp = (ArrayList<VisitInfo>) mVisitInfos.clone();

		mVisitInfos.clear();
		for (int i = 0; i < mVisitInfosTemp.size(); i++) {
			if (mVisitInfosTemp.get(i).getCode().equals(code)) {
				mVisitInfos.add(mVisitInfosTemp.get(i));
				break;
			}
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Clears the old list object before adopting visitInfos by reference. A null argument leaves
	 * the adapter with a null list, returns false and skips the refresh, and getCount then reports
	 * 0.
	 */
	public boolean setRecoveryData(ArrayList<VisitInfo> visitInfos) {
		boolean bFlag = false;
		if (mVisitInfos != null) {
			mVisitInfos.clear();
		}
		mVisitInfos = visitInfos;
		if (mVisitInfos == null) {
			return bFlag;
		} else {
			for (int i = 0; i < visitInfos.size(); i++) {
				if ("0".equals(visitInfos.get(i).getType())) {
					bFlag = true;
					break;
				}
			}
			this.notifyDataSetChanged();
		}
		return bFlag;
	}

	/**
	 * Guards against the null list that setRecoveryData can leave behind.
	 */
	@Override
	public int getCount() {
		return mVisitInfos == null ? 0 : mVisitInfos.size();
	}

	/**
	 * getView reads rows straight from mVisitInfos, so no item object or id is exposed here.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; recycled rows reuse the ViewHolder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.report_visit_item, null);
			holder = new ViewHolder();
			holder.mRelativeLayout_header = (RelativeLayout) convertView
					.findViewById(R.id.relativelayout_item_header);
			holder.textView_name = (TextView) convertView.findViewById(R.id.textview_visit_name);
			holder.imageView_spread = (ImageView) convertView.findViewById(R.id.imageview_visit_spread);
			holder.imageView_trajectory = (ImageView) convertView.findViewById(R.id.imageview_visit_trajectory);
			holder.imageView_location = (ImageView) convertView.findViewById(R.id.imageview_visit_location);
			holder.textView_visit_0 = (TextView) convertView.findViewById(R.id.textview_visit_0);
			holder.textView_visit_1 = (TextView) convertView.findViewById(R.id.textview_visit_1);
			holder.textView_visit_2 = (TextView) convertView.findViewById(R.id.textview_visit_2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled row may carry state from another position.
		holder.mRelativeLayout_header.setBackgroundResource(R.color.ffrs_item_bg);
		// INVISIBLE rather than GONE keeps the trajectory icon's space in non-"1" rows. Their name
		// gets the count suffix, so name "A" with number 5 shows "A (5人)".
		if ("1".equals(mVisitInfos.get(position).getType())) {
			holder.imageView_trajectory.setVisibility(View.VISIBLE);
			holder.imageView_spread.setVisibility(View.GONE);
			holder.textView_name.setText(mVisitInfos.get(position).getName());
		} else {
			holder.imageView_trajectory.setVisibility(View.INVISIBLE);
			holder.imageView_spread.setVisibility(View.VISIBLE);
			holder.textView_name.setText(mVisitInfos.get(position).getName() + " ("
					+ mVisitInfos.get(position).getNumber() + "人)");
		}
		holder.textView_visit_0.setText(mVisitInfos.get(position).getKey_0() + ": "
				+ mVisitInfos.get(position).getContent_0());
		holder.textView_visit_1.setText(mVisitInfos.get(position).getKey_1() + ": "
				+ mVisitInfos.get(position).getContent_1());
		holder.textView_visit_2.setText(mVisitInfos.get(position).getKey_2() + ": "
				+ mVisitInfos.get(position).getContent_2());
		// Listeners are replaced on every bind. The row is looked up by position when the tap
		// happens, so the list in use at that moment is the one read.
		holder.imageView_trajectory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, LocationActivity.class);
				String code = mVisitInfos.get(position).getCode();
				Request mRequest = new Request();
				mRequest.setCode(code);
				// The date pattern comes from a string resource, and fromDate is the current time
				// in that pattern.
				SimpleDateFormat format_request_trajectory = new SimpleDateFormat(context.getResources()
						.getString(R.string.report_trajectory_request_date_format));
				mRequest.setFromDate(format_request_trajectory.format(new Date()));
				mRequest.setType(Constants.REPORT_REQUEST_TRAJECTION_DB);
				intent.putExtra("REQUEST", mRequest);
				context.startActivity(intent);
			}
		});
		holder.imageView_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, LocationActivity.class);
				String code = mVisitInfos.get(position).getCode();
				String isEmployee = mVisitInfos.get(position).getType();
				Request mRequest = new Request();
				mRequest.setCode(code);
				mRequest.setIsEmployee(isEmployee);
				// Type "1" rows request the DB location type; every other type requests the MDB
				// type.
				if ("1".equals(isEmployee)) {
					mRequest.setType(Constants.REPORT_REQUEST_LOCATION_DB);
				} else {
					mRequest.setType(Constants.REPORT_REQUEST_LOCATION_MDB);
				}
				intent.putExtra("REQUEST", mRequest);
				context.startActivity(intent);
			}
		});
		holder.imageView_spread.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// level rises before the request is sent, so getLevel already reflects the tap.
				level++;

				// Implicit intent addressed by action string, carrying a VISIT_DB_CLICK request
				// for this row's code.
				Intent startServiceIntent = new Intent("com.ixnofen.report.ReportService");
				String code = mVisitInfos.get(position).getCode();
				Request mRequest = new Request();
				mRequest.setType(Constants.REPORT_REQUEST_VISIT_DB_CLICK);
				mRequest.setCode(code);
				startServiceIntent.putExtra("REQUEST", mRequest);
				context.startService(startServiceIntent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views found at inflation so rebinding skips findViewById.
	 */
	public static class ViewHolder {
		public RelativeLayout mRelativeLayout_header;
		public TextView textView_name;
		public ImageView imageView_spread;
		public ImageView imageView_location;
		public ImageView imageView_trajectory;
		public TextView textView_visit_0;
		public TextView textView_visit_1;
		public TextView textView_visit_2;
	}
}
