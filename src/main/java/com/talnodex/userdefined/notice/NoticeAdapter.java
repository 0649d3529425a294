/*
 * Binds notice maps to list rows. setData sorts the given list newest first by "noticeSendTime"
 * and keeps that same list. getView fills a reused row holder with the title, a
 * whitespace-stripped preview, a read or unread icon and a relative send time from transformTime.
 * setData and transformTime both parse times with the "yyyy-MM-dd HH:mm:ss" pattern, so each map
 * needs non-null "noticeState", "noticeTitle", "noticeContent" and "noticeSendTime" values, with
 * send times in that layout.
 */
package com.talnodex.userdefined.notice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.log.HLog;
import com.ixnofen.push.api.Type;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 公告适配器
 */

public class NoticeAdapter extends BaseAdapter {
	/**
	 * 输出标签
	 */
	private static final String TAG = "PublizeAdapter";
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 数据
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * 布局加载器
	 */
	private LayoutInflater mInflater;
	/**
	 * sdf
	 */
	private SimpleDateFormat sdf;
	/**
	 * Formats the current date with a literal 00:00:00 time. Parsing that text back with sdf gives
	 * the start of today in local time.
	 */
	private SimpleDateFormat middleNightFormat;
	public NoticeAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		// A null list becomes an empty one, so getCount works before the first load.
		if (data == null) {
			data = new ArrayList<HashMap<String,Object>>();
		}
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//计算午夜时间的格式化对象
		middleNightFormat= new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the activity finds rows by position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated once and its child views are cached in a ViewHolder tag. Recycled rows
		// reuse those views, so every field below must be set on every call.
		if (convertView == null) {// 创建
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_publize_list,
					null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.notice_state_pic);
			holder.title = (TextView) convertView
					.findViewById(R.id.notice_title);
			holder.preview = (TextView) convertView
					.findViewById(R.id.notice_preview);
			holder.publizeTime = (TextView) convertView.findViewById(R.id.notice_createTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String state = data.get(position).get("noticeState").toString();
		String noticeTitle = data.get(position).get("noticeTitle").toString();
        // An empty title or the literal text "null" is replaced with the placeholder text.
        if ("".equals(noticeTitle) || "null".equals(noticeTitle)) {
        	noticeTitle = "无公告标题";
        }
		holder.title.setText(noticeTitle);
		String noticeContent =  data.get(position).get("noticeContent").toString();
		holder.preview.setText(replaceEnter(noticeContent));
		// State is compared as text with the RECEIVED status value, which is why toString is used
		// above. The else branch clears bold explicitly because a recycled row keeps its previous
		// paint.
		if (Type.TypeMsgStatus.RECEIVED.getValue().equals(state)) {
			HLog.d(TAG, "position:"+position +"/未读");
			holder.img.setImageResource(R.drawable.content_unread);
			TextPaint tp = holder.title.getPaint();
			tp.setFakeBoldText(true);
			holder.title.setSelected(true);
		} else {
			HLog.d(TAG, "position:"+position +"/已读");
			holder.img.setImageResource(R.drawable.content_read);
			holder.title.getPaint().setFakeBoldText(false);
			holder.title.setSelected(true);
		}

		String sendTime = data.get(position).get("noticeSendTime").toString();
		holder.publizeTime.setText(Html.fromHtml(transformTime(sendTime)));
		return convertView;
		
	}
	

	/***
	 * 去掉所有的空白字符（含换行）
	 */
	private String replaceEnter(String content) {
		// The first alternative already matches any run of whitespace, including tabs and line
		// breaks, so the preview collapses into one line with no spaces: "a b\nc" becomes "abc".
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(content);
		return m.replaceAll("");
	}
	
	
	/***
	 * 把发送时间转换为显示用的文字：
	 * 今天内用相对时间（刚刚、N分钟前、N小时前），之后依次为昨天、前天、N天前；
	 * 超过30天显示月日，不是当年的再加上年份
	 */

