/*
 * Screen for editing report subscriptions. The top drag grid shows subscribed items, and tapping
 * one removes it. The bottom grid shows types that can still be subscribed. Location and
 * customer-visit types are added at once; the other types open a radio dialog to choose a
 * dictionary entry. Every change goes through the ReportSubscription singleton and then
 * refreshView, which renotifies both grids and updates section visibility. A Handler lets the drag
 * grid switch the scroll view's touch interception.
 */
package com.talnodex.exreport.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customer.dao.DictInfo;
import com.talnodex.exreport.widget.RadioListAdapter;
import com.talnodex.exreport.widget.draggridview.DragGridView;
import com.talnodex.exreport.widget.draggridview.DragGridViewScrollView;
import com.talnodex.exreport.widget.draggridview.SubscribedItemsGridViewDragAdapter;
import com.talnodex.report.firstpage.ReportSubscription;
import com.talnodex.report.firstpage.SubscriptionItem;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ReportSubscribeActivity extends BaseActivity implements View.OnClickListener
{

	public final static String TAG = "ReportSubscribeActivity";
	/**
	 * Passed to setResult as the result code in doBack.
	 */
	public final static int INTENT_KEY_REQUESTCODE = 102;

	/**
	 * Receives messages from the drag grid: what 0 calls setInterceptTouchEvent(false) on the
	 * scroll view, what 1 calls it with true, and any other code is ignored.
	 */
	private Handler mDragGridViewHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				if (scrollView != null)
				{
					scrollView.setInterceptTouchEvent(false);
				}
				break;

			case 1:
				if (scrollView != null)
				{
					scrollView.setInterceptTouchEvent(true);
				}
				break;

			default:
				break;
			}
			;
		};
	};

	private TextView leftText;
	private TextView midText;
	private TextView rightText;
	private DragGridView subscribedGridView;
	private GridView canBeSubscribedGridView;
	private DragGridViewScrollView scrollView;

	private TextView add_report_item_title;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public void initData()
	{
	}

	@Override
	public void initView()
	{

		leftText = (TextView) findViewById(R.id.top_left_text);
		leftText.setText("报表");
		leftText.setOnClickListener(this);

		midText = (TextView) findViewById(R.id.top_activity_name);
		midText.setText("订阅");

		rightText = (TextView) findViewById(R.id.top_right_text);
		rightText.setVisibility(View.GONE);

		subscribedGridView = (DragGridView) findViewById(R.id.report_subscribed_gridview);

		subscribedGridView.setDragResponseMS(500);
		// The remove listener is handed to the adapter, so clicks on subscribed items reach
		// RemoveSubscriptedItemOnClickListerner.
		SubscribedItemsGridViewDragAdapter adapter = new SubscribedItemsGridViewDragAdapter(this,
				new RemoveSubscriptedItemOnClickListerner());

		subscribedGridView.setAdapter(adapter);

		canBeSubscribedGridView = (GridView) findViewById(R.id.report_can_be_subscribed_gridview);

		CanBeSubscriptedTypeGridAdapter gridAdapter = new CanBeSubscriptedTypeGridAdapter(this);
		canBeSubscribedGridView.setAdapter(gridAdapter);

		scrollView = (DragGridViewScrollView) findViewById(R.id.report_subscribed_top_scrview);

		// Registers the handler above so the grid's drag messages can switch scrollView's
		// interception; scrollView is assigned just before this.
		subscribedGridView.setOuterHandler(mDragGridViewHandler);

		add_report_item_title = (TextView) findViewById(R.id.add_report_item_title);
		// The title text has nine characters. The first three get 15dp in #666666 and the
		// remaining six get 12dp in #999999. The span bounds 0–3 and 3–9 must change if the text
		// changes.
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("已添加（点击删除）");
		CharacterStyle bigSizeStyle = new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				15, Tools.getDisplayMetrics(this)));
		CharacterStyle smallSizeStyle = new AbsoluteSizeSpan((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, Tools.getDisplayMetrics(this)));
		CharacterStyle colorStyle1 = new ForegroundColorSpan(Color.parseColor("#666666"));
		CharacterStyle colorStyle2 = new ForegroundColorSpan(Color.parseColor("#999999"));
		spannableStringBuilder.setSpan(bigSizeStyle, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(colorStyle1, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(smallSizeStyle, 3, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(colorStyle2, 3, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		add_report_item_title.setText(spannableStringBuilder);

		// Runs after both adapters are attached, because it reads their counts.
		setViewVisibility();
	}

	@Override
	public int getLayout()
	{
		return R.layout.report_subscribe;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_left_text:
			doBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void doBack()
	{
		// Returns INTENT_KEY_REQUESTCODE as the result code before closing.
		setResult(INTENT_KEY_REQUESTCODE);
		finish();
	}

	/**
	 * Shows the top image only when nothing is subscribed. Hides the can-be-subscribed section and
	 * divider when no types remain, and shows them again only if they were hidden.
	 */
	private void setViewVisibility()
	{
		BaseAdapter subscribedGridViewAdapter = (BaseAdapter) subscribedGridView.getAdapter();

		BaseAdapter canBeSubscribedGridViewAdapter = (BaseAdapter) canBeSubscribedGridView.getAdapter();
		RelativeLayout canBeSubscribedLayout = (RelativeLayout) findViewById(R.id.report_can_be_subscribed_layout);

		View topImageView = findViewById(R.id.report_subscribed_top_imgview);
		View divider=findViewById(R.id.divider);
		if (subscribedGridViewAdapter.getCount() == 0)
		{
			topImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			topImageView.setVisibility(View.GONE);
		}
		if (canBeSubscribedGridViewAdapter.getCount() == 0)
		{
			divider.setVisibility(View.GONE);
			canBeSubscribedLayout.setVisibility(View.GONE);

		}
		else if (canBeSubscribedLayout.getVisibility() == View.GONE)
		{
			divider.setVisibility(View.VISIBLE);
			canBeSubscribedLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both notifications must run before setViewVisibility. The type adapter reloads its list
	 * inside notifyDataSetChanged, so the counts read next are current.
	 */
	private void refreshView()
	{

		BaseAdapter subscribedGridViewAdapter = (BaseAdapter) subscribedGridView.getAdapter();
		BaseAdapter canBeSubscribedGridViewAdapter = (BaseAdapter) canBeSubscribedGridView.getAdapter();

		subscribedGridViewAdapter.notifyDataSetChanged();
		canBeSubscribedGridViewAdapter.notifyDataSetChanged();

		setViewVisibility();

	}

	/**
	 * Builds the labels in the same order as dicInfoList, so the tapped position picks its
	 * DictInfo. Choosing one subscribes type with that entry's code, refreshes both grids and
	 * closes the dialog.
	 */
	private void createRadioDialog(String title, final String type, final List<DictInfo> dicInfoList, int selectedIndex)
	{

		final Dialog dialog = new Dialog(this, R.style.DialogNoTitle);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.radio_dialog, null);

		// 设置对话框标题
		TextView tvHeader = (TextView) v.findViewById(R.id.tvTitle);
		tvHeader.setText(title);

		ListView lv = (ListView) v.findViewById(R.id.lvData);
		List<String> textList = new ArrayList<String>();
		for (DictInfo info : dicInfoList)
		{
			textList.add(info.getText());
		}
		final RadioListAdapter adapter = new RadioListAdapter(textList, selectedIndex, inflater);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				adapter.setSelectedIndex(position);
				DictInfo dictInfo = dicInfoList.get(position);
				ReportSubscription.getInstance(ReportSubscribeActivity.this.context).addSubscriptedItem(type,
						dictInfo.getCode());
				refreshView();
				dialog.dismiss();
			}
		});

		dialog.setContentView(v);
		dialog.show();

	}

	class CanBeSubscriptedItemOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{

			// The type string is the tag set in CanBeSubscriptedTypeGridAdapter.getView.
			String type = (String) v.getTag();

			// 区域及拜访不用选择
			// 其他类型需要选择
			if (type.equals(SubscriptionItem.TYPE_LOCATION) || type.equals(SubscriptionItem.TYPE_CUSTOMER_VISIT))
			{
				ReportSubscription.getInstance(context).addSubscriptedItem(type, null);

				refreshView();

			}
			else
			{
				String title = SubscriptionItem.getTypeText(type);

				// Refreshed before either getter below reads its list.
				ReportSubscription.getInstance(context).refreshNotSubscriptedCustomerDictInfos();

				List<DictInfo> dicInfoList;

				// New-customer types choose from their own list; every other type uses the
				// all-customer list.
				if (type.equals(SubscriptionItem.TYPE_NEW_CUSTOMER))
				{
					dicInfoList = ReportSubscription.getInstance(context).getNotSubscriptedNewCustomerDictInfos();
				}
				else
				{
					dicInfoList = ReportSubscription.getInstance(context).getNotSubscriptedAllCustomerDictInfos();
				}

				// Passes -1 as the initial selected index.
				createRadioDialog(title, type, dicInfoList, -1);

			}

		}
	}

	/**
	 * Lists the type strings that ReportSubscription reports as still available to subscribe.
	 */
	class CanBeSubscriptedTypeGridAdapter extends BaseAdapter
	{
		private Context context = null;

		private ArrayList<String> canBeSubscriptedTypeList = null;

		private CanBeSubscriptedItemOnClickListener onClickListener = new CanBeSubscriptedItemOnClickListener();

		public CanBeSubscriptedTypeGridAdapter(Context context)
		{
			canBeSubscriptedTypeList = ReportSubscription.getInstance(context).getCanBeSubscriptedTypeList();
			this.context = context;
		}

		/**
		 * Reloads the list from the singleton before notifying, so observers see the new count.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			canBeSubscriptedTypeList = ReportSubscription.getInstance(context).getCanBeSubscriptedTypeList();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return canBeSubscriptedTypeList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return canBeSubscriptedTypeList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.avaliable_subscription_item, null);
			}

			TextView text = (TextView) convertView.findViewById(R.id.text);

			String type = canBeSubscriptedTypeList.get(position);

			text.setText(SubscriptionItem.getTypeText(type));
			// One shared listener serves every cell and tells cells apart by the tag set below.
			// The tag is set again on each bind, so recycled cells carry their current type.
			text.setOnClickListener(onClickListener);

			text.setTag(type);
			return convertView;

		}
	}

	class RemoveSubscriptedItemOnClickListerner implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Expects the tapped view's tag to be the SubscriptionItem to delete.
			SubscriptionItem item = (SubscriptionItem) v.getTag();
			ReportSubscription.getInstance(context).deleteSubscriptedItem(item);

			refreshView();
		}
	}
}
