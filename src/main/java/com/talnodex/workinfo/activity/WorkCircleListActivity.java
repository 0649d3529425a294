/*
 * Shows the work-status feed: a pull-to-refresh list with a profile header, likes, comments, and
 * posting of new statuses. onCreate builds the views, then initData creates UIHandler and a
 * WorkInfoHandler and asks it for database and server data. WorkInfoHandler reports back through
 * onHandlerListener, which forwards each Message to UIHandler. UIHandler routes it by msg.what to
 * refresh, loadMore, refreshFromDB, loadComment or loadFail, and each of these rewrites mDataList
 * and the adapter. A like or comment is added to the row recorded in mPosition, shown at once, and
 * then sent through WorkInfoHandler.
 */
package com.talnodex.workinfo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.IMWorkPersonalActivity;
import com.talnodex.activity.IMWorkSendMessageActivity;
import com.talnodex.application.SOSApplication;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.server.BaseHandler;
import com.talnodex.user.UserInfo;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.ImTools;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.Tools;
import com.talnodex.widget.CommentPop;
import com.talnodex.widget.MyDialog;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;
import com.talnodex.workinfo.adapter.WorkCircleListAdapter;
import com.talnodex.workinfo.engin.WorkInfoHandler;
import com.talnodex.dao.IMWorkComment;
import com.talnodex.workinfo.entity.WorkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作动态首页
 */
