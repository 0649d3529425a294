/*
 * Lets the user pick group members to mention with @ and returns their ids and names to the
 * calling activity. onCreate reads the group id, and initViews builds a pinyin-sorted list from
 * getMembers, which turns each known friend in the group into a ContactItem. The search box feeds
 * filterData, which swaps the list held by ContactAdapter, and the side bar and scroll listener
 * use the section methods to jump and to keep a floating letter header in place. A tap in
 * single-select mode returns one member at once; pressing the right title button switches to
 * multi-select, and pressing it again returns every checked member through sendAtResult.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chatuidemo.widget.HorizontalListView;
import com.talnodex.application.SOSApplication;
import com.talnodex.base.LetterSortable;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.log.HLog;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.CharacterParser;
import com.talnodex.util.ImTools;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.PinyinComparator;
import com.talnodex.widget.ClearEditText;
import com.talnodex.widget.SideBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @ 群成员选择的 activity
 */
public class GroupAtSelectActivity extends Activity implements SectionIndexer, View.OnClickListener {

    /**
     * Intent extra key under which the caller passes the id of the group whose members are listed;
     * onCreate reads it.
     */
    public final static String GROUP_ID = "group_id";

    private ClearEditText mClearEditText;

    private TextView mActivityNameTextView;

    private TextView mBackTextView;

    private TextView mTopRightView;

    private TextView mNotMatchContact;

    private ListView mSortListView;

    private SideBar mSideBar;

    private TextView mCenterLetterText;

    /** 显示字母TextView. */
    private TextView mLettersText;

    /**
     * Floating header holding mLettersText above the list; the scroll listener changes its top
     * margin to push it up when the next section reaches the top.
     */
    private LinearLayout mTitleLayout;

    private HorizontalListView mIconListView;

    private LinearLayout mIconListLayout;

    private IconListAdapter mIconListAdapter;

    /**
     * Full member list built once by getMembers and sorted by pinyin; the adapter holds this same
     * list whenever the filter is empty, and multi-select results are gathered from it.
     */
    private List<ContactItem> mContactList;

    private ContactAdapter mAdapter;

    /**
     * Starts at -1, which no real position equals, so the first onScroll call always refreshes the
     * header letter.
     */
    private int mLastFirstVisibleItem = -1; // 记录最后一次滚动位置

    private CharacterParser mCharacterParser;

    private PinyinComparator mPinyinComparator;

    private String mGroupId;

    /**
     * Six avatar display options; friendToContactItem picks one per member by taking an identifier
     * of the friend key modulo 6.
     */
    private List<DisplayImageOptions> mOptions;

    /**
     * False until the right title button is first pressed; it decides whether rows show check
     * boxes and whether a row tap returns at once.
     */
    private boolean mIsMultiSelect;

    private List<Integer> mSelectedList;

    private InputMethodManager inputMethodManager;

    public static final String VIEW_MODE = "start_mode";

