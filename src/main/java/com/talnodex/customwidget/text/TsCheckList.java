/*
 * A form widget for picking several entries from a list read from the database. The constructor
 * splits the "source_metadata_column_code" attribute into a table and a column. A tap on the field
 * opens showList, which queries them through ControlParams, builds the name list and shows a
 * multi-choice dialog whose toggles flip mSelectedItem. On confirm, the chosen names are joined
 * with commas into the visible field and their codes into m_selkey, which getValue, getInfoValue,
 * check and isNull read back. detailAdd builds a read-only view that turns semicolon-separated
 * stored codes back into names.
 */
package com.talnodex.customwidget.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.util.db.ControlParams;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

@SuppressLint("NewApi")
public class TsCheckList extends AbstractWidget {
    private String m_text = "";
    private Activity m_act;
    private TextView m_edit;
    private TextView m_textview;

    /**
     * Maps each display name to its code; the key order sets the order of the dialog list. It is
     * replaced every time showList runs.
     */
    LinkedHashMap<String, String> m_search_result = new LinkedHashMap<String, String>();
    private String m_db_table = "";
    private String m_db_col = "";
    /**
     * The confirmed codes, joined with commas; an empty string means nothing is chosen, which both
     * isNull and check rely on.
     */
    private String m_selkey = "";
    private String constraintCondition = "";
    private String tablecol;
    /**
     * One flag per entry of strList, matched by index; it is created on the first showList and
     * kept afterwards, so earlier ticks reappear when the dialog reopens.
     */
    private boolean[] mSelectedItem;

    public TsCheckList(Element item) {
        super(item);
        m_isRowCtrl = true;
        // For example "shop.name" gives table "shop" and column "name"; a value without a dot
        // falls back to the dictionary table and its "text" column.
        tablecol = m_item.attributeValue("source_metadata_column_code");
        String[] temp = tablecol.split("\\.");
        if (temp.length > 1) {
            m_db_table = temp[0];
            m_db_col = temp[1];
        } else {
            m_db_table = "v30_md_ent_dictionary";
            m_db_col = "text";
        }
        if (m_item.attribute("constraintCondition") != null)
            constraintCondition = m_item.attributeValue("constraintCondition");
    }

