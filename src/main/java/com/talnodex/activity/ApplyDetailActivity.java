/*
 * Builds the screen for one approval request and submits it, in one of four forms chosen from the
 * launching intent: leave, out, business travel, or a general request when no recognised object is
 * supplied. onCreate picks the layout through initView, which sets mSendType and applyObject's
 * type and wires the reason box with speech input, the photo grid and the approver grid.
 * initDateWidget then fills the default start and end times, and the text watchers cap input
 * length. The date, hour and duration pickers write their choices into TextViews, which
 * prepareApplyBean reads back and validates before it builds an ApplyBean, hands it with the photo
 * paths to ApplyHandler and closes. Approver login ids live in the comma-joined mMembers string,
 * cached per account and request type in shared preferences.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chatuidemo.activity.GroupMemberSelectActivity;
import com.easemob.chatuidemo.widget.ExpandGridView;
import com.talnodex.adapter.ApplyPhotoAdapter;
import com.talnodex.application.SOSApplication;
import com.talnodex.camera.CameraActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.log.HLog;
import com.talnodex.messages.ApplyBean;
import com.talnodex.messages.ApplyObject;
import com.talnodex.server.ApplyHandler;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.ImTools;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.JsonParser;
import com.talnodex.util.db.SharedPreferenceTools;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 审批相关页面
 * <p>
 * 请假:0
 * 外出:1
 * 出差:2
 * </p>
 */
public class ApplyDetailActivity extends Activity {

    private static final String TAG = "ApplyDetailActivity";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult: camera
     * capture, leave subtype choice and approver selection.
     */
    public final static int CAPTURE_PIC = 1;
    public final static int APPLY_TYPE = 2;
    public final static int APPLY_PERSONS = 3;
    /**
     * Type codes sent in ApplyBean.setType and used inside the approver cache key. They differ
     * from the ApplyObject types 0, 1, 2 and 4 that the init methods set.
     */
    private static final String TYPE_LEAVE = "1";
    private static final String TYPE_BUSINESS = "2";
    private static final String TYPE_OUT = "3";
    private static final String TYPE_COMMON = "4";
    /**
     * Suffix of the shared-preference key. For example, account u1 with leave type "1" gives
     * "u1_1_cache_apply_persons".
     */
    private static final String CACHE_APPLY_PERSONS = "cache_apply_persons";
    /**
     * Length caps enforced by the two text watchers. Typing past them restores the last accepted
     * text.
     */
    private static int REASON_TEXT_NUM_LIMIT = 300;
    private static int TITLE_TEXT_NUM_LIMIT = 50;
    /**
     * Field initializers run in textual order, so this call also fills mYearData. mYearData has no
     * initializer of its own, so the array assigned here is not overwritten afterwards.
     */
    private String[] date_selector = createDataSelector();
    /**
     * Twenty-four hour labels that start at the current hour and wrap around. A picked hour index
     * j is looked up here, so index 0 always means the hour the activity was created.
     */
    private String[] mSelectOfCurrentHour = createHourSelector();
    /**
     * Duration choices for whole days. The picker index equals the day count, for example index 5
     * is "5天".
     */
    private String[] value_date_selector = { "0天", "1天", "2天", "3天", "4天", "5天",
            "6天", "7天", "8天", "9天", "10天", "11天", "12天", "13天", "14天", "15天",
            "16天", "17天", "18天", "19天", "20天", "21天", "22天", "23天", "24天", "25天",
            "26天", "27天", "28天", "29天", "30天", "31天" };
    /**
     * Hour part of the duration, where the index equals the hour count from 0 to 23.
     */
    private String[] mSelectOfHour = { "0小时", "1小时", "2小时", "3小时", "4小时", "5小时",
            "6小时", "7小时", "8小时", "9小时", "10小时", "11小时", "12小时", "13小时", "14小时",
            "15小时", "16小时", "17小时", "18小时", "19小时", "20小时", "21小时", "22小时", "23小时",};
    /**
     * Parallel to date_selector: entry i holds the year of date label i, so a picked index also
     * yields the year needed to parse the date.
     */
    private String[] mYearData;
    private ApplyDetailActivity mContext;
    /**
     * Years of the chosen start and end dates. initDateWidget sets defaults and the picker
     * callbacks overwrite them; prepareApplyBean prefixes them to the date text before parsing.
     */
    private String mStartYear = "";
    private String mEndYear = "";
    /**
     * Drawable id whose string form serves as the "add photo" placeholder entry in photo_path and
     * as a marker in contains checks.
     */
    private int mAddPhotoBtn;
    private ApplyPhotoAdapter mAdapter;
    /**
     * Captured image paths followed by the placeholder entry while fewer than six photos exist.
     * With six photos the placeholder is dropped, so the list never holds more than six real
     * paths.
     */
    private List<String> photo_path;
    private ApplyObject applyObject;
    /**
     * Leave subtype returned by ApplyTypeActivity, 1 by default. It is sent as leave_type only for
     * type "1".
     */
    private int mPickType = 1;
    /**
     * 用于发送不同类型的 Apply 消息
     */
    private String mSendType = "1";
    /**
     * Shows the volume indicator from layout_msc while the speech button is held.
     */
    private PopupWindow mPopupWindow;

    /**
     * 语音转文字相关定义
     */
    private SpeechRecognizer mIat;
    private ImageView tv_msc_volume;

    /* UI relative controls */
    private TextView mApplyType;
    /**
     * Duration text such as "2天 3小时". getDateNum parses it on submit and it is compared against
     * the start and end times.
     */
    private TextView mPickPeriod;
    private TextView mEndHourTimeTv;
    /**
     * The hour views hold "weekday hour", for example the weekday name followed by " 14时".
     * prepareApplyBean splits on the space and keeps the second part, so both initDateWidget and
     * the picker callbacks write this exact shape.
     */
    private TextView mStartHourTimeTv;
    private TextView mStartDateTimeTv;
    private TextView mEndDateTimeTv;
    /**
     * The reason box exists in every layout. The content and address fields exist only in the
     * general and business layouts; they stay null otherwise, and prepareApplyBean uses that to
     * decide which checks apply.
     */
    private EditText mReasonEt;
    private EditText mCommonContent;
    private EditText mBussinessAddress;
    private ApplyPersonsAdapter mApplyPersonsAdapter;

