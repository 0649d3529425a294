/*
 * Shows one sales customer's details in a three-tab pager (data, related, visit records) and
 * drives the visit flow from its buttons. The customer is loaded by the "code" intent extra, and
 * each fragment gets it as the "customer" parcelable. Starting a visit may go through a
 * label-selection screen, then a location screen, then the visiting screen; onActivityResult
 * chains these steps using request codes 23, 102 and the visiting screen's code. Visit-state
 * changes are tracked in isVisitComplete and isVisitStateChanged, so that finishHandler can return
 * an "update" result to the caller. Swipes reported by IndexViewPager slide the middle layout up
 * or down and fade the title bar.
 */
package com.talnodex.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.MainPagerAdapter;
import com.talnodex.dao.PointInfo;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.fragment.BaseFragment;
import com.talnodex.fragment.CustomerDataFragment;
import com.talnodex.fragment.CustomerMsgFragment;
import com.talnodex.fragment.CustomerRelatedFragment;
import com.talnodex.log.HLog;
import com.talnodex.server.CustomerVisitHandler;
import com.talnodex.server.VisitingHandler;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.ImageTools;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.CalendarDialog;
import com.talnodex.widget.IndexViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售客户详情界面
 */

public class CustomerDetailActivity extends FragmentActivity implements View.OnClickListener ,IndexViewPager.IViewPagerScrollListener{

