/*
 * Lets the user pick one product and returns it to the caller as the activity result. initData
 * creates a ProductHandler that reports back to this activity, attaches the adapter and asks for
 * the full product list. Each edit in the search box starts a keyword query. ProductHandler
 * delivers ready-made Messages through onHandlerListener; mHandler reads what to decide how to
 * handle each one and swaps the adapter's list. Tapping a row puts that Product under the "key"
 * extra and finishes with result code 3.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.ProductListAdapter;
import com.talnodex.dao.Product;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.ProductHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.widget.ClearEditText;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;

import java.util.List;

/**
 * Implements the list click, handler-result and text-watcher interfaces itself, so the activity is
 * the listener for all three.
 */
public class ProductListActivity extends BaseActivity implements  AdapterView.OnItemClickListener ,BaseHandler.IHandlerListener,TextWatcher{
    private TextView leftText,middText,rightText;

    private ProductHandler mProductHandler;

    private ListView mXListView;
    private PtrClassicDefaultFrameLayout mXListView_ptr;
    private ProductListAdapter mProductListAdapter;
    private ClearEditText mEdittext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void initData() {
        // The activity is passed in as the listener, so ProductHandler's results come back through
        // onHandlerListener.
        mProductHandler = new ProductHandler(context, this);
        mProductListAdapter = new ProductListAdapter(context);
        // mXListView has to be assigned already, so this relies on initView having run during
        // super.onCreate.
        mXListView.setAdapter(mProductListAdapter);
        mProductHandler.getProductList();

    }

    @Override
    public void initView() {

        // 1、标题栏的按钮
        leftText = (TextView) findViewById(R.id.top_left_text);
        leftText.setText("返回");
        leftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 标题栏的文字
        middText = (TextView) findViewById(R.id.top_activity_name);
        middText.setText("选择产品");

        rightText = (TextView) findViewById(R.id.top_right_text);
        rightText.setVisibility(View.GONE);
        mEdittext = (ClearEditText) findViewById(R.id.customer_search);
        mEdittext.addTextChangedListener(this);
        mXListView_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.listview_ptr);
        mXListView = (ListView) findViewById(R.id.listview);

        mXListView.setOnItemClickListener(this);//列表项监听
        // Pull-to-refresh is turned off; the data changes only through the initial load and
        // searches.
        mXListView_ptr.setPullRefreshEnable(false);

    }

    @Override
    public int getLayout() {
        return R.layout.activity_product_layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Product product =   mProductListAdapter.getItem(position);

        Intent intent = new Intent();
        // The Product is put straight into the intent under "key", so it must be a type an Intent
        // extra can carry.
        intent.putExtra("key",product);
        // Result code 3 is the fixed value the caller checks to recognise a chosen product.
        setResult(3,intent);
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every keystroke, including deletes; clearing the field sends an empty keyword
        // query.
        mProductHandler.getProductByKey(s.toString());
    }

    @Override
    public <T> void onHandlerListener(T t) {
        // The handler's result must itself be a Message, so the what codes come from
        // ProductHandler and not from this class.
        mHandler.sendMessage((Message) t);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case ProductHandler.GET_PRODUCT_DB:
                    // The full-list result and the search result both replace the adapter's list
                    // in the same way; what shows is whichever arrived last.
                    mProductListAdapter.setList((List<Product>) msg.obj);
                    mProductListAdapter.notifyDataSetChanged();
                    break;
                case ProductHandler.GET_PRODUCT_KEY:
                    mProductListAdapter.setList((List<Product>) msg.obj);
                    mProductListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };
}
