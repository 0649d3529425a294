/*
 * Shows a feed of work posts below a header with the signed-in user's avatar, name and department.
 * Posts are first read from the local database, then newer ones are fetched by pull-to-refresh and
 * older ones by load-more, all through IMWorkHandler. IMWorkHandler reports back through
 * onHandlerListener, which forwards each Message to mHandler, where the results are merged into
 * mDataList and pushed to IMWorkAdapter. Likes, comments and replies are added to mDataList before
 * they are sent with IMWorkHandler.sendComment, at the indexes that adapter callbacks stored in
 * mPosition and mCommentPosition. Posts returned by the compose screen are added at the top and
 * recorded in mLocalInfos, so that the refresh time skips them.
 */
package com.talnodex.activity;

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

import com.talnodex.adapter.IMWorkAdapter;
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
import com.talnodex.widget.RotateLayout;
import com.talnodex.widget.ptrListview.ClassicLoadMoreListView;
import com.talnodex.widget.ptrListview.LoadMoreListView;
import com.talnodex.widget.ptrListview.PtrClassicWxFrameLayout;
import com.talnodex.widget.ptrListview.PtrFrameLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 工作圈界面
 */
public class IMWorkActivity extends Activity implements View.OnClickListener, IMWorkAdapter.IMWorkAdapterOnclickListener, CommentPop.OnCommentPopClickListener, MyDialog.MyDialogListener, View.OnLongClickListener, BaseHandler.IHandlerListener,
        PtrFrameLayout.OnPtrRefreshListener, LoadMoreListView.OnMoreRefreshListener
{
    /**
     * Extra keys for the result Intent from the compose screen. onActivityResult reads the text,
     * author id, post id and image path list under these names.
     */
    public static final String RESULT_INTENT_USERID = "result_intent_userId";
    public static final String RESULT_INTENT_ID = "result_intent_id";
    public static final String RESULT_INTENT_TEXT = "result_intent_text";
    public static final String RESULT_INTENT_PATH = "result_intent_path";
    private ClassicLoadMoreListView mListView;
    /**
     * The list the adapter shows. A database load replaces the reference, while refresh,
     * load-more, likes and comments change it in place.
     */
    private List<IMWorkInfo> mDataList = new ArrayList<IMWorkInfo>();
    private IMWorkAdapter mAdapter;
    private IMWorkHandler mIMWorkHandler;
    private CommentPop mPop;
    /**
     * Index into mDataList, not a list-view position, of the post that was last targeted.
     * onClickPopListener adds one to it because the header view takes list row 0.
     */
    private int mPosition;
    private MyDialog mDialog;
    private IMFriend mUserInfo;
    private UserInfo mSelfInfo;

    // 标题的控件(因为会变色)
    private RelativeLayout mRlTitle;
    private View mHeadBottomLine;
    private ImageView mRightImage;
    private TextView mBackText;
    private TextView mActivityName;
    private Drawable mBackWhiteDrawable, mBackRedDrawable;
    private Drawable mRightWhiteDrawable, mRightRedDrawable;

    // 头部的控件
    private ImageView mIvIcon, mIvHeadBg;
    private TextView mTvHeadName, mTvHeadDepartment;

    private int commentMode = 0;// 评论的模式：1赞，2评论，3回复

    /**
     * Index, within the comment list of the post at mPosition, of the comment being replied to.
     * sendComment uses it only in reply mode.
     */
    private int mCommentPosition;
    private RelativeLayout mLlComment;

    private EditText mEditText;
    private TextView mBtnImWorkSend;
    private PtrClassicWxFrameLayout ptr_lv;
    /**
     * Request code shared by the long-press text composer and the camera and album choices.
     * onActivityResult handles only this code.
     */
    public static final int REQUEST_SEND_MESSAGE = 100;
    private InputMethodManager imManager;
    private boolean mScrollFlag;
    private int mLastVisibleItemPosition;
    /**
     * Makes the first non-empty database load start one network refresh. It is then cleared, so
     * later reloads in onStart do not refresh again. onCreate sets it to false in demo mode.
     */
    private boolean needRefrashOnStart = true;
    private View mHeaderView;
    /**
     * Loading view shown in place of the pull-to-refresh frame while there is nothing to list.
     */
    private LinearLayout mLlLoading;
    /**
     * Posts added locally in onActivityResult, whose creation time comes from the device clock.
     */
    private List<IMWorkInfo> mLocalInfos = new ArrayList<IMWorkInfo>();

    /**
     * Created on the main thread with the no-argument constructor, so handleMessage runs on the
     * main looper. msg.what is an IMWorkHandler constant, msg.obj is a list of posts, and for a
     * refresh msg.arg1 is a replace flag.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
            case IMWorkHandler.HANDLER_REFRESH_DB:// 从数据库加载
                // A database load replaces the whole list rather than merging. analyticalCardTitle
                // is then run on every item before display.
                mDataList = (List<IMWorkInfo>) msg.obj;
                for (int i = 0; i < mDataList.size(); i++)
                {
                    mDataList.get(i).analyticalCardTitle();
                }
                // With an empty database, the loading view stays up and a network refresh starts
                // at once. needRefrashOnStart is not cleared on this branch.
                if (mDataList.size() == 0)
                {
                    mLlLoading.setVisibility(View.VISIBLE);
                    ptr_lv.setVisibility(View.GONE);
                    ptr_lv.startOnRefresh();
                } else
                {
                    mLlLoading.setVisibility(View.GONE);
                    ptr_lv.setVisibility(View.VISIBLE);
                    mAdapter.setData(mDataList);
                    mAdapter.notifyDataSetChanged();
                    if (needRefrashOnStart)
                    {
                        ptr_lv.startOnRefresh();
                        needRefrashOnStart = false;
                    }
                }

                // Load-more needs a last item whose creation time it can page from, so it is
                // switched on only when the list is non-empty. The later branches repeat this
                // check.
                if (mDataList == null || mDataList.size() == 0)
                {
                    mListView.setPullLoadEnable(false);
                } else
                {
                    mListView.setPullLoadEnable(true);
                }
                break;
            // Stops both the refresh and load-more indicators, because a failure can answer either
            // request. The list is shown again before the toast.
            case IMWorkHandler.HANDLER_FIAL:
                mLlLoading.setVisibility(View.GONE);
                ptr_lv.setVisibility(View.VISIBLE);
                ptr_lv.stopRefresh();
                mListView.stopLoadMore();
                if (mDataList == null || mDataList.size() == 0)
                {
                    mListView.setPullLoadEnable(false);
                } else
                {
                    mListView.setPullLoadEnable(true);
                }
                Toast.makeText(IMWorkActivity.this, getString(R.string.log_in_net_error), Toast.LENGTH_SHORT).show();
                break;
            case IMWorkHandler.HANDLER_REFRESH:// 下拉刷新
                List<IMWorkInfo> dataListNew = (List<IMWorkInfo>) msg.obj;
                // When arg1 is 1, the current posts are dropped and every incoming item is
                // inserted fresh, because the id map below is then empty.
                int delete = msg.arg1;
                if (delete == 1)
                {
                    mDataList.clear();
                }
                // Maps each existing post id to its index before the merge. Known ids are replaced
                // in place and unknown ones are inserted at the head in server order.
                HashMap<String, Integer> temp = new HashMap<String, Integer>();
                for (int i = 0; mDataList != null && i < mDataList.size(); i++)
                {
                    temp.put(mDataList.get(i).getId(), i);
                }
                for (int i = 0, offset = 0; dataListNew != null && i < dataListNew.size(); i++)
                {
                    IMWorkInfo item = dataListNew.get(i);
                    if (temp.containsKey(item.getId()))
                    {
                        // offset counts the items inserted so far, which shift old indexes down.
                        // With old [A,B] and new [C,A2]: C goes in at 0, giving [C,A,B] with
                        // offset 1. Then A2 replaces index 0+1, giving [C,A2,B].
                        mDataList.set(temp.get(item.getId()) + offset, item);
                    } else
                    {
                        // Inserting at i keeps the new items in the order they arrived, ahead of
                        // the older posts.
                        mDataList.add(i, item);
                        offset++;
                    }
                    item.analyticalCardTitle();
                }
                mAdapter.setData(mDataList);
                mAdapter.notifyDataSetChanged();

                ptr_lv.stopRefresh();
                mLlLoading.setVisibility(View.GONE);
                ptr_lv.setVisibility(View.VISIBLE);

                if (mDataList == null || mDataList.size() == 0)
                {
                    mListView.setPullLoadEnable(false);
                } else
                {
                    mListView.setPullLoadEnable(true);
                }

                break;

            // Same clean-up as a failure, but it only logs and shows no toast, since an empty
            // refresh is not an error.
            case IMWorkHandler.HANDLER_NO_NEW:
                mLlLoading.setVisibility(View.GONE);
                ptr_lv.setVisibility(View.VISIBLE);
                ptr_lv.stopRefresh();
                mListView.stopLoadMore();
                if (mDataList == null || mDataList.size() == 0)
                {
                    mListView.setPullLoadEnable(false);
                } else
                {
                    mListView.setPullLoadEnable(true);
                }
                HLog.i("工作圈", getString(R.string.net_error_no_new));
                break;

            // Older pages are appended in order to the end. onMoreRefresh therefore always pages
            // from the creation time of the last item.
            case IMWorkHandler.HANDLER_LOAD_MORE:// 上拉加载更多
                List<IMWorkInfo> dataListMore = (List<IMWorkInfo>) msg.obj;
                for (int i = 0; dataListMore != null && i < dataListMore.size(); i++)
                {
                    IMWorkInfo item = dataListMore.get(i);
                    item.analyticalCardTitle();
                    mDataList.add(item);
                }
                mListView.stopLoadMore();
                mAdapter.setData(mDataList);
                mAdapter.notifyDataSetChanged();
                if (mDataList == null || mDataList.size() == 0)
                {
                    mListView.setPullLoadEnable(false);
                } else
                {
                    mListView.setPullLoadEnable(true);
                }
                break;
            // Copies the comment and like lists from each returned post onto every loaded post
            // with the same id. Loaded posts with no match keep their lists. The match calls
            // equals on the loaded post's id, so that id has to be non-null here.
            case IMWorkHandler.HANDLER_LOAD_COMMENT:
                List<IMWorkInfo> dataListComment = (List<IMWorkInfo>) msg.obj;
                for (int i = 0; i < dataListComment.size(); i++)
                {
                    for (int j = mDataList.size() - 1; j >= 0; j--)
                    {
                        if (mDataList.get(j).getId().equals(dataListComment.get(i).getId()))
                        {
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
        };
    };
    /**
     * Button ids passed to MyDialog. onDialogClickListener picks the compose mode from the clicked
     * id.
     */
    int[] mDialogBtnId = { R.id.btn_take_photo, R.id.btn_pick_photo, R.id.btn_cancel };
    /**
     * Scroll mapping set by setTitleState. startPos is where the header top sits when not
     * scrolled, and len is the signed distance over which the title fades.
     */
    private int startPos, endPos, len;

    /**
     * initViews must run before initData, which fills the views it looks up. The first load comes
     * later, from onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_work);
        initViews();
        initData();
        if (Config.isDemo())
        {
            needRefrashOnStart = false;
        } else
        {
            needRefrashOnStart = true;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Reloads as many posts as are now shown, so paged items survive a return to this screen.
        // For example, 25 shown posts ask the database for 25, while an empty list passes -1,
        // which setData turns into 10.
        int infoNeedLoadCount = mDataList != null && mDataList.size() != 0 ? mDataList.size() : -1;// 无已加载数据时为-1
        setData(infoNeedLoadCount);
    }

    private void initViews()
    {
        mBackWhiteDrawable = getResources().getDrawable(R.drawable.title_back_white);
        mBackRedDrawable = getResources().getDrawable(R.drawable.title_back);
        // setCompoundDrawables draws only drawables that have bounds. Both back icons get the
        // white icon's size, so switching between them does not move the text.
        mBackWhiteDrawable.setBounds(0, 0, mBackWhiteDrawable.getMinimumWidth(), mBackWhiteDrawable.getMinimumHeight());
        mBackRedDrawable.setBounds(0, 0, mBackWhiteDrawable.getMinimumWidth(), mBackWhiteDrawable.getMinimumHeight());

        mRightWhiteDrawable = getResources().getDrawable(R.drawable.btn_camera_send_message_white);
        mRightRedDrawable = getResources().getDrawable(R.drawable.btn_camera_send_message);

        mRlTitle = (RelativeLayout) findViewById(R.id.rl_title);
        mHeadBottomLine = mRlTitle.findViewById(R.id.head_bottom_line);
        mBackText = (TextView) mRlTitle.findViewById(R.id.top_left_text);
        mRightImage = (ImageView) mRlTitle.findViewById(R.id.top_right);
        mActivityName = (TextView) mRlTitle.findViewById(R.id.top_activity_name);

        TextView tvTopLeft = (TextView) findViewById(R.id.top_left_text);
        tvTopLeft.setOnClickListener(this);
        ImageView ivTopRight = (ImageView) findViewById(R.id.top_right);
        ivTopRight.setOnClickListener(this);
        // A short tap opens the camera or album dialog. A long press opens the composer in
        // text-only mode.
        ivTopRight.setOnLongClickListener(this);

        mBtnImWorkSend = (TextView) findViewById(R.id.btn_im_work_send);
        mBtnImWorkSend.setOnClickListener(this);
        // Kept disabled until the text watcher in initData sees text that is not blank.
        mBtnImWorkSend.setClickable(false);
        mEditText = (EditText) findViewById(R.id.et_im_work_comment);
        ptr_lv = (PtrClassicWxFrameLayout) findViewById(R.id.ptr_im_work_info);
        mListView = (ClassicLoadMoreListView) findViewById(R.id.lv_im_work_info);
        imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        ptr_lv.setRefreshTimeVisibility(View.GONE);
        RotateLayout rl = (RotateLayout) findViewById(R.id.rl_im_work_info);
        ptr_lv.setRotateLayout(rl);
        mListView.setOnMoreRefreshListener(this);
        ptr_lv.setOnRefreshListener(this);
        mLlComment = (RelativeLayout) findViewById(R.id.ll_im_work_comment);
        mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
        // Inflated with no parent and added as the list's first row. Every list position is
        // therefore one more than the matching mDataList index.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_im_work_list_head, null);
        mIvIcon = (ImageView) mHeaderView.findViewById(R.id.btn_im_work_icon);
        mIvHeadBg = (ImageView) mHeaderView.findViewById(R.id.iv_head_bg);
        mTvHeadName = (TextView) mHeaderView.findViewById(R.id.tv_head_name);
        mTvHeadDepartment = (TextView) mHeaderView.findViewById(R.id.tv_head_department);
        mIvIcon.setOnClickListener(this);
        mListView.addHeaderView(mHeaderView);
        mPop = new CommentPop(this, this);
        ptr_lv.setPullRefreshEnable(true);
        mListView.setFooterDividersEnabled(false);
        // Demo mode turns off both pull-to-refresh and load-more, so the list keeps only what the
        // database gives.
        if (Config.isDemo())
        {
            mListView.setPullLoadEnable(false);
            ptr_lv.setPullRefreshEnable(false);
        } else
        {
            mListView.setPullLoadEnable(true);
            ptr_lv.setPullRefreshEnable(true);
        }
        // Must run before the first scroll callback, because onScroll divides by len.
        setTitleState();
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                int[] location = new int[2];
                mHeaderView.getLocationOnScreen(location);
                // len is negative, for example 96 - 440 = -344 px at density 2. per is 0 while the
                // header top is at startPos and reaches 100 once the header has moved up by (220 -
                // 48) dp. Pulling down gives a negative value, which is clamped to 0.
                int per = (location[1] - startPos) * 100 / len;
                if (per < 0)
                {
                    per = 0;
                }
                if (per > 100)
                {
                    per = 100;
                }
                // Once the header row has scrolled out, its reported location is not used, so the
                // title is forced fully opaque.
                if (firstVisibleItem > 0)
                {
                    per = 100;
                }

                // The dark styling, red icons and bottom line switch on only at 100. Any lower
                // value keeps the white-on-translucent look.
                if (per == 100)
                {
                    mHeadBottomLine.setVisibility(View.VISIBLE);
                    mBackText.setTextAppearance(IMWorkActivity.this, R.style.new_comm_range_textview);
                    mBackText.setCompoundDrawables(mBackRedDrawable, null, null, null);
                    mRightImage.setImageDrawable(mRightRedDrawable);
                    mActivityName.setTextAppearance(IMWorkActivity.this, R.style.new_comm_midd_textview);
                } else
                {
                    mHeadBottomLine.setVisibility(View.GONE);
                    mBackText.setTextAppearance(IMWorkActivity.this, R.style.comm_range_textview);
                    mBackText.setCompoundDrawables(mBackWhiteDrawable, null, null, null);
                    mRightImage.setImageDrawable(mRightWhiteDrawable);
                    mActivityName.setTextAppearance(IMWorkActivity.this, R.style.comm_midd_textview);
                }
                // The colour is computed again on every scroll callback from the two ARGB
                // endpoints and per, through ImageTools.getGradientColor.
                int color = ImageTools.getGradientColor(0x33000000, 0xFFFFFFFF, per);
                mRlTitle.setBackgroundDrawable(new ColorDrawable(color));
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void setTitleState()
    {
        startPos = Config.HEIGHT_STATUSBAR;
        endPos = Config.HEIGHT_STATUSBAR + Tools.dip2px(this, 48) - Tools.dip2px(this, 220);
        len = endPos - startPos;
    }

    private void initData()
    {
        // The listener must be registered before any database or network request, or the results
        // would not reach mHandler.
        mIMWorkHandler = new IMWorkHandler(this);
        mIMWorkHandler.setmHandlerListener(this);

        // 获取用户 头像 部门 姓名
        String userId = PersistentSharedConfig.getUserId(this);
        UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(this);
        mSelfInfo = dao.getUserInfoByAccount(userId);
        mUserInfo = mIMWorkHandler.getUserInfo(PersistentSharedConfig.AccountInfo.getImLoginId());
        String headUrl;
        // Outside demo mode, the avatar URL comes from the IM friend record for the login id when
        // one is found. Otherwise it comes from the local user record, which also supplies the
        // name below.
        if (!Config.isDemo() && mUserInfo != null)
        {
            headUrl = mUserInfo.getHeadUrl();
        } else
        {
            headUrl = mSelfInfo.getHeaderUrl();
        }
        String absPath = SplashUtils.getImageUrl(headUrl);
        if (!TextUtils.isEmpty(absPath))
        {
            HLog.i("Test", "absPath: " + absPath);
            // The placeholder is default_round_heads[getIdentifier(userId) % 6], which lies in
            // 0..5 when the identifier is non-negative. The same index is used when there is no
            // avatar URL.
            SOSApplication.getGlobalImageLoader().displayImage(absPath, mIvIcon, ImageOptionsFactory.getCircleBitmapOption(Tools.dip2px(this, 90), ImTools.default_round_heads[ImTools.getIdentifier(userId) % 6]), new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // When the avatar loads, the header's background is cleared and
                    // ImageTools.blur builds a blurred backdrop from the same bitmap.
                    mIvHeadBg.setBackgroundDrawable(null);
                    ImageTools.blur(loadedImage, mIvHeadBg, IMWorkActivity.this);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                }
            });
        } else
        {
            mIvIcon.setImageResource(ImTools.default_round_heads[ImTools.getIdentifier(userId) % 6]);
        }
        mTvHeadName.setText(mSelfInfo.getEmpName());
        if (Config.isDemo())
        {
            mTvHeadDepartment.setText("暂无部门");
        } else
        {
            mTvHeadDepartment.setText(mSelfInfo.getDptName());
        }

        // The adapter starts with the same list object, and the activity receives its row
        // callbacks.
        mAdapter = new IMWorkAdapter(this, mDataList);
        mAdapter.adapterListener(this);

        mListView.setAdapter(mAdapter);
        // Starts in the loading state until the first handler message arrives, which then chooses
        // what to show.
        mLlLoading.setVisibility(View.VISIBLE);
        ptr_lv.setVisibility(View.GONE);
        if (mDataList == null || mDataList.size() == 0)
        {
            mListView.setPullLoadEnable(false);
        } else
        {
            mListView.setPullLoadEnable(true);
        }

        mEditText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                String content = s.toString();
                // Text is trimmed before the check, so "   " keeps the send button disabled and
                // grey.
                if (content.trim().length() == 0)
                {
                    mBtnImWorkSend.setClickable(false);
                    mBtnImWorkSend.setTextColor(getResources().getColor(R.color.work_send_gray));
                } else
                {
                    mBtnImWorkSend.setClickable(true);
                    mBtnImWorkSend.setTextAppearance(IMWorkActivity.this, R.style.im_work_send_comment);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

    }

    /**
     * Opens the image pager at the tapped index, with deletion turned off, through the extra names
     * that ImagePagerActivity reads.
     */
    private void imageBrower(int position, String[] urls)
    {
        Intent intent = new Intent(IMWorkActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("isDelete", false);
        startActivity(intent);
    }

    /**
     * 分页查询数据
     * 
     * @param infoNeedLoadCount
     */
    private void setData(int infoNeedLoadCount)
    {
        // -1 asks for the default page of 10 posts; any other value asks for exactly that many.
        // The first argument is always null here.
        mIMWorkHandler.getWorkInfoFromDb(null, infoNeedLoadCount == -1 ? 10 : infoNeedLoadCount);// 获取数据
    }

    private void jump2Personal(String userId)
    {
        Intent intent = new Intent(this, IMWorkPersonalActivity.class);
        intent.putExtra("intent_user_id", userId);
        startActivity(intent);
    }

    /**
     * Toggles the current user's like on the post at mPosition. The user is found by IM login id.
     * The list and adapter are updated right away, and the request to IMWorkHandler is not waited
     * for.
     */
    private void sendFabulous()
    {
        IMWorkInfo data = mDataList.get(mPosition);
        List<IMWorkComment> fabulousList = data.getFabulous();

        boolean isFabulous = false;
        int index = 0;
        String userId = PersistentSharedConfig.AccountInfo.getImLoginId();
        for (int i = 0; fabulousList != null && i < fabulousList.size(); i++)
        {
            if (userId.equals(fabulousList.get(i).getUserId()))
            {
                isFabulous = true;
                index = i;
                break;
            }
        }
        // 取消
        if (isFabulous)
        {
            String id = fabulousList.get(index).getId();
            // A like with an empty id is cancelled under the account id, an underscore and the
            // type. For example, account "u1" with type "1" gives "u1_1".
            if ("".equals(id))
            {
                id = PersistentSharedConfig.getUserId(this) + "_" + fabulousList.get(index).getType();
            }
            mIMWorkHandler.sendComment(IMWorkHandler.TYPE_FABULOUS_CANCEL, "", data.getId(), null, id, System.currentTimeMillis());

            fabulousList.remove(index);
            mDataList.get(mPosition).setFabulous(fabulousList);
            mAdapter.notifyDataSetChanged();
        }
        // 赞
        else
        {
            if (fabulousList == null)
            {
                fabulousList = new ArrayList<IMWorkComment>();
            }
            // The like gets a generated id and type "1". The same id and timestamp go to the
            // server, so the local entry and the server entry line up.
            String commentId = Tools.getId(this);
            long time = System.currentTimeMillis();
            IMWorkComment comment = new IMWorkComment();
            if (mSelfInfo != null)
            {
                comment.setNickname(mSelfInfo.getEmpName());
                comment.setUserId(PersistentSharedConfig.AccountInfo.getImLoginId());
            }
            comment.setTime(time);
            comment.setType("1");
            comment.setId(commentId);
            fabulousList.add(comment);
            mDataList.get(mPosition).setFabulous(fabulousList);
            mAdapter.notifyDataSetChanged();
            mIMWorkHandler.sendComment(IMWorkHandler.TYPE_FABULOUS, "", data.getId(), commentId, null, time);
        }
    }

    /**
     * Builds a type "2" comment from the input box, adds it to the post at mPosition, clears the
     * box and then sends it with the current commentMode. The text is read before the box is
     * cleared.
     */
    private void sendComment()
    {

        IMWorkInfo data = mDataList.get(mPosition);
        List<IMWorkComment> commentList = data.getComment();

        if (commentList == null)
        {
            commentList = new ArrayList<IMWorkComment>();
        }
        String msg = mEditText.getText().toString();
        String commentId = Tools.getId(this);
        long time = System.currentTimeMillis();
        IMWorkComment comment = new IMWorkComment();
        comment.setMessage(msg);
        comment.setTime(time);
        comment.setId(commentId);
        if (mSelfInfo != null)
        {
            comment.setNickname(mSelfInfo.getEmpName());
            comment.setUserId(PersistentSharedConfig.AccountInfo.getImLoginId());
        }
        comment.setType("2");
        String areCommentId = "";
        // The replied-to id is filled in only when mCommentPosition is within the list. Otherwise
        // an empty reply id is sent and the comment is stored without one.
        if (commentMode == IMWorkHandler.TYPE_COMMENT_REPLY)
        {
            if (commentList != null && commentList.size() > mCommentPosition)
            {
                areCommentId = commentList.get(mCommentPosition).getId();
                comment.setReplyCommentId(areCommentId);
            }
        }
        commentList.add(comment);

        mDataList.get(mPosition).setComment(commentList);
        mAdapter.notifyDataSetChanged();
        mEditText.setText("");

        mIMWorkHandler.sendComment(commentMode, msg, data.getId(), commentId, areCommentId, time);
    }

    /**
     * resultCode is not checked; a null Intent adds nothing. When an Intent is present, its path
     * list must be non-null, because its size is read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        case REQUEST_SEND_MESSAGE:
            if (data != null)
            {
                String text = data.getStringExtra(RESULT_INTENT_TEXT);
                String userId = data.getStringExtra(RESULT_INTENT_USERID);
                String id = data.getStringExtra(RESULT_INTENT_ID);
                ArrayList<String> filePaths = data.getStringArrayListExtra(RESULT_INTENT_PATH);
                for (int i = 0; i < filePaths.size(); i++)
                {
                    String path = filePaths.get(i);
                    path = "file:///" + path;
                    filePaths.set(i, path);
                }

                IMWorkInfo info = new IMWorkInfo(IMWorkActivity.this);
                info.setUserId(userId);
                info.setId(id);
                info.setMessage(text);
                info.setPicPath(filePaths);
                // The post is dated by the device clock and added at index 0. Recording it in
                // mLocalInfos keeps getRefreshTime from using that time.
                info.setType("7");
                info.setCreateon(System.currentTimeMillis());
                info.setUpdateon(System.currentTimeMillis());
                if (mSelfInfo != null)
                {
                    info.setIconPath(mSelfInfo.getHeaderUrl());
                    info.setNickname(mSelfInfo.getEmpName());
                }
                mDataList.add(0, info);
                mLocalInfos.add(info);
                mAdapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }

    /**
     * The dialog is built once, pinned to the bottom with wrap-content height and 0.5 dim, and
     * reused on later taps. show is skipped while it is already showing.
     */
    private void sendMessageDialog()
    {
        if (mDialog == null)
        {
            mDialog = new MyDialog(this, R.layout.dialog_im_work_sendmessage, mDialogBtnId, R.style.FullDialogStyle);
            mDialog.setListener(this);

            WindowManager m = getWindowManager();
            m.getDefaultDisplay();
            WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
            p.alpha = 1.0f; // 设置本身透明度
            p.dimAmount = 0.5f; // 设置黑暗度

            mDialog.getWindow().setGravity(Gravity.BOTTOM); // 靠底部显示
            mDialog.getWindow().setAttributes(p); // 设置生效
            mDialog.setAnim(R.style.DialogAnimation);

        }
        if (!mDialog.isShowing())
        {
            mDialog.show();
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Hides the keyboard and fades out the comment bar before sendComment, which still reads
        // the text from mEditText.
        if (id == R.id.btn_im_work_send)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mLlComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_out));
            mLlComment.setVisibility(View.GONE);
            sendComment();
        } else if (id == R.id.top_left_text)
        {
            finish();
        } else if (id == R.id.top_right)
        {
            sendMessageDialog();
        } else if (id == R.id.btn_im_work_icon)
        {
            jump2Personal(PersistentSharedConfig.AccountInfo.getImLoginId());
        }
    }

    /**
     * Starts the text-only composer for result. onActivityResult adds the returned post to the
     * feed.
     */
    @Override
    public boolean onLongClick(View v)
    {
        if (v.getId() == R.id.top_right)
        {
            Intent intent = new Intent(IMWorkActivity.this, IMWorkSendMessageActivity.class);
            intent.putExtra("intent_start_mode", IMWorkSendMessageActivity.MODE_TEXT);
            startActivityForResult(intent, REQUEST_SEND_MESSAGE);
        }
        return false;
    }

    /**
     * Records the target post and labels the popup's like button as cancel or like. It uses the
     * same login-id match that sendFabulous uses to choose between removing and adding.
     */
    @Override
    public void onItemCommentClick(int position, View v)
    {
        mPosition = position;

        IMWorkInfo data = mDataList.get(mPosition);
        List<IMWorkComment> fabulousList = data.getFabulous();

        boolean isFabulous = false;
        String userId = PersistentSharedConfig.AccountInfo.getImLoginId();
        for (int i = 0; fabulousList != null && i < fabulousList.size(); i++)
        {
            if (userId.equals(fabulousList.get(i).getUserId()))
            {
                isFabulous = true;
                break;
            }
        }

        if (isFabulous)
        {
            mPop.setFabulousText("取消");
        } else
        {
            mPop.setFabulousText("赞");
        }
        mPop.showPopupWindow(v);

    }

    @Override
    public void onItemPicClick(int itemPosition, AdapterView<?> parent, View view, int position, long id)
    {
        // itemPosition selects the post, and position is the tapped picture's index, which becomes
        // the pager's starting index.
        List<String> picPath = mDataList.get(itemPosition).getPicPath();
        if (picPath == null || picPath.size() == 0)
            return;

        String[] urls = new String[picPath.size()];
        for (int i = 0; i < picPath.size(); i++)
        {
            urls[i] = picPath.get(i);
        }
        imageBrower(position, urls);
    }

    @Override
    public void onItemUserClick(int position, View v)
    {
        jump2Personal(mDataList.get(position).getUserId());

    }

    @Override
    public void onItemCommentItemClick(int position, int commentPosition, View v)
    {
        mPosition = position;
        mCommentPosition = commentPosition;
        // Replies are offered only for other users' comments, so tapping your own comment does
        // nothing. The post's comment list must hold an entry at commentPosition.
        if (!TextUtils.equals(mDataList.get(position).getComment().get(commentPosition).getUserId(), PersistentSharedConfig.AccountInfo.getImLoginId()))
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            mLlComment.setVisibility(View.VISIBLE);
            mEditText.setHint("回复" + mDataList.get(position).getComment().get(commentPosition).getNickname());
            mEditText.requestFocus();
            mLlComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
            mPop.popDismiss();
            // Reply mode makes sendComment look up the replied-to comment through
            // mCommentPosition.
            commentMode = IMWorkHandler.TYPE_COMMENT_REPLY;
        }

    }

    @Override
    public void onItemCardClick(int position, View v)
    {
        Intent intent = new Intent(this, IMWorkCardDetialActivity.class);
        intent.putExtra("intent_workinfo_id", mDataList.get(position).getId());
        startActivity(intent);

    }

    /**
     * Either popup choice acts on the post stored by onItemCommentClick. The scroll adjustment
     * after it runs for any clicked id.
     */
    @Override
    public void onClickPopListener(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_pop_comment_fabulous)
        {
            mPop.popDismiss();
            sendFabulous();
        } else if (id == R.id.btn_pop_comment_comment)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            mLlComment.setVisibility(View.VISIBLE);
            mEditText.setHint("评论");
            mEditText.requestFocus();
            mLlComment.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
            commentMode = IMWorkHandler.TYPE_COMMENT;
            mPop.popDismiss();
        }
        // The header shifts rows by one. If the post's row is the last visible one, the next row
        // is placed at the list's bottom edge, which pushes the post upward. For example,
        // mPosition 4 means row 5, and row 6 is moved to y = list height.
        int pos = mPosition + 1;
        if (pos == mListView.getLastVisiblePosition())
        {
            mListView.setSelectionFromTop(pos + 1, mListView.getHeight());
        }

    }

    @Override
    public void onDialogClickListener(View v)
    {
        int id = v.getId();
        // The Cancel id starts nothing and only dismisses the dialog.
        Intent intent = new Intent(IMWorkActivity.this, IMWorkSendMessageActivity.class);
        if (id == R.id.btn_take_photo)
        {
            intent.putExtra("intent_start_mode", IMWorkSendMessageActivity.MODE_CAMERA);
            startActivityForResult(intent, REQUEST_SEND_MESSAGE);
        } else if (id == R.id.btn_pick_photo)
        {
            intent.putExtra("intent_start_mode", IMWorkSendMessageActivity.MODE_ALBUM);
            startActivityForResult(intent, REQUEST_SEND_MESSAGE);
        }
        if (mDialog.isShowing())
        {
            mDialog.dismiss();
        }

    }

    // ==============================================消息监听回调===============================================

    @Override
    public <T> void onHandlerListener(T t)
    {
        // Hands the IMWorkHandler result to mHandler, so all list and view changes happen in
        // handleMessage on the main looper.
        mHandler.sendMessage((Message) t);
    }

    /**
     * The comment bar is hidden only when the keyboard is active and a view has focus. Exceptions
     * are printed and swallowed, so a scroll callback never throws.
     */
    private void hideSoftInput()
    {
        try
        {
            if (imManager.isActive())
            {
                View currentFocus = getCurrentFocus();
                if (currentFocus != null)
                {
                    imManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mLlComment.setVisibility(View.GONE);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The two requests run independently, and their results come back as separate messages that
     * handleMessage deals with in either order.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame)
    {
        // The refresh asks for items newer than the creation time of the first item not added
        // locally, or from 0 when there is none. It also re-fetches comments and likes for
        // everything already loaded, and that result arrives as message 103.
        mIMWorkHandler.getMessageInfoRefresh(getRefreshTime(), null);
        mIMWorkHandler.getComment(mDataList);
    }

    /**
     * Returns the creation time of the first post not added locally. For example, [local, A at
     * 5000, B] gives 5000, and an empty list gives 0.
     */
    private long getRefreshTime()
    {
        for (int i = 0; mDataList != null && i < mDataList.size(); i++)
        {
            // IMWorkInfo keeps Object's equals, so contains matches the very item added locally
            if (!mLocalInfos.contains(mDataList.get(i)))
            {
                return mDataList.get(i).getCreateon();
            }
        }
        return 0L;
    }

    @Override
    public void onMoreRefresh()
    {
        // Asks for posts older than the last item's creation time, or from 0 when the list is
        // empty.
        mIMWorkHandler.getMessageInfoMore(mDataList != null && mDataList.size() != 0 ? mDataList.get(mDataList.size() - 1).getCreateon() : 0L, null);
    }

    @Override
    public void onListViewScrolled()
    {
        hideSoftInput();
    }
}
