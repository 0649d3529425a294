/*
 * Loads products from the local table v30_md_product, either all of them or those matching a
 * search key. Each query runs on its own thread and the result goes to mHandlerListener in a
 * Message whose what is GET_PRODUCT_DB for the full list or GET_PRODUCT_KEY for a search.
 */
package com.talnodex.server;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.talnodex.dao.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductHandler extends BaseHandler {

    // 查询产品列表
    public static final int GET_PRODUCT_DB = 0x0321;

    // 按条件查找商品
    public static final int GET_PRODUCT_KEY = 0x0322;

    public ProductHandler(Context context,IHandlerListener listener){
        super(context,listener);
    }

    public void getProductByKey(String queryKey) {
        // Copied into a final local so the anonymous thread can read it.
        final String queryKeys = queryKey;
        new Thread() {
            @Override
            public void run() {

                // 按编码、名称或拼音模糊匹配
                String whereCause = "code like ? or "
                        + "name like ? or "
                        + "name_py like ?";
                // The same %key% pattern is bound three times, so a row matches when code, name or
                // name_py contains the key anywhere.
                String argsStr = "%" + queryKeys + "%";
                String[] whereArgs = {argsStr, argsStr, argsStr};

                Message msg = new Message();
                msg.what = GET_PRODUCT_KEY;
                msg.obj = queryProductList(whereCause, whereArgs);
                // The listener is called directly on the worker thread; the Message is not posted
                // through an Android Handler.
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(msg);
                }
            }
        }.start();
    }

    /**
     * 查询产品列表
     */
    public void getProductList() {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = GET_PRODUCT_DB;
                msg.obj = queryProductList(null, null);
                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(msg);
                }
            }
        }.start();
    }

    /**
     * Null where and args return every row, in whatever order the database gives. Each Product
     * carries only code, name and supply_price. A null cursor yields an empty list.
     */
    private List<Product> queryProductList(String whereCause,String[] whereArgs) {

        List<Product> products = new ArrayList<Product>();
        Cursor cur = mDbOperator.query("v30_md_product", null, whereCause, whereArgs, null, null, null);
        if(cur != null){
            while (cur.moveToNext()) {
                Product product = new Product();
                product.setCode(cur.getString(cur.getColumnIndex("code")));
                product.setName(cur.getString(cur.getColumnIndex("name")));
                product.setSupply_price(cur.getString(cur.getColumnIndex("supply_price")));
                products.add(product);
            }
            cur.close();
        }
        return products;
    }



}
