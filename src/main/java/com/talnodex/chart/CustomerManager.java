/*
 * Reads customer rows from v30_md_customer through DbOperator and turns each into a CustomerBean.
 * The single lookup, the full scan and caller-supplied SQL all pass their cursor to
 * getCustomerFromCursor. That method parses the counts and the coordinate column, and for dealer
 * rows runs a second aggregate query over farmers whose disCode matches, plus dictionary lookups.
 * Every public method closes its cursor in finally, prints any exception and returns what it had
 * built before the failure: null, a partial list or 0.
 */
package com.talnodex.chart;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户信息管理类，主要用于对客户数据的查询
 *
 */
@TargetApi(9)
public class CustomerManager {

    public static final String CUSTOMER_DB_NAME = "v30_md_customer";

    public static final String FAMERS_COOPERATION_POTENTAIL = "aah_workplan_createfarmer_customerstatus_qz";// 潜在客户

    public static final String FAMERS_COOPERATION_ING = "aah_workplan_createfarmer_customerstatus_cy";// 使用中

    public static final String FAMERS_COOPERATION_STOP = "aah_workplan_createfarmer_customerstatus_ty";// 已停用

    public static final String DEALERS_SCALE_FRANCHISE = "aah_cooperation_type_1";//特许经销商

    public static final String DEALERS_SCALE_UNFRANCHISE = "aah_cooperation_type_2";//非特经销商

    public static final String DEALERS_COOPERATION_POTENTAIL = "aah_workplan_createdis_customer_status_hzz";//合作中

    public static final String DEALERS_COOPERATION_ING = "aah_workplan_createdis_customer_status_qz";//潜在

    public static final String DEALERS_COOPERATION_STOP = "aah_workplan_createdis_customer_status_tzhz";//停止合作

    public static final String SCALE_KEY = "isUniqueSale";

    public static final String COOPERATE_KEY = "customerStatus";

    public static final String NAME_KEY = "name";

    public static final String CODE_KEY = "code";
    /**
     * Column that links a farmer row to its dealer's code; the aggregate query in
     * getCustomerFromCursor names it literally.
     */
    public static final String DIS_CODE_KEY = "disCode";

    public static final String TYPE_KEY = "type";

    public static final String TYPE_FAMER = "cus";

    /**
     * Only rows with this type get the farmer aggregation and dictionary lookups.
     */
    public static final String TYPE_DEALERS = "dis";

    public static final String SOW_KEY = "sowAmount";

    /**
     * Both count columns are read as text and parsed with Integer.parseInt.
     */
    public static final String PIG_KEY = "fatAmount";

    public static final String ADDRESS_KEY = "address";

    /**
     * Holds a dictionary code that getDictValue turns into display text; same column name as
     * SCALE_KEY.
     */
    public static final String ISUNIQUE_SALE_KEY = "isUniqueSale";

    public static final String FUNDABILITY_KEY = "fundAbility";


    private DbOperator mDbOperator;
    private Context mContext;

    public CustomerManager(Context ct) {
        mContext = ct;
        mDbOperator = DbOperator.getInstance(mContext);
    }

