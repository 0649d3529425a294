/*
 * A widget that shows the name of a selected record plus a row of editable "echo" fields filled
 * from that record. The constructor reads the table and column and three comma lists from the
 * element: columns to show (as table.column), save-field names and display names. add creates one
 * EditText per entry only when all three lists exist and are the same length. setValue(String)
 * stores the key, looks up its name and fills the echo fields through updateShowItem. getValue and
 * getInfoValue write the key and the field texts joined by commas, and detailAdd splits infoValue
 * back into read-only rows.
 */
package com.talnodex.customwidget.text;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.log.HLog;
import com.talnodex.util.db.ControlParams;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import org.dom4j.Element;

public class TsEchoTextView extends AbstractWidget {

    private TextView mTextvalue, mTextview;
    private Activity m_act;
    /**
     * Key of the selected record, set by setValue(String) and reset to "" by clearWidgetValue.
     */
    public String m_selkey;
    private String m_db_table = "";
    private String m_db_col = "";
    /**
     * Entries have the form "table.column"; updateShowItem uses the part after the dot.
     */
    private String[] echoShowFields;
    /**
     * Names matched by getCalcValue, setEchoShowFields and the watch fields; entry i belongs to
     * etMsg[i].
     */
    private String[] echoSaveFields;
    public String saveCasCadeShowFields = null;
    private String[] echoDisplayName;

    private LinearLayout mllecho;
    /**
     * One edit box per echo field, in the same index order as the three lists; created in add.
     */
    private EditText[] etMsg;
    /**
     * Read-only counterpart of etMsg, created in detailAdd.
     */
    private TextView[] tvMsg;

    private TextWatcher mTextWatcher;
    private String watchField1;
    private String watchField2;

    public TsEchoTextView(Element item) {
        super(item);
        m_isRowCtrl = true;
        String[] temp = m_item.attributeValue("source_metadata_column_code")
                .split("\\.");
        // Without a dot, the table and column stay empty strings.
        if (temp.length > 1) {
            m_db_table = temp[0];
            m_db_col = temp[1];
        }

        String casCadeShowFields = m_item.attributeValue("casCadeShowFields");
        if (casCadeShowFields != null && !TextUtils.isEmpty(casCadeShowFields)) {
            echoShowFields = casCadeShowFields.split("\\,");
        }

        saveCasCadeShowFields = m_item
                .attributeValue("saveCasCadeShowFields");
        if (saveCasCadeShowFields != null
                && !TextUtils.isEmpty(saveCasCadeShowFields)) {
            echoSaveFields = saveCasCadeShowFields.split("\\,");
        }

        String strName = m_item.attributeValue("casCadeShowFieldDisplayNames");
        if (strName != null && !TextUtils.isEmpty(strName)) {
            echoDisplayName = strName.split("\\,");
        }

    }

