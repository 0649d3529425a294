/*
 * Shows a list of repeated rows, each row a set of child widgets built from this element's XML
 * children and keyed by a code value. Rows come from two places: an intent carrying a product
 * (addItem, when funType is "1"), or a JSON history array that update loads on a background thread
 * and hands back through the activity's handler. Each row's child widgets are kept in
 * m_ctrls_list, and getValue, getInfoValue, check, isNull, clearWidgetValue and the running total
 * all walk that map; itemMap holds the row views under the same key. The total applies the
 * configured operator to two column values per row, sums the rows and shows the result with a unit
 * suffix. add must run before any row is added, because rows are inflated from m_act and placed
 * into itemllayout.
 */
package com.talnodex.customwidget.func;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.alipay.mobilesecuritysdk.deviceID.LOG;
import com.talnodex.convertible.CarameCallBack;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.CustomerWidgetFactory;
import com.talnodex.customwidget.Event.TsEditTextSearchWatcher;
import com.talnodex.customwidget.line.TsLine;
import com.talnodex.customwidget.text.TsEchoTextView;
import com.talnodex.customwidget.text.TsEditText;
import com.talnodex.dao.Product;
import com.talnodex.log.HLog;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.ControlParams;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;

public class TsInfoManagerNew extends AbstractWidget implements TextWatcher, TsEditTextSearchWatcher {
    private CarameCallBack m_act;
    private LinearLayout progressllayout;
    private LinearLayout contentllayout;
    private LinearLayout itemllayout;
    private LinearLayout addllayout;
    private LinearLayout summaryllayout;
    private TextView summaryText;
    /**
     * 1-based position, among the XML children, of the widget that receives the row key and the
     * echo field; defaults to the first child.
     */
    private int echoControllIndex = 1;
    public String functionType = null;
    /**
     * XML children of the element in document order; every row creates one widget per entry, in
     * this order.
     */
    private ArrayList<Element> m_subitems = new ArrayList<Element>();
    /**
     * 1 selects business_type '0' and 2 selects '1' when history is loaded and saved; any other
     * value skips both.
     */
    public int metadata_type = 0;
    /**
     * Set by update; saveRecordsList writes to the customer table only once this is non-null.
     */
    private String customerCode;

    /**
     * Settings parsed from the value attribute's JSON: m_quantify is the unit suffix appended to
     * the total, m_var1 and m_var2 are the column codes of the two operands, m_operator is add,
     * sub, mul or div, and m_display "1" hides the summary.
     */
    private String m_text = "";
    private String m_quantify = "";
    private String m_var1 = null;
    private String m_var2 = null;
    private String m_operator = null;
    private String m_display = "";
    private String sumTotal = "";

    /**
     * Row key to row view; its keys also stop the same key from being added twice.
     */
    private HashMap<String, RelativeLayout> itemMap = new HashMap<String, RelativeLayout>();
    /**
     * Row key to that row's child widgets, in the same order as m_subitems.
     */
    public HashMap<String, AbstractWidget[]> m_ctrls_list = new HashMap<String, AbstractWidget[]>();

