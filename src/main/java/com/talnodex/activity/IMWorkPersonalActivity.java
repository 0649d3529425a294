/*
 * Shows a scrolling feed of work posts for one user, either the user named by the INTENT_USER_ID
 * extra or, when that extra is absent or empty, the signed-in user, under a header with avatar,
 * blurred background, name and department. onStart asks IMWorkHandler to read cached posts from
 * the database. Every result comes back through onHandlerListener, which reposts it to mHandler,
 * and mHandler then fills mDataList and the adapter. Pull-to-refresh and load-more ask for newer
 * or older posts, keyed on the createon time of the first or last row. Likes, comments and replies
 * are added to the list at once, and only then sent through the handler. A popup and a bottom
 * input bar share the selected row in mPosition and the comment mode in commentMode.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.IMWorkPersonalAdapter;
import com.talnodex.application.SOSApplication;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.IMWorkComment;
import com.talnodex.dao.IMWorkInfo;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.log.HLog;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.IMWorkHandler;
import com.talnodex.user.UserInfo;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.ImTools;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.ImageTools;
import com.talnodex.util.Tools;
import com.talnodex.widget.CommentPop;
import com.talnodex.widget.MyDialog;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;
import com.talnodex.widget.ptrListview.PtrClassicDefaultFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives the adapter's row callbacks, the like/comment popup, the compose dialog, IMWorkHandler
 * results and the list's refresh events. All of them act on the one shared list, mDataList.
 */
