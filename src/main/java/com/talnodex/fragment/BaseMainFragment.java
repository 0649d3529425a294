/*
 * Base for pages that load only once first shown. setUserVisibleHint records isVisible and calls
 * onVisible or onInvisible. onVisible runs the subclass's lazyLoad just once, guarded by
 * hasLoadedOnce. Page start and end are reported to ActionLog under the runtime class name.
 */
package com.talnodex.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.talnodex.application.ActionLog;

public abstract class BaseMainFragment extends Fragment {
    public boolean hasLoadedOnce = false;
    public boolean isVisible;
    public FragmentActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to FragmentActivity, so a host of any other Activity type throws
        // ClassCastException here.
        this.mActivity = (FragmentActivity) activity;
    }

    public abstract void lazyLoad();

    public void onPageStart(){
        String className = getClass().toString();
        ActionLog.onPageStart(getActivity(),className);
    }

    public void onPageEnd(){
        String className = getClass().toString();
        ActionLog.onPageEnd(getActivity(),className);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            onVisible();
        }else {
            isVisible = false;
            onInvisible();
        }
    }

    public void onVisible(){
        if (!hasLoadedOnce){
            lazyLoad();
            // Set only after lazyLoad returns, so an exception in lazyLoad leaves it false and the
            // next visible hint tries again.
            hasLoadedOnce = true;
        }
    }

    public void onInvisible(){

    }

}
