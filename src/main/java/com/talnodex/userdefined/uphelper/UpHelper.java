/*
 * Base for the per-table helpers: each subclass supplies getObj to load one row as an object.
 * makeJson hands that method the row id stored by set_ids and serializes the result with Gson, so
 * the id must be set first.
 */
package com.talnodex.userdefined.uphelper;

import com.google.gson.Gson;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.upload.UploadDataManager;

public abstract class UpHelper {
    private long _ids;

    /**
     * 不该在此使用，仅作参考
     *
     * @param db
     * @return
     */
    public String makeJson(UploadDataManager db) {
        HLog.e("lhh", "测试是否调用了此方法UpHelper.makeJson,准备删掉此方法");
        String res = "";
        Gson gson = new Gson();
        try {
            Object obj = getObj(db, get_ids());
            res = gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 外部不应该调用此方法
     *
     * @param db
     * @return
     */
    protected abstract Object getObj(UploadDataManager db, long _id);

    public void set_ids(long _ids) {
        this._ids = _ids;
    }

    public long get_ids() {
        return _ids;
    }
}
