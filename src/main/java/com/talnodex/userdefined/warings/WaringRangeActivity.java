/*
 * Edits one alert threshold, picked by the "jumpType" intent extra. With "1" it is a visit-count
 * limit that accepts decimals, steps by 1, is capped at 9999 and is stored under the "visitRange"
 * cache key. Otherwise it is a whole-number percentage that steps by 10, is capped at 100 and is
 * stored under "waringRange". initView reads the extra, installs the matching input filters and
 * preloads the cached value or "0". The minus, plus and confirm buttons all branch on the same
 * extra; confirming writes the cache, returns the field text as "resultRange" with result code
 * 2011 and closes the screen.
 */
package com.talnodex.userdefined.warings;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.SharedPreferenceTools;

import java.math.BigDecimal;

public class WaringRangeActivity extends BaseActivity implements View.OnClickListener {
    public void initData() {
    }

    private TextView waring_range_tv;
    private ImageView waring_range_reduce_img;
    private ImageView waring_receiver_add_img;
    private EditText waring_range_receiver_tv;
    private ImageView top_left_Btn;
    private Button top_right_btn;
    private TextView waring_range_show_baifen;
    /**
     * Null when the extra is missing, which every branch below treats the same as any value other
     * than "1".
     */
    private String jumpByType;  // "1" 表示拜访的报警范围，其他表示灰点率的报警范围


    public void initView() {
        waring_range_tv = (TextView)findViewById(R.id.waring_range_tv);
        waring_range_reduce_img = (ImageView)findViewById(R.id.waring_range_reduce_img);
        waring_receiver_add_img = (ImageView)findViewById(R.id.waring_receiver_add_img);
        waring_range_receiver_tv = (EditText)findViewById(R.id.waring_range_receiver_tv);
        waring_range_show_baifen = (TextView)findViewById(R.id.waring_range_show_baifen);
        top_left_Btn = (ImageView)findViewById(R.id.top_left_Btn);
        TextView top_activity_name = (TextView)findViewById(R.id.top_activity_name);
        top_right_btn = (Button)findViewById(R.id.top_right_btn);
        top_activity_name.setText("范围");
        top_right_btn.setText("确定");
        waring_range_reduce_img.setOnClickListener(this);
        waring_receiver_add_img.setOnClickListener(this);
        top_left_Btn.setOnClickListener(this);
        top_right_btn.setOnClickListener(this);

        // Read once here and used by onClick, so the mode cannot change while the screen is open.
        jumpByType = getIntent().getStringExtra("jumpType");
        if("1".equals(jumpByType)){
            waring_range_tv.setText("拜访总数小于");
            waring_range_show_baifen.setVisibility(View.INVISIBLE);
            // lengthfilter runs first and allows at most one digit after the dot; the whole text
            // is then capped at 7 characters, e.g. "12345.6".
            waring_range_receiver_tv.setFilters(new InputFilter[]{lengthfilter, new InputFilter.LengthFilter(7)});
            // An empty or missing cached value shows "0", so the step buttons and confirm start
            // from a number.
            if (TextUtils.isEmpty(SharedPreferenceTools.getInstance(context).getCache("visitRange"))) {
                waring_range_receiver_tv.setText("0");
            } else {
                waring_range_receiver_tv.setText(SharedPreferenceTools.getInstance(context).getCache("visitRange"));
            }
        }else{
            waring_range_show_baifen.setVisibility(View.VISIBLE);
            waring_range_tv.setText("灰点率大于");
            // Digit-only keyboard without the decimal flag; three characters are enough for the
            // cap of "100".
            waring_range_receiver_tv.setInputType(InputType.TYPE_CLASS_NUMBER);
            waring_range_receiver_tv.setFilters(new InputFilter[]{lengthfilterForLocation, new InputFilter.LengthFilter(3)});
            if (TextUtils.isEmpty(SharedPreferenceTools.getInstance(context).getCache("waringRange"))) {
                waring_range_receiver_tv.setText("0");
            } else {
                waring_range_receiver_tv.setText(SharedPreferenceTools.getInstance(context).getCache("waringRange"));
            }
        }



    }

    @Override
    public int getLayout() {
        return R.layout.waring_range_activity;
    }