	private String transformTime(String itemDate){
		//本地时间的午夜时间字符串
		
		String midNight=middleNightFormat.format(new Date());
		//服务器拿到的候选时间
		Date dateItem=null;
		//本地时间的午夜时间
		Date dateMiddleNight=null;
		try {
			//解析时间
			dateItem= sdf.parse(itemDate);
			dateMiddleNight= sdf.parse(midNight);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar currentDate = Calendar.getInstance();
		
		// Day and month lengths in milliseconds; a month here is 30 days.
		final long miliseconds_dayPlus=24*60*60*1000;
		final long miliseconds_dayPlus_2=2*miliseconds_dayPlus;
		final long miliseconds_monthPlus=30*miliseconds_dayPlus;
		
		long relazeMiliSeconds=dateMiddleNight.getTime();
		long itemRealMiliSeconds=dateItem.getTime();
		long nowMiliSeconds=System.currentTimeMillis();
		long differFromNow=nowMiliSeconds-itemRealMiliSeconds;
		//实际时间大于本地时间的午夜时间
		String result="";		
		// A notice sent after local midnight today is labelled by its gap from now. Sent 17
		// minutes ago gives 17分钟前, and 150 minutes ago gives 2小时前 because the division truncates.
		// A send time slightly in the future gives a negative gap and shows 刚刚.
		if(itemRealMiliSeconds>relazeMiliSeconds){
			//五分钟内
			if(differFromNow<=5*60*1000){
				result = "刚刚";
			}else if(differFromNow>5*60*1000&&differFromNow<=60*60*1000){
				int itemMinute=(int)(differFromNow/(60*1000));
				result = forHtmlInteger(String.valueOf(itemMinute)) + "分钟前";
			}else if(differFromNow>60*60*1000){
				int itemHour=(int)(differFromNow/(60*60*1000));
				result = forHtmlInteger(String.valueOf(itemHour)) + "小时前";
			}
		}else if(relazeMiliSeconds-itemRealMiliSeconds<miliseconds_dayPlus){
			result="昨天";
		}else if(relazeMiliSeconds-itemRealMiliSeconds<miliseconds_dayPlus_2){
			result="前天";
		}else if(relazeMiliSeconds-itemRealMiliSeconds<miliseconds_monthPlus){
			// For example, a notice sent 84 h before midnight gives 84/24 = 3 after truncation,
			// plus 1, so it shows 4天前.
			int itemDay=(int)((relazeMiliSeconds-itemRealMiliSeconds)/miliseconds_dayPlus)+1;
			result = forHtmlInteger(String.valueOf(itemDay)) + "天前";
		}else{
			// Beyond 30 days the date is cut from the original text by position: year 0–4, month
			// 5–7, day 8–10. Month and day keep their leading zeros, as in "03月07日", and the year
			// is added only when it differs from the current year.
			String year=itemDate.substring(0, 4);
			if(year.equals(String.valueOf(currentDate.get(Calendar.YEAR)))){
				// 不需要返回年份
				String month=itemDate.substring(5,7);
				String day=itemDate.substring(8,10);
				result = forHtmlInteger(month) + "月" + forHtmlInteger(day) + "日";
			}else{
				// 需要返回年份
				String month=itemDate.substring(5,7);
				String day=itemDate.substring(8,10);
				result = forHtmlInteger(year) + "年" + forHtmlInteger(month) + "月" + forHtmlInteger(day) + "日";
			}
		}
		return result;
	}

	/**
	 * 原样返回数字文字
	 * @param str
	 */
	private String forHtmlInteger(String str) {
		// Returns its input unchanged; the result still passes through Html.fromHtml in getView.
		return str;
	}

	/**
	 * Sorts the caller's list in place and keeps that same reference, so the caller sees the new
	 * order.
	 */
	public void setData(ArrayList<HashMap<String, Object>> mData) {
		Collections.sort(mData, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(final HashMap<String, Object> object1,
							   final HashMap<String, Object> object2) {
				String o1 = object1.get("noticeSendTime").toString();
				String o2 = object2.get("noticeSendTime").toString();
				Date d1 = null;
				Date d2 = null;
				try {
					d1 = sdf.parse(o1);
					d2 = sdf.parse(o2);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long l1 = d1.getTime();
				long l2 = d2.getTime();
				// 按时间倒序；不用差值转int，避免间隔较大时溢出
				return l2 > l1 ? 1 : (l2 < l1 ? -1 : 0);
			}
		});
		this.data = mData;
	}

	/**
	 * Static helper that looks up a color state list resource by its id through the given context.
	 */
	public static ColorStateList getColors(Context context, int source) {
		{
			Resources resource = context.getResources();
			return resource
					.getColorStateList(source);
		}

	}

	public final class ViewHolder {
		/**
		 * 前面的图标
		 */
		public ImageView img;
		/**
		 * 标题
		 */
		public TextView title;
		/**
		 * 预览
		 */
		public TextView preview;
		/**
		 * 接收时间
		 */
		public TextView publizeTime;
	}

}
