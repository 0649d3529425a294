/*
 * Builds two-way lookup tables between the map library's city ids, called client ids, and the ids
 * kept in a local area database, called server ids. The constructor first loads every name and id
 * from the database table into cityNameToServerIdMap. It then walks the map library's region tree
 * and looks each region's name up in that map. Matches go into serverIdToClientIdMap and
 * clientToServerIdMap, which the getters read; unmatched regions are only logged. createIdMap
 * needs the name map filled first, so the constructor's order matters.
 */
package com.talnodex.customer.dao;

import android.content.Context;
import android.database.Cursor;

import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;
import com.mapbar.mapdal.WmrObject;
import com.mapbar.mapdal.WorldManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapIdConverter {

    private static final String TAG = "MapIdConverter";
    /**
     * Filled by createCityNameToIdMap; when a name repeats, the id read last wins.
     */
    Map<String, String> cityNameToServerIdMap = new HashMap<String, String>();
    Map<String, String> serverIdToClientIdMap = new HashMap<String, String>();
    Map<String, String> clientToServerIdMap = new HashMap<String, String>();
    /**
     * Set by createDb and cleared by closeDb, so it is non-null only while createCityNameToIdMap
     * runs.
     */
    private DbOperator dbOperator;
    private Context context;

    public MapIdConverter(Context context){
        this.context = context;
        createCityNameToIdMap();
        createIdMap();
    }

    public void createDb(){
        dbOperator = DbOperator.getInstance(context, "area4.2.3.db");
    }

    public void closeDb(){
        DbOperator.removeDbInstance("area4.2.3.db");
        dbOperator = null;
    }

    public void createCityNameToIdMap(){
        createDb();
        String sql = "select name, id from v30_md_level2_area";
        try {
            Cursor c = dbOperator.query(sql);
            while (c.moveToNext()) {
                String name = c.getString(c.getColumnIndex("name"));
                String id = c.getString(c.getColumnIndex("id"));
                cityNameToServerIdMap.put(name, id);
            }
            c.close();
        } catch (Exception e){
            HLog.e(TAG, "读v30_md_level2_area表出现异常", e);
        } finally {
            closeDb();
        }
    }

    /**
     * Translates each client id through getServerCityId and drops ids that have no mapping, so the
     * result can be shorter than the input; the output keeps the input order.
     */
    public List<String> getServerCityIdList(List<String> mapbarCityIdList){
        List<String> ret = new ArrayList<String>();
        for (String mapbarCityId : mapbarCityIdList) {
            String serverId = getServerCityId(mapbarCityId);
            if (serverId != null) {
                ret.add(serverId);
            } else {
                HLog.w(TAG, "本地数据库中没有server cityId为:" + serverId +"的城市");
            }
        }
        return ret;
    }

    /**
     * A plain HashMap lookup, so an unknown or null id gives null.
     */
    public String getServerCityId(String mapbarCityId){
        String ret =  clientToServerIdMap.get(mapbarCityId);
        HLog.i(TAG, "获取到城市 clientId:" + mapbarCityId + "对应的serverId为:" + ret);
        return ret;
    }

    public String getClientCityId(String serverCityId){
        String ret = serverIdToClientIdMap.get(serverCityId);
        HLog.i(TAG, "serverCityId:" + serverCityId + " 对应的clientId为:" + ret);
        return ret;
    }

    private void createIdMap(){
        WorldManager.getInstance().init();

        WmrObject quanguo = new WmrObject(WorldManager.getInstance().getRoot());

        // Walks the root's top-level children as a sibling chain: each pass moves to
        // getNextSiblingId, and -1 ends the loop.
        WmrObject provinceSpecialCity = new WmrObject(quanguo.getFirstChildId());
        int provinceSpecialCityId = provinceSpecialCity.getId();
        do{
            // Regions flagged specialAdmin are mapped by their own id; for the others, their
            // children are walked and mapped instead.
            if(provinceSpecialCity.specialAdmin) {
                String cityName = provinceSpecialCity.getRegionName(1);

                // special administrative cities are stored in the db with the name repeated
                String serverId = cityNameToServerIdMap.get(cityName + cityName);

                if (serverId != null) {
                    // The client id is the map library's numeric id as a decimal string, so
                    // lookups must use that same form.
                    String clientId = String.valueOf(provinceSpecialCityId);
                    serverIdToClientIdMap.put(serverId, clientId);
                    clientToServerIdMap.put(clientId, serverId);
                } else {
                    HLog.i(TAG, "createIdMap cityName:" + cityName + " cityId:" + provinceSpecialCityId + " level:" + (int) provinceSpecialCity.level +" 未找到对应的serverId");
                }

            } else{
                // The inner loop walks a region's children the same way, looking up each child's
                // name as is, without doubling it.
                WmrObject dijiCity = new WmrObject(provinceSpecialCity.getFirstChildId());
                int dijiCitId = dijiCity.getId();
                do{
                    String cityName = dijiCity.getRegionName(3);
                    String serverId = cityNameToServerIdMap.get(cityName);

                    String clientId = String.valueOf(dijiCitId);

                    if (serverId != null) {
                        serverIdToClientIdMap.put(serverId, clientId);
                        clientToServerIdMap.put(clientId, serverId);
                    } else {
                        HLog.i(TAG, "createIdMap cityName:" + cityName + " cityId:" + dijiCitId + " level:" + (int) dijiCity.level +" 未找到对应的serverId");
                    }

                    dijiCitId = dijiCity.getNextSiblingId();
                    dijiCity = new WmrObject(dijiCitId );

                }while (dijiCitId != -1);
            }
            provinceSpecialCityId = provinceSpecialCity.getNextSiblingId();
            provinceSpecialCity = new WmrObject(provinceSpecialCityId);

        }while (provinceSpecialCityId != -1);

        HLog.i(TAG, "serverIdToClientIdMap size=" + serverIdToClientIdMap.size() + " content=" + serverIdToClientIdMap.toString());
    }
}
