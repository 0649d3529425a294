/*
 * Hosts a two-page ViewPager, with the apply page at index 0 and the approve page at index 1, kept
 * in step with a pair of radio tabs. Tab clicks move the pager through tabclock, and page swipes
 * check the matching radio button through exchange_page, so both paths agree on the same indexes.
 * onAdd shows a drop-down menu whose four entries each start ApplyDetailActivity with an
 * ApplyObject built from 0 to 3. onBack and onAdd take a View argument, the form layout click
 * handlers use.
 */
package com.talnodex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.talnodex.fragment.ApplyFragment;
import com.talnodex.fragment.ApproveFragment;
import com.talnodex.messages.ApplyObject;

import java.util.ArrayList;
import java.util.List;

public class ApplyAndApproveActivity extends BaseActivity{
	/**申请信息*/
	public static final String APPLY_DATA = "apply";
	/**审批信息*/
	public static final String APPROVE_DATA = "approve";
	
	/**
	 * Holds the activity itself so the anonymous click listeners in onAdd can build Intents with
	 * it.
	 */
	private Context mContext;
	private RadioButton tv_apply,tv_approve;
	private RadioGroup radioGroup;
	private ViewPager vp_apply_approve;
	/** Viewpager的Adapter */
	private MyFragmentPagerAdapter mAdapter;
	/** 装载Fragment的容器 */
	private List<Fragment> fragmentList;
	/** 申请Fragment */
	private ApplyFragment mApplyFragment;
	/**审批Fragment */
	private ApproveFragment mApproveFragment;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mContext=this;
	setContentView(R.layout.aa_layout);

	TextView tv_add = (TextView) findViewById(R.id.top_right_btn_text);
	ImageView iv_add = (ImageView) findViewById(R.id.top_right_btn);
	TextView iv_head = (TextView) findViewById(R.id.top_activity_name);
	tv_add.setVisibility(View.GONE);
	iv_add.setVisibility(View.VISIBLE);
	iv_head.setText("审批");
	
	tv_approve= (RadioButton) findViewById(R.id.tv_approve);
	tv_apply= (RadioButton) findViewById(R.id.tv_apply);
	tv_approve.setOnClickListener(tabclock);
	tv_apply.setOnClickListener(tabclock);
	radioGroup=(RadioGroup) findViewById(R.id.rg_tabs);
	// The apply tab is checked up front to match page 0, which setCurrentItem(0) selects below.
	tv_apply.setChecked(true);
	
	vp_apply_approve=(ViewPager) findViewById(R.id.vp_apply_approve);
	fragmentList=new ArrayList<Fragment>();
	mApplyFragment=new ApplyFragment();
	mApproveFragment=new ApproveFragment();
	// The order of these adds fixes the page indexes: apply is 0 and approve is 1, and both
	// listeners hard-code those numbers.
	fragmentList.add(mApplyFragment);
	fragmentList.add(mApproveFragment);
	mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
	vp_apply_approve.setAdapter(mAdapter);
	vp_apply_approve.setCurrentItem(0);
	vp_apply_approve.setOnPageChangeListener(exchange_page);
    }
    
    public void onBack(View view){
	finish();
    }
    
    /**弹出菜单*/
    public void onAdd(View view){
    	View menu = getLayoutInflater().inflate(R.layout.aa_popupmenu_layout, null);
    	final PopupWindow popupWindow = new PopupWindow(menu,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    	// A background drawable is set together with outside-touchable and focusable so that
    	// touches outside the popup and the back key close it.
    	popupWindow.setBackgroundDrawable(new ColorDrawable());
    	popupWindow.setOutsideTouchable(true);
    	popupWindow.setFocusable(true);
    	
    	menu.findViewById(R.id.leave_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ApplyDetailActivity.class);
				Bundle bundle = new Bundle();
				// The ApplyObject argument picks the kind of request: this entry passes 0 and the
				// next three pass 1, 2 and 3. The object goes into a Bundle under "value", and
				// that Bundle into the Intent under "obj", so the receiver must unwrap both
				// levels.
				bundle.putParcelable("value", new ApplyObject(0));
				intent.putExtra("obj", bundle);
				startActivity(intent);
				// Dismissing after startActivity keeps the menu from still being open when the
				// user comes back.
				popupWindow.dismiss();
				
			}
    	});
    	menu.findViewById(R.id.out_ll).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ApplyDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("value", new ApplyObject(1));
				intent.putExtra("obj", bundle);
				startActivity(intent);
			popupWindow.dismiss();
			}
    	});
    	menu.findViewById(R.id.businesstravel_ll).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ApplyDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("value", new ApplyObject(2));
				intent.putExtra("obj", bundle);
				startActivity(intent);
				popupWindow.dismiss();
			}
    	});
    	menu.findViewById(R.id.general_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ApplyDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("value", new ApplyObject(3));
				intent.putExtra("obj", bundle);
				startActivity(intent);
				popupWindow.dismiss();
			}
    	});
    	// The menu opens just below the view that was tapped.
    	popupWindow.showAsDropDown(view);
    }
    
    
    
    
    /**
     * Maps each radio button id to its page index; clicks from any other view are ignored.
     */
    private  View.OnClickListener tabclock= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_apply:
				vp_apply_approve.setCurrentItem(0);
				break;
			case R.id.tv_approve:
				vp_apply_approve.setCurrentItem(1);
				break;
			default:
				break;
			}
			
		}
	};
	
	
	/**
	 * Mirrors tabclock in the other direction: a swipe to page 0 or 1 checks the matching tab, and
	 * any other position changes nothing.
	 */
	private  ViewPager.OnPageChangeListener exchange_page=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				tv_apply.setChecked(true);
				break;
			case 1:
				tv_approve.setChecked(true);
				break;
			
			default:
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
			
		}
	};
	
	
	/**Viewpager适配器*/
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Keeps the activity's list by reference, so getCount always reflects the current list
		 * size.
		 */
		List<Fragment> mFragments;
		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for a position it has no fragment for yet, so
			// the two instances created in onCreate are reused.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
		
	}
}
