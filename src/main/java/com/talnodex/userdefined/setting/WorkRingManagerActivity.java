/*
 * Lets the user choose one of three visibility levels for their own work ring posts and which
 * modules stay shown, then saves and reports the changes when the screen is left. initData
 * restores both settings from SharedPreferences keyed by the user id and builds one checkbox row
 * per module from WorkRingManagerHandler. finishHandler is reached from the top-left text or the
 * back key. It turns the unchecked boxes into a comma list of hidden module ids and the visible
 * check mark into a code of 0, 1 or 2. It stores and sends each only when it differs from what was
 * loaded, then closes the activity.
 */
package com.talnodex.userdefined.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.Modules;
import com.talnodex.server.WorkRingManagerHandler;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.Tools;
import com.talnodex.util.db.SharedPreferenceTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.activity_workring_layout)
public class WorkRingManagerActivity extends Activity {

    private WorkRingManagerHandler mWorkRingManagerHandler;

    @ViewInject(R.id.rl_open)
    private RelativeLayout mRLOpen;
    @ViewInject(R.id.rl_department)
    private RelativeLayout mRLDepartment;
    @ViewInject(R.id.rl_own)
    private RelativeLayout mRLOwn;
    @ViewInject(R.id.iv_open)
    private ImageView mIVOpen;
    @ViewInject(R.id.iv_department)
    private ImageView mIVDepartment;
    @ViewInject(R.id.iv_own)
    private ImageView mIVOwn;

    /**
     * One box per module in list order, each tagged with its module id; checked means shown and
     * unchecked means hidden.
     */
    private CheckBox[] checkBoxs;
    private LayoutInflater infalter;
    @ViewInject(R.id.ll_wm)
    private LinearLayout mLinearLayout;

