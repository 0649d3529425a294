/*
 * Builds comma-separated filter strings from UI state and from the shared selection maps in
 * Constant, and clears those maps.
 */
package com.norrero.orderlistlib.util;

import android.widget.TextView;

import com.norrero.orderlistlib.adapter.SearchAdapter;
import com.norrero.orderlistlib.dao.OrderDAO;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataUtil {

    public static String getEmployeeStr(TextView all_tv, OrderDAO ord){
        String s ;
        // When the label reads "全部", only the department code is used, e.g. "D01,". Otherwise
        // every code in every set of Constant.checkCodeMap is joined, e.g. {"A":{"1","2"}} gives
        // "1,2," in iteration order. The trailing comma is kept in both cases.
        if("全部".equals(all_tv.getText().toString())){
            s = ord.getDepartment().getCode()+",";
        }else{
            Map<String,Set<String>> checkedMap =  Constant.checkCodeMap;
            Set<String> set = checkedMap.keySet();
            StringBuilder sb = new StringBuilder();
            for(String fatherCode : set){
                Set<String> setChecked =  checkedMap.get(fatherCode);
                for(String code :setChecked ){
                    sb.append(code).append(",");
                }
            }
            s = sb.toString();
        }
        return s;
    }


    public static String getStatusStr(SearchAdapter mAdapter){

        List<String> list = mAdapter.mChecked;

        String status_str;

        // An empty selection gives null, not an empty string. ["3","5"] gives "3,5,".
        if (list.size() == 0) {
            status_str = null;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
               sb.append(  list.get(i))
                       .append(",");
            }
            status_str = sb.toString();
        }

        return status_str;
    }

    public static void clearAllData(){

        // Clears all three static maps, which drops red-dot flags and every stored selection.
        Constant.redDotMap.clear();
        Constant.checkCodeMap.clear();
        Constant.checkStatusMap.clear();
    }
}