    //转发模式
    public static final String FORWARD_MESSAGE = "forward_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_member_pick);
        mIsMultiSelect = false;
        mOptions = ImageOptionsFactory.getMessageHeadOptions(6);
        mGroupId = getIntent().getStringExtra(GROUP_ID);
        // initViews must run after mGroupId is set, because it loads the members of that group.
        initViews();
    }

    private void initViews() {
        // Every step runs inside one try block, so an exception, for example from getMembers, is
        // only logged and the views after the failing step stay unconfigured.
        try {
            mActivityNameTextView = (TextView) findViewById(R.id.top_activity_name);
            mBackTextView = (TextView) findViewById(R.id.top_left_text);
            mTopRightView = (TextView) findViewById(R.id.top_right_text);
            mActivityNameTextView.setText("选择要@的人");
            // mIsMultiSelect is always false here since onCreate has just cleared it, so the right
            // button starts as the multi-select switch.
            if (mIsMultiSelect) {
                mBackTextView.setText("取消");
                mTopRightView.setText("确定");
            } else {
                mBackTextView.setText("取消");
                mTopRightView.setText("多选");
            }
            mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
            mLettersText = (TextView) findViewById(R.id.title_layout_catalog);
            mNotMatchContact = (TextView) findViewById(R.id.group_list_no_friends);

            // 实例化汉字转拼音类
            mCharacterParser = CharacterParser.getInstance();

            mPinyinComparator = new PinyinComparator();

            mCenterLetterText = (TextView) findViewById(R.id.dialog);
            mSideBar = (SideBar) findViewById(R.id.sidrbar);
            mSideBar.setTextView(mCenterLetterText);
            /** 右侧滑动条. */
            mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // 该字母首次出现的位置
                    if (s.equals("↑")) {
                        // The arrow entry on the side bar jumps to the first row.
                        Log.i("IM", "scroll to top");
                        mSortListView.setSelection(0);
                    } else {
                        // The adapter's lookup compares the touched letter with each item's
                        // firstChar and gives -1 when none matches, in which case the list stays
                        // where it is.
                        int position = mAdapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            mSortListView.setSelection(position);
                        }
                    }
                }
            });
            mSortListView = (ListView) findViewById(R.id.pick_friends);
            mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 非多选模式直接发送 @结果
                    if (!mIsMultiSelect) {
                        // Wraps the tapped member in one-element id and name lists so the result
                        // has the same shape as a multi-select result; in multi-select mode the
                        // row's own click listener toggles its check box instead.
                        ArrayList<String> idList = new ArrayList<String>(1);
                        idList.add(((ContactItem)mAdapter.getItem(position)).getId());
                        ArrayList<String> nameList = new ArrayList<String>(1);
                        nameList.add(((ContactItem)mAdapter.getItem(position)).getName());
                        sendAtResult(idList, nameList);
                    }
                }
            });
            // The member list must exist before the adapter is created, since the adapter keeps a
            // reference to this list rather than its own copy.
            mContactList = getMembers(mGroupId);
            // Sorting groups rows by letter, which the section lookups rely on when they take the
            // first matching row as the start of a section.
            Collections.sort(mContactList, mPinyinComparator);
            mAdapter = new ContactAdapter(GroupAtSelectActivity.this, mContactList);
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mSortListView.setAdapter(mAdapter);

            // Hides the soft keyboard when the user drags the list mostly vertically; see
            // HideInputOntouchListener.
            mSortListView.setOnTouchListener(new HideInputOntouchListener());

            /** 列表滚动. */
            mSortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // firstVisibleItem 当前第一个可见的item的位置
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // A section here is an item's firstChar as returned by the activity's
                    // getSectionForPosition, which yields 0 for an empty list or when
                    // firstVisibleItem + 1 runs past the end.
                    int section = getSectionForPosition(firstVisibleItem);
                    int nextSection = getSectionForPosition(firstVisibleItem + 1);
                    // The activity's getPositionForSection gives the first row with that
                    // firstChar, or 0 when none matches; 0 can never equal firstVisibleItem + 1,
                    // so a miss never triggers the push below.
                    int nextSecPosition = getPositionForSection(+nextSection);
                    // Only when the top row changes is the header moved back to its resting place
                    // and relabelled with the sort letter of the first row in the current section.
                    if (firstVisibleItem != mLastFirstVisibleItem) {
                        /** 设置一直显示. */
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleLayout.getLayoutParams();
                        params.topMargin = 0;
                        mTitleLayout.setLayoutParams(params);
                        if (mAdapter.mList.size() > 0) {
                            mLettersText.setText(mAdapter.mList.get(getPositionForSection(section)).getSortLetter());
                        }
                    }
                    // The row after the top one starts a new section, so the header is pushed up
                    // as that row nears the top.
                    if (nextSecPosition == firstVisibleItem + 1) {
                        View childView = view.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = mTitleLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleLayout.getLayoutParams();
                            if (bottom < titleHeight) {
                                // A negative margin equal to the overlap slides the header up; for
                                // example a header 48 px tall and a first child whose bottom is at
                                // 20 px give a margin of -28.
                                float pushedDistance = bottom - titleHeight;
                                params.topMargin = (int) pushedDistance;
                                mTitleLayout.setLayoutParams(params);
                            } else if (params.topMargin != 0) {
                                params.topMargin = 0;
                                mTitleLayout.setLayoutParams(params);
                            }
                        }
                    }
                    // Remembered so the reset above runs once per change of the top row rather
                    // than on every scroll callback.
                    mLastFirstVisibleItem = firstVisibleItem;
                }
            });

            mClearEditText = (ClearEditText) findViewById(R.id.group_filter_edit);
            /** 根据输入框输入值的改变来过滤搜索. */
            mClearEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke refilters and re-sorts the whole member list.
                    filterData(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mBackTextView.setOnClickListener(this);
            mTopRightView.setOnClickListener(this);

            // 初始化底部横向列表
            mIconListLayout = (LinearLayout) findViewById(R.id.icon_list_layout);
            // The bottom icon strip is hidden from the start.
            mIconListLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            HLog.i("testAt", "select at members initview exception: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Converts a friend into a list row, first filling in the friend's sort letter when it is
     * empty: the uppercase first letter of the name's pinyin if that is A–Z, otherwise "#". For
     * example pinyin "zhangsan" gives "Z", and empty pinyin gives "#". The letter is written back
     * onto the IMFriend itself, which comes from the application's friend map, so later
     * conversions reuse it.
     */
    private ContactItem friendToContactItem(IMFriend friend) {
        if (TextUtils.isEmpty(friend.getSortLetter())) {
            String pinyin = mCharacterParser.getSelling(friend.getName());
            if (!TextUtils.isEmpty(pinyin)) {
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    friend.setSortLetter(sortString.toUpperCase());
                } else {
                    friend.setSortLetter("#");
                }
            } else {
                friend.setSortLetter("#");
            }
        }
        ContactItem item = new ContactItem();
        item.setId(friend.getLoginId());
        item.setDesc(friend.getSummary());
        item.setFirstChar(friend.getFirstChar());
        item.setIcon(friend.getIcon());
        item.setName(friend.getName());
        item.setPhone(friend.getTelephone());
        item.setSortLetter(friend.getSortLetter());
        item.setType(ContactItem.TYPE_FRIEND);
        // The friend key is turned into an integer by ImTools and taken modulo 6 to pick one of
        // the six avatar options; for example an identifier of 14 picks option 2.
        item.setiConOption(mOptions.get(ImTools.getIdentifier(friend.getKey()) % 6));
        return item;
    }

    /**
     * 为ListView填充数据.
     */
    private void filterData(String filterStr) {
        List<ContactItem> filterDateList = new ArrayList<ContactItem>();
        // An empty query shows the full member list itself, not a copy, so the adapter and
        // mContactList then share one list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mContactList;
            mNotMatchContact.setVisibility(View.GONE);
            mSortListView.setVisibility(View.VISIBLE);
        } else {
            // Only the query is lowercased; a member matches if the raw name contains it or if the
            // name's full pinyin or pinyin initials start with it.
            String s = filterStr.toLowerCase();
            filterDateList.clear();
            for (ContactItem sortModel : mContactList) {
                String memberName = sortModel.getName();
                if (memberName.indexOf(s.toString()) != -1 || mCharacterParser.getSelling(memberName).startsWith(s.toString())
                        || mCharacterParser.getInitials(memberName).startsWith(s.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, mPinyinComparator);
        mAdapter.updateListView(filterDateList);
        // With no matches the floating header and the list are hidden and the no-match text is
        // shown; any match restores them.
        if (0 == filterDateList.size()) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
            mNotMatchContact.setVisibility(View.VISIBLE);
            mSortListView.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mNotMatchContact.setVisibility(View.GONE);
            mSortListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No section labels are provided; sections are identified only by character values.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Uses the firstChar of the row in the currently displayed list as its section, 0 for an empty
     * list, and 0 when the position is out of range, since that exception is caught and logged.
     */
    @Override
    public int getSectionForPosition(int position) {
        try {
            if (mAdapter.mList.size() > 0) {
                return mAdapter.mList.get(position).getFirstChar();
            } else {
                return 0;
            }
        } catch (Exception e) {
            HLog.i("testAt", "getSectionForPosition exception: " + position + Log.getStackTraceString(e));
            return 0;
        }
    }

    /**
     * Linear scan of the displayed list for the first row whose firstChar equals the section;
     * unlike the adapter's version it returns 0, the first row, when none matches.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < mAdapter.mList.size(); i++) {
            char firstChar = mAdapter.mList.get(i).getFirstChar();
            if (firstChar == section) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Binds the currently displayed member list to the rows, drawing a letter header above the
     * first row of each section and, in multi-select mode, a check box tied to each item's
     * isSelected flag. Its mList is read directly by the activity's section methods and scroll
     * listener.
     */
    private class ContactAdapter extends BaseAdapter implements SectionIndexer {

        private List<ContactItem> mList = null;

        private Context mContext;

        public ContactAdapter(Context mContext, List<ContactItem> list) {
            this.mContext = mContext;
            this.mList = list;
        }

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView.
         */
        public void updateListView(List<ContactItem> list) {
            // Replaces the list reference; with an empty filter this is mContactList itself, so
            // in-place sorts of it are seen here too.
            this.mList = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder;
            final ContactItem contactItem = mList.get(position);
            // Rows are recycled: a new view is inflated only when none is supplied, and its child
            // views are cached in a ViewHolder stored as the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.group_contact_selector, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.name_of_friend);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.header_of_group_pick);
                viewHolder.ivHeadImg = (ImageView) view.findViewById(R.id.avatar_of_friend);
                viewHolder.cbState = (CheckBox) view.findViewById(R.id.checkbox_of_group_pick);
                viewHolder.item = (RelativeLayout) view.findViewById(R.id.friend_item);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // 根据position获取首字母作为目录catalog
            int section = getSectionForPosition(position);
            // 如果当前位置等于该分类首字母的首次出现的位置，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(contactItem.getSortLetter());
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }

            // Listeners are attached on every bind because a recycled row may have shown another
            // item; each new listener replaces the previous one.
            if (mIsMultiSelect) {
                viewHolder.cbState.setVisibility(View.VISIBLE);
                viewHolder.cbState.setButtonDrawable(R.drawable.checkbox);
                if (viewHolder.cbState != null) {
                    // The listener is set before setChecked below, so restoring the check state
                    // notifies this row's own item rather than the item the recycled view last
                    // showed.
                    viewHolder.cbState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            boolean hasSelectedItem = false;
                            // Only a real change updates the item; then the displayed list is
                            // scanned so the confirm button is enabled while at least one item is
                            // checked and disabled otherwise.
                            if (contactItem.isSelected != isChecked) {
                                // 处理选择状态改变后-显示的更改
                                contactItem.isSelected = isChecked;
                                onSelectItemChanged(contactItem, position);
                            }
                            for (ContactItem contact : mList) {
                                if (contact.isSelected == true) {
                                    hasSelectedItem = true;
                                    break;
                                }
                            }
                            if (hasSelectedItem) {
                                mTopRightView.setEnabled(true);
                            } else {
                                mTopRightView.setEnabled(false);
                            }
                        }
                    });
                    // Tapping anywhere on the row toggles its check box, which in turn runs the
                    // listener above.
                    viewHolder.item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox cbx = (CheckBox) v.findViewById(R.id.checkbox_of_group_pick);
                            cbx.setChecked(!cbx.isChecked());
                        }
                    });
                    // 显示初始状态
                    viewHolder.cbState.setChecked(contactItem.isSelected);
                }
            } else {
                viewHolder.cbState.setVisibility(View.GONE);
            }

            viewHolder.tvTitle.setText(this.mList.get(position).getName());
            // The avatar uses the per-item display option chosen in friendToContactItem.
            SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(contactItem.getIcon()), viewHolder.ivHeadImg,
                    contactItem.getiConOption());
            return view;
        }

        /**
         * The section is the first character of the sort letter, for example "Z" gives 'Z';
         * getView compares this with getPositionForSection, which matches on firstChar, so a
         * header appears only where the two agree for the first such row.
         */
        @Override
        public int getSectionForPosition(int position) {
            return mList.get(position).getSortLetter().charAt(0);
        }

        /**
         * Returns -1 when no row's firstChar equals the section, which the side bar listener
         * treats as no scroll.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                char firstChar = mList.get(i).getFirstChar();
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        final class ViewHolder {
            TextView tvLetter;

            TextView tvTitle;

            ImageView ivHeadImg;

            CheckBox cbState;

            RelativeLayout item;
        }
    }

    /**
     * Row model for one member; isSelected holds the multi-select state on the item object, so it
     * survives filtering because filtered lists hold the same items.
     */
    private static final class ContactItem implements LetterSortable {

        public static final int TYPE_FRIEND = 0;

        public static final int TYPE_GROUP = 1;

        public DisplayImageOptions iConOption;

        public String id;

        public String phone;

        public String name;

        public String desc;

        public String icon;

        public String sortLetter;

        /**
         * Character the section methods compare against, copied from IMFriend.getFirstChar.
         */
        public char firstChar;

        public int type; // 0 friend, 1 group,

        public boolean isSelected; // 内部用

        public DisplayImageOptions getiConOption() {
            return iConOption;
        }

        public void setiConOption(DisplayImageOptions iConOption) {
            this.iConOption = iConOption;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String iconPath) {
            this.icon = iconPath;
        }

        @Override
        public String getSortLetter() {
            return sortLetter;
        }

        public void setSortLetter(String sortLetter) {
            this.sortLetter = sortLetter;
        }

        @Override
        public char getFirstChar() {
            return firstChar;
        }

        public void setFirstChar(char firstChar) {
            this.firstChar = firstChar;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }

    private void onSelectItemChanged(ContactItem item, int position) {
    }

    /**
     * Shows avatars for a subset of mItemList: row n displays the item at index
     * mPositionList.get(n), so the count is the size of the position list.
     */
    private static final class IconListAdapter extends BaseAdapter {

        private List<ContactItem> mItemList;

        private GroupAtSelectActivity mActivity;

        // 要显示的项目位置,mItemList的子集
        private List<Integer> mPositionList;

        public IconListAdapter(GroupAtSelectActivity activity, List<ContactItem> itemList, List<Integer> positionList) {
            this.mActivity = activity;
            this.mItemList = itemList;
            this.mPositionList = positionList;
        }

        @Override
        public int getCount() {
            return mPositionList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(mPositionList.get(position));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int parentPosition = mPositionList.get(position);
            final ContactItem contactItem = mItemList.get(parentPosition);
            ImageView imageView = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.horizontal_icon_list, null);
                imageView = (ImageView) convertView.findViewById(R.id.head_icon);
            } else {
                imageView = (ImageView) convertView;
            }

            SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(contactItem.getIcon()), imageView,
                    contactItem.getiConOption());
            return imageView;
        }

    }

    /**
     * Returns parallel lists under the extras "idList" and "nameList", where index i in both
     * refers to the same member, then closes the activity with RESULT_OK.
     */
    private void sendAtResult(ArrayList<String> idList, ArrayList<String> nameList) {
        Intent result = new Intent();
        result.putStringArrayListExtra("idList", idList);
        result.putStringArrayListExtra("nameList", nameList);
        this.setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        HLog.i("testAt", "onclick: " + v);
        switch (v.getId()) {
            // Cancel closes without setting a result, so the caller receives RESULT_CANCELED.
            case R.id.top_left_text:
                finish();
                break;
            case R.id.top_right_text:
                // The confirm action collects checked members from the full list in its sorted
                // order, so members checked before the current filter hid them are still included.
                if (mIsMultiSelect) {
                    // 发送结果
                    ArrayList<String> idList = new ArrayList<String>();
                    ArrayList<String> nameList = new ArrayList<String>();
                    for (ContactItem item : mContactList) {
                        if (item.isSelected) {
                            idList.add(item.getId());
                            nameList.add(item.getName());
                        }
                    }
                    sendAtResult(idList, nameList);
                } else {
                    HLog.i("testAt", "switch to multi at mode");
                    // Switching mode rebinds all rows so they show check boxes; confirm stays
                    // disabled until a box is checked, and nothing in this class switches the mode
                    // back.
                    mIsMultiSelect = true;
                    mAdapter.notifyDataSetChanged();
                    // 调整右边按钮显示为确定
                    mTopRightView.setText("确定");
                    mTopRightView.setEnabled(false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the row list from the group in the application's group map: fixed members, then
     * non-fixed members, joined with a comma and split on commas. Ids without an entry in the
     * friend map are skipped, and an id listed twice yields two rows.
     */
    private List<ContactItem> getMembers(String groupid) {
        List<ContactItem> dataList = new ArrayList<ContactItem>();
        String memberIds = null;
        // A group id missing from the map leaves group null, and the resulting exception ends
        // initViews through its catch block.
        IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupid);
        if (group.getMembers().isEmpty()) {
            memberIds = group.getNon_fixed_members();
        } else {
            memberIds = group.getMembers() + "," + group.getNon_fixed_members();
        }
        if (!TextUtils.isEmpty(memberIds)) {
            String[] memberIdArr = memberIds.split(",");
            // split drops trailing empty strings, so a value made only of commas, such as ",",
            // yields an empty array and an empty list.
            if (memberIdArr.length == 0) {
                return dataList;
            }
            Map<String, IMFriend> friendMap = SOSApplication.getInstance().getFriendMap();
            for (String id : memberIdArr) {
                if (friendMap.containsKey(id)) {
                    IMFriend friend = friendMap.get(id);
                    ContactItem item = friendToContactItem(friend);
                    dataList.add(item);
                }
            }
        }
        return dataList;
    }

    /**
     * Hides the soft keyboard when a move event is mostly vertical: the change since the previous
     * event must be under 2 px horizontally and over 2 px vertically, for example from (50,100) to
     * (50,105). It always returns false so the list still scrolls and handles clicks.
     */
    private class HideInputOntouchListener implements View.OnTouchListener {

        float lastY = 0, lastX = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    lastX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float nowY = 0, nowX = 0;
                    float tranY = 0, tranX = 0;
                    nowY = event.getY();
                    nowX = event.getX();
                    tranY = Math.abs(nowY - lastY);
                    tranX = Math.abs(nowX - lastX);
                    // The last point is updated on every move, so each event is compared only with
                    // the one before it, not with the touch-down point.
                    lastY = nowY;
                    lastX = nowX;
                    if (tranX < 2 && tranY > 2) {
                        // 隐藏键盘
                        try {
                            if (inputMethodManager.isActive()) {
                                View v1 = getCurrentFocus();
                                if (v1 != null) {
                                    inputMethodManager.hideSoftInputFromWindow(
                                            v1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                            v1.clearFocus();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
            }
            return false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
