/*
 * Shows the operator's work records as a list that loads more records on demand. initData connects
 * MyOperatorRecordHandler to this activity and asks for the first page. The handler returns each
 * result through onHandlerListener as a Message, which is posted to sHandler and appended to the
 * adapter's list on the main thread. Tapping a row opens a dialog with the record's detail view,
 * or shows a toast when the record has none.
 */
package com.talnodex.worksummary.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.ActionLog;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.util.DynamicDetailView;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;

import java.util.List;

public class WorkSummaryActivity extends Activity implements
		View.OnClickListener ,LoadMoreListView.OnMoreRefreshListener , BaseHandler.IHandlerListener{

	private TextView btn_back;
	private ClassicLoadMoreListView sListView;
	private MyOperatorRecordAdapter sMyOperatorRecordAdapter;
    private DynamicDetailView dynamicDetailView;
    private MyOperatorRecordHandler mOperatorRecordHandler;
    private Dialog dialogContent;
    private LinearLayout noContentPromptLayout;

    /**
     * Created with the looper of the thread that constructs the activity, which is the main
     * thread. List and adapter updates therefore run there, whatever thread calls
     * onHandlerListener.
     */
    private Handler sHandler = new Handler(){
    	@Override
    	public void dispatchMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				List<MyOperatorRecord> list = (List<MyOperatorRecord>)msg.obj;
				// A page shorter than 10 records is taken as the last one and turns load-more off;
				// a page of 10 or more keeps it on.
				if (list.size() < 10) {
                    sListView.setPullLoadEnable(false);
                }else {
					sListView.setPullLoadEnable(true);
				}
				// Appends instead of replacing, so each page collects below the earlier ones in
				// the adapter's list.
				sMyOperatorRecordAdapter.getsMyOperatorRecordList().addAll(list);
				sMyOperatorRecordAdapter.notifyDataSetChanged();
                // The empty-content prompt appears only when no records have been loaded at all.
                if(sMyOperatorRecordAdapter.getCount() == 0){
                    noContentPromptLayout.setVisibility(View.VISIBLE);
                }else{
                    noContentPromptLayout.setVisibility(View.GONE);
                }
				break;
			default:
				break;
			}
    	}
    };


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_worksummary);
		// initView must run first, because initData attaches the adapter to the list view that
		// initView looks up.
		initView();
		initData();
	}

	
	private void initView() {
		sListView = (ClassicLoadMoreListView) this.findViewById(R.id.xListView);
		btn_back = (TextView) findViewById(R.id.top_left_text);
		btn_back.setText("工作");
        noContentPromptLayout = (LinearLayout)findViewById(R.id.no_content_prompt_layout);
		btn_back.setOnClickListener(this);
		((TextView) findViewById(R.id.top_right_text)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.top_activity_name)).setText("工作总结");
		sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		        // dynamicDetailView is set in initData, which runs right after initView in
		        // onCreate, so it exists before any row can be tapped.
		        popDialog(dynamicDetailView.getDetialView(sMyOperatorRecordAdapter.getsMyOperatorRecordList().get(position)));
		    }
		});
	}
	
	private void initData() {
        mOperatorRecordHandler = new MyOperatorRecordHandler(this);
        mOperatorRecordHandler.setmHandlerListener(this);
        // Passes null where WorkFailSummaryActivity passes itself as the edit listener.
        dynamicDetailView = new DynamicDetailView(getApplicationContext() , this , true ,null);
	    sMyOperatorRecordAdapter = new MyOperatorRecordAdapter(getApplicationContext() , dynamicDetailView);
		sListView.setAdapter(sMyOperatorRecordAdapter);
		sListView.setOnMoreRefreshListener(this);
		mOperatorRecordHandler.getOperRecordsByPage();
	}

    @Override
    protected void onResume() {
        super.onResume();
        ActionLog.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActionLog.onPause(this);
    }

    private void popDialog(View v) {
        // A record without a detail view gets a short toast saying it has no details yet.
        if(v == null){
            Toast.makeText(getApplicationContext(), "该记录暂时没有详情", Toast.LENGTH_SHORT).show();
        }else{
            // While a detail dialog is showing, further taps are ignored instead of stacking more
            // dialogs.
            if (dialogContent == null||!dialogContent.isShowing()) {
                dialogContent = new Dialog(this, R.style.DialogNoTitle);
                dialogContent.setTitle("详情");
                dialogContent.setContentView(v);
                dialogContent.setCanceledOnTouchOutside(true);

                Window dialogWindow = dialogContent.getWindow();
                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用

                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
                p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
                dialogWindow.setAttributes(p);
                dialogContent.show();
            }
        }
    }
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.top_left_text){
			finish();
		}
	}

	
 	/**
	 * 上拉加载更多
	 */
	@Override
	public void onMoreRefresh() {
	    // This only sends the request; the new rows arrive later through onHandlerListener and the
	    // case 1 branch of sHandler.
	    mOperatorRecordHandler.getOperRecordsByPage();
	}	
	
	/**
	 * 当listView被滑动时调用
	 */
	@Override
	public void onListViewScrolled() {

	}


    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <T> void onHandlerListener(T t) {
        // Callers must pass a Message; any other type makes this cast throw a ClassCastException.
        sHandler.sendMessage((Message)t);
    }

}
