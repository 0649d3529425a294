/*
 * Base for form widgets built from one dom4j element whose attributes hold the widget's value,
 * validation rules and column codes. The constructor copies the first value into an "original"
 * attribute, and changeOriginal later swaps the two. checkEdit turns the validation JSON into
 * settings on an EditTextEx, and the drawLine helpers build thin divider views. Subclasses supply
 * checking, clearing, layout and value access through the abstract methods.
 */
package com.talnodex.customwidget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.DeviceTools;
import com.talnodex.util.Tools;
import com.talnodex.util.json.JSONObject;
import com.talnodex.widget.EditTextEx;

import org.dom4j.Element;

public abstract class AbstractWidget {
    /**
     * Only changed through setZone, and only for row controls; other widgets keep 1.
     */
    protected int m_zone = 1;
    public boolean m_isRowCtrl = false;

    /**
     * The stored element is the caller's own object, so attribute writes here and in
     * changeOriginal change the caller's document.
     */
    protected Element m_item;
    protected String m_errorinfo = "";
    public String metadata_column_code = "";
    public String source_metadata_column_code = "";
    public final String KEY_VALUE = "value";
    private final String KEY_VALUE_TEXT = "text";
    public final String KEY_VALIDATION = "validation";

    public final String KEY_VALIDATION_NOTNULL = "notnull";

    public final String KEY_VALIDATION_LENGTH = "length";

    public final String KEY_VALIDATION_NUMBER = "number";
    public final String KEY_VALIDATION_REGEX = "regex";
    public final String KEY_VALIDATION_NUMBER_FLOATLEN = "floatlen";
    public final String KEY_VALIDATION_NUMBER_MIN = "min";
    public final String KEY_VALIDATION_NUMBER_MAX = "max";

    public AbstractWidget(Element item) {
        m_item = item;
        metadata_column_code = item.attributeValue("metadata_column_code");
        source_metadata_column_code = item.attributeValue("source_metadata_column_code");
        String original = m_item.attributeValue("original");
        // Set only once: if the element already carries "original" from an earlier widget, it is
        // kept, so building a new widget on the same element does not overwrite the first value.
        if (original == null) {
            m_item.addAttribute("original", m_item.attributeValue(KEY_VALUE));
        }
    }

    /**
     * 跟新控件展示区域
     *
     * @param zone
     */
    public void setZone(int zone) {
        // Calls on widgets that are not row controls are ignored.
        if (m_isRowCtrl) {
            m_zone = zone;
        }
    }

    public void checkEdit(EditTextEx edit) {
        String validation = m_item.attributeValue(KEY_VALIDATION);
        // A missing or empty validation attribute leaves the edit box untouched.
        if (validation == null || "".equals(validation)) {
            return;
        }
        JSONObject json_number = null;
        String value = m_item.attributeValue(KEY_VALUE);
        // Every step shares one try block. If the value is not JSON with a "text" key, or a rule
        // fails to parse, the exception is printed and all later rules are skipped, while the
        // rules already set stay in place.
        try {
            JSONObject jsonVal = new JSONObject(value);
            edit.setTitle(jsonVal.getString(KEY_VALUE_TEXT));
            JSONObject json = new JSONObject(validation);
            if (!json.isNull(KEY_VALIDATION_NOTNULL)) {
                edit.setisNull(json.getString(KEY_VALIDATION_NOTNULL).equals("1"));
            }

            if (!json.isNull(KEY_VALIDATION_LENGTH)) {
                edit.setLength(Integer.parseInt(json.getString(KEY_VALIDATION_LENGTH)));
            }
            if (!json.isNull(KEY_VALIDATION_REGEX)) {
                edit.setRegex(json.getString(KEY_VALIDATION_REGEX));
            }
            // Numeric mode is set explicitly either way; for example,
            // {"notnull":"1","length":"20"} gives setisNull(true), setLength(20) and
            // setIsNum(false).
            if (!json.isNull(KEY_VALIDATION_NUMBER)) {
                json_number = json.getJSONObject(KEY_VALIDATION_NUMBER);
                edit.setIsNum(true);
            } else {
                edit.setIsNum(false);
            }
            // floatlen, min and max are read only inside a "number" object, and each is parsed
            // from its string form, such as {"number":{"min":"0","max":"99.5"}}.
            if (json_number != null && !json_number.isNull(KEY_VALIDATION_NUMBER_FLOATLEN)) {
                edit.setfloatlen(Integer.parseInt(json_number.getString(KEY_VALIDATION_NUMBER_FLOATLEN)));
            }
            if (json_number != null && !json_number.isNull(KEY_VALIDATION_NUMBER_MIN)) {
                edit.setmin(Double.parseDouble(json_number.getString(KEY_VALIDATION_NUMBER_MIN)));
            }
            if (json_number != null && !json_number.isNull(KEY_VALIDATION_NUMBER_MAX)) {
                edit.setmax(Double.parseDouble(json_number.getString(KEY_VALIDATION_NUMBER_MAX)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View drawLine(Activity act){
        View v_line = new View(act);
        // A full-width divider 0.5dp high, indented 12dp on the left.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Tools.dip2px(act, .5f));
        param.setMargins(DeviceTools.dip2px(act, 12f), 0, 0, 0);
        v_line.setLayoutParams(param);
        v_line.setBackgroundColor(act.getResources().getColor(R.color.main_tabbar_line));
        return v_line;
    }

    public View drawLine(Activity act,int l, int t, int r, int b){
        View v_line = new View(act);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Tools.dip2px(act, .5f));
        // These margins are passed through as pixels, unlike the dp left indent used by the other
        // overloads.
        param.setMargins(l, t, r, b);
        v_line.setLayoutParams(param);
        v_line.setBackgroundColor(act.getResources().getColor(R.color.main_tabbar_line));
        return v_line;
    }

    public void changeOriginal(Element ele) {
        String orgaval = ele.attributeValue("original");
        String nowval = ele.attributeValue(KEY_VALUE);
        // Swaps value and original, so calling it twice restores the element.
        ele.addAttribute("original", nowval);
        ele.addAttribute(KEY_VALUE, orgaval);
    }

    public static View drawLine(Context act, float l) {
        View v_line = new View(act);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Tools.dip2px(act, .5f));
        // The left indent l is in dp, and this static form uses a different line color resource
        // from the instance overloads.
        param.setMargins(DeviceTools.dip2px(act, l), 0, 0, 0);
        v_line.setLayoutParams(param);
        v_line.setBackgroundColor(act.getResources().getColor(R.color.ts_line_color));
        return v_line;
    }

    /**
     * 检查录入的数据是否正确
     *
     * @return errorinfo
     */
    public abstract String check(Context act);

    /**
     * 清除控件值
     */
    public abstract void clearWidgetValue();

    /**
     * 向布局容器里面添加控件
     */
    public abstract void add(Activity act, LinearLayout linearLayout_root);

    public abstract boolean detailAdd(Activity act, LinearLayout linearLayout_root);

    public abstract String getErrorInfo();

    public abstract String getShowInfo();

    public abstract Element getValue();

    /**
     * 获取可用，表达式参与运算的值，比如：int，float，decimal
     */
    public abstract String getCalcValue(String calcLeft);

    public abstract Element getInfoValue();

    /**
     * 设置值
     */
    public abstract void setValue();

    public abstract void setValue(String value);

    public abstract boolean isNull();

    /**
     * 获取明细控件的值
     */
    public abstract String getDetailItem(Context act);
}
