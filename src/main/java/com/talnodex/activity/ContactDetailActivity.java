/*
 * Renders one contact's details from a JSON string passed in the intent under "result". The name
 * goes into a text view, and each list-valued section (phone, mail, dep, addr, website, birthday,
 * social) becomes one inflated row per entry in that section's container. initData reads the extra
 * and hands it to unpackResult, which walks the sections in a fixed order and calls addCtrl once
 * per array element, with an id naming the section. The first_line field is shared between the
 * phone loop and addCtrl and is set before each phone row is built.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONObject;

import java.util.Iterator;

public class ContactDetailActivity extends BaseActivity
{
    private String TAG = "ContactDetailActivity";

    private TextView nameTv;
    /**
     * Each ll_ container receives the rows addCtrl inflates for its section. Rows are only ever
     * appended here and never removed, so running unpackResult twice would show every entry twice.
     */
    private LinearLayout ll_dep;
    private LinearLayout ll_phone;
    private LinearLayout ll_mail;
    private LinearLayout ll_addr;
    private LinearLayout ll_website;
    private LinearLayout ll_birthday;
    private LinearLayout ll_social;
    private LinearLayout ll_name;

    /**
     * True only while addCtrl builds the first phone row, so that row hides its first_line view.
     * Only the phone branch reads this flag; other sections ignore whatever value the last phone
     * entry left.
     */
    private boolean first_line = false;

    /**
     * Raw JSON string from the intent, kept after parsing; initData is its only writer.
     */
    private String mResult;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initData runs right after super.onCreate returns. unpackResult needs nameTv and the ll_
        // containers bound by then; otherwise its first setText throws and the catch skips every
        // section.
        initData();
    }

    @Override
    public int getLayout()
    {
        // Layout that must contain every id initView and addCtrl look up, including the add_ and
        // ll_ containers.
        return R.layout.contact_detail2;
    }

    public void initView()
    {
        // The top-left text only closes this screen; nothing is returned to the caller.
        this.findViewById(R.id.top_left_text).setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }

                });
        this.topTitle = (TextView) this
                .findViewById(R.id.top_activity_name);
        topTitle.setText("联系人");

        nameTv = (TextView) findViewById(R.id.name_tv);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_mail = (LinearLayout) findViewById(R.id.ll_mail);
        ll_dep = (LinearLayout) findViewById(R.id.ll_dep);
        ll_addr = (LinearLayout) findViewById(R.id.ll_addr);
        ll_website = (LinearLayout) findViewById(R.id.ll_website);
        ll_birthday = (LinearLayout) findViewById(R.id.ll_birthday);
        ll_social = (LinearLayout) findViewById(R.id.ll_social);

    }

    public void initData()
    {
        // Parsing happens at once, on the calling thread, before any other setup in this class.
        mResult = getIntent().getStringExtra("result");
        unpackResult(mResult);
    }

    void unpackResult(String result)
    {
        try
        {
            // name is read without a has() check, unlike every section below, so a throw here
            // skips all sections.
            JSONObject jsonObject = new JSONObject(result);
            String name = jsonObject.getString("name");
            nameTv.setText(name);

            // Phone, mail and dep never change their container's visibility, so when missing or
            // empty they stay as the layout declares them.
            if (jsonObject.has("phone"))
            {// 手机
                JSONArray jsonArray = jsonObject.getJSONArray("phone");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    // For an array of three numbers first_line goes true, false, false, so only
                    // the top row hides its first_line view.
                    if (i == 0)
                    {
                        first_line = true;
                    }
                    else
                    {
                        first_line = false;
                    }
                    JSONObject job = jsonArray.getJSONObject(i);
                    addCtrl(R.id.add_phone, job);
                }
            }

            if (jsonObject.has("mail"))
            {// 邮箱
                JSONArray jsonArray = jsonObject.getJSONArray("mail");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject job = jsonArray.getJSONObject(i);
                    addCtrl(R.id.add_mail, job);
                }
            }

            if (jsonObject.has("dep"))
            {// 工作
                JSONArray jsonArray = jsonObject.getJSONArray("dep");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject job = jsonArray.getJSONObject(i);
                    addCtrl(R.id.add_dep, job);
                }
            }

            // Address, website, birthday and social are shown only when the key exists and its
            // array is non-empty. A missing key and an empty array both set GONE, which also
            // removes the container's space from the layout.
            if (jsonObject.has("addr"))
            {// 地址
                JSONArray jsonArray = jsonObject.getJSONArray("addr");
                if (jsonArray.length() > 0)
                {
                    ll_addr.setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject job = jsonArray.getJSONObject(i);
                        addCtrl(R.id.add_addr, job);
                    }
                }
                else
                {
                    ll_addr.setVisibility(View.GONE);
                }
            }
            else
            {
                ll_addr.setVisibility(View.GONE);
            }

            if (jsonObject.has("website"))
            {// 网址
                JSONArray jsonArray = jsonObject.getJSONArray("website");
                if (jsonArray.length() > 0)
                {
                    ll_website.setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject job = jsonArray.getJSONObject(i);
                        addCtrl(R.id.add_website, job);
                    }
                }
                else
                {
                    ll_website.setVisibility(View.GONE);
                }
            }
            else
            {
                ll_website.setVisibility(View.GONE);
            }

            if (jsonObject.has("birthday"))
            {// 生日信息
                JSONArray jsonArray = jsonObject.getJSONArray("birthday");
                if (jsonArray.length() > 0)
                {
                    ll_birthday.setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject job = jsonArray.getJSONObject(i);
                        addCtrl(R.id.add_birthday, job);
                    }
                }
                else
                {
                    ll_birthday.setVisibility(View.GONE);
                }
            }
            else
            {
                ll_birthday.setVisibility(View.GONE);
            }

            if (jsonObject.has("social"))
            {// 社交信息
                JSONArray jsonArray = jsonObject.getJSONArray("social");
                if (jsonArray.length() > 0)
                {
                    ll_social.setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject job = jsonArray.getJSONObject(i);
                        addCtrl(R.id.add_social, job);
                    }
                }
                else
                {
                    ll_social.setVisibility(View.GONE);
                }
            }
            else
            {
                ll_social.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            // One try covers all sections in order, so a throw in any section skips every later
            // section and leaves their containers at the layout's default visibility.
            e.printStackTrace();
        }
    }

    /**
     * Adds one row for one entry, with id selecting the entry format. Every branch adds a new row
     * to its section's container before filling it. An entry that fails to parse still leaves a row with the
     * layout's default texts. Each branch catches its own exceptions, so one bad entry does not
     * stop the others.
     */
    private void addCtrl(int id, JSONObject jsonObject)
    {
        switch (id)
        {
        case R.id.add_phone:
            LinearLayout ctrl;
            String label;
            String label_val;
            try
            {
                // Inflating with a null parent drops the row root's layout_ attributes; addView
                // then gives the row the container's default layout params.
                ctrl = (LinearLayout) View.inflate(context,
                        R.layout.contact_detail_phone, null);
                ll_phone.addView(ctrl);

                TextView phone_tv = (TextView) ctrl
                        .findViewById(R.id.label_tv);
                TextView phone_edit = (TextView) ctrl
                        .findViewById(R.id.label_val_tv);

                // call_tv holds the view with id msg_tv and gets the SMS action; msg_tv holds the
                // view with id phone_tv and gets the dial action, so match handlers by id, not by
                // local name.
                TextView call_tv = (TextView) ctrl.findViewById(R.id.msg_tv);
                TextView msg_tv = (TextView) ctrl.findViewById(R.id.phone_tv);
                // Only phone rows make these two action views visible, so rows of other sections,
                // inflated from the same layout, keep the layout's default visibility for them.
                msg_tv.setVisibility(View.VISIBLE);

                if (first_line)
                {
                    ctrl.findViewById(R.id.first_line).setVisibility(View.GONE);
                }

                // The entry is read as a one-key object: the first key the iterator returns
                // becomes the label and its value the number. For example {"Mobile":"12345"} shows
                // Mobile and 12345. An object with no keys makes next() throw, and an object with
                // several keys shows only the first key returned.
                Iterator it = jsonObject.keys();

                label = (String) it.next();
                label_val = jsonObject.getString(label);

                phone_tv.setText(label);
                phone_edit.setText(label_val);

                call_tv.setVisibility(View.VISIBLE);

                call_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // ACTION_SENDTO with smsto: opens a message compose screen addressed to
                        // label_val; nothing is sent without the user.
                        startActivity(new Intent(
                                Intent.ACTION_SENDTO,
                                Uri.parse("smsto:" + label_val)));
                    }
                });

                msg_tv.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // must still start the call.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri
                                .parse("tel:" + label_val)));
                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        case R.id.add_mail:
            try
            {
                // Mail rows use the same layout and first-key form as phone rows but get no
                // first_line handling and no SMS or dial actions.
                ctrl = (LinearLayout) View.inflate(context,
                        R.layout.contact_detail_phone, null);
                ll_mail.addView(ctrl);
                TextView phone_tv = (TextView) ctrl
                        .findViewById(R.id.label_tv);
                TextView phone_edit = (TextView) ctrl
                        .findViewById(R.id.label_val_tv);

                Iterator it = jsonObject.keys();

                label = (String) it.next();
                label_val = jsonObject.getString(label);

                phone_tv.setText(label);
                phone_edit.setText(label_val);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        case R.id.add_dep:
            try
            {
                ctrl = (LinearLayout) View.inflate(context,
                        R.layout.contact_detail_phone, null);
                ll_dep.addView(ctrl);
                TextView phone_tv = (TextView) ctrl
                        .findViewById(R.id.label_tv);
                TextView phone_edit = (TextView) ctrl
                        .findViewById(R.id.label_val_tv);

                // Each variable starts as a key name and is overwritten with the value stored
                // under it. For example {"label":"Work","部门":"Sales","职位":"Manager"} shows label
                // Work and value Sales, a newline, then Manager. A missing key throws before
                // either setText, so the row keeps its defaults.
                String label_str = "label";
                String val_bumen = "部门";
                String val_job = "职位";

                label = jsonObject.getString(label_str);
                val_bumen = jsonObject.getString(val_bumen);
                val_job = jsonObject.getString(val_job);

                phone_tv.setText(label);
                phone_edit.setText(val_bumen + "\n" + val_job);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        case R.id.add_addr:
            try
            {
                ctrl = (LinearLayout) View.inflate(context,
                        R.layout.contact_detail_phone, null);
                ll_addr.addView(ctrl);
                TextView phone_tv = (TextView) ctrl
                        .findViewById(R.id.label_tv);
                TextView phone_edit = (TextView) ctrl
                        .findViewById(R.id.label_val_tv);

                // Six keys are required, with the same key-then-value reuse as dep. The value
                // shows 省 and 市 on the first line, 街道1 and 街道2 on the second, and 邮编 on the third,
                // with two spaces between the two values of a line.
                String label_str = "label";
                String val_sheng = "省";
                String val_shi = "市";
                String val_street1 = "街道1";
                String val_street2 = "街道2";
                String val_code = "邮编";

                label = jsonObject.getString(label_str);
                val_sheng = jsonObject.getString(val_sheng);
                val_shi = jsonObject.getString(val_shi);
                val_street1 = jsonObject.getString(val_street1);
                val_street2 = jsonObject.getString(val_street2);
                val_code = jsonObject.getString(val_code);

                phone_tv.setText(label);
                phone_edit.setText(val_sheng + "  " + val_shi + "\n" + val_street1
                        + "  " + val_street2 + "\n" + val_code);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        case R.id.add_website:
            try
            {
                // Website, birthday and social rows repeat the mail form: one label/value pair
                // taken from the entry's first key.
                ctrl = (LinearLayout) View.inflate(context,
                        R.layout.contact_detail_phone, null);
                ll_website.addView(ctrl);
                TextView phone_tv = (TextView) ctrl
                        .findViewById(R.id.label_tv);
                TextView phone_edit = (TextView) ctrl
                        .findViewById(R.id.label_val_tv);

                Iterator it = jsonObject.keys();

                label = (String) it.next();
                label_val = jsonObject.getString(label);

                phone_tv.setText(label);
                phone_edit.setText(label_val);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        case R.id.add_birthday:
            try
            {
                ctrl = (LinearLayout) View.inflate(context,
                        R.layout.contact_detail_phone, null);
                ll_birthday.addView(ctrl);
                TextView phone_tv = (TextView) ctrl
                        .findViewById(R.id.label_tv);
                TextView phone_edit = (TextView) ctrl
                        .findViewById(R.id.label_val_tv);

                // Birthday entries are shown as given; the value is not parsed as a date.
                Iterator it = jsonObject.keys();

                label = (String) it.next();
                label_val = jsonObject.getString(label);

                phone_tv.setText(label);
                phone_edit.setText(label_val);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        case R.id.add_social:
            try
            {
                ctrl = (LinearLayout) View.inflate(context,
                        R.layout.contact_detail_phone, null);
                ll_social.addView(ctrl);
                TextView phone_tv = (TextView) ctrl
                        .findViewById(R.id.label_tv);
                TextView phone_edit = (TextView) ctrl
                        .findViewById(R.id.label_val_tv);

                // Social entries use the first-key form too, so a multi-key entry shows only one
                // of its pairs.
                Iterator it = jsonObject.keys();

                label = (String) it.next();
                label_val = jsonObject.getString(label);

                phone_tv.setText(label);
                phone_edit.setText(label_val);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;

        default:
            // Any other id adds no row.
            break;
        }
    }
}
