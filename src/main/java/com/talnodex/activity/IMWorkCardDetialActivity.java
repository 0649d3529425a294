/*
 * Shows one work card loaded from local storage by the id in the intent, along with its likes and
 * comments, and lets the user like, unlike, comment or reply. onCreate binds the views first.
 * initData then loads the IMWorkInfo, adds its card views and draws the like and comment area
 * through setCommentView. Each like or comment change edits mData's lists in place, redraws with
 * setCommentView and passes the change to IMWorkHandler.sendComment with a mode number: 1 like, 4
 * unlike, 2 comment, 3 reply. commentMode and mCommentPosition carry the chosen reply target from
 * the pop or a tapped comment row to the send button.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.IMWorkComment;
import com.talnodex.dao.IMWorkInfo;
import com.talnodex.server.IMWorkHandler;
import com.talnodex.user.UserInfo;
import com.talnodex.util.DateTool;
import com.talnodex.util.Tools;
import com.talnodex.widget.CommentPop;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片详情页面
 */
public class IMWorkCardDetialActivity extends Activity implements
		View.OnClickListener, CommentPop.OnCommentPopClickListener {
	/**
	 * Intent extra key holding the card id that initData passes to
	 * IMWorkHandler.getWorkInfoFromDbForId.
	 */
	public static final String INTENT_DATA_ID = "intent_workinfo_id";
	/**
	 * 整个卡片父布局
	 */
	private LinearLayout mLlCard;

	private TextView mTvTime;
	/**评论按钮*/
	private ImageView mBtnComment;
	/**评论数据父布局*/
	private LinearLayout mLlMessage;
	/**评论父布局*/
	private LinearLayout mLlComment;

	/**点赞父布局*/
	private LinearLayout mLlFabulous;
	/**点赞人名称*/
	private TextView mTvFabulousName;
	/**评论父布局线条*/
	private ImageView mIvMessageLine;
	/**发布评论按钮*/
	private TextView mBtnImWorkSend;
	/**本地存储获取数据类*/
	private IMWorkHandler mIMWorkHandler;
	/**评论标示,2：点击"评论",3：点击评论条目*/
	private int commentMode = 2;
	/**滚动视图*/
	private ScrollView mScroll;
	/**卡片id*/
	private String mId;
	/**数据*/
	private IMWorkInfo mData;
	/**评论按钮点击后弹出的布局*/
	private CommentPop mPop;
	/**评论输入框*/
	private EditText mEditText;
	/**点击的评论条目position*/
	private int mCommentPosition;
	/**用户信息*/
	private UserInfo mSelfInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_work_item_card_detial);
		initView();
		initData();
		// initTitle runs after initData because the title text comes from mData.getTypeStr().
		initTitle();
	}

	/**
	 * 初始化头部布局
	 */
	private void initTitle() {
		TextView btnLeft = (TextView) findViewById(R.id.top_left_text);
		btnLeft.setText("返回");
		btnLeft.setOnClickListener(this);
		TextView tvRight = (TextView) findViewById(R.id.top_right_text);
		tvRight.setVisibility(View.GONE);
		TextView tvName = (TextView) findViewById(R.id.top_activity_name);
		tvName.setText(mData.getTypeStr());
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mLlCard = (LinearLayout) findViewById(R.id.ll_card);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mBtnComment = (ImageView) findViewById(R.id.btn_comment);
		mBtnComment.setOnClickListener(this);
		mLlMessage = (LinearLayout) findViewById(R.id.ll_message);
		mLlFabulous = (LinearLayout) findViewById(R.id.ll_fabulous);
		mTvFabulousName = (TextView) findViewById(R.id.tv_fabulous_name);
		mLlComment = (LinearLayout) findViewById(R.id.ll_comment);
		mIvMessageLine=(ImageView) findViewById(R.id.iv_message_line);
		
		mBtnImWorkSend=(TextView) findViewById(R.id.btn_im_work_send);
		mBtnImWorkSend.setOnClickListener(this);
		// Send starts disabled; only the text watcher below enables it.
		mBtnImWorkSend.setClickable(false);
		
		
		mScroll=(ScrollView) findViewById(R.id.scroll);
		mEditText=(EditText) findViewById(R.id.et_im_work_comment);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content=s.toString();
				// Whitespace-only input counts as empty, so typing "   " keeps send unclickable
				// and grey.
				if(content.trim().length()==0){
					mBtnImWorkSend.setClickable(false);
					mBtnImWorkSend.setTextColor(getResources().getColor(R.color.work_send_gray));
				}else{
					mBtnImWorkSend.setClickable(true);
					mBtnImWorkSend.setTextColor(getResources().getColor(R.color.light_black));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initData() {
		mId=getIntent().getStringExtra(INTENT_DATA_ID);
		mIMWorkHandler = new IMWorkHandler(this);
		mData = mIMWorkHandler.getWorkInfoFromDbForId(mId);
		mData.analyticalCardView();
		String userId=PersistentSharedConfig.getUserId(this);
		UserInfo.UserInfoDao dao=new UserInfo.UserInfoDaoImpl(this);
		mSelfInfo=dao.getUserInfoByAccount(userId);
		// Null slots in the card array are skipped, and each remaining view is stacked full width
		// in mLlCard.
		for (int i = 0; i < mData.getCard().length; i++) {
			if (mData.getCard()[i] != null) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mLlCard.addView(mData.getCard()[i], layoutParams);
			}
		}
		
		long time = mData.getCreateon();
		mTvTime.setText(DateTool.getFormatDate(time, "MM-dd HH:mm:ss"));
		setCommentView();
		// The pop is created after the first setCommentView; comment() only calls mPop later, from
		// a click.
		mPop=new CommentPop(this, this);
	}

	/**
	 * 设置点赞评论信息显示
	 */
	private void setCommentView() {
		// These two flags decide, at the end, whether the whole message block and the divider line
		// are shown.
		boolean isFabulous=false;
		boolean isComment=false;
		/***处理点赞信息start***/
		String fabulousMessage = "";
		List<IMWorkComment> fabulous = mData.getFabulous();
		if (fabulous == null || (fabulous!=null && fabulous.size() == 0)) {
			mLlFabulous.setVisibility(View.GONE);
		} else {
			mLlFabulous.setVisibility(View.VISIBLE);
			isFabulous=true;
			// 遍历组合点赞信息
			for (int i = 0; fabulous != null && i < fabulous.size(); i++) {
				if (i == fabulous.size() - 1) {
					fabulousMessage += fabulous.get(i).getNickname();
				} else {
					fabulousMessage += fabulous.get(i).getNickname() + "，";
				}
			}
		}
		mTvFabulousName.setText(fabulousMessage);

		/***处理评论信息start***/
		mLlComment.removeAllViews();
		LinearLayout.LayoutParams params = null;
		List<IMWorkComment> comment = mData.getComment();
		if (comment == null || (comment!=null && comment.size() == 0)) {
		} else {
			isComment=true;
			mIvMessageLine.setVisibility(View.VISIBLE);
			// 遍历组合评论信息
			for (int i = 0; comment != null && i < comment.size(); i++) {
				IMWorkComment commentData = comment.get(i);
				View commentView = LayoutInflater.from(this).inflate(
						R.layout.layout_comment, null);
				// The tag stores the row's list index so the click handler can map the row back to
				// its position in mData.getComment().
				commentView.setTag(i);
				TextView tvCommentName = (TextView) commentView
						.findViewById(R.id.tv_comment_name);
				TextView tvCommentReplyName = (TextView) commentView
						.findViewById(R.id.tv_comment_reply_name);
				LinearLayout llCommentReply = (LinearLayout) commentView
						.findViewById(R.id.ll_comment_reply);
				TextView tvCommentCon = (TextView) commentView
						.findViewById(R.id.tv_comment_con);
				// 判断是否是对评论的回复的内容
				if ("".equals(commentData.getReplyCommentId())) {
					// 这条评论是对卡片的回复
					llCommentReply.setVisibility(View.GONE);
				} else {
					// 这条评论是对某人评论的回复
					llCommentReply.setVisibility(View.VISIBLE);
				}

				String commentReplyNick = "";
				// Looks up the nickname of the comment whose id equals this comment's reply id; if
				// no id matches, the reply name stays empty.
				for (int j = 0; j < comment.size(); j++) {
					if (commentData.getReplyCommentId().equals(
							comment.get(j).getId())) {
						commentReplyNick = comment.get(j).getNickname();
						break;
					}
				}
				tvCommentReplyName.setText(commentReplyNick);

				tvCommentName.setText(commentData.getNickname());
				tvCommentCon.setText(commentData.getMessage());

				commentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int commentPostion = (Integer) v.getTag();
						comment(commentPostion);
					}
				});
				mLlComment.addView(commentView);
			}
			// params is only taken when comments exist, so the margin changes below touch the
			// comment layout only in that case.
			params=(LinearLayout.LayoutParams) mLlComment.getLayoutParams();
		}

		if (isFabulous || isComment) {
			mLlMessage.setVisibility(View.VISIBLE);
		} else {
			mLlMessage.setVisibility(View.GONE);
		}
		
		// The divider shows only when both likes and comments are present; otherwise the comment
		// list is pulled up by a -10 dip top margin converted with Tools.dip2px.
		if(isFabulous&&isComment){
			mIvMessageLine.setVisibility(View.VISIBLE);
			if(params!=null){
				params.topMargin=0;
			}
		}else{
			mIvMessageLine.setVisibility(View.GONE);
			if(params!=null){
				params.topMargin=Tools.dip2px(this,-10f);
				mLlComment.setLayoutParams(params);
			}
		}
		if(params!=null){
			mLlComment.setLayoutParams(params);
		}
		mLlComment.invalidate();
	}


	/**
	 * 点击评论条目进行的评论回复
	 * @param commentPosition 点击的评论条目position
	 */
	private void comment(int commentPosition) {
		mCommentPosition=commentPosition;
		// Tapping one of your own comments does nothing; a reply is set up only when the comment's
		// userId differs from the IM login id.
		if(!TextUtils.equals(mData.getComment().get(commentPosition).getUserId(), PersistentSharedConfig.AccountInfo.getImLoginId())){
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's state, bringing it up when it is hidden.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
			mEditText.setHint("回复"+mData.getComment().get(commentPosition).getNickname());
			mEditText.requestFocus();
			mPop.popDismiss();
			// Mode 3 together with mCommentPosition makes sendComment attach the tapped comment's
			// id as the reply target.
			commentMode=3;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_text:
			finish();
			break;
		case R.id.btn_im_work_send:
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  
	        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			sendComment();
			// Scrolls to the bottom so the newly appended comment row is visible.
			mScroll.fullScroll(ScrollView.FOCUS_DOWN);
			break;
		case R.id.btn_comment:
			List<IMWorkComment> fabulousList = mData.getFabulous();
			boolean isFabulous = false;
			String userId = PersistentSharedConfig.AccountInfo.getImLoginId();
			//是否点赞了
			for (int i = 0; fabulousList != null && i < fabulousList.size(); i++) {
				// Applies the same membership test as sendFabulous, so the pop labels its button
				// "取消" when the user has already liked the card.
				if (userId.equals(fabulousList.get(i).getUserId())) {
					isFabulous = true;
					break;
				}
			}
			//设置弹出框"赞/取消"按钮内容
			if(isFabulous){
				mPop.setFabulousText("取消");
			}else{
				mPop.setFabulousText("赞");
			}
			//弹出框弹出位置
			mPop.showPopupWindow(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickPopListener(View v) {
		switch (v.getId()) {
		case R.id.btn_pop_comment_fabulous:
			mPop.popDismiss();
			// sendFabulous decides between like and unlike itself from the current list.
			sendFabulous();
			//滚动到底部
			mScroll.fullScroll(ScrollView.FOCUS_DOWN);
			break;
		case R.id.btn_pop_comment_comment:
			//弹出软键盘
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
			//滚动到底部
			mScroll.fullScroll(ScrollView.FOCUS_DOWN);
			//设置提示文字
			mEditText.setHint("评论");
			mEditText.requestFocus();
			//设置标示
			commentMode=2;
			mPop.popDismiss();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 发布点赞
	 */
	private void sendFabulous() {
		List<IMWorkComment> fabulousList = mData.getFabulous();
		// 是否点赞了
		boolean isFabulous = false;
		// index is the position of the user's own like, used only when isFabulous is true.
		int index = 0;
		String userId = PersistentSharedConfig.AccountInfo.getImLoginId();
		for (int i = 0; fabulousList != null && i < fabulousList.size(); i++) {
			if (userId.equals(fabulousList.get(i).getUserId())) {
				isFabulous = true;
				index = i;
				break;
			}
		}
		if (isFabulous) {// 取消点赞
			String id = fabulousList.get(index).getId();
			// An empty like id is replaced by the user id, "_" and the like's type; for example,
			// user "u1" with type "1" gives "u1_1".
			if ("".equals(id)) {
				id = PersistentSharedConfig.getUserId(this) + "_"
						+ fabulousList.get(index).getType();
			}
			// The unlike is sent with mode 4, no comment id and the like's id in the fifth
			// argument; the local removal follows.
			mIMWorkHandler.sendComment(4,
					"", mData.getId(), null, id, System.currentTimeMillis());
			fabulousList.remove(index);
			mData.setFabulous(fabulousList);
			setCommentView();
		} else {// 点赞
			if (fabulousList == null) {
				fabulousList = new ArrayList<IMWorkComment>();
			}
			String commentId = Tools.getId(this);
			long time = System.currentTimeMillis();
			IMWorkComment comment = new IMWorkComment();
			// Nickname and user id are filled only when the local user record was found in
			// initData.
			if (mSelfInfo != null) {
				comment.setNickname(mSelfInfo.getEmpName());
				comment.setUserId(PersistentSharedConfig.AccountInfo
						.getImLoginId());
			}
			comment.setTime(time);
			comment.setType("1");
			comment.setId(commentId);
			// The local list is updated and redrawn before the send call, so the like appears at
			// once.
			fabulousList.add(comment);
			mData.setFabulous(fabulousList);
			setCommentView();
			mIMWorkHandler.sendComment(1, "",
					mData.getId(), commentId, null, time);
		}
	}

	/**
	 * 发送评论
	 */
	private void sendComment() {
		List<IMWorkComment> commentList = mData.getComment();
		if (commentList == null) {
			commentList = new ArrayList<IMWorkComment>();
		}

		String msg = mEditText.getText().toString();
		String commentId = Tools.getId(this);
		long time = System.currentTimeMillis();
		IMWorkComment comment = new IMWorkComment();
		comment.setMessage(msg);
		comment.setTime(time);
		comment.setId(commentId);
		if (mSelfInfo != null) {
			comment.setNickname(mSelfInfo.getEmpName());
			comment.setUserId(PersistentSharedConfig.AccountInfo.getImLoginId());
		}
		comment.setType("2");
		String areCommentId = "";
		// A reply id is attached only in mode 3, and only if the stored position is still inside
		// the list; otherwise areCommentId stays "" while the mode is still sent as 3.
		if (commentMode == 3) {
			if (commentList != null && commentList.size() > mCommentPosition) {
				areCommentId = commentList.get(mCommentPosition).getId();
				comment.setReplyCommentId(areCommentId);
			}
		}
		// New comments are appended, so they render last; onClick then scrolls down to them.
		commentList.add(comment);
		mData.setComment(commentList);
		setCommentView();
		// Clearing the text fires the watcher, which disables send again.
		mEditText.setText("");
		// commentMode is not reset here, so after a reply, later sends stay in mode 3 against the
		// same position until "评论" is chosen from the pop.
		mIMWorkHandler.sendComment(commentMode, msg, mData.getId(), commentId,
				areCommentId, time);
	}
}
