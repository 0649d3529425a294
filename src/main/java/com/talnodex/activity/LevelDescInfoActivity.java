/*
 * Shows the user's level, its rank name, the points accumulated and the points still needed for
 * the next level. The data is read once from IntegralHelper.getIntegralReward while the views are
 * set up, and the back button closes the page. When no summary is returned, both text views keep
 * the text from the layout.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.entity.RewardSummary;
import com.talnodex.enums.IntegralLevelEnum;
import com.talnodex.userdefined.integral.IntegralHelper;

/**
 * 个人积分页面
 */
public class LevelDescInfoActivity extends Activity implements View.OnClickListener {
    public static final int SELF_INTENT_REQUEST_CODE = 4640;
    private TextView goBack;
    private RelativeLayout personRelativeLayout;
    private TextView todayTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_leveldesc);
        initView();
        initData();
    }

    private void initData() {
    }

    private void initView() {
        goBack = (TextView) findViewById(R.id.go_back);
        goBack.setOnClickListener(this);
        TextView mylevel = (TextView) findViewById(R.id.mylevel);
        TextView next_level_need = (TextView) findViewById(R.id.next_level_need);
        RewardSummary integralReward = IntegralHelper.getIntegralReward(this);
        // With no summary there is nothing to show, so the texts are not set at all.
        if (integralReward != null) {
            // The rank name is looked up in IntegralLevelEnum by the same level number, so level 3
            // shows "我的等级:Lv3 " followed by that level's rank.
            mylevel.setText("我的等级:Lv" + integralReward.getLevel() + " " + IntegralLevelEnum.getEnumByLevel(integralReward.getLevel()).getRank());
            // The next level is the current level plus one; for example, level 3 with 250 points
            // and 50 still needed reads "已累计250分,距离下一级Lv4还差50积分".
            next_level_need.setText("已累计" + integralReward.getIntegralCount() + "分,距离下一级Lv" + (integralReward.getLevel() + 1) + "还差" + integralReward.getNextLevelNeedIntegralCount() + "积分");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
        }
    }

}