public class IMWorkPersonalActivity extends Activity implements View.OnClickListener,
        IMWorkPersonalAdapter.IMWorkPersonalAdapterOnclickListener, CommentPop.OnCommentPopClickListener,
        MyDialog.MyDialogListener, View.OnLongClickListener, BaseHandler.IHandlerListener,
        PtrFrameLayout.OnPtrRefreshListener, LoadMoreListView.OnMoreRefreshListener {
    
    /**
     * List header holding the avatar, the blurred background, the name and the department. Its
     * position on screen drives the title bar fade in onScroll.
     */
    private View mHeaderView;
    
    /**
     * Loaded in initData. When present, its name and header URL are stamped onto likes, comments
     * and new posts made from this screen.
     */
    private UserInfo mSelfInfo; // 当前用户自己的信息
    
    /**
     * Scroll distance over which the title bar fades, equal to endPos - startPos. It comes out
     * negative, because endPos lies above startPos.
     */
    private int len;
    
    /**
     * Header top on screen at which the fade is 0 percent; set to the status bar height in
     * setTitleState.
     */
    private int startPos;
    
    /**
     * Header top on screen at which the fade reaches 100 percent: status bar + 48dp - 220dp, so
     * above the screen top.
     */
    private int endPos;
    /**
     * Bottom input bar for comments and replies. It is shown by the popup or a comment tap, and
     * hidden on send or on scroll.
     */
    private RelativeLayout mLlComment;
    
    private EditText mEditText;
    
    private ClassicLoadMoreListView mListView; // 主界面列表
    
    /**
     * Backing list for the adapter. The HANDLER_REFRESH_DB case replaces this reference outright,
     * and the other cases change it in place before handing it back to the adapter.
     */
    private List<IMWorkInfo> mDataList = new ArrayList<IMWorkInfo>();
    
    private RelativeLayout mRlTitle;
    
    private IMWorkPersonalAdapter mAdapter;
    
    private TextView mBtnImWorkSend;
    
    private CommentPop mPop; // 用于显示点赞
    
    /**
     * Index into mDataList of the post the popup or input bar acts on. sendFabulous and
     * sendComment read it, so it must be set before either is called.
     */
    private int mPosition; // 选中的条目
    
    private InputMethodManager imManager;
    
    private ImageView mIvIcon;
    
    /**
     * commentMode value for a top-level comment on a post.
     */
    private final int MODE_COMMENT_NORMAL = 0;
    
    /**
     * commentMode value for a reply to the comment at mCommentPosition.
     */
    private final int MODE_COMMENT_REPLY = 1;
    
    /**
     * Chooses the server type and whether sendComment attaches a reply target. The popup's comment
     * button sets it to normal, and tapping a comment sets it to reply.
     */
    private int commentMode = MODE_COMMENT_NORMAL; // 当前评论模式
    
    /**
     * Index of the tapped comment inside the selected post's comment list; read only in reply
     * mode.
     */
    private int mCommentPosition;
    
    /**
     * Profile being viewed. A null or empty value means the signed-in user, and the value is also
     * sent with every refresh and load-more request.
     */
    private String mUserId;
    
    /**
     * Profile of mUserId as returned by IMWorkHandler.getUserInfo; it may be null, in which case
     * the header falls back to blanks and a default avatar.
     */
    private IMFriend mUserInfo;
    
    private ImageView mIvHeadBg; // 背景图片
    
    private TextView mTvHeadName;
    
    private TextView mTvHeadDepartment;
    
    /**
     * Intent extra key for the profile to show; leave it out to show the signed-in user.
     */
    public final static String INTENT_USER_ID = "intent_user_id";
    
    private MyDialog mDialog; // 发消息弹框
    
    /**
     * Button ids handed to MyDialog; onDialogClickListener tells them apart to pick camera, album
     * or cancel.
     */
    int[] mDialogBtnId = new int[] {
            R.id.btn_take_photo, R.id.btn_pick_photo, R.id.btn_cancel
    };
    
    /**
     * Request code for the compose screen; onActivityResult reads the RESULT_INTENT_* extras only
     * for this code.
     */
    public static final int REQUEST_SEND_MESSAGE = 100;
    
    /**
     * 结果Intent文字返回
     */
    public final static String RESULT_INTENT_TEXT = "result_intent_text";
    
    /**
     * 结果Intent用户ID
     */
    public final static String RESULT_INTENT_USERID = "result_intent_userId";
    
    /**
     * 结果ID
     */
    public final static String RESULT_INTENT_ID = "result_intent_id";
    
    /**
     * 结果Intent图片路径返回
     */
    public final static String RESULT_INTENT_PATH = "result_intent_path";
    
    private TextView mBackText;
    
    private TextView mActivityName;
    
    /**
     * White back arrow, used while the title bar is not fully faded in.
     */
    private Drawable mBackWhiteDrawable;
    
    /**
     * Red back arrow, used once the fade reaches 100 percent.
     */
    private Drawable mBackRedDrawable;
    
    private View mHeadBottomLine;
    
    private PtrClassicDefaultFrameLayout mListView_ptr;
    
    private boolean mScrollFlag;
    
    private LinearLayout mLlLoading;
    
    private IMWorkHandler mIMWorkHandler;
    
    /**
     * initViews must run before initData, because the header view is added to the list there,
     * before initData sets the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_work_personal);
        
        initViews();
        initData();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Reloads from the database on every start, asking for as many rows as are now shown, or
        // 10 when the list is empty. This way posts added in other screens appear.
        setData(mDataList == null || mDataList.size() == 0 ? -1 : mDataList.size());
    }
    
    @SuppressLint("ResourceAsColor")
    private void initViews() {
        // setCompoundDrawables draws nothing sensible unless the drawable has bounds, so both
        // arrows get bounds here, once, before onScroll swaps them.
        mBackWhiteDrawable = getResources().getDrawable(R.drawable.title_back_white);
        mBackRedDrawable = getResources().getDrawable(R.drawable.title_back);
        mBackWhiteDrawable.setBounds(0, 0, mBackWhiteDrawable.getMinimumWidth(), mBackWhiteDrawable.getMinimumHeight());
        mBackRedDrawable.setBounds(0, 0, mBackWhiteDrawable.getMinimumWidth(), mBackWhiteDrawable.getMinimumHeight());
        mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        mHeadBottomLine = mRlTitle.findViewById(R.id.head_bottom_line);
        mBackText = (TextView) mRlTitle.findViewById(R.id.top_left_text);
        mBackText.setOnClickListener(this);
        
        mActivityName = (TextView) mRlTitle.findViewById(R.id.top_activity_name);
        mBtnImWorkSend = (TextView) findViewById(R.id.btn_im_work_send);
        mBtnImWorkSend.setOnClickListener(this);
        mBtnImWorkSend.setClickable(false);
        mEditText = (EditText) findViewById(R.id.et_im_work_comment);
        imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mListView_ptr = (PtrClassicDefaultFrameLayout) findViewById(R.id.ptr_im_work_info);
        // The frame is handed the color resource id as it stands.
        mListView_ptr.setRefreshBackGroundColor(R.color.im_work_refresh);
        mListView = (ClassicLoadMoreListView) findViewById(R.id.lv_im_work_info);
        mListView_ptr.setRefreshTimeVisibility(View.GONE);
        mListView_ptr.setOnRefreshListener(this);
        mLlComment = (RelativeLayout) findViewById(R.id.ll_im_work_comment);
        mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_im_work_list_head, null);
        mIvIcon = (ImageView) mHeaderView.findViewById(R.id.btn_im_work_icon);
        mIvHeadBg = (ImageView) mHeaderView.findViewById(R.id.iv_head_bg);
        mTvHeadName = (TextView) mHeaderView.findViewById(R.id.tv_head_name);
        mTvHeadDepartment = (TextView) mHeaderView.findViewById(R.id.tv_head_department);
        mIvIcon.setOnClickListener(this);
        // The header must be added before setAdapter is called in initData.
        mListView.addHeaderView(mHeaderView);
        mPop = new CommentPop(this, this);
        mListView.setOnMoreRefreshListener(this);
        // Demo mode turns off both pull-to-refresh and load-more; otherwise both are on.
        if (Config.isDemo()) {
            mListView.setPullLoadEnable(false);
            mListView_ptr.setPullRefreshEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
            mListView_ptr.setPullRefreshEnable(true);
        }
        setTitleState();
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
                int per = 0;
                int[] location = new int[2];
                mHeaderView.getLocationOnScreen(location);
                // Both the numerator and len are negative while the header moves up, so per rises
                // from 0. Example with raw pixel values: startPos 24 and len -172 give endPos
                // -148; a header top at -62 gives (-62 - 24) * 100 / -172 = 50.
                per = (location[1] - startPos) * 100 / len;
                // Clamp to 0..100. A header below startPos (for example during pull-to-refresh)
                // would give a negative value, and one scrolled past endPos would go over 100.
                if (per < 0) {
                    per = 0;
                }
                if (per > 100) {
                    per = 100;
                }
                // Only a fully faded-in bar switches to the dark style; any partial fade keeps the
                // light style.
                if (per == 100) {
                    mHeadBottomLine.setVisibility(View.VISIBLE);
                    mBackText.setTextAppearance(IMWorkPersonalActivity.this, R.style.new_comm_range_textview);
                    mBackText.setCompoundDrawables(mBackRedDrawable, null, null, null);
                    mActivityName.setTextAppearance(IMWorkPersonalActivity.this, R.style.new_comm_midd_textview);
                } else {
                    mHeadBottomLine.setVisibility(View.GONE);
                    mBackText.setTextAppearance(IMWorkPersonalActivity.this, R.style.comm_range_textview);
                    mBackText.setCompoundDrawables(mBackWhiteDrawable, null, null, null);
                    mActivityName.setTextAppearance(IMWorkPersonalActivity.this, R.style.comm_midd_textview);
                }
                int color = ImageTools.getGradientColor(0x33000000, 0xFFFFFFFF, per);
                mRlTitle.setBackgroundDrawable(new ColorDrawable(color));
            }
        });
        
    }
    
    /**
     * 顶部状态设置
     */
    private void setTitleState() {
        // Fixes the fade range: it starts with the header top at the status bar line and ends
        // 220dp - 48dp higher, where the title bar covers what is left of the header.
        startPos = Config.HEIGHT_STATUSBAR;
        endPos = Config.HEIGHT_STATUSBAR + Tools.dip2px(this, 48) - Tools.dip2px(this, 220);
        len = endPos - startPos;
    }
    
    private void initData() {
        Intent intent = getIntent();
        // Null or empty selects the own-profile branch below; anything else is treated as another
        // user's id.
        mUserId = intent.getStringExtra(INTENT_USER_ID);
        mIMWorkHandler = new IMWorkHandler(this);
        mAdapter = new IMWorkPersonalAdapter(this, mDataList);
        mAdapter.adapterListener(this);
        mListView.setAdapter(mAdapter);
        // From here on, IMWorkHandler results arrive at onHandlerListener.
        mIMWorkHandler.setmHandlerListener(this);
        String userId = PersistentSharedConfig.getUserId(this);
        UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(this);
        // Looked up by the stored user id. If nothing is found, the header shows blanks and new
        // likes, comments and posts carry no nickname or user id.
        mSelfInfo = dao.getUserInfoByAccount(userId);// 获取用户自己信息，发帖时用到
        mUserInfo = mIMWorkHandler.getUserInfo(mUserId);
        // Own-profile branch: the header is filled from mSelfInfo rather than from mUserInfo.
        if (mUserId == null || TextUtils.isEmpty(mUserId)) {
            String absPath = mSelfInfo == null ? "" : SplashUtils.getImageUrl(mSelfInfo.getHeaderUrl());
            if (mSelfInfo != null) {
                HLog.i("IM", "self info head 1: " + absPath);
                // Loads the avatar as a circle, with a default round head chosen by
                // getIdentifier(userId) % 6 as the placeholder. Once it loads, the same bitmap is
                // blurred into the header background.
                SOSApplication.getGlobalImageLoader().displayImage(absPath, mIvIcon,
                        ImageOptionsFactory.getCircleBitmapOption(Tools.dip2px(this, 90),
                                ImTools.default_round_heads[(int) (ImTools.getIdentifier(userId) % (long) 6)]),
                        new ImageLoadingListener() {
                            
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                
                            }
                            
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                System.out.println("onLoadingFailed");
                            }
                            
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                ImageTools.blur(loadedImage, mIvHeadBg, IMWorkPersonalActivity.this);
                            }
                            
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                
                            }
                        });
            } else {
                int id = ImTools.default_heads[(int) (ImTools.getIdentifier(userId) % (long) 6)];
                String url = "drawable://" + id;
                SOSApplication.getGlobalImageLoader().displayImage(url, mIvIcon,
                        ImageOptionsFactory.getCircleBitmapOption(Tools.dip2px(this, 90), id));
            }
            mTvHeadName.setText(mSelfInfo == null ? "" : mSelfInfo.getEmpName());
            // Demo mode always shows the fixed "no department" text instead of the stored
            // department.
            if (Config.isDemo()) {
                mTvHeadDepartment.setText("暂无部门");
            } else {
                mTvHeadDepartment.setText(mSelfInfo == null ? "" : mSelfInfo.getDptName());
            }
        } else {
            // Other-user branch: uses mUserInfo, and falls back to a default head when it is null
            // or its head URL maps to an empty string.
            if (mUserId != null && !TextUtils.isEmpty(mUserId)) {
                String absPath = "";
                if (mUserInfo == null) {
                } else {
                    absPath = SplashUtils.getImageUrl(mUserInfo.getHeadUrl());
                }
                // An empty URL is treated as a failed lookup, and the default head for mUserId is
                // used.
                if (!TextUtils.isEmpty(absPath)) {
                    HLog.i("IM", "self info head 2: " + absPath);
                    SOSApplication.getGlobalImageLoader().displayImage(absPath, mIvIcon,
                            ImageOptionsFactory.getCircleBitmapOption(Tools.dip2px(this, 90),
                                    ImTools.default_round_heads[(int) (ImTools.getIdentifier(mUserId) % (long) 6)]),
                            new ImageLoadingListener() {
                                
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    
                                }
                                
                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    
                                }
                                
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    ImageTools.blur(loadedImage, mIvHeadBg, IMWorkPersonalActivity.this);
                                }
                                
                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    
                                }
                            });
                } else {
                    HLog.i("IM", "fetch user info fail");
                    int id = ImTools.default_heads[(int) (ImTools.getIdentifier(mUserId) % (long) 6)];
                    String url = "drawable://" + id;
                    SOSApplication.getGlobalImageLoader().displayImage(url, mIvIcon,
                            ImageOptionsFactory.getCircleBitmapOption(Tools.dip2px(this, 90), id));
                }
                mTvHeadName.setText(mUserInfo == null ? "" : mUserInfo.getName());
                if (Config.isDemo()) {
                    mTvHeadDepartment.setText("暂无部门");
                } else {
                    mTvHeadDepartment.setText(mUserInfo == null ? "" : mUserInfo.getDepartment());
                }
            }
            
        }
        
        // Enables the send button only when the trimmed text is non-empty. For example, "  " keeps
        // it gray and unclickable, while " ok" turns it dark and clickable.
        mEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                if (content.trim().length() == 0) {
                    mBtnImWorkSend.setClickable(false);
                    mBtnImWorkSend.setTextColor(getResources().getColor(R.color.work_send_gray));
                } else {
                    mBtnImWorkSend.setClickable(true);
                    mBtnImWorkSend.setTextColor(getResources().getColor(R.color.light_black));
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
    }
    
    /**
     * 图片浏览
     * 
     * @param position
     * @param urls
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("isDelete", false);
        startActivity(intent);
    }
    
    /** 本地刷新 */
    private void setData(int size) {
        mIMWorkHandler.getWorkInfoFromDb(mUserId, size == -1 ? 10 : size);
    }
    
    /**
     * Toggles the signed-in user's like on the post at mPosition. A like is found by matching the
     * IM login id against each entry's user id; on a match it is removed, and otherwise a new one
     * is added. The list changes before or after the send, depending on the branch.
     */
    private void sendFabulous() {
        IMWorkInfo data = mDataList.get(mPosition);
        List<IMWorkComment> fabulousList = data.getFabulous();
        // 取消点赞
        boolean isFabulous = false;
        int index = 0;
        String userId = PersistentSharedConfig.AccountInfo.getImLoginId();
        for (int i = 0; fabulousList != null && i < fabulousList.size(); i++) {
            if (userId.equals(fabulousList.get(i).getUserId())) {
                isFabulous = true;
                index = i;
                break;
            }
        }
        if (isFabulous) {
            String id = fabulousList.get(index).getId();
            // An entry without a server id gets the stored user id joined to its type with "_",
            // and that is sent as the id to cancel.
            if ("".equals(id)) {
                id = PersistentSharedConfig.getUserId(this) + "_" + fabulousList.get(index).getType();
            }
            // Cancel sends an empty message and no new comment id; the id of the like being
            // removed goes in the last id slot.
            mIMWorkHandler.sendComment(IMWorkHandler.TYPE_FABULOUS_CANCEL, "", data.getId(), null, id, System.currentTimeMillis());
            fabulousList.remove(index);
            mDataList.get(mPosition).setFabulous(fabulousList);
            mAdapter.notifyDataSetChanged();
            // 点赞
        } else {
            if (fabulousList == null) {
                fabulousList = new ArrayList<IMWorkComment>();
            }
            // A fresh local id and time are shared by the local entry and the server request, so
            // later results can be matched to this like.
            String commentId = Tools.getId(this);
            long time = System.currentTimeMillis();
            IMWorkComment comment = new IMWorkComment();
            if (mSelfInfo != null) {
                comment.setNickname(mSelfInfo.getEmpName());
                comment.setUserId(PersistentSharedConfig.AccountInfo.getImLoginId());
            }
            comment.setTime(time);
            // Type "1" marks a like, and sendComment uses "2" for a text comment.
            comment.setType("1");
            comment.setId(commentId);
            fabulousList.add(comment);
            mDataList.get(mPosition).setFabulous(fabulousList);
            mAdapter.notifyDataSetChanged();
            mIMWorkHandler.sendComment(IMWorkHandler.TYPE_FABULOUS, "", data.getId(), commentId, null, time);
        }
    }
    
    /**
     * 发送评论
     */
    private void sendComment() {
        IMWorkInfo data = mDataList.get(mPosition);
        List<IMWorkComment> commentList = data.getComment();
        if (commentList == null) {
            commentList = new ArrayList<IMWorkComment>();
        }
        String msg = mEditText.getText().toString();
        String commentId = Tools.getId(this);
        long time = System.currentTimeMillis();
        // 1.插入一条数据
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
        // A reply target is attached only in reply mode, and only when mCommentPosition is still
        // inside the list. Otherwise areCommentId stays empty and the comment is sent without a
        // reply id.
        if (commentMode == MODE_COMMENT_REPLY && commentList != null && commentList.size() > mCommentPosition) {
            areCommentId = commentList.get(mCommentPosition).getId();
            comment.setReplyCommentId(areCommentId);
        }
        commentList.add(comment);
        mDataList.get(mPosition).setComment(commentList);
        mAdapter.notifyDataSetChanged();
        // 2.向服务器发送评论
        mEditText.setText("");
        // type stays 0 only if commentMode holds neither known value.
        int type = 0;
        if (commentMode == MODE_COMMENT_NORMAL) {
            type = IMWorkHandler.TYPE_COMMENT;
        } else if (commentMode == MODE_COMMENT_REPLY) {
            type = IMWorkHandler.TYPE_COMMENT_REPLY;
        }
        mIMWorkHandler.sendComment(type, msg, data.getId(), commentId, areCommentId, time);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_SEND_MESSAGE:
            if (data != null) {
                String text = data.getStringExtra(RESULT_INTENT_TEXT);
                String userId = data.getStringExtra(RESULT_INTENT_USERID);
                String id = data.getStringExtra(RESULT_INTENT_ID);
                ArrayList<String> filePaths = data.getStringArrayListExtra(RESULT_INTENT_PATH);
                for (int i = 0; i < filePaths.size(); i++) {
                    String path = filePaths.get(i);
                    path = "file:///" + path;
                    filePaths.set(i, path);
                }
                // The new row gets type "7", the current time for both its created and updated
                // times, and, when mSelfInfo exists, its avatar and name.
                IMWorkInfo info = new IMWorkInfo(this);
                info.setUserId(userId);
                info.setId(id);
                info.setMessage(text);
                info.setPicPath(filePaths);
                info.setType("7");
                info.setCreateon(System.currentTimeMillis());
                info.setUpdateon(System.currentTimeMillis());
                if (mSelfInfo != null) {
                    info.setIconPath(mSelfInfo.getHeaderUrl());
                    info.setNickname(mSelfInfo.getEmpName());
                }
                mDataList.add(0, info);
                mAdapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Builds the compose-choice dialog only once and reuses it. It sits at the bottom of the
     * screen, wraps its content and dims what is behind it to half.
     */
    private void sendMessageDialog() {
        if (mDialog == null) {
            mDialog = new MyDialog(this, R.layout.dialog_im_work_sendmessage, mDialogBtnId, R.style.FullDialogStyle);
            mDialog.setListener(this);
            WindowManager m = getWindowManager();
            m.getDefaultDisplay();
            WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            p.alpha = 1.0f;
            p.dimAmount = 0.5f;
            mDialog.getWindow().setGravity(Gravity.BOTTOM);
            mDialog.getWindow().setAttributes(p);
            mDialog.setAnim(R.style.DialogAnimation);
        }
        // Avoids calling show on a dialog that is already showing.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Send hides the keyboard and the input bar before sendComment reads and clears the text.
        // The back text closes the screen, and top_right opens the compose-choice dialog.
        int i = v.getId();
        if (i == R.id.btn_im_work_send) {// 发表评论
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(IMWorkPersonalActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            mLlComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));
            mLlComment.setVisibility(View.GONE); // 发送评论的同时隐藏输入框
            sendComment();
        } else if (i == R.id.top_left_text) {
            finish();
        } else if (i == R.id.top_right) {
            sendMessageDialog();
        }
    }
    
    @Override
    public boolean onLongClick(View v) {
        int i = v.getId();
        if (i == R.id.top_right) {
            Intent intent = new Intent(this, IMWorkSendMessageActivity.class);
            intent.putExtra("intent_start_mode", IMWorkSendMessageActivity.MODE_TEXT);
            startActivityForResult(intent, REQUEST_SEND_MESSAGE);
        }
        return false;
    }
    
    @Override
    public void onItemCommentClick(int position, View v) {
        mPosition = position;
        IMWorkInfo data = mDataList.get(mPosition);
        List<IMWorkComment> fabulousList = data.getFabulous();
        // 判断是否点个赞
        boolean isFabulous = false;
        String userId = PersistentSharedConfig.AccountInfo.getImLoginId();
        for (int i = 0; fabulousList != null && i < fabulousList.size(); i++) {
            if (userId.equals(fabulousList.get(i).getUserId())) {
                isFabulous = true;
                break;
            }
        }
        if (isFabulous) {
            mPop.setFabulousText("取消");
        } else {
            mPop.setFabulousText("赞");
        }
        mPop.showPopupWindow(v);
    }
    
    @Override
    public void onItemPicClick(int itemPosition, AdapterView<?> parent, View view, int position, long id) {
        List<String> picPath = mDataList.get(itemPosition).getPicPath();
        if (picPath == null || (picPath != null && picPath.size() == 0)) {
            return;
        }
        String[] urls = new String[picPath.size()];
        for (int i = 0; i < picPath.size(); i++) {
            urls[i] = picPath.get(i);
        }
        imageBrower(position, urls);
    }
    
    @Override
    public void onItemCardClick(int position, View v) {
        Intent intent = new Intent(this, IMWorkCardDetialActivity.class);
        intent.putExtra("intent_workinfo_id", mDataList.get(position).getId());
        startActivity(intent);
        
    }
    
    @Override
    public void onItemCommentItemClick(int position, int commentPosition, View v) {
        // 如过是自己的不回复
        mPosition = position;
        mCommentPosition = commentPosition;
        if (TextUtils.equals(mDataList.get(position).getComment().get(commentPosition).getUserId(),
                PersistentSharedConfig.AccountInfo.getImLoginId())) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        mLlComment.setVisibility(View.VISIBLE);
        // The hint names the author of the comment being replied to.
        mEditText.setHint("回复" + mDataList.get(position).getComment().get(commentPosition).getNickname());
        mEditText.requestFocus();// 获得焦点
        mLlComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
        mPop.popDismiss();
        commentMode = MODE_COMMENT_REPLY;// 评论回复
    }
    
    @Override
    public void onClickPopListener(View v) {
        int i = v.getId();
        // The like button closes the popup and toggles the like. The comment button opens the
        // input bar for a top-level comment and sets normal mode, so a later send does not reuse
        // an earlier reply target.
        if (i == R.id.btn_pop_comment_fabulous) {// 点赞
            mPop.popDismiss();
            sendFabulous();
        } else if (i == R.id.btn_pop_comment_comment) {// 评论
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            mLlComment.setVisibility(View.VISIBLE);
            mEditText.setHint("评论");
            mEditText.requestFocus();// 获得焦点
            mLlComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
            mPop.popDismiss();
            commentMode = MODE_COMMENT_NORMAL;
        }
    }
    
    @Override
    public void onDialogClickListener(View v) {
        int id = v.getId();
        Intent intent = new Intent(this, IMWorkSendMessageActivity.class);
        if (id == R.id.btn_take_photo) {
            intent.putExtra("intent_start_mode", IMWorkSendMessageActivity.MODE_CAMERA);
            startActivityForResult(intent, REQUEST_SEND_MESSAGE);
        } else if (id == R.id.btn_pick_photo) {
            intent.putExtra("intent_start_mode", IMWorkSendMessageActivity.MODE_ALBUM);
            startActivityForResult(intent, REQUEST_SEND_MESSAGE);
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    
    /**
     * Created in a field initializer, so it is bound to the main thread's looper, and every list
     * and view change below runs there.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            /***************************** 本地消息读取start *************************************/
            case IMWorkHandler.HANDLER_REFRESH_DB:
                // Replaces the list reference with the database result, so the adapter is given
                // the new list in setData.
                mDataList = (List<IMWorkInfo>) msg.obj;
                for (int i = 0; i < mDataList.size(); i++) {
                    mDataList.get(i).analyticalCardTitle();
                }
                // An empty database result shows the loading view and asks the frame to start
                // refreshing from the network.
                if (mDataList.size() == 0) {// 本地没取出来数据
                    mLlLoading.setVisibility(View.VISIBLE);
                    mListView_ptr.setVisibility(View.GONE);
                    mListView_ptr.startOnRefresh();
                } else {
                    mLlLoading.setVisibility(View.GONE);
                    mListView_ptr.setVisibility(View.VISIBLE);
                    mAdapter.setData(mDataList);
                    mAdapter.notifyDataSetChanged();
                }
                // Load-more is allowed only when there is at least one row, because onMoreRefresh
                // needs the last row's time.
                if (mDataList == null || mDataList.size() == 0) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
                break;
            
            /***************************** 刷新start *************************************/
            case IMWorkHandler.HANDLER_REFRESH: // 刷新个人信息成功
                List<IMWorkInfo> dataListNew = (List<IMWorkInfo>) msg.obj;
                int delete = msg.arg1;
                // arg1 == 1 means the refresh replaces everything; the list is cleared before
                // merging.
                if (delete == 1) { // 清空列表数据
                    mDataList.clear();
                }
                // Merges new posts by id. A known id is replaced in place, and an unknown id is
                // inserted at its index in the new list. off counts the inserts so far, so the
                // stored old indexes stay correct. Example: old [A,B] and new [C,A] give [C,A,B]
                // with off=1, and then A' replaces index 0+1, giving [C,A',B].
                HashMap<String, Integer> temp = new HashMap<String, Integer>();
                int off = 0;
                for (int i = 0; mDataList != null && i < mDataList.size(); i++) {
                    temp.put(mDataList.get(i).getId(), i);
                }
                for (int i = 0; dataListNew != null && i < dataListNew.size(); i++) {
                    IMWorkInfo info = dataListNew.get(i);
                    if (temp.containsKey(info.getId())) {
                        mDataList.set(temp.get(info.getId()) + off, info);
                    } else {
                        mDataList.add(i, info);
                        off++;
                    }
                    info.analyticalCardTitle();
                }
                mAdapter.setData(mDataList);
                mAdapter.notifyDataSetChanged();
                mListView_ptr.stopRefresh();
                mLlLoading.setVisibility(View.GONE);
                mListView_ptr.setVisibility(View.VISIBLE);
                
                if (mDataList == null || mDataList.size() == 0) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
                
                break;
            // A failed request stops both refresh indicators and shows the list. The network error
            // toast is shown only outside demo mode.
            case IMWorkHandler.HANDLER_FIAL: // 请求失败
                mLlLoading.setVisibility(View.GONE);
                mListView_ptr.setVisibility(View.VISIBLE);
                mListView_ptr.stopRefresh();
                mListView.stopLoadMore();
                if (mDataList == null || mDataList.size() == 0) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
                if (!Config.isDemo()) {
                    Toast.makeText(IMWorkPersonalActivity.this, getString(R.string.log_in_net_error),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // Same as the failure case, except that the toast reports that nothing new was found.
            case IMWorkHandler.HANDLER_NO_NEW:
                mLlLoading.setVisibility(View.GONE);
                mListView_ptr.setVisibility(View.VISIBLE);
                mListView_ptr.stopRefresh();
                mListView.stopLoadMore();
                if (mDataList == null || mDataList.size() == 0) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
                if (!Config.isDemo()) {
                    Toast.makeText(IMWorkPersonalActivity.this, getString(R.string.net_error_no_new),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            /***************************** 加载更多start *************************************/
            case IMWorkHandler.HANDLER_LOAD_MORE: // 加载更多成功
                // Older posts are appended to the end, in the order received.
                List<IMWorkInfo> dataListMore = (List<IMWorkInfo>) msg.obj;
                for (int i = 0; dataListMore != null && i < dataListMore.size(); i++) {
                    IMWorkInfo info = dataListMore.get(i);
                    info.analyticalCardTitle();
                    mDataList.add(info);
                }
                mListView.stopLoadMore();
                mAdapter.setData(mDataList);
                mAdapter.notifyDataSetChanged();
                
                if (mDataList == null || mDataList.size() == 0) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
                break;
            case IMWorkHandler.HANDLER_LOAD_COMMENT:
                // Copies fresh comments and likes onto every row whose id matches, without adding
                // or removing rows. Rows whose ids are not in the current list are ignored.
                List<IMWorkInfo> dataListComment = (List<IMWorkInfo>) msg.obj;
                for (int i = 0; i < dataListComment.size(); i++) {
                    for (int j = mDataList.size() - 1; j >= 0; j--) {
                        if (mDataList.get(j).getId().equals(dataListComment.get(i).getId())) {
                            mDataList.get(j).setComment(dataListComment.get(i).getComment());
                            mDataList.get(j).setFabulous(dataListComment.get(i).getFabulous());
                        }
                    }
                }
                mAdapter.setData(mDataList);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    public <T> void onHandlerListener(T t) {
        Message msg = (Message) t;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Hides the keyboard and the input bar only when the input method is active and some view has
     * focus. Exceptions are printed and not passed on.
     */
    private void hideSoftInput() {
        try {
            if (imManager.isActive()) {
                View view = getCurrentFocus();
                if (view != null) {
                    imManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mLlComment.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        mIMWorkHandler.getMessageInfoRefresh(mDataList == null || (mDataList != null && mDataList.size() == 0) ? 0
                : mDataList.get(0).getCreateon(), mUserId);
        
    }
    
    @Override
    public void onMoreRefresh() {
        mIMWorkHandler.getMessageInfoMore(mDataList == null || (mDataList != null && mDataList.size() == 0) ? 0
                : mDataList.get(mDataList.size() - 1).getCreateon(), mUserId);
        
    }
    
    @Override
    public void onListViewScrolled() {
        hideSoftInput();
    }
}
