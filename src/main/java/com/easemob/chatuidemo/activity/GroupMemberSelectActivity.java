/*
 * Shows the user's friends, minus those who can't be picked, as a pinyin-sorted list with letter
 * headers, a side letter bar, a sticky section title and a search box. Intent extras choose the
 * mode. Creating a group sends a request and waits for a CreateGroupMessage on EventBus before
 * opening ChatActivity. Picking approvers returns the checked ids with result 10. Approve mode
 * returns a single tapped user with result 60066. Otherwise the checked ids go back as
 * "newmembers". The checked login ids live in the adapter, are seeded from the "mMembers" extra
 * and drive the count on the submit button.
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
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.im.dao.GroupOperationHandler;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.log.HLog;
import com.talnodex.messages.CreateGroupMessage;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.CharacterParser;
import com.talnodex.util.ImTools;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.PinyinComparator;
import com.talnodex.widget.ClearEditText;
import com.talnodex.widget.SideBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GroupMemberSelectActivity extends Activity implements
		SectionIndexer, View.OnClickListener {

	private static final String TAG = GroupMemberSelectActivity.class.getSimpleName();
    
    /**
     * Same key as the "group_id" literal that onCreate reads.
     */
    public static final String INTENT_GROUP_ID = "group_id";
    
    public static final String INTENT_IS_GROUP_AT = "is_group_at";
    
    private InputMethodManager imManager;

	private ListView mSortListView;

	private TextView mNotMatchContact;

	private ContactAdapter mAdapter;

	/**
	 * Full sorted contact list; filtering never changes its contents, and the adapter's list
	 * either is this list or a filtered copy of it.
	 */
	private List<IMFriend> mIMContactList;

	/**
	 * Six avatar option sets; getView picks one by the user's key modulo 6.
	 */
	private List<DisplayImageOptions> mOptions;

	private CharacterParser mCharacterParser;

	private PinyinComparator mPinyinComparator;

	/**
	 * Starts at -1 so the first onScroll call always resets the sticky title.
	 */
	private int mLastFirstVisibleItem = -1;

	private LinearLayout mTitleLayout;

	private TextView mLettersText;

	private ClearEditText mClearEditText;

	private SideBar mSideBar;

	private String mGroupId;

	private TextView mCancel;

	private TextView mSubmit;

	private TextView mActivityNameTextView;

	private boolean mIsCreateGroup;

	private boolean mIsApply = false;

	private boolean mIsFromApprove = false;

	private TextView mCenterLetterText;


	/**
	 * Comma-separated login ids to preselect; "u1,u2" checks two rows and labels submit "确定(2)".
	 */
	private String mMembers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_pick);
		// Six entries, so the modulo-6 index in getView always lands inside the list.
		mOptions = ImageOptionsFactory.getMessageHeadOptions(6);
		// The three modes are read from differently named extras: "action", "actions" and
		// "fromApprove".
		if ("createGroup".equals(getIntent().getStringExtra("action"))) {
			mIsCreateGroup = true;
		} else {
			mIsCreateGroup = false;
		}
		if ("apply".equals(getIntent().getStringExtra("actions"))) {
			mIsApply = true;
		} else {
			mIsApply = false;
		}
		if ("approve".equals(getIntent().getStringExtra("fromApprove"))) {
			mIsFromApprove = true;
		} else {
			mIsFromApprove = false;
		}
		mMembers = getIntent().getStringExtra("mMembers");

		// Outside create mode the default result is code 0 with an empty "newmembers", so backing
		// out reports no additions.
		if (!mIsCreateGroup) {
			mGroupId = getIntent().getStringExtra("group_id");
			setResult(0, new Intent().putExtra("newmembers", ""));
		}

		// Must exist before initViews, which fills it and hands it to the adapter.
		mIMContactList = new ArrayList<IMFriend>();
		initViews();
	}

	private void initViews() {
		mTitleLayout = (LinearLayout) this.findViewById(R.id.title_layout);
		mLettersText = (TextView) this.findViewById(R.id.title_layout_catalog);

		mActivityNameTextView = (TextView) findViewById(R.id.top_activity_name);
		mCancel = (TextView) findViewById(R.id.top_left_text);
		mCancel.setCompoundDrawables(null, null, null, null);
		mSubmit = (TextView) findViewById(R.id.top_right_text);
		mSubmit.setVisibility(View.VISIBLE);
		// Stays disabled until at least one person is checked, unless preselected ids enable it
		// below.
		mSubmit.setEnabled(false);
		mActivityNameTextView.setText("发起群聊");
		if (mIsApply) {
			mActivityNameTextView.setText("审批人");
		}


		mCancel.setText("取消");
		mSubmit.setText("确定");

		if (!TextUtils.isEmpty(mMembers)) {
			// String.split drops trailing empty strings, so "u1,u2," counts 2.
			mSubmit.setText("确定(" + mMembers.split("\\,").length + ")");
			mSubmit.setEnabled(true);
		}

		mNotMatchContact = (TextView) findViewById(R.id.group_list_no_friends);
		// 实例化汉字转拼音类
		mCharacterParser = CharacterParser.getInstance();
		mPinyinComparator = new PinyinComparator();

		mCenterLetterText = (TextView) findViewById(R.id.dialog);
				mSideBar = (SideBar) findViewById(R.id.sidrbar);
		mSideBar.setTextView(mCenterLetterText);
		// 设置右侧触摸监听
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (s.equals("↑")) {
				    Log.i("IM", "scroll to top");
                    mSortListView.setSelection(0);
				} else {
	                // The letter's char code is looked up in the adapter, which returns -1 when no
	                // contact sorts under that letter; the list then stays where it is.
	                int position = mAdapter.getPositionForSection(s.charAt(0));
	                if (position != -1) {
	                    mSortListView.setSelection(position);
	                }
				}
			}
		});

		imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mSortListView = (ListView) findViewById(R.id.pick_friends);
		mSortListView.setOnTouchListener(new HideInputOntouchListener());
		// 设置点击条目
		mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In approve mode a tap returns the tapped user's code and closes the screen.
				// Otherwise it toggles the row checkbox, which fires the listener bound in
				// getView.
				if (!mIsFromApprove) {
					CheckBox checkBox = (CheckBox) view
							.findViewById(R.id.checkbox_of_group_pick);
					checkBox.toggle();
				} else {
					IMFriend imFriendItem = (IMFriend) mAdapter
							.getItem(position);
					Intent intent = new Intent();
					intent.putExtra("resultMember", imFriendItem.getUser_code());
					setResult(60066, intent);
					finish();
				}
			}
		});
		// mGroupId is null in create mode, and getMembers does not read it in that mode.
		List<IMFriend> contactList = getMembers(mGroupId);
		// Sorting before the adapter is built lets each section lookup find the first row of a
		// letter as its header row.
		mIMContactList.addAll(filledData(contactList));

		// 排序
		Collections.sort(mIMContactList, mPinyinComparator);
		// 获取通讯录列表数据
		mAdapter = new ContactAdapter(this, mIMContactList, mOptions);
			// Seeded before setAdapter so the first bound rows already show their checks.
			mAdapter.setCheckedMap(mMembers);
		// 为listview绑定适配器
		mSortListView.setAdapter(mAdapter);
		mSortListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Drives the sticky title: it shows the letter of the first visible row's section and
			// is pushed up when the next row starts a new section.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 该字母首次出现的位置
				int section = getSectionForPosition(firstVisibleItem);
				// 下一个分区在listview的位置，如果有的话
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				// 下一个分区的第一个item的位置，如果有的
				int nextSecPosition = getPositionForSection(+nextSection);
				// Whenever the first visible row changes, the title's offset is reset and its text
				// is taken from the section's first row.
				if (firstVisibleItem != mLastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleLayout
							.getLayoutParams();
					params.topMargin = 0;
					mTitleLayout.setLayoutParams(params);

					// Guards the empty filtered list, where get would throw.
					if(mAdapter.list.size()>0){
						mLettersText.setText(mAdapter.list.get(getPositionForSection(section)).getSortLetter());
					}

				}
				// The next row opens a new section, so the title slides up by however far the
				// first child's bottom sits above the title's height. For example, height 40 and
				// bottom 25 give a topMargin of -15.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = mTitleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleLayout
								.getLayoutParams();
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							mTitleLayout.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								mTitleLayout.setLayoutParams(params);
							}
						}
					}
				}
				mLastFirstVisibleItem = firstVisibleItem;
			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.group_filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke refilters the full list from scratch, so deleting characters
				// widens the results again.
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

		mCancel.setOnClickListener(this);
		mSubmit.setOnClickListener(this);

		if (mIsFromApprove) {
			mSubmit.setVisibility(View.GONE);
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private List<IMFriend> filledData(List<IMFriend> users) {
		// Assigns each friend a sort letter and returns a new list holding the same IMFriend
		// objects, which are changed in place.
		String pinyin;
		List<IMFriend> sortList = new ArrayList<IMFriend>();
		if (users != null) {
			// 遍历用户信息
			for (IMFriend user : users) {
				// 汉字转换成拼音
				pinyin = mCharacterParser.getSelling(user.getName());
				// 取第一个字符串转大写
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					// 拼音转大写
					user.setSortLetter(sortString.toUpperCase());
				} else {
					user.setSortLetter("#");
				}
				sortList.add(user);
			}
		}
		return sortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		// Builds the rows matching filterStr and swaps them into the adapter. The checked ids stay
		// in the adapter, so checks survive filtering.
		List<IMFriend> filterDateList = new ArrayList<IMFriend>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty query shows mIMContactList itself rather than a copy, so the sort below
			// reorders the master list in place.
			filterDateList = mIMContactList;
			mNotMatchContact.setVisibility(View.GONE);
			mSortListView.setVisibility(View.VISIBLE);
		} else {
			// The lowercased query matches as a substring of the name, as a prefix of the name's
			// pinyin, or as a prefix of getInitials for the name.
			String s = filterStr.toLowerCase();
			filterDateList.clear();
			String name;
			for (IMFriend sortModel : mIMContactList) {
				name = sortModel.getName();
				if (name.indexOf(s.toString()) != -1
						|| mCharacterParser.getSelling(name).startsWith(
								s.toString())
						|| mCharacterParser.getInitials(name).startsWith(
								s.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, mPinyinComparator);
		mAdapter.updateListView(filterDateList);

		// With no matches the sticky title and the list are hidden and the no-match text is shown.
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

	@Override
	public Object[] getSections() {
		// No section array is kept; sections are the char codes of the items' first characters.
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the getFirstChar code of the adapter row at position. It returns 0 for an empty
		// list, or when position is out of range, because the exception is caught.
		char firstChar = 0;
		try {
			if(mAdapter.list.size()>0){
				firstChar = mAdapter.list.get(position).getFirstChar();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return firstChar;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose first char equals section. It returns 0 when none
		// matches, while the adapter's version returns -1.
		for (int i = 0; i < mAdapter.list.size(); i++) {
			char firstChar = mAdapter.list.get(i).getFirstChar();
			if (firstChar == section) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * EventBus calls this on the main thread once onClick has registered the activity. Status 1
	 * opens the new group's chat and closes this screen. Status 2 stays here so the user can
	 * resubmit. Other statuses only dismiss the progress dialog and leave the registration in
	 * place.
	 */
	public void onEventMainThread(CreateGroupMessage createGroupMessage) {
		HLog.d(TAG, "createGroupMessage:" + createGroupMessage.getStatus());
		AlertDialogWidget.getInstance(this).dismissProgressDialog();
		switch (createGroupMessage.getStatus()) {
		case 1:
			HLog.i("IM", "create group success!");
			EventBus.getDefault().unregister(this);
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
			intent.putExtra("groupId", createGroupMessage.getGroupId());
			startActivity(intent);
			finish();
			break;
		case 2:
			HLog.i("IM", "create group fail!");
			EventBus.getDefault().unregister(this);
			Toast.makeText(this, "创建群组失败，请检查网络", Toast.LENGTH_SHORT).show();
			break;
		}

	}

	/**
	 * ListView的adapter
	 */
	private class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private Context mContext;
		/**
		 * Read directly by the activity's scroll and section code, so it always holds what is on
		 * screen.
		 */
		private List<IMFriend> list = null;
		private List<DisplayImageOptions> mOptions;

		/**
		 * Checked login ids in the order they were checked; getToBeAddMembers joins them in that
		 * order.
		 */
		private ArrayList<String> checkArrayListForPersons;

		public ContactAdapter(Context mContext, List<IMFriend> list,
				List<DisplayImageOptions> options) {
			this.mContext = mContext;
			this.list = list;
			this.mOptions = options;
			checkArrayListForPersons = new ArrayList<String>();
		}

		/**
		 * Adds every comma-separated id as given; an empty or null string adds nothing.
		 */
		public void setCheckedMap(String mMembers) {
			if (!TextUtils.isEmpty(mMembers)) {
				String[] array_member = mMembers.split("\\,");
				for (int i = 0; i < array_member.length; i++)
					checkArrayListForPersons.add(array_member[i]);
			}
		}

		/**
		 * Adds only when checked and not yet present, and removes only when unchecked and present,
		 * so repeated calls with the same state change nothing.
		 */
		private void setArrayListChecked(String user_code, boolean check) {
			if (checkArrayListForPersons != null) {
				if (!checkArrayListForPersons.contains(user_code) && check)
					checkArrayListForPersons.add(user_code);
				if (!check && checkArrayListForPersons.contains(user_code)) {
					checkArrayListForPersons.remove(user_code);
				}
			}
		}

		public void updateListView(List<IMFriend> list) {
			// Keeps the given list by reference and redraws.
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder. A row shows its letter header only when it is the
		 * first row of its section.
		 */
		public View getView(final int position, View view, ViewGroup arg2) {
			IMFriend user = this.list.get(position);
			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.
	            	    from(mContext).inflate(R.layout.group_contact_selector,null);
				viewHolder.tvTitle = (TextView) view
						.findViewById(R.id.name_of_friend);
				viewHolder.tvLetter = (TextView) view
						.findViewById(R.id.header_of_group_pick);
				viewHolder.ivHeadImg = (ImageView) view
						.findViewById(R.id.avatar_of_friend);
				viewHolder.cbState = (CheckBox) view
						.findViewById(R.id.checkbox_of_group_pick);
				viewHolder.item = (RelativeLayout) view
						.findViewById(R.id.friend_item);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// 根据position获取分类的首字母的Char ascii值
			int section = getSectionForPosition(position);
			// 如果当前位置等于该分类首字母的Char的位置 ，则认为此条目需要显示标签
			if (position == getPositionForSection(section)) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(user.getSortLetter());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			if (mIsFromApprove) {
				viewHolder.cbState.setVisibility(View.GONE);
			}
			viewHolder.cbState.setButtonDrawable(R.drawable.checkbox);

			if (viewHolder.cbState != null) {
				// A fresh listener is bound on every call so a recycled checkbox reports the item
				// now at this position. It is bound before setChecked below.
				viewHolder.cbState
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								setArrayListChecked(list.get(position)
										.getLoginId(), isChecked);
								// The submit label and enabled state follow the size of the
								// checked set, e.g. three checks give "确定(3)".
								int checked = checkArrayListForPersons.size();
								if (checked <= 0) {
									mSubmit.setEnabled(false);
								} else {
									mSubmit.setEnabled(true);
								}
								mSubmit.setText("确定(" + checked + ")");
							}
						});
				if (!mIsFromApprove) {
					// The new state is recorded first, then applied to the checkbox. The listener
					// then calls setArrayListChecked with that same state, which is a no-op, and
					// refreshes the count.
					viewHolder.item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox cbx = (CheckBox) v
									.findViewById(R.id.checkbox_of_group_pick);
							setArrayListChecked(list.get(position)
									.getLoginId(), !cbx.isChecked());
							cbx.setChecked(!cbx.isChecked());
						}
					});
				}
				// Restores the stored state, since a recycled checkbox still holds the previous
				// row's check. Because the listener is already bound, this also refreshes the
				// submit count.
				viewHolder.cbState.setChecked(checkArrayListForPersons
						.contains(list.get(position).getLoginId()));
			}

			viewHolder.tvTitle.setText(this.list.get(position).getName());
            SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(user.getHeadUrl()), viewHolder.ivHeadImg,
                    mOptions.get(ImTools.getIdentifier(user.getKey()) % 6));
			return view;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Char code of the sort letter, e.g. 'A' gives 65 and "#" gives 35.
			return list.get(position).getSortLetter().charAt(0);
		}

		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < getCount(); i++) {
				char firstChar = list.get(i).getFirstChar();
				if (firstChar == section) {
					return i;
				}
			}

			// -1 tells the side bar that no row starts this section.
			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		private String getToBeAddMembers() {
			// Each id is followed by a comma, so "a" and "b" give "a,b,". With nothing checked the
			// result is empty, which onClick tests.
			StringBuilder members = new StringBuilder();
			for (int i = 0; i < checkArrayListForPersons.size(); i++) {
				members.append(checkArrayListForPersons.get(i)).append(",");
			}
			return members.toString();
		}

		final class ViewHolder {
			TextView tvLetter;
			ImageView ivHeadImg;
			TextView tvTitle;
			CheckBox cbState;
			RelativeLayout item;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
        // Cancel reports an empty "newmembers" with code 0 only in add-members mode; the create
        // and apply modes just close.
        case R.id.top_left_text:
            if (!mIsCreateGroup && !mIsApply) {
                intent.putExtra("newmembers", "");
                setResult(0, intent);
            }
            finish();
            break;
        case R.id.top_right_text:
            // Create mode with nothing checked does nothing. Otherwise a progress dialog is shown
            // and the screen waits for onEventMainThread.
            if (mIsCreateGroup && !mIsApply) {
                String memebers = mAdapter.getToBeAddMembers();
                if (!TextUtils.isEmpty(memebers)) {
                    HLog.i("IM", "creating group");
                    // Registers before the request so the CreateGroupMessage reaches
                    // onEventMainThread. It is unregistered on status 1 or 2, or in onDestroy.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    AlertDialogWidget.getInstance(this).createProgressDialog(
                            getString(R.string.common_please_later), "正在创建群组...");
                    GroupOperationHandler.createGroup(this, memebers);
                }
            } else if (mIsApply) {
                String memebers = mAdapter.getToBeAddMembers();
                intent.putExtra("members", memebers);
                // Apply mode returns the joined ids with code 10 under "members".
                setResult(10, intent);
                finish();
            } else {
                save();
                finish();
            }
            break;
		}
	}


	/**
	 * Starts from every entry in the global friend map, in the map's own order; the caller sorts
	 * afterward.
	 */
	private List<IMFriend> getMembers(String groupId) {
		String logInName = PersistentSharedConfig.AccountInfo.getImLoginId();
		IMFriend myself = null;
		List<IMFriend> dataList = new ArrayList<IMFriend>();
		Map<String, IMFriend> friendMap = SOSApplication.getInstance().getFriendMap();
		for (IMFriend item : friendMap.values()) {
			dataList.add(item);
			if (item.getLoginId().equals(logInName)) {
				myself = item;
			}
		}
		// In create mode, the user's own entry, matched by the stored IM login id, is dropped.
		if (mIsCreateGroup) {
			if (myself != null) {
				dataList.remove(myself);
			}
		} else {
			IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupId);
			if (!TextUtils.isEmpty(group.getMembers())
					|| !TextUtils.isEmpty(group.getNon_fixed_members())) {
				// Otherwise fixed and non-fixed member strings are concatenated and split on
				// commas, and each id's friend entry is removed so existing members are not
				// offered again.
				String[] memberIds = (group.getMembers() + group
						.getNon_fixed_members()).split(",");
				if (memberIds.length != 0) {
					for (String id : memberIds)
						dataList.remove(friendMap.get(id));
				}
			}
		}

		return dataList;
	}

	@Override
	protected void onDestroy() {
		// Covers leaving the screen before a status 1 or 2 event arrives, which would otherwise
		// leave the activity registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	public void save() {
		// Code 0 with the checked ids under "newmembers".
		setResult(0, new Intent().putExtra("newmembers",
				mAdapter.getToBeAddMembers()));
		finish();
	}

	/**
	 * Hides the soft keyboard when the list is dragged vertically.
	 */
	private class HideInputOntouchListener implements View.OnTouchListener {
		float lastX;
		float lastY;

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				lastX = x;
				break;
			// Tracks movement between successive events; less than 2px sideways and more than 2px
			// vertically counts as a vertical drag.
			case MotionEvent.ACTION_MOVE:
				float offsety = Math.abs(y - lastY);
				float offsetx = Math.abs(x - lastX);
				lastY = y;
				lastX = x;
				if (offsetx < 2 && offsety > 2) {
					try {
						if (imManager.isActive()) {
							View view = getCurrentFocus();
							if (view != null) {
								imManager
										.hideSoftInputFromWindow(
												view.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
								// Clears focus so the search field stops holding the keyboard.
								view.clearFocus();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			}
			// Returning false leaves the touch to the ListView, so scrolling and item clicks still
			// work.
			return false;
		}
	}
}
