/*
 * Dialog-style screen with two choices: tv_loc returns result code 23 with "loc" set to true,
 * while tv_cancel only closes.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.userdefined.BaseActivity;

public class SelectUsedActivity extends BaseActivity implements View.OnClickListener{
    private TextView mLaterText;
    private TextView mLocText;
    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mLocText = (TextView)findViewById(R.id.tv_loc);
        mLaterText = (TextView)findViewById(R.id.tv_cancel);
        mLocText.setOnClickListener(this);
        mLaterText.setOnClickListener(this);
    }

    @Override
    public int getLayout() {
        return R.layout.customer_used_alert_dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_loc:
                Intent intent = new Intent();
                intent.putExtra("loc", true);
                // The caller tells this choice apart by code 23 and the "loc" extra.
                setResult(23, intent);
                finish();
                break;
            case R.id.tv_cancel:
                // No result is set here, so the caller gets the default cancelled result.
                finish();
                break;
        }
    }
}
