/*
 * Supplies an adapter view with location cards that cycle without end. getCount reports
 * Integer.MAX_VALUE unless there is exactly one item, and getView maps each position onto mPoints
 * with position % size. Each card shows the record name, a department path built by walking
 * organization parents, and a rate looked up by record code. Its left and right halves forward
 * clicks to the registered LocationGalleryItemListener.
 */
package com.talnodex.exreport.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.exreport.dao.LocationOverlayItem;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.manager.OrganizationManager;
import com.talnodex.userdefined.warings.GreyPoint;
import com.talnodex.userdefined.warings.GreyRateDataManager;
import com.talnodex.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class MyGalleryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<LocationOverlayItem> mPoints;
	/**
	 * Shorter screen side in pixels, measured on the first inflate and then reused.
	 */
	private int width;

	public MyGalleryAdapter(Context context, LayoutInflater mInflater, List<LocationOverlayItem> points) {
		this.mInflater = mInflater;
		this.mContext = context;
		this.mPoints = points;

	}

	public List<LocationOverlayItem> getPoints() {
		return mPoints;
	}


	public void setPoints(List<LocationOverlayItem> mPoints) {
		this.mPoints = mPoints;
		notifyDataSetChanged();
	}

	public int getCount() {
		// With zero items this still returns Integer.MAX_VALUE, and getView then leaves the card
		// unbound.
		return mPoints.size() != 1 ? Integer.MAX_VALUE : 1; // 这里是让其无限滑动而设置的最大值
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.location_pager_item, null);
			LinearLayout rl = (LinearLayout) convertView.findViewById(R.id.gallery_item);
			if (width == 0) {
				WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				manager.getDefaultDisplay().getMetrics(dm);
				width = Math.min(dm.widthPixels, dm.heightPixels);
			}
			// Each card is 87% of the shorter screen side wide and 100dp tall; a 1080 px side
			// gives 939 px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (width * 0.87), Tools.dip2px(mContext,100));
			rl.setLayoutParams(lp);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.textview_title);
			holder.tvSubtitle = (TextView) convertView.findViewById(R.id.textview_subtitle);
			holder.tvRightText = (TextView) convertView.findViewById(R.id.textview_right_text);
			holder.leftLinearLayout = (LinearLayout) convertView.findViewById(R.id.left_ll);
			holder.rightLinearLayout = (LinearLayout) convertView.findViewById(R.id.right_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mPoints.size() != 0){
			LocationInfo idp = mPoints.get(position % mPoints.size()).getLocationInfo();
			holder.tvTitle.setText(idp.getName());
			holder.tvSubtitle.setText(getSubTitle(idp));
			holder.tvRightText.setText(getRightText(idp));
			holder.leftLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listeners read mPoints and its size at click time, so after setPoints a
					// click resolves position against the new list.
					if(mPoints.size() == 0){
						return;
					}
					LocationInfo info = mPoints.get(position % mPoints.size()).getLocationInfo();
					if(listener != null && info != null){
						listener.onContactDetailClick(info);
					}
				}
			});
			holder.rightLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mPoints.size() == 0){
						return;
					}
					LocationInfo info = mPoints.get(position % mPoints.size()).getLocationInfo();
					if(listener != null){
						listener.onTrojectoryClick(info);
					}
				}
			});
		}

		return convertView;
	}

	private LocationGalleryItemListener listener;

	public void setLocationGalleryItemListener(LocationGalleryItemListener listener){
		this.listener = listener;
	}

	/**
	 * Returns "" when the code has no organization. Otherwise it collects names from the parent
	 * upward until a lookup returns null, then writes them root first. For A under B under C the
	 * result is 部门：C/B, without A itself.
	 */
	private String getSubTitle(LocationInfo idp) {
		String subtitle = "";
		OrganizationManager organizationManager = new OrganizationManager(mContext);
		Organization o = organizationManager.getOrganizationByCode(idp.getCode());
		if(o != null){
			Organization oTmp = organizationManager.getOrganizationByCode(o.getparentCode());
			ArrayList<String> names = new ArrayList<String>();
			while (oTmp != null) {
				names.add(oTmp.getName());
				oTmp = new OrganizationManager(mContext).getOrganizationByCode(oTmp
						.getparentCode());
			}

			StringBuilder sb = new StringBuilder("部门：");

			for(int i=names.size()-1;i>=0;i--){//倒序 从小到大 排列
				if(i != names.size()-1)
					sb.append("/");
				sb.append(names.get(i));
			}
			subtitle = sb.toString();
		}

		return subtitle;
	}

	/**
	 * Shows "---" when no record exists for the code; an all-digit value gets a percent sign, so
	 * 85 becomes 85%.
	 */
	private String getRightText(LocationInfo idp) {
		GreyRateDataManager manager = new GreyRateDataManager(mContext);
		GreyPoint gp = manager.getGreyPointByCode(idp.getCode());
		String rateStr = "---";
		if(gp != null){
			rateStr = gp.getGrayPoint();
			if(TextUtils.isDigitsOnly(rateStr)){
				rateStr += "%";
			}
		}
		return  rateStr;
	}

	public interface LocationGalleryItemListener{
		public void onTrojectoryClick(LocationInfo info);
		public void onContactDetailClick(LocationInfo info);
	}

	/**
	 * Kept in each card's tag so a recycled convertView skips the findViewById calls.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvSubtitle;
		TextView tvRightText;
		LinearLayout leftLinearLayout;
		LinearLayout rightLinearLayout;
	}
}
