/*
 * Reads customer rows from the v30_md_customer table, dealers (type dis) and farmers (type cus),
 * and turns them into map overlay items. Each public list method starts its own thread, which
 * builds CustomerCoorVO objects through getCoorByAgency and/or getCoorByFarmers. The thread drops
 * customers without a usable coordinate, wraps the rest in MyOverlayItem with one of two marker
 * bitmaps decoded in the constructor, and posts the list to the Handler given at construction.
 * Display fields are filled by further queries: dictionary lookups for coded values, plus
 * aggregate counts over the farmers linked to each dealer.
 */
package com.talnodex.server;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.dao.CustomerCoorVO;
import com.talnodex.dao.MyOverlayItem;
import com.talnodex.log.HLog;
import com.talnodex.util.db.DbOperator;
import com.mapbar.map.Vector2D;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: CusCoorHandler
 * @Description: 初始化客户经纬度信息
 */
public class CusCoorHandler {
    // 经销商标识
    public static final String AGENCY_CUSTOMER_COOR = "agency";
    // 养殖户标识
    public static final String FARMERS_CUSTOMER_COOR = "farmers";
    // 全部客户标识
    public static final String ALL_CUSTOMER_COOR = "all";
    // 客户覆盖物列表消息
    public static final int GET_CUSTOMER_OVERLAYITEM = 1024 * 1024 * 8 + 1;
    private static final String TAG = "CusCoorHandler";
    /**
     * A single table holds both dealer and farmer rows, told apart by the type column; farmers
     * link to a dealer through disCode.
     */
    public static final String TABLE_NAME = "v30_md_customer";
    private Bitmap mBitmapAgency;
    private Bitmap mBitmapFarmers;
    /**
     * One pivot object shared by every overlay item built here, passed unchanged to each
     * MyOverlayItem.
     */
    Vector2D mPivot = new Vector2D(0.5f, 0f);
    private Context ctx;
    private DbOperator db;
    /**
     * Receives the result of every background build; all three list methods send the same what
     * value with the List<MyOverlayItem> in obj.
     */
    private Handler handler = null;

    public CusCoorHandler(Context ctx, Handler mHandler) {
        this.ctx = ctx;
        this.db = DbOperator.getInstance(ctx);
        this.handler = mHandler;

        // Markers are decoded once here, and the same Bitmap objects are reused for every item, so
        // the context's resources must include both drawables.
        mBitmapAgency = BitmapFactory.decodeResource(this.ctx.getResources(), R.drawable.agency_location);
        mBitmapFarmers = BitmapFactory.decodeResource(this.ctx.getResources(), R.drawable.farmers_loaction);
    }

