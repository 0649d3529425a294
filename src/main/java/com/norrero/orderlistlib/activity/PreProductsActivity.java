/*
 * Lists the fields of one product as label and value rows added to product_ll; the product arrives
 * as a JSON string in the "product" extra. DetailData gives the ordered JSON keys and a map from
 * each key to its label. Rows labelled with the main or auxiliary unit string use a layout with an
 * extra unit text, and all other rows use a plain two-text layout. The screen width read in
 * initView selects the pad layouts at 800 pixels or more, so initView must run before initData
 * builds the rows.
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

import java.util.Map;

import org.json.JSONObject;

public class PreProductsActivity extends BaseActivity {
	private LinearLayout product_ll;
	private int width;
	@Override
	public void initView() {
		product_ll= (LinearLayout) findViewById(R.id.product_ll);
		ImageView close= (ImageView) findViewById(R.id.close_iv);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Display display = DeviceTools.getScreenInfo(this);
		// Both row builders compare this width with 800 to choose between phone and pad layouts.
		width = display.getWidth(); // 屏幕宽（像素，如：480px）
	}

	@Override
	public void initData() {
		String product=getIntent().getStringExtra("product");
		updateUI(product);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_product;
	}
	private void updateUI( String product) {
		// If the product string does not parse, nothing is added and the exception is only
		// printed. An exception part way through keeps the rows that were already added.
		try {
			//创建一个基础的JSON对象
			JSONObject jsObj=new JSONObject(product);
			String[] key= DetailData.getPreProductsKey();
			Map<String, String> kv= DetailData.getPreProductKeyValue();
			for (int i=0;i<key.length;i++)
			{
				View view=null;
				// The label for this key. The key order from getPreProductsKey sets the row order.
				String txt=kv.get(key[i]);
				// The main and auxiliary unit rows also show a unit read from "unitofMeasure" or
				// "nHAuxiliaryUnit". All values, units included, use
				// optString, so a missing key shows empty text.
				if (getResources().getString(R.string.main_unit).equals(txt))
					view=buildView(txt, jsObj.optString(key[i]),jsObj.optString("unitofMeasure"));
				else
				if (getResources().getString(R.string.other_unit).equals(txt))
					view=buildView(txt, jsObj.optString(key[i]),jsObj.optString("nHAuxiliaryUnit"));
				else
				{
					// Every other key becomes a plain label and value row.
					view=setOrderTypeView(txt,jsObj.optString(key[i]));
				}
				product_ll.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private View setOrderTypeView(String txt, String value) {
		View view;
		// Widths of 800 pixels or more use the pad layout. Both layouts must contain up_bill and
		// up_data.
		if (width>=800){
			//pad 布局
			view = View.inflate(PreProductsActivity.this,
					R.layout.item_detail_up_pad, null);
		}else{
			view = View.inflate(PreProductsActivity.this,
					R.layout.item_detail_up, null);
		}
		TextView bill = (TextView) view.findViewById(R.id.up_bill);
		TextView data = (TextView) view.findViewById(R.id.up_data);
		bill.setText(txt);
		data.setText(value);
		return view;
	}
	private View buildView(String txt, String value,String unitStr) {
		View view;
		// Uses the same 800-pixel split as setOrderTypeView. Both item layouts must contain
		// item_product_name, item_product_data and unit.
		if (width>=800){
			//pad 布局
			view = View.inflate(PreProductsActivity.this,
					R.layout.item_product_pad, null);
		}else{
			view = View.inflate(PreProductsActivity.this,
					R.layout.item_product, null);
		}
		TextView item_product_name=(TextView) view.findViewById(R.id.item_product_name);
		TextView item_product_data=(TextView) view.findViewById(R.id.item_product_data);
		TextView unit= (TextView) view.findViewById(R.id.unit);
		unit.setText(unitStr);
		item_product_name.setText(txt);
		item_product_data.setText(value);
		return view;
	}
}
