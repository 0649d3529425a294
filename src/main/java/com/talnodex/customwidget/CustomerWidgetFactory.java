/*
 * Maps an element's "type" attribute to the matching AbstractWidget subclass and builds that
 * widget from the element. Some types share a class, and two list types choose between single and
 * multiple choice from the "isMultiple" attribute. An unknown type, a missing type or any
 * exception while building yields null, so callers must check the result.
 */
package com.talnodex.customwidget;

import com.talnodex.customwidget.datetime.TsCalendarTimeView;
import com.talnodex.customwidget.datetime.TsCalendarView;
import com.talnodex.customwidget.func.TsCamera;
import com.talnodex.customwidget.func.TsCustomer;
import com.talnodex.customwidget.func.TsEvent;
import com.talnodex.customwidget.func.TsExpandManager;
import com.talnodex.customwidget.func.TsInfoManager;
import com.talnodex.customwidget.func.TsInfoManagerNew;
import com.talnodex.customwidget.func.TsRowComp;
import com.talnodex.customwidget.line.TsBlankRow;
import com.talnodex.customwidget.line.TsLine;
import com.talnodex.customwidget.rating.TsRatingBar;
import com.talnodex.customwidget.rating.TsSeekBar;
import com.talnodex.customwidget.select.TsSelectBox;
import com.talnodex.customwidget.text.TsCasCade;
import com.talnodex.customwidget.text.TsCasList;
import com.talnodex.customwidget.text.TsCheckList;
import com.talnodex.customwidget.text.TsEchoTextView;
import com.talnodex.customwidget.text.TsEditText;
import com.talnodex.customwidget.text.TsEditTextSearch;
import com.talnodex.customwidget.text.TsList;
import com.talnodex.customwidget.text.TsRightIconTextView;
import com.talnodex.customwidget.text.TsTextView;

import org.dom4j.Element;

public class CustomerWidgetFactory {

    public static AbstractWidget create(Element item) {
        AbstractWidget wid = null;
        // A missing type makes equals throw, and the catch turns that into a null result. A widget
        // constructor that throws also gives null, after its stack trace is printed.
        try {
            String type = item.attributeValue("type");
            if (type.equals("tsEditText")) {
                wid = new TsEditText(item);
            } else if (type.equals("tsCasList")) {
                wid = new TsCasList(item);
            } else if (type.equals("tsLine")) {
                wid = new TsLine(item);
            } else if (type.equals("tsRatingBar")) {
                wid = new TsRatingBar(item);
            } else if (type.equals("tsCamera")) {
                wid = new TsCamera(item);
            } else if (type.equals("tsProcessBar")) {
                // The "tsProcessBar" type is served by the seek bar class.
                wid = new TsSeekBar(item);
            } else if (type.equals("tsCalendarTimeView")) {
                wid = new TsCalendarTimeView(item);
            } else if (type.equals("tsCalendarView")) {
                wid = new TsCalendarView(item);
            } else if (type.equals("tsList")) {
                String isMultiple = item.attributeValue("isMultiple");
                // Only "1" selects the multi-select list. "0", any other value or a missing
                // attribute gives the single list.
                if ("1".equals(isMultiple)) {
                    wid = new TsCheckList(item);
                } else if ("0".equals(isMultiple)) {
                    wid = new TsList(item);
                } else {
                    wid = new TsList(item);
                }
            } else if (type.equals("tsSelectBox")) {
                wid = new TsSelectBox(item);
            } else if(type.equals("tsEmpty") || type.equals("tsBlankRow")) {
                wid = new TsBlankRow(item);
            } else if (type.equals("tsEditTextSearch") || type.equals("tsSearchMultipleEcho")) { // 根据isMultiple地值，来判断是否支持多选功能或者单选功能
                String isMultiple = item.attributeValue("isMultiple");
                // Same rule as tsList: "1" gives TsCheckList, the multi-select class also used for
                // lists, and anything else gives the single-choice search box.
                if ("1".equals(isMultiple)) {
                    wid = new TsCheckList(item);
                } else if ("0".equals(isMultiple)) {
                    wid = new TsEditTextSearch(item);
                } else {
                    wid = new TsEditTextSearch(item);
                }
            } else if (type.equals("tsTextView")) {
                wid = new TsTextView(item);
            } else if (type.equals("tsRightIconTextView")) {
                wid = new TsRightIconTextView(item);
            } else if (type.equals("tsRowComp")) {
                wid = new TsRowComp(item);
            } else if (type.equals("tsInfoManager")) {
                wid = new TsInfoManager(item);
            } else if (type.equals("tsCustomer")) {
                wid = new TsCustomer(item);
            } else if(type.equals("tsEvent")){
                wid = new TsEvent(item);
            } else if(type.equals("tsExpandManager")) {
                wid = new TsExpandManager(item);
            } else if (type.equals("tsCasCadeAAH")) {
                wid = new TsCasCade(item);
            } else if(type.equals("tsProductSearchMultipleEcho")){
                // Every branch tests a different type name, so each type matches at most one
                // branch and the order of the chain does not change the result.
                wid = new TsEchoTextView(item);
            }else if(type.equals("tsProductInfoManager")){
                wid = new TsInfoManagerNew(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null when no branch matched, for example for type "tsUnknown".
        return wid;
    }
}