    /**
     * Comma-separated login ids of the chosen approvers, with the user's own id filtered out by
     * checkCacheMemberData. An empty value blocks submission.
     */
    private String mMembers;
    private String mAccount;
    /**
     * The current user's code. Approvers with this code are removed, and when it is empty
     * submission stops at the first check.
     */
    private String mySelfCode;
    /**
     * Approver entries followed by one final "add" entry whose head url is the add drawable id.
     * The adapter and click handlers treat the last position as that entry.
     */
    private List<IMFriend> listIMFriend;

    private TextWatcher mReasonTextWatcher;
    private TextWatcher mTitleTextWatcher;

    /**
     * Last text that was within the length limit, used to roll the field back when a change
     * exceeds it.
     */
    private String mTempReasonText, mTempTitleText;

    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mSendType defaults to "1" here and is reassigned by whichever init path runs.
        mContext = this;
        mAccount = PersistentSharedConfig.getUserId(mContext);
        // Read once at creation; later changes to the user's code are not seen by this screen.
        mySelfCode = new ApplyHandler(this).getMySelfCode();
        mAddPhotoBtn = R.drawable.work_approval_photo_selector;
        applyObject = new ApplyObject();

        // init layout
        if (!initView()) {
            // No recognised ApplyObject in the intent, so the general form is built. Type 4 goes
            // on applyObject and "4" is sent.
            applyObject.setType(4);
            setContentView(R.layout.apply_detail_general_layout);
            initcommonContent();
            voice_translate(mContext.getResources().getString(R.string.apply_common_hint));
            initPhotoList();
            // mSendType must be set before initApplyPersons, because the approver cache key
            // includes it; the other init methods keep the same order.
            mSendType = TYPE_COMMON;
            initApplyPersons();
        }

