/*
 * Shows news search results for the customer passed in the "visitCustomer" extra, one page at a
 * time, in a load-more list. onCreate reads the customer, binds the views and starts a
 * NewsFetchTask. The task fetches one page on a background thread into the shared newses list,
 * then rebuilds the adapter on the UI thread and shows either the list or an empty-state image.
 * Each load-more request raises currentNewsPage by 10 and runs a fresh task, so the list grows
 * page by page.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.NewsAdapter;
import com.talnodex.dao.News;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.util.NewsFetchUtil;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CustomerNewsActivity extends Activity implements View.OnClickListener {
	private static String TAG = "CustomerNewsActivity";

	private NewsAdapter mNewsAdapter;
	// customer news
	private ClassicLoadMoreListView mNewsXListView;
	// visitCustomer
	private VisitCustomer mVisitCustomer;
	private ImageView mInfoImage;
	private TextView mBackTextView;

	/**
	 * Result offset sent as the pn query parameter: 0 for the first load, then 10, 20 and so on
	 * after each load-more.
	 */
	public int currentNewsPage = 0;
	/**
	 * Every fetch task uses this one list. Pages are appended and never cleared, and each new
	 * adapter is built over this same list.
	 */
	List<News> newses = new ArrayList<News>();

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mVisitCustomer = getIntent().getParcelableExtra("visitCustomer");

		setContentView(R.layout.activity_customer_news);

		initView(findViewById(R.id.activity_customer_news));
		initData();
	}

	private void initView(View view) {
		mNewsXListView = (ClassicLoadMoreListView) view.findViewById(R.id.news_listview);
		mInfoImage = (ImageView) view.findViewById(R.id.iv_info_null);
		mNewsXListView.setOnMoreRefreshListener(new LoadMoreListener());
		mBackTextView = (TextView) view.findViewById(R.id.go_back);
		
		mBackTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerNewsActivity.this.finish();
			}
		});
	}

	private void initData() {
		mContext = getApplicationContext();
		new NewsFetchTask().execute();
	}

	class NewsFetchTask extends AsyncTask<Void, Void, Message> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Message result) {
			mNewsAdapter = new NewsAdapter(CustomerNewsActivity.this, newses);
			mNewsXListView.setAdapter(mNewsAdapter);
			mNewsXListView.setSelection(currentNewsPage);
			mNewsAdapter.notifyDataSetChanged();
			// If nothing has been fetched, the empty-state image takes the list's place.
			if (mNewsAdapter.getNewses().size() > 0) {
				mInfoImage.setVisibility(View.GONE);
				mNewsXListView.setVisibility(View.VISIBLE);
			} else {
				mInfoImage.setImageResource(R.drawable.today_plan_null_icon);
				mInfoImage.setVisibility(View.VISIBLE);
				mNewsXListView.setVisibility(View.GONE);
			}
		}

		@Override
		protected Message doInBackground(Void... params) {
			try {
				// The customer name is URL-encoded with the platform default charset so it can sit
				// in the wd query parameter.
				String keyWord = URLEncoder.encode(mVisitCustomer.getCustomer().getName());
				newses.addAll(NewsFetchUtil
						.getNewsBySite("http://www.baidu.com/s?wd=" + keyWord + "&pn="
								+ currentNewsPage + "&tn=baidulocal&ie=utf-8"));
			} catch (Exception exception) {
				// A failed fetch is only printed. The list keeps what it had, and onPostExecute
				// still runs with a null result.
				exception.printStackTrace();
			}
			return null;
		}
	}

	class LoadMoreListener implements LoadMoreListView.OnMoreRefreshListener {

		@Override
		public void onMoreRefresh() {
			// Moves ahead by one page of 10 results (for example 10 to 20) before the next task
			// reads the value.
			currentNewsPage = currentNewsPage + 10;
			new NewsFetchTask().execute();
		}

		@Override
		public void onListViewScrolled() {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