    @Override
    public void onClick(View v) {
        // The step and confirm buttons each branch on jumpByType, so both modes share one layout.
        switch (v.getId()) {
            case R.id.top_right_btn:
                if("1".equals(jumpByType)){
                    confirmForVisit();
                }else{
                    confirmForWaring();
                }
                break;
            case R.id.top_left_Btn:
                finish();
                break;
            case R.id.waring_range_reduce_img:
                if("1".equals(jumpByType)){
                    reduceForVisit();
                }else{
                    reduceForWaring();
                }
                break;
            case R.id.waring_receiver_add_img:
                if("1".equals(jumpByType)){
                    addForVisit();
                }else{
                    addForWaring();
                }
                break;
        }

    }

    /**
     * Parses the field as a double and subtracts 1 through BigDecimal built from the decimal
     * strings, so "2.3" becomes 1.3 rather than 1.2999999999999998. Results at or below zero clamp
     * to 0. The value is written back with String.valueOf(double), so "5" turns into "4.0". Empty
     * text counts as "0", and text that fails isNum resets the field to "0".
     */
    private void reduceForVisit() {
        double rangeInt;
        String range = waring_range_receiver_tv.getText().toString();
        if (TextUtils.isEmpty(range)) {
            range = "0";
        }
        if (isNum(range)) {
            rangeInt = Double.parseDouble(range);
            BigDecimal d1 = new BigDecimal(String.valueOf(rangeInt));
            BigDecimal d2 = new BigDecimal(String.valueOf(1));
            rangeInt = d1.subtract(d2).doubleValue();
            if (rangeInt <= 0)
                rangeInt = 0;
            waring_range_receiver_tv.setText(String.valueOf(rangeInt));
        } else {
            waring_range_receiver_tv.setText("0");
        }

    }



    /**
     * Whole-number step of 10 for the percentage mode, clamped at 0: "25" becomes "15" and "5"
     * becomes "0". Empty text counts as "0", and text that fails isNum resets the field to "0".
     */
    private void reduceForWaring() {
        int rangeInt;
        String range = waring_range_receiver_tv.getText().toString();
        if (TextUtils.isEmpty(range)) {
            range = "0";
        }

        if (isNum(range)) {
            rangeInt = Integer.parseInt(range);
            rangeInt = rangeInt - 10;
            if (rangeInt <= 0)
                rangeInt = 0;
            waring_range_receiver_tv.setText(String.valueOf(rangeInt));
        } else {
            waring_range_receiver_tv.setText("0");
        }

    }


    /**
     * Same BigDecimal stepping as reduceForVisit but adding 1. Anything at or above 9999 is
     * clamped, so "9998.5" gives 9999.5 and is shown as "9999.0".
     */
    private void addForVisit() {
        String rangeAdd = waring_range_receiver_tv.getText().toString();
        if (TextUtils.isEmpty(rangeAdd)) {
            rangeAdd = "0";
        }
        double rangeInt;
        if (isNum(rangeAdd)) {
            rangeInt = Double.parseDouble(rangeAdd);
            BigDecimal d1 = new BigDecimal(String.valueOf(rangeInt));
            BigDecimal d2 = new BigDecimal(String.valueOf(1));
            rangeInt = d1.add(d2).doubleValue();
            if (rangeInt >= 9999)
                rangeInt = 9999.00;
            waring_range_receiver_tv.setText(String.valueOf(rangeInt));
        } else {
            waring_range_receiver_tv.setText("0");
        }

    }

    /**
     * Adds 10 and clamps at 100, so "95" becomes "100" instead of "105".
     */
    private void addForWaring() {
        String rangeAdd = waring_range_receiver_tv.getText().toString();
        if (TextUtils.isEmpty(rangeAdd)) {
            rangeAdd = "0";
        }
        int rangeInt;
        if (isNum(rangeAdd)) {
            rangeInt = Integer.parseInt(rangeAdd);
            rangeInt = rangeInt + 10;
            if (rangeInt >= 100)
                rangeInt = 100;
            waring_range_receiver_tv.setText(String.valueOf(rangeInt));
        } else {
            waring_range_receiver_tv.setText("0");
        }

    }