    /**
     * Attributes are read before the JSON value; a non-numeric echoControllIndex or metadata_type
     * attribute makes Integer.parseInt throw out of the constructor.
     */
    public TsInfoManagerNew(Element item) {
        super(item);
        functionType = m_item.attributeValue("funType");

        String index = m_item.attributeValue("echoControllIndex");
        if (index != null && !index.isEmpty())
            echoControllIndex = Integer.parseInt(index);

        String metaType = m_item.attributeValue("metadata_type");
        if (metaType != null && !metaType.isEmpty())
            metadata_type = Integer.parseInt(metaType);

        Iterator<Element> subitems = item.elementIterator();
        while (subitems.hasNext()) {
            Element subitem = subitems.next();
            m_subitems.add(subitem);
        }

        // If parsing throws, the stack trace is printed and any setting not yet read keeps its
        // default: empty text, quantify and display, and null operands and operator.
        String value = m_item.attributeValue("value");
        try {
            JSONObject json = new JSONObject(value);
            if (!json.isNull("text")) {
                m_text = json.getString("text");
            }

            if (!json.isNull("quantify")) {
                m_quantify = json.getString("quantify");
            }

            if (!json.isNull("var1")) {
                m_var1 = json.getString("var1");
            }

            if (!json.isNull("var2")) {
                m_var2 = json.getString("var2");
            }

            if (!json.isNull("operator")) {
                m_operator = json.getString("operator");
            }

            if (!json.isNull("display")) {
                m_display = json.getString("display");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void add(Activity act, LinearLayout layout) {
        // The activity must implement CarameCallBack; m_act is later used to inflate rows, start
        // functions, reach the handler and open the database.
        m_act = (CarameCallBack) act;

        LinearLayout ctrl = (LinearLayout) View.inflate(act, R.layout.tsctrl_infomanager_new, null);
        progressllayout = (LinearLayout) ctrl.findViewById(R.id.ll_progress);
        contentllayout = (LinearLayout) ctrl.findViewById(R.id.ll_content_layout);

        itemllayout = (LinearLayout) ctrl.findViewById(R.id.info_ctrl);

        addllayout = (LinearLayout) ctrl.findViewById(R.id.ll_info_add);
        addllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_act.startFunction(TsInfoManagerNew.this);
            }
        });
        summaryllayout = (LinearLayout) ctrl.findViewById(R.id.ll_info_summary);
        summaryText = (TextView) ctrl.findViewById(R.id.tv_info_summary);
        // Only a display value of exactly "1" hides the total; any other value, including the
        // empty default, shows it.
        if (m_display.equals("1")) {
            summaryllayout.setVisibility(View.GONE);
        } else {
            summaryllayout.setVisibility(View.VISIBLE);
        }
        contentllayout.setVisibility(View.VISIBLE);
        progressllayout.setVisibility(View.GONE);
        layout.addView(ctrl);

    }

    /**
     * Builds a fresh widget from the echo child at index echoControllIndex - 1 only to read its
     * saveCasCadeShowFields; with three children and index 1, child 0 is built. Returns null when
     * the index is past the children or that child is not a TsEchoTextView.
     */
    public String getSaveCasCadeShowFields() {
        String s;
        if (echoControllIndex > m_subitems.size())
            s = null;
        else {
            AbstractWidget ctrl = CustomerWidgetFactory.create(m_subitems.get(echoControllIndex - 1));
            s = (ctrl instanceof TsEchoTextView) ? ((TsEchoTextView) ctrl).saveCasCadeShowFields : null;
        }
        return s;
    }