    @Override
    public void add(Activity act, LinearLayout layout) {
        LinearLayout ctrl = (LinearLayout) View.inflate(act,
                R.layout.tsctrl_tschecklist_text, null);
        layout.addView(ctrl);
        m_act = act;

        m_edit = (TextView) ctrl.findViewById(R.id.tsets_edit);
        m_edit.setOnClickListener(new searchListener());

        // The "value" attribute is JSON whose "text" entry is the label; if parsing fails, the
        // label keeps its earlier value, which starts as an empty string.
        String value = m_item.attributeValue("value");
        try {
            JSONObject json = new JSONObject(value);
            m_text = json.getString("text");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        m_textview = (TextView) ctrl.findViewById(R.id.tsets_textview);
        m_textview.setText(m_text);
        String validation = m_item.attributeValue("validation");
        if (null != validation && !"".equals(validation)) {
            try {
                JSONObject json = new JSONObject(validation);
                json.isNull("notnull");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Element getValue() {
        // Writes the comma-joined codes into the widget's own element rather than into a copy.
        m_item.setAttributeValue("value", m_selkey);
        return m_item;
    }

    /**
     * Acts as both the click listener and the dialog callback, so showList and onPositiveClick
     * share strList, whose indexes line up with mSelectedItem.
     */
    class searchListener implements View.OnClickListener, AlertDialogWidget.CheckBoxListener {
        List strList = new ArrayList();

        @Override
        public void onClick(View v) {
            showList();
        }

        @Override
        public void checkBoxChanged(int which) {
            if (mSelectedItem[which])
                mSelectedItem[which] = false;
            else
                mSelectedItem[which] = true;
        }

        @Override
        public void onPositiveClick() {
            StringBuilder sbName = new StringBuilder();
            StringBuilder sbCode = new StringBuilder();
            // Example: strList ["A","B","C"], flags [true,false,true] and codes A→1, C→3 give
            // sbName "A,C," and sbCode "1,3,".
            for (int i = 0; i < mSelectedItem.length; i++) {
                if (mSelectedItem[i]) {
                    sbName.append(strList.get(i) + ",");
                    sbCode.append(m_search_result.get(strList.get(i)) + ",");
                }
            }
            String conName = sbName.toString();
            String newConName = "";
            String newConCode = "";
            // Cuts the trailing comma; with nothing ticked both builders are empty and the results
            // stay "".
            if (conName.length() > 1)
                newConName = conName.substring(0, conName.length() - 1);
            String conCode = sbCode.toString();
            if (conCode.length() > 1)
                newConCode = conCode.substring(0, conCode.length() - 1);
            m_edit.setText(newConName);
            m_selkey = newConCode;
        }

        @Override
        public void onNegativeClick() {

        }

        private void showList() {
            ControlParams cp = new ControlParams(m_act);
            // The constraint condition from the element filters the query, and the map is replaced
            // each time the dialog opens.
            m_search_result = cp.getSearchResult(m_db_table, m_db_col, "",
                    constraintCondition);
            // When the label equals the brief_items string resource, a dictionary lookup keyed by
            // the full column code replaces the search result.
            if (m_act.getString(R.string.brief_items).equals(m_text)) {
                m_search_result = cp.getDictResult(tablecol);
            }
            cp.finish();
            Set<String> keys = m_search_result.keySet();
            int i = 0;
            // The name list is filled only on the first opening; later openings reuse it, so
            // indexes stay aligned with mSelectedItem.
            if (strList.size() == 0) {
                for (String s : keys) {
                    strList.add(s);
                    i++;
                }
            }

            // Sized by the number of keys added above on this same first call.
            if (mSelectedItem == null) {
                mSelectedItem = new boolean[i];
            }
            AlertDialogWidget.getInstance(m_act).createMultiChoiseDialog(
                    "请选择：", mSelectedItem, strList, this);
        }
    }

    @Override
    public String getShowInfo() {
        return m_text + "  " + m_edit.getText().toString();
    }

    @Override
    public String getErrorInfo() {
        return m_errorinfo;
    }

    @Override
    public String getCalcValue(String code) {
        // Answers only for this widget's own column code, and returns the shown names rather than
        // the codes.
        if (code.equals(metadata_column_code)) {
            return m_edit.getText().toString();
        }
        return null;
    }

    @Override
    public void clearWidgetValue() {
        m_selkey = "";
        // The flags stay null until the dialog has opened once.
        if (mSelectedItem != null)
            Arrays.fill(mSelectedItem, false);
        m_edit.setText("");
    }

    @Override
    public String check(Context context) {
        String errorMsg = null;
        String validation = m_item.attributeValue("validation");
        if (null != validation && !"".equals(validation)) {
            try {
                JSONObject json = new JSONObject(validation);
                // Any non-null "notnull" entry makes the field required; the error text is the
                // label followed by a must-not-be-empty message.
                if (!json.isNull("notnull")) {
                    if ("".equals(m_selkey)) {
                        errorMsg = m_text + " 不允许为空";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return errorMsg;
    }

    @Override
    public boolean detailAdd(Activity act, LinearLayout layout) {
        LinearLayout ctrl = (LinearLayout) View.inflate(act,
                R.layout.detail_tstextview, null);
        // The detail view takes its label from the "original" JSON instead of "value".
        String original = m_item.attributeValue("original");
        try {
            JSONObject json = new JSONObject(original);
            m_text = json.getString("text");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView title = (TextView) ctrl.findViewById(R.id.tstextview_title);
        title.setText(m_text);

        String text = "";
        // A stored infoValue is shown as is; otherwise the "text" attribute holds codes separated
        // by semicolons, and each code is resolved to a name.
        if (m_item.attribute("infoValue") != null) {
            text = m_item.attributeValue("infoValue");
            ((TextView) ctrl.findViewById(R.id.tstextview_content))
                    .setText(text);
        } else if (m_item.attribute("text") != null) {

            text = m_item.attributeValue("text");
            ControlParams cp = new ControlParams(act);
            if (text != null) {
                String[] codes = text.split("\\;");
                String name = "";
                // Example: "1;3" resolves each code, giving something like "Alpha,Gamma,", and the
                // trailing comma is then removed.
                for (String code : codes) {
                    name += cp.getSelName(m_db_table, m_db_col, code) + ",";
                }
                if (name.equals("")) {
                    ((TextView) ctrl.findViewById(R.id.tstextview_content))
                            .setText(name);
                } else {
                    ((TextView) ctrl.findViewById(R.id.tstextview_content))
                            .setText(name.substring(0, name.length() - 1));
                }
            }
            cp.finish();
        }
        // The detail row is attached only when there is some text, and the return value tells the
        // caller whether it was attached.
        boolean result = false;
        if (!TextUtils.isEmpty(text)) {
            layout.addView(ctrl);
            result = true;
        }
        return result;
    }

    @Override
    public String getDetailItem(Context context) {
        return null;
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public Element getInfoValue() {
        // Works on a copy, so m_item is left unchanged; the copy carries the codes as value and
        // the shown names as infoValue.
        Element ele = m_item.createCopy();
        changeOriginal(ele);
        ele.setAttributeValue("value", m_selkey);
        ele.addAttribute("infoValue", m_edit.getText().toString());
        return ele;
    }

    @Override
    public boolean isNull() {
        return "".equals(m_selkey);
    }

    @Override
    public void setValue() {

    }
}