        // The button is disabled as soon as it is tapped so a second tap cannot send twice. Every
        // early return in prepareApplyBean re-enables it, and success finishes the activity.
        findViewById(R.id.top_right_btn_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                prepareApplyBean(mSendType, v);
            }
        });

        // Runs after the layout is set because it fills the date views only when they exist. On
        // the general layout it sets only the years.
        initDateWidget();
        // The watchers must exist before addTextWatcher registers them; swapping these two calls
        // would register null listeners.
        initTextWatcher();

        addTextWatcher(mSendType);
    }

    /**
     * 根据不同申请类型，给相应控件设置不同的TextWatcher
     *
     * @param type
     */
    private void addTextWatcher(String type) {
        // The title watcher goes on the content field for general requests and on the address
        // field for business travel. Leave and out have no title field, and the reason watcher is
        // added for every type because voice_translate bound mReasonEt in every layout.
        if (type.equals(TYPE_COMMON)) {
            mCommonContent.addTextChangedListener(mTitleTextWatcher);
        } else if (type.equals(TYPE_BUSINESS)) {
            mBussinessAddress.addTextChangedListener(mTitleTextWatcher);
        }
        /**
         * 请假没有标题
         */
            mReasonEt.addTextChangedListener(mReasonTextWatcher);
    }

    /**
     * 初始化 Edittext 的 TextWatcher
     */
    private void initTextWatcher() {
        // Reason watcher. After each edit the whole text is measured. At 300 or fewer characters
        // it is remembered; otherwise the remembered text is put back with the cursor at its end
        // and a toast is shown. The setText call fires this watcher again, but the restored text
        // is within the limit, so it just re-stores it.
        mReasonTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int reasonNum = mReasonEt.getText().toString().length();
                if (reasonNum <= REASON_TEXT_NUM_LIMIT) {
                    mTempReasonText = mReasonEt.getText().toString();
                } else {
                    mReasonEt.setText(mTempReasonText);
                    mReasonEt.setSelection(mTempReasonText.length());
                    Toast.makeText(ApplyDetailActivity.this, getString(R.string.apply_reason_cannot_over_300), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Title watcher. It chooses the field from mSendType and applies the same rollback rule
        // with the 50-character cap. For example, pasting text that makes 51 characters restores
        // the previous 50 or fewer.
        mTitleTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditText titleEditText = null;
                if (mSendType.equals(TYPE_COMMON)) {
                    titleEditText = mCommonContent;
                } else if (mSendType.equals(TYPE_BUSINESS)) {
                    titleEditText = mBussinessAddress;
                }
                int titleNum = titleEditText.getText().toString().length();
                if (titleNum <= TITLE_TEXT_NUM_LIMIT) {
                    mTempTitleText = titleEditText.getText().toString();
                } else {
                    titleEditText.setText(mTempTitleText);
                    titleEditText.setSelection(mTempTitleText.length());
                    Toast.makeText(ApplyDetailActivity.this, getString(R.string.apply_title_cannot_over_50), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ensures a fresh ApplyObject exists whenever the screen returns to the foreground.
        if (applyObject == null) {
            applyObject = new ApplyObject();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the speech recognizer created lazily in mscStart and clears the field so it is
        // not reused.
        if (mIat != null) {
            mIat.destroy();
            mIat = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化不同的View模块
     */
    private boolean initView() {
        // Reads the Bundle extra "obj" and its Parcelable "value". Type 0 builds leave, 1 builds
        // out and 2 builds business travel. A missing bundle, a missing object or any other type
        // returns false, which makes onCreate build the general form.
        Bundle bundle = getIntent().getBundleExtra("obj");
        if (bundle != null) {
            ApplyObject object = bundle.getParcelable("value");
            if (object != null) {
                switch (object.getType()) {
                    case 0:
                        return initView_leave();
                    case 1:
                        return initView_out();
                    case 2:
                        return initView_businessTravel();
                }
            }
        }
        return false;
    }

    /**
     * Leave form. setContentView must come before any findViewById, then the shared widgets are
     * wired and mSendType becomes "1" before the approver cache is read.
     */
    private boolean initView_leave() {
        applyObject.setType(0);
        setContentView(R.layout.apply_detail_leave_layout);
        ((TextView) findViewById(R.id.top_activity_name)).setText("请假");
        mApplyType = (TextView) findViewById(R.id.apply_type);
        mApplyType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen subtype comes back through onActivityResult under APPLY_TYPE and sets
                // both mPickType and the shown title.
                startActivityForResult(new Intent(mContext, ApplyTypeActivity.class), APPLY_TYPE);
            }
        });
        setDatePeriod();
        setOutTime();
        voice_translate(mContext.getResources().getString(R.string.apply_leave_hint));
        initPhotoList();
        mSendType = TYPE_LEAVE;
        initApplyPersons();
        return true;
    }

    /**
     * 初始化审批的图片列表
     */
    private void initPhotoList() {
        // The grid starts with only the placeholder. The adapter gets photo_path itself, so
        // changing the list and calling notifyDataSetChanged refreshes the grid.
        ExpandGridView hlist = (ExpandGridView)findViewById(R.id.apply_photo_list);
        photo_path = new ArrayList<String>();
        photo_path.add(String.valueOf(mAddPhotoBtn));
        mAdapter = new ApplyPhotoAdapter(getLayoutInflater(),
                photo_path, new ApplyPhotoAdapter.PhotoCallBack() {

            @Override
            public void imageClick(int position) {
                // A tap on the placeholder (null, empty or containing the drawable id) opens the
                // camera. A tap on a real path opens the full image.
                String img_url = photo_path.get(position);
                if (img_url == null || img_url.isEmpty() || img_url.contains(String.valueOf(mAddPhotoBtn))) {
                    onPhoto();
                } else {
                    Intent intent = new Intent(mContext, ImageActivity.class);
                    intent.putExtra("img_url", img_url);
                    startActivity(intent);
                }
            }

            @Override
            public void deleteClick(int position) {
                // Deletes the image file from disk when the path is a regular file, then drops the
                // entry. The placeholder is appended again if it is absent and fewer than six
                // entries remain. Example: with six photos and no placeholder, deleting one leaves
                // five photos plus the placeholder.
                File file = new File(photo_path.get(position));
                if (file.isFile()) {
                    file.delete();
                }
                photo_path.remove(position);
                if (!photo_path.contains(String.valueOf(mAddPhotoBtn)) && photo_path.size() < 6) photo_path.add(String.valueOf(mAddPhotoBtn));
                mAdapter.notifyDataSetChanged();
            }
        });
        hlist.setAdapter(mAdapter);
        hlist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell, and only while it is the placeholder, reacts here; real
                // photos are handled by the adapter's imageClick.
                if (position == photo_path.size() - 1 && String.valueOf(mAddPhotoBtn).equals(photo_path.get(position))) {
                    onPhoto();
                }
            }
        });
    }

    /**
     * 初始化审批人
     */
    private void initApplyPersons() {
        // The list starts with only the "add" entry. If approvers were cached for this account and
        // type, dealWithImResultData(null) rebuilds it from mMembers.
        listIMFriend = new ArrayList<IMFriend>();
        IMFriend imFriend = new IMFriend();
        imFriend.setHeadUrl(String.valueOf(R.drawable.work_approval_add_selector));
        listIMFriend.add(imFriend);
        // The key joins account, send type and suffix, so each request type remembers its own
        // approvers.
        mMembers = SharedPreferenceTools.getInstance(mContext).getString(mAccount + "_" + mSendType + "_" + CACHE_APPLY_PERSONS);
        if (!TextUtils.isEmpty(mMembers)) {
            dealWithImResultData(null); // 加载该缓存的数据
        }
        ExpandGridView apply_persons = (ExpandGridView)findViewById(R.id.apply_persons);
        mApplyPersonsAdapter = new ApplyPersonsAdapter();
        mApplyPersonsAdapter.setList(listIMFriend);
        apply_persons.setAdapter(mApplyPersonsAdapter);
        apply_persons.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the "add" entry: it opens member selection with the current ids
                // so they can be preselected. Tapping any other cell removes that approver and
                // rebuilds mMembers from the remaining entries that have a login id. Example:
                // removing b from a, b, c gives "a,c," and then "a,c".
                if (position == listIMFriend.size() - 1) {
                    Intent intent = new Intent(mContext, GroupMemberSelectActivity.class);
                    intent.putExtra("actions", "apply");
                    intent.putExtra("action", "createGroup");
                    intent.putExtra("mMembers", mMembers);
                    mContext.startActivityForResult(intent, APPLY_PERSONS);
                } else {
                    listIMFriend.remove(position);
                    mMembers = "";
                    for (int i = 0; i < listIMFriend.size(); i++) {
                        if (listIMFriend.get(i).getLoginId() != null) {
                            mMembers += listIMFriend.get(i).getLoginId() + ",";
                        }
                    }
                    if (!TextUtils.isEmpty(mMembers)) {
                        mMembers = mMembers.substring(0, mMembers.length() -1);
                    }
                    mApplyPersonsAdapter.setList(listIMFriend);
                    mApplyPersonsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Out form: the same widgets as leave without the subtype picker. Its end time defaults to one
     * hour later instead of one day.
     */
    private boolean initView_out() {
        applyObject.setType(1);
        setContentView(R.layout.apply_detail_out_layout);
        ((TextView) findViewById(R.id.top_activity_name)).setText("外出");
        setDatePeriod();
        setOutTime();
        voice_translate(mContext.getResources().getString(R.string.apply_out_hint));
        initPhotoList();
        mSendType = TYPE_OUT;
        initApplyPersons();
        return true;
    }

    /**
     * Business travel form. The address field exists only on this layout and is both length-capped
     * and required.
     */
    private boolean initView_businessTravel() {
        applyObject.setType(2);
        setContentView(R.layout.apply_detail_bussinesstravel_layout);
        ((TextView) findViewById(R.id.top_activity_name)).setText("出差");
        // Bound before voice_translate so that addTextWatcher finds it when onCreate runs.
        mBussinessAddress = (EditText) findViewById(R.id.apply_bussiness_address);
        setDatePeriod();
        setOutTime();
        voice_translate(mContext.getResources().getString(R.string.apply_business_hint));
        initPhotoList();
        mSendType = TYPE_BUSINESS;
        initApplyPersons();
        return true;
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * CameraActivity returns the saved file path as "imgfilepath", which onActivityResult inserts
     * before the placeholder.
     */
    public void onPhoto() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, CAPTURE_PIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent, for example when the user backs out of the launched screen, leaves every
        // branch unchanged.
        switch (requestCode) {
            case CAPTURE_PIC: {
                if (data != null) {
                    String path = data.getExtras().getString("imgfilepath");
                    HLog.i(TAG, "add photo: " + path);
                    // The new path is inserted just before the trailing placeholder. When the list
                    // reaches seven entries, six photos plus the placeholder, the placeholder is
                    // removed so no further capture can start from the grid.
                    photo_path.add(photo_path.size() - 1, path);
                    if (photo_path.size() == 7) photo_path.remove(photo_path.size() - 1);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
            case APPLY_TYPE: {
                if (data != null) {
                    // Subtypes 1 to 9 map to leave titles. Any other value keeps the previous
                    // title but still updates mPickType.
                    mPickType = data.getIntExtra("type", 1);
                    switch (data.getIntExtra("type", 1)) {
                        case 1:
                            applyObject.setTitle("事假");
                            break;
                        case 2:
                            applyObject.setTitle("病假");
                            break;
                        case 3:
                            applyObject.setTitle("年假");
                            break;
                        case 4:
                            applyObject.setTitle("调休");
                            break;
                        case 5:
                            applyObject.setTitle("婚假");
                            break;
                        case 6:
                            applyObject.setTitle("产假");
                            break;
                        case 7:
                            applyObject.setTitle("陪产假");
                            break;
                        case 8:
                            applyObject.setTitle("路途假");
                            break;
                        case 9:
                            applyObject.setTitle("其它");
                            break;
                    }
                    mApplyType.setText(applyObject.getTitle());
                }
                break;
            }
            case APPLY_PERSONS: {
                if (data != null) {
                    // Rebuilds listIMFriend from the returned "members" string. The adapter
                    // already shares that list, so setList and notify redraw it.
                    dealWithImResultData(data);
                    mApplyPersonsAdapter.setList(listIMFriend);
                    mApplyPersonsAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * 处理IM返回来的结果
     *
     * @param data
     */
    private void dealWithImResultData(Intent data) {
        // The list is rebuilt from scratch, beginning with the "add" entry; approvers are then
        // inserted before it in the order of the ids.
        listIMFriend.clear();
        IMFriend imFriends = new IMFriend();
        imFriends.setHeadUrl(String.valueOf(R.drawable.work_approval_add_selector));
        listIMFriend.add(imFriends);
        if (data != null) {
            // With a null Intent the cached mMembers set by initApplyPersons is used instead.
            mMembers = data.getStringExtra("members");
        }

        // 检查是否有自己的情况,有的话就需要删除 获取最终的 LoginId 的值
        checkCacheMemberData();

        // Ids missing from the application's friend map are skipped, and a null map yields no
        // approvers at all.
        String[] split = mMembers.split("\\,");
        Map<String, IMFriend> friendMap = SOSApplication.getInstance().getFriendMap();
        for (int i = 0; i < split.length; i++) {
            if (friendMap != null) {
                IMFriend imFriend = friendMap.get(split[i]);
                if (imFriend != null) {
                    listIMFriend.add(listIMFriend.size() - 1, imFriend);
                }
            }
        }
    }

    /**
     * 从缓存的 LoginId 集合中删除自己的LoginID
     * 获取最终的 LoginId 的值
     */
    private void checkCacheMemberData() {
        // Keeps only ids whose friend is known, has a non-empty user code and whose code differs
        // from mySelfCode. For example "a,b,c" where b is the user becomes "a,c". If mySelfCode is
        // empty or the friend map is null, nothing is kept and mMembers becomes empty.
        String userId = "";
        String[] split = mMembers.split("\\,");
        Map<String, IMFriend> friendMap = SOSApplication.getInstance().getFriendMap();
        for (int i = 0; i < split.length; i++) {
            if (friendMap != null) {
                IMFriend friend = friendMap.get(split[i]);
                if (friend != null && !TextUtils.isEmpty(friend.getUser_code())) {
                    if (!TextUtils.isEmpty(mySelfCode)) {
                        String user_code = friend.getUser_code();
                        if (!mySelfCode.equals(user_code)) {
                            userId += split[i] + ",";
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(userId)) {
            mMembers = userId.substring(0, userId.length() - 1);
        } else {
            mMembers = "";
        }
    }

    /**
     * Creates an array of values to generate Pickers
     */
    private String[] createDataSelector() {
        // Produces 62 consecutive day labels that start one month before today, formatted as "M月d日
        // EEEE", and records each label's year in mYearData. Today therefore sits near index 28 to
        // 31, depending on the length of the previous month.
        int count = 62;

        String[] mDateDisplayValues = new String[count];
        mYearData = new String[count];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MONTH,-1);
        for (int i = 0; i < count; i++) {
            mDateDisplayValues[i] = (String) DateFormat.format("M月d日 EEEE", calendar);
            mYearData[i] = (String) DateFormat.format("yyyy", calendar);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        return mDateDisplayValues;
    }

    /**
     * Formats 24 consecutive hours with the "H时" pattern, starting from the current hour. For
     * example, creation at 22:xx gives labels from 22 through 23 and then 0 to 21.
     */
    private String[] createHourSelector() {
        int count = 24;
        String[] tempSelectOfHour = new String[count];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MONTH,-1);
        for (int i = 0; i < count; i++) {
            tempSelectOfHour[i] = DeviceTools.format(calendar.getTime().getTime(),"H时");
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        return tempSelectOfHour;
    }

    /**
     * Receives the index into date_selector and the index into mSelectOfCurrentHour picked in the
     * dialog.
     */
    interface DialogCallback {
        void onPick(int i, int j);
    }

    /**
     * Splits the picked label at its space into date and weekday and stores the year before
     * validating. On success the date view gets the date and the hour view gets "weekday hour",
     * the shape prepareApplyBean parses.
     */
    DialogCallback start_date = new DialogCallback() {
        @Override
        public void onPick(int i, int j) {
            final int value = j;
            final String[] start_date = date_selector[i].split(" ");
            mStartYear = mYearData[i];

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!checkDateTime(mStartYear, start_date[0])) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.apply_date_choose_error), Toast.LENGTH_LONG).show();
                    } else {
                        mStartDateTimeTv.setText(start_date[0]);
                        mStartHourTimeTv.setText(start_date[1] + " " + mSelectOfCurrentHour[value]);
                    }
                }
            });
        }
    };

    /**
     * Same as start_date but for the end fields and mEndYear. The end date is not compared with
     * the start here; submission checks duration against both.
     */
    DialogCallback end_date = new DialogCallback() {

        @Override
        public void onPick(int i, int j) {
            final int value = j;

            final String[] start_date = date_selector[i].split(" ");
            mEndYear = mYearData[i];

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!checkDateTime(mEndYear, start_date[0]) ) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.apply_date_choose_error), Toast.LENGTH_LONG).show();
                    } else {
                        mEndDateTimeTv.setText(start_date[0]);
                        mEndHourTimeTv.setText(start_date[1] + " " + mSelectOfCurrentHour[value]);
                    }
                }
            });
        }
    };

    private void showDatePickDialog(final DialogCallback callback, boolean isStartDate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.select_begin_time);
        final View picker = getLayoutInflater().inflate(R.layout.apply_date_picker_dialog_layout, null);
        builder.setView(picker);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both pickers report indices, not displayed text, and the callback
                        // resolves them against the selector arrays.
                        int val_date = ((NumberPicker) picker
                                .findViewById(R.id.picker_data)).getValue();
                        int val_ampm = ((NumberPicker) picker
                                .findViewById(R.id.picker_ampm)).getValue();
                        callback.onPick(val_date, val_ampm);
                    }
                });
        NumberPicker numberPicker = (NumberPicker) picker.findViewById(R.id.picker_data);
        numberPicker.setDisplayedValues(date_selector);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(date_selector.length - 1);
        // The default positions mirror initDateWidget: start at today and the current hour; end at
        // tomorrow for leave and business, or today and the next hour for out.
        int todayIndex = getTodayIndex();
        if(isStartDate){
            // todayIndex and the index after it point at today and the day after in the 62-day
            // list that starts one month back. Out requests default the end to the same index as the start.
            numberPicker.setValue(todayIndex);
        }else{
            if(mSendType.equals(TYPE_OUT)){
                // setting out time
                numberPicker.setValue(todayIndex);
            }else{
                numberPicker.setValue(todayIndex + 1);
            }
        }
        numberPicker.invalidate();
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


        NumberPicker ampmPicker = (NumberPicker) picker
                .findViewById(R.id.picker_ampm);
        ampmPicker.setDisplayedValues(mSelectOfCurrentHour);
        ampmPicker.setMinValue(0);
        ampmPicker.setMaxValue(mSelectOfCurrentHour.length - 1);
        if(mSendType.equals(TYPE_OUT) && !isStartDate){
            ampmPicker.setValue(1);
        }else{
            ampmPicker.setValue(0);
        }
        ampmPicker.invalidate();
        ampmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Looks up today's label in date_selector, so the default dialog position follows the actual
     * date. If no label matches, it falls back to 31. Example: on 3月1日 after a 28-day February,
     * the list starts at 2月1日 and today is index 28.
     */
    private int getTodayIndex() {
        String today = (String) DateFormat.format("M月d日 EEEE", Calendar.getInstance());
        for (int i = 0; i < date_selector.length; i++) {
            if (date_selector[i].equals(today)) {
                return i;
            }
        }
        return 31;
    }

    /**
     * Binds the four date TextViews that initDateWidget, the callbacks and prepareApplyBean all
     * share, and opens the pick dialog from each row.
     */
    private void setDatePeriod() {
        LinearLayout rl_data_start = (LinearLayout) findViewById(R.id.apply_pick_data_start);
        LinearLayout rl_data_end = (LinearLayout) findViewById(R.id.apply_pick_data_end);
        mStartDateTimeTv = (TextView) findViewById(R.id.apply_start_date);
        mEndDateTimeTv = (TextView) findViewById(R.id.apply_end_date);
        mStartHourTimeTv = (TextView) findViewById(R.id.apply_start_date_sub);
        mEndHourTimeTv = (TextView) findViewById(R.id.apply_end_date_sub);
        rl_data_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickDialog(start_date,true);
            }
        });
        rl_data_end.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                showDatePickDialog(end_date,false);
            }
        });
    }

    /**
     * Opens a day and hour duration dialog. Confirming writes the trimmed text to mPickPeriod; for
     * example, 2 days and 0 hours gives "2天 0小时", which getUseTime reduces to the text before "
     * 0小时".
     */
    private void setOutTime() {
        mPickPeriod = (TextView) findViewById(R.id.apply_pick_period);
        mPickPeriod.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater = mContext.getLayoutInflater();
                View editbox = inflater.inflate(R.layout.apply_leave_period, null);
                final NumberPicker numberPicker = (NumberPicker) editbox.findViewById(R.id.apply_value_day);
                final NumberPicker hourPicker = (NumberPicker) editbox.findViewById(R.id.apply_value_hour);

                numberPicker.setDisplayedValues(value_date_selector);
                numberPicker.setMinValue(0);
                numberPicker.setMaxValue(value_date_selector.length - 1);
                numberPicker.setValue(0);
                numberPicker.invalidate();
                numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                hourPicker.setDisplayedValues(mSelectOfHour);
                hourPicker.setMinValue(0);
                hourPicker.setMaxValue(mSelectOfHour.length - 1);
                hourPicker.setValue(0);
                hourPicker.invalidate();
                hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                String title = "";
                if(mSendType.equals(TYPE_OUT)){
                    title = getResources().getString(R.string.change_out_day_num);
                }else if(mSendType.equals(TYPE_LEAVE)){
                    title = getResources().getString(R.string.change_leave_day_num);
                }else if(mSendType.equals(TYPE_BUSINESS)){
                    title = getResources().getString(R.string.change_business_day_num);
                }
                AlertDialog dialog = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(title).setView(editbox)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        final int day = numberPicker.getValue();
                                        final int hour = hourPicker.getValue();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                int dayText = numberPicker.getValue();
                                                int hourText = hourPicker.getValue();
                                                // The runnable reads the pickers' current values
                                                // again instead of the captured day and hour; both
                                                // come from the same pickers.
                                                mPickPeriod.setText(getUseTime(value_date_selector[dayText] + " " + mSelectOfHour[hourText]));
                                            }
                                        });
                                    }
                                }).create();
                dialog.show();
            }
        });
    }

    /**
     * 语音转文字
     */
    private void voice_translate(String hintStr) {
        // 初始化识别对象
        SpeechUtility.createUtility(this, "appid=" + getResources().getString(R.string.app_id));

        // Every layout's reason box is bound here, which addTextWatcher and prepareApplyBean rely
        // on. The hint text differs per request type.
        mReasonEt = (EditText) findViewById(R.id.apply_pick_reason);
        mReasonEt.setHint(hintStr);
        View vPopWindow = getLayoutInflater().inflate(R.layout.layout_msc, null, false);
        tv_msc_volume = (ImageView) vPopWindow.findViewById(R.id.tv_msc_volume);

        mPopupWindow = new PopupWindow(vPopWindow);
        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        ImageView btnXunfei = (ImageView) findViewById(R.id.xunfei_btn);
        // Press starts recognition and release stops it. Returning false leaves the touch events
        // for the view's own handling.
        btnXunfei.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mscStart(v);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mscStop();
                }
                return false;
            }
        });
    }

    private void initcommonContent() {
        mCommonContent = (EditText) findViewById(R.id.apply_common_content);
    }

    /**
     * Shows the volume popup centred over the button, creates the recognizer on first use, applies
     * the language settings and starts listening with recognizerListener.
     */
    private void mscStart(View v) {
        if (mPopupWindow != null) {
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        }

        if (mIat == null) {
            mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        }
        setParam();
        mIat.startListening(recognizerListener);
    }

    /**
     * Hides the popup and stops listening. It is also called when speech ends, so it checks both
     * objects before use.
     */
    private void mscStop() {
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
        if (mIat != null) {
            mIat.stopListening();
        }
    }

    /**
     * 科大讯飞的初始化监听器
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            HLog.d(TAG, "SpeechRecognizer init() code = " + code);
        }
    };

    /**
     * 科大讯飞的识别监听器
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
            System.out.println("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            HLog.i("Q", error.getPlainDescription(true));
            // Any recognition error shows the "cannot recognise" dialog that suggests typing
            // instead.
            createErrorDialog();
        }

        @Override
        public void onEndOfSpeech() {
            System.out.println("结束说话");
            // End of speech closes the popup as if the button had been released.
            mscStop();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, String msg) {
            System.out.println("eventType = " + eventType);
            System.out.println("arg1 = " + arg1);
            System.out.println("arg2 = " + arg2);
            System.out.println("msg = " + msg);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // The JSON result is turned into text by JsonParser and inserted at the cursor, not
            // appended, then listening stops after the first result.
            String text = JsonParser.parseIatResult(results.getResultString());
            mReasonEt.getText().insert(mReasonEt.getSelectionStart(), text);
            if (mIat != null) mIat.stopListening();
        }

        @Override
        public void onVolumeChanged(int v) {
            HLog.e("error", "当前正在说话，音量大小：" + v);
            // Volume maps to four images: up to 0, 1 to 10, 11 to 20, and above 20.
            if (v <= 0) {
                tv_msc_volume.setImageResource(R.drawable.msc_volume_1);
            } else if (v > 0 && v <= 10) {
                tv_msc_volume.setImageResource(R.drawable.msc_volume_2);
            } else if (v > 10 && v <= 20) {
                tv_msc_volume.setImageResource(R.drawable.msc_volume_3);
            } else if (v > 20) {
                tv_msc_volume.setImageResource(R.drawable.msc_volume_4);
            }
        };
    };

    /**
     * Called before every startListening, so the settings apply to each session.
     */
    public void setParam() {
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", "mandarin");
        // 设置录音超时时间
        mIat.setParameter("speech_timeout", "120000"); // 2分钟认为超时
    }

    /**
     * The dialog's button callback does nothing; the dialog serves only as a notice.
     */
    private void createErrorDialog() {
        AlertDialogWidget.getInstance(this).createAlertDialog("无法识别", "无法识别您的语音，建议手动输入", "确认",
                new AlertDialogWidget.PopupDialogClick() {
                    @Override
                    public void onDialogBottonButtonClick() {
                    }
                });
    }

    /**
     * 初始化时间
     */
    private void initDateWidget() {
        // The pattern puts a comma between the date and the rest, so the split yields, for
        // example, "5月3日" and "weekday 14时" for the date and hour views.
        String initStartTime = DeviceTools.format(String.valueOf(System.currentTimeMillis()),"M月d日,EEEE HH时");
        String initEndTime;
        // Leave, business and general requests end one day later by default; out ends one hour
        // later, matching the "1天" and "1小时" defaults.
        if(!mSendType.equals(TYPE_OUT)){
            initEndTime = DeviceTools.format(
                    String.valueOf(System.currentTimeMillis()+24*60*60*1000),"M月d日,EEEE HH时");
        }else{
            initEndTime = DeviceTools.format(
                    String.valueOf(System.currentTimeMillis()+60*60*1000),"M月d日,EEEE HH时");
        }

        String[] startTime = initStartTime.split("\\,");
        String[] endTime = initEndTime.split("\\,");
        // The general layout has none of these views, so it skips straight to the year defaults.
        if (mStartDateTimeTv != null && mStartHourTimeTv != null && mEndDateTimeTv != null
                && mEndHourTimeTv != null && mPickPeriod != null) {
            mStartDateTimeTv.setText(startTime[0]);
            mStartHourTimeTv.setText(startTime[1]);
            mEndDateTimeTv.setText(endTime[0]);
            mEndHourTimeTv.setText(endTime[1]);
            if(!mSendType.equals(TYPE_OUT)){
                mPickPeriod.setText("1天");//设置为1天
            }else{
                mPickPeriod.setText("1小时");//设置为1小时
            }
        }

        // The end year is always taken from the instant 24 hours ahead, for every type, so on the
        // last day of a year it is the next year.
        mStartYear = DeviceTools.format(String.valueOf(System.currentTimeMillis()),"yyyy");
        mEndYear = DeviceTools.format(
                String.valueOf(System.currentTimeMillis()+24*60*60*1000), "yyyy");
    }

    /**
     * 去掉为0的天或小时
     *
     * @param useTime
     * @return
     */
    private String getUseTime(String useTime) {
        // Drops zero parts of the duration text. "0天 0小时" becomes empty; text starting with "0天"
        // loses its first two characters, so "0天 5小时" becomes " 5小时"; text ending in " 0小时" loses
        // its last three characters, so "3天 0小时" becomes "3天 ".
        if (!TextUtils.isEmpty(useTime)) {
            if ("0天 0小时".equals(useTime)) {
                useTime = "";
            } else if (useTime.startsWith("0天")) {
                useTime = useTime.substring(2, useTime.length());
            } else if  (useTime.endsWith(" 0小时")) {
                useTime = useTime.substring(0, useTime.length() - 3);
            }
        }
        return useTime;
    }


    /**
     * Parses year plus date with DeviceTools and accepts it when it lies no more than 24 hours
     * before the value from getTodayMills. Earlier days are rejected and any later day is
     * accepted.
     */
    private boolean checkDateTime(String year, String date) {
        boolean checkTime = false;
        long transDateFormat = DeviceTools.transDateFormat(year + date,"yyyy" + "M月d日");
        // 需要获取当天的俄毫秒数
        long todayMills = DeviceTools.getTodayMills();
        if (todayMills - transDateFormat <= 24 * 60 * 60 * 1000) {
            checkTime = true;
        }
        return checkTime;
    }

    /**
     * 组织协议bean
     *
     * @param type
     */
    private void prepareApplyBean(String type, View v) {
        // 申请之前检查，如果有重叠，那么就不能再申请

        if (TextUtils.isEmpty(mySelfCode)) {
            // Checks run in this order: own user code, general content, business address,
            // approvers, time overlap, and duration. Each failure shows a toast, re-enables the
            // button and returns.
            Toast.makeText(ApplyDetailActivity.this, getResources().getString(R.string.apply_no_my_self_data), Toast.LENGTH_LONG).show();
            v.setEnabled(true);
            return;
        }

        if (mCommonContent != null) {
            if (TextUtils.isEmpty(mCommonContent.getText().toString())) {
                Toast.makeText(ApplyDetailActivity.this, getResources().getString(R.string.apply_content_tips), Toast.LENGTH_LONG).show();
                v.setEnabled(true);
                return;
            }
        }

        if (mBussinessAddress != null) {
            if (TextUtils.isEmpty(mBussinessAddress.getText().toString())) {
                Toast.makeText(ApplyDetailActivity.this, getResources().getString(R.string.apply_business_address_tips), Toast.LENGTH_LONG).show();
                v.setEnabled(true);
                return;
            }
        }

        if (TextUtils.isEmpty(mMembers)) {
            Toast.makeText(ApplyDetailActivity.this, getResources().getString(R.string.apply_donot_member_persons), Toast.LENGTH_LONG).show();
            v.setEnabled(true);
            return;
        }

        //缓存成员
        SharedPreferenceTools.getInstance(mContext).setCache(mAccount + "_" + mSendType + "_" + CACHE_APPLY_PERSONS, mMembers);

        // The approvers are cached before the later checks, so they are remembered even if
        // submission stops afterwards.
        ApplyHandler applyHandler = new ApplyHandler(mContext);
        ApplyBean applyBean = new ApplyBean();
        String userCode = "";
        if (!TextUtils.isEmpty(mMembers)) {
            // Converts each login id to its user code. A friend missing from the map adds an empty
            // segment, for example "a,b" with b unknown gives "ua," before the trailing comma is
            // cut.
            String[] split = mMembers.split("\\,");
            Map<String, IMFriend> friendMap = SOSApplication.getInstance().getFriendMap();
            for (int i = 0; i < split.length; i++) {
                if (friendMap != null) {
                    IMFriend friendByLoginId = friendMap.get(split[i]);
                    String user_code = "";
                    if (friendByLoginId != null) {
                        user_code = friendByLoginId.getUser_code();
                    }
                    userCode += user_code + ",";
                }
            }
        }

        if (!TextUtils.isEmpty(userCode)) {
            userCode = userCode.substring(0, userCode.length() -1);
        }


        long startLongMillis = 0;
        long endLongMillis = 0;
        if (mStartDateTimeTv != null && mStartHourTimeTv != null && mEndDateTimeTv != null && mEndHourTimeTv != null) {
            String startDateTime = mStartDateTimeTv.getText().toString();
            String startHourtime = mStartHourTimeTv.getText().toString();
            String endDateTime = mEndDateTimeTv.getText().toString();
            String endHourtime = mEndHourTimeTv.getText().toString();
            String startTempHour = "", endTempHour = "";
            if (!TextUtils.isEmpty(startHourtime)) {
                // Keeps only the hour from "weekday hour", for example "14时".
                startTempHour = startHourtime.split(" ")[1];
            }
            if (!TextUtils.isEmpty(endHourtime)) {
                endTempHour = endHourtime.split(" ")[1];
            }

            // Joins year, date and hour, for example the year followed by "5月3日14时", and parses it
            // with the pattern "yyyyMM月dd日HH时". On the general layout both values stay 0.
            startLongMillis = DeviceTools.transDateFormat(mStartYear + startDateTime + startTempHour,"yyyy" + "MM月dd日" + "HH时");
            endLongMillis = DeviceTools.transDateFormat(mEndYear + endDateTime + endTempHour, "yyyy" + "MM月dd日" + "HH时");
        }

        // ApplyHandler decides whether the chosen slot overlaps an earlier request of the same
        // type.
        if (applyHandler.hasRepeatTimeSlotByCommitTime(mSendType, startLongMillis, endLongMillis)) {
            Toast.makeText(ApplyDetailActivity.this, getResources().getString(R.string.apply_has_time_slot_tips), Toast.LENGTH_LONG).show();
            v.setEnabled(true);
            return;
        }

        String useTime = "";
        if (mPickPeriod != null) {
            useTime = mPickPeriod.getText().toString();
        }

        /**
         * 所选时长与开始时间、结束时间的对比计算
         */
        if (!mSendType.equals(TYPE_COMMON)) {
            // General requests have no duration and skip this block; the other types require a
            // non-empty duration.
            if (TextUtils.isEmpty(useTime)) {
                Toast.makeText(ApplyDetailActivity.this, getResources().getString(R.string.apply_time_is_null_tips), Toast.LENGTH_LONG).show();
                v.setEnabled(true);
                return;
            }

            // Example: "2天 3小时" yields 2 days and 3 hours. A missing unit yields 0.
            int dayNum = getDateNum(useTime, "天");
            int hourNum = getDateNum(useTime, "小时");

            // The start plus the chosen duration, as computed by DeviceTools, must not pass the
            // chosen end time, otherwise submission stops.
            long specificMills = DeviceTools.getSpecificMills(startLongMillis, dayNum, hourNum);
            if (specificMills > endLongMillis) {
                Toast.makeText(ApplyDetailActivity.this, getResources().getString(R.string.apply_time_is_wrong_tips), Toast.LENGTH_LONG).show();
                v.setEnabled(true);
                return;
            }
        }

        String reason = "";
        if (mReasonEt != null) {
            reason = mReasonEt.getText().toString();
        }

        String bussinessAddress = "";
        if (mBussinessAddress != null) {
            bussinessAddress = mBussinessAddress.getText().toString();
        }

        applyBean.setEntCode(PersistentSharedConfig.AccountInfo.getEntCode());
        applyBean.setEmployee_code(mySelfCode);
        applyBean.setDeviceId(PersistentSharedConfig.getUserId(mContext));
        // The request code is the enterprise code, an underscore and the current time in
        // milliseconds.
        applyBean.setCode(PersistentSharedConfig.AccountInfo.getEntCode() + "_"
                + String.valueOf(System.currentTimeMillis()));
        applyBean.setType(type);
        applyBean.setFlow(userCode);
        applyBean.setStart_time(String.valueOf(startLongMillis)); // 目前存放的是毫秒数
        applyBean.setEnd_time(String.valueOf(endLongMillis)); // 同上
        // 日期设置
        if ("1".equals(type) || "2".equals(type)) {
            // Leave ("1") and business ("2") put the duration into out_day_num after ApplyHandler
            // converts it to hours; out ("3") puts it into out_hour_num instead.
            applyBean.setOut_day_num(applyHandler.getHourByDayAndHour(useTime)); // 存放的为时间转成小时
        } else {
            applyBean.setOut_day_num("");
        }
        // 外出的放入 Out_hour_num
        if ("3".equals(type)) {
            applyBean.setOut_hour_num(applyHandler.getHourByDayAndHour(useTime));
        }
        applyBean.setReason(reason);
        applyBean.setOut_address(bussinessAddress);
        if ("4".equals(type) && mCommonContent != null) {
            // A general request reuses out_address to carry its content text.
            applyBean.setOut_address(mCommonContent.getText().toString());
        }
        if ("1".equals(type)) {
            // Only leave sends its subtype; every other type sends an empty leave_type.
            applyBean.setLeave_type(String.valueOf(mPickType));
        } else {
            applyBean.setLeave_type("");
        }
        applyBean.setCreateon(String.valueOf(System.currentTimeMillis()));

        List<String> tempPhotoPath;
        // Removes the trailing placeholder before sending. subList is a view of photo_path, handed
        // over just before the activity finishes.
        if (photo_path.contains(String.valueOf(mAddPhotoBtn))) {
            tempPhotoPath = photo_path.subList(0, photo_path.size() - 1);
        } else {
            tempPhotoPath = photo_path;
        }
        // 发送审批消息
        applyHandler.sendMessage(applyBean, tempPhotoPath);
        Toast.makeText(mContext, mContext.getResources().getString(R.string.apply_dealwith_success_tips), Toast.LENGTH_LONG).show();
        finish();
    }


    /**
     * Finds the unit and walks backwards over the digits immediately before it. Example: in "12天
     * 5小时", "天" at index 2 gives "12", and "小时" at index 4 gives "5" because the walk stops at the
     * space. Returns 0 when the unit is absent.
     */
    private int getDateNum(String dateStr, String dateTypeStr) {
        int intValue = 0;
        if (dateStr.contains(dateTypeStr)) {
            int index = dateStr.indexOf(dateTypeStr);
            // 取单位前面的全部数字
            int begin = index;
            while (begin > 0 && Character.isDigit(dateStr.charAt(begin - 1))) {
                begin--;
            }
            String dateNum = dateStr.substring(begin, index);
            intValue = Integer.valueOf(dateNum);
        }
        return intValue;
    }

    /**
     * Grid adapter over the shared approver list. The last position draws the "add" icon and hides
     * the name and divider; the others show the name and an avatar.
     */
    class ApplyPersonsAdapter extends BaseAdapter {
        private List<IMFriend> list;
        /**
         * Six avatar option sets. Each approver picks one by its key's identifier modulo 6.
         */
        List<DisplayImageOptions> mOptions = ImageOptionsFactory.getMessageHeadOptions(6);

        public List<IMFriend> getList() {
            return list;
        }

        public void setList(List<IMFriend> list) {
            // Stores the caller's list reference, so changes to listIMFriend appear after
            // notifyDataSetChanged without another setList.
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new cell is inflated once and its child views cached in a
            // ViewHolder tag.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(ApplyDetailActivity.this.mContext, R.layout.apply_persons_item, null);
                holder.header = (ImageView) view.findViewById(R.id.persons_header);
                holder.line = view.findViewById(R.id.apply_line);
                holder.name = (TextView) view.findViewById(R.id.persons_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            IMFriend user = list.get(position);
            if (list.size() - 1 == position) {
                if (user != null) {
                    // The "add" entry's head url is a drawable id, so it is loaded through the
                    // image loader as a drawable URI with the rounded add-icon options.
                    SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl("drawable:\\" + user.getHeadUrl()), holder.header, getDisplayImageOptions());
                }
                holder.name.setVisibility(View.GONE);
                holder.line.setVisibility(View.GONE);
            }else{
                holder.name.setVisibility(View.VISIBLE);
                if (user != null) {
                    holder.name.setText(user.getName());
                    holder.line.setVisibility(View.VISIBLE);
                    SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(user.getHeadUrl()), holder.header, mOptions.get(ImTools.getIdentifier(user.getKey()) % 6));
                }
            }
            return view;
        }


        /**
         * Built on each call. It uses the add icon for the loading, empty and failed states,
         * caches in memory and on disk, decodes as RGB_565 and rounds the corners with radius 10.
         */
        private DisplayImageOptions getDisplayImageOptions() {
            int rcId = R.drawable.work_approval_add_selector;
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(rcId)
                    .showImageForEmptyUri(rcId) // 设置空图片
                    .showImageOnFail(rcId).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true).displayer(new RoundedBitmapDisplayer(10)).build();
            return options;
        }
    }

    /**
     * Caches the avatar, name and divider views of one grid cell so getView can skip findViewById
     * on recycled cells.
     */
    public static class ViewHolder {
        ImageView header;
        TextView name;
        View line;
    }
}
