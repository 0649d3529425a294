/*
 * Shows a single notice passed in through the launching Intent, then marks it read locally and,
 * for notices of type "notice", reports the read status to the push service before clearing the
 * status-bar notification. onCreate reads the extras, fills the title and content views bound in
 * initView, and then calls updateNoticeData. Both exit paths set the same result code so the
 * caller can refresh its list, and the toolbar back path also returns the list position.
 */
package com.talnodex.userdefined.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.pushreceiver.MyNotification;
import com.ixnofen.push.api.PushApi;
import com.ixnofen.push.api.Type;

/**
 * 公告
 * 
 */
public class NoticeDetailActivity extends BaseActivity
{
    private static final String TAG = "PublizeDetailActivity";

    
    private TextView publize_details_content;
    private TextView publize_details_title;
    
    private Intent intent;
    private String id;
    private String noticeType;
    private String noticeTile;
    private String noticeContent;
    private String code;
    
    private int index;
    private NoticeDataManager noticeDataManager;
    
    /**
     * Result code set by both doBack and onKeyDown, so the caller must compare against this same
     * value.
     */
    private static final int MARK_READED_PUBLIZE = 0x2329;

    @Override
    public int getLayout()
    {
        return R.layout.activity_publize_detail;
    }

    @Override
    public void initView()
    {
        publize_details_content = (TextView)findViewById(R.id.publize_details_content);
        publize_details_title = (TextView)findViewById(R.id.publize_detail_title);

        leftImgBtn  =   (ImageView)findViewById(R.id.top_left_imgBtn);
        leftImgBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doBack();
            }
        });
        topTitle = (TextView)findViewById(R.id.top_activity_name);
        topTitle.setText("公告详情");
        
        findViewById(R.id.top_right_btn).setVisibility(View.GONE);
    }

    @Override
    public void initData()
    {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        intent = getIntent();
        // Defaults to 1 when the caller sends no "position" extra, and the value is returned
        // unchanged by doBack.
        index = intent.getIntExtra("position", 1);
        code = intent.getStringExtra("code");
        
        id = intent.getStringExtra("id");
        noticeType = intent.getStringExtra("noticeType");
        noticeTile = intent.getStringExtra("noticeTile");
        noticeContent = intent.getStringExtra("noticeContent");

        // An empty title or the literal text "null" is replaced with the placeholder title. A
        // missing extra (null) fails both checks and is passed to setText as it is.
        if ("".equals(noticeTile) || "null".equals(noticeTile))
        {
            noticeTile = "无公告标题";
        }

        // These views are assigned in initView, so they must already be bound by the time
        // super.onCreate returns.
        publize_details_title.setText(noticeTile);
        publize_details_content.setText(noticeContent);
        noticeDataManager = new NoticeDataManager(context);
        updateNoticeData();
    }
    
    @Override
	public void doBack() {
    	
		// Returns the row index the caller passed in, so the caller can update that row.
		Intent intent = new Intent();
		intent.putExtra("position", index);
		this.setResult(MARK_READED_PUBLIZE, intent);

		super.doBack();
	}
    
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key sets the result with an Intent that carries no position extra,
		// then defers to the superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			this.setResult(MARK_READED_PUBLIZE, intent);
		}

		return super.onKeyDown(keyCode, event);
	}
   
	
	private void updateNoticeData()
	{
		// 更改列表阅读状态
		NoticeDataManager noticeDataManager1 = new NoticeDataManager(context);
		// Writes the read status into the local notice table by id, whatever the noticeType is.
		noticeDataManager1.updateNotice(Type.TypeMsgStatus.READED.getValue(), id);
		
		//向后台发送已读
		HLog.i(TAG, "pushApi readMessage begin");
		// Needs the noticeType extra to be present. Only type "notice" is reported to the server,
		// keyed by the code extra and the stored user id.
		if(noticeType.equals("notice")){
			PushApi.sendMessageStatus(context, PersistentSharedConfig.getUserId(context), 
					Type.TypeTopics.NOTICE, code, Type.TypeMsgStatus.READED);
		}
		
		// 清除通知
		MyNotification.updatePushView(context, false);
	}
	
	
}
