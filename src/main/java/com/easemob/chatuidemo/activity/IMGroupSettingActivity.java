/*
 * Shows and edits the settings of one chat group, whose id arrives in the launching intent.
 * onCreate looks the group up in the application-wide group map, and in demo mode it creates a
 * stub when the group is missing. initView then draws each boolean setting as a show/hide icon
 * pair, and initData wires the member grid and the click targets. Each onResume registers with
 * EventBus and rebuilds the member and role lists; these lists decide which exit or dissolve
 * button and which grid add/remove cells appear, and onPause unregisters again. Adding or removing
 * members, renaming and dissolving are handed to GroupOperationHandler, whose progress comes back
 * as EventBus messages with a status that drives a progress dialog, a refresh or a toast.
 */
package com.easemob.chatuidemo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMGroupManager;
import com.talnodex.activity.ContactInfoActivity;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.im.dao.GroupOperationHandler;
import com.talnodex.im.dao.GroupSettings;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.im.dao.IMGroup;
import com.talnodex.im.dao.IMGroupInfo;
import com.talnodex.messages.DestroyGroupMessage;
import com.talnodex.messages.NewGroupMemberMessage;
import com.talnodex.messages.NewGroupNameMessage;
import com.talnodex.messages.RMGroupMemberMessage;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.ImTools;
import com.talnodex.util.ImageOptionsFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own click listener: the back text, the four setting rows, the group-name row
 * and the two record rows are all dispatched by view id in onClick.
 */
public class IMGroupSettingActivity extends BaseActivity implements OnClickListener {

	private GridView mGridView;
	private GroupAdapter mAdapter;
	/**
	 * Group record taken from the application-wide map; toggles and renames change this same
	 * object, so other readers of the map see them.
	 */
	private IMGroup mGroup;
	private String mGroupId;
	/**
	 * Member rows for the grid; the adapter holds this same list, so it is cleared and refilled in
	 * place and never replaced.
	 */
	private List<GroupBean> mData;
	private LinearLayout mRlGroupName;
	private TextView mGroupName;
	/**
	 * True when the current user is a creator or a manager of the group; it adds the remove cell
	 * to the grid and selects the dissolve button.
	 */
	protected boolean isManager;
	/**
	 * True when the current user is listed among the non-fixed members, which is what shows the
	 * exit button.
	 */
	protected boolean isNewer;
	/**
	 * Default groups show only member cells, with no add or remove cell, and their name cannot be
	 * edited.
	 */
	protected boolean isDefaultGroup;
	private TextView top_activity_name;

	public static final String INTENT_GROUP_ID = "intent_group_id";
	protected Context mContext;
	/**
	 * Owner ids with type 0, filled in initDataSource.
	 */
	protected List<String> mGroupCreates = new ArrayList<String>();
	/**
	 * Owner ids with type 1; these also never get a delete badge and are the only ones allowed to
	 * rename.
	 */
	protected List<String> mGroupManagers = new ArrayList<String>();
	/**
	 * Ids parsed from the comma-separated non-fixed member string; only these members can get a
	 * delete badge, and the grid gets a remove cell only when this list is non-empty.
	 */
	protected List<String> mRemoveableMemebers = new ArrayList<String>();
	/** 自己的IM登录ID */
	protected String mySelf_loginId;

	/**
	 * Request code for the member picker; onActivityResult handles only this code.
	 */
	public static final int REQUEST_CODE_ADD_USER = 0;
	public static final int REQUEST_CODE_EXIT = 1;
	public static final int REQUEST_CODE_EXIT_DELETE = 2;
	public static final int REQUEST_CODE_CLEAR_ALL_HISTORY = 3;
	public static final int REQUEST_CODE_ADD_TO_BALCKLIST = 4;
	public static final int REQUEST_CODE_EDIT_GROUPNAME = 5;

	private Button bt_exit;
	private Button bt_del;
	private String PreferenceKey_rcvworkcondition;
	AlertDialogWidget.PopupDialogClick x = new AlertDialogWidget.PopupDialogClick() {

		@Override
		public void onDialogBottonButtonClick() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_setting);
		mContext = this;
		// The group id is the key into the group map and the argument of every group operation and
		// event check below.
		mGroupId = getIntent().getStringExtra(INTENT_GROUP_ID);
		mGroup = SOSApplication.getInstance().getGroupMap().get(mGroupId);
		// In demo mode a missing group gets a stub with default settings, stored back into the
		// map, so that initView can read its group_info.
		if (Config.isDemo() && mGroup == null) {
			mGroup = new IMGroup();
			GroupSettings g = new GroupSettings();
			g.setIm_group_id(mGroupId);
			g.setIs_nodisturbing(false);
			g.setIs_show_group_memuser_name(true);
			g.setIs_top(false);
			mGroup.setGroup_info(g);
			SOSApplication.getInstance().getGroupMap().put(mGroupId, mGroup);

		}

