package com.talnodex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.GroupMemberSelectActivity;
import com.easemob.util.DateUtils;
import com.talnodex.activity.ContactActivity;
import com.talnodex.activity.IMWorkActivity;
import com.talnodex.adapter.IMAdapter;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.GlobalConstant;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.convertible.ImPopMenu;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.im.dao.FriendSettings;
import com.talnodex.im.dao.GroupSettings;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.log.HLog;
import com.talnodex.messages.DestroyGroupMessage;
import com.talnodex.messages.GroupsUpdatedMessage;
import com.talnodex.messages.IMLoginEvent;
import com.talnodex.messages.NewGroupMessage;
import com.talnodex.messages.NewGroupNameMessage;
import com.talnodex.messages.NewNoticeMessage;
import com.talnodex.messages.NewWarningMessage;
import com.talnodex.messages.RMGroupMemberMessage;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.userdefined.notice.NoticeActivity;
import com.talnodex.userdefined.notice.NoticeDataManager;
import com.talnodex.userdefined.pushreceiver.MyNotification;
import com.talnodex.userdefined.warings.PushReceiveDataTool;
import com.talnodex.userdefined.warings.tab.WaringTabActivity;
import com.talnodex.util.ImTools;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.NetWorkTools;
import com.talnodex.util.TabSignTool;
import com.talnodex.util.db.DbOperator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class IMFragment extends BaseFragment implements View.OnClickListener {

	// 通用信息
	public static final String TAG = "IMFragment";
	public static final String HANDLER_IM = "im";
	private Handler mHandler = new Handler();
	private List<EMConversation> mConversationList;
	private boolean isPaused;

	// 会话菜单功能
	private ImPopMenu mPopupMenu;
	public static final String MENU_ITEM_TOP = "置顶";
	public static final String MENU_ITEM_UNTOP = "取消置顶";
	public static final String MENU_ITEM_DELETE = "删除";

	// 发起群聊按钮
	private ImageView mGroupChatImageView;
	private List<DisplayImageOptions> mOptions;

	// 登陆
	private RelativeLayout includeGag;
	private RelativeLayout mLoginingLayout;
	private TextView mLoginFaildTV;

	// Header
	private View mHeaderView;

	private RelativeLayout mAddressBookLayout;// 通讯录
	private RelativeLayout mWorkCircleLayout; // 工作圈
	private RelativeLayout mNoticeLayout; // 通知
	private RelativeLayout mWarningLayout; // 警告

	// 通知布局相关变量
	private ImageView mNoticeImg;
	private TextView mNoticeContentText;
	private TextView mNoticeTimeText;
	private TextView mBigNoticeNumText;
	private ImageView mNoticeSmallUnReadLabel;
	private NoticeDataManager noticeManager;
	private int mNoticeNum;
	private String mNoticeContent;
	private String mNoticeTime;

	// 警告布局相关变量
	private ImageView mWarningImg;
	private TextView mWarningContentText;
	private TextView mWarningTimeText;
	private TextView mBigWarningNumText;
	private ImageView mSamllWarningLabel;
	private int mWarningNum;
	private String mWarningContent;
	private String mWarningTime;

	// ListView
	private ListView mListView;
	private IMAdapter mIMAdapter;

	/**
	 * Tells the main-thread handler which part to redraw. REFRESH_ALL redraws the notice, the
	 * warning and the conversation list.
	 */
	private static class RefreshEvent {
		private static final int REFRESH_ALL = 0;
		private static final int REFRESH_NOTICE = 1;
		private static final int REFRESH_WARNING = 2;
		private static final int REFRESH_CONVERSATIONS = 3;

		private int mEventType;

		public int getEventType() {
			return mEventType;
		}

		public RefreshEvent(int eventType) {
			this.mEventType = eventType;
		}
	}

	/**
	 * Reads notice data off the main thread, then posts an event so the views are updated on the
	 * main thread.
	 */
	public void onEventBackgroundThread(@SuppressWarnings("unused") NewNoticeMessage msg) {
		loadNoticeInfo();
		EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_NOTICE));
	}

	public void onEventBackgroundThread(@SuppressWarnings("unused") NewWarningMessage msg) {
		loadWarningInfo();
		EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_WARNING));
	}

	private void loadDataBackground() {
		new Thread() {
			public void run() {
				HLog.d("IM", "loadDataBackground");

				// The list is built on this worker thread. It is only handed to the adapter in the
				// main-thread REFRESH_ALL handler.
				mConversationList = loadConversationsWithRecentChat();// 加载并排序
				loadNoticeInfo();
				loadWarningInfo();

				EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_ALL));
			}
		}.start();
	}

	/**
	 * Runs on the main thread. It is the only place where the loaded fields reach the views.
	 */
	public void onEventMainThread(RefreshEvent event) {
		int eventType = event.getEventType();
		if (eventType == RefreshEvent.REFRESH_ALL || eventType == RefreshEvent.REFRESH_NOTICE) {
			refreshNoticeInfo();
		}
		if (eventType == RefreshEvent.REFRESH_ALL || eventType == RefreshEvent.REFRESH_WARNING) {
			refreshWarningInfo();
		}
		if (eventType == RefreshEvent.REFRESH_ALL || eventType == RefreshEvent.REFRESH_CONVERSATIONS) {
			mIMAdapter.setConversationList(mConversationList);
			mIMAdapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(IMLoginEvent msg) {
	}

	public void onEventMainThread(EMMessage msg) {
		HLog.i("IM", "receive EMMessage");
		// A new message reloads the list and also updates the tab's unread sign.
		refreshDelayed(REFRESH_DELAY_TIME_MILLI);

		checkMessageState();
	}

	public void onEventMainThread(GroupsUpdatedMessage msg) {
		HLog.i("IM", "receive GroupsUpdatedMessage");
		refreshDelayed(REFRESH_DELAY_TIME_MILLI);
	}

	public void onEventMainThread(NewGroupNameMessage msg) {
		HLog.i("IM", "receive NewGroupNameMessage");
		refreshDelayed(REFRESH_DELAY_TIME_MILLI);
	}

	public void onEventMainThread(DestroyGroupMessage msg) {
		HLog.i("IM", "receive DestroyGroupMessage");
		// Only status 1 triggers a reload.
		if (msg.getStatus() == 1) {
			refreshDelayed(REFRESH_DELAY_TIME_MILLI);
		}
	}

	public void onEventMainThread(NewGroupMessage msg) {
		HLog.i("IM", "receive NewGroupMessage");
		refreshDelayed(REFRESH_DELAY_TIME_MILLI);
	}

	public void onEventMainThread(RMGroupMemberMessage msg) {
		HLog.i("IM", "receive RMGroupMemberMessage: " + msg.getGroupId());

		IMGroup group = SOSApplication.getInstance().getGroupMap().get(msg.getGroupId());
		if (group != null &&
				"群聊".equals(group.getGroup_name())) {
			HLog.i("IM", "receive member to refresh chat list");
			refreshDelayed(REFRESH_DELAY_TIME_MILLI);
		}
	}

	// 刷新列表的时间
	private static final int REFRESH_DELAY_TIME_MILLI = 100;

	// 延时刷新数据,暂停时不加载
	private Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Refreshes that fire while paused are skipped; onResume reloads everything anyway.
			if (!isPaused) {
				loadDataBackground();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.im_fragment_layout_new, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		// In demo mode the banner stays hidden, whatever the network check in initView decided.
		if (Config.isDemo()) {// IM重新登陆逻辑
			includeGag.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageview_group_chat:
				Intent intent = new Intent(mActivity, GroupMemberSelectActivity.class);
				intent.putExtra("action", "createGroup");
				startActivity(intent);
				break;
			case R.id.iv_logining_faild:
				// Clicking the banner rechecks the network and then retries the IM login.
				isNetwork();
				syncIM();
				break;
			case R.id.address_book_layout:// 通讯录
				startActivity(new Intent(getActivity(), ContactActivity.class));
				break;
			case R.id.workcircle_layout: // 工作圈
				startActivity(new Intent(getActivity(), IMWorkActivity.class));
				break;
			case R.id.notice_layout: // 通知
				startActivity(new Intent(getActivity(), NoticeActivity.class));
				break;
			case R.id.warning_layout: // 警告
				startActivity(new Intent(getActivity(), WaringTabActivity.class));
				break;
			default:
				break;
		}

	}

	/**
	 * 同步IM登陆
	 */
	@SuppressLint("ResourceAsColor")
	private void syncIM() {
		// Swaps the failure text for the loading layout before the login call starts.
		mLoginFaildTV.setVisibility(View.GONE);
		mLoginingLayout.setVisibility(View.VISIBLE);

		String loginId = PersistentSharedConfig.AccountInfo.getImLoginId();
		String passwordStr = PersistentSharedConfig.AccountInfo.getImPassword();
		AutoSynczation.loginIm(loginId, passwordStr, mActivity);

	}

	private void initView() {
		mOptions = ImageOptionsFactory.getMessageHeadOptions(7);
		mGroupChatImageView = (ImageView) mActivity.findViewById(R.id.imageview_group_chat);
		if (Config.isDemo()) {
			mGroupChatImageView.setVisibility(View.GONE);
		}
		mHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.im_header_layout, null);

		// 通讯录
		mAddressBookLayout = (RelativeLayout) mHeaderView.findViewById(R.id.address_book_layout);
		// 工作圈
		mWorkCircleLayout = (RelativeLayout) mHeaderView.findViewById(R.id.workcircle_layout);

		// 通知
		mNoticeLayout = (RelativeLayout) mHeaderView.findViewById(R.id.notice_layout);
		mNoticeImg = (ImageView) mNoticeLayout.findViewById(R.id.notice_img);
		mNoticeContentText = (TextView) mNoticeLayout.findViewById(R.id.message);
		mNoticeTimeText = (TextView) mNoticeLayout.findViewById(R.id.time);
		mBigNoticeNumText = (TextView) mNoticeLayout.findViewById(R.id.unread_msg_number);
		mNoticeSmallUnReadLabel = (ImageView) mNoticeLayout.findViewById(R.id.small_unread_label);

		SOSApplication.getGlobalImageLoader().displayImage("drawable://2130837772", mNoticeImg,
				mOptions.get(0));

		// 警告
		mWarningLayout = (RelativeLayout) mHeaderView.findViewById(R.id.warning_layout);
		mWarningImg = (ImageView) mWarningLayout.findViewById(R.id.warning_img);
		mWarningContentText = (TextView) mWarningLayout.findViewById(R.id.warning_message);
		mWarningTimeText = (TextView) mWarningLayout.findViewById(R.id.warning_time);
		mBigWarningNumText = (TextView) mWarningLayout.findViewById(R.id.warning_unread_msg_number);
		mSamllWarningLabel = (ImageView) mWarningLayout.findViewById(R.id.warning_small_unread_label);

		SOSApplication.getGlobalImageLoader().displayImage("drawable://2130837773", mWarningImg,
				mOptions.get(0));

		mListView = (ListView) mActivity.findViewById(R.id.im_fragment_listview);

		includeGag = (RelativeLayout) mActivity.findViewById(R.id.iv_logining_faild);
		mLoginingLayout = (RelativeLayout) mActivity.findViewById(R.id.rl_im_loading);
		mLoginFaildTV = (TextView) mActivity.findViewById(R.id.tv_im_logintips);

		setClickListener();
		initPopupMenu();
		isNetwork();
	}

	/**
	 * A network class of -1 shows the login-failed banner; any other value hides it.
	 */
	private void isNetwork() {
		if (NetWorkTools.getNetworkClass(getActivity()) != -1) {
			includeGag.setVisibility(View.GONE);
		} else {
			includeGag.setVisibility(View.VISIBLE);

		}
	}

	private void setClickListener() {
		includeGag.setOnClickListener(this);
		mGroupChatImageView.setOnClickListener(this);
		mAddressBookLayout.setOnClickListener(this);
		mWorkCircleLayout.setOnClickListener(this);
		mNoticeLayout.setOnClickListener(this);
		mWarningLayout.setOnClickListener(this);

		// 对话列表事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
				// For the header position the adapter returns null.
				EMConversation conversation = (EMConversation) adapterView.getAdapter().getItem(position);
				// 点击ListView头部时出现
				if (conversation == null) {
					refreshDelayed(REFRESH_DELAY_TIME_MILLI);
					return;
				}
				String username = conversation.getUserName();
				Intent intent = new Intent(mActivity, ChatActivity.class);
				if (conversation.isGroup()) {
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", username);
				} else {
					intent.putExtra("userId", username);
				}
				// 将该会话从@列表中移除
				SOSApplication.getAtSet().remove(username);
				startActivity(intent);
			}
		});

		// 会话列表事件
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long index) {
				EMConversation conversation = (EMConversation) adapterView.getAdapter().getItem(position);

				if (conversation == null) {
					return false;
				}

				String username = conversation.getUserName();

				if (mPopupMenu != null) {
					ArrayList<String> items = new ArrayList<String>();
					if (conversation.isGroup()) {
						IMGroup group = SOSApplication.getInstance().getGroupMap().get(username);
						if (group != null) {
							GroupSettings settings = group.getGroup_info();
							// Default groups offer no delete item, only pin or unpin.
							if (!group.isDefaultGroup()) {
								items.add(MENU_ITEM_DELETE);
							}
							if (settings.isIs_top()) {
								items.add(MENU_ITEM_UNTOP);
							} else {
								items.add(MENU_ITEM_TOP);
							}
						}
					} else {
						FriendSettings settings =
								SOSApplication.getInstance().getFriendMap().get(conversation.getUserName())
										.getSettings();
						items.add(MENU_ITEM_DELETE);
						// Missing settings count as not pinned.
						if (settings != null && settings.is_top()) {
							items.add(MENU_ITEM_UNTOP);
						} else {
							items.add(MENU_ITEM_TOP);
						}
					}
					mPopupMenu.Show(view, position, items);
				}

				return true;
			}
		});
	}

	private void initPopupMenu() {
		mPopupMenu = new ImPopMenu(LayoutInflater.from(mActivity), mActivity.getApplicationContext());
		mPopupMenu.addMenuItem(MENU_ITEM_DELETE, new ImPopMenu.OnMenuClickListener() {

			@Override
			public void onClick(int pos) {
				// The header view takes list position 0, so the menu position is one ahead of the
				// adapter index. The top and untop items below apply the same offset.
				EMConversation conversation = mIMAdapter.getItem(pos - 1); // 由于添加了一个ListViewheader,所以pos需减1.
				if (conversation.isGroup()) {
					GroupSettings settings = ImTools.getGroupSettings(conversation.getUserName());
					if (settings != null) {
						// A deleted group is unpinned and flagged as deleted before its
						// conversation is removed. For a friend, the entry is only unpinned.
						settings.switchTop(mActivity, false);
						settings.switchDelete(mActivity, true);
					}
				} else {
					IMFriend friend =
							SOSApplication.getInstance().getFriendMap().get(conversation.getUserName());
					if (friend != null) {
						friend.setTop(getActivity(), false);
					}
				}
				EMChatManager.getInstance().deleteConversation(conversation.getUserName(), conversation.isGroup());

				// Reloads synchronously on the main thread so the deleted row disappears at once.
				mConversationList = loadConversationsWithRecentChat();
				mIMAdapter.setConversationList(mConversationList);
				mIMAdapter.notifyDataSetChanged();
			}
		});

		mPopupMenu.addMenuItem(MENU_ITEM_TOP, new ImPopMenu.OnMenuClickListener() {

			@Override
			public void onClick(int pos) {
				EMConversation conversation = mIMAdapter.getItem(pos - 1);
				if (conversation.isGroup()) {
					GroupSettings settings =
							SOSApplication.getInstance().getGroupMap().get(conversation.getUserName()).getGroup_info();
					settings.switchTop(mActivity, true);
				} else {
					IMFriend friend =
							SOSApplication.getInstance().getFriendMap().get(conversation.getUserName());
					friend.setTop(mActivity, true);
				}

				mConversationList = loadConversationsWithRecentChat();
				mIMAdapter.setConversationList(mConversationList);
				mIMAdapter.notifyDataSetChanged();
			}
		});

		mPopupMenu.addMenuItem(MENU_ITEM_UNTOP, new ImPopMenu.OnMenuClickListener() {

			@Override
			public void onClick(int pos) {
				EMConversation conversation = mIMAdapter.getItem(pos - 1);
				if (conversation.isGroup()) {
					GroupSettings settings =
							SOSApplication.getInstance().getGroupMap().get(conversation.getUserName()).getGroup_info();
					settings.switchTop(mActivity, false);
				} else {
					IMFriend friend =
							SOSApplication.getInstance().getFriendMap().get(conversation.getUserName());
					friend.setTop(mActivity, false);
				}

				mConversationList = loadConversationsWithRecentChat();
				mIMAdapter.setConversationList(mConversationList);
				mIMAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 获取所有会话
	 * 
	 * @return 返回的List是已经排序的
	 */
	private synchronized List<EMConversation> loadConversationsWithRecentChat() {
		List<EMConversation> allConversationsList = new ArrayList<EMConversation>();

		try {
			Hashtable<String, EMConversation> allConversations = EMChatManager.getInstance().getAllConversations();

			List<EMConversation> aheadConversationList = new ArrayList<EMConversation>();

			HLog.i("IM", "load conversation size: " + allConversations.size());

			// 获取好友集合
			Map<String, IMFriend> friendMap = SOSApplication.getInstance().getFriendMap();

			// Holding the table's own lock blocks other Hashtable calls from changing it while the
			// values are iterated.
			synchronized (allConversations) {
				for (EMConversation conversation : allConversations.values()) {
					String name = conversation.getUserName();
					if (!conversation.isGroup()) {
						// A one-to-one chat is listed only if the user is in the friend map and
						// the chat has at least one message. Group chats are not added here; they
						// are collected below.
						if (friendMap.containsKey(name) && conversation.getAllMessages().size() != 0) {
							FriendSettings settings = friendMap.get(name).getSettings();

							if (settings != null && settings.is_top()) {
								aheadConversationList.add(conversation);
							} else {
								allConversationsList.add(conversation);
							}
						}
					} else {// 对于群会话,如果存在群的删除状态,将其删除状态复位
						GroupSettings settings = ImTools.getGroupSettings(name);
						if (settings != null && settings.is_delete()) {
							// A group conversation that still exists clears the deleted flag that
							// the delete menu item sets.
							settings.switchDelete(mActivity, false);
						}
					}
				}
			}

			// -------------------------------------------- Demo环境下显示所有的群
			if (Config.isDemo()) {
				// 获取所有群
				List<EMGroup> allGroups = EMGroupManager.getInstance().getAllGroups();
				for (EMGroup group : allGroups) {
					EMConversation groupConversation = EMChatManager.getInstance().getConversation(group.getUsername());

					// Skips groups that are already collected, so a group never appears twice.
					if (allConversationsList.contains(groupConversation)
							|| aheadConversationList.contains(groupConversation)) {
						continue;
					}

					if (groupConversation != null) {
						if (ImTools.isAheadGroup(groupConversation.getUserName())) {
							aheadConversationList.add(groupConversation);
						} else {
							// Inserting at index 0 only matters for ties, because the sort below
							// reorders the whole list.
							allConversationsList.add(0, groupConversation);
						}
					}
				}
			} else {

				/**
				 * 只显示需要展示会话的群
				 */
				List<String> groupIds = SOSApplication.getInstance().getAllGroupId();
				for (String groupId : groupIds) {

					if (EMChatManager.getInstance().getGroup(groupId) != null
							&& ImTools.isGroupShowConversation(groupId)) {
						EMConversation groupConversation =
								EMChatManager.getInstance().getConversationByType(groupId,
										EMConversation.EMConversationType.GroupChat);

						if (groupConversation != null) {
							if (ImTools.isAheadGroup(groupId)) {
								aheadConversationList.add(groupConversation);
							} else {
								allConversationsList.add(groupConversation);
							}
						}
					}

				}

			}

			// **********************排序**********************
			sortConversationByLastChatTime(allConversationsList);
			sortConversationByLastChatTime(aheadConversationList);
			// Pinned conversations are sorted separately and then placed in front of all others.
			// Pinning therefore always beats recency.
			allConversationsList.addAll(0, aheadConversationList);
			// **********************排序**********************

			HLog.i("IM", "all conversation size: " + allConversationsList.size());

		} catch (Exception e) {
			HLog.i("IM", "load conversation exception: " + Log.getStackTraceString(e));
		}

		return allConversationsList;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		final Map<String, IMGroup> groupMap = SOSApplication.getInstance().getGroupMap();

		HLog.i("IM", "to sort conversation");

		// 消息的最后更新时间,群更新时间,创建时间
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation con1, EMConversation con2) {
				long top1 = 0;
				long top2 = 0;
				long crt1 = 0;
				long crt2 = 0;
				if (con1.isGroup()) {
					IMGroup group = groupMap.get(con1.getUserName());
					if (group != null && group.getGroup_info() != null) {
						top1 = group.getGroup_info().getTop_updateon();
						crt1 = group.getCreateon();
					}
				}
				if (con2.isGroup()) {
					IMGroup group = groupMap.get(con2.getUserName());
					if (group != null && group.getGroup_info() != null) {
						top2 = group.getGroup_info().getTop_updateon();
						crt2 = group.getCreateon();
					}
				}
				// 最后一条消息时间
				EMMessage message1 = con1.getLastMessage();
				long time1 = message1 == null ? 0 : message1.getMsgTime();
				// The sort key is the latest of three times: the pin update time, the last message
				// time and the group creation time. Non-group conversations only have the last
				// message time, or 0 if they have no messages.
				top1 = Math.max(Math.max(top1, time1), crt1);
				EMMessage message2 = con2.getLastMessage();
				long time2 = message2 == null ? 0 : message2.getMsgTime();
				top2 = Math.max(Math.max(top2, time2), crt2);
				// Newest first: a larger key sorts earlier. For example, keys of 200 and 100
				// return -1, so the conversation with key 200 goes first. Equal keys return 0 and
				// keep their current order.
				return top1 == top2 ? 0 : (top2 > top1) ? 1 : -1;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		isPaused = false;
		// Events are only received between onResume and onPause. The direct load below covers
		// anything posted while unregistered.
		EventBus.getDefault().register(this);
		HLog.i("IM", "------fragment onResume to refresh------");

		loadDataBackground();

		checkMessageState();
	}

	@Override
	public void onPause() {
		super.onPause();

		HLog.i("IM", "------fragment onPause ------");
		EventBus.getDefault().unregister(this);

		isPaused = true;
	}

	@Override
	public void onDestroy() {
		// 清除handler队列
		mHandler.removeCallbacksAndMessages(null);

		AlertDialogWidget.getInstance(mActivity).dismissProgressDialog();

		super.onDestroy();
	}

	private void checkMessageState() {
		// Broadcasts whether the tab's unread sign should be hidden or shown.
		if (TabSignTool.allMsgIsRead(mActivity)) {
			TabSignTool.sendBroadForTabSign(mActivity, "com.talnodex.im.TABBAR_HIDE_ACTION");
		} else {
			TabSignTool.sendBroadForTabSign(mActivity, "com.talnodex.im.TABBAR_SHOW_ACTION");
		}
	}

	/**
	 * Debounce: a pending refresh is dropped before the new one is posted, so a burst of events
	 * within 100 ms causes a single load. Requests made before all conversations are loaded are
	 * ignored.
	 */
	private void refreshDelayed(long delayInms) {
		if (EMChatManager.getInstance().areAllConversationsLoaded()) {
			mHandler.removeCallbacks(mRefreshRunnable);
			mHandler.postDelayed(mRefreshRunnable, delayInms);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		noticeManager = new NoticeDataManager(mActivity);
		if (Config.isDemo()) {
			MyNotification.updatePushView(getActivity(), false);
		}
		// Starts with an empty list so the adapter never holds null before the first load.
		mConversationList = new ArrayList<EMConversation>(0);
		mIMAdapter = new IMAdapter(mActivity, mConversationList);
		// The header must be added before setAdapter. Before Android 4.4, adding it afterwards
		// throws.
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mIMAdapter);

		HLog.i("IM", "init data success");
	}

	/**
	 * 加载通知信息
	 */
	private synchronized void loadNoticeInfo() {
		mNoticeNum = noticeManager.getUnReadNotice();
		Map<String, Object> noticItem = noticeManager.getLastNoticeItem();
		// Content and time are only replaced when a last notice exists. Otherwise the values from
		// the previous load stay.
		if (noticItem != null && noticItem.size() != 0) {
			mNoticeTime = noticeManager.getUnReadNoticeTime();
			mNoticeContent = noticItem.get("noticeContent").toString();
		}
	}

	/**
	 * 刷新通知信息
	 */
	private void refreshNoticeInfo() {
		showUnReadLabel(mNoticeNum, mBigNoticeNumText, mNoticeSmallUnReadLabel);
		if (!TextUtils.isEmpty(mNoticeContent)) {
			mNoticeTimeText.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mNoticeTime)) {
				// mNoticeTime is expected in the "yyyy-MM-dd HH:mm:ss" form read by
				// parseTimeToLongStr. The result is epoch milliseconds as a decimal string.
				String parseTimeStr = parseTimeToLongStr(mNoticeTime);
				if (!TextUtils.isEmpty(parseTimeStr)) {
					mNoticeTimeText.setText(DateUtils.getTimestampString(new Date(Long.parseLong(parseTimeStr))));
				} else {
					mNoticeTimeText.setText("");
				}
			} else {
				mNoticeTimeText.setText("");
			}
			mNoticeContentText.setText(mNoticeContent);
		} else {
			// 标记无任何时间和内容
			mNoticeTimeText.setVisibility(View.INVISIBLE);
			mNoticeContentText.setText("暂无新公告");
		}
	}

	/**
	 * 加载警告信息
	 */
	private synchronized void loadWarningInfo() {
		mWarningNum = new PushReceiveDataTool(getActivity()).getUnReadWaring(GlobalConstant.NOTICETYPE);
		mWarningContent = null;
		mWarningTime = null;
		String sql =
				"select content,renderTime from ixnofen_issue_waring_tb where codeId= (select codeId from ixnofen_issue_waring_reply_tb where unReadFlag='0' and (noticeType='1' and (replyContent is null or replyContent='')) order by renderTime desc)";
		Cursor cursor = null;
		try {
			cursor = DbOperator.getInstance(getActivity()).query(sql);
			if (cursor.moveToFirst()) {
				mWarningContent = cursor.getString(0);

				String time = cursor.getString(1);
				mWarningTime = DateUtils.getTimestampString(new Date(Long.parseLong(time)));
			}
		} catch (Exception e) {
			HLog.i("IM", "load warning exception: " + Log.getStackTraceString(e));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Falls back to the latest unread type-2 reply only when the first query gave no content
		// or time and there is an unread count.
		if ((TextUtils.isEmpty(mWarningTime) || TextUtils.isEmpty(mWarningContent)) && mWarningNum != 0) {
			String sql2 =
					"select replyContent,renderTime from ixnofen_issue_waring_reply_tb where unReadFlag='0' and (noticeType='2' and (replyContent is not null and replyContent != '')) and codeId in (select codeId from ixnofen_issue_waring_tb)  order by renderTime desc;";
			Cursor cursor2 = null;
			try {
				cursor2 = DbOperator.getInstance(getActivity()).query(sql2);
				if (cursor2.moveToFirst()) {
					mWarningContent = cursor2.getString(0);

					String time = cursor2.getString(1);
					mWarningTime = DateUtils.getTimestampString(new Date(Long.parseLong(time)));
				}
			} catch (Exception e) {
				HLog.i("IM", "load warning reply exception: " + Log.getStackTraceString(e));
			} finally {
				if (cursor2 != null) {
					cursor2.close();
				}
			}
		}
	}

	/**
	 * 刷新警告信息
	 */
	private void refreshWarningInfo() {
		showUnReadLabel(mWarningNum, mBigWarningNumText, mSamllWarningLabel);
		if (!TextUtils.isEmpty(mWarningTime) && !TextUtils.isEmpty(mWarningContent)) {
			mWarningContentText.setText(mWarningContent);
			mWarningTimeText.setText(mWarningTime);
			mWarningTimeText.setVisibility(View.VISIBLE);
		} else {
			// 标记无任何时间和内容
			mWarningContentText.setText("暂无新警告");
			mWarningTimeText.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * A count of 0 hides both labels. Counts below 10 show the number, for example 3 shows "3".
	 * Counts of 10 or more show only the small label, so 12 shows no number.
	 */
	private void showUnReadLabel(int msgNum, TextView bigUnReadLabel, ImageView smallUnReadLabel) {
		if (msgNum == 0) {
			bigUnReadLabel.setVisibility(View.GONE);
			smallUnReadLabel.setVisibility(View.GONE);
		} else if (msgNum < 10) {// 显示大图标
			bigUnReadLabel.setVisibility(View.VISIBLE);
			bigUnReadLabel.setText(String.valueOf(msgNum));
			smallUnReadLabel.setVisibility(View.GONE);
		} else {
			bigUnReadLabel.setVisibility(View.GONE);
			smallUnReadLabel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 将时间字符串转为长整型字符串,解析失败时返回空串
	 */
	private String parseTimeToLongStr(String time) {
		String longStr = "";
		// This must match the stored notice time format. On a parse failure the method returns an
		// empty string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			java.util.Date d = sdf.parse(time);
			long millionSeconds = d.getTime();// 毫秒
			longStr = String.valueOf(millionSeconds);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return longStr;
	}

}
