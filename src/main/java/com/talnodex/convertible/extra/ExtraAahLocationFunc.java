/*
 * Fills a list of form columns in one pass, giving the two known location columns the current
 * latitude and longitude and every other column a generated code made of the user id, an
 * underscore and the current time in milliseconds. addExtraElement first reads the location held
 * by the application's shared location manager. When there is one, it builds the list and answers
 * at once. Otherwise it builds and starts a separate location manager and answers from its
 * listener, so the response may come after addExtraElement returns. The generated code is also
 * passed back as the response's last argument.
 */
package com.talnodex.convertible.extra;

import android.content.Context;
import android.location.Location;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraAahLocationFunc implements ExtraFunc {
    /**
     * Column codes to fill, in the order their maps appear in the response list.
     */
    public List<String> columCodes;
    public Context context;
    private LocationConfig locationConfig;

    public ExtraAahLocationFunc(List<String> list, Context context,LocationConfig locationConfig) {
        this.columCodes = list;
        this.context = context;
        this.locationConfig = locationConfig;
    }

    @Override
    public void addExtraElement(final ExtraRespon response) {
        HLog.d(TAG, "ExtraLocationFunc addExtraElement begin");
        // Start time used to report, through Statistics.getLocation, how many milliseconds the
        // location took to obtain.
        final long time = System.currentTimeMillis();
        Location location = SOSApplication.getInstance().getSosLocationManager().getLocation();
        if(location != null){
            List<Map> list = new ArrayList<Map>();
            // One code per call, shared by every non-location column; for user "u1" at 1234 ms it
            // is "u1_1234".
            final String retry = PersistentSharedConfig.getUserId(context) + "_" + new Date().getTime();
            for(String item : columCodes){
                Map<String, String> map = new HashMap<String, String>();
                map.put("source_metadata_column_code", "");
                map.put("type", "tsEditText");
                // Only these two exact codes receive coordinates; for the list
                // ["v30_md_customer.location", "v30_md_customer.code"] the first map gets
                // "lat,lng" and the second gets the generated code.
                if (!item.equals("v30_md_customer.location")&&!item.equals("v30_md_distributor.location")) {
                    map.put("metadata_column_code", item);
                    map.put("value", retry);
                }else{
                    map.put("metadata_column_code", item);
                    map.put("value", location.getLatitude() + "," + location.getLongitude());
                }
                list.add(map);
            }
            Statistics.getLocation(location, context, (int) (System.currentTimeMillis() - time));
            HLog.d(TAG, "ExtraLocationFunc addExtraElement location is not null");
            // A cached location never sets the error flag.
            response.onExtraResponse(list, false, SOSGlobalConfigEntity.retryCount, retry);
        }else{
            // Reached only when the shared manager has no location yet.
            SOSLocationConfigEntity entity = SOSLocationEntityFactory.prepareEntity(context, 2);
            SOSLocationManager sosLocationManager = SOSLocationBuilder.build(context, entity);
            sosLocationManager.start(new SOSLocationManagerListener() {

                @Override
                public void onLocationChanged(Location location) {
                    List<Map> list = new ArrayList<Map>();
                    // Regenerated inside the callback, so its time is when the fix arrived, not
                    // when addExtraElement was called.
                    final String retry = PersistentSharedConfig.getUserId(context) + "_" + new Date().getTime();
                    for(String item : columCodes){
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("source_metadata_column_code", "");
                        map.put("type", "tsEditText");
                        if(location != null){
                            //生成一个地点标志
                            if (!item.equals("v30_md_customer.location")&&!item.equals("v30_md_distributor.location")) {
                                map.put("metadata_column_code", item);
                                map.put("value", retry);
                            }else{
                                map.put("metadata_column_code", item);
                                map.put("value", location.getLatitude() + "," + location.getLongitude());
                            }
                        }else{
                            //生成一个地点标志
                            if (!item.equals("v30_md_customer.location")&&!item.equals("v30_md_distributor.location")) {
                                map.put("metadata_column_code", item);
                                map.put("value", retry);
                            }else{
                                map.put("metadata_column_code", item);
                                // With no fix the location columns get "0,0", and the error flag
                                // below is set, so the caller offers a retry.
                                map.put("value", "0" + "," + "0");
                            }
                        }

                        list.add(map);
                    }

                    // The error flag is true exactly when the callback got no location, in which
                    // case the location columns hold "0,0".
                    response.onExtraResponse(list, location == null, SOSGlobalConfigEntity.retryCount, retry);
                    Statistics.getLocation(location, context, (int) (System.currentTimeMillis() - time));
                    HLog.d(TAG, "ExtraLocationFunc addExtraElement end");
                }
            });
        }

    }

}
