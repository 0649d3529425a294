/*
 * Builds two column entries from fixed positions in columCodes and answers synchronously with no
 * error.
 */
package com.talnodex.convertible.extra;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraExeWorkPlanFunc implements ExtraFunc{
    public List<String> columCodes;
    public Context context;
    public String itemId;

    public ExtraExeWorkPlanFunc(List<String> list, Context context,String itemId) {
        this.columCodes = list;
        this.context = context;
        this.itemId = itemId;
    }

    @Override
    public void addExtraElement(ExtraRespon response) {
        // columCodes needs at least three entries: index 0 names the first column, index 1 is its
        // value, and index 2 names the second column, which gets itemId; fewer entries throw
        // IndexOutOfBoundsException.
        List<Map> list = new ArrayList<Map>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("metadata_column_code", columCodes.get(0));
        map.put("source_metadata_column_code", "");
        map.put("type", "tsEditText");
        map.put("value",columCodes.get(1));
        list.add(map);
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("metadata_column_code", columCodes.get(2));
        map1.put("source_metadata_column_code", "");
        map1.put("type", "tsEditText");
        map1.put("value",itemId);
        list.add(map1);
        // The value at index 1 is also passed back as the response's last argument, with 0 as the
        // count.
        response.onExtraResponse(list, false, 0, columCodes.get(1));
    }
}
