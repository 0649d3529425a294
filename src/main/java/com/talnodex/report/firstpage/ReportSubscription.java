/*
 * Keeps the user's subscribed report items in memory and in the v40_report_subscribed_item table.
 * It also works out which customer levels are still open to subscribe. The single instance loads
 * the rows, ordered by itemOrder, when it is created, and checks customer-level rows against the
 * current dictionary from DictManager. Each add, delete or swap changes the in-memory list and
 * then writes the same change to the table, so the two stay in step. Customer-level items are
 * linked to dictionary entries through the code held in subType.
 */
package com.talnodex.report.firstpage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnodex.customer.dao.DictInfo;
import com.talnodex.customer.manager.DictManager;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订阅功能，数据处理类
 */
public class ReportSubscription {
	/**
	 * Shared instance; it keeps the Context of the first getInstance call until clean() drops it.
	 */
	private static ReportSubscription instance = null;

    private DbOperator db = null;

    private Context context = null;

    private static final String tableName = "v40_report_subscribed_item";

    // 存储已订阅的指标
    private ArrayList<SubscriptionItem> subscriptedItems = new ArrayList<SubscriptionItem>();

    // 存储未订阅的新增客户指标
    private ArrayList<DictInfo> notSubscriptedNewCustomerDictInfos = new ArrayList<DictInfo>();

    // 存储未订阅的客户总量指标
    private ArrayList<DictInfo> notSubscriptedTotalCustomerDictInfos = new ArrayList<DictInfo>();

	private ReportSubscription(Context context) {
        this.context = context;

        db = DbOperator.getInstance(context);

        // 同步数据
        sync();
	}

	/**
	 * Created lazily on first use; after clean() the next call builds a new instance that reads
	 * the table again.
	 */
	public static ReportSubscription getInstance(Context context) {
		if (instance == null) {
			instance = new ReportSubscription(context);
		}

		return instance;
	}

	public static void clean() {
		instance = null;
	}

    /**
     * Returns the live list, not a copy, kept in ascending order; callers see later adds, deletes
     * and swaps.
     */
    public List<SubscriptionItem> getSubscriptedItems() {
        return subscriptedItems;
    }

    /**
     * Appends an item after the current last one, with an order one more than the last item's, or
     * 1 when the list is empty. With orders 1, 2 and 4 the new item gets 5. An item equal in type
     * and subType to one already held is neither added nor stored, even if its order differs.
     */
    public void addSubscriptedItem(String type, String subType) {
        // Text comes from the current customer-level dictionary; when subType has no matching
        // code, the stored text is null.
        HashMap<String, DictInfo> codeToDicInfoMap = createCodeToDicInfoMap();
        DictInfo dictInfo = codeToDicInfoMap.get(subType);
        String subTypeText = dictInfo == null ? null : dictInfo.getText();

        int order = 1;
        if (subscriptedItems.size() > 0) {
            SubscriptionItem lastItem = subscriptedItems.get(subscriptedItems.size() - 1);
            order = lastItem.getOrder() + 1;
        }

        SubscriptionItem newItem = new SubscriptionItem(type, subType, subTypeText, order);
        if (!subscriptedItems.contains(newItem)) {
            subscriptedItems.add(newItem);
            insertSubscriptionItemToDB(newItem);
        }
    }

    /**
     * Ignores an out-of-range index. Remaining items keep their orders, so gaps such as 1, 3 can
     * appear and are accepted.
     */
    public void deleteSubscriptedItem(int index) {
        if (index >= subscriptedItems.size() || index < 0) return ;

        SubscriptionItem item = subscriptedItems.get(index);

        subscriptedItems.remove(index);
        deleteSubscriptionItemFromDB(item);
    }

    /**
     * Removes by type and subType equality; the table delete runs even when the list held no such
     * item.
     */
    public void deleteSubscriptedItem(SubscriptionItem item) {
        subscriptedItems.remove(item);
        deleteSubscriptionItemFromDB(item);
    }

