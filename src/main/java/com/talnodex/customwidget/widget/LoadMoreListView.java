/*
 * ListView with a footer that offers to load more rows. controlerFootView switches the footer
 * between a clickable "more" prompt and being removed, and reflushFootView turns it into a loading
 * indicator. A click on the footer calls the ListViewForLoad set through setLoadmore, so
 * setLoadmore must be called before the footer is made clickable. controlerFootView checks
 * isRemoveFoot so that it does not add or remove the footer twice.
 */
package com.talnodex.customwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

/*
 * 带有**加载更多项**的ListView
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "LoadMoreListView";
	private TextView moreView;//加载更多
	private LayoutInflater mInflater;
	private View footerView;
	private ListViewForLoad loadmore;
	private Context context;
	private ProgressBar progressBar;
	/**
	 * Starts false even though init never attaches the footer, so addFootView must be called once
	 * before controlerFootView(true) can show it.
	 */
	private boolean isLastRaw = false;
	private boolean isRemoveFoot = false;


	public void setLoadmore(ListViewForLoad loadmore) {
		this.loadmore = loadmore;
	}

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		footerView = mInflater.inflate(R.layout.temp_activity_listview_footer, null);
		moreView = (TextView)footerView.findViewById(R.id.listview_footer_tip);
		progressBar = (ProgressBar) footerView.findViewById(R.id.listview_footer_loading); 
	}

	public void removeFootView() {
		isRemoveFoot = true;
		removeFooterView(footerView);
        
	}
	
	public void addFootView() {
		isRemoveFoot = false;
		addFooterView(footerView);
	}

	public void controlerFootView(boolean isMore) {
		if(isMore) {
			if (isRemoveFoot) {
				addFootView();
			}
			moreView.setText(context.getResources().getString(R.string.listview_footer_more));
			progressBar.setVisibility(View.GONE);
			footerView.setOnClickListener(new OnClickListener() {
								
				@Override
				public void onClick(View v) {
					loadmore.loadForMore();
				}
			});
		} else {
			if (!isRemoveFoot)removeFootView();
        }
	}
	
	/**
	 * Changes only the text and the spinner; the click listener stays, so further clicks still
	 * call loadForMore.
	 */
	public void reflushFootView() {
		moreView.setText(context.getResources().getString(R.string.listview_footer_loading));
		progressBar.setVisibility(View.VISIBLE);
	}

	private int lastItem = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
 
	public interface ListViewForLoad {
		/**
		 * 加载更多数据
		 */
		public void loadForMore();
	}
}