public class WorkCircleListActivity extends Activity 
implements View.OnClickListener, WorkCircleListAdapter.IWorkAdapterOnclickListener, CommentPop.OnCommentPopClickListener,
MyDialog.MyDialogListener, View.OnLongClickListener,  BaseHandler.IHandlerListener ,LoadMoreListView.OnMoreRefreshListener
,PtrFrameLayout.OnPtrRefreshListener{
	/** TAG */
	private static final String TAG = "WorkCircleListActivity";
	/**判断列表是否滑动  */
	private boolean mScrollFlag;
	/**手机摄影和相册截取的结果*/
	public static final int REQUEST_SEND_MESSAGE = 100;  
	/** 发状态返回的intent message内容*/
	public static final String RESULT_INTENT_TEXT = "result_intent_text";
	/** 发状态返回的intent userId内容*/
	public static final String RESULT_INTENT_USERID = "result_intent_userId";
	/** 发状态返回的intent id内容*/
	public static final String RESULT_INTENT_ID = "result_intent_id";
	/** 发状态返回的intent path内容*/
	public static final String RESULT_INTENT_PATH = "result_intent_path";
	/** 用户数据库获取 */
	private IMFriend mUserInfo;
	/** 所有数据源集合 */
	private List<WorkInfo> mDataList = new ArrayList<WorkInfo>();
	/** PullToRefreshListView */
	private PtrClassicDefaultFrameLayout mListView_ptr;
	/** ListView 引用 */
	private ClassicLoadMoreListView mListView;
	/** 转圈加载视图 */
	private LinearLayout mLlLoading;
	/** 适配器 */
	private WorkCircleListAdapter mAdapter;
	/** Dialog视图 */
	private MyDialog mDialog;
	/** popup 视图 */
	private CommentPop mPop;
	/** 头部姓名,部门 */
	private TextView mTvHeadName,mTvHeadDepartment;
	/** Listview headview icon */
	private ImageView mIvIcon;
	/**DialogView上的3个按钮*/
	int[] mDialogBtnId = {R.id.btn_take_photo,R.id.btn_pick_photo, R.id.btn_cancel};
	/** 当前操作的消息item position */
	private int mPosition;
	/**
	 * Loads feed data from the local database and the server. Results come back through
	 * onHandlerListener, not as return values.
	 */
	private WorkInfoHandler mWorkInfoHandler;
	/** 评论输入区域 */
	private RelativeLayout mLlComment;
	/** 评论编辑输入框 */
	private EditText mEditText;
	/**
	 * Bound to the main looper because it is created in onCreate, so list updates run on the UI
	 * thread whatever thread WorkInfoHandler calls back on.
	 */
	private UIHandler mHandler;
	/**ListView的HeadView*/
	private View mHeadView;
	/*列表显示的最后一个itemPosition*/
	private int mLastVisibleItemPosition;

	/**
	 * The init order matters. mHeadView must exist before initListView adds it as a header, and
	 * mListView must exist before initData sets the adapter on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_work);
		initTopView();
		initCommentView();
		initHeaderView();
		initListView();
		initView();
		initData();
	}
	/**
	 * 初始化Listview的Header
	 */
	private void initHeaderView() {
		// Inflated without a parent; initListView attaches it to the list as a header row.
		mHeadView = LayoutInflater.from(this).inflate(R.layout.layout_im_work_list_head, null);
		mIvIcon = (ImageView)mHeadView.findViewById(R.id.btn_im_work_icon);
		mTvHeadName = (TextView)mHeadView.findViewById(R.id.tv_head_name);
		mTvHeadDepartment = (TextView)mHeadView.findViewById(R.id.tv_head_department);
		mIvIcon.setOnClickListener(this);
			// The header uses two lookups. The account id from PersistentSharedConfig fills the
			// name, department and avatar. The IM login id fetches mUserInfo from the application
			// friend map, and that may be null, which is why the like, comment and post code
			// checks it.
			String userId = PersistentSharedConfig.getUserId(this);

			UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(this);
			UserInfo userInfo = dao.getUserInfoByAccount(userId);

			String imId = PersistentSharedConfig.AccountInfo.getImLoginId();
			mUserInfo = SOSApplication.getInstance().getFriendMap().get(imId);

			// The avatar is only requested when the URL is non-empty. The placeholder is chosen by
			// getIdentifier(userId) % 6; for example, an identifier of 13 gives index 1 of
			// default_round_heads.
			String absPath = SplashUtils.getImageUrl(userInfo.getHeaderUrl());
			if (!TextUtils.isEmpty(absPath)) {
				SOSApplication.getGlobalImageLoader().displayImage(absPath, mIvIcon,
						ImageOptionsFactory.getCircleBitmapOption(Tools.dip2px(WorkCircleListActivity.this, 90),
								ImTools.default_round_heads[ImTools.getIdentifier(userId) % 6]));
			}

			mTvHeadName.setText(userInfo.getEmpName());
			mTvHeadDepartment.setText(userInfo.getDptName());
	}
	/**
	 *  加载LIstView
	 */
	private void initListView() {
		mListView_ptr = (PtrClassicDefaultFrameLayout)this.findViewById(R.id.ptr_im_work_info);
		mListView = (ClassicLoadMoreListView)this.findViewById(R.id.lv_im_work_info);
		// The header is added before initData calls setAdapter; older ListView versions reject
		// addHeaderView after an adapter is set.
		mListView.addHeaderView(mHeadView);
		mListView_ptr.setOnRefreshListener(this);
		mListView.setOnMoreRefreshListener(this);
		mListView.setVisibility(View.VISIBLE);
	}
	
	private void initView() {
		mLlLoading = (LinearLayout)this.findViewById(R.id.ll_loading);
		// Popup clicks come back to onClickPopListener.
		mPop = new CommentPop(this, this);
	}
	
	/***
	 * 初始化Comment View
	 */
	private void initCommentView() {
		mLlComment = (RelativeLayout)this.findViewById(R.id.ll_im_work_comment);
		mEditText = (EditText)this.findViewById(R.id.et_im_work_comment);
		this.findViewById(R.id.btn_im_work_send).setOnClickListener(this);
	}
	

	/**
	 * 初始化顶部 View
	 */
	private void initTopView() {
		this.findViewById(R.id.top_left_text).setOnClickListener(this);
		ImageView ivTopRight = (ImageView) this.findViewById(R.id.top_right);
		ivTopRight.setOnClickListener(this);
		ivTopRight.setOnLongClickListener(this);
	}

	
	/**
	 *  初始化需要的数据
	 */
	private void initData() {
		// mHandler must exist before the loads start, because every result reaches the list
		// through onHandlerListener and mHandler.
		mHandler = new UIHandler(this);
		mWorkInfoHandler = new WorkInfoHandler(getApplicationContext(), this);
		mWorkInfoHandler.setmHandlerListener(this);
		// Both sources are asked for data. The database answer arrives as HANDLER_REFRESH_DB and
		// replaces the list. The server answer arrives as HANDLER_NEW_DATA and replaces it again
		// only if non-empty.
		mWorkInfoHandler.loadDataFromDB(null);
		mWorkInfoHandler.loadNewDataFromServe(0, null);
		// The adapter starts with the current list object; later loads hand it the new list
		// through setData.
		mAdapter = new WorkCircleListAdapter(WorkCircleListActivity.this, mDataList);
		mAdapter.adapterListener(this);
		mListView.setAdapter(mAdapter);
		
		
		// Load-more stays off while the list is empty, because onMoreRefresh reads the last row's
		// createTime. refreshFromDB and refresh switch it on once rows exist.
		if(mDataList == null || mDataList.size() == 0){
			mListView.setPullLoadEnable(false);
		}else{
			mListView.setPullLoadEnable(true);
		}
	}
	
	
	/** 图片浏览
	 * @param position 浏览图片的索引
	 * @param urls 浏览的图片地址
	 */
	private void imageBrower(int position, String[] urls) {
		// ImagePagerActivity opens at image_index; isDelete false opens the pager with deletion
		// off.
		Intent intent = new Intent(WorkCircleListActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		intent.putExtra("isDelete", false);
		startActivity(intent);
	}

	/**
	 * 跳转到个人页面
	 * @param id 用户id
	 */
	private void jump2Personal(String id) {
		Intent personal = new Intent(WorkCircleListActivity.this, IMWorkPersonalActivity.class);
		personal.putExtra("intent_user_id", id);
		startActivity(personal);
	}
	
	/**
	 * Adds a like only, never removes one. It first scans the row's likes for the current user id,
	 * taken from mUserInfo or else the IM login id. If the user is found, nothing happens.
	 * Otherwise the like is appended and shown at once, then sent to the server.
	 */
	private void sendFabulous() {
		WorkInfo data = mDataList.get(mPosition);
		List<IMWorkComment> fabulousList = data.fabulous;

		boolean isFabulous = false;
		String userId;
		if(mUserInfo != null){
			userId = mUserInfo.getLoginId();
		}else{
			userId = PersistentSharedConfig.AccountInfo.getImLoginId();
		}

		if(fabulousList != null && !fabulousList.isEmpty()){
			int len = fabulousList.size();
			for (int i = 0; i < len; i++) {
				IMWorkComment comment = fabulousList.get(i);
				String id = comment.getUserId();
				// userId is the receiver, so a like entry with a null user id simply does not
				// match.
				if(userId.equals(id)){
					isFabulous = true;
					break;
				}
			}
		}

		if (!isFabulous) {
			// Likes use type "1"; sendComment builds text comments with type "2".
			IMWorkComment comment = buildComment("1", "");
			mDataList.get(mPosition).fabulous.add(comment);
			mAdapter.notifyDataSetChanged();
			mWorkInfoHandler.sendComment(comment, data);
		}
	}
	
	/**
	 * Builds a comment stamped with the current time. The nickname comes from mUserInfo when
	 * present. The user id always ends up as the IM login id, since the later setUserId call
	 * overwrites the earlier one.
	 */
	private IMWorkComment buildComment(String type,String txt){
		IMWorkComment comment = new  IMWorkComment();
		if(mUserInfo != null){
			comment.setNickname(mUserInfo.getName());
			comment.setUserId(mUserInfo.getLoginId());
		}
		comment.setTime(System.currentTimeMillis());
		comment.setType(type);
		comment.setMessage(txt);
		comment.setUserId(PersistentSharedConfig.AccountInfo.getImLoginId());
		return comment;
	}
	
	/**
	 * 发表评论
	 */
	private void sendComment() {
		// mPosition was set by onItemCommentClick when the popup opened, so the comment goes to
		// that row. The text is used exactly as typed.
		WorkInfo data  = mDataList.get(mPosition);
		String msg = mEditText.getText().toString();
		IMWorkComment comment = buildComment("2", msg);
		mDataList.get(mPosition).comment.add(comment);
		mAdapter.notifyDataSetChanged();
		// Cleared only after the text has been copied into the comment, so the next comment starts
		// empty.
		mEditText.setText("");
		mWorkInfoHandler.sendComment(comment,data);

	}
	
	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive.
	 * Messages that arrive after it is collected are dropped.
	 */
	private static class UIHandler extends Handler{
		
		private WeakReference<WorkCircleListActivity> mContext;
			
		public UIHandler(WorkCircleListActivity context){
			mContext = new WeakReference<WorkCircleListActivity>(context);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			WorkCircleListActivity activity = mContext.get();
			if(activity == null){
				return;
			}
			switch (msg.what) {
			case WorkInfoHandler.HANDLER_NEW_DATA:/*最新数据加载成功*/
				activity.refresh(msg);
				break;
			case WorkInfoHandler.HANDLER_LOAD_MORE:/*滑动加载更多数据*/
				activity.loadMore(msg);
				break;
			case WorkInfoHandler.HANDLER_REFRESH_DB:/*本地数据库数据加载成功*/
				activity.refreshFromDB(msg);
				break;
			case WorkInfoHandler.HANDLER_LOAD_COMMENT:/*评论加载成功*/
				activity.loadComment(msg);
				break;
			case WorkInfoHandler.HANDLER_FIAL:/*加载最新数据或更多数据失败*/
				activity.loadFail();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Handles the result of the send-status screen; resultCode is not examined, only whether data
	 * is non-null. The returned fields become a new WorkInfo built locally, so the post shows
	 * without waiting for a reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case  REQUEST_SEND_MESSAGE://接收发状态页或拍照回传参数
			if(data != null){
				String text = data.getStringExtra(RESULT_INTENT_TEXT);
				String userId = data.getStringExtra(RESULT_INTENT_USERID);
				String id = data.getStringExtra(RESULT_INTENT_ID);
				ArrayList<String> filePaths = data.getStringArrayListExtra(RESULT_INTENT_PATH);
				for (int i = 0; i < filePaths.size(); i++) {
					String path = filePaths.get(i);
					path = "file:///" + path;
					filePaths.set(i, path);
				}
				WorkInfo info = new WorkInfo();
				info.userId = userId;
				info.id = id;
				info.message = text;
				info.picPath = filePaths;
				info.type = "7";
				info.createTime = System.currentTimeMillis();
				info.updateTime = System.currentTimeMillis();
				//此处设置头像
				if(mUserInfo != null){
					info.avatar = mUserInfo.getHeadUrl();
					info.nickname = mUserInfo.getName();
				}
				// Inserted at index 0 so the new post appears first.
				mDataList.add(0,info);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
		
	}
	
	/** 发状态Dialog*/
	private void sendMessageDialog() {
		// The dialog is built once, on first use, then reused. It sits at the bottom of the
		// screen, with the window behind dimmed to 0.5.
		if (mDialog == null) {
			mDialog = new MyDialog(this, R.layout.dialog_im_work_sendmessage, mDialogBtnId,R.style.FullDialogStyle);
			mDialog.setListener(this);
			WindowManager m = getWindowManager();
			m.getDefaultDisplay();
			WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
			p.alpha = 1.0f;//透明度
			p.dimAmount = 0.5f;//遮罩层灰度
			mDialog.getWindow().setGravity(Gravity.BOTTOM);
			mDialog.getWindow().setAttributes(p);
			mDialog.setAnim(R.style.DialogAnimation);
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the keyboard and slides the comment bar away before sending, so the bar is gone
		// when the list redraws with the new comment.
		case R.id.btn_im_work_send:/*从评论旁边的button，发送评论*/
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	         /*隐藏软键盘*/
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
	        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
	        mLlComment.startAnimation(anim);
	        mLlComment.setVisibility(View.GONE);
			sendComment();
			break;
		case R.id.top_left_text:/*返回键*/
			finish();
			break;
		case R.id.top_right:/*右上角“+”号点击*/
			sendMessageDialog();
			break;
		case R.id.btn_im_work_icon://Header
			jump2Personal(PersistentSharedConfig.AccountInfo.getImLoginId());//跳转个人信息页面
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()){
		// Long press skips the dialog and opens the send screen in mode 0, next to the dialog's
		// camera mode 1 and album mode 2. The result returns to onActivityResult.
		case R.id.top_right:/*右上角“+”长按进入发送状态界面*/
			Intent create = new Intent(this, IMWorkSendMessageActivity.class);
			create.putExtra("intent_start_mode", 0);
			startActivityForResult(create,REQUEST_SEND_MESSAGE);
			break;
		}
		// Returning true consumes the long press, so the view's click does not fire on release.
		return true;
		
	}
	
	@Override
	public void onItemCommentClick(int position, View v) {
		// Records the row the popup acts on; sendFabulous and sendComment both read mPosition
		// later.
		mPosition = position;
		mPop.showPopupWindow(v);
	}

	@Override
	public void onItemPicClick(int itemPosition,AdapterView<?> parent, View v,
			int position, long arg3) {
		// itemPosition picks the feed row; position is the tapped picture inside that row and
		// becomes the pager's start index.
		List<String> picPath = mDataList.get(itemPosition).picPath;
		
		if(picPath != null && !picPath.isEmpty()){
			String[] urls = new String[picPath.size()];
			int length = picPath.size();
			for (int i = 0; i < length; i++) {
				urls[i] = picPath.get(i);
			}
			imageBrower(position, urls);
		}
		
	}
	
	@Override
	public void onItemUserClick(int position, View v) {
		WorkInfo hit = this.mDataList.get(position);
		jump2Personal(hit.userId);
	}
	
	@Override
	public void showDetail(int position) {
		// Out-of-range positions and null rows are ignored instead of opening the detail page.
		if (mDataList != null && !mDataList.isEmpty() && 
				position >= 0 && position < mDataList.size()) {
			WorkInfo workInfo = mDataList.get(position);
			if (workInfo != null) {
				// WorkInfo travels as a Parcelable extra, which WorkInfoDetailActivity reads back.
				Intent intent = WorkInfoDetailActivity.createIntent(this, workInfo);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public void onClickPopListener(View v) {
		switch (v.getId()) {
		case R.id.btn_pop_comment_fabulous:
			mPop.popDismiss();
			sendFabulous();
			break;
		case R.id.btn_pop_comment_comment:
			// Opens the comment bar with focus and keyboard. The comment itself is sent later by
			// btn_im_work_send.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			mLlComment.setVisibility(View.VISIBLE);
			mEditText.requestFocus();
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
			mLlComment.startAnimation(anim);
			mPop.popDismiss();
		default:
			break;
		}
		
	}
	
	@Override
	public void onDialogClickListener(View v) {
		// Every dialog button dismisses the dialog, including cancel, which starts nothing.
		int id = v.getId();
		Intent intent = new Intent(this,IMWorkSendMessageActivity.class);
		switch (id) {
		case R.id.btn_take_photo:/*点击拍照进入发送动态界面*/
			intent.putExtra("intent_start_mode", 1);
			startActivityForResult(intent,REQUEST_SEND_MESSAGE);
			break;
		case R.id.btn_pick_photo:/*相册选择图片，进入发送动态界面*/
			intent.putExtra("intent_start_mode", 2);
			startActivityForResult(intent,REQUEST_SEND_MESSAGE);
			break;
		}
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
		
	
	@Override
	public <T> void onHandlerListener(T model) {
		mHandler.sendMessage((Message)model);
	}
	
	/**
	 * 加载最新数据或更多数据失败
	 */
	private void loadFail(){
		// Both indicators are stopped, since a failure may come from either a pull-down refresh or
		// a load-more.
		mListView_ptr.stopRefresh();
		mListView.stopLoadMore();
	}
	
	/**
	 * 本地数据库获取数据
	 * @param msg
	 */
	private void refreshFromDB(Message msg) {

		// mDataList is replaced by the database list rather than copied into, and each row builds
		// its card view before display. Pull-to-refresh is enabled here, and load-more only when
		// rows exist.
		synchronized (mDataList){
			mDataList = (List<WorkInfo>) msg.obj;
			if(mDataList != null && !mDataList.isEmpty()){
				for (int i = 0; i < mDataList.size(); i++) {
					mDataList.get(i).parseCardView(this);

				}
			}
		}
		mAdapter.setData(mDataList);
		mAdapter.notifyDataSetChanged();
		mListView_ptr.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(mDataList != null && !mDataList.isEmpty());
	}
	
	/**
	 * 刷新工作动态
	 * @param msg
	 */
	private void refresh(Message msg) {
		// A null or empty server result leaves the current rows in place. A non-empty one replaces
		// them in the same list object. The refresh spinner stops in both cases.
		List<WorkInfo> dataListNew = (List<WorkInfo>) msg.obj;//更新数据
		if(dataListNew != null && !dataListNew.isEmpty()){
			for (int i = 0; i < dataListNew.size(); i++) {
				dataListNew.get(i).parseCardView(this);
			}
			
			synchronized (mDataList) {
				mDataList.clear();
				mDataList.addAll(dataListNew);
			}
			mAdapter.setData(mDataList);
			mAdapter.notifyDataSetChanged();
			mListView.setPullLoadEnable(true);
		}
		this.mListView_ptr.stopRefresh();
	}
	
	/**
	 * 上拉刷新加载更多
	 * @param msg
	 */
	private void loadMore(Message msg) {
		// Rows are appended in the order received, each after building its card view.
		List<WorkInfo> dataListMore = (List<WorkInfo>) msg.obj;//更多数据
		if(dataListMore != null && !dataListMore.isEmpty()){
			for (int i = 0; i < dataListMore.size(); i++) {
				WorkInfo info = dataListMore.get(i);
				info.parseCardView(this);
				mDataList.add(info);
			}
			
			mAdapter.setData(mDataList);
			mAdapter.notifyDataSetChanged();
			this.mListView.stopLoadMore();
		}
	}
	/**
	 * 接受到返回的加载更多评论消息
	 * @param msg
	 */
	private void loadComment(Message msg){
		// Merges comments and likes from the server into rows with the same id. The scan runs over
		// every row without stopping, so if two rows share id X, both get X's comments. Incoming
		// entries with no matching row are ignored.
		List<WorkInfo> dataListComment= (List<WorkInfo>) msg.obj;// comment
		for (int i = 0; i <dataListComment.size() ; i++) {
			for (int j = mDataList.size()-1;j >=0;j--){
				if(mDataList.get(j).id.equals(dataListComment.get(i).id)){
					WorkInfo infoData = mDataList.get(j);
					infoData.comment.addAll(dataListComment.get(i).comment);
					infoData.fabulous.addAll(dataListComment.get(i).fabulous);

				}
			}
		}

		mAdapter.setData(mDataList);
		mAdapter.notifyDataSetChanged();


	}

	/**
	 * 跳转到工作动态界面
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, WorkCircleListActivity.class);
	}
	@Override
	public void onListViewScrolled() {

	}
	/**
	 * Pull-down asks the server for the newest page with argument 0; the answer arrives as
	 * HANDLER_NEW_DATA.
	 */
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		//加载最新数据
		mWorkInfoHandler.loadNewDataFromServe(0, null);
	}
	/**
	 * The last row's createTime is passed as the paging point; the answer arrives as
	 * HANDLER_LOAD_MORE or HANDLER_FIAL.
	 */
	@Override
	public void onMoreRefresh() {
		//加载更多
		mWorkInfoHandler.loadMoreDataFromServe(mDataList.get(mDataList.size()-1).createTime, null);
	}

}
