/*
 * Pages CalendarFragment instances over a fixed range of 1000 positions, creating each one from
 * its position, the mode and the multiple flag.
 */
package com.talnodex.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.talnodex.activity.CalendarFragment;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	private int mMode = 0;

	public ScreenSlidePagerAdapter(FragmentManager fm, int mode, boolean isMultiple) {
		super(fm);

		this.mMode = mode;
		mIsMultiple = isMultiple;
	}

	@Override
	public Fragment getItem(int position) {
		CalendarFragment f = (CalendarFragment) CalendarFragment.create(position, mMode, mIsMultiple);

		// Only the fragment built for position 500 is kept, so setToday works only after that page
		// exists.
		if(position == 500){
			mTodayFragment = f;
		}

		return f;
	}

	private CalendarFragment mTodayFragment;
	private boolean mIsMultiple;
	
	public void setToday(){
		mTodayFragment.setToday();
	}

	@Override
	public int getCount() {
		return 1000;
	}
	
	@Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
