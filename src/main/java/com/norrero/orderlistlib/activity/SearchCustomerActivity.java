/*
 * Searches CRM customers by keyword from the local database and lists them in pages of 20 in an
 * XListView, opening CustomManagerActivity for a tapped customer. The search button and the
 * keyboard action both restart at page 1. Pull-to-load either fetches the next page of the same
 * keyword or starts over when the text has changed. getData appends each page to the shared list
 * behind the adapter and turns load-more off on the last page.
 */
package com.norrero.orderlistlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.SearchCustomerAdapter;
import com.norrero.orderlistlib.been.Customer;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description 选择客户用的
 */
public class SearchCustomerActivity extends Activity {
    private TextView tv_go_back;
    private EditText et_search;
    private TextView tv_search;
    private TextView tv_no_data;
    private LinearLayout ll_result;
    private XListView listView;
    /**
     * Backing list shared with the adapter; searches clear it and getData only appends, so later
     * pages add to earlier ones.
     */
    private List<Customer> list = null;
    private SearchCustomerAdapter searchCustomerAdapter;
    private int page = 1;
    private int pageCount = 20;
    /**
     * One-element array read after each DAO call as the total page count; starts at 1.
     */
    private int[] totalPage = {1};
    private OrderDAO orderDAO;
    /**
     * Keyword of the current result set; onLoadMore compares the box against it to tell "next
     * page" from "new search".
     */
    private String searchKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_customer);
        tv_go_back = (TextView) findViewById(R.id.tv_go_back);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        listView = (XListView) findViewById(R.id.listview);
        tv_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(et_search.getWindowToken(), 0);//隐藏软件盘

                searchKeyword = et_search.getText().toString().trim();
                // Blank or all-space input does nothing, leaving the earlier results shown.
                if (!TextUtils.isEmpty(searchKeyword)) {
                    page = 1;
                    list.clear();
                    getData();
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // IME_NULL covers the hardware Enter key as well as the Done and Search actions.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(et_search.getWindowToken(), 0);//隐藏软件盘

                    searchKeyword = et_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        page = 1;
                        list.clear();
                        getData();
                        // The event counts as handled only when a search actually ran.
                        flag = true;
                    }
                }
                return flag;
            }
        });
        orderDAO = new OrderDAO(this);
        list = new ArrayList<>();
        searchCustomerAdapter = new SearchCustomerAdapter(this, list);
        listView.setAdapter(searchCustomerAdapter);
        // Only load-more is used; onRefresh is left empty.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setRefreshTime(getTime());
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                try {
                    String temp = et_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(temp)) {
                        // Text changed since the last search: restart at page 1 with an emptied
                        // list instead of appending a page of a different keyword.
                        if (!temp.equals(searchKeyword)) {
                            searchKeyword = temp;
                            page = 1;
                            list.clear();
                        } else {
                            page++;
                        }
                        getData();
                    } else {
                        // With no keyword the footer is stopped at once so it does not stay in its
                        // loading state.
                        listView.stopLoadMore();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The list index is position minus one, so position 0 maps to no customer; the
                    // resulting exception is caught and printed.
                    Customer customer = list.get(position - 1);
                    Intent intent = new Intent(SearchCustomerActivity.this, CustomManagerActivity.class);
                    intent.putExtra("accountID", customer.getCustomer_code());
                    intent.putExtra("account", customer.getName());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Fetches page `page` of `searchKeyword`, appends it, toggles the no-data view on the total
     * count held, then stops both list animations.
     */
    private void getData() {
        list.addAll(orderDAO.getCrmCustomer(page, pageCount, searchKeyword, totalPage));
        if (list.size() > 0) {
            searchCustomerAdapter.notifyDataSetChanged();
            tv_no_data.setVisibility(View.GONE);
            ll_result.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            ll_result.setVisibility(View.GONE);
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        // Load-more is off once the page just loaded equals the reported total, e.g. totalPage 3
        // after loading page 3.
        if (totalPage[0] == page) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }

    }

    /**
     * Formats the refresh-time label as month, day and 24-hour time, e.g. March 5 at 14:07 gives
     * "3月5日 14:07".
     */
    public String getTime() {
        Date data = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return String.format("%2$d月%3$d日 %1$tH:%1$tM", data,
                (calendar.get(Calendar.MONTH) + 1),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED to the caller, even after a customer was opened.
        setResult(RESULT_CANCELED);
        finish();
    }
}
