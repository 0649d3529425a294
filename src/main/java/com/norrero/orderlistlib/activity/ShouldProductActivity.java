/*
 * Shows the fields of one receivable product, passed as JSON text in the "product" extra by
 * ShouldOrderDetailActivity. Each key from DetailData.getShouldProductDetail becomes a labeled
 * row. The quantity row uses a separate layout with a unit label, the four money fields are
 * rounded with NumberUtils.round, and other fields are shown as is. The data and unit fields point
 * at views inside the row just built, so each setText must follow the call that creates its row.
 */
package com.norrero.orderlistlib.activity;

import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.data.DetailData;
import com.norrero.orderlistlib.util.DeviceTools;
import com.norrero.orderlistlib.util.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Function :应收账款商品的详情
 */
public class ShouldProductActivity extends BaseActivity
{
	private LinearLayout product_ll;
	/**
	 * Set by setOrderTypeView and buildView to the value and unit views of the latest row, then
	 * written by JsonFormat.
	 */
	private TextView data,unit;
	private int width;
	@Override
	public void initView()
	{
		product_ll = (LinearLayout) findViewById(R.id.product_ll);
		ImageView close = (ImageView) findViewById(R.id.close_iv);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		Display display = DeviceTools.getScreenInfo(this);
		width = display.getWidth();
	}
	
	@Override
	public void initData()
	{
		String product = getIntent().getStringExtra("product");
		JsonFormat(product);
	}
	
	@Override
	public int getLayout()
	{
		return R.layout.activity_product;
	}

	private void JsonFormat(String product)
	{
		try
		{
			JSONObject jsObj = new JSONObject(product);
			//将key的字段拿出来
			String[] key = DetailData.getShouldProductDetail();
			for (int i = 0; i < key.length; i++)
			{
				View view;
				String key_product = DetailData.getDetailValue(key[i]);
				// The quantity row is matched by comparing the label to the R.string.num resource,
				// not a literal.
				if (getResources().getString(R.string.num).equals(key_product))
				{
					view = buildView(key_product, jsObj, key, i);
					// unit was just assigned by buildView, so this writes into the new quantity
					// row.
					unit.setText(jsObj.optString("unit"));//单位
				} 
				else if ("应收单价".equals(key_product)) 
				{
					view = setOrderTypeView(key_product);
					// Price and amount rows show rounded numbers; the following branches do the
					// same for receivable amount, freight and rebate.
					data.setText(NumberUtils.round(jsObj.optString(key[i])));
				} else if ("应收金额".equals(key_product)) 
				{
					view = setOrderTypeView(key_product);
					data.setText(NumberUtils.round(jsObj.optString(key[i])));
				} else if ("运费金额".equals(key_product)) 
				{
					view = setOrderTypeView(key_product);
					data.setText(NumberUtils.round(jsObj.optString(key[i])));
				} else if ("返利金额".equals(key_product)) 
				{
					view = setOrderTypeView(key_product);
					data.setText(NumberUtils.round(jsObj.optString(key[i])));
				} else
				{
					view = setOrderTypeView(key_product);
					// Unlisted fields are shown as raw text, empty when the key is absent.
					data.setText(jsObj.optString(key[i]));
				}
				product_ll.addView(view);
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	//订单的类型
	private View setOrderTypeView(String key_product)
	{
		View view;
		if (isPad)
		{
			view = View.inflate(this, R.layout.item_detail_up_pad, null);
		}else
		{
			view = View.inflate(this, R.layout.item_detail_up, null);
		}
		TextView bill = (TextView) view.findViewById(R.id.up_bill);
		// Overwrites the shared data field, so the caller's next setText targets this row.
		data = (TextView) view.findViewById(R.id.up_data);
		bill.setText(key_product);
		return view;
	}
	
	//组装view
	private View buildView(String key_product, JSONObject jsObj, String[] key, int position)
	{
		View view;
		if (isPad)
		{
			view = View.inflate(this, R.layout.item_product_pad, null);
		}else
		{
			view = View.inflate(this, R.layout.item_product, null);
		}
		TextView item_product_name = (TextView) view.findViewById(R.id.item_product_name);
		TextView item_product_data = (TextView) view.findViewById(R.id.item_product_data);
		unit = (TextView) view.findViewById(R.id.unit);
		item_product_name.setText(key_product);
		// Quantity is rounded before display; its unit goes in the separate unit view.
		item_product_data.setText(NumberUtils.round(jsObj.optString(key[position])));
		return view;
	}
}
