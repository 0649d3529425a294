/*
 * Shows the subscribed report items held by the ReportSubscription singleton as grid cells. Each
 * cell is a text view tagged with its SubscriptionItem and wired to the caller's click listener.
 * For dragging, reorderItems moves an item from one position to another by swapping neighbouring
 * entries one step at a time inside ReportSubscription. setHideItem makes a single position
 * invisible and triggers a redraw.
 */
package com.talnodex.exreport.widget.draggridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.report.firstpage.ReportSubscription;
import com.talnodex.report.firstpage.SubscriptionItem;

import java.util.List;

public class SubscribedItemsGridViewDragAdapter extends BaseAdapter implements DragGridBaseAdapter {

	private List<SubscriptionItem> mSubscriptedItems;
	private View.OnClickListener mOnClickListener;
	/**
	 * -1 matches no position, so no cell is hidden until setHideItem is called with a real index.
	 */
	private int mHidePosition = -1;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public SubscribedItemsGridViewDragAdapter(Context context, View.OnClickListener onClickListener) {
		mSubscriptedItems = ReportSubscription.getInstance(context).getSubscriptedItems();
		mOnClickListener = onClickListener;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mSubscriptedItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mSubscriptedItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call instead of reusing convertView. Because of that, an
		// INVISIBLE cell can never carry its hidden state over to another position.
		convertView = mInflater.inflate(R.layout.subscribed_report_item, null);
		SubscriptionItem reportItem = (SubscriptionItem) getItem(position);
		TextView textView = (TextView) convertView.findViewById(R.id.text);
		textView.setText(reportItem.getText());
		// The tag lets the single shared click listener tell which SubscriptionItem was tapped.
		textView.setTag(reportItem);
		textView.setOnClickListener(mOnClickListener);
		
		if(position == mHidePosition){
			convertView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		ReportSubscription reportSubscription = ReportSubscription.getInstance(mContext);
		// Example: moving position 1 to 3 swaps (1,2) and then (2,3), carrying the item forward
		// while items 2 and 3 shift back by one. Equal positions swap nothing.
		if(oldPosition < newPosition){
			for(int i = oldPosition; i < newPosition; ++i){
				reportSubscription.exchange(i, i + 1);
			}
		}else if(oldPosition > newPosition){
			for(int i = oldPosition; i > newPosition; --i){
				reportSubscription.exchange(i, i - 1);
			}
		}
	}
	
	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

}
