/*
 * Fills a single column with the current position as "latitude,longitude". It first reads the
 * location held by the application's shared location manager and answers at once if there is one.
 * Otherwise it builds and starts a separate location manager and answers from its listener, so the
 * response may arrive after addExtraElement returns. Without a fix the column gets "0,0" and the
 * error flag is set. The last response argument is always an empty string here.
 */
package com.talnodex.convertible.extra;

import android.content.Context;
import android.location.Location;

import com.talnodex.application.SOSApplication;
import com.talnodex.dao.config.LocationConfig;
import com.talnodex.log.HLog;
import com.talnodex.statistics.Statistics;
import com.ixnofen.sosconfig.SOSGlobalConfigEntity;
import com.ixnofen.soslocation.SOSLocationBuilder;
import com.ixnofen.soslocation.SOSLocationConfigEntity;
import com.ixnofen.soslocation.SOSLocationEntityFactory;
import com.ixnofen.soslocation.SOSLocationManager;
import com.ixnofen.soslocation.SOSLocationManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 为单个字段填充当前地理位置（纬度,经度）
 */
public class ExtraLocationFunc implements ExtraFunc{
    public String columCode = "";
    public Context context;
    private LocationConfig locationConfig;

    public ExtraLocationFunc(String columCode, Context context,LocationConfig locationConfig) {
        this.columCode = columCode;
        this.context = context;
        this.locationConfig = locationConfig;
    }

    @Override
    public void addExtraElement(final ExtraRespon response) {
        HLog.d(TAG, "ExtraLocationFunc addExtraElement begin");
        // Start time for the elapsed milliseconds passed to Statistics.getLocation on both paths.
        final long time = System.currentTimeMillis();
        Location location = SOSApplication.getInstance().getSosLocationManager().getLocation();
        if(location != null){
            List<Map> list = new ArrayList<Map>();
            Map<String, String> map = new HashMap<String, String>();
            map.put("metadata_column_code", columCode);
            map.put("source_metadata_column_code", "");
            map.put("type", "tsEditText");
            Statistics.getLocation(location, context, (int) (System.currentTimeMillis() - time));
            HLog.d(TAG, "ExtraLocationFunc addExtraElement location is not null");
            // Latitude comes first, joined to longitude by a comma with no space, e.g.
            // "31.2,121.5".
            map.put("value", location.getLatitude() + "," + location.getLongitude());
            list.add(map);
            // A cached location never sets the error flag; the count comes from the global config.
            response.onExtraResponse(list, false, SOSGlobalConfigEntity.retryCount, "");
        }else{
            // Reached only when the shared manager has no cached location.
            SOSLocationConfigEntity entity = SOSLocationEntityFactory.prepareEntity(context,2);
            SOSLocationManager sosLocationManager = SOSLocationBuilder.build(context, entity);
            sosLocationManager.start(new SOSLocationManagerListener() {

                @Override
                public void onLocationChanged(Location location) {
                    List<Map> list = new ArrayList<Map>();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("metadata_column_code", columCode);
                    map.put("source_metadata_column_code", "");
                    map.put("type", "tsEditText");
                    // Reported before the null check, so a missing location is recorded too, along
                    // with its elapsed time.
                    Statistics.getLocation(location,context,(int) (System.currentTimeMillis() - time));
                    if(location != null){
                        HLog.d(TAG, "ExtraLocationFunc addExtraElement location is not null");
                        map.put("value",location.getLatitude()+","+location.getLongitude());
                        list.add(map);
                        response.onExtraResponse(list, false, SOSGlobalConfigEntity.retryCount,"");
                    }else{
                        HLog.d(TAG, "ExtraLocationFunc addExtraElement location is null 0,0");
                        map.put("value", "0" + "," + "0");
                        list.add(map);
                        // An error flag of true tells the caller that "0,0" is not a real
                        // position.
                        response.onExtraResponse(list, true, SOSGlobalConfigEntity.retryCount,"");
                    }
                    HLog.d(TAG, "ExtraLocationFunc addExtraElement end");
                }
            });
        }

    }

}
