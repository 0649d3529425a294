/*
 * Looks up and trims visit plans in v30_visitplan_tb for one customer, whose code is held in
 * customerCode and must be set by a constructor or setCustomerCode before either method runs. Each
 * plan keeps its customers as a comma-separated customerCodes string. getVisitPlan reads matching
 * future plans on a new thread and hands the list to the listener inside a Message.
 * deleteVisitPlan runs on the caller's thread, removes this customer from each given plan and
 * deletes a plan once no customer is left in it.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.talnodex.dao.VisitPlan;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomerDetailPlanHandler extends BaseHandler {

    /**
     * Message.what value that marks the plan list delivered by getVisitPlan, so the listener can
     * tell it apart from other messages.
     */
    public static final int GET_PLAN_VISIT = 0x114;
    private String customerCode;

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public CustomerDetailPlanHandler(Context context, IHandlerListener iHandlerListener, String customerCode) {
        super(context, iHandlerListener);
        this.customerCode = customerCode;
    }

    public CustomerDetailPlanHandler(Context context, IHandlerListener iHandlerListener) {
        super(context, iHandlerListener);
    }

    public void getVisitPlan() {
        new Thread() {
            @Override
            public void run() {
                List<VisitPlan> list = new ArrayList<VisitPlan>();
                // The LIKE pattern is a substring match on customerCodes, so a plan whose
                // customerCodes is "A,B" matches customerCode "B". Only plans dated after
                // DeviceTools.getTodayMills() are kept, latest first.
                Cursor cursor = mDbOperator.query("v30_visitplan_tb",
                        null,
                        "customerCodes like ? and planDate > ?",
                        new String[]{"%" + customerCode + "%", "" + DeviceTools.getTodayMills()},
                        null,
                        null,
                        "planDate desc"
                );
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        VisitPlan vp = new VisitPlan();
                        vp.setCode(cursor.getString(cursor.getColumnIndex("code")));
                        vp.setPlanData(cursor.getString(cursor.getColumnIndex("planDate")));
                        // Every plan starts unchecked for the selection UI state.
                        vp.setCheckState(false);
                        list.add(vp);
                    }
                    cursor.close();
                }
                // The listener is called on this background thread, not the main thread, with
                // msg.obj holding the list, which is empty when nothing matched.
                Message msg = new Message();
                msg.what = GET_PLAN_VISIT;
                msg.obj = list;
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(msg);
                }
            }
        }.start();
    }

    /**
     * Each entry in codes is a plan code; the customer removed from each plan is the current
     * customerCode.
     */
    public void deleteVisitPlan(List<String> codes) {
        for (String code : codes) {
            Cursor cursor = mDbOperator.query("v30_visitplan_tb",
                    null,
                    "code=?",
                    new String[]{code},
                    null,
                    null,
                    null);
            // If no plan has this code, customerCodes stays "" and split yields one empty element,
            // so newCodes stays empty and the delete branch runs against a code with no row.
            String customerCodes = "";
            String[] cusCodes = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    customerCodes = cursor.getString(cursor.getColumnIndex("customerCodes"));
                }
                cursor.close();
                cusCodes = customerCodes.split(",");
                List<String> codeList = Arrays.asList(cusCodes);
                String newCodes = "";
                // Rebuilds the list without customerCode. For example, removing B from "A,B,C"
                // gives "A" at i=0, skips i=1, then adds ",C" to give "A,C".
                for (int i=0;i<codeList.size();i++) {
                    if (!codeList.get(i).equals(customerCode)) {
                        if (!TextUtils.isEmpty(newCodes)) {
                            newCodes += ",";
                        }
                        newCodes += codeList.get(i);
                    }
                }
                // Example: removing "A" from "A" leaves newCodes empty, so the plan row is deleted
                // instead of being updated to an empty list.
                if (!TextUtils.isEmpty(newCodes)) {
                    ContentValues cv = new ContentValues();
                    cv.put("customerCodes", newCodes);
                    mDbOperator.updateSql("v30_visitplan_tb", cv, "code=?", new String[]{code});
                } else {
                    mDbOperator.deleteSql("v30_visitplan_tb", "code=?", new String[]{code});
                }
            }
        }
    }
}
