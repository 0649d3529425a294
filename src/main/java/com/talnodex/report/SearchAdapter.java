/*
 * Adapter for a search drop-down that turns raw visit or organization records into name, phone and
 * code rows. setObjects stores the source list and empties any rows already shown. A filter run
 * then reads that list, keeps the records whose flag is "1" for the current search type, and keeps
 * those whose name or phone contains the typed text. publishResults replaces the row list, which
 * getCount, getItem, getView and getCode all read by position. Set the search type before
 * filtering, because it decides how each source object is cast.
 */
package com.talnodex.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.report.model.Organization;
import com.talnodex.report.model.VisitInfo;
import com.talnodex.report.util.Constants;

import java.util.ArrayList;

/**
 * @ClassName: SearchAdapter
 * @Description: 搜索适配器
 */
public class SearchAdapter<T> extends BaseAdapter implements Filterable {
	private LayoutInflater mInflater;
	private ArrayList<T> objects;
	/**
	 * Rows from the last published filter run. It is null until a run publishes, and null again
	 * after a run with empty input.
	 */
	private ArrayList<Info> datas;
	
	/**
	 * Holds one of the Constants.REPORT_SEARCH_* values and decides the cast of each source object
	 * in performFiltering.
	 */
	private int searchType;
	
	private ArrayFilter mFilter;
	
	private class Info {
		public String name;
		public String phone;
		public String code;
	}

	public SearchAdapter(final Context context) {
		mInflater = (LayoutInflater) context.getSystemService
	            (Context.LAYOUT_INFLATER_SERVICE);
		
		objects = new ArrayList<T>();
	}
	
	/**
     * @Description: 获取当前搜索类型
     * @return int：当前搜索类型
     */
	public int getSearchType() {
		return searchType;
	}

	/**
     * @Description: 设置当前搜索类型
     */
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
	
	/**
     * @Description: 根据某个位置的code（用户）
     * @return String:返回code
     */
	public String getCode(int position) {
		// Reads the current filtered rows, so position must come from this adapter after a filter
		// run.
		return datas.get(position).code;
	}

	/**
     * @Description: 给list填充值
     */
	public void setObjects(ArrayList<T> objs) {
		// Old results are emptied and the change is notified. The new source is searched only on
		// the next filter run.
		if (datas != null) {
			datas.clear();
			notifyDataSetChanged();
		}
		objects = objs;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// A caller gets the row's name string for a row, not the source object.
		return datas.get(position).name;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            // Recycled rows are reused, and both text views are set on every call, so no old text
            // remains.
            convertView = mInflater.inflate(R.layout.report_search_item, parent, false);
        }
        
        TextView textView = (TextView)convertView.findViewById(R.id.report_search_name);
        textView.setText(datas.get(position).name);
        
        textView = (TextView)convertView.findViewById(R.id.report_search_phone);
        textView.setText(datas.get(position).phone);
		
		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}
	
	@SuppressWarnings("unchecked")
	private class ArrayFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			ArrayList<Info> filterList = new ArrayList<Info>();
			
            // Null or empty input leaves values null and count 0. publishResults then sets datas
            // to null, and getCount reports 0.
            if (prefix != null && prefix.length() > 0) {
            	for (int i = 0; i < objects.size(); i++) {
            		Info info = new Info();
            		
            		if (searchType == Constants.REPORT_SEARCH_VISIT) {
            			VisitInfo visit = (VisitInfo) objects.get(i);
            			if (!"1".equals(visit.getType())) {
							continue;
						}
            			info.name = visit.getName();
            			info.phone = visit.getPhone();
            			info.code = visit.getCode();
            			
            		} else if (searchType == Constants.REPORT_SEARCH_LOCATION || searchType == Constants.REPORT_SEARCH_MLOCATION) {
            			Organization organization = (Organization) objects.get(i);
            			if (!"1".equals(organization.getIsEmployee())) {
							continue;
						}
    					info.name = organization.getName();
    					info.phone = organization.getTelphone();
    					info.code = organization.getCode();
            		} else if (searchType == Constants.REPORT_SEARCH_TRAJECTORY) {
            			Organization organization = (Organization) objects.get(i);
            			if (!"1".equals(organization.getIsEmployee())) {
							continue;
						}
    					info.name = organization.getName();
    					info.phone = organization.getTelphone();
    					info.code = organization.getCode();
            		}
            		
            		// Plain case-sensitive substring match on either field.
            		if (info.name.contains(prefix.toString())
                      || info.phone.contains(prefix.toString())) {
            			filterList.add(info);
            		}
            	}
            	
            	results.values = filterList;
                results.count = filterList.size();
            }
            
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. A positive count refreshes the list; otherwise the view is
			// told its data is invalid.
			datas = (ArrayList<Info>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
		}
		
	}

}