    @Override
    public void add(Activity act, LinearLayout layout) {
        m_act = act;
        LinearLayout ctrl = (LinearLayout) View.inflate(act,
                R.layout.tsctrl_echotextview, null);
        layout.addView(ctrl);

        mTextvalue = (TextView) ctrl.findViewById(R.id.tstextview_content);
        mTextview = (TextView) ctrl.findViewById(R.id.tstextview_title);
        mllecho = (LinearLayout) ctrl.findViewById(R.id.ll_echo);

        String value = m_item.attributeValue("value");
        try {
            JSONObject json = new JSONObject(value);
            if (json.has("text")) {
                mTextview.setText(json.getString("text"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (echoDisplayName != null) {
            if (echoSaveFields != null) {
                if (echoShowFields != null) {
                    // All three lists are read with the same index i, so they must match in
                    // length; otherwise no edit boxes are made and etMsg stays null.
                    if (echoDisplayName.length == echoSaveFields.length) {
                        if (echoDisplayName.length == echoShowFields.length) {
                            etMsg = new EditText[echoDisplayName.length];
                            for (int i = 0; i < etMsg.length; i++) {
                                addItem(act, mllecho, echoDisplayName[i], "", i);
                                // A watcher attaches only to fields whose save-name equals one of
                                // the two watched names, so addTextWatch has to run before add.
                                if (mTextWatcher != null) {
                                    if (echoSaveFields[i].equals(watchField1)
                                            || echoSaveFields[i]
                                                    .equals(watchField2)) {
                                        etMsg[i].addTextChangedListener(mTextWatcher);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only stores the watcher and the field names; it takes effect on a later call to add.
     */
    public void addTextWatch(TextWatcher watch, String watchField1,
            String watchField2) {
        mTextWatcher = watch;
        this.watchField1 = watchField1;
        this.watchField2 = watchField2;
    }

    private void addItem(Activity act, LinearLayout parentView, String name,
            String msg, int index) {
        LinearLayout ctrl = (LinearLayout) View.inflate(act,
                R.layout.echo_tstextview_new, null);
        TextView fieldName = (TextView) ctrl.findViewById(R.id.tstextview_title);
        fieldName.setText(name);
        etMsg[index] = (EditText) ctrl.findViewById(R.id.tstextview_content);
        // 供货价字段限制为两位小数
        if(echoShowFields[index].contains("v30_md_product.supply_price")){
            setFilter(etMsg[index]);
        }
        etMsg[index].setText(msg);
        parentView.addView(ctrl);
    }
    
    //对Edittext设置过滤只能输入两位小数。
    private void setFilter(EditText editText){
        InputFilter filter = new InputFilter() {
            
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
               
                // An empty source is a deletion, which is accepted unchanged.
                if("".equals(source.toString())){
                    return null;
                }   
                // A dest ending in a bare dot splits into one part, so the limit starts to apply
                // once a digit follows the dot.
                String[] splitArray = dest.toString().split("\\.");
                if (splitArray.length > 1 && dstart > dest.toString().indexOf('.')) {
                   String dotValue = splitArray[1];
                   // Example: dest "3.1", typing "45" at the end: dotValue "1", diff = 1+2-2 = 1,
                   // so only "4" is kept and the text becomes "3.14".
                   int diff = dotValue.length() + (end - start) - 2;
                   if (diff > 0) {
                       return source.subSequence(start, Math.max(start, end - diff));
                   }
               }
                return null;
            }
        };
        
        editText.setFilters(new InputFilter[]{filter});
        // The raw input type brings up a numeric keyboard that allows a decimal point.
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    private void addDetailItem(Activity act, LinearLayout parentView,
            String name, String msg, int index) {
        LinearLayout ctrl = (LinearLayout) View.inflate(act,
                R.layout.echo_tstextview, null);
        TextView tvName = (TextView) ctrl.findViewById(R.id.tv_title);
        tvName.setText(name);
        tvMsg[index] = (TextView) ctrl.findViewById(R.id.tv_content);
        tvMsg[index].setText(msg);
        parentView.addView(ctrl);
    }

    @Override
    public Element getValue() {
        Element ele = m_item.createCopy();
        changeOriginal(ele);
        // Starting from "7" with two fields holding "a" and "b", the result is "7,a,b".
        String val = m_selkey + ",";
        for (EditText et : etMsg) {
            val = val + et.getText().toString() + ",";
        }
        val = val.substring(0, val.length() - 1);
        ele.addAttribute("value", val);
        ele.addAttribute("infoValue", val);
        return ele;
    }

    /**
     * Builds JSON holding the key, the raw save-field list and, as value, only the first echo
     * field's text; for example "12.5" becomes "12.5," and is then trimmed back to "12.5".
     */
    public org.json.JSONObject getSaveLocJSON() {
        org.json.JSONObject json = null;
        try {
            json = new org.json.JSONObject();
            json.put("code", m_selkey);
            json.put("field", saveCasCadeShowFields);
            String msg = "";
            if (etMsg.length > 0) {
                msg += etMsg[0].getText().toString() + ",";
            }
            json.put("value", msg.substring(0, msg.length() - 1));
        } catch (org.json.JSONException e) {
            HLog.i(TsEchoTextView.class.getSimpleName(), e.toString());
        }
        return json;
    }

    @Override
    public Element getInfoValue() {
        Element ele = m_item.createCopy();
        changeOriginal(ele);
        String msg = m_selkey+ ",";

        String infoMsg = mTextvalue.getText().toString() + ",";
        String showMsg = "";
        // Empty fields are written as "0", so every field keeps its position in the joined string.
        for (EditText et : etMsg) {
            String  editText = et.getText().toString();
            if (editText != null && !editText.isEmpty()) {
                showMsg += editText + ",";
            }else{
                showMsg += "0,";
            }
            
        }
        // Example: key "7", name "Tea", fields "" and "3" give value "7,0,3" and infoValue
        // "Tea,0,3".
        msg += showMsg;
        msg = msg.substring(0, msg.length() - 1);
        ele.addAttribute("value", msg );
        
        
        infoMsg += showMsg;
        infoMsg = infoMsg.substring(0, infoMsg.length() - 1);
        ele.addAttribute("infoValue", infoMsg);
        return ele;
    }

    @Override
    public boolean isNull() {

        return m_selkey.isEmpty();
    }

    @Override
    public String getErrorInfo() {
        return m_errorinfo;
    }

    @Override
    public String getShowInfo() {
        // The label and the shown name, separated by two spaces.
        return mTextview.getText() + "  " + mTextvalue.getText().toString();
    }

    @Override
    public String getCalcValue(String code) {
        // Its own code returns the shown name; any other code is matched against the save-field
        // names and returns that edit box's text, or null if nothing matches.
        if (!code.equals(metadata_column_code)) {
            for (int i=0;i < echoSaveFields.length;i++) {
                if (echoSaveFields[i].equals(code)) {
                    return etMsg[i].getText().toString();
                }
            }
            return null;
        }
        return mTextvalue.getText().toString();
    }

    @Override
    public void clearWidgetValue() {
        m_selkey = "";
        mTextvalue.setText("");
        for (EditText et : etMsg) {
            et.setText("");
        }
    }

    @Override
    public String check(Context context) {
        String errorMsg = null;
        String validation = m_item.attributeValue("validation");
        if (null != validation && !"".equals(validation)) {
            try {
                JSONObject json = new JSONObject(validation);
                if (!json.isNull("notnull")) {
                    if ("".equals(m_selkey)) {
                        // The required-field message starts with the label text shown in the title
                        // view.
                        errorMsg = mTextview.getText() + " 不允许为空";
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
                R.layout.detail_tsechotextview, null);
        m_act = act;
        String original = m_item.attributeValue("original");
        String m_text = "";
        try {
            JSONObject json = new JSONObject(original);
            m_text = json.getString("text");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView title = (TextView) ctrl.findViewById(R.id.echo_detail_title);
        title.setText(m_text);
        LinearLayout lldetail_ctrl = (LinearLayout) ctrl
                .findViewById(R.id.ll_echo_detail);
        if (echoDisplayName != null) {
            // Rows are created empty and filled below from infoValue.
            tvMsg = new TextView[echoDisplayName.length];
            for (int i = 0; i < echoDisplayName.length; i++) {
                addDetailItem(act, lldetail_ctrl, echoDisplayName[i], "", i);
            }

        }

        String text = "";
        if (m_item.attribute("infoValue") != null) {
            text = m_item.attributeValue("infoValue");
            if (text != null && !text.isEmpty()) {
                // first entry is the main content, the rest fill the echo fields
                String[] arr = text.split("\\,");
                if (arr.length > 1) {
                    ((TextView) ctrl.findViewById(R.id.echo_detail_content))
                            .setText(arr[0]);
                    // Entry i of the split string goes to row i-1; getInfoValue writes empty
                    // fields as "0", so a string it produced keeps one entry per field.
                    for (int i = 1; i < arr.length; i++) {
                        tvMsg[i - 1].setText(arr[i]);
                    }
                } else if (arr.length == 1) {
                    ((TextView) ctrl.findViewById(R.id.echo_detail_content))
                            .setText(arr[0]);
                }
            }
        }
        boolean result = false;
        // The detail block is attached only when infoValue is non-empty.
        if (!TextUtils.isEmpty(text)) {
            layout.addView(ctrl);
            result = true;
        }
        return result;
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
        // The name lookup uses the table and column taken from the element, and the echo fields
        // are then refilled from the same key.
        m_selkey = value;
        ControlParams cp = new ControlParams(m_act);
        String name = cp.getSelName(m_db_table, m_db_col, m_selkey);
        mTextvalue.setText(name);
        cp.finish();

        updateShowItem(value);
    }

    /**
     * Copies values into the echo fields by matching column names. The two lists must split to the
     * same length, otherwise nothing changes. For example "a,b" with "5,6" and echoSaveFields
     * ["b"] sets etMsg[0] to "6".
     */
    public void setEchoShowFields(String echotable, String value) {
        if (echotable != null) {
            if (value != null) {
                String[] tabArray = echotable.split("\\,");
                String[] valueArray = value.split("\\,");
                if (tabArray.length == valueArray.length) {
                    for (int i = 0; i < echoSaveFields.length; i++) {
                        String tabCol = echoSaveFields[i];
                        // j follows the position in tabArray so that the value at the same index
                        // is used.
                        int j = 0;
                        for (String echoCol : tabArray) {
                            if (tabCol.equals(echoCol)) {
                                // An empty value leaves the field's current text in place.
                                if (!valueArray[j].isEmpty()) {
                                    etMsg[i].setText(valueArray[j]);
                                }
                            }
                            j++;
                        }
                    }// end for
                }// end if

            }// end if
        }// end if
    }

    private void updateShowItem(String value) {
        if (echoShowFields == null || echoShowFields.length == 0) {
            return;
        }
        ControlParams cp = new ControlParams(m_act);
        String[] col = new String[echoShowFields.length];
        for (int i = 0; i < echoShowFields.length; i++) {
            // Keeps only the column part, so "v30_md_product.supply_price" becomes "supply_price".
            col[i] = echoShowFields[i].split("\\.")[1];
        }
        // One lookup returns the values in the order of col, and each one goes into the edit box
        // with the same index.
        String[] msg = cp.getSelName(m_db_table, col, value);
        for (int i = 0; i < etMsg.length; i++) {
            etMsg[i].setText(msg[i]);
        }
        cp.finish();
    }

}