    /**
     * @Title: getOverlayItemList
     * @Description: 获取全部客户的覆盖物，通过handler发送
     * @param
     * @return void
     * @throws
     */
    public void getOverlayItemList() {
        // Each call runs on a new thread because it performs several database queries per
        // customer. The Handler carries the result back, and concurrent calls each post their own
        // message in whatever order they finish.
        new Thread() {
            @Override
            public void run() {
                List<MyOverlayItem> mGeoList = new ArrayList<MyOverlayItem>();
                List<CustomerCoorVO> coorVOList = getALLList();
                for (int i = 0; i < coorVOList.size(); i++) {
                    CustomerCoorVO vo = coorVOList.get(i);
                    // A coordinate of "0" or "" on either axis means no location, which is also
                    // what the loaders set when the stored coordinate has fewer than two
                    // comma-separated parts; such customers are left off the map.
                    if (!vo.getLatitude().equals("0") && !vo.getLatitude().equals("")) {
                        if (!vo.getLongitude().equals("0") && !vo.getLongitude().equals("")) {

                            HLog.d(TAG, "customer old lat = " + vo.getLatitude() + "; lon = " + vo.getLongitude());
                            // Degrees are scaled to integer units of 1E-5 and floored, e.g.
                            // latitude 30.5 gives 3050000 and -0.000015 gives -2. Text that
                            // Double.parseDouble cannot read throws NumberFormatException, which
                            // ends the thread before any message is sent.
                            int lat = (int) Math.floor(Double.parseDouble(vo.getLatitude()) * 1E5);
                            int lon = (int) Math.floor(Double.parseDouble(vo.getLongitude()) * 1E5);
                            MyOverlayItem mItem = null;
                            // AGENCY_CUSTOMER_COOR is "agency", so dealers get the dealer bitmap
                            // and every other type gets the farmer bitmap.
                            if (vo.getType().equals("agency")) {
                                // Point takes longitude as x and latitude as y. The last argument
                                // is the index in the full VO list, which counts skipped
                                // customers, so item indices can have gaps.
                                mItem = new MyOverlayItem(new Point(lon, lat), mPivot, mBitmapAgency, i);
                            } else {
                                mItem = new MyOverlayItem(new Point(lon, lat), mPivot, mBitmapFarmers, i);
                                HLog.d(TAG, "customer farmer name = " + vo.getF_name() + "; code = " + vo.getF_code());
                            }
                            mItem.setVo(vo);
                            mGeoList.add(mItem);
                        }
                    }
                }
                Message msg = new Message();
                msg.obj = mGeoList;
                msg.what = CusCoorHandler.GET_CUSTOMER_OVERLAYITEM;
                // Sent even when no customer has a coordinate, in which case obj is an empty list.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * @Title: getFarmersItemList
     * @Description: get farmer overlay items cache
     * @param
     * @return void
     * @throws
     */
    public void getFarmersItemList() {
        new Thread() {
            @Override
            public void run() {
                List<MyOverlayItem> mGeoList = new ArrayList<MyOverlayItem>();
                List<CustomerCoorVO> coorVOList = new ArrayList<CustomerCoorVO>();
                // Only farmer rows are loaded, so every item here takes the farmer branch below.
                coorVOList = getCoorByFarmers(coorVOList);
                for (int i = 0; i < coorVOList.size(); i++) {
                    CustomerCoorVO vo = coorVOList.get(i);
                    if (!vo.getLatitude().equals("0") && !vo.getLatitude().equals("")) {
                        if (!vo.getLongitude().equals("0") && !vo.getLongitude().equals("")) {
                            int lat = (int) Math.floor(Double.parseDouble(vo.getLatitude()) * 1E5);
                            int lon = (int) Math.floor(Double.parseDouble(vo.getLongitude()) * 1E5);
                            MyOverlayItem mItem = null;
                            if (vo.getType().equals("agency")) {
                                mItem = new MyOverlayItem(new Point(lon, lat), mPivot, mBitmapAgency, i);
                                HLog.d(TAG, "customer agency name = " + vo.getA_name() + "; code = " + vo.getA_code());
                            } else {
                                mItem = new MyOverlayItem(new Point(lon, lat), mPivot, mBitmapFarmers, i);
                                HLog.d(TAG, "customer farmer name = " + vo.getF_name() + "; code = " + vo.getF_code());
                            }
                            mItem.setVo(vo);
                            mGeoList.add(mItem);
                        }
                    }
                }
                Message msg = new Message();
                msg.obj = mGeoList;
                msg.what = CusCoorHandler.GET_CUSTOMER_OVERLAYITEM;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * @Title: getAgencyItemList
     * @Description: get agency overlay cache
     * @param
     * @return void
     * @throws
     */
    public void getAgencyItemList() {
        new Thread() {
            @Override
            public void run() {
                List<MyOverlayItem> mGeoList = new ArrayList<MyOverlayItem>();
                List<CustomerCoorVO> coorVOList = new ArrayList<CustomerCoorVO>();
                // Only dealer rows are loaded, and each one also triggers the per-dealer count
                // queries in getCoorByAgency.
                coorVOList = getCoorByAgency(coorVOList);
                for (int i = 0; i < coorVOList.size(); i++) {
                    CustomerCoorVO vo = coorVOList.get(i);
                    if (!vo.getLatitude().equals("0") && !vo.getLatitude().equals("")) {
                        if (!vo.getLongitude().equals("0") && !vo.getLongitude().equals("")) {
                            int lat = (int) Math.floor(Double.parseDouble(vo.getLatitude()) * 1E5);
                            int lon = (int) Math.floor(Double.parseDouble(vo.getLongitude()) * 1E5);
                            MyOverlayItem mItem = null;
                            if (vo.getType().equals("agency")) {
                                mItem = new MyOverlayItem(new Point(lon, lat), mPivot, mBitmapAgency, i);
                                HLog.d(TAG, "customer agency name = " + vo.getA_name() + "; code = " + vo.getA_code());
                            } else {
                                mItem = new MyOverlayItem(new Point(lon, lat), mPivot, mBitmapFarmers, i);
                                HLog.d(TAG, "customer farmer name = " + vo.getF_name() + "; code = " + vo.getF_code());
                            }
                            mItem.setVo(vo);
                            mGeoList.add(mItem);
                        }
                    }
                }
                Message msg = new Message();
                msg.obj = mGeoList;
                msg.what = CusCoorHandler.GET_CUSTOMER_OVERLAYITEM;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Dealers are added first and farmers are then appended to the same list, so farmer overlay
     * indices start after the last dealer.
     */
    private List<CustomerCoorVO> getALLList() {
        List<CustomerCoorVO> coorVOList = new ArrayList<CustomerCoorVO>();
        // 首先取经销商
        coorVOList = getCoorByAgency(coorVOList);
        // 然后取养殖户
        coorVOList = getCoorByFarmers(coorVOList);
        return coorVOList;
    }

    /**
     * 获取经销商经纬度信息
     */
    private List<CustomerCoorVO> getCoorByAgency(List<CustomerCoorVO> coorVOList) {
        HLog.d(TAG, "getCoorByAgency begin");
        CustomerCoorVO vo = null;
        String[] coorItems = null;
        // For each dealer row, two dictionary lookups and two aggregate queries run before the row
        // is added, so the cost grows with the number of dealers.
        Cursor customerCursor = db.query(TABLE_NAME, null, "type=?", new String[] { "dis" }, null, null, null);
        if (customerCursor != null) {
            while (customerCursor.moveToNext()) {
                vo = new CustomerCoorVO();
                // 解析经纬度 xx,xx
                String cooor = customerCursor.getString(customerCursor.getColumnIndex("coordinate"));
                coorItems = cooor == null ? new String[0] : cooor.split(",");
                if (coorItems.length > 1) {
                    vo.setLongitude(coorItems[0]);
                    vo.setLatitude(coorItems[1]);
                } else {
                    vo.setLongitude("0");
                    vo.setLatitude("0");
                }
                String code = customerCursor.getString(customerCursor.getColumnIndex("code"));
                String name = customerCursor.getString(customerCursor.getColumnIndex("name"));
                String uniqueSale = customerCursor.getString(customerCursor.getColumnIndex("isUniqueSale"));
                String famNum = customerCursor.getString(customerCursor.getColumnIndex("amountFarmer"));
                String sowNum = customerCursor.getString(customerCursor.getColumnIndex("sowAmount"));
                String pigNum = customerCursor.getString(customerCursor.getColumnIndex("fatAmount"));
                String fund = customerCursor.getString(customerCursor.getColumnIndex("fundAbility"));
                // Null columns become "" before being stored or looked up. The farmer count and
                // stock text come from queries over farmer rows whose disCode is this dealer's
                // code, and that code itself may be null.
                vo.setA_code(code == null ? "" : code);
                vo.setA_name(name == null ? "" : name);
                vo.setA_isUniqueSale(getDictValue(uniqueSale == null ? "" : uniqueSale));
                vo.setA_amountFarmer(getFarmerCountFromAgency(code));
                vo.setA_amountStock(getSowCounts(code));
                vo.setA_fundAbility(getDictValue(fund == null ? "" : fund));
                vo.setType(AGENCY_CUSTOMER_COOR);
                coorVOList.add(vo);
            }
            customerCursor.close();
        }
        return coorVOList;
    }

    /**
     * 获取养殖户经纬度信息
     */
    private List<CustomerCoorVO> getCoorByFarmers(List<CustomerCoorVO> coorVOList) {
        HLog.d(TAG, "getCoorByAgency begin");
        CustomerCoorVO vo = null;
        String[] coorItems = null;
        Cursor customerCursor = db.query(TABLE_NAME, null, "type=?", new String[] { "cus" }, null, null, null);
        if (customerCursor != null) {
            while (customerCursor.moveToNext()) {
                vo = new CustomerCoorVO();
                // 解析经纬度 xx,xx
                String cooor = customerCursor.getString(customerCursor.getColumnIndex("coordinate"));
                coorItems = cooor == null ? new String[0] : cooor.split(",");
                if (coorItems.length > 1) {
                    vo.setLongitude(coorItems[0]);
                    vo.setLatitude(coorItems[1]);
                } else {
                    vo.setLongitude("0");
                    vo.setLatitude("0");
                }
                // Unlike the dealer path, the name is stored as read, so it may be null.
                vo.setF_name(customerCursor.getString(customerCursor.getColumnIndex("name")));
                String prodNum = customerCursor.getString(customerCursor.getColumnIndex("sowAmount"));
                String feedNum = customerCursor.getString(customerCursor.getColumnIndex("fatAmount"));
                // The stock text is built from the raw column text, e.g. 12 and 30 give "母猪(12)
                // 育肥(30)"; a null column shows as null in the text.
                vo.setF_amountStock("母猪(" + prodNum + ") " + "育肥(" + feedNum + ")");
                String stage = customerCursor.getString(customerCursor.getColumnIndex("customerStatus"));
                // The customerStatus code is shown through its dictionary text, or as "" when no
                // entry matches.
                vo.setF_stageCode(getDictValue(stage == null ? "" : stage));
                vo.setType(FARMERS_CUSTOMER_COOR);
                coorVOList.add(vo);
            }
            customerCursor.close();
        }
        return coorVOList;
    }

    /**
     * Returns the name of the first row with this code, or "" when none matches or the cursor is
     * null.
     */
    private String getAgencyName(String code) {
        String name = "";
        Cursor cursor = db.query(TABLE_NAME, null, "code=?", new String[] { code }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Maps a code to the text column of the first matching row in v30_md_ent_dictionary; returns
     * "" when nothing matches or the cursor is null.
     */
    private String getDictValue(String code) {
        String value = "";
        Cursor cursor = db.query("v30_md_ent_dictionary", null, "code=?", new String[] { code }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("text"));
            }
            cursor.close();
        }
        return value;
    }

    /**
     * Whole days between the given epoch milliseconds and now. The division is done on long values
     * before the conversion to Double, so partial days are dropped: 1.9 days gives "1". Null or ""
     * gives "", and non-numeric text throws NumberFormatException.
     */
    private String calcRangeVisit(String lastVist) {
        String interDate = "";
        if (lastVist == null || "".equals(lastVist)) {
            return interDate;
        } else {
            Long lastTime = Long.parseLong(lastVist);
            Double days = (double) ((new Date().getTime() - lastTime) / (1000 * 60 * 60 * 24));
            interDate += days.intValue();
        }
        return interDate;
    }

    /**
     * 将millSeconds类型变成yyyy-mm-dd类型
     */
    private String convertTimeFormat(String millSeconds) {
        // Formats epoch milliseconds as yyyy-MM-dd in the default time zone, so the same instant
        // can give different dates in different zones; null or "" gives "".
        String formatDate = "";
        if (millSeconds != null && !millSeconds.equals("")) {
            // 转换yyyy--mm--dd格式
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date da = new Date(Long.parseLong(millSeconds));
            formatDate = dateFormat.format(da);
        }
        return formatDate;
    }

    /**
     * 通过经销商获取农户总数
     * 
     * @param aCode
     * @return
     */
    private String getFarmerCountFromAgency(String aCode) {
        // 单引号转义，防止拼接进SQL时被注入
        String safeCode = String.valueOf(aCode).replace("'", "''");
        // Counts rows with status '0' whose disCode matches this dealer. The code is put into the
        // SQL text with each single quote doubled, e.g. O'K becomes O''K, and a null code becomes
        // the text null through String.valueOf.
        String sql = "select count(*) from " + TABLE_NAME + " where disCode='" + safeCode + "'" + " and status='0'";
        return String.valueOf(db.getCounts(sql));
    }

    /**
     * 查询这个经销商下面农户的母猪和育肥猪数量
     * 
     * @return
     */
    private String getSowCounts(String aCode) {
        int allSowAmout = 0;
        int allFatAmout = 0;
        // Sums the sow and fattening counts of this dealer's rows with status '0', using bound
        // arguments; the aggregate yields a single row, and the loop keeps the last one read.
        Cursor cursor = db.query(TABLE_NAME, new String[] { "sum(sowAmount)", "sum(fatAmount)" },
                "disCode=?" + " and status=?", new String[] { String.valueOf(aCode), "0" }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                allSowAmout = cursor.getInt(cursor.getColumnIndex("sum(sowAmount)"));
                allFatAmout = cursor.getInt(cursor.getColumnIndex("sum(fatAmount)"));
            }
            cursor.close();
        }
        // Example result: sums 5 and 40 give "母猪(5) 育肥猪(40)"; without a cursor both counts stay 0.
        return "母猪(" + allSowAmout + ") " + "育肥猪(" + allFatAmout + ")";
    }
}