    /**
     * Handles a history string: hides the spinner, then adds one row per array object using its
     * code as the key and its field and value as echo data.
     */
    public void dealWithItem(String respon) {
        contentllayout.setVisibility(View.VISIBLE);
        progressllayout.setVisibility(View.GONE);
        if (respon != null && !respon.isEmpty()) {
            try {

                JSONArray array = new JSONArray(respon);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    addSubItem(json.getString("code"), json.getString("field"), json.getString("value"));
                }
            } catch (JSONException e) {
                // A parse error stops at the failing element; rows added before it stay.
                HLog.i("TsInfomanagerNew", "updateItem " + e.toString());
            }
        }

    }


    /**
     * Acts only when funType is "1": reads a Product parcelable stored under "key" and adds a row
     * keyed by its code, with no echo data.
     */
    public void addItem(Intent intent) {
        if ("1".equals(functionType)) {
            if (intent != null) {
                Product product = intent.getParcelableExtra("key");
                addSubItem(product.getCode(), null, null);
            }
        }

    }

    /**
     * Adds one row keyed by value unless that key is already shown. A new row gets one widget per
     * child element; operand widgets report text changes to this object so the total updates, and
     * the echo child receives the key as its value.
     */
    private void addSubItem(String value, String echoField, String echoValue) {

        if (!itemMap.containsKey(value)) {
            RelativeLayout item = (RelativeLayout) View.inflate(m_act, R.layout.tsctrl_infomanager_new_item, null);

            LinearLayout info = (LinearLayout) item.findViewById(R.id.ll_info_ctrl);

            int subModelSize = m_subitems.size();
            AbstractWidget[] m_ctrls = new AbstractWidget[subModelSize];

            for (int i = 0; i < m_ctrls.length; i++) {
                m_ctrls[i] = CustomerWidgetFactory.create(m_subitems.get(i));
                // When the factory cannot build a child, the row is abandoned before it is
                // attached or recorded in either map.
                if (m_ctrls[i] == null) {
                    return;
                }
                // Edit texts are watched only when their column code matches one of the two
                // operands; echo views are always given this watcher together with both operand
                // codes.
                if (m_ctrls[i] instanceof TsEditText) {
                    if (m_ctrls[i].metadata_column_code.equals(m_var1) || m_ctrls[i].metadata_column_code.equals(m_var2))
                        ((TsEditText) m_ctrls[i]).setmTextWatcher(this);
                } else if (m_ctrls[i] instanceof TsEchoTextView) {
                    ((TsEchoTextView) m_ctrls[i]).addTextWatch(this, m_var1, m_var2);
                }
                m_ctrls[i].add(m_act, info);

                // i + 1 turns the 0-based loop index into the 1-based echoControllIndex; echo data
                // is applied only when both field and value are present.
                if (i + 1 == echoControllIndex) {
                    m_ctrls[i].setValue(value);
                    if (m_ctrls[i] instanceof TsEchoTextView && echoField != null && echoValue != null) {
                        ((TsEchoTextView) m_ctrls[i]).setEchoShowFields(echoField, echoValue);
                    }
                }
                // Separators go only between children: none after a TsLine and none after the last
                // child.
                if (m_ctrls[i] instanceof TsLine || i + 1 >= m_ctrls.length) continue;
                info.addView(m_ctrls[i].drawLine(m_act));
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            item.addView(drawLine(m_act, 0, 0, 0, 0), params);
            itemllayout.addView(item);

            // The delete icon's tag carries the row key; a tap removes the row view and both map
            // entries, then recomputes the total without that row.
            ImageView deleteImg = (ImageView) item.findViewById(R.id.iv_info_delete);
            deleteImg.setTag(value);
            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemllayout.removeView(itemMap.get(v.getTag()));
                    itemMap.remove(v.getTag());
                    m_ctrls_list.remove(v.getTag());
                    textChangeEvent();
                }
            });

            ImageView iv = (ImageView) item.findViewById(R.id.iv_info_check);
            // The keyed tag holds the row key. The plain tag holds the expand state: "1" means
            // expanded, "0" means collapsed. A row starts collapsed with tag "0", so the first
            // click expands it.
            iv.setTag(R.id.tag_tsinfomanagerNew_checkbox, value);
            iv.setTag("0");
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row is looked up by key at click time, so a tap on a deleted row does
                    // nothing.
                    RelativeLayout rlayout = itemMap.get(v.getTag(R.id.tag_tsinfomanagerNew_checkbox));
                    if (rlayout != null) {
                        LinearLayout llcontent = (LinearLayout) rlayout.findViewById(R.id.ll_info_content);
                        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) llcontent.getLayoutParams();

                        String tag = (String) v.getTag();
                        // Collapsed to expanded lets the content wrap its children. Any other tag
                        // collapses the row to a 45dp strip and clears every widget that is not an
                        // echo view, recomputing the total after each, so values typed into the
                        // row are dropped on collapse.
                        if (tag != null && tag.equals("0")) {
                            v.setTag("1");
                            ((ImageView) v).setImageResource(R.drawable.checkbox_hl);
                            params1.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        } else {
                            v.setTag("0");
                            ((ImageView) v).setImageResource(R.drawable.checkbox);
                            params1.height = DeviceTools.dip2px(m_act.getApplicationContext(), 45.0F);

                            AbstractWidget[] ctrls = m_ctrls_list.get(v.getTag(R.id.tag_tsinfomanagerNew_checkbox));
                            for (AbstractWidget ctrl : ctrls) {
                                if (!(ctrl instanceof TsEchoTextView)) {
                                    ctrl.clearWidgetValue();
                                    textChangeEvent();
                                }
                            }
                        }
                        llcontent.setLayoutParams(params1);
                    }
                }
            });
            // New rows start at the 45dp collapsed height, matching the "0" tag on the check icon.
            LinearLayout llcontent = (LinearLayout) item.findViewById(R.id.ll_info_content);
            llcontent.setTag(value);
            RelativeLayout.LayoutParams rlparams = (RelativeLayout.LayoutParams) llcontent.getLayoutParams();
            rlparams.height = DeviceTools.dip2px(m_act.getApplicationContext(), 45.0F);
            llcontent.setLayoutParams(rlparams);

            // Both maps are filled only after the row is fully built, and the click listeners
            // above look the row up there.
            itemMap.put(value, item);
            m_ctrls_list.put(value, m_ctrls);

        } else {
            // A repeated key with no echo data, such as the same product picked again, expands the
            // existing row if it is collapsed; a repeated key from history that has echo data is
            // ignored.
            if (echoField == null || echoValue == null) {
                RelativeLayout rl = itemMap.get(value);
                ImageView imageView = (ImageView) rl.findViewById(R.id.iv_info_check);
                String tag = (String) imageView.getTag();
                if (tag != null && tag.equals("0")) {
                    imageView.performClick();
                }
            }
        }
    }


    @Override
    public Element getValue() {
        // Returns a copy of this element whose children are every row's child values. Each value
        // gets a flag attribute with the row's position in the map iteration, so values sharing a
        // flag come from one row; with two rows the flags are 0 and 1. HashMap order, not
        // insertion order, decides which row gets which flag.
        Element ele = m_item.createCopy();
        ele.clearContent();

        int flag = 0;
        Iterator<Map.Entry<String, AbstractWidget[]>> iter = m_ctrls_list.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            Object key = entry.getKey();
            AbstractWidget[] val = (AbstractWidget[]) entry.getValue();

            for (AbstractWidget ctrl : val) {
                Element subitem = ctrl.getInfoValue();
                subitem.addAttribute("flag", "" + flag);
                ele.add(subitem);
            }
            flag++;
        }

        return ele;
    }


    @Override
    public Element getInfoValue() {
        // Works like getValue, but first writes the shown total into the value field of the copy's
        // original JSON when the summary is visible, and finally saves the echo records to the
        // customer table.
        Element ele = m_item.createCopy();
        ele.clearContent();

        if (!m_display.equals("1")) {
            String original = ele.attributeValue("original");
            try {
                JSONObject json = new JSONObject(original);
                json.put("value", summaryText.getText().toString());
                ele.addAttribute("original", json.toString());
            } catch (JSONException e) {
                // If the original attribute does not parse, the error is logged and the copy keeps
                // the attribute unchanged.
                HLog.i("TsInfoManagerNew", "getInfoValue sum error" + LOG.getStackString(e));
            }
        }

        int flag = 0;
        Iterator<Map.Entry<String, AbstractWidget[]>> iter = m_ctrls_list.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            Object key = entry.getKey();
            AbstractWidget[] val = (AbstractWidget[]) entry.getValue();

            for (AbstractWidget ctrl : val) {
                Element subitem = ctrl.getInfoValue();
                subitem.addAttribute("flag", "" + flag);
                ele.add(subitem);
            }
            flag++;
        }

        saveRecordsList();
        return ele;
    }

    public void saveRecordsList() {
        // Gathers the save JSON of every echo widget in all rows into one array and stores it as
        // business_list on the customer row with customerCode; queryLastHistory reads the same
        // column back.
        org.json.JSONArray array = new org.json.JSONArray();
        Iterator<Map.Entry<String, AbstractWidget[]>> iter = m_ctrls_list.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            AbstractWidget[] val = (AbstractWidget[]) entry.getValue();
            for (AbstractWidget ctrl : val) {
                if (ctrl instanceof TsEchoTextView) {
                    org.json.JSONObject json = ((TsEchoTextView) ctrl).getSaveLocJSON();
                    if (json != null)
                        array.put(json);
                }
            }
        }

        ControlParams cp = new ControlParams(m_act);
        ContentValues cv = new ContentValues();
        cv.put("business_list", array.toString());
        HLog.i("TsInfoManagerNew", "saveRecordsList array = " + array.toString());
        // The business_type values here match the filters in queryLastHistory, so a save and a
        // later load pair up; other types return without writing.
        if (metadata_type == 1) {
            cv.put("business_type", "0");
        } else if (metadata_type == 2) {
            cv.put("business_type", "1");
        } else {
            return;
        }
        if (customerCode != null)
            cp.updateRecords("v30_md_customer", cv, "code=?", new String[]{customerCode});
    }


    @Override
    public String getErrorInfo() {
        return m_errorinfo;
    }

    @Override
    public String getShowInfo() {
        return "";
    }

    @Override
    public String getCalcValue(String code) {
        // Returns "" for this widget's own column code and null for any other, so a search for
        // that code stops here without getting a number.
        if (code.equals(metadata_column_code))
            return "";
        else
            return null;
    }

    @Override
    public void clearWidgetValue() {
        Iterator<Map.Entry<String, AbstractWidget[]>> iter = m_ctrls_list.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            Object key = entry.getKey();
            AbstractWidget[] val = (AbstractWidget[]) entry.getValue();

            for (AbstractWidget ctrl : val) {
                ctrl.clearWidgetValue();
            }
        }

    }

    @Override
    public String check(Context context) {
        // Returns the first non-null message from the rows' widgets in map order; returns null
        // when all of them pass or there are no rows.
        String check = null;
        Iterator<Map.Entry<String, AbstractWidget[]>> iter = m_ctrls_list.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            Object key = entry.getKey();
            AbstractWidget[] val = (AbstractWidget[]) entry.getValue();

            for (AbstractWidget ctrl : val) {
                check = ctrl.check(context);
                if (check != null) return check;
            }
        }

        return check;
    }

    @Override
    public boolean detailAdd(Activity act, LinearLayout layout) {
        // Builds a read-only view from freshly created child widgets, not from the rows in
        // m_ctrls_list; the summary shows the value that getInfoValue saved into the original
        // attribute.
        LinearLayout ctrl = (LinearLayout) View.inflate(act, R.layout.tsctrl_infomanager_new_detail, null);
        if (m_display.equals("1")) {
            ctrl.findViewById(R.id.ll_info_summary).setVisibility(View.GONE);
        } else {
            ctrl.findViewById(R.id.ll_info_summary).setVisibility(View.VISIBLE);

            String original = m_item.attributeValue("original");
            try {
                JSONObject json = new JSONObject(original);
                if (json.has("value")) {
                    ((TextView) ctrl.findViewById(R.id.tv_info_summary)).setText(json.getString("value"));
                }
            } catch (JSONException e) {
                HLog.i("TsInfoManagerNew", "detail display sum" + LOG.getStackString(e));
            }
        }

        LinearLayout m_ctrl = (LinearLayout) ctrl.findViewById(R.id.info_ctrl);

        AbstractWidget[] m_ctrls = new AbstractWidget[m_subitems.size()];
        for (int i = 0; i < m_ctrls.length; i++) {
            m_ctrls[i] = CustomerWidgetFactory.create(m_subitems.get(i));
            if (m_ctrls[i] == null) continue;
            boolean detail = m_ctrls[i].detailAdd(act, m_ctrl);

            // A line follows each child that drew something, except the last. When the last child
            // draws nothing, the trailing line left after the previous child is removed, so the
            // view does not end in a separator.
            if (detail && i + 1 < m_ctrls.length) {
                m_ctrl.addView(drawLine(act, 10.0F));
            } else if (!detail && i + 1 == m_ctrls.length) {
                if (m_ctrl.getChildCount() > 0)
                    m_ctrl.removeViewAt(m_ctrl.getChildCount() - 1);
            }

        }

        // The detail view is added only if some child drew something; false tells the caller that
        // nothing was shown.
        if (m_ctrl.getChildCount() > 0) {
            layout.addView(ctrl);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getDetailItem(Context context) {
        return "";
    }

    @Override
    public void setValue() {
    }

    @Override
    public void setValue(String value) {
    }

    @Override
    public boolean isNull() {
        // True when there are no rows or when every widget in every row is empty.
        Iterator<Map.Entry<String, AbstractWidget[]>> iter = m_ctrls_list.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            Object key = entry.getKey();
            AbstractWidget[] val = (AbstractWidget[]) entry.getValue();

            for (AbstractWidget ctrl : val) {
                if (!ctrl.isNull()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called by the watched operand fields after each edit.
        textChangeEvent();
    }

    private void textChangeEvent() {
        // Recomputes the total over all rows and writes it to the summary; text edits, row
        // deletion and row collapse all trigger it.
        double sum = 0d;
        Iterator<Map.Entry<String, AbstractWidget[]>> iter = m_ctrls_list.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = iter.next();
            Object key = entry.getKey();
            AbstractWidget[] val = (AbstractWidget[]) entry.getValue();
            sum += calc(val);
            Log.i("TsInfoManagerNew", "sum ========= " + sum);
        }
        summaryText.setText(getCalcValue(sum));
    }

    private Double calc(String v1, String v2, String oper) {
        // For example, mul on "3" and "2.5" returns 7.5. A null or unknown operator, or an operand
        // that does not parse (including ""), returns null, and the caller then falls back to var1
        // alone.
        try {
            if (oper.equals("add")) {
                return Double.parseDouble(v1) + Double.parseDouble(v2);
            } else if (oper.equals("sub")) {
                return Double.parseDouble(v1) - Double.parseDouble(v2);
            } else if (oper.equals("mul")) {
                return Double.parseDouble(v1) * Double.parseDouble(v2);
            } else if (oper.equals("div")) {
                return Double.parseDouble(v1) / Double.parseDouble(v2);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private String getCalcValue(double sum) {
        // Two decimals plus the unit suffix: a sum of 7.5 with quantify "kg" gives "7.50kg".
        DecimalFormat df = new DecimalFormat("0.00");

        return df.format(sum) + m_quantify;
    }

    private double calc(AbstractWidget[] val) {
        // Gets the row's two operands by asking each widget for m_var1 and m_var2; a later widget
        // that answers overrides an earlier one. Example: var1 "4", var2 "" and operator mul fail
        // in calc, so the row adds 4; an empty or non-numeric var1 adds 0.
        double sum = 0d;

        String var1 = "";
        String var2 = "";
        for (AbstractWidget ctrl : val) {
            if (ctrl == null) continue;
            if (m_var1 != null) {
                String vartmp = ctrl.getCalcValue(m_var1);
                if (vartmp != null)
                    var1 = vartmp;
            }
            if (m_var2 != null) {
                String vartmp = ctrl.getCalcValue(m_var2);
                if (vartmp != null)
                    var2 = vartmp;
            }
        }

        Double tmp = calc(var1, var2, m_operator);
        if (tmp == null) {
            if (var1.equals(""))
                var1 = "0";
            try {
                sum += Double.parseDouble(var1);
            } catch (NumberFormatException e) {
                // Text that does not parse counts as 0.
            }
        } else
            sum += tmp;

        return sum;
    }


    @Override
    public void update(String code) {
        // Stores the code for saveRecordsList, swaps the content for the spinner and starts the
        // load; null or empty codes are ignored.
        if (code != null && !code.isEmpty()) {
            customerCode = code;
            contentllayout.setVisibility(View.GONE);
            progressllayout.setVisibility(View.VISIBLE);
            queryLastHistory(code);
        }
    }

    public void queryLastHistory(final String code) {
        // The database read runs off the UI thread, and the result is posted to the activity's
        // handler because views must be changed on the main thread. For a metadata_type other than
        // 1 or 2 no query runs and an empty string is posted.
        new Thread() {
            @Override
            public void run() {
                String respon = "";
                ControlParams cp = new ControlParams(m_act);
                if (metadata_type == 1) {
                    respon = cp.getRecordsByCode("v30_md_customer", "code=? and business_type='0'", new String[]{code}, "business_list");
                } else if (metadata_type == 2) {
                    respon = cp.getRecordsByCode("v30_md_customer", "code=? and business_type='1'", new String[]{code}, "business_list");
                }

                Message msg = new Message();
                msg.what = CarameCallBack.INTENT_INFOMESSAGE_NEW_FUN;
                msg.obj = respon;
                m_act.mHandler.sendMessage(msg);
            }
        }.start();
    }

}
