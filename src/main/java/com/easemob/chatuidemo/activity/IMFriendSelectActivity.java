/*
 * Shows a searchable, letter-indexed list of friends handed in by the caller and returns the ones
 * picked as an activity result. onCreate reads the friend list, title and multi-select flag from
 * the intent. initViews then turns each IMFriend into a ContactItem, sorts the items by pinyin and
 * binds them to ContactAdapter. The side bar, the pinned letter header and the filter box all work
 * on the adapter's current list, which filterData may swap for a filtered copy. In single mode a
 * row tap returns one id and name at once; in multi mode the top-right button first reveals
 * checkboxes, and a second press returns every selected item through sendAtResult.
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
 * 群成员选择
 */
public class IMFriendSelectActivity extends Activity implements SectionIndexer, View.OnClickListener {

    private static final String TAG = "IMFriendSelectActivity";

    /**
     * 转发消息
     */
    public static final String FORWARD_MESSAGE = "forward_message";

    /**
     * Fetched in initViews and used by HideInputOntouchListener to hide the keyboard while the
     * list is dragged.
     */
    private InputMethodManager inputMethodManager;
    /**
     * 联系人列表
     */
    private ListView mSortListView;
    /**
     * 右边的字母索引
     */
    private SideBar mSideBar;
    /**
     * 中间显示的字母
     */
    private TextView mCenterLetterText;
    /**
     * 快速匹配框
     */
    private ClearEditText mClearEditText;

    /**
     * Six image display options from ImageOptionsFactory; friendToContactItem picks one of them
     * for each contact.
     */
    private List<DisplayImageOptions> mOptions;

    /**
     * Pinned section header drawn over the top of the list; onScroll moves it and filterData hides
     * it when nothing matches.
     */
    private LinearLayout mTitleLayout;
    /**
     * Text inside the pinned header, set to the sort letter of the section at the top of the list.
     */
    private TextView mLettersText;
    /**
     * Shown in place of the list when the filter text matches no contact.
     */
    private TextView mNotMatchContact;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser mCharacterParser;
    /**
     * Full sorted list, built once from mFriendList. filterData always filters from it, and the
     * multi-select result is read from it rather than from the adapter's possibly filtered list.
     */
    private List<ContactItem> mContactList;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator mPinyinComparator;
    private TextView mActivityNameTextView;
    private TextView mBackTextView;
    /**
     * Starts at -1 so that the first onScroll call always counts as a change of top row and
     * refreshes the pinned header.
     */
    private int mLastFirstVisibleItem = -1;

    public static final String GROUP_ID = "group_id";

    public static final String VIEW_MODE = "start_mode";

    public static final String TITLE = "title";

    /**
     * Read in onCreate, defaulting to true when the extra is absent; row checkboxes appear only
     * when this flag and mIsMultiSelect are both true.
     */
    public static final String MULTI_SELECT_ENABLED = "multi_select_enabled";

    /**
     * Key for an ArrayList of Parcelable IMFriend objects that onCreate reads as the source of the
     * whole list.
     */
    public static final String FRIEND_LIST = "friend_list";

    /**
     * Looked up and set to GONE at the end of initViews.
     */
    private LinearLayout mIconListLayout;
    /**
     * 是否允许多选模式
     */
    private boolean mMultiSelectEnabled;
    /**
     * 多选模式启用标志
     */
    private boolean mIsMultiSelect;

    /**
     * Holds the list now on screen; the activity's own SectionIndexer methods and onScroll read
     * its mList field directly.
     */
    private ContactAdapter mAdapter;

    /**
     * Top-right label that first switches into multi-select and then acts as the confirm button;
     * it is disabled while no item in the shown list is checked.
     */
    private TextView mTopRightView;

    private String mTitle;

