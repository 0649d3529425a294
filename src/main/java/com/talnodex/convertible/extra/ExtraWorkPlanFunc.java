/*
 * Fills each listed column, giving "v30_bd_work_plan.category" the itemId and every other column a
 * generated code made of the user id, an underscore and the current milliseconds, then answers
 * synchronously.
 */
package com.talnodex.convertible.extra;

import android.content.Context;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 为工作计划字段填充分类（itemId）和生成的编码
 */
public class ExtraWorkPlanFunc implements ExtraFunc {
    public List<String> columCodes;
    public Context context;
    public String itemId;

    public ExtraWorkPlanFunc(List<String> list, Context context,String itemId) {
        this.columCodes = list;
        this.context = context;
        this.itemId = itemId;
    }

    @Override
    public void addExtraElement(ExtraRespon response) {
        List<Map> list = new ArrayList<Map>();
        String retry = "";
        for(int i = 0;i < columCodes.size();i++){
            Map<String, String> map = new HashMap<String, String>();
            map.put("metadata_column_code", columCodes.get(i));
            map.put("source_metadata_column_code", "");
            map.put("type", "tsEditText");
            if(columCodes.get(i).equals("v30_bd_work_plan.category")){
                map.put("value",itemId);
            }else{
                // A new code is made for each non-category column, so two such columns made in
                // different milliseconds get different codes; only the last one is returned.
                retry = PersistentSharedConfig.getUserId(context) + "_" + new Date().getTime();
                map.put("value", retry);
            }
            list.add(map);
        }
        // With only the category column, or with an empty list, the returned code stays "".
        response.onExtraResponse(list, false,0, retry);
    }
}