    private Context mContext;
    @ViewInject(R.id.top_left_text)
    private TextView mLeftTv;
    @ViewInject(R.id.top_activity_name)
    private TextView mCenterTv;
    @ViewInject(R.id.top_right_text)
    private TextView mRightTv;
    /**
     * Hidden module ids as loaded at start, comma-separated without a trailing comma;
     * finishHandler compares its new list to this string.
     */
    private String circleShareModuleIds;
    /**
     * The visibility code loaded at start; an empty value means none of the three marks is
     * restored.
     */
    private String mSelfAuthType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
        mContext = getApplicationContext();
        // initView must come first because it creates the inflater that initData uses for each
        // module row.
        initView();
        initData();
    }

    @SuppressLint("NewApi")
    private void initData() {
        mWorkRingManagerHandler = new WorkRingManagerHandler(mContext);

        //从本地SharedPreference获取authType的值.
        String authTypeKey = PersistentSharedConfig.getUserId(mContext) + "_selfAuthType";
        mSelfAuthType = SharedPreferenceTools.getInstance(mContext).getCache(authTypeKey);
        if (!"".equals(mSelfAuthType)) {
            // Each mark's tag in the layout has to equal the code finishHandler writes for it (0,
            // 1 or 2) for the cached code to reselect the same option.
            if (mIVOpen.getTag().equals(mSelfAuthType)) {
                setVisibility(R.id.iv_open);
            } else if (mIVDepartment.getTag().equals(mSelfAuthType)) {
                setVisibility(R.id.iv_department);
            } else if (mIVOwn.getTag().equals(mSelfAuthType)) {
                setVisibility(R.id.iv_own);
            }
        }

        final List<Modules> list = mWorkRingManagerHandler.initMenuInfo();
        circleShareModuleIds = SharedPreferenceTools.getInstance(mContext).getCache(PersistentSharedConfig.getUserId(mContext) + "_ModulesId");
        checkBoxs = new CheckBox[list.size()];

        TextView textview;
        CheckBox checkBox;
        int i = 0;
        for (Modules module : list) {
            View view = infalter.inflate(R.layout.workring_manager_item, null);
            textview = (TextView) view.findViewById(R.id.tv_modues);
            textview.setText(module.getText());
            checkBox = (CheckBox) view.findViewById(R.id.rb_status);
            checkBoxs[i] = checkBox;
            checkBoxs[i].setTag(module.getId());
            // Wrapping both sides in commas makes ids match as whole items: with the hidden list
            // "12,3", module 3 finds ",3," and is unchecked, while module 2 finds no ",2," and
            // stays checked.
            if(("," + circleShareModuleIds + ",").contains("," + module.getId() + ",")){
                checkBoxs[i].setChecked(false);
            }else{
                checkBoxs[i].setChecked(true);
            }

            // The divider goes only between rows, so three modules give row, line, row, line, row.
            if (i < list.size()) {
                i++;
                mLinearLayout.addView(view);
                if (i == list.size())
                    break;
                mLinearLayout.addView(drawLine());
            }
        }
    }

    public View drawLine() {
        View view = new View(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(this, 0.5f));
        layoutParams.setMargins(DeviceTools.dip2px(mContext, 10), 0, DeviceTools.dip2px(mContext, 10), 0);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(getResources().getColor(R.color.line));
        return view;
    }

    private void initView() {
        mLeftTv.setText("返回");
        mCenterTv.setText(R.string.setting_work_ring);
        mRightTv.setVisibility(View.INVISIBLE);
        infalter = LayoutInflater.from(mContext);
    }
    @OnClick(R.id.top_left_text)
    private void onClick(View view) {
        finishHandler();
    }
    @OnClick(R.id.rl_open)
    private void onClickOpen(View view) {
        setVisibility(R.id.iv_open);
    }
    @OnClick(R.id.rl_department)
    private void onClickDepartMent(View view) {
        setVisibility(R.id.iv_department);
    }
    @OnClick(R.id.rl_own)
    private void onClickOwn(View view) {
        setVisibility(R.id.iv_own);
    }


    /**
     * Hides all three marks before showing the chosen one, so at most one is visible and
     * finishHandler can read the choice from visibility.
     */
    private void setVisibility(int id) {
        mIVOpen.setVisibility(View.GONE);
        mIVDepartment.setVisibility(View.GONE);
        mIVOwn.setVisibility(View.GONE);
        findViewById(id).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishHandler, which saves changes and finishes; super is not called
        // for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishHandler();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    private void finishHandler() {
        //隐藏的列表
        String modulesId = "";
        for (CheckBox checkbox : checkBoxs) {
            if (!checkbox.isChecked()) {
                String id = (String) checkbox.getTag();
                // Ids are appended in row order, so the same hidden set always gives the same
                // string for the comparison below.
                modulesId += id + ",";
            }
        }
        // 去掉最后一个","
        if (!modulesId.isEmpty()) {
            // Strips the trailing comma: unchecked modules 3 and 7 give "3,7," and then "3,7";
            // with none unchecked the list stays empty.
            modulesId = modulesId.substring(0, modulesId.length() - 1);
        }
        // 判断`circleShareModuleIds`和`modulesId`是否相等,不相等就存储并请求
        if (!circleShareModuleIds.equals(modulesId)) {
            //把最新的值存入本地SharedPreference.
            SharedPreferenceTools.getInstance(mContext).setCache(PersistentSharedConfig.getUserId(mContext) + "_ModulesId", modulesId);
            //把最新的值发送给服务器.
            mWorkRingManagerHandler.sendRequest(modulesId);
        }
        // The first visible mark decides the code; if none is visible the code stays empty and
        // nothing about it is saved or sent.
        String authType = "";
        // 通过visibility选择自己的authType的值;
        if (mIVOpen.getVisibility() == View.VISIBLE) {//公开
            authType = "0";
        } else if (mIVDepartment.getVisibility() == View.VISIBLE) {//部门
            authType = "1";
        } else if (mIVOwn.getVisibility() == View.VISIBLE) {//私有
            authType = "2";
        }
        //判断用户当前的authType和跟之前用户保存在SharedPreference里的authType值相等,相等不请求服务.
        if (!"".equals(authType) && !authType.equals(mSelfAuthType)) {
            String authTypeKey = PersistentSharedConfig.getUserId(mContext) + "_selfAuthType";
            //把最新的authType的值保存到SharedPreference.
            SharedPreferenceTools.getInstance(mContext).setCache(authTypeKey, authType);
            //发起请求到服务器.
            mWorkRingManagerHandler.sendRequestAuthType(authType);
        }
        // Finishes on every path, after any saves and requests have been started.
        finish();
    }
}
