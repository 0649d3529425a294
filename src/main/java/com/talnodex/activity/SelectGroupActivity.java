/*
 * Lists the user's chat groups, filters them by typed text and opens a group chat on tap. The list
 * holds only groups known both to EMGroupManager and to the app's group map, sorted by
 * GroupComparetor with pinned groups first and then by latest activity. refresh rebuilds it on
 * resume and whenever EventBus delivers a dissolve or update message. Those messages arrive only
 * between onResume and onPause. Each keystroke in the search box runs filterData over the sorted
 * list and gives the matches to the adapter.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.talnodex.adapter.SelectGroupAdapter;
import com.talnodex.application.SOSApplication;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.log.HLog;
import com.talnodex.messages.DestroyGroupMessage;
import com.talnodex.messages.GroupsUpdatedMessage;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.CharacterParser;
import com.talnodex.widget.ClearEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SelectGroupActivity extends BaseActivity implements TextWatcher {

    private ListView mListView;
    private SelectGroupAdapter mAdapter;
    /**
     * Holds the full sorted group list; filterData reads it but never changes it.
     */
    private List<IMGroup> mData = new ArrayList<IMGroup>();
    private CharacterParser mCharacterParser;
    private TextView mLeftText;
    private TextView mTitleText;

    private ClearEditText mSearchName;
    private TextView mNoResultText;

    @Override
    public void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCharacterParser = CharacterParser.getInstance();
        // mListView is assigned only in initView, so this relies on initView having run inside
        // super.onCreate.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group comes from the adapter, so position refers to the rows currently
                // shown, filtered or not.
                IMGroup group = (IMGroup) parent.getItemAtPosition(position);
                Intent intent = new Intent(SelectGroupActivity.this, ChatActivity.class);
                intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                intent.putExtra("groupId", group.getIm_group_Id());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing before registering picks up changes made while paused, when no events were
        // received.
        refresh();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the register in onResume, so the activity is never
        // registered twice.
        EventBus.getDefault().unregister(this);
    }

    // 群组解散时刷新群组列表
    public void onEventMainThread(DestroyGroupMessage msg){
        HLog.i("test", "receive ExitGroupMessage");
        refresh();
    }

    // 群组信息更新
    public void onEventMainThread(GroupsUpdatedMessage msg){
        HLog.i("IM", "All Groups Updated!");
        refresh();
    }

    private void refresh() {
        // Groups the SDK knows but the app's map lacks are left out; for example, SDK groups A, B
        // and C with map keys A and C give a list of A and C.
        List<EMGroup> emGroups = EMGroupManager.getInstance().getAllGroups();
        Map<String, IMGroup> groupMap = SOSApplication.getInstance().getGroupMap();
        mData.clear();
        // groupMap中不存在的群组不加载
        for (EMGroup paramGroup : emGroups) {
            if(groupMap.containsKey(paramGroup.getGroupId())){
                IMGroup value = groupMap.get(paramGroup.getGroupId());
                mData.add(value);
            }
        }
        Collections.sort(mData, new GroupComparetor());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        initTopView();
        mListView = (ListView) findViewById(R.id.listview_select_group);
        List<EMGroup> emGroups = EMGroupManager.getInstance().getAllGroups();
        Map<String, IMGroup> groupMap = SOSApplication.getInstance().getGroupMap();
        mData.clear();
        // groupMap中不存在的群组不加载
        for (EMGroup paramGroup : emGroups) {
            if(groupMap.containsKey(paramGroup.getGroupId())){
                IMGroup value = groupMap.get(paramGroup.getGroupId());
                mData.add(value);
            }
        }
        Collections.sort(mData, new GroupComparetor());
        mAdapter = new SelectGroupAdapter(this);
        mListView.setAdapter(mAdapter);
        if (mData != null) {
            mAdapter.setmData(mData);
        }
        mSearchName = (ClearEditText) findViewById(R.id.search_group_name);
        mSearchName.addTextChangedListener(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_select_group;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        filterData(s.toString());
    }

    private void initTopView() {
        mLeftText = (TextView) findViewById(R.id.top_left_text);
        mTitleText = (TextView) findViewById(R.id.top_activity_name);
        mNoResultText = (TextView) findViewById(R.id.no_result_text);
        mLeftText.setText("返回");
        mTitleText.setText("群聊");
        findViewById(R.id.top_right_text).setVisibility(View.GONE);

        mLeftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 排序规则: 1.置顶>非置顶 2.时间越新排名越靠前
     */
    private static class GroupComparetor implements Comparator<IMGroup> {

        /**
         * Pinned beats unpinned. Between two pinned or two unpinned groups, one without a local
         * conversation sorts after one with a conversation, and two without conversations are
         * equal. Otherwise each side's time is the largest of pin-update time, last message time
         * (0 if none) and creation time, and the newer comes first. For example, otime 100 against
         * mtime 200 returns 1, which places other first.
         */
        @Override
        public int compare(IMGroup one, IMGroup other) {
            if (one.getGroup_info().isIs_top() && !other.getGroup_info().isIs_top())
                return -1;
            else if (!one.getGroup_info().isIs_top() && other.getGroup_info().isIs_top())
                return 1;
            else {
                long otime = one.getGroup_info().getTop_updateon();
                long oTimestamp = one.getCreateon();
                long mtime = other.getGroup_info().getTop_updateon();
                long mTimestamp = other.getCreateon();
                // Conversations are looked up on every comparison, so one sort queries the chat
                // manager many times.
                EMConversation oconversation = EMChatManager.getInstance().getConversationByType(one.getIm_group_Id(),
                        EMConversation.EMConversationType.GroupChat);
                EMConversation mconversation = EMChatManager.getInstance().getConversationByType(other.getIm_group_Id(),
                        EMConversation.EMConversationType.GroupChat);

                if (oconversation == null && mconversation == null)
                    return 0;
                else if (oconversation == null)
                    return 1;
                else if (mconversation == null)
                    return -1;
                else {

                    EMMessage olastMsg = oconversation.getLastMessage();
                    otime = Math.max(otime, olastMsg == null ? 0 : olastMsg.getMsgTime());
                    otime = Math.max(otime, oTimestamp);

                    EMMessage mlastMsg = mconversation.getLastMessage();
                    mtime = Math.max(mtime, mlastMsg == null ? 0 : mlastMsg.getMsgTime());
                    mtime = Math.max(mtime, mTimestamp);

                    return otime == mtime ? 0 : (mtime > otime ? 1 : -1);
                }
            }
        }

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<IMGroup> filterDateList = new ArrayList<IMGroup>();
        // An empty query shows the full list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mData;
        } else {
            filterDateList.clear();
            String f = filterStr.toLowerCase();
            for (IMGroup sortModel : mData) {
                String name;
                // Groups still titled with the generic "群聊" are matched by their default name
                // instead.
                if ("群聊".equals(sortModel.getGroup_name())) {
                    name = sortModel.getDefaultName().toLowerCase();
                } else {
                    name = sortModel.getGroup_name().toLowerCase();
                }
                // A group matches when the lowercased query appears anywhere in the lowercased
                // name, or when the converted spelling or the initials of the name start with it.
                // For example, "team" matches "Sales Team" through the first test.
                if (name.indexOf(f.toString()) != -1 || mCharacterParser.getSelling(name).startsWith(f.toString())
                        || mCharacterParser.getInitials(name).startsWith(f.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        if (filterDateList != null) {
            // The no-result hint also shows when the query is empty and there are no groups at
            // all.
            if (filterDateList.size() == 0) {
                mNoResultText.setVisibility(View.VISIBLE);
            } else {
                mNoResultText.setVisibility(View.GONE);
            }
            mAdapter.updateListView(filterDateList);
        }
    }

}
