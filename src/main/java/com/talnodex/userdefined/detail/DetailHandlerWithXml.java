/*
 * Turns an XML form description into a flat list of attribute maps, then into label/content pairs
 * for a detail screen, resolving some stored codes to display names through a local database.
 * getItemList parses the XML and runs first, and its output is the input of getShowDetail.
 * getShowDetail calls getName for search and list fields. The DbOperator fetched in the
 * constructor is the state those lookups share.
 */
package com.talnodex.userdefined.detail;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.talnodex.util.db.DbOperator;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 处理详情页项目信息
 */

public class DetailHandlerWithXml {
    private Handler dHandler = null;
    private Context context = null;
    private DbOperator operator;

    public static final String CUSTOMER_NAME = "v30_md_customer";
    public static final String PRODUCT_NAME = "v30_md_product";
    public static final int GET_STR_RESULT = 0x30010;

    public DetailHandlerWithXml(Handler dHandler, Context context) {
        this.operator = DbOperator.getInstance(context);
        this.dHandler = dHandler;
        this.context = context;
    }

    /**
     * 处理xml表单信息
     */
    public ArrayList<HashMap<String, String>> getItemList(
            String xmldata) {
        // Each direct child of the root yields one map of its type, value, text and
        // source_metadata_column_code attributes. Its own children are flattened into the same
        // list and added before it, so a root child with two children gives three entries in the
        // order child, child, parent. Deeper levels are ignored, and an absent attribute is stored
        // as null.
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();

        Document m_doc;
        try {
            // 禁止解析外部实体
            SAXReader reader = new SAXReader();
            // If the parser rejects a feature, the error is only printed and parsing still goes
            // ahead.
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException e) {
                e.printStackTrace();
            }
            // Malformed XML throws DocumentException here, before any entry is added, so the
            // caller then gets an empty list rather than an exception.
            m_doc = reader.read(new StringReader(xmldata));
            Element ele = m_doc.getRootElement(); // 取得根元素
            Iterator iter = ele.elementIterator(); // 获取跟节点的子节点
            while (iter.hasNext()) {
                Element item = (Element) iter.next();
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("type", item.attributeValue("type"));
                map.put("value", item.attributeValue("value"));
                map.put("text", item.attributeValue("text"));
                map.put("source_metadata_column_code",
                        item.attributeValue("source_metadata_column_code"));

                Iterator iterator = item.elementIterator(); // 获取子节点
                while (iterator.hasNext()) {
                    Element items = (Element) iterator.next();
                    HashMap<String, String> maps = new HashMap<String, String>();
                    maps.put("type", items.attributeValue("type"));
                    maps.put("value", items.attributeValue("value"));
                    maps.put("text", items.attributeValue("text"));
                    maps.put("source_metadata_column_code",
                            items.attributeValue("source_metadata_column_code")
                    );
                    arr.add(maps);
                }
                arr.add(map);
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        return arr;
    }


    /**
     * 获取显示内容及其label
     */
    public ArrayList<HashMap<String, String>> getShowDetail(
            ArrayList<HashMap<String, String>> list) {
        // Builds one map per kept entry with a lable key and a content key. The lable key is set
        // only when the entry's value JSON has a text field. How content is found depends on the
        // entry's type.
        ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < list.size(); i++) {
            try {
                String labName = "";
                HashMap<String, String> map = new HashMap<String, String>();
                HashMap<String, String> hashMap = list.get(i);
                // Search fields hold a code in text. It is looked up in the table named by the
                // part of source_metadata_column_code before the first dot, and the placeholder
                // text is shown when nothing matches.
                if ("tsEditTextSearch".equals(hashMap.get("type")) || "tsProductSearchMultipleEcho".equals(hashMap.get("type"))) {
                    JSONObject jsonObject = new JSONObject(hashMap.get("value"));
                    if (jsonObject.has("text")) {
                        labName = jsonObject.get("text").toString();
                        map.put("lable", labName);
                    }
                    String content = getName(hashMap.get("source_metadata_column_code"), hashMap.get(("text")));
                    if (TextUtils.isEmpty(content)) {
                        content = "暂无详细内容";
                    }
                    map.put("content", content);
                } else if ("tsList".equals(hashMap.get("type"))) {

                    // List fields are always resolved against the dictionary table, whatever
                    // source_metadata_column_code holds.
                    JSONObject jsonObject = new JSONObject(hashMap.get("value"));
                    if (jsonObject.has("text")) {
                        labName = jsonObject.get("text").toString();
                        map.put("lable", labName);
                    }

                    //显示实际名称
                    String contentName = getName("v30_md_ent_dictionary", hashMap.get("text"));
                    if (TextUtils.isEmpty(contentName)) {
                        contentName = "暂无详细内容";
                    }
                    map.put("content", contentName);
                } else if ("tsInfoManager".equals(hashMap.get("type")) || "tsInfoManagerNew".equals(hashMap.get("type"))) {
                    // Info manager entries produce no output, so the result can be shorter than
                    // the input.
                    continue;
                } else {
                    JSONObject jsonObject = new JSONObject(hashMap.get("value"));
                    if (jsonObject.has("text")) {
                        labName = jsonObject.get("text").toString();
                        map.put("lable", labName);
                    }
                    // Any other type shows its raw text attribute, or the placeholder when that is
                    // empty.
                    map.put("content",
                            TextUtils.isEmpty(hashMap.get("text")) ? "暂无详细内容"
                                    : hashMap.get("text"));
                }


                array.add(map);
            } catch (JSONException e) {
                // A value that is not valid JSON drops only that entry, and the loop goes on with
                // the next one.
                e.printStackTrace();
            }
        }

        return array;
    }


    //根据code 获取name
    private String getName(String tabName, String code) {
        // Returns null when either argument is empty or no row has the code. For example, tabName
        // v30_md_customer.code with code C01 reads the name column of the first v30_md_customer
        // row whose code is C01.
        String name = null;
        if (!TextUtils.isEmpty(tabName) && !TextUtils.isEmpty(code)) {
            String[] split = tabName.split("\\.");
            String nameContent = "name";
            // The dictionary table keeps its display value in a text column; every other table
            // keeps it in name.
            if ("v30_md_ent_dictionary".equals(split[0])) {
                nameContent = "text";
            }
            Cursor cursor = operator.query(split[0], new String[]{nameContent}, "code=?", new String[]{code}, null, null, null);
            // Only the first matching row is read, and the cursor is closed on both the match and
            // the no-match path.
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(cursor
                        .getColumnIndex(nameContent));
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

}
