/*
 * Runs the main screen: a four-page pager (report, IM, work, more) with a matching bottom tab row,
 * small dot indicators for unread IM and upgrade state, and a delayed start of the upgrade service
 * and its receivers. onCreate must call initView before initData, because initData uses the pager
 * and tab views that initView looks up. Tab clicks and page swipes both go through
 * setMainTabChecked, and the page listener records the previous page for the back key. In demo
 * mode it also logs into IM and shows a purchase dialog once per demo account. Every receiver
 * registered here is unregistered in onDestroy.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.talnodex.adapter.MainPagerAdapter;
import com.talnodex.broadcast.IMBarTipsBroadcast;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.fragment.IMFragment;
import com.talnodex.fragment.MyWorkFragment;
import com.talnodex.fragment.ReportFragment;
import com.talnodex.userdefined.myachievement.AchievementTools;
import com.talnodex.userdefined.setting.MoreFragment;
import com.talnodex.userdefined.setting.PurchaseActivity;
import com.talnodex.userdefined.upgrade.UpgradeBrocastReceiver;
import com.talnodex.userdefined.upgrade.UpgradeHandler;
import com.talnodex.userdefined.upgrade.UpgradeNetWorkStateReceiver;
import com.talnodex.userdefined.upgrade.UpgradeService;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.IndexViewPager;
import com.mapbar.mapdal.NativeEnv;
import com.testin.agent.TestinAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener {
	public static final String TAG = "MainFragmentActivity";

	
	/**
	 * Application context, used for the IM tab and home-key receivers, so they must be
	 * unregistered through this same context.
	 */
	public Context mContext;
	private UpgradeBrocastReceiver mUpgradeBrocastReceiver;
	private UpgradeNetWorkStateReceiver mUpgradeNetWorkStateReceiver;
	private RelativeLayout rlReport, rlIm, rlWork, rlMore;
	private TextView tvReport, tvIm, tvWork, tvMore;
	private IndexViewPager mViewPager;
	private MainPagerAdapter mPagerAdapter;
	
	private IMBarTipsBroadcast mIMBarTipsBroadcast;//im tabbar显示或隐藏
	private ImageView mImImageTip;//底部显示或隐藏小点
	private ImageView mSetTips;
	
	/**
	 * Page shown before the current one; the back key on page 3 returns here.
	 */
	private int lastPos;
	private int currentPos;
	
	/**
	 * Fragment order sets the tab index: 0 report, 1 IM, 2 work, 3 more; onActivityResult and
	 * setMainTabChecked rely on this order.
	 */
	private List<Fragment> pages = new ArrayList<Fragment>();
	public FragmentManager mFragmentManager;
	
	/**
	 * Time of the last back press that showed the quit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long lastPressBackTime;
	private UpgradeHandler mUpgradeHandler = null;
	private Runnable mStartUpgradeRunnable;
	
	/**
	 * Drives the IM dot: what 0 hides it, 1 shows it, and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		// dispatchMessage is overridden rather than handleMessage, so Runnables posted to this
		// handler are not run; only message codes take effect.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0://隐藏小圆点
				mImImageTip.setVisibility(View.GONE);
				break;
			case 1://显示小圆点
				mImImageTip.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
	};
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		// Keeps the tab highlight and the lastPos/currentPos pair in step with the pager. For
		// example, going from page 1 to page 3 gives lastPos 1 and currentPos 3. It then refreshes
		// the settings dot.
		@Override
		public void onPageSelected(int position) {
			setMainTabChecked(position);
			lastPos = currentPos;
			currentPos = position;
			setSettingState();
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tags crash reports with a string built from the user id and the two config flags.
		TestinAgent.setUserInfo("uid"+ PersistentSharedConfig.getUserId(this) + "_isDemo_" + Config.isDemo() + "_isV30Normal_" + Config.isV30Normal());
		
		// Android requires the window feature request to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());
		mContext = getApplicationContext();
		mFragmentManager = getSupportFragmentManager();
		initView();
		initData();
		
		if (Config.isDemo()) {
			loginIm();
			String demoAccount = PersistentSharedConfig.getUserId(this);
			SharedPreferences sharedPreference = getSharedPreferences(MainFragmentActivity.this);
			// After the dialog is shown, the account is stored and the flag is set to false, so
			// the same demo account does not see it again.
			if (demoAccountIsFirstLogin(demoAccount, sharedPreference)) {
				showBuyFormalVersionDialog();
				sharedPreference.edit().putString("demo_account", demoAccount).commit();
				sharedPreference.edit().putBoolean("demo_account_is_first_login", false).commit();
			}
		}
		EMChat.getInstance().setAppInited();
		// With four pages, a limit of 3 keeps every fragment alive when the user switches tabs.
		mViewPager.setOffscreenPageLimit(3);
	}

	@Override
	protected void onResume() {
		// The upgrade state may have changed while the activity was in the background, so the
		// settings dot is recomputed on each resume.
		setSettingState();
		
		super.onResume();
	}

	/**
	 * Logs into IM with a fixed demo account. On success it loads local groups and conversations,
	 * then fetches the user's groups from the server. Errors and progress are ignored, and
	 * exceptions are only printed.
	 */
	private void loginIm() {
		EMChatManager.getInstance().login("3020202", "IM_DEMO_PASSWORD", new EMCallBack() {
			
			@Override
			public void onSuccess() {
				try {
					//加载本地所有的群组和会话
					EMGroupManager.getInstance().loadAllGroups();  
					EMChatManager.getInstance().loadAllConversations();  
					//从服务器获取用户参加的群组
					EMGroupManager.getInstance().getGroupsFromServer();

				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
				
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				
			}
		});
	}
	
	/**
	 * Sets the settings dot from the upgrade state, and does nothing until initData has looked up
	 * mSetTips.
	 */
	private void setSettingState() {
		if(mSetTips != null) {
			int state = UpgradeService.getUpgradeState(this);
			switch (state) {
			// State 1 shows the dot only if the downloaded APK exists at mApkDir + SAVENAME. State
			// 3 always shows it, and any other state hides it.
			case 1:
				String file = UpgradeService.mApkDir+Config.SAVENAME;
				File apkfile = new File(file);
				if (apkfile.exists()) {
					mSetTips.setVisibility(View.VISIBLE);
				} else {
					mSetTips.setVisibility(View.GONE);
				}
				break;
			case 3:
				mSetTips.setVisibility(View.VISIBLE);
				break;
			default:
				mSetTips.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Builds the four pages, sets the IM dot from the stored "im_tabbar_statu" flag, attaches the
	 * adapter and listener, opens the requested tab and registers the IM dot receiver.
	 */
	@SuppressLint("NewApi")
	protected void initData() {
		pages.add(new ReportFragment());
		pages.add(new IMFragment());
		pages.add(new MyWorkFragment());
		pages.add(new MoreFragment());
		
		mImImageTip = (ImageView) findViewById(R.id.im_tips);
		boolean isIMUnread = SharedPreferenceTools.getInstance(mContext).getBoolean("im_tabbar_statu");
		if (isIMUnread) {
			mImImageTip.setVisibility(View.VISIBLE);
		}else{
			mImImageTip.setVisibility(View.GONE);
		}

		mSetTips = (ImageView)findViewById(R.id.im_tips_setting);
		mPagerAdapter = new MainPagerAdapter(mFragmentManager, pages);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		// The caller can pick the first tab with the "checkIdx" extra, which defaults to 0
		// (report).
		int checkIdx = getIntent().getIntExtra("checkIdx", 0);
		lastPos = 0;
		currentPos = 0;
		mViewPager.setCurrentItem(checkIdx);
		// Called directly so the highlight matches checkIdx even if no page-change callback fires
		// for the first page.
		setMainTabChecked(checkIdx);
		registerReceiver();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go only to the work fragment at index 2; the other pages never receive them.
		pages.get(2).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 注册接收IM发送显示隐藏TABBAR
	 * */
	private void registerReceiver(){
		mIMBarTipsBroadcast = new IMBarTipsBroadcast(mHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talnodex.im.TABBAR_HIDE_ACTION");
		filter.addAction("com.talnodex.im.TABBAR_SHOW_ACTION");
		// Registered on the application context with both TABBAR actions; IMBarTipsBroadcast is
		// handed mHandler to switch the IM dot.
		mContext.registerReceiver(mIMBarTipsBroadcast, filter);
	}
	/**
	 * 注销接收广播
	 * */
	private void unregisterReceiver(){
		if(mIMBarTipsBroadcast != null){
			// Only the null check guards this call, so it assumes registerReceiver has already
			// run.
			mContext.unregisterReceiver(mIMBarTipsBroadcast);
		}
	}
	
	protected int getLayout() {
		return R.layout.activity_fragment_main;
	}

	/**
	 * Looks up the pager and the tab views, routes the four tab containers to onClick, and
	 * schedules the upgrade start.
	 */
	protected void initView() {
		mViewPager = (IndexViewPager) findViewById(R.id.viewpager);
		
		rlReport = (RelativeLayout) findViewById(R.id.rl_maintab_report);
		rlIm = (RelativeLayout) findViewById(R.id.rl_maintab_im);
		rlWork = (RelativeLayout) findViewById(R.id.rl_maintab_work);
		rlMore = (RelativeLayout) findViewById(R.id.rl_maintab_more);
		
		tvReport = (TextView) findViewById(R.id.btn_maintab_report);
		tvIm = (TextView) findViewById(R.id.btn_maintab_im);
		tvWork = (TextView) findViewById(R.id.btn_maintab_work);
		tvMore = (TextView) findViewById(R.id.btn_maintab_more);
		
		rlReport.setOnClickListener(this);
		rlIm.setOnClickListener(this);
		rlWork.setOnClickListener(this);
		rlMore.setOnClickListener(this);
		
		// Upgrade service and receivers start 2000 ms after layout. If the activity is destroyed
		// sooner, onDestroy removes the pending start, so they never start.
		mStartUpgradeRunnable = new Runnable() {
			@Override
			public void run() {
				startUpgradeService();
				startUprgadeReceiver();
			}
		};
		rlReport.postDelayed(mStartUpgradeRunnable, 2000);
	}
	
	private int getTargetWidth(View v) {
		try {
			Method m = v.getClass().getDeclaredMethod("onMeasure",
					int.class, int.class);
			m.setAccessible(true);
			m.invoke(v,
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(
							((View) v.getParent()).getMeasuredHeight(),View.MeasureSpec.AT_MOST)
					);
		} catch (Exception e) {
		}

		return v.getMeasuredWidth();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver();//离开时候注销
		// Drops the delayed upgrade start if it has not run yet; the upgrade unregistration below
		// skips receivers that were never created.
		rlReport.removeCallbacks(mStartUpgradeRunnable);
		upgradeUnRegistReceiver();
		super.onDestroy();
		// Native map environment cleanup runs last, after the framework's own teardown.
		NativeEnv.cleanup();
	}
	
	/**
	 * Clears all four tabs and then selects the one at position; a value outside 0–3 leaves none
	 * selected.
	 */
	private void setMainTabChecked(int position){
		tvReport.setSelected(false);
		tvIm.setSelected(false);
		tvWork.setSelected(false);
		tvMore.setSelected(false);
		if(position == 0){
			tvReport.setSelected(true);
	    }else if(position == 1){
	    	tvIm.setSelected(true);
			
		}else if(position == 2){
			tvWork.setSelected(true);
		}else if(position == 3){
			tvMore.setSelected(true);	
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the more page, back returns without animation to the previous page instead of
			// starting the quit check.
			if(currentPos == 3){
				mViewPager.setCurrentItem(lastPos, false);
			}else{
				long curTime = System.currentTimeMillis();
				// A second press within 3000 ms quits. For example, with a first press at 10000
				// ms, a press at 12000 ms (2000 apart) finishes the activity, while a press at
				// 14000 ms (4000 apart) shows the toast again and resets the timer.
				if(curTime - lastPressBackTime > 3000){
					Toast.makeText(this, getResources().getString(R.string.press_again_to_quit), Toast.LENGTH_SHORT).show();
					lastPressBackTime = curTime;
				}else{
					finish();
				}
			}
		}
		return false;
	}
	
	/**
	 * Starts UpgradeService, then updates the total used-days count through AchievementTools.
	 */
	private void startUpgradeService() {
		Intent i = new Intent(this, UpgradeService.class);
		startService(i);
		AchievementTools.computeTotalUsedDays(MainFragmentActivity.this);
	}

	/**
	 * Registers two receivers for ACTION_UPGRADE (the handler-backed one and UBroadcastReceiver),
	 * plus a connectivity receiver and the home-key receiver, then clears the forced-download
	 * flag.
	 */
	private void startUprgadeReceiver() {
		mUpgradeHandler = new UpgradeHandler(this, "");
		mUpgradeBrocastReceiver = new UpgradeBrocastReceiver(mUpgradeHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction(UpgradeService.ACTION_UPGRADE);
		registerReceiver(mUpgradeBrocastReceiver, filter);
		
		mUpgradeNetWorkStateReceiver = new UpgradeNetWorkStateReceiver();
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mUpgradeNetWorkStateReceiver, networkFilter);
		registerUBroadcastReceiver();
		
		initHomeKeyBroadcastReceiver();
		
		UpgradeService.isForcedDownlaod=false;
	}
	
	/**
	 * Each receiver is nulled after unregistration, so a second call does nothing; the upgrade
	 * handler also cancels its pending update tips.
	 */
	private void upgradeUnRegistReceiver() {
		if (mUpgradeBrocastReceiver != null) {
			unregisterReceiver(mUpgradeBrocastReceiver);
			mUpgradeBrocastReceiver = null;
		}
		if (mUpgradeHandler != null) {
			mUpgradeHandler.cancleUpdateTips();
			mUpgradeHandler = null;
		}
		if (mUpgradeNetWorkStateReceiver != null) {
			unregisterReceiver(mUpgradeNetWorkStateReceiver);
			mUpgradeNetWorkStateReceiver = null;
		}
		unregisterUBroadcastReceiver();
		
		unRegisterHomeKeyBroadcastReceiver();
	}
	
	/**
	 * Switches pages without animation; the page listener also fires on a change and updates
	 * lastPos.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_maintab_report:
			mViewPager.setCurrentItem(0, false);
			setMainTabChecked(0);
			break;
		case R.id.rl_maintab_im:
			mViewPager.setCurrentItem(1, false);
			setMainTabChecked(1);
			break;
		case R.id.rl_maintab_work:
			mViewPager.setCurrentItem(2, false);
			setMainTabChecked(2);
			break;
		case R.id.rl_maintab_more:
			mViewPager.setCurrentItem(3, false);
			setMainTabChecked(3);
			break;
		default:
			break;
		}
	}
	
	private UBroadcastReceiver mUBroadcastReceiver;
	private void registerUBroadcastReceiver() {
		mUBroadcastReceiver = new UBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UpgradeService.ACTION_UPGRADE);
		registerReceiver(mUBroadcastReceiver, filter);
	}
	
	private void unregisterUBroadcastReceiver() {
		if (mUBroadcastReceiver != null) {
			unregisterReceiver(mUBroadcastReceiver);
			mUBroadcastReceiver = null;
		}
	}
	
	/**
	 * Refreshes the settings dot on ACTION_UPGRADE, but only when the intent carries a non-empty
	 * upgrade state extra.
	 */
	private class UBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				String action=intent.getAction();
				String state = (String)intent.getCharSequenceExtra(UpgradeService.ACTION_UPGRADE_STATE_KEY);
				if(action.equals(UpgradeService.ACTION_UPGRADE)&&!TextUtils.isEmpty(state)){
					setSettingState();
				}
			}
		}
	}
	
	private HomeKeyBroadcastReceiver receiver;
	/**
	 * Registered on the application context, so unRegisterHomeKeyBroadcastReceiver must use
	 * mContext as well.
	 */
	private void initHomeKeyBroadcastReceiver() {
		receiver = new HomeKeyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mContext.registerReceiver(receiver, filter);
	}
	
	private void unRegisterHomeKeyBroadcastReceiver() {
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Watches ACTION_CLOSE_SYSTEM_DIALOGS and hides the AchievementTools window when the reason
	 * extra is the home key or the recent-apps key.
	 */
	private class HomeKeyBroadcastReceiver extends BroadcastReceiver {
	   String SYSTEM_REASON = "reason";
	   String SYSTEM_HOME_KEY = "homekey";
	   String SYSTEM_HOME_KEY_LONG = "recentapps";
	   
	   @Override
	   public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	            String reason = intent.getStringExtra(SYSTEM_REASON);
	            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
	            	AchievementTools.hideWindow();
	            }else if(TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)){
	            	AchievementTools.hideWindow();
	            }
	        }
	   }
	}
	
	/**
	 * Shows the purchase prompt. "Later" only dismisses it, while the buy button opens
	 * PurchaseActivity first and then dismisses.
	 */
	private void showBuyFormalVersionDialog() {
		final Dialog dialog = new Dialog(this, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.buy_formal_version_dialog);
		dialog.getWindow().findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().findViewById(R.id.btn_buy_formal_version).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent purchaseIntent = new Intent(MainFragmentActivity.this, PurchaseActivity.class);
				startActivity(purchaseIntent);
				dialog.dismiss();
			}
		});
		
		// Back and outside touches cannot close the dialog, so one of its two buttons has to be
		// used.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false); 
		dialog.show();
	}

	/**
	 * Returns true when the stored account differs from the current one. For example, on first run
	 * the stored value is "", so any account returns true. Otherwise it returns the stored flag,
	 * which defaults to false.
	 */
	private boolean demoAccountIsFirstLogin(String account, SharedPreferences sp) {
        String spDemoAccount = sp.getString("demo_account", "");
        if(!account.equals(spDemoAccount)) {
        	return true;
        }
        return sp.getBoolean("demo_account_is_first_login", false);
    }
	
	/**
	 * All demo-dialog state is kept in the "demo_show_buy_formal_version" preferences file.
	 */
	private SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("demo_show_buy_formal_version", MODE_WORLD_READABLE);
        return sharedPreferences;
    }

}