    private ArrayList<IMFriend> mFriendList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_member_pick);
        mIsMultiSelect = false;
        mOptions = ImageOptionsFactory.getMessageHeadOptions(6);
        // Must be read before initViews, which builds the whole contact list from it.
        mFriendList = getIntent().getParcelableArrayListExtra(FRIEND_LIST);
        HLog.i(TAG, "mFriendList size=" + mFriendList.size() + " content:" + mFriendList.toString());
        // Absent extra means multi-select is allowed.
        mMultiSelectEnabled = getIntent().getBooleanExtra(MULTI_SELECT_ENABLED, true);
        mTitle = getIntent().getStringExtra(TITLE);
        initViews();
    }


    /**
     * 初始化界面
     */
    private void initViews() {
        // Any exception thrown during setup is logged and the remaining steps are skipped, so
        // views after the failing step get no listeners.
        try {
            // 标题
            mActivityNameTextView = (TextView) findViewById(R.id.top_activity_name);
            mBackTextView = (TextView) findViewById(R.id.top_left_text);
            mTopRightView = (TextView) findViewById(R.id.top_right_text);

            if (mTitle != null) {
                mActivityNameTextView.setText(mTitle);
            }

            // Labels depend on both flags: a confirm label in active multi-select, a multi-select
            // prompt when it is allowed but off, and an empty label when it is not allowed.
            if (mMultiSelectEnabled && mIsMultiSelect) {
                mBackTextView.setText("取消");
                mTopRightView.setText("确定");
            } else {
                mBackTextView.setText("取消");
                if (mMultiSelectEnabled) {
                    mTopRightView.setText("多选");
                } else {
                    mTopRightView.setText("");
                }
            }
            // title for contact item
            mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
            mLettersText = (TextView) findViewById(R.id.title_layout_catalog);

            mNotMatchContact = (TextView) findViewById(R.id.group_list_no_friends);

            // 实例化汉字转拼音类
            mCharacterParser = CharacterParser.getInstance();

            //根据拼音排序
            mPinyinComparator = new PinyinComparator();

            mCenterLetterText = (TextView) findViewById(R.id.dialog);
            mSideBar = (SideBar) findViewById(R.id.sidrbar);
            mSideBar.setTextView(mCenterLetterText);

		    /*设置右侧触摸监听，注意这里设置的是需要使用到索引栏的变量*/
            mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                // The arrow entry scrolls to the top; any other letter jumps to the first row
                // whose first char equals it, and the adapter's -1 for an absent letter leaves the
                // list where it is. mAdapter and mSortListView are read at touch time, so
                // assigning them further down this method is fine.
                @Override
                public void onTouchingLetterChanged(String s) {
                    //该字母首次出现的位置
                    if (s.equals("↑")) {
                        Log.i("IM", "scroll to top");
                        mSortListView.setSelection(0);
                    } else {
                        int key = mAdapter.getPositionForSection(s.charAt(0));
                        if (key != -1) {
                            mSortListView.setSelection(key);
                        }
                    }
                }
            });
            mSortListView = (ListView) findViewById(R.id.pick_friends);
            mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Only single-select mode acts on a row tap here; in multi-select each row's
                    // own click listener toggles its checkbox instead.
                    if (!mIsMultiSelect) {
                        ArrayList<String> idList = new ArrayList<>(1);
                        // The item comes from the adapter, not mContactList, so the tapped
                        // position matches the filtered list on screen.
                        idList.add(((ContactItem) mAdapter.getItem(position)).getId());

                        ArrayList<String> nameList = new ArrayList<>(1);
                        nameList.add(((ContactItem) mAdapter.getItem(position)).getName());

                        sendAtResult(idList, nameList);
                    }
                }
            });

            // 适配器设置填充数据
            mContactList = getContactItemList();
            // 根据a-z进行排序源数据
            Collections.sort(mContactList, mPinyinComparator);
            // mContactList is sorted in place and given to the adapter as its first list, so both
            // refer to the same list until filterData replaces the adapter's.
            mAdapter = new ContactAdapter(this, mContactList);

            inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            mSortListView.setAdapter(mAdapter);

            // Touch handling returns false, so it only hides the keyboard and leaves scrolling to
            // the list.
            mSortListView.setOnTouchListener(new HideInputOntouchListener());

            //滚动监听
            mSortListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                    // currentFirst is the first char of the top row, nextSection that of the row
                    // below it, and nextSecPostion the first row holding that char. When that row
                    // sits right below the top row, a new section starts there.
                    int currentFirst = getSectionForPosition(firstVisibleItem);
                    int nextSection = getSectionForPosition(firstVisibleItem + 1);
                    int nextSecPostion = getPositionForSection(nextSection);
                    // On a change of top row the header goes back to its resting margin and shows
                    // the sort letter of the first row in the top row's section.
                    if (firstVisibleItem != mLastFirstVisibleItem) {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) mTitleLayout.getLayoutParams();
                        params.topMargin = 0;
                        mTitleLayout.setLayoutParams(params);
                        // An empty list, as after a filter with no match, has no letter to show.
                        if (mAdapter.mList.size() > 0) {
                            mLettersText.setText(
                                    mAdapter.mList.get(getPositionForSection(currentFirst)).getSortLetter());
                        }


                    }
                    if (nextSecPostion == firstVisibleItem + 1) {
                        View childView = view.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = mTitleLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams) mTitleLayout.getLayoutParams();
                            // The top row's bottom edge pushes the header up as the next section
                            // nears; e.g. a 60 px header with the row's bottom at 40 px gives
                            // topMargin -20.
                            if (bottom < titleHeight) {
                                float pushedDistance = bottom - titleHeight;
                                //配置区块标签的view在listView中位置
                                params.topMargin = (int) pushedDistance;
                                mTitleLayout.setLayoutParams(params);
                            } else {
                                // setLayoutParams is called again only when the header is not
                                // already at margin 0.
                                if (params.topMargin != 0) {
                                    params.topMargin = 0;
                                    mTitleLayout.setLayoutParams(params);
                                }
                            }
                        }
                    }
                    // Remembered so the header text is refreshed only when the top row changes,
                    // not on every pixel of scrolling.
                    mLastFirstVisibleItem = firstVisibleItem;
                }
            });
            mClearEditText = (ClearEditText) findViewById(R.id.group_filter_edit);
		    /*根据输入框输入值的改变来过滤搜索*/
            mClearEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                    filterData(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Both top labels are handled by the activity's onClick, switched on view id.
            mBackTextView.setOnClickListener(this);
            mTopRightView.setOnClickListener(this);

            mIconListLayout = (LinearLayout) findViewById(R.id.icon_list_layout);

            mIconListLayout.setVisibility(View.GONE);


        } catch (Exception e) {
            HLog.i("testAt", "select at members initview exception: " + Log.getStackTraceString(e));
        }
    }


    /**
     * Returns an empty list when the intent carried no friends, so the adapter always gets a
     * non-null list.
     */
    private List<ContactItem> getContactItemList() {
        List<ContactItem> ret = new ArrayList<>();
        if (mFriendList != null) {
            for (IMFriend friend : mFriendList) {
                ret.add(friendToContactItem(friend));
            }
        }
        return ret;
    }

    /**
     * Fills in a missing sort letter on the IMFriend itself, then copies its fields into a new
     * ContactItem. The letter is the upper-cased first char of the name's pinyin when that is A to
     * Z, else "#"; e.g. pinyin "zhang san" gives "Z", pinyin starting with a digit or empty pinyin
     * gives "#". A sort letter already set on the friend is kept as it is.
     */
    private ContactItem friendToContactItem(IMFriend friend) {
        if (TextUtils.isEmpty(friend.getSortLetter())) {
            String pinyin = mCharacterParser.getSelling(friend.getName());
            if (!TextUtils.isEmpty(pinyin)) {
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    friend.setSortLetter(sortString.toUpperCase());
                } else {
                    friend.setSortLetter("#");
                }
            } else {
                friend.setSortLetter("#");
            }
        }
        ContactItem item = new IMFriendSelectActivity.ContactItem();
        item.setId(friend.getLoginId());
        item.setDesc(friend.getSummary());
        // firstChar is copied from the friend as is and drives section lookups, while sortLetter
        // is what the headers display.
        item.setFirstChar(friend.getFirstChar());
        item.setIcon(friend.getIcon());
        item.setName(friend.getName());
        item.setPhone(friend.getTelephone());
        item.setSortLetter(friend.getSortLetter());
        item.setType(IMFriendSelectActivity.ContactItem.TYPE_FRIEND);
        //图片加载DisplayImageOption
        item.setiConOption(mOptions.get(ImTools.getIdentifier(friend.getKey()) % 6));
        return item;
    }


    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Builds the list to show from mContactList and hands it to the adapter, then toggles the
        // list, the header and the no-match text.
        List<ContactItem> filterDateList = new ArrayList<ContactItem>();

        // An empty text restores the full list itself rather than a copy.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mContactList;
            mNotMatchContact.setVisibility(View.GONE);
            mSortListView.setVisibility(View.VISIBLE);
        } else {
            // The text is lower-cased; an item matches if its name contains it, or its pinyin or
            // its initials start with it, e.g. "zh" matches a name whose pinyin begins with "zh".
            filterStr = filterStr.toLowerCase();
            filterDateList.clear();
            for (ContactItem sortModel : mContactList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                        || mCharacterParser.getSelling(name).startsWith(filterStr.toString())
                        || mCharacterParser.getInitials(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, mPinyinComparator);
        // The adapter now holds this list, so side bar jumps, headers and item taps all refer to
        // it.
        mAdapter.updateListView(filterDateList);
        //如果过滤列表为空，提示输入的字不存在
        if (filterDateList.size() == 0) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
            mNotMatchContact.setVisibility(View.VISIBLE);
            mSortListView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            mNotMatchContact.setVisibility(View.GONE);
            mSortListView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * No section objects are offered; sections here are the char values compared by the two
     * methods below.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns 0 for an empty list or a position outside the adapter's list. The exception is
        // logged rather than thrown, because onScroll asks for firstVisibleItem + 1.
        char c = 0;
        try {
            c = mAdapter.mList.size() > 0 ? mAdapter.mList.get(position).getFirstChar() : 0;
        } catch (Exception e) {
            HLog.i("testAt", "getSectionForPosition exception: " + position + Log.getStackTraceString(e));
        }
        return c;
    }

    @Override
    public int getPositionForSection(int section) {
        // This looks up the list currently shown by the adapter, which may be filtered. It returns
        // 0, not -1, when no item has that char, so the caller always gets a valid index into a
        // non-empty list.
        for (int i = 0; i < mAdapter.mList.size(); i++) {
            // Compares against firstChar, the same field getSectionForPosition returns, so a
            // position's section maps back to the first row of that group.
            char firstChar = mAdapter.mList.get(i).getFirstChar();
            if (firstChar == section) {
                return i;
            }
        }

        return 0;
    }


    /**
     * Row model built from an IMFriend. sortLetter is the header text and firstChar the key used
     * in section lookups; isSelected is read directly by the adapter and by onClick.
     * friendToContactItem sets TYPE_FRIEND.
     */
    private static final class ContactItem implements LetterSortable {

        public static final int TYPE_GROUP = 1;
        public static final int TYPE_FRIEND = 0;

        public String id;
        public String phone;
        public String name;
        public String desc;
        public String icon;
        public boolean isSelected;
        public String sortLetter;
        public char firstChar;
        public int type;
        /**
         * Image options chosen per contact for loading its avatar.
         */
        public DisplayImageOptions iConOption;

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

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * Adapter for a strip of avatars that shows only the items whose indices are in mPositionList,
     * in that order; e.g. positions [3, 0] show item 3 and then item 0 of mItemList.
     */
    private static final class IconListAdapter extends BaseAdapter {

        private GroupAtSelectActivity mActivity;
        private List<ContactItem> mItemList;
        private List<Integer> mPositionList;


        public IconListAdapter(GroupAtSelectActivity activity, List<ContactItem> itemList, List<Integer> positionList) {
            mActivity = activity;
            mItemList = itemList;
            mPositionList = positionList;
        }

        @Override
        public int getCount() {
            return mPositionList.size();
        }

        @Override
        public Object getItem(int position) {
            // Translates the strip position into an index into the full item list.
            return mItemList.get(mPositionList.get(position));
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int parentPosition = mPositionList.get(position);
            ContactItem contactItem = mItemList.get(parentPosition);
            ImageView imageView;
            // A fresh view is inflated from the horizontal icon layout and its head_icon child is
            // returned; a recycled view is taken to be that ImageView, matching what this method
            // returns.
            if (convertView == null) {
                View parentView = LayoutInflater.from(mActivity).inflate(R.layout.horizontal_icon_list, null);
                imageView = (ImageView) parentView.findViewById(R.id.head_icon);
            } else {
                imageView = (ImageView) convertView;
            }
            SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(contactItem.getIcon()), imageView, contactItem.getiConOption());
            return imageView;
        }
    }

    /**
     * 通讯录列表信息的适配器
     * 排序的ListView适配器
     */
    private class ContactAdapter extends BaseAdapter
            implements SectionIndexer {
        /**
         * The list on screen: mContactList at first, or a filtered copy after filterData; the
         * activity reads this field directly.
         */
        private List<ContactItem> mList = null;
        private Context mContext;

        public ContactAdapter(Context context, List<ContactItem> list) {
            this.mContext = context;
            this.mList = list;
        }

        /**
         * 当ListView数据发生变化时，调用此方法来更新ListView
         *
         * @param list
         */
        public void updateListView(List<ContactItem> list) {
            // Swaps the reference, not the content, so mContactList stays whole while a filtered
            // list is shown.
            this.mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            final ViewHolder viewHolder;
            final ContactItem contactItem = mList.get(position);

            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.friend_select_item, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.name_of_friend);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.header_of_group_pick);
                viewHolder.tvSubTitle = (TextView) view.findViewById(R.id.department_of_friend);
                viewHolder.ivHeadImg = (ImageView) view.findViewById(R.id.avatar_of_friend);
                viewHolder.cbState = (CheckBox) view.findViewById(R.id.checkbox_of_group_pick);
                viewHolder.item = (RelativeLayout) view.findViewById(R.id.friend_item);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            //根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);

            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                // A row shows its sort letter header only when it is the first row whose first
                // char equals its section value; later rows of the group hide it, so each group is
                // labelled once.
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(contactItem.getSortLetter());
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }

            //控制多选控件
            if (mMultiSelectEnabled && mIsMultiSelect) {
                // Checkboxes appear only in active multi-select mode; otherwise they are hidden
                // and rows carry no toggle.
                viewHolder.cbState.setVisibility(View.VISIBLE);
                viewHolder.cbState.setButtonDrawable(R.drawable.checkbox);
                if (viewHolder.cbState != null) {
                    // The new listener is installed before setChecked below, so on a recycled view
                    // that call fires this row's listener, whose guard sees no change, rather than
                    // a listener still bound to the row's previous item.
                    viewHolder.cbState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (contactItem.isSelected != isChecked) {
                                contactItem.setSelected(isChecked);
                                onSelectItemChanged(contactItem, position);
                            }

                            // After any check change the confirm button is enabled only if some
                            // item in the adapter's current list is selected.
                            boolean hasSelectedItem = false;
                            for (ContactItem contact : mList) {
                                if (contact.isSelected) {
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
                    // Tapping anywhere on the row flips its checkbox, which in turn runs the
                    // listener above.
                    viewHolder.item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox cbx = (CheckBox) v.findViewById(R.id.checkbox_of_group_pick);
                            cbx.setChecked(!cbx.isChecked());
                        }
                    });
                    // Restores the item's stored selection, since a recycled checkbox may still
                    // show another item's state.
                    viewHolder.cbState.setChecked(contactItem.isSelected);
                }
            } else {
                viewHolder.cbState.setVisibility(View.GONE);
            }

            viewHolder.tvTitle.setText(this.mList.get(position).getName());
            viewHolder.tvSubTitle.setText(this.mList.get(position).getDesc());
            SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(contactItem.getIcon()), viewHolder.ivHeadImg, contactItem.getiConOption());
            return view;

        }


        @Override
        public int getSectionForPosition(int position) {
            // Uses the first char of sortLetter as the section value, e.g. "Z" gives 90 and "#"
            // gives 35.
            return mList.get(position).getSortLetter().charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                char firstChar = mList.get(i).getFirstChar();
                if (firstChar == section) {
                    return i;
                }
            }

            // -1 when no row has that char; the side bar listener checks for it before scrolling.
            return -1;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * Caches the row's child views in the view tag so recycled rows skip findViewById.
         */
        final class ViewHolder {
            TextView tvTitle;
            TextView tvLetter;
            TextView tvSubTitle;
            ImageView ivHeadImg;
            CheckBox cbState;
            RelativeLayout item;
        }
    }

    private void onSelectItemChanged(ContactItem clickItem, final int position) {
    }

    /**
     * Returns parallel lists under "idList" and "nameList", entry i of each belonging to the same
     * contact, with RESULT_OK, then closes the activity.
     */
    private void sendAtResult(ArrayList<String> idList, ArrayList<String> nameList) {
        Intent resIntent = new Intent();
        resIntent.putStringArrayListExtra("idList", idList);
        resIntent.putStringArrayListExtra("nameList", nameList);
        setResult(RESULT_OK, resIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        HLog.i("testAt", "onclick: " + v);
        switch (v.getId()) {
            case R.id.top_left_text:
                // Closes without setting a result, so the caller gets the default canceled result.
                finish();
                break;
            case R.id.top_right_text:
                // In multi-select this press confirms; otherwise it switches into multi-select
                // mode.
                if (mIsMultiSelect) {
                    // 返回数据中不过滤了
                    ArrayList<String> idList = new ArrayList<>();
                    ArrayList<String> nameList = new ArrayList<>();
                    // Selections are gathered from the whole list in sorted order, so checked
                    // items hidden by the current filter are still returned.
                    for (ContactItem item : mContactList) {
                        if (item.isSelected) {
                            idList.add(item.getId());
                            nameList.add(item.getName());
                        }
                    }
                    sendAtResult(idList, nameList);
                } else {
                    HLog.i("testAt", "switch to multi at mode");
                    mIsMultiSelect = true;
                    // Redraws the rows so their checkboxes appear.
                    mAdapter.notifyDataSetChanged();
                    mTopRightView.setText("确定");
                    // 多选模式启用时禁用点击确定按钮
                    mTopRightView.setEnabled(false);
                }

                break;
            default:
                break;
        }
    }


    /**
     * 获取群的成员，如果都没有，返回空的List，如果有，则返回联系人列表
     *
     * @param groupId
     * @return
     */
    private List<ContactItem> getMembers(String groupId) {
        // Builds items for a group's members from the application's group and friend maps. Ids
        // come from the fixed and non-fixed member strings joined by a comma, and ids with no
        // entry in the friend map are skipped. Example: members "a,b" and non-fixed "" give
        // "a,b,", and split drops the trailing empty string, leaving [a, b].
        List<ContactItem> dataList = new ArrayList<>();
        IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupId);
        String members;
        if (group.getMembers().isEmpty()) {
            members = group.getNon_fixed_members();
        } else {
            members = group.getMembers() + "," +
                    group.getNon_fixed_members();
        }
        if (!TextUtils.isEmpty(members)) {
            String[] memberIds = members.split(",");
            if (memberIds.length != 0) {
                Map<String, IMFriend> friendMap = SOSApplication.getInstance().getFriendMap();
                for (String memberId : memberIds) {
                    if (friendMap.containsKey(memberId)) {
                        IMFriend friend = friendMap.get(memberId);
                        // Goes through the same conversion as the intent list, so these items get
                        // sort letters and icon options the same way.
                        ContactItem item = friendToContactItem(friend);
                        dataList.add(item);
                    }
                }
            }
        }

        return dataList;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard when the list is dragged mostly up or down. Between two events, less
     * than 2 px sideways and more than 2 px vertically counts; e.g. a move of 1 px in x and 10 px
     * in y hides it, while 5 px in x does not.
     */
    private class HideInputOntouchListener implements View.OnTouchListener {

        float lastY;
        float lastX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float event_x = event.getX();
            float event_y = event.getY();

            switch (action) {
                //接触
                case MotionEvent.ACTION_DOWN:
                    // The press point is the base for the first move comparison.
                    lastY = event_y;
                    lastX = event_x;
                    break;
                //移动
                case MotionEvent.ACTION_MOVE:
                    float offsetY = Math.abs(event_y - lastY);
                    float offsetX = Math.abs(event_x - lastX);
                    // The last point is updated on every move, so offsets compare consecutive
                    // events rather than distance from the press.
                    lastY = event_y;
                    lastX = event_x;
                    if (offsetX < 2 && offsetY > 2) {
                        try {
                            if (inputMethodManager.isActive()) {
                                View view = getCurrentFocus();
                                if (view != null) {
                                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    view.clearFocus();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                default:
                    break;
            }
            // Returns false so the ListView still receives the touch and scrolls as usual.
            return false;
        }
    }
}
