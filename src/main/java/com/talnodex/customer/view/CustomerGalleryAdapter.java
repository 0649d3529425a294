/*
 * Adapter for a gallery of customer cards that loops when there are two or more customers:
 * getCount reports Integer.MAX_VALUE and getView maps every position back into the list with
 * position % size. Each card is sized from the smaller screen dimension and shows the name, a
 * shortened address built from the province, city and county codes plus the detail text, and the
 * contact. The visit button opens VisitListActivity with the customer's name and code and the
 * level and type text looked up through CustomerHandler.
 */
package com.talnodex.customer.view;

import android.content.Context;
import android.content.Intent;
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

import com.talnodex.dao.Customer;
import com.talnodex.server.CustomerHandler;
import com.talnodex.util.Tools;

import java.util.List;

public class CustomerGalleryAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private List<Customer> mList;
    private Context mContext = null;
    /**
     * Card width basis in pixels, measured once on the first inflated view and reused afterwards.
     */
    private int width = 0;

    public CustomerGalleryAdapter(LayoutInflater inflater, Context context) {
        mInflater = inflater;
        mContext = context;
    }
    
    public void setList(List<Customer> customerList) {
    	this.mList = customerList;
        notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        if(mList == null)return 0;
        // With zero or one customer the real size is returned, so a single card is not repeated.
        if(mList.size() == 0 || mList.size() == 1) return mList.size();
        // 多于一项时循环显示
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a Customer; callers must index mList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
        	vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.customer_gallery_item, null);
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.gallery_item);
            if(width == 0){
            	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            	DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
            	// The smaller side keeps the card width the same in portrait and landscape;
            	// example: a 1080 x 1920 screen gives 1080, so cards are 972 px wide and 60 dp
            	// tall.
            	width = Math.min(dm.widthPixels, dm.heightPixels);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(width * 0.9), Tools.dip2px(mContext, 60));
        	ll.setLayoutParams(lp);
        	
        	vh.tvTitle = (TextView) convertView.findViewById(R.id.textview_title);
        	vh.tvSubtitle = (TextView) convertView.findViewById(R.id.textview_subtitle);
        	vh.ivVisit = (TextView) convertView.findViewById(R.id.imageview_visit);
        	convertView.setTag(vh);
        }else{
        	vh = (ViewHolder) convertView.getTag();
        }
        
        // Wraps the looping position into the list; example: 3 customers at position 7 map to
        // index 1.
        Customer customer = mList.get(position % mList.size());
        
        String ContactName = customer.getContactName();
        String contact_name = TextUtils.isEmpty(ContactName)?"":ContactName;
        String ContactTel = customer.getContactTel();
        String contact_tel = TextUtils.isEmpty(ContactTel)?"":ContactTel;
        String province = customer.getProvince_code();
        String customer_province = TextUtils.isEmpty(province)?"":province;
        String city = customer.getCity_code();
        String customer_city = TextUtils.isEmpty(city)?"":city;
        String country = customer.getCounty_code();
        String customer_country = TextUtils.isEmpty(country)?"":country;
        String address_detail = customer.getString2();
        String address = TextUtils.isEmpty(address_detail)?"":address_detail;
        String desc = customer_province + customer_city + customer_country + address;
        // Text over 17 characters is cut to its first 16 plus "..."; exactly 17 characters is kept
        // whole.
        if (desc.length() > 17) {
        	desc = desc.substring(0, 16) + "...";
        }
        vh.tvTitle.setText(customer.getName());
        vh.tvSubtitle.setText(desc + "\n" + contact_name + "    " + contact_tel);
        
        
      vh.ivVisit.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Uses mList as it is at click time, so a list swapped in by setList after binding
			// decides which customer opens.
			Customer info = mList.get(position % mList.size());
			Intent i= new Intent(mContext,VisitListActivity.class);
			i.putExtra("CUSTOMER_NAME", info.getName());
			i.putExtra("CUSTOMER_CODE", info.getCode());
			// The detail lookup runs on the click thread; a null result sends empty level and type
			// text.
			Customer detail = new CustomerHandler(mContext).queryCustome(info.getCode());
			i.putExtra("CUSTOMER_LEVEL_TEXT", detail == null ? "" : detail.getCusLevels());
			i.putExtra("CUSTOMER_TYPE_TEXT", detail == null ? "" : detail.getCusType());
			mContext.startActivity(i);
		}
      });
        
        return convertView;
    }

    class ViewHolder {
    	TextView tvTitle;
    	TextView tvSubtitle;
    	TextView ivVisit;
    }
}