    public static final String TAG = "CustomerDetailActivity";
    /**
     * Back-arrow icons for the title bar: the white one is used while the header is expanded and
     * the other once it has collapsed.
     */
    private Drawable mBackWhiteDrawable,mBackRedDrawable;
    private IndexViewPager mViewPager;
    private MainPagerAdapter mPagerAdapter;
    private Context mContext;
    private TextView tv_visit;//拜访
    private TextView tv_join_plan;//加入拜访
    /**
     * Loaded in initIntent and reloaded after the visiting screen returns, so button text and
     * status checks read the latest state.
     */
    private VisitCustomer mVisitCustomer;
    private CustomerVisitHandler mCVhandler;
    /**
     * 0:数据模块 1: 我，他 2: 拜访记录模块
     */
    private int[] mBottomLayoutID = {R.layout.activity_customer_detail_data, R.layout.activity_customer_detail_related, R.layout.activity_customer_detail_msg};
    /**
     * Tab views inflated from mBottomLayoutID, index for index; onClick compares against these
     * same instances to pick the pager page.
     */
    private View[] bottomView = new View[mBottomLayoutID.length];
    private TabWidget mTabWidget;
    private List<Fragment> pages = new ArrayList<>();
    public FragmentManager mFragmentManager;
    public static final int INTENT_KEY_REQUEST_CODE_INFO = 2449;
    private TextView mTVleft,mTvCenterTop;//标题内容
    private TextView mTvCustomerName;//拜访的客户名称
    private RelativeLayout rl_top;
    private RelativeLayout rl_midd_layout;
    private VisitingHandler mVisitingHandler;
    /**
     * True when the customer is not currently being visited. It is set from the status at start
     * ("1" means a visit is in progress) and updated from the visiting screen's "isComplete"
     * result.
     */
    private boolean isVisitComplete;
    /**
     * Set once a visit result changes isVisitComplete; finishHandler then asks the caller to
     * refresh.
     */
    private boolean isVisitStateChanged;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//没有标题栏
        setContentView(R.layout.activity_customer_detail);
        mContext = getApplicationContext();
        mFragmentManager = getSupportFragmentManager();
        // initView must run first because initData writes into the views it looks up.
        initView();
        initData();
    }
    private void initIntent() {
        mCVhandler = new CustomerVisitHandler(mContext);
        mVisitingHandler = new VisitingHandler(mContext);
        String code = getIntent().getStringExtra("code");
        // Without a non-empty code, mVisitCustomer stays null, and initData reads it right away,
        // so callers must pass a code that matches a stored customer.
        if(code != null && !"".equals(code)) {
            mVisitCustomer = mCVhandler.queryVisitCustomerByCode(code);
        }
    }
    /**数据初始化*/
    private void initData() {
        initIntent();
        mTvCustomerName.setText(mVisitCustomer.getCustomer().getName());
        mTabWidget.setStripEnabled(false);
        // The visit button only responds when the customer allows a visit.
        tv_visit.setEnabled(mVisitCustomer.isVisit());
        if(mVisitCustomer.getCustomer().getVisitStatus().equals("1")){
            tv_visit.setText("完成拜访");
            isVisitComplete = false;
        }else{
            tv_visit.setText("拜访客户");
            isVisitComplete = true;
        }
        Bundle bundle = new Bundle();
        // One Bundle is shared by all three fragments, so each one receives the same customer.
        bundle.putParcelable("customer", mVisitCustomer);

        CustomerDataFragment dataFrgment = new CustomerDataFragment();
        dataFrgment.setArguments(bundle);
        pages.add(dataFrgment);
        CustomerRelatedFragment relatedFrgment = new CustomerRelatedFragment();
        relatedFrgment.setArguments(bundle);
        pages.add(relatedFrgment);
        CustomerMsgFragment msgFrgment = new CustomerMsgFragment();
        msgFrgment.setArguments(bundle);
        pages.add(msgFrgment);
        // 添加Tab页标题栏
        for (int i = 0; i < mBottomLayoutID.length; i++) {
            bottomView[i] = LayoutInflater.from(mContext).inflate(mBottomLayoutID[i], null);
            mTabWidget.addView(bottomView[i]);
            bottomView[i].setOnClickListener(this);
        }
        mPagerAdapter = new MainPagerAdapter(mFragmentManager, pages);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        // A limit of 2 keeps all three fragments alive, so getItem(0) later refers to the live
        // data fragment.
        mViewPager.setOffscreenPageLimit(2);
        mTabWidget.setCurrentTab(0);
    }

    /**界面初始化*/
    private void initView() {
        //返回按键
        mBackWhiteDrawable = getResources().getDrawable(R.drawable.title_back_white);
        mBackRedDrawable = getResources().getDrawable(R.drawable.title_back);
        mBackWhiteDrawable.setBounds(0,0,mBackWhiteDrawable.getMinimumWidth(),mBackWhiteDrawable.getMinimumHeight());
        // Both icons get the white icon's minimum size as bounds, so swapping them in the title
        // does not shift the text.
        mBackRedDrawable.setBounds(0,0,mBackWhiteDrawable.getMinimumWidth(),mBackWhiteDrawable.getMinimumHeight());
        //标题部分
        mTVleft = (TextView) findViewById(R.id.top_left_text);
        mTVleft.setOnClickListener(this);
        mTvCenterTop = (TextView) findViewById(R.id.top_activity_name);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);//抬头的layout
        rl_midd_layout = (RelativeLayout) findViewById(R.id.rl_midd_layout);//在抬头下面放了一个layout
        mTvCustomerName = (TextView) findViewById(R.id.customer_name);

        mViewPager = (IndexViewPager) findViewById(R.id.viewpager);
        mTabWidget = (TabWidget) findViewById(R.id.menus_tabwidget);
        // Enables swipe paging and registers this activity for the scrollToUp and scrollToDown
        // callbacks.
        mViewPager.setScanScroll(true);
        mViewPager.setmIViewPagerScrollListener(this);
        tv_visit = (TextView) findViewById(R.id.tv_visit);
        tv_join_plan = (TextView) findViewById(R.id.tv_join_plan);
        tv_visit.setOnClickListener(this);
        tv_join_plan.setOnClickListener(this);
    }

    /**
     * 点击事件处理
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        if (v == bottomView[0]) {// 数据
            mViewPager.setCurrentItem(0, false);
        } else if (v == bottomView[1]) {//相关
            mViewPager.setCurrentItem(1, false);
        } else if (v == bottomView[2]) {
            mViewPager.setCurrentItem(2, false); //拜访记录
        }
        else if(v == tv_visit){  //拜访
            // An empty or "0" label first opens the label screen (request 23). A "1" visit status
            // resumes the visit in progress. Otherwise the promotion data is cached and the
            // location screen is opened (request 102).
            if(TextUtils.isEmpty(mVisitCustomer.getCustomer().getIsLabel()) || "0".equals(mVisitCustomer.getCustomer().getIsLabel())){
                Intent intent = new Intent();
                intent.setClass(this, SelectUsedActivity.class);
                startActivityForResult(intent,23);
            }
            else if(mVisitCustomer.getCustomer().getVisitStatus().equals("1")){
                //处于拜访状态，直接跳转
                skip2VisitIng(null);
            }
            else{//处于完成状态
                setPromtionDate(mVisitCustomer);
                Intent intent = new Intent();
                intent.putExtra("titleName", "客户拜访");
                skip2Location(this, intent);
            }
        }
        else if(v == mTVleft){ //返回按钮
            finishHandler();
        }
        else if(v == tv_join_plan){  //加入拜访计划
            addWorkplan();
        }
    }
    //加入拜访计划
    private void addWorkplan(){
        Intent intent = new Intent(this, CalendarDialog.class);
        // The calendar screen gets the customer code; its "refresh" result is not acted on here.
        intent.putExtra("intent_cusCode", mVisitCustomer.getCustomer().getCode());
        intent.putExtra("intent_routeName", "加入计划");
        startActivityForResult(intent, CalendarDialog.INTENT_PLAN_REQUEST_CODE);
    }
    //带入到定位界面进行定位
    public void skip2Location(Activity ctx,Intent intent){
        intent.setClass(ctx, InitiativeLocationActivity.class);
        // Request 102 is handled in onActivityResult, where the located point is uploaded and
        // passed on to skip2VisitIng.
        ctx.startActivityForResult(intent, 102);
    }
    /**跳转到拜访中界面*/
    private void skip2VisitIng(PointInfo info){
        // A null info means the visit is being resumed. It opens the visiting screen if visit
        // modules exist, otherwise it falls back to locating first.
        if(info == null){ //无参跳转意味着是被动状态
            if(mVisitingHandler.getVisitModule().size() > 0){
                Intent intent = new Intent();
                intent.putExtra("code", this.mVisitCustomer.getCustomer().getCode());
                intent.setClass(this, CustomerVisitIngActivity.class);
                startActivityForResult(intent, CustomerVisitIngActivity.INTENT_KEY_REQUEST_CODE_VISITING);
            }
            else{//跳转到定位界面
                Intent intent = new Intent();
                intent.putExtra("titleName", "客户拜访");
                skip2Location(this, intent);
            }
        }
        else{
            //如果是有参跳转，说明是主动定位的结果，跳转到拜访中界面
            if(mVisitingHandler.getVisitModule() != null && mVisitingHandler.getVisitModule().size() > 0) {

                Intent intent = new Intent();
                intent.putExtra("pointInfo", info);
                intent.putExtra("code", this.mVisitCustomer.getCustomer().getCode());
                intent.setClass(this, CustomerVisitIngActivity.class);
                startActivityForResult(intent, CustomerVisitIngActivity.INTENT_KEY_REQUEST_CODE_VISITING);
            }
        }
    }
    //设置提报单的日期
    private void setPromtionDate(VisitCustomer visitCustomer){
        String poiName = visitCustomer.getCustomer().getName();
        String code = visitCustomer.getCustomer().getCode();
        String promotionNum = visitCustomer.getPromotionNum();
        String startTime = visitCustomer.getStartTime();
        String endTime = visitCustomer.getEndTime();
        //存储生产客户名称
        SharedPreferenceTools sharedPreference = SharedPreferenceTools.getInstance(mContext);
        // Each key is prefixed with the cached "id" value, so entries are kept per user. Null
        // fields are stored as empty strings.
        sharedPreference.setCache(sharedPreference.getCache("id") + "_v30_md_customer_name", poiName== null ? "" : poiName);
        sharedPreference.setCache(sharedPreference.getCache("id") + "_v30_md_customer_code", code == null ? "" : code);
        sharedPreference.setCache(sharedPreference.getCache("id") + "_v30_bd_promotion_code", promotionNum == null ? "" : promotionNum);
        sharedPreference.setCache(sharedPreference.getCache("id") + "_v30_bd_promotion_starttime", startTime == null ? "" : startTime);
        sharedPreference.setCache(sharedPreference.getCache("id") + "_v30_bd_promotion_endtime", endTime == null ? "" : endTime);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mTabWidget.setCurrentTab(position);
            // The cast requires every page to be a BaseFragment; onPageStart lets the newly shown
            // page refresh itself.
            BaseFragment lastFragment = (BaseFragment) pages
                    .get(position);
            lastFragment.onPageStart();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(CustomerVisitIngActivity.INTENT_KEY_REQUEST_CODE_VISITING == requestCode && null != data){
            boolean isComplete = data.getBooleanExtra("isComplete", false);
            // The customer is reloaded by its code so that later checks see the status saved by
            // the visiting screen.
            mVisitCustomer = mCVhandler.queryVisitCustomerByCode(mVisitCustomer.getCustomer().getCode());
            HLog.i("Test", "complete: " + isComplete + " current: " + isVisitComplete);
            // Example: a visit in progress has isVisitComplete false; if the result has isComplete
            // true, the text becomes "拜访客户", the flag flips, and the change is remembered for
            // finishHandler.
            if(isComplete != isVisitComplete){
                if(isComplete){
                    tv_visit.setText("拜访客户");
                }
                else{
                    tv_visit.setText("完成拜访");
                }
                isVisitComplete = isComplete;
                this.isVisitStateChanged = true;
            }
            else{
                if(isComplete)
                    tv_visit.setText("拜访客户");
            }
        }
        else if(102 == requestCode && null != data){
            PointInfo pointInfo = data.getParcelableExtra("pointInfo");
            // "customerLoc" is set when the location screen was opened from the label flow
            // (request 23). The data fragment then receives the point.
            if(data.getBooleanExtra("customerLoc", false)){
                CustomerDataFragment fragment = (CustomerDataFragment) mPagerAdapter.getItem(0);
                fragment.dealWithCustomerLoc(pointInfo);
            }
            //刷新状态
            mCVhandler.uploadVisit(pointInfo, mVisitCustomer, null);
            // The result goes through the handler, which sets the button text and calls
            // skip2VisitIng with a non-null point.
            Message msg = new Message();
            msg.what = CustomerVisitHandler.VISIT_CUSTOMER_SUCCESS;
            msg.obj = pointInfo;
            handler.sendMessage(msg);
        }
        else if(CalendarDialog.INTENT_PLAN_REQUEST_CODE == requestCode && null != data){
            if(data.getBooleanExtra("refresh",false)){
            }
        }
        else if(requestCode == 23 && data != null){
                // Only a "loc" result continues to the location screen, tagged with customerLoc so
                // that request 102 updates the customer's location.
                if(data.getBooleanExtra("loc", false)){
                Intent intent = new Intent();
                intent.putExtra("titleName", "客户拜访");
                intent.putExtra("customerLoc", true);
                skip2Location(this, intent);
            }
        }
    }
    /**被动状态下获取拜访结果的Handler*/
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case CustomerVisitHandler.VISIT_CUSTOMER_SUCCESS:
                    tv_visit.setText("完成拜访");
                    PointInfo info = (PointInfo) msg.obj;
                    skip2VisitIng(info);
                    break;
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back is routed through finishHandler so the "update" result is set before finishing.
            finishHandler();
        }
        else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /**点击关闭时需要做的处理*/
    private void finishHandler()   {
        try {
            CustomerDataFragment fragment = (CustomerDataFragment) mPagerAdapter.getItem(0);
            // The caller is told to refresh when a visit state changed or the data fragment
            // reports a label. Any exception is printed, and finish is then skipped.
            if(isChange || isVisitStateChanged || fragment.isLable()){
                Intent intent = new Intent();
                intent.putExtra("update",true);
                // INTENT_KEY_REQUEST_CODE_INFO is passed as the result code, not as a request
                // code.
                setResult(INTENT_KEY_REQUEST_CODE_INFO, intent);
            }
            finish();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private boolean isChange = false;
    //滑倒顶部回调
    @Override
    public boolean scrollToUp() {
        boolean result = true;
        float top = rl_midd_layout.getY();
        // The layout collapses only from exactly 180dp; it moves up 132dp to the 48dp spot that
        // scrollToDown expects.
        if(top != DeviceTools.dip2px(mContext,180)){
            Log.i(TAG,"scrollToUp return");
        }
        else{   //滑动
            Log.i(TAG,"scrollToUp begin");
            final float startY = rl_midd_layout.getY();
            float endY = startY - DeviceTools.dip2px(mContext,132);

            ValueAnimator mAnimator = ValueAnimator.ofInt((int) startY, (int) endY);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (Integer)animation.getAnimatedValue();
                    rl_midd_layout.setY((offset));
                    // per is the percentage travelled: halfway, startY - offset is 66dp in pixels,
                    // giving 50.
                    int per = (int) ((startY - offset) * 100 / DeviceTools.dip2px(mContext,132));
                    int color = ImageTools.getGradientColor(0xffffff, 0xffffffff, per);

                    rl_top.setBackgroundDrawable(new ColorDrawable(color));
                    // Once per reaches 100, the title switches to the collapsed text styles and
                    // the other back icon.
                    if (per == 100) {
                        mTVleft.setTextAppearance(CustomerDetailActivity.this, R.style.new_comm_range_textview);
                        mTVleft.setCompoundDrawables(mBackRedDrawable,null,null,null);
                        mTvCenterTop.setTextAppearance(CustomerDetailActivity.this, R.style.new_comm_midd_textview);
                    }
                }
            });
            mAnimator.setInterpolator( new LinearInterpolator());
            mAnimator.setDuration(200);
            mAnimator.setTarget(rl_midd_layout);
            mAnimator.start();
            result = false;
        }
        return result;
    }
    //滑倒底部回调
    @Override
    public boolean scrollToDown() {
        boolean result = true;
        float top = rl_midd_layout.getY();
        if(top != DeviceTools.dip2px(mContext,48)){
            Log.i(TAG,"scrollToDown return");
        }
        else{   //滑动
            Log.i(TAG,"scrollToDown begin");
            final float startY = rl_midd_layout.getY();
            float endY = startY + DeviceTools.dip2px(mContext,132);

            ValueAnimator mAnimator = ValueAnimator.ofInt((int) startY, (int) endY);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int offset = (Integer)animation.getAnimatedValue();
                    rl_midd_layout.setY((offset));
                    // per grows from 0 to 100 as offset moves from startY to startY plus 132dp.
                    int per = (int) ((offset - startY) * 100 / DeviceTools.dip2px(mContext,132));
                    int color = ImageTools.getGradientColor(0xffffffff, 0xffffff, per);

                    rl_top.setBackgroundDrawable(new ColorDrawable(color));
                    // At the end of the expand animation, the expanded styles and the white back
                    // icon are restored.
                    if (per == 100) {
                        mTVleft.setTextAppearance(CustomerDetailActivity.this, R.style.comm_range_textview);
                        mTVleft.setCompoundDrawables(mBackWhiteDrawable,null,null,null);
                        mTvCenterTop.setTextAppearance(CustomerDetailActivity.this, R.style.comm_midd_textview);
                    }
                }
            });
            mAnimator.setInterpolator( new LinearInterpolator());
            mAnimator.setDuration(200);
            mAnimator.setTarget(rl_midd_layout);
            mAnimator.start();
            result = false;
        }
        return result;
    }
}