    /**
     * Swaps the two items' positions and their order values together, so list position and order
     * stay matched, then writes both new orders. An index outside the list makes get throw.
     */
    public void exchange(int index1, int index2) {
        SubscriptionItem item1 = subscriptedItems.get(index1);
        SubscriptionItem item2 = subscriptedItems.get(index2);

        if (item1 == null || item2 == null) return ;

        // Example: items at orders 2 and 5 trade places and take orders 5 and 2, so the list stays
        // ascending.
        int tempOrder = item1.getOrder();

        item1.setOrder(item2.getOrder());
        item2.setOrder(tempOrder);

        subscriptedItems.set(index1, item2);
        subscriptedItems.set(index2, item1);

        updateSubscriptionItemToDB(item1);
        updateSubscriptionItemToDB(item2);
    }

    /**
     * Both lists are filled by refreshNotSubscriptedCustomerDictInfos and returned live; they stay
     * empty until that runs.
     */
    public List<DictInfo> getNotSubscriptedNewCustomerDictInfos() {
        return notSubscriptedNewCustomerDictInfos;
    }

    public List<DictInfo> getNotSubscriptedAllCustomerDictInfos() {
        return notSubscriptedTotalCustomerDictInfos;
    }

    /**
     * Called from the constructor to fill the list from the table.
     */
    private void sync() {
        ArrayList<SubscriptionItem> allItems = queryAllSubscriptionItem();
        HashMap<String, DictInfo> codeToDicInfoMap = createCodeToDicInfoMap();

        for (SubscriptionItem item : allItems) {
            String type = item.getType();
            // Location and visit items have no dictionary entry, so they are kept as stored.
            if (type.equals(SubscriptionItem.TYPE_LOCATION) || type.equals(SubscriptionItem.TYPE_CUSTOMER_VISIT)) {
                subscriptedItems.add(item);
                continue;
            }

            String subType = item.getSubType();
            DictInfo dictInfo = codeToDicInfoMap.get(subType);
            // The customer level is no longer in the dictionary, so its row is deleted and the
            // item is not loaded.
            if (dictInfo == null) {
                deleteSubscriptionItemFromDB(item);
                continue;
            }

            // Handles a renamed level: the stored text is replaced by the dictionary's current
            // text and the row is rewritten.
            if (!item.getSubTypeText().equals(dictInfo.getText())) {
                item.setSubTypeText(dictInfo.getText());
                updateSubscriptionItemToDB(item);
            }
            subscriptedItems.add(item);
        }
    }

    /**
     * Lists the types a user can still add. Location and visit are dropped as soon as any item of
     * that type exists. A customer type is dropped only when every level under it is subscribed.
     * With levels A and B, subscribing new-customer A keeps TYPE_NEW_CUSTOMER, and adding B
     * removes it.
     */
    public ArrayList<String> getCanBeSubscriptedTypeList() {
        ArrayList<String> typeList = new ArrayList<String>();
        typeList.add(SubscriptionItem.TYPE_LOCATION);
        typeList.add(SubscriptionItem.TYPE_CUSTOMER_VISIT);
        typeList.add(SubscriptionItem.TYPE_NEW_CUSTOMER);
        typeList.add(SubscriptionItem.TYPE_TOTAL_CUSTOMER);

        // Must run before the loop, which reads the sizes of the recomputed lists; it also leaves
        // those lists current for the getters.
        refreshNotSubscriptedCustomerDictInfos();

        for (SubscriptionItem item : subscriptedItems) {
            String type = item.getType();
            if (type.equals(SubscriptionItem.TYPE_LOCATION) || type.equals(SubscriptionItem.TYPE_CUSTOMER_VISIT)) {
                typeList.remove(type);
            } else if (type.equals(SubscriptionItem.TYPE_NEW_CUSTOMER)) {
                if (notSubscriptedNewCustomerDictInfos.size() == 0) {
                    typeList.remove(type);
                }
            } else if (type.equals(SubscriptionItem.TYPE_TOTAL_CUSTOMER)) {
                if (notSubscriptedTotalCustomerDictInfos.size() == 0) {
                    typeList.remove(type);
                }
            }
        }

        return typeList;
    }

