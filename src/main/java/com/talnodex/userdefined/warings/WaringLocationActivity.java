package com.talnodex.userdefined.warings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DeviceTools;
import com.talnodex.widget.ShowGuideDialogUtils;

import java.util.ArrayList;

/**
 * 警告详情
 */
public class WaringLocationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Detail page for one warning. It shows who has not read, who has not replied and who replied,
     * and opens the person lists and the reply view.
     */
    private TextView waring_location_unread_count;
    private WaringLocationBean itemList;
    private int replyPosition;
    private ArrayList<String> listCode;

    /**
     * Only passed to the data manager. Any message it sends here is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        waring_location_unread_count = (TextView) findViewById(R.id.waring_location_unread_count);

        Intent intent = getIntent();
        // Keys and the position default of 0 match what WaringListActivity puts in the intent.
        Bundle bundle = intent.getBundleExtra("ItemListBundle");
        replyPosition = intent.getIntExtra("position", 0);
        itemList = (WaringLocationBean) bundle.getSerializable("ItemList");
    }

    @Override
    protected void onResume() {
        // 重新显示该页面
        initViews();
        super.onResume();
    }

    public void initViews() {
        // Recreated on each redraw. The three getNames calls below add the codes of all three
        // groups to it.
        listCode = new ArrayList<String>();
        TextView waring_location_tv = (TextView) findViewById(R.id.waring_location_tv);
        TextView waring_location_date_tv = (TextView) findViewById(R.id.waring_location_date_tv);
        TextView waring_location_person_count_tv = (TextView) findViewById(R.id.waring_location_person_count_tv);
        TextView waring_location_unread_count_receiver = (TextView) findViewById(R.id.waring_location_unread_count_receiver);
        TextView waring_location_unread_receiver_name_tv = (TextView) findViewById(R.id.waring_location_unread_receiver_name_tv);
        TextView waring_location_unreply_count = (TextView) findViewById(R.id.waring_location_unreply_count);
        TextView waring_location_unreply_name_tv = (TextView) findViewById(R.id.waring_location_unreply_name_tv);
        TextView waring_location_unread_reply = (TextView) findViewById(R.id.waring_location_unread_reply);

        TextView waring_location_reply_name_tv = (TextView) findViewById(R.id.waring_location_reply_name_tv);
        LinearLayout waring_location_check_item_ll = (LinearLayout) findViewById(R.id.waring_location_check_item_ll);

        LinearLayout waring_location_unread_ll = (LinearLayout) findViewById(R.id.waring_location_unread_ll);
        LinearLayout waring_location_unreply_ll = (LinearLayout) findViewById(R.id.waring_location_unreply_ll);

        TextView top_left_Btn = (TextView) findViewById(R.id.top_left_text);
        top_left_Btn.setText("警告");

        TextView top_activity_name = (TextView) findViewById(R.id.top_activity_name);
        TextView top_right_btn = (TextView) findViewById(R.id.top_right_text);
        top_right_btn.setVisibility(View.GONE);
        top_activity_name.setText(itemList.getTitleType());
        //返回
        top_left_Btn.setOnClickListener(this);

        // The guide shown depends only on whether the title equals "定位警告".
        if (!TextUtils.isEmpty(itemList.getTitleType()) && itemList.getTitleType().equals("定位警告")) {
            ShowGuideDialogUtils showGuides = new ShowGuideDialogUtils();
            showGuides.ShowGuideDialog(WaringLocationActivity.this, "guide16", 16, 0);
        } else {
            ShowGuideDialogUtils showGuides = new ShowGuideDialogUtils();
            showGuides.ShowGuideDialog(WaringLocationActivity.this, "guide13", 13, 0);
        }

        // 判断是否有回复
        if (("0").equals(itemList.getResponseType()) || TextUtils.isEmpty(itemList.getResponseType())) {
            waring_location_check_item_ll.setVisibility(View.GONE);
            waring_location_unreply_ll.setVisibility(View.GONE);
        } else {
            waring_location_check_item_ll.setVisibility(View.VISIBLE);
            waring_location_unreply_ll.setVisibility(View.VISIBLE);
            waring_location_unreply_ll.setOnClickListener(this);

        }
        waring_location_unread_ll.setOnClickListener(this);
        waring_location_tv.setText(itemList.getContent());

        if (!TextUtils.isEmpty(itemList.getRenderTime()) && DeviceTools.isNum(itemList.getRenderTime())) {
            waring_location_date_tv.setText(DeviceTools.format(itemList.getRenderTime(), "MM-dd HH:mm"));
        } else {
            waring_location_date_tv.setText(itemList.getRenderTime());
        }
        waring_location_person_count_tv.setText(itemList.getPersonNum());

        waring_location_unread_count_receiver.setText("未读(" + itemList.getUnReadNum() + ")");
        waring_location_unreply_count.setText("未回复(" + itemList.getUnReplybutReadNum() + ")");
        waring_location_unread_reply.setText("回复(" + itemList.getReplyNum() + ")");
        //name
        waring_location_unread_receiver_name_tv.setText(getNames(itemList, "unread"));
        waring_location_unread_receiver_name_tv.setOnClickListener(this);
        waring_location_unreply_name_tv.setText(getNames(itemList, "unreply"));
        waring_location_unreply_name_tv.setOnClickListener(this);
        waring_location_reply_name_tv.setText(getNames(itemList, "reply"));
        if (("0").equals(itemList.getReplyPersonNum())) {
            waring_location_unread_count.setVisibility(View.GONE);
        } else {
            waring_location_unread_count.setVisibility(View.VISIBLE);
            waring_location_unread_count.setText(itemList.getReplyPersonNum());
        }

        waring_location_check_item_ll.setOnClickListener(this);
    }

    /**
     * 按类型（unread/unreply/reply）拼接人员姓名，并把对应编码记入listCode
     */
    private String getNames(WaringLocationBean bean, String type) {
        // A person goes in a group by flags. Unread needs getUnRead "0". Unreplied needs getUnRead
        // "1" and getUnReplyFlag "0". Replied needs getUnReplyFlag "1".
        String name = "";
        if (bean.getList() != null && bean.getList().size() > 0) {
            for (ReplyContentBean content : bean.getList()) {
                if ("unread".equals(type)) {
                    if (("0").equals(content.getUnRead())) {
                        name += content.getName() + " ";
                        // A side effect: codes are added to listCode, which the caller must clear
                        // first if it wants only this group.
                        listCode.add(content.getCode());
                    }
                }
                if ("unreply".equals(type)) {
                    if (("1").equals(content.getUnRead()) && ("0").equals(content.getUnReplyFlag())) {
                        name += content.getName() + " ";
                        listCode.add(content.getCode());
                    }
                }
                if ("reply".equals(type)) {
                    if (("1").equals(content.getUnReplyFlag())) {
                        name += content.getName() + " ";
                        listCode.add(content.getCode());
                    }
                }
            }
            if (!TextUtils.isEmpty(name)) {
                // Names are joined by single spaces with the trailing one cut, for example "A B".
                // A null or empty list, or no match, gives "".
                name = name.substring(0, name.length() - 1);
                return name;
            }
        }
        return "";
    }

    @Override
    public int getLayout() {
        return R.layout.waring_location_activity;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_text:
                finish();
                break;
            case R.id.waring_location_unread_ll:
            case R.id.waring_location_unread_receiver_name_tv:

                if (!Config.isDemo()) {
                    //清理脏数据
                    listCode.clear();
                    // 未读
                    getNames(itemList, "unread");
                    Intent intentUnread = new Intent(this, ReceiveActivity.class);
                    intentUnread.putExtra("greyTime", 2);
                    intentUnread.putExtra("CODES", listCode);
                    intentUnread.putExtra("jumpType", 3);
                    startActivity(intentUnread);
                }
                break;
            case R.id.waring_location_unreply_ll:
            case R.id.waring_location_unreply_name_tv:
                if (!Config.isDemo()) {
                    // The name view listener is set even when the section is hidden, so the
                    // response type is checked again.
                    if (!("0").equals(itemList.getResponseType()) && !TextUtils.isEmpty(itemList.getResponseType())) {
                        //清理脏数据
                        listCode.clear();
                        // 未回复
                        getNames(itemList, "unreply");
                        Intent intentUnReply = new Intent(this, ReceiveActivity.class);
                        intentUnReply.putExtra("greyTime", 2);
                        intentUnReply.putExtra("CODES", listCode);
                        intentUnReply.putExtra("jumpType", 4);
                        startActivity(intentUnReply);
                    }
                }
                break;
            case R.id.waring_location_check_item_ll:
                if (!Config.isDemo()) {
                    Intent intent = new Intent(this, WaringCheckReplyActivity.class);
                    ArrayList<ReplyContentBean> arrayList = itemList.getList();
                    Bundle bundle = new Bundle();
                    // The whole reply list goes by value along with the row position. The reply
                    // view answers with "toPosition".
                    bundle.putSerializable("itemReplys", arrayList);
                    bundle.putInt("checkPosition", replyPosition);
                    intent.putExtra("itemBundleReply", bundle);
                    startActivityForResult(intent, 2011);
                }
                break;
        }
    }

    /**
     * 从回复查看页返回后，按返回的位置重新从数据库读取当前条目
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int intExtra = 0;
        if (data != null) {
            // With no result data, index 0 is used.
            intExtra = data.getIntExtra("toPosition", 0);
        }
        WaringLocationDataManager manager = new WaringLocationDataManager(WaringLocationActivity.this, handler);
        itemList = null;
        // Reloads the whole list on the main thread and takes the item at the returned index. That
        // index must fall within the list.
        itemList = manager.getDataFromDB().get(intExtra);


    }


}
