/*
 * Shows a paged list of integral reward records. initData loads the page at offset 0 through the
 * DAO and attaches it to the list view through the adapter. Each load-more request from the list
 * raises currentOffset by 10 and fetches the next page. That page is appended to the list the
 * adapter returns, and a null or empty page ends paging through stopNoMore.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.IntegralRecordAdapter;
import com.talnodex.entity.IntegralReward;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;

import java.util.List;

/**
 * 积分流水
 */
public class IntegralRecordActivity extends Activity implements View.OnClickListener {
    public static final int SELF_INTENT_REQUEST_CODE = 4640;
    private TextView goBack;
    private RelativeLayout personRelativeLayout;
    private TextView todayTask;
    /**
     * Offset of the last page requested. It starts at 0 to match the page loaded in initData, so
     * the second request asks for offset 10 and the third for 20.
     */
    public int currentOffset = 0;
    private ClassicLoadMoreListView xListView;
    private IntegralReward.IntegralRewardDao integralRewardDao;
    private IntegralRecordAdapter integralRecordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_record);
        // initView must run first, because initData attaches the adapter to xListView, which
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {
        goBack = (TextView) findViewById(R.id.go_back);
        goBack.setOnClickListener(this);
        xListView = (ClassicLoadMoreListView) findViewById(R.id.xListView);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Turns on pull-to-load so that onMoreRefresh is triggered when the user reaches the
        // footer.
        xListView.setPullLoadEnable(true);
        xListView.setFooterVisible();

    }

    private void initData() {
        integralRewardDao = new IntegralReward.IntegralRewardDao(this);
        // The first page is loaded here at offset 0, and later pages are appended to this
        // adapter's list.
        integralRecordAdapter = new IntegralRecordAdapter(getApplicationContext(), integralRewardDao.getIntegralRewardsByPage(0));
        xListView.setAdapter(integralRecordAdapter);
        xListView.setOnMoreRefreshListener(new LoadMoreListener());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
        }
    }

    class LoadMoreListener implements LoadMoreListView.OnMoreRefreshListener {

        public LoadMoreListener() {
        }

        @Override
        public void onListViewScrolled() {

        }

        @Override
        public void onMoreRefresh() {
            // The offset is advanced before the query and is not rolled back, so it stays advanced
            // even when the page comes back empty.
            currentOffset += 10;
            List<IntegralReward> nextIntegralRewardList = integralRewardDao.getIntegralRewardsByPage(currentOffset);
            // A null or empty page means nothing is left; stopNoMore ends paging and the adapter
            // is left untouched.
            if (nextIntegralRewardList == null || (nextIntegralRewardList != null && nextIntegralRewardList.size() < 1)) {
                xListView.stopNoMore();
            } else {
                List<IntegralReward> integralRewardList = integralRecordAdapter.getIntegralRewardList();
                // New rows are appended to the list returned by getIntegralRewardList, and
                // notifyDataSetChanged then redraws the list with the added rows.
                integralRewardList.addAll(nextIntegralRewardList);
                integralRecordAdapter.notifyDataSetChanged();
            }

        }
    }
}
