/*
 * Looks up attendance locations for the organizations passed in and posts the list to a Handler.
 * With isSync true, synchronize first asks a LocationManager to sync remote data, then reads the
 * local locations and posts REPORT_LOCATION_SYNC_MSG with the sync status in arg1. Otherwise it
 * reads local locations straight away and posts REPORT_LOCATION_MSG. The manager field is shared:
 * synchronize creates it, getLocationInfoList creates it if it is absent, and cancelNetSync
 * cancels it and clears it.
 */
package com.talnodex.exreport.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.manager.LocationManager;
import com.talnodex.exreport.util.Constants;
import com.talnodex.sync.SynchronizedListener;

import java.util.ArrayList;

/**
 * 类/接口 说明 ：考勤位置信息同步线程
 */
public class LocationSynchronizer {

    private Context context;
    private Handler handler;
    private ArrayList<Organization> es;
    private ArrayList<String> codes;
    private LocationManager manager;
    private boolean isSync = false;

    public LocationSynchronizer(Context context, Handler handler, ArrayList<Organization> es, boolean isSync) {
        super();
        this.context = context;
        this.handler = handler;
        this.es = es;
        this.isSync = isSync;
    }

    /**
     * 同步考勤位置信息线程
     */
    public void synchronize() {
        // A new manager replaces the old one on each call, so cancelNetSync only reaches the most
        // recent sync.
        manager = new LocationManager(context);
        
        if (isSync) {
            manager.syncReportTypeData(new SynchronizedListener() {
                
                // The list is read after failure as well, so the handler always gets the local
                // data; arg1 is SYNCHRONIZED_SUCCESS (0) or SYNCHRONIZED_ERROR (1).
                public void syncReportResult(int resultStatus) {
                    int errorType = resultStatus;
                    ArrayList<LocationInfo> mLocationInfo = getLocationInfoList();
                    Message msg = handler.obtainMessage();
                    msg.what = Constants.REPORT_LOCATION_SYNC_MSG;
                    msg.arg1 = errorType;
                    msg.obj = mLocationInfo;
                    handler.sendMessage(msg);
                }

				@Override
				public void syncSuccess() {
					syncReportResult(Constants.SYNCHRONIZED_SUCCESS);
				}

				@Override
				public void syncFailure() {
					syncReportResult(Constants.SYNCHRONIZED_ERROR);
				}
            });
        } else {
            ArrayList<LocationInfo> mLocationInfo = getLocationInfoList();
            Message msg = handler.obtainMessage();
            msg.what = Constants.REPORT_LOCATION_MSG;
            msg.obj = mLocationInfo;
            handler.sendMessage(msg);
        }
        
        
    }

    /**
     * 根据人员列表获取人员位置
     * @return
     */
    public ArrayList<LocationInfo> getLocationInfoList() {
        // The code list is rebuilt on each call in the order of es, so es must be non-null; an
        // empty es passes an empty code list.
        codes = new ArrayList<String>();
        for (int i = 0; i < es.size(); i++) {
            codes.add(es.get((i)).getCode());
        }
        
        // This is needed when the method is called without synchronize, or after cancelNetSync has
        // cleared the manager.
        if (manager == null) {
            manager = new LocationManager(context);
        }

        return manager.getLocationsByCode(codes);
    }

	public void cancelNetSync() {
		if(manager!=null)
		{
			manager.cancelNetSync();
			manager = null;
		}
	}
}