    /**
     * Caches the field only when it is non-empty and matches isNum. Values above 10000 are stored
     * as "9999", and anything up to 10000 is stored as typed, e.g. "9999.5". The returned
     * "resultRange" is the raw field text when DeviceTools.isNum accepts it, else "0", so it is
     * not the value written to the cache.
     */
    private void confirmForVisit() {
        if (!TextUtils.isEmpty(waring_range_receiver_tv.getText().toString()) && isNum(waring_range_receiver_tv.getText().toString())) {
            if (Double.parseDouble(waring_range_receiver_tv.getText().toString()) > 10000.00) {
                SharedPreferenceTools.getInstance(context).setCache("visitRange", "9999");
            } else {
                SharedPreferenceTools.getInstance(context).setCache("visitRange", waring_range_receiver_tv.getText().toString());
            }

        }
        Intent intent = new Intent();
        intent.putExtra("resultRange", DeviceTools.isNum(waring_range_receiver_tv.getText().toString()) ? waring_range_receiver_tv.getText().toString() : "0");
        setResult(2011, intent);
        finish();


    }

    /**
     * Caches the percentage when the field is non-empty and DeviceTools.isNum accepts it. Above
     * 100 stores "100". A leading zero is stripped by the int round-trip, so "050" stores "50" and
     * "0" stays "0". Other text is stored unchanged. The result extra carries the raw text or "0",
     * as in confirmForVisit.
     */
    private void confirmForWaring() {
        if (!TextUtils.isEmpty(waring_range_receiver_tv.getText().toString()) && DeviceTools.isNum(waring_range_receiver_tv.getText().toString())) {
            if (Integer.parseInt(waring_range_receiver_tv.getText().toString()) > 100) {
                SharedPreferenceTools.getInstance(context).setCache("waringRange", "100");
            } else if (waring_range_receiver_tv.getText().toString().startsWith("0")) {
                SharedPreferenceTools.getInstance(context).setCache("waringRange", String.valueOf(Integer.parseInt(waring_range_receiver_tv.getText().toString())));
            } else {
                SharedPreferenceTools.getInstance(context).setCache("waringRange", waring_range_receiver_tv.getText().toString());
            }

        }
        Intent intent = new Intent();
        intent.putExtra("resultRange", DeviceTools.isNum(waring_range_receiver_tv.getText().toString()) ? waring_range_receiver_tv.getText().toString() : "0");
        setResult(2011, intent);
        finish();


    }

    /**
     * Accepts an optional sign followed by either digits with an optional fraction or a bare
     * fraction such as ".5"; it rejects "5.", empty text and spaces.
     */
    private boolean isNum(String str) {
        return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
    }
    /**
     * Returning null keeps the typed text unchanged. The filter only acts when the field already
     * contains a dot with digits after it and the insert goes after the dot. It then keeps one
     * fractional digit: with "3.5" in the field, typing one character or pasting "12" after the
     * dot keeps nothing, while digits typed before the dot are kept.
     */
    InputFilter lengthfilter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence out = null;
            // An empty source means characters are being deleted, which this filter always lets
            // through.
            if (!"".equals(source.toString())) {
                String[] split = dest.toString().split("\\.");
                // split drops the trailing empty part, so for "3." the array has one element and
                // the first fractional digit is still accepted. Only inserts after the dot are
                // limited, so the integer part can still grow.
                if (split.length > 1 && dstart > dest.toString().indexOf('.')) {
                    String two = split[1];
                    int poorSize = two.length() + (end - start) - 1;
                    if (poorSize > 0) {
                        out = source.subSequence(start, Math.max(start, end - poorSize));
                    }
                }
            }
            return out;
        }
    };


    /**
     * Returns null, keeping the typed text, whenever the field holds no dot followed by digits.
     */
    InputFilter lengthfilterForLocation = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence out = null;
            if (!"".equals(source.toString())) {
                String[] split = dest.toString().split("\\.");
                if (split.length > 1) {
                    String two = split[1];
                    int poorSize = two.length()+3;
                    if (poorSize > 0) {
                        out = source.subSequence(start, end - poorSize);
                    }
                }
            }
            return out;
        }
    };
}