    /**
     * Both lists start as all customer levels, and each loses the levels already subscribed under
     * its own type. So a level can be open for one type and taken for the other. The lists are
     * cleared in place, so references handed out by the getters see the new contents.
     */
    public void refreshNotSubscriptedCustomerDictInfos() {
        notSubscriptedNewCustomerDictInfos.clear();
        notSubscriptedTotalCustomerDictInfos.clear();

        ArrayList<DictInfo> dicInfoList = new DictManager(context).getCustLevels();
        notSubscriptedNewCustomerDictInfos.addAll(dicInfoList);
        notSubscriptedTotalCustomerDictInfos.addAll(dicInfoList);

        HashMap<String, DictInfo> codeToDicInfoMap = createCodeToDicInfoMap();

        for (SubscriptionItem item : subscriptedItems) {
            String type = item.getType();

            if (type.equals(SubscriptionItem.TYPE_LOCATION) || type.equals(SubscriptionItem.TYPE_CUSTOMER_VISIT)) {
                continue;
            }

            String subType = item.getSubType();
            if (type.equals(SubscriptionItem.TYPE_NEW_CUSTOMER)) {
                // Removal relies on DictInfo equality between the map entry and the list entry,
                // each fetched from its own getCustLevels call.
                notSubscriptedNewCustomerDictInfos.remove(codeToDicInfoMap.get(subType));
            } else if (type.equals(SubscriptionItem.TYPE_TOTAL_CUSTOMER)) {
                notSubscriptedTotalCustomerDictInfos.remove(codeToDicInfoMap.get(subType));
            }
        }
    }

    /**
     * 将客户分类进行编码和对应关系的映射
     */
    private HashMap<String, DictInfo> createCodeToDicInfoMap() {
        // Reads the levels again on every call; if two levels share a code, the later one wins.
        ArrayList<DictInfo> dicInfoList = new DictManager(context).getCustLevels();
        HashMap<String, DictInfo> map = new HashMap<String, DictInfo>();
        for (DictInfo dict : dicInfoList) {
            map.put(dict.getCode(), dict);
        }

        return map;
    }

    private ArrayList<SubscriptionItem> queryAllSubscriptionItem() {
        ArrayList<SubscriptionItem> items = new ArrayList<SubscriptionItem>();

        // Ascending itemOrder gives the list the order that addSubscriptedItem relies on when it
        // reads the last item.
        String orderBy = "itemOrder";

        Cursor cursor = db.query(tableName, null, null, null, null, null, orderBy);

        // A null cursor yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String subType = cursor.getString(cursor.getColumnIndex("subType"));
                String text = cursor.getString(cursor.getColumnIndex("subTypeText"));
                int order = cursor.getInt(cursor.getColumnIndex("itemOrder"));

                SubscriptionItem item = new SubscriptionItem(type, subType, text, order);
                items.add(item);
            }
            cursor.close();
        }

        return items;
    }

    private void insertSubscriptionItemToDB(SubscriptionItem item) {
        ContentValues values = new ContentValues();
        values.putNull("id");
        values.put("type", item.getType());
        values.put("subType", item.getSubType());
        values.put("subTypeText", item.getSubTypeText());
        values.put("itemOrder", item.getOrder());

        db.insertSql(tableName, null, values);
    }

    /**
     * Only text and order change, with type and subType used as the row key. When either is null,
     * the match falls back to type alone, so every row of that type gets the same values.
     */
    private void updateSubscriptionItemToDB(SubscriptionItem item) {
        ContentValues values = new ContentValues();
        values.put("subTypeText", item.getSubTypeText());
        values.put("itemOrder", item.getOrder());

        String type = item.getType();
        String subType = item.getSubType();
        if (type == null || subType == null) {
            db.updateSql(tableName, values, "type=?", new String[] {item.getType()});
        } else {
            db.updateSql(tableName, values, "type=? and subType=?",
                    new String[] {item.getType(), item.getSubType()});
        }
    }

    /**
     * Uses the same key rule as the update: with a null type or subType, every row of that type is
     * deleted.
     */
    private void deleteSubscriptionItemFromDB(SubscriptionItem item) {
        String type = item.getType();
        String subType = item.getSubType();
        if (type == null || subType == null) {
            db.deleteSql(tableName, "type=?", new String[] {item.getType()});
        } else {
            db.deleteSql(tableName, "type=? and subType=?",
                    new String[] {item.getType(), item.getSubType()});
        }
    }
}