		PreferenceKey_rcvworkcondition = "receiveWorkingCondition" + mGroupId;
		// The user's own IM login id, compared against the creator, manager and non-fixed lists to
		// work out the user's role.
		mySelf_loginId = PersistentSharedConfig.AccountInfo.getImLoginId();

		// initView must run before initData, because initData writes into views found here;
		// initData creates mAdapter, which onResume uses.
		initView();
		initData();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the register call in onResume, so the event handlers run only while the
		// screen is in front, and EventBus is never asked to register the same subscriber twice.
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.group_gridview);
		((TextView) findViewById(R.id.top_left_text)).setOnClickListener(this);
		mGroupName = (TextView) findViewById(R.id.change_group_name);

		mRlGroupName = (LinearLayout) findViewById(R.id.rl_group_name);

		// 设置群成员名字的显示
		if (mGroup.getGroup_info().isIs_show_group_memuser_name()) {
			findViewById(R.id.iv_hide_groupname).setVisibility(View.GONE);
			findViewById(R.id.iv_show_groupname).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_hide_groupname).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_show_groupname).setVisibility(View.GONE);
		}

		// 是否接收工况
		if (mGroup.getGroup_info().isReceive_work_state()) {
			findViewById(R.id.iv_hide_working_condition).setVisibility(View.GONE);
			findViewById(R.id.iv_show_working_condition).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_hide_working_condition).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_show_working_condition).setVisibility(View.GONE);
		}

		// 是否提前展示群消息
		if (mGroup.getGroup_info() != null && mGroup.getGroup_info().isIs_top()) {
			findViewById(R.id.iv_hide_ahead).setVisibility(View.GONE);
			findViewById(R.id.iv_show_ahead).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_hide_ahead).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_show_ahead).setVisibility(View.GONE);
		}

		// 是否屏蔽群消息
		if (mGroup.getGroup_info() != null && mGroup.getGroup_info().isIs_nodisturbing()) {
			findViewById(R.id.iv_hide_block_groupmsg).setVisibility(View.GONE);
			findViewById(R.id.iv_show_block_groupmsg).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_hide_block_groupmsg).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_show_block_groupmsg).setVisibility(View.GONE);
		}

		// 搜索聊天记录
		findViewById(R.id.group_search_records).setOnClickListener(this);
		// 清空聊天记录
		findViewById(R.id.group_clear_records).setOnClickListener(this);

		bt_exit = (Button) findViewById(R.id.btn_exit_grp);
		bt_del = (Button) findViewById(R.id.btn_exitdel_grp);

		// In demo mode initDataSource skips the branch that shows these buttons, so they stay
		// hidden.
		if (Config.isDemo()) {
			bt_del.setVisibility(View.GONE);
			bt_exit.setVisibility(View.GONE);
		}
		top_activity_name = (TextView) findViewById(R.id.top_activity_name);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("IM", "imgroupsettig activity onResume");
		// Events are received from here until onPause unregisters.
		EventBus.getDefault().register(this);
		// Rebuilding on every resume picks up membership changes made while away, for example
		// after returning from the member picker.
		initDataSource(mGroupId);
		// Coming back to the screen always leaves delete mode, and the title shows the member
		// count, e.g. 5 rows give a count of 5 in parentheses.
		mAdapter.isDeleteMode = false;
		mAdapter.notifyDataSetChanged();
		top_activity_name.setText("聊天信息(" + (null != mData ? mData.size() : 0) + ")");
	}

	private void initData() {
		mGroupId = getIntent().getStringExtra(INTENT_GROUP_ID);
		// The list starts empty; onResume fills it.
		mData = new ArrayList<IMGroupSettingActivity.GroupBean>();
		mAdapter = new GroupAdapter(this, mData);
		// The name "群聊" counts as an unset placeholder and is shown as "未命名", as it is in the
		// name-change handler.
		if (null != mGroup && !"群聊".equals(mGroup.getGroup_name())) {
			mGroupName.setText(mGroup.getGroup_name());
		} else {
			mGroupName.setText("未命名");
		}
		if (Config.isDemo()) {
			// In demo mode the shown name comes from the chat SDK's group nick instead of the map.
			EMContact group = EMGroupManager.getInstance().getGroup(mGroupId);
			mGroupName.setText(group.getNick());
		}
		mGridView.setAdapter(mAdapter);

		// A tap (an up with no move since the last up) on the grid leaves delete mode. Any move
		// marks the gesture as a drag, so lifting the finger after scrolling keeps delete mode.
		// Returning true consumes the events, so the grid does not handle them itself.
		mGridView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					isTouchMoving = true;
				}
				if (!isTouchMoving && (event.getAction() == MotionEvent.ACTION_UP)) {
					if (mAdapter.isDeleteMode) {
						mAdapter.isDeleteMode = false;
						mAdapter.notifyDataSetChanged();
						top_activity_name.setText("聊天信息(" + (null != mData ? mData.size() : 0) + ")");
					}

				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Reset on every up, so the next gesture starts out as a tap.
					isTouchMoving = false;
				}
				return true;
			}
		});

		RelativeLayout rl_show_group_name = (RelativeLayout) findViewById(R.id.rl_switch_groupname_mode);// 显示群成员昵称
		RelativeLayout rl_receive_working_condition = (RelativeLayout) findViewById(R.id.rl_switch_receive_working_condition);// 接收工况
		RelativeLayout rl_ahead_group = (RelativeLayout) findViewById(R.id.rl_switch_ahead_group);// 提前展示群消息
		RelativeLayout rl_block_group_msg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);// 屏蔽群消息
		TextView tv_search_chat_record = (TextView) findViewById(R.id.group_search_records);// 搜索聊天记录
		TextView tv_clear_chat_record = (TextView) findViewById(R.id.group_clear_records);// 清空聊天记录

		rl_show_group_name.setOnClickListener(this);
		rl_receive_working_condition.setOnClickListener(this);
		rl_ahead_group.setOnClickListener(this);
		rl_block_group_msg.setOnClickListener(this);
		tv_search_chat_record.setOnClickListener(this);
		tv_clear_chat_record.setOnClickListener(this);

	}

	/**
	 * Lighter refresh used after member add or remove events: it rebuilds the rows and the
	 * removable list only, and leaves the role lists and the buttons as they were.
	 */
	private void initGroupDataAndRefreshList(String groupId) {
		if (Config.isDemo()) {

			mData.clear();
			List<GroupBean> demodata = createUserList();
			// createUserList returns null when there are no friends, so an empty list is used in
			// its place.
			for (GroupBean g : demodata != null ? demodata : new ArrayList<GroupBean>()) {
				mData.add(g);
			}
		} else {
			if (null != mGroup) {
				Set<IMFriend> memberSet = mGroup.getMemberSet();
				mData.clear();
				for (IMFriend imf : memberSet) {
					GroupBean gb = new GroupBean();
					gb.setName(imf.getName());
					gb.setUserId(imf.getLoginId());
					gb.setUrl(imf.getHeadUrl());

					Log.i("IM", "group member: " + imf.getName());
					mData.add(gb);
				}
				if (!TextUtils.isEmpty(mGroup.getNon_fixed_members())) {
					// e.g. "u1,u2" becomes [u1, u2]; the result is a fixed-size list and is only
					// read afterwards.
					mRemoveableMemebers = Arrays.asList(mGroup.getNon_fixed_members().split(","));
				} else {
					mRemoveableMemebers = new ArrayList<String>();
				}
				mAdapter.notifyDataSetChanged();
				top_activity_name.setText("聊天信息(" + (null != mData ? mData.size() : 0) + ")");
			}
		}
	}

	/**
	 * Full rebuild: member rows, default flag, role lists and removable list, then the rename
	 * permission and the exit/dissolve button setup that depend on them.
	 */
	private void initDataSource(final String groupId) {
		if (Config.isDemo()) {

			mData.clear();
			List<GroupBean> demodata = createUserList();
			for (GroupBean g : demodata != null ? demodata : new ArrayList<GroupBean>()) {
				mData.add(g);
			}
		} else {
			if (null != mGroup) {
				Set<IMFriend> memberSet = mGroup.getMemberSet();
				mData.clear();
				for (IMFriend imf : memberSet) {
					GroupBean gb = new GroupBean();
					gb.setName(imf.getName());
					gb.setUserId(imf.getLoginId());
					gb.setUrl(imf.getHeadUrl());
					mData.add(gb);
				}
				isDefaultGroup = mGroup.isDefaultGroup();
				mGroupManagers.clear();
				mGroupCreates.clear();
				if (null != mGroup.getOwnerList()) {
					for (IMGroupInfo imgroupinfo : mGroup.getOwnerList()) {
						// Owner entries of type 1 are managers and of type 0 creators; any other
						// type is ignored.
						if (imgroupinfo.getType() == 1) {
							mGroupManagers.add(imgroupinfo.getOwner_id());
						} else if (imgroupinfo.getType() == 0) {
							mGroupCreates.add(imgroupinfo.getOwner_id());
						}
					}
				}
				if (!TextUtils.isEmpty(mGroup.getNon_fixed_members())) {
					mRemoveableMemebers = Arrays.asList(mGroup.getNon_fixed_members().split(","));
				} else {
					mRemoveableMemebers = new ArrayList<String>();
				}
				// Only managers of non-default groups get the rename listener and a right arrow
				// next to the name; setCompoundDrawables needs the bounds set first or the
				// drawable is not drawn.
				if (!isDefaultGroup && mGroupManagers.contains(mySelf_loginId)) {
					mRlGroupName.setOnClickListener(this);
					Drawable drawable = getResources().getDrawable(R.drawable.right_arrow_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					mGroupName.setCompoundDrawables(null, null, drawable, null);
				}
				isManager = (mGroupCreates.contains(mySelf_loginId) || mGroupManagers.contains(mySelf_loginId)) ? true
						: false;
				isNewer = mRemoveableMemebers.contains(mySelf_loginId);
				// The order of checks decides which button appears: a manager of a type-0 group
				// gets only dissolve, otherwise a non-fixed member gets only exit, and everyone
				// else gets neither. A manager who is also non-fixed in a type-0 group gets
				// dissolve.
				if (isManager && mGroup.getType() == 0) {
					bt_exit.setVisibility(View.GONE);
					bt_del.setVisibility(View.VISIBLE);
					bt_del.setOnClickListener(new OnClickListener() {
						Dialog mDialog;

						@Override
						public void onClick(View v) {
							Log.d("yanchao", "exit from group " + groupId);
							mDialog = new Dialog(mContext, R.style.DialogNoTitle);
							mDialog.setContentView(R.layout.single_messsage_with_two_button);
							((TextView) mDialog.findViewById(R.id.group_settings_message)).setText("确认要解散当前群吗？");
							mDialog.getWindow().findViewById(R.id.group_setting_dialog_cancel)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											mDialog.dismiss();
										}
									});
							mDialog.getWindow().findViewById(R.id.group_setting_dialog_ok)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											mDialog.dismiss();
											// The outcome comes back as a DestroyGroupMessage.
											GroupOperationHandler.delGroup(mContext, mGroupId);
										}
									});
							mDialog.show();
						}
					});
				} else if (isNewer) {
					bt_exit.setVisibility(View.VISIBLE);
					bt_del.setVisibility(View.GONE);
					bt_exit.setOnClickListener(new OnClickListener() {
						Dialog mDialog;

						@Override
						public void onClick(View v) {
							Log.d("yanchao", "exit from group " + groupId);
							mDialog = new Dialog(mContext, R.style.DialogNoTitle);
							mDialog.setContentView(R.layout.single_messsage_with_two_button);
							((TextView) mDialog.findViewById(R.id.group_settings_message)).setText("确认要退出当前群吗？");
							mDialog.getWindow().findViewById(R.id.group_setting_dialog_cancel)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											mDialog.dismiss();
										}
									});
							mDialog.getWindow().findViewById(R.id.group_setting_dialog_ok)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											mDialog.dismiss();
											// The user's own id plus a trailing comma uses the
											// same id-list format as the delete badge; the outcome
											// comes back as an RMGroupMemberMessage.
											GroupOperationHandler.delGroupMembers(mContext, mGroupId,
													PersistentSharedConfig.AccountInfo.getImLoginId() + ",", true);
										}
									});
							mDialog.show();
						}
					});
				} else {
					bt_exit.setVisibility(View.GONE);
					bt_del.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Status 0 opens a progress dialog, 1 refreshes the grid and closes it, 2 or 3 close it and
	 * show a failure toast; events for other groups are ignored.
	 */
	public void onEventMainThread(NewGroupMemberMessage msg) {
		Log.d("yanchao", "NewGroupMemberMessage=" + msg.getGroupName() + "  " + msg.getStatus());
		if (mGroupId.equals(msg.getGroupId())) {
			if (msg.getStatus() == 0) {
				Log.d("yanchao", "NewGroupMemberMessage:process");
				AlertDialogWidget
						.getInstance(this)
						.createProgressDialog(getString(R.string.common_please_later), "正在添加成员...");
			} else if (msg.getStatus() == 1) {
				Log.d("yanchao", "NewGroupMemberMessage:SUCCESS");
				initGroupDataAndRefreshList(mGroupId);
				dismissProgressDialog();
			} else if (msg.getStatus() == 2
					|| msg.getStatus() == 3) {
				Log.d("yanchao", "NewGroupMemberMessage:fail");
				dismissProgressDialog();
				Toast.makeText(mContext, "添加成员失败，请检测网络状态", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Not filtered by group id, so removal events for any group drive this screen's dialog; status
	 * 3 closes the dialog with no toast.
	 */
	public void onEventMainThread(RMGroupMemberMessage msg) {
		if (msg.getStatus() == 0) {
			AlertDialogWidget.getInstance(this)
					.createProgressDialog(getString(R.string.common_please_later), "正在删除成员...");
			AlertDialogWidget.getInstance(this).setCancelable(true);
		} else if (msg.getStatus() == 1) {
			initGroupDataAndRefreshList(mGroupId);
			dismissProgressDialog();
		} else if (msg.getStatus() == 2) {
			dismissProgressDialog();
			Toast.makeText(mContext, "删除成员失败，请检测网络状态", Toast.LENGTH_LONG).show();
		} else if (msg.getStatus() == 3) {
			dismissProgressDialog();
		}
	}

	/**
	 * After a failure (status 2) the group is read again from the map; in every case the name
	 * label is redrawn with the same placeholder rule as initData.
	 */
	public void onEventMainThread(NewGroupNameMessage msg) {
		if (mGroupId.equals(msg.getGroupId())) {
			Log.d("IM", "NewGroupNameMessage: " + mGroup.getGroup_name());
			if (msg.getStatus() == 2) {
				Toast.makeText(this, "网络不给力，修改群名称失败！", Toast.LENGTH_LONG).show();
				mGroup = SOSApplication.getInstance().getGroupMap().get(mGroupId);
			}
			if (null != mGroup && !"群聊".equals(mGroup.getGroup_name())) {
				mGroupName.setText(mGroup.getGroup_name());
			} else {
				mGroupName.setText("未命名");
			}
		}
	}

	/**
	 * Success closes the open chat screen too, since that group no longer exists, and then this
	 * one; status 0 shows a cancelable progress dialog.
	 */
	public void onEventMainThread(DestroyGroupMessage msg) {
		if (mGroupId.equals(msg.getGroupId())) {
			if (msg.getStatus() == 1) {
				dismissProgressDialog();
				if (null != ChatActivity.instance) {
					ChatActivity.instance.finish();
				}
				finish();
			} else if (msg.getStatus() == 0) {
				Log.d("destroygroup", "onEventMainThread@IMGroupSettingActivity  HTTP_SEND_SEND");
				AlertDialogWidget.getInstance(this)
						.createProgressDialog(getString(R.string.common_please_later), "正在请求解散群组...");
				AlertDialogWidget.getInstance(this).setCancelable(true);
			} else if (msg.getStatus() == 2) {
				Log.d("destroygroup", "onEventMainThread@IMGroupSettingActivity HTTP_SEND_FAIL ");
				dismissProgressDialog();
				Toast.makeText(this, "解散群组失败，请检查网络", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Stamps the group with the current time in milliseconds, puts it back into the map and writes
	 * it to the database only if a row already exists.
	 */
	private void updateGroupTime() {
		if (null != mGroup) {
			long time = System.currentTimeMillis();
			mGroup.setUpdateon(time);
			SOSApplication.getInstance().getGroupMap().put(mGroupId, mGroup);
			new IMGroup.GroupDao(this).updateIfExist(mGroup);
			Log.i("IM", "------update group " + mGroupId + " time: " + time);
		}
	}

	/**
	 * Grid of member cells followed by an optional add cell and an optional remove cell; it reads
	 * the activity's role fields directly, so the counts follow the latest initDataSource.
	 */
	class GroupAdapter extends BaseAdapter {
		private Context mContext;
		public List<GroupBean> gbData;
		private List<DisplayImageOptions> mOptions;
		/**
		 * When true, removable members who are not managers show a delete badge; the remove cell
		 * toggles it, and resume and a plain tap reset it.
		 */
		public boolean isDeleteMode;

		public class ViewHolder {
			ImageView ivPic;
			TextView tvName;

		}

		public GroupAdapter(Context context, List<GroupBean> data) {
			this.mContext = context;
			this.gbData = data;
			mOptions = ImageOptionsFactory.getMessageHeadOptions(6);
			isDeleteMode = false;
		}

		@Override
		public int getCount() {
			// Example with 4 members: a default group gives 4 cells, a manager with removable
			// members gives 6 (add and remove), and any other case gives 5 (add only); a null list
			// gives 0, 2 or 1.
			return isDefaultGroup ? (gbData == null ? 0 : gbData.size()) : isManager && mRemoveableMemebers.size() > 0 ? (gbData == null ? 2
					: gbData.size() + 2) : (gbData == null ? 1 : gbData.size() + 1);
		}

		@Override
		public GroupBean getItem(int position) {
			// gbData and mData are the same list, so either one gives the same row.
			return gbData == null ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public List<GroupBean> getData() {
			return gbData;
		}

		public void clear() {
			if (gbData != null) {
				gbData.clear();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflated views are reused through the holder, so every branch below must reset the
			// badge and the click listener that a previous cell may have set.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grid, null);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			LinearLayout button = (LinearLayout) convertView.findViewById(R.id.button_avatar);

			// The add cell is second to last for managers with removable members and last for
			// everyone else.
			if (!isDefaultGroup && isManager && mRemoveableMemebers.size() > 0 && position == getCount() - 2
					|| !isDefaultGroup && !(isManager && mRemoveableMemebers.size() > 0) && position == getCount() - 1) {
				// 添加群组成员按钮
				Log.i("IM", "plus");
				// With 4 members and 6 cells, position 4 is the add cell and 5 the remove cell;
				// with 5 cells, position 4 is the add cell.
				holder.tvName.setText("");
				holder.ivPic.setImageResource(R.drawable.btn_add_group);
				if (Config.isDemo()) {
					holder.ivPic.setVisibility(View.GONE);
				}

				// The badge is hidden because this view may be a reused member cell that showed
				// one.
				convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IMGroupSettingActivity.this, GroupMemberSelectActivity.class);
						intent.putExtra("group_id", mGroupId);
						intent.putExtra("action", "addGroupMember");
						// The picker's chosen ids come back in onActivityResult under
						// "newmembers".
						startActivityForResult(intent, REQUEST_CODE_ADD_USER);
					}
				});
			} else if (!isDefaultGroup && isManager && position == getCount() - 1) {
				// 最后一个item，减人按钮
				Log.i("IM", "minus");
				holder.tvName.setText("");
				holder.ivPic.setImageResource(R.drawable.btn_reduce_group);
				convertView.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);

				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each press of the remove cell flips delete mode and redraws every cell,
						// which shows or hides the badges.
						isDeleteMode = !isDeleteMode;
						notifyDataSetChanged();
						top_activity_name.setText("聊天信息(" + (null != mData ? mData.size() : 0) + ")");
					}
				});
			} else {
				// Positions below the member count are member indices, since the extra cells
				// always come after the members.
				final GroupBean data = gbData.get(position);
				final String userId = data.getUserId();
				String headUrl = null;

				headUrl = SplashUtils.getImageUrl(data.getUrl());
				SOSApplication.getGlobalImageLoader().displayImage(headUrl, holder.ivPic,
						mOptions.get(ImTools.getIdentifier(userId) % 6));
				holder.tvName.setText(data.getName());
				if (isDeleteMode) {
					// No badge for fixed members (those not in the removable list) or for
					// managers; e.g. a removable manager still gets none.
					if ((null != mRemoveableMemebers && !mRemoveableMemebers.contains(data.getUserId()))
							|| (null != mGroupManagers && mGroupManagers.contains(data.getUserId()))) {
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					} else {
						ImageView deleteButton = (ImageView) convertView.findViewById(R.id.badge_delete);
						deleteButton.setVisibility(View.VISIBLE);
						deleteButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removes just this member, sent as its id plus a trailing comma;
								// the outcome comes back as an RMGroupMemberMessage.
								GroupOperationHandler.delGroupMembers(mContext, mGroupId, data.getUserId() + ",", false);
							}
						});
					}
				} else {
					convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				}

				convertView.setVisibility(View.VISIBLE);

				// Tapping a member opens their contact info, in delete mode as well.
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(IMGroupSettingActivity.this, ContactInfoActivity.class);
						intent.putExtra("im_contact_id", userId);
						startActivity(intent);
					}
				});

			}
			return convertView;
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.top_left_text:

			finish();
			break;
		case R.id.rl_switch_block_groupmsg:// 屏蔽群消息
			if (null != mGroup && mGroup.getGroup_info() != null) {
				GroupSettings gs = mGroup.getGroup_info();
				// Each toggle redraws the icons first and then passes the new value to the
				// matching GroupSettings switch method.
				if (gs.isIs_nodisturbing()) {
					findViewById(R.id.iv_hide_block_groupmsg).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_show_block_groupmsg).setVisibility(View.GONE);
					gs.switchNodisturb(this, false);
				} else {
					findViewById(R.id.iv_hide_block_groupmsg).setVisibility(View.GONE);
					findViewById(R.id.iv_show_block_groupmsg).setVisibility(View.VISIBLE);
					gs.switchNodisturb(this, true);
				}

			}
			break;
		case R.id.rl_group_name:
			if (!Config.isDemo()) {
				if (null != mGroup) {
					final Dialog mDialog = new Dialog(this, R.style.DialogNoTitle);
					mDialog.setContentView(R.layout.single_messsage_with_two_button_and_edittext);
					final EditText et_change_value = (EditText) mDialog.getWindow().findViewById(
							R.id.group_change_value);

					// The placeholder name starts an empty field; otherwise the current name is
					// filled in with the cursor at its end.
					if ("群聊".equals(mGroup.getGroup_name())) {
						et_change_value.setText("");
					} else {
						et_change_value.setText(mGroupName.getText());
						et_change_value.setSelection(mGroupName.getText().length());
					}

					mDialog.getWindow().findViewById(R.id.group_setting_dialog_ok)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (et_change_value.getText() != null) {
										// Empty input shows a toast and keeps the dialog open; an
										// unchanged name just closes it; the reserved "群聊" shows a
										// toast and keeps it open.
										String name = et_change_value.getText().toString().trim();
										if (TextUtils.isEmpty(name)) {
											Toast.makeText(mContext, "群名称不能为空", Toast.LENGTH_SHORT).show();
											return;
										} else if (mGroupName.getText().toString().equals(name)) {
											mDialog.dismiss();
											return;
										} else if (name.equals("群聊")) {
											Toast.makeText(mContext, "群聊是保留名字，请设置其他群名称", Toast.LENGTH_SHORT).show();
											return;
										}
										// The label and the map are updated before the server
										// answers; a failure arrives later as a
										// NewGroupNameMessage with status 2.
										mGroupName.setText(name);
										GroupOperationHandler.changeGroupName(mContext, mGroupId, name);
										Map<String, IMGroup> groupMap = SOSApplication.getInstance().getGroupMap();
										if (groupMap != null) {
											IMGroup g = groupMap.get(mGroupId);
											g.setGroup_name(name);
											g.setUpdateon(System.currentTimeMillis());
											SOSApplication.getInstance().setGroupMap(groupMap);
										}
									}
									mDialog.dismiss();
								}
							});

					mDialog.getWindow().findViewById(R.id.group_setting_dialog_cancel)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									mDialog.dismiss();
								}
							});
					mDialog.show();

					// Delayed by 300 ms so that focus and the keyboard request happen after the
					// dialog has been shown.
					et_change_value.postDelayed(new Runnable() {

						@Override
						public void run() {
							et_change_value.requestFocus();
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(et_change_value, InputMethodManager.SHOW_IMPLICIT);
						}
					}, 300);
				}
			}
			break;
		case R.id.rl_switch_groupname_mode:// 显示群成员昵称
			if (null != mGroup && mGroup.getGroup_info() != null) {
				GroupSettings gs = mGroup.getGroup_info();
				if (mGroup.getGroup_info().isIs_show_group_memuser_name()) {

					findViewById(R.id.iv_hide_groupname).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_show_groupname).setVisibility(View.GONE);

					gs.switchShowName(this, false);

				} else {

					findViewById(R.id.iv_hide_groupname).setVisibility(View.GONE);
					findViewById(R.id.iv_show_groupname).setVisibility(View.VISIBLE);

					gs.switchShowName(this, true);

				}

			}
			break;
		case R.id.rl_switch_receive_working_condition:// 接收工况
			if (null != mGroup && mGroup.getGroup_info() != null) {
				GroupSettings gs = mGroup.getGroup_info();
				if (!gs.isReceive_work_state()) {

					findViewById(R.id.iv_hide_working_condition).setVisibility(View.GONE);
					findViewById(R.id.iv_show_working_condition).setVisibility(View.VISIBLE);
					gs.switchReceiveWorkState(this, true);

				} else {

					findViewById(R.id.iv_hide_working_condition).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_show_working_condition).setVisibility(View.GONE);
					gs.switchReceiveWorkState(this, false);
				}
			}
			break;
		case R.id.rl_switch_ahead_group:// 提前展示群消息
			if (null != mGroup && mGroup.getGroup_info() != null) {
				GroupSettings gs = mGroup.getGroup_info();
				if (gs.isIs_top()) {

					findViewById(R.id.iv_hide_ahead).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_show_ahead).setVisibility(View.GONE);
					gs.switchTop(this, false);

				} else {
					findViewById(R.id.iv_hide_ahead).setVisibility(View.GONE);
					findViewById(R.id.iv_show_ahead).setVisibility(View.VISIBLE);
					gs.switchTop(this, true);

				}
			}

			break;
		case R.id.group_search_records:// 搜索聊天记录
			Intent intent = new Intent(this, SearchRecordActivity.class);
			intent.putExtra("id", mGroupId);
			startActivity(intent);
			break;
		case R.id.group_clear_records:// 清空聊天记录
			final Dialog mDialog = new Dialog(this, R.style.DialogNoTitle);
			mDialog.setContentView(R.layout.single_messsage_with_two_button);

			mDialog.getWindow().findViewById(R.id.group_setting_dialog_cancel).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});

			mDialog.getWindow().findViewById(R.id.group_setting_dialog_ok).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// Clears the SDK's stored conversation for this group, then leaves the screen.
					EMChatManager.getInstance().clearConversation(mGroupId);
					finish();
				}
			});

			mDialog.show();
			break;

		default:
			break;
		}

	}

	/**
	 * Set by the grid's touch listener on a move and cleared on every up; it tells a tap from a
	 * drag.
	 */
	private boolean isTouchMoving;

	/**
	 * 供demo使用：创建用户列表
	 */
	private List<GroupBean> createUserList() {
		// Demo helper building rows from all stored friends; it returns null, not an empty list,
		// when there are none.
		List<GroupBean> beanList = new ArrayList<GroupBean>();
		IMFriend.IMFriendDao friendDao = new IMFriend.IMFriendDao(this);
		List<IMFriend> contactList = friendDao.getAllFriends();
		if (contactList == null || contactList.size() == 0) {
			beanList = null;
		} else {
			for (int i = 0; i < contactList.size(); i++) {
				GroupBean c = new GroupBean();
				c.setUserId(contactList.get(i).getLoginId());
				c.setName(contactList.get(i).getName());
				c.setUrl(contactList.get(i).getHeadUrl());
				beanList.add(c);
			}
		}
		return beanList;
	}

	/**
	 * Row model for one grid member: display name, avatar URL and login id.
	 */
	private class GroupBean {
		private String name;
		private String url;
		private String userId;

		public GroupBean() {

		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still open for this activity so it does not outlive the
		// screen.
		dismissProgressDialog();
	}

	private void dismissProgressDialog() {
		AlertDialogWidget.getInstance(this).dismissProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_ADD_USER:// 添加群成员
			// No result intent comes back, e.g. when the picker is left without choosing, so
			// nothing is sent.
			if (data == null) {
				break;
			}
			String members = data.getStringExtra("newmembers");
			// Only a non-empty id string starts the add request; its progress and result come back
			// as NewGroupMemberMessage events.
			if (members.length() > 0) {
				Log.d("yanchao", "NewGroupMemberMessage:process");
				AlertDialogWidget
						.getInstance(this)
						.createProgressDialog(getString(R.string.common_please_later), "正在处理...");
				GroupOperationHandler.addGroupMembers(this, mGroupId, members);
			}

			break;
		default:
			break;
		}
	}
}
