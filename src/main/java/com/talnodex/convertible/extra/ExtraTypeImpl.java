/*
 * Maps item ids to ExtraFunc implementations and returns null for ids it does not handle.
 */
package com.talnodex.convertible.extra;

import android.content.Context;

import com.talnodex.dao.config.ConfigConstant;

import java.util.ArrayList;
import java.util.List;

public class ExtraTypeImpl implements ExtraType {

    @Override
    public ExtraFunc getExtraFunc(String itemId, String attrCode, Context context) {
        ExtraFunc extraFunc = null;
        // itemId must be non-null, since equals is called on it.
        if (itemId.equals("6")) {
           List<String> list = new ArrayList<>();
           list.add("v30_md_distributor.location");
           list.add("v30_md_distributor.code");
            // Both "6" and "5" use the same class and differ only in the distributor or customer
            // column codes.
            extraFunc = new ExtraAahLocationFunc(list, context, ConfigConstant.getAddLocation());
        } else if (itemId.equals("5")) {
            List<String> list = new ArrayList<>();
            list.add("v30_md_customer.location");
            list.add("v30_md_customer.code");
            extraFunc = new ExtraAahLocationFunc(list, context, ConfigConstant.getAddLocation());
        } else if (itemId.equals("8800")) {
            List<String> list = new ArrayList<>();
            list.add("v30_bd_work_plan.code");
            list.add("v30_bd_work_plan.category");
            // Here attrCode, not itemId, becomes the work plan function's itemId, which fills the
            // category column.
            extraFunc = new ExtraWorkPlanFunc(list, context,attrCode);
        }
        return extraFunc;
    }

    @Override
    public ExtraFunc getExtraFunc(String itemId, String attrCode, List<String> columces, Context context) {
        ExtraFunc extraFunc = null;
        if (itemId.equals("8800")) {
            extraFunc = new ExtraWorkPlanFunc(columces, context,attrCode);
        }else if(itemId.equals("29")){
            // Each pass replaces the previous function, so only the last column gets one; an empty
            // list returns null.
            for(String item : columces){
                extraFunc = new ExtraVisitCodeFunc(item, context);
            }
        }
        return extraFunc;
    }
}