    /**
     * 根据Code获得CustomerBean
     */
    public CustomerBean getCustomerBean(String disCode) {
        CustomerBean bean = null;
        Cursor cursor = null;
        try {
            // The disCode argument is matched against the code column.
            cursor = mDbOperator.querySql("SELECT * FROM " + CUSTOMER_DB_NAME + " where code=?", new String[]{disCode});
            // If several rows share the code, the last row the query returns is used.
            if (cursor != null && cursor.moveToLast()) {
                bean = getCustomerFromCursor(cursor);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * 根据sql获得List<CustomerBean>
     */
    public List<CustomerBean> getCustomerBeansByOrder(String orderString) {
        List<CustomerBean> allCustomer = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDbOperator.query(orderString);
            if (cursor != null && cursor.moveToFirst()) {
                // If a row throws, the loop stops and the rows already added are still returned.
                while (!cursor.isAfterLast()) {
                    CustomerBean bean = getCustomerFromCursor(cursor);
                    allCustomer.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allCustomer;
    }

    /**
     * 查询记录总数
     */
    public int getNum(String sql) {
        int num = 0;
        Cursor cursor = null;
        try {
            cursor = mDbOperator.query(sql);
            if (cursor != null && cursor.moveToFirst()) {
                num = cursor.getInt(0);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * 获得所有客户信息
     */

    public List<CustomerBean> getAllCustomer() {
        List<CustomerBean> allCustomer = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDbOperator.query("SELECT * FROM " + CUSTOMER_DB_NAME);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    CustomerBean bean = getCustomerFromCursor(cursor);
                    allCustomer.add(bean);
                    cursor.moveToNext();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allCustomer;
    }

    /*
     *从cursor 中获取客户信息
	 */
    private CustomerBean getCustomerFromCursor(Cursor cursor) {
        // Reads only the cursor's current row and never moves it, so callers control iteration.
        CustomerBean bean = new CustomerBean();
        bean.setName(cursor.getString(cursor.getColumnIndex(NAME_KEY)));
        bean.setCode(cursor.getString(cursor.getColumnIndex(CODE_KEY)));
        bean.setType(cursor.getString(cursor.getColumnIndex(TYPE_KEY)));
        bean.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS_KEY)));
        String sowNum = cursor.getString(cursor.getColumnIndex(SOW_KEY));
        // A null or empty count leaves the bean's default; non-numeric text throws and aborts this
        // row.
        if (sowNum != null && !sowNum.isEmpty()) {
            bean.setSowNum(Integer.parseInt(sowNum));
        }
        String pigNum = cursor.getString(cursor.getColumnIndex(PIG_KEY));
        if (pigNum != null && !pigNum.isEmpty()) {
            bean.setPigNum(Integer.parseInt(pigNum));
        }

        // For a dealer, the sow and fattening counts are replaced by sums over its farmers, and
        // the farmer count is set. Example: two farmers with sowAmount 10 and 5 give sowNum 15 and
        // famersNum 2.
        if (bean.getType().equals(TYPE_DEALERS)) {
            Cursor dealCursor = mDbOperator.querySql("select sum(sowAmount),sum(fatAmount),count(*)" +
                    " from " + CUSTOMER_DB_NAME + " where disCode=?", new String[]{String.valueOf(bean.getCode())});
            if (dealCursor != null && dealCursor.moveToFirst()) {
                bean.setSowNum(dealCursor.getInt(0));
                bean.setPigNum(dealCursor.getInt(1));
                bean.setFamersNum(dealCursor.getInt(2));
            }
            // Dictionary text for exclusivity and fund ability, blank when the code is null or not
            // found.
            bean.setIsUnique(getDictValue(cursor.getString(cursor.getColumnIndex(ISUNIQUE_SALE_KEY))));
            bean.setAbility(getDictValue(cursor.getString(cursor.getColumnIndex(FUNDABILITY_KEY))));
            dealCursor.close();
        }

        // Keeps the raw customerStatus code; CustomerOverlay maps farmer codes to labels.
        bean.setLevle(cursor.getString(cursor.getColumnIndex(COOPERATE_KEY)));

        // The column must hold two comma-separated numbers; part 0 becomes longitude and part 1
        // latitude. Example: "119.3,26.5" gives longitude 119.3 and latitude 26.5.
        String[] coordinate = cursor.getString(cursor.getColumnIndex("coordinate")).split(",");
        double[] latitudeLongitude = {Double.parseDouble(coordinate[0]),
                Double.parseDouble(coordinate[1])};

        bean.setLongitude(latitudeLongitude[0]);
        bean.setLatitude(latitudeLongitude[1]);

        return bean;
    }

    /**
     * 获得数据字典表中code所对应的值
     */
    private String getDictValue(String code) {
        // Returns "" for a null code or no match, otherwise the text column of the first matching
        // dictionary row.
        String value = "";
        if (code == null) {
            return value;
        }
        Cursor ansCursor = mDbOperator.query("v30_md_ent_dictionary",
                null, "code=?", new String[]{code}, null, null, null);
        if (ansCursor != null) {
            if (ansCursor.moveToFirst()) {
                value = ansCursor.getString(ansCursor.getColumnIndex("text"));
            }
            ansCursor.close();
        }
        return value;
    }

}
