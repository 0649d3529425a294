/*
 * Fills one column with the value cached under "httpId" in shared preferences and answers
 * synchronously with no error.
 */
package com.talnodex.convertible.extra;

import android.content.Context;

import com.talnodex.log.HLog;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraVisitCodeFunc implements ExtraFunc {
    /**
     * Single column code to fill; it stays empty until the constructor sets it.
     */
    public String columCode = "";
    public Context context;

    public ExtraVisitCodeFunc(String columCode, Context context) {
        this.columCode = columCode;
        this.context = context;
    }

    @Override
    public void addExtraElement(ExtraRespon response) {
        HLog.d(TAG, "ExtraVisitCodeFunc addExtraElement begin");
        // The cached value is passed through unchanged as the column's value.
        String code = SharedPreferenceTools.getInstance(context).getCache("httpId");
        List<Map> list = new ArrayList<Map>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("metadata_column_code", columCode);
        map.put("source_metadata_column_code", "");
        map.put("type", "tsEditText");
        map.put("value", code);
        list.add(map);
        // Passes a count of 0 and an empty code string; the error flag is never set here.
        response.onExtraResponse(list, false, 0, "");
        HLog.d(TAG, "ExtraVisitCodeFunc addExtraElement end");
    }
}
