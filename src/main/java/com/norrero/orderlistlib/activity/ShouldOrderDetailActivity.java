/*
 * Loads one receivable item from the server by the "orderId" extra and lays it out as label/value
 * rows, then one row per product and a comments row. sync starts a background thread that posts
 * the reply to the main-thread handler. The handler sends a success message to refreshUI, which
 * parses the JSON in jsonFormat. The progress dialog opened in sync is dismissed for every message
 * the handler gets.
 */
package com.norrero.orderlistlib.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.data.DetailData;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.net.ServiceResponse;
import com.norrero.orderlistlib.util.DeviceTools;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.NumberUtils;
import com.norrero.orderlistlib.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* @Function : 应收账款明细的详情
 */
public class ShouldOrderDetailActivity extends BaseActivity
{
	/**
	 * up receives the header field rows; down receives the product rows followed by the comment
	 * row.
	 */
	private LinearLayout up, down;
	private View view2;  //底部细线
	/**
	 * Runs on the thread that created the activity, so UI changes from the network reply happen
	 * here, not on the worker thread.
	 */
	private Handler handler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			int mark = msg.what;
			switch (mark)
			{
				case ServerInteractive.GET_DATA_SUCCESS:
					refreshUI(msg);
					break;
			
				default:
					break;
			}
			// Dismissed for every message type, so a failure reply also ends the "please wait"
			// dialog.
			dismissProcessDialog();
		}
		
	};
	
	private void refreshUI(Message msg)
	{
		// The success message carries the raw response text in obj.
		String response = (String) msg.obj;
		jsonFormat(response);
	}
	
	@Override
	public void initView()
	{
		up = (LinearLayout) findViewById(R.id.up_ll);
		down = (LinearLayout) findViewById(R.id.down_ll);
		top_name.setText("详情");
		view2 = findViewById(R.id.view2);
	}
	
	@Override
	public void initData()
	{
		sync(getIntent().getStringExtra("orderId")); //应收账款订单id
	}
	
	@Override
	public int getLayout()
	{
		return R.layout.activity_order_detail;
	}
	
	/**
	 * @Function :同步服务器
	 * @return void
	 */
	private void sync(final String orderId)
	{
		// Without a network only a toast is shown: no dialog opens and no request is sent.
		if (NetworkUtil.isNetworkAvailable(this))
		{
			showProcessDialog("请稍后...");
			new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					new ServerInteractive(ShouldOrderDetailActivity.this).sendRequest(ServerInteractive.URL
							+ ServerInteractive.SERVICE_URL, getJson(orderId), handler, new ServiceResponse()
					{
						
						@Override
						public void onResponse(int responCode, String respon)
						{
							
						}
					});
				}
			}).start();
		}
		else
		{
			ToastUtils.showToast(this, getString(R.string.network_nnavailable));
		}
	}
	
	private JSONObject getJson(String orderId)
	{
		JSONObject jsb = null;
		try
		{
			jsb = new JSONObject();
			// Request body names the item by "receiveditemid" and the "receiveditem" method; the
			// "channel" value is sent as written.
			jsb.put("receiveditemid", orderId);
			jsb.put("channel", "andriod");
			jsb.put("method", "receiveditem");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsb;
	}
	
	//解析服务器返回的详情并填充界面
	private void jsonFormat(String respon)
	{
		try
		{
			String[] dataArr = DetailData.getShouldDetail();
			JSONObject json = new JSONObject(respon);
			// Only result 1 fills the screen; any other value shows the server's "message" text.
			int result = json.getInt("result");
			if (result == 1)
			{
				JSONObject detail = json.getJSONObject("data");
				// Blank values for these two keys make their rows show empty text whatever the
				// reply holds.
				detail.put("deliveryWarehouse", "");// 无
				detail.put("Salesman", "");// 无
				JSONArray jsa_products = detail.getJSONArray("products");
				Display display = DeviceTools.getScreenInfo(ShouldOrderDetailActivity.this);
				int width = display.getWidth();
				// One row per key from DetailData.getShouldDetail, in that order, labeled through
				// getDetailValue; missing keys show as empty text through optString.
				for (int i = 0; i < dataArr.length; i++)
				{
					View view;
					if (isPad)
					{
						view = View.inflate(this, R.layout.item_detail_up_pad, null);
					} else
					{
						view = View.inflate(this, R.layout.item_detail_up, null);
					}
					TextView bill = (TextView) view.findViewById(R.id.up_bill);
					TextView data = (TextView) view.findViewById(R.id.up_data);
					String key = DetailData.getDetailValue(dataArr[i]);
					bill.setText(key);
					data.setText(detail.optString(dataArr[i]));
					up.addView(view);
				}
				// 下半部分 products
				for (int y = 0; y < jsa_products.length(); y++)
				{
					// 获取jsonobject中的值
					final JSONObject jsObj = (JSONObject) jsa_products.get(y);
					final String productName = jsObj.optString("productName");
					String unit = jsObj.optString("unit");
					String price = jsObj.optString("price");
					String quantity = jsObj.optString("quantity");
					// 创建View对象
					View view = View.inflate(this, R.layout.item_detail_down, null);
					TextView down_name = (TextView) view.findViewById(R.id.down_name);
					TextView down_money = (TextView) view.findViewById(R.id.down_money);
					TextView down_weight = (TextView) view.findViewById(R.id.down_weight);
					Button down_watch = (Button) view.findViewById(R.id.down_watch);
					// Rows are numbered from 1, e.g. the first product shows "1、 " before its
					// name.
					down_name.setText(y+1+"、 "+productName);
					down_money.setText(NumberUtils.round(price));
					// Rounded quantity is followed directly by the unit text with no space.
					down_weight.setText(NumberUtils.round(quantity)+unit);
					// 查看详情
					down_watch.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							// 点击查看按钮执行的代码
							Intent it = new Intent(ShouldOrderDetailActivity.this, ShouldProductActivity.class);
							it.putExtra("product", jsObj.toString());
							startActivity(it);
						}
					});
					// 将view对象存入父布局中
					down.addView(view);
				}
				addCommentView(detail);//添加备注信息
				// The bottom divider appears only after a successful parse has filled the views.
				view2.setVisibility(View.VISIBLE);
			} else
			{
				Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	//添加备注信息
	private void addCommentView(JSONObject detail)
	{
		View view = View.inflate(this, R.layout.item_comment, null);
		TextView comment = (TextView) view.findViewById(R.id.comment);
		comment.setText(detail.optString("comments"));//备注
		down.addView(view);
	}
}
