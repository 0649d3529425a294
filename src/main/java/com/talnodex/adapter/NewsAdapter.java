/*
 * Shows a News list as rows of title, summary, source and time, using a ViewHolder cached in each
 * row's tag. On every bind, the row gets a click listener that opens NewsDetailActivity with that
 * news item's url.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.NewsDetailActivity;
import com.talnodex.dao.News;

import java.util.List;

/**
 * 客户新闻列表：标题、摘要、来源与时间；点一条打开 NewsDetailActivity 浏览其链接
 */
public class NewsAdapter extends BaseAdapter {
	private Context context;
	private List<News> newses;
	private LayoutInflater inflater;

	public NewsAdapter(Context context, List<News> newses) {
		this.context = context;
		this.newses = newses;
		this.inflater = LayoutInflater.from(context);
	}

	public List<News> getNewses() {
		// Returns the adapter's own list, so callers can add items to it and then notify.
		return newses;
	}

	public int getCount() {
		return newses.size();
	}

	public News getItem(int position) {
		return newses.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_customer_news, null);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.content = (TextView) convertView.findViewById(R.id.news_content);
			holder.from = (TextView) convertView.findViewById(R.id.news_from);
			holder.date = (TextView) convertView.findViewById(R.id.news_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below can capture it.
		final News news = newses.get(position);
		holder.title.setText(news.getTitle());
		holder.content.setText(news.getContent());
		holder.from.setText(news.getFrom());
		holder.date.setText(news.getDateTime());
		// Set on every bind, replacing the previous listener, so a recycled row opens the item now
		// shown in it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("url", news.getUrl());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView content;
		TextView from;
		TextView date;
	}
}
