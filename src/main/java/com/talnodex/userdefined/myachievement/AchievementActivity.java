/*
 * Shows two grids of achievement records read from the local table v40_achievement_info, keeping
 * only rows with showflag '1'. Rows with module_id below 2000 fill the first grid and rows at 2000
 * or above fill the second. onCreate registers this activity as the AchievementTools callback,
 * binds the views, then queries the database once for each grid. Each adapter pads an odd-sized
 * list with a hidden placeholder and shares that padded list with its click listener through a
 * field. When the level module reports a change, a Handler message re-runs the first grid's query.
 */
package com.talnodex.userdefined.myachievement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.RequestParams;
import com.talnodex.http.TextHttpResponseHandler;
import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;
import com.talnodex.widget.AchievementGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AchievementActivity extends Activity implements AchievementTools.AchievementCallBack {
	/**
	 * Log tag for HLog and Log output.
	 */
	private String tag = "AchievementActivity";
	private Context mContext;
	private DisplayMetrics dMetrics;
	/**
	 * Selects which grid to load. The same value is also the Handler message code, so changing it
	 * affects both the query switch and handleMessage.
	 */
	private final static int SHOWACHIEVEMENT = 0x01;
	private final static int SHOWPERFORMANCE = 0x02;
	private AchievementGridView firstGridView;
	private AchievementGridView secondGridView;
	private TextView go_back;
	private DbOperator dbOperator;

	/**
	 * 进度条
	 */
	private ProgressBar firstProgressBar;
	private ProgressBar secondProgressBar;
	/**
	 * Point to the exact lists the adapters were built from, padding entry included, so the item
	 * click listeners index the same positions the grids show. Both stay null until the matching
	 * adapter is built.
	 */
	private List<AchievementEntity> achievementDataList = null;
	private List<AchievementEntity> performanceDataList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters. initParams must come first because dMetrics feeds the adapters' dp sizes
		// and dbOperator feeds the queries. initView must run before fillData, since setting data
		// calls setAdapter on the grids.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievement);
		initParams();
		AchievementTools.setAchievementCallBack(this);
		AchievementTools.initLevelFromIntegral(this);
		initView();
		fillData();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate, so the used-day total is
		// recomputed each time the screen returns.
		AchievementTools.computeTotalUsedDays(this);
		super.onResume();
	}

	private void initParams() {
		// The application context is kept for inflating grid cells, loading drawables and the HTTP
		// call. dMetrics holds the default display's density for every dp-to-px conversion here.
		mContext = getApplicationContext();
		dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		dbOperator = DbOperator.getInstance(this);
		initTest();
	}

	private void initView() {
		firstGridView = ((AchievementGridView) findViewById(R.id.firstGridView));
		secondGridView = ((AchievementGridView) findViewById(R.id.secondGridView));
		firstProgressBar = ((ProgressBar) findViewById(R.id.firstprogressBar));
		secondProgressBar = ((ProgressBar) findViewById(R.id.secondeprogressBar));
		go_back = (TextView)findViewById(R.id.go_back);
		go_back.setOnClickListener(new CommonOnClick());
		firstGridView.setOnItemClickListener(new FirstGridViewOnitemClickListener());
		secondGridView.setOnItemClickListener(new SecondGridViewOnitemClickListener());
	}

	private void fillData() {
		requestAchievement();
		requestPerformance();
	}

	private void requestAchievement() {
		queryAchievementFromLocalDB(SHOWACHIEVEMENT);
	}

	private void requestPerformance() {
		queryAchievementFromLocalDB(SHOWPERFORMANCE);
	}

	private void setFirstGridViewData(List<AchievementEntity> data) {
		// An empty list is only logged and is still installed, so the grid shows no cells. A null
		// list would throw here, and the caller's catch would log it.
		if(data.size() == 0){
			HLog.e(tag, "setFirstGridViewData data size=0");
		}
		FirstGridViewAdapter adapter = new FirstGridViewAdapter(data);
		firstGridView.setAdapter(adapter);
	}
	
	private void setSecondGridViewData(List<AchievementEntity> data) {
		if(data.size() == 0){
			HLog.e(tag, "setSecondGridViewData data size=0");
		}
		SecondGridViewAdapter adapter = new SecondGridViewAdapter(data);
		secondGridView.setAdapter(adapter);
	}
	
	/**
	 * Splits the text at its first newline. The text before it gets color1 and size1, the text
	 * after it gets color2 and size2, and the newline itself is left unstyled. For "Title\nDesc",
	 * index is 5, so the first spans cover 0..5 and the second 6..10. Text without a newline is
	 * logged and returned unstyled. Color.parseColor throws on a malformed color string.
	 */
	private Spannable handleSpannableString(String sourceString,String color1, String color2,int size1,int size2) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(sourceString);
		CharacterStyle colorStyle1= new ForegroundColorSpan(Color.parseColor(color1));
		CharacterStyle colorStyle2= new ForegroundColorSpan(Color.parseColor(color2));
		// Sizes arrive in dp and are converted to whole pixels by truncation; for example, 16dp at
		// density 2.0 gives 32px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,size1,dMetrics);
		CharacterStyle sizeStyle1= new AbsoluteSizeSpan(px);
		px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size2,dMetrics);
		CharacterStyle sizeStyle2= new AbsoluteSizeSpan(px);
		int index = sourceString.indexOf("\n");
		int length = sourceString.length();
		if(index == -1){
			Log.e(tag, "sourceString不包含换行符");
		}
		else{
			spannable.setSpan(colorStyle1,0,index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(sizeStyle1,0,index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(colorStyle2,index+1,length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(sizeStyle2,index+1,length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
	
	/**
	 * Concatenates two strings and styles each part separately. This overload is picked by its
	 * argument order (strings, sizes, colors) and passes sizes as dip directly through
	 * AbsoluteSizeSpan(size, true). For counts "12" and unit "km", the first spans cover 0..2 and
	 * the second 2..4.
	 */
	private Spannable handleSpannableString(String sourceString1,String sourceString2, int size1,int size2,String color1, String color2) {
		SpannableStringBuilder spannable = new SpannableStringBuilder(sourceString1+sourceString2);
		CharacterStyle colorStyle1= new ForegroundColorSpan(Color.parseColor(color1));
		CharacterStyle colorStyle2= new ForegroundColorSpan(Color.parseColor(color2));
		CharacterStyle sizeStyle1= new AbsoluteSizeSpan(size1,true);
		CharacterStyle sizeStyle2= new AbsoluteSizeSpan(size2,true);
	
		int length1 = sourceString1.length();
		int length2 = sourceString2.length();
		spannable.setSpan(sizeStyle1,0,length1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(colorStyle1,0,length1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(sizeStyle2,length1,length1+length2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(colorStyle2,length1,length1+length2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	
	private void queryAchievementFromLocalDB(final int layoutType) {
		StringBuilder stringBuilder = new StringBuilder();
		// The two queries differ only in the module_id bound at 2000. An unknown layoutType leaves
		// the SQL empty and updates neither grid.
		switch (layoutType) {
		case SHOWACHIEVEMENT:
			stringBuilder.append("select module_id,module_title,module_description,counts,doublecounts,unit,module_icon,update_time,expand1,expand2,expand3,showflag from v40_achievement_info where module_id < 2000 and showflag='1'");
			break;
		case SHOWPERFORMANCE:
			stringBuilder.append("select module_id,module_title,module_description,counts,doublecounts,unit,module_icon,update_time,expand1,expand2,expand3,showflag from v40_achievement_info where module_id >= 2000 and showflag='1'");
			break;
		default:
			break;
		}
		List<AchievementEntity> datalist = new ArrayList<AchievementEntity>();
		try {
			// Any exception from the query or from building the adapter lands in the catch below
			// and is only logged, so the affected grid keeps whatever adapter it had.
			datalist = AchievementTools.getAchievementEntityList(dbOperator,stringBuilder.toString());
			switch (layoutType) {
			case SHOWACHIEVEMENT:
				setFirstGridViewData(datalist);
				break;
			case SHOWPERFORMANCE:
				setSecondGridViewData(datalist);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			HLog.e(tag, "queryAchievementFromLocalDB error");
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an empty JSON object as the downlinkReqStr parameter in a GET to the configured
	 * achievement URL. A successful body goes to handleAchievementData; a failure is logged along
	 * with its stack trace.
	 */
	private void requestAchievementFromServer() {
		String requestBaseUrl = Config.getAchievementUrl();
		JSONObject json = new JSONObject();
		AsyncHttpClient httpClient =SOSApplication.getGlobalHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("downlinkReqStr", json.toString());
		httpClient.get(mContext, requestBaseUrl, requestParams,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				handleAchievementData(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				HLog.e(tag, "requestAchievement fail");
				throwable.printStackTrace();
			}
		});
	}
	
	/**
	 * Calls the same URL with the same empty payload as requestAchievementFromServer, but hands
	 * the body to handlePerformanceData instead.
	 */
	private void requestPerformanceFromServer() {

		String requestBaseUrl = Config.getAchievementUrl();
		JSONObject json = new JSONObject();
		AsyncHttpClient httpClient =SOSApplication.getGlobalHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("downlinkReqStr", json.toString());
		httpClient.get(mContext, requestBaseUrl, requestParams,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				handlePerformanceData(responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				HLog.e(tag, "requestAchievement fail");
				throwable.printStackTrace();
			}
		});
		}

	private class CommonOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the back view finishes the activity; any other view that shares this listener
			// is ignored.
			if (v == go_back) {
				finish();
			}
		}
	}

	/**
	 * Cell styling for the first grid: a black 16dp title over a grey 12dp description, a 30dp
	 * count beside a 12dp unit (both black), and a 50dp square icon.
	 */
	private class FirstGridViewAdapter extends BaseAdapter {
		int dataSize = 0;
		List<AchievementEntity> datalist;
		String colorString1 = "#000000";
		String colorString2 = "#808080";
		int fontSize1 = 16;
		int fontSize2 = 12;
		int fontSize3 = 30;
		int fontSize4 = 12;
		int drawableWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,dMetrics);
		public FirstGridViewAdapter(List<AchievementEntity> list) {
			datalist = list;
			// The padding entry is appended to the caller's list itself, not a copy, and that same
			// list is published to achievementDataList. With 5 entries the list grows to 6 and
			// getCount returns 6. An empty list is even, so no get(-1) happens.
			achievementDataList = list;
			dataSize = datalist.size();
			// pad to an even count with an invisible placeholder cell
			if (dataSize % 2 != 0) {
				// The placeholder copies the last entry's texts and count so the hidden cell holds
				// content of the same kind. Module id -1 is the marker the item view checks.
				AchievementEntity entity = new AchievementEntity();
				AchievementEntity tempentity = datalist.get(dataSize-1);
				entity.setModuleId(-1);
				entity.setModuleTitle(tempentity.getModuleTitle());
				entity.setModuleDescribtion(tempentity.getModuleDescribtion());
				entity.setUnit(tempentity.getUnit());
				entity.setCounts(tempentity.getCounts());
				datalist.add(entity);
				dataSize++;
			}
		}

		public int getCount() {
			return dataSize;
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View root;
			// Cell views are reused, so every field and the visibility must be set on each bind,
			// not only on new inflations.
			if (convertView == null) {
				root = LayoutInflater.from(mContext).inflate(R.layout.achievement_item, null);
			} else {
				root = convertView;
			}
			handleFirstGridViewItemView(root,datalist.get(position));
			return root;
		}
		
		private void handleFirstGridViewItemView(View root,AchievementEntity entity) {
			TextView topTextView = (TextView) root.findViewById(R.id.topText);
			TextView bottomTextView = (TextView) root.findViewById(R.id.bottomText);
			Drawable drawable = AchievementTools.getDrawableByModuleId(mContext, entity.getModuleId());
			// setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to a
			// drawableWidth square before it is attached on the left.
			drawable.setBounds(0, 0, drawableWidth, drawableWidth);
			topTextView.setCompoundDrawables(drawable, null, null, null); //设置左图标
			topTextView.setCompoundDrawablePadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,dMetrics)); // 设置图片和text之间的间距
			String title = entity.getModuleTitle();
			String describtion = entity.getModuleDescribtion();
			String counts = String.valueOf(entity.getCounts());
			String unit = entity.getUnit();
			Spannable spannable1 = handleSpannableString(title+"\n"+describtion,colorString1,colorString2,fontSize1,fontSize2);
			topTextView.setText(spannable1);
			Spannable spannable2 = handleSpannableString(counts,unit,fontSize3,fontSize4,colorString1,colorString1);
			bottomTextView.setText(spannable2);
			// Visibility is set in both branches because a recycled view may last have shown the
			// placeholder. INVISIBLE keeps the cell's space in the layout, unlike GONE.
			if(entity.getModuleId() == -1){
				topTextView.setVisibility(View.INVISIBLE);
				bottomTextView.setVisibility(View.INVISIBLE);
			} else {
				topTextView.setVisibility(View.VISIBLE);
				bottomTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Cell styling for the second grid: the title is plain text, the icon is a 15dp square, and
	 * the count and unit are both #333333.
	 */
	private class SecondGridViewAdapter extends BaseAdapter {
		int dataSize = 0;
		List<AchievementEntity> datalist;
		String colorString1 = "#333333";
		int fontSize3 = 30;
		int fontSize4 = 12;
		int drawableWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15,dMetrics);
		public SecondGridViewAdapter(List<AchievementEntity> list) {
			datalist = list;
			// Pads the list in place exactly like FirstGridViewAdapter and publishes it to
			// performanceDataList for the second click listener.
			performanceDataList = list;
			dataSize = datalist.size();
			// pad to an even count with an invisible placeholder cell
			if (dataSize % 2 != 0) {
				AchievementEntity entity = new AchievementEntity();
				AchievementEntity tempentity = datalist.get(dataSize-1);
				entity.setModuleId(-1);
				entity.setModuleTitle(tempentity.getModuleTitle());
				entity.setModuleDescribtion(tempentity.getModuleDescribtion());
				entity.setUnit(tempentity.getUnit());
				entity.setCounts(tempentity.getCounts());
				datalist.add(entity);
				dataSize++;
			}
		}

		public int getCount() {
			return dataSize;
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View root;
			if (convertView == null) {
				root = LayoutInflater.from(mContext).inflate( R.layout.performence_item, null);
			} else {
				root = convertView;
			}
			handleSecondGridViewItemView(root,datalist.get(position));
			return root;
		}
		
		/**
		 * Same binding as the first grid, except the top text is the bare title with no
		 * description span.
		 */
		private void handleSecondGridViewItemView(View root,AchievementEntity entity){
			TextView topTextView = (TextView) root.findViewById(R.id.topText);
			TextView bottomTextView = (TextView) root.findViewById(R.id.bottomText);
			Drawable drawable = AchievementTools.getDrawableByModuleId(mContext, entity.getModuleId());
			drawable.setBounds(0, 0, drawableWidth, drawableWidth);
			topTextView.setCompoundDrawables(drawable, null, null, null); //设置左图标
			topTextView.setCompoundDrawablePadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,dMetrics)); // 设置图片和text之间的间距
			String title =entity.getModuleTitle();
			String counts = String.valueOf(entity.getCounts());
			String unit = entity.getUnit();
			topTextView.setText(title);
			Spannable spannable2 = handleSpannableString(counts,unit,fontSize3,fontSize4,colorString1,colorString1);
			bottomTextView.setText(spannable2);
			if(entity.getModuleId() == -1){
				topTextView.setVisibility(View.INVISIBLE);
				bottomTextView.setVisibility(View.INVISIBLE);
			} else {
				topTextView.setVisibility(View.VISIBLE);
				bottomTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Looks up the tapped entry in the padded list shared by FirstGridViewAdapter. Tapping the
	 * placeholder's position returns the padding entry with module id -1. Exceptions are printed
	 * and swallowed.
	 */
	private class FirstGridViewOnitemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			try {
				int size = achievementDataList.size();
				if(position < size){
					AchievementEntity entity = achievementDataList.get(position);
					TextView countTextView = (TextView) view.findViewById(R.id.bottomText);
					String counts = countTextView.getText().toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors the first listener, but reads from performanceDataList, the padded list of the
	 * second grid.
	 */
	private class SecondGridViewOnitemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			try {
				int size = performanceDataList.size();
				if(position < size){
					AchievementEntity entity = performanceDataList.get(position);
					TextView countTextView = (TextView) view.findViewById(R.id.bottomText);
					String counts = countTextView.getText().toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleAchievementData(String responseString) {
		// TextUtils.isEmpty is true for both null and "", so either case is logged.
		if (TextUtils.isEmpty(responseString)) {
			HLog.e(tag, "handleAchievementData responseString is null");
		}
	}
	
	private void handlePerformanceData(String responseString) {
		if (TextUtils.isEmpty(responseString)) {
			HLog.e(tag, "handlePerformanceData responseString is null");
		}

	}
	
	private void initTest() {
	}
	
	@Override
	protected void onDestroy() {
		// Drops any queued reload and nulls the handler, so the null check in achievementChanged
		// sends nothing after destruction.
		if(myHandler != null){
			myHandler.removeCallbacksAndMessages(null);
			myHandler = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Created while the activity is constructed, so its messages are handled on the looper of the
	 * thread that built the activity. SHOWACHIEVEMENT reloads the first grid from the database;
	 * SHOWPERFORMANCE is received but does nothing.
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOWACHIEVEMENT:
				requestAchievement();
				break;
			case SHOWPERFORMANCE:
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void achievementChanged(int moudleId,String moduleTitle,int counts) {
	   switch (moudleId) {
	   // level module changed: reload the achievement grid
	   case AchievementTools.RedCircleLv:
		   if(myHandler != null){
			   myHandler.sendEmptyMessage(SHOWACHIEVEMENT);
		   }
		   break;
	   default:
			break;
	   }
	}
}
