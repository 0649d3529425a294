/*
 * Builds a photo capture form where the user picks a customer, either from an autocomplete field
 * or a single-choice dialog, then takes photos for each configured category and submits them.
 * initData loads the category list into infoDataList: a fixed three-entry list in demo mode,
 * otherwise ConfigConstant. constructPhotoLayout then inflates one row per entry and keeps that
 * row's image container in mImageLayoutList at the same index. mRow and mColumn record which row
 * and which photo a camera or image-pager activity was opened for, so onActivityResult can add or
 * delete at that position. Submitting writes one header record and one detail record per category
 * that has photos through PhotoMsgLoader, starts ImageUploader, and posts a handler message that
 * clears the form.
 */
package com.talnodex.userdefined.photomessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.camera.CameraActivity;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.config.Config;
import com.talnodex.customwidget.widget.MyArrayAdapter;
import com.talnodex.dao.config.ConfigConstant;
import com.talnodex.dao.config.PhotoConfig;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.DateTool;
import com.talnodex.util.DeviceTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 影像采集界面
 */
@SuppressLint({"NewApi"})
public class PhotoMessageActivity extends BaseActivity implements AlertDialogWidget.OnSelectListener {

    public static final String tableName = "ixnofen_photoMessage_tb"; //影像数据主表

    private static final String TAG = "PhotoMessage";

    // Request code for CameraActivity; onActivityResult uses it to send the returned image path to
    // addPhotoToRow, while the image pager uses the literal request code 2.
    public static final int CAPTURE_PIC = 1;

    public static final int SYNC_PROCESS = 6;

    private static final String SDCARD_ROOT_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    public static final String PATH = PhotoMessageActivity.SDCARD_ROOT_PATH + "/DCIM/Camera/";

    private static final String SAVE_PATH_IN_SDCARD = "/DCIM/Camera/";

    public static final String SHARED_FILE_NAME = "pic";

    public static final int POI_ITEMS = 4;

    public static final int COMMODITY_ITEMS = 5;

    public static final String ITEM_VALUE = "itemValue";

    protected String picPath = "";

    protected AutoCompleteTextView poi;

    private LinearLayout carryingLayout;

    /**
     * 编辑框
     */
    private EditText[] mTvEdittext;

    /**
     * 隐藏软键盘帮助类
     */
    private InputMethodManager imManager;

    /**
     * 影像采集显示名称数组
     */
    private TextView[] mTvPhotoInfo;

    // One PhotoConfig per photo category; index i matches row i in mImageLayoutList, mTvPhotoInfo
    // and mTvEdittext, and each config's path list is the model behind that row's thumbnails.
    private ArrayList<PhotoConfig> infoDataList;

    // Row of the last camera or pager launch; onActivityResult applies the returned result to this
    // row, and it is written to the saved instance state.
    private int mRow;

    // Child index, inside the row's image container, of the thumbnail last opened in the pager;
    // deletePhotoAt removes exactly this position.
    private int mColumn;

    // 自动补全的客户列表
    private ArrayList<Map<String, Object>> customers;

    // 下拉选择的客户列表
    private ArrayList<Map<String, Object>> customer;

    // 选中的客户索引
    private int itemSelectIndex;

    // Code of the chosen customer, set by a dropdown click or by onSelect; submitting needs it
    // non-empty and the field text equal to mName, so editing the text after picking blocks
    // submission.
    private String mCode;

    private String mName;

    // Per-row containers holding the thumbnails in path-list order, followed by an add button
    // while the row has fewer than mLimit photos.
    private List<LinearLayout> mImageLayoutList = new ArrayList<LinearLayout>();

    // Maximum photos per row; with the value 1 a row holds either the add button or a single
    // thumbnail.
    private int mLimit = 1;

    private TextView topRightText;

    @Override
    public void initView() {
        // Touches on the scroll view go to HideInputOntouchListener, which hides the keyboard on
        // vertical drags; imManager must be set here before any touch arrives.
        ScrollView sl_parent = (ScrollView) this.findViewById(R.id.sl_parent);
        imManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        sl_parent.setOnTouchListener(new HideInputOntouchListener());

        TextView leftImgBtn = (TextView) findViewById(R.id.top_left_text);
        leftImgBtn.setText("工作");
        ImageView imageView= (ImageView) findViewById(R.id.photo_message_top_line);
        imageView.setVisibility(View.INVISIBLE);
        leftImgBtn.setOnClickListener(new View.OnClickListener() {// 点击返回键

                    @Override
                    public void onClick(View v) { doBack();
                    }
                });
        topTitle = (TextView) findViewById(R.id.top_activity_name);
        topTitle.setText("拍照信息");
        topRightText = (TextView) findViewById(R.id.top_right_text);
        topRightText.setText("提交");
        topRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is refused unless a customer was chosen and the field still shows
                // that customer's name, and at least one row has a photo; only then is submitAlert
                // shown.
                if (TextUtils.isEmpty(mCode)
                        || !poi.getText().toString().equals(mName)) {
                    Toast.makeText(PhotoMessageActivity.this, "客户不存在,请重新选择客户！",
                            Toast.LENGTH_LONG).show();
                } else {
                    if (!checkPotosIsExist()) {
                        Toast.makeText(PhotoMessageActivity.this, "请拍摄一张照片",
                                Toast.LENGTH_LONG).show();
                    } else {
                        submitAlert();       // 上传
                    }

                }
            }
        });
        // 照片存放区域布局
        carryingLayout = (LinearLayout) this.findViewById(R.id.photo_carrying_layout);
        // 选择客户
        poi = (AutoCompleteTextView) this.findViewById(R.id.photo_message_point_name);

        // A threshold of 1 shows suggestions after the first typed character.
        poi.setThreshold(1);
        poi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes customers, the list the adapter strings were last built from;
                // if that entry, its code or its name is missing, mCode and mName become null and
                // submission is refused.
                if (customers == null || customers.size() == 0) {
                    return;
                }
                String code = null;
                String name = null;
                if ((customers.get(position) != null)
                        && (customers.get(position).get("code") != null)
                        && (customers.get(position).get("name") != null)) {
                    code = customers.get(position).get("code").toString();
                    name = customers.get(position).get("name").toString();
                }

                mCode = code;
                mName = name;
            }
        });

        poi.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 判断是否是选取的自动补全文字
                if (poi.isPerformingCompletion()) {
                    // Text set by choosing a suggestion is skipped, so customers is not requeried
                    // and still matches the position the click handler receives.
                    return;
                }
                // Each text change queries customers by the current text and rebuilds the adapter
                // from their names in the same order, keeping adapter positions aligned with
                // customers.
                customers = new InfoDataManager(
                        context).queryCustemerByName(s.toString());
                String[] strings = new String[customers.size()];
                for (int i = 0; i < customers.size(); i++) {
                    strings[i] = customers.get(i).get("name").toString();
                }
                if (strings != null && strings.length >= 0) {
                    MyArrayAdapter<String> arrayAdapter = new MyArrayAdapter<String>(
                            PhotoMessageActivity.this,
                            R.layout.autoedittext_item_layout, strings);
                    poi.setAdapter(arrayAdapter);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A release inside the right padding area opens the full customer list and returns true to
        // consume the event; e.g. width 300, total right padding 40, padding 8 gives a hit for x
        // between 252 and 300.
        poi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() > poi.getWidth()
                            - poi.getTotalPaddingRight()
                            - poi.getPaddingRight()
                            && event.getX() < poi.getWidth()) {
                        flag = true;
                        showList();
                    }
                }
                return flag;
            }
        });
    }

    // Queries customers matching the current text and shows their names in a single-choice dialog
    // with the first item preselected; the dialog reports back through onSelect, which indexes the
    // same customer list, and nothing is shown when the query finds none.
    private void showList() {
        String condition = poi.getText().toString();
        InfoDataManager db = new InfoDataManager(context);
        if (condition == null) {
            condition = "";
        }
        customer = db.queryCustomerForSearch(condition);
        if (customer.size() > 0) {
            Activity activity;
            // When this activity is embedded in a parent activity, the dialog is built on the
            // parent instead.
            if (getParent() == null) {
                activity = this;
            } else {
                activity = this.getParent();
            }
            itemSelectIndex = 0;
            List<String> sPhotoLablist = new ArrayList<String>();
            for (int i = 0; i < customer.size(); i++) {
                sPhotoLablist.add(customer.get(i).get("name").toString());
            }
            AlertDialogWidget.getInstance(activity).showSingleAlert("请选择：", itemSelectIndex, sPhotoLablist, PhotoMessageActivity.this);
        }
    }

    // The submit button is disabled first so repeated taps cannot start a second upload;
    // validation failures in upLoadImageMsg and the UploadHandler message both enable it again.
    @Override
    public void submitOk() {
        // 防止重复提交
        setUploadBtnEnable(false);
        upLoadImageMsg();
    }

    /**
     * 选中操作
     */
    @Override
    public void onSelect(int position) {
        // Stores the chosen customer's code and name and writes the name into the field, so the
        // submit check that text equals mName passes; setText also fires onTextChanged, which
        // requeries customers for the autocomplete.
        itemSelectIndex = position;
        mCode = customer.get(position).get("code")
                .toString();
        mName = customer.get(position).get("name")
                .toString();
        if (customer.size() > 0) {
            poi.setText(customer.get(itemSelectIndex).get(
                    "name").toString());
            mCode = customer
                    .get(itemSelectIndex).get("code")
                    .toString();
            mName = customer.get(position).get("name")
                    .toString();
        }
    }

    /**
     * 纵向滑动时隐藏软键盘
     */
    private class HideInputOntouchListener implements View.OnTouchListener {
        // 记录最后一次的位置
        float lastY, lastX;
        /**
         * Keeps the previous touch point; a move step under 2 px horizontally and over 2 px
         * vertically, e.g. from (100,200) to (101,210), hides the keyboard and clears focus. It
         * returns false so the scroll view still scrolls.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float currentY = event.getY();
            float currentX = event.getX();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastY = currentY;
                    lastX = currentX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offsetY = Math.abs(currentY - lastY);
                    float offsetX = Math.abs(currentX - lastX);
                    lastY = currentY;
                    lastX = currentX;
                    if (offsetX < 2.0f && offsetY > 2.0f) {
                        try {
                            if (imManager.isActive()) {
                                View view = getCurrentFocus();
                                if (view != null) {
                                    imManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    view.clearFocus();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    private void setUploadBtnEnable(boolean enabled) {
        topRightText.setEnabled(enabled);
    }

    /**
     * 解析布局填充
     */
    @Override
    public int getLayout() {
        return R.layout.activity_photo_msg;
    }


    // On a fresh start, shows a progress dialog that initData dismisses; on recreation, restores
    // the saved row and column instead.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HLog.i(TAG, "PhotoMessageActivity onCreate");
        if (savedInstanceState != null) {
            HLog.i(TAG, "PhotoMessageActivity create from savedInstanceState");
            // Restoring mRow lets a camera result that arrives after recreation still target the
            // row that launched the camera.
            mRow = savedInstanceState.getInt("PHOTO_LIST_ROW", 0);
            mColumn = savedInstanceState.getInt("PHOTO_LIST_COLUNM", 0);
        } else {
            createProgress("请稍候…", "正在获取配置信息…");
        }
        createIng();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        HLog.i(TAG, "to save instanceState");
        outState.putInt("PHOTO_LIST_ROW", mRow);
        outState.putInt("PHOTO_LIST_COLUMN", mColumn);
    }

    @Override
    protected void onDestroy() {
        HLog.i(TAG, "PhotoMessageActivity onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data is checked, not resultCode; a camera result carries the file
        // path in the imgfilepath extra, and a pager result with any non-empty index array deletes
        // the photo at mRow and mColumn without reading the array's values.
        switch (requestCode) {
            // 获取拍照的图片路径
            case PhotoMessageActivity.CAPTURE_PIC:
                if (data != null) {
                    String imgFilePath = data.getExtras().getString("imgfilepath");
                    HLog.i(TAG, "add photo: " + imgFilePath);
                    addPhotoToRow(mRow, imgFilePath);
                }
                break;
            // 获取imageBrower中删除图片的索引
            case 2:
                if (data != null) {
                    int[] index = data.getExtras().getIntArray("index");
                    if (index == null || index.length == 0) {
                        //什么也不做
                    } else {
                        deletePhotoAt(mRow, mColumn);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 把照片路径加入数据模型中,并更新页面照片布局
     * @param row  第几种类型照片
     * @param path 照片路径
     */
    private void addPhotoToRow(int row, String path) {
        // Appends the path to the row's config; when this photo fills the row, the add button at
        // index oldPhotoNum is reused as the thumbnail, otherwise a new thumbnail goes in before
        // the add button. With mLimit 1 the old count is 0, equal to 0, so the add button becomes
        // the photo.
        LinearLayout imagesLayout = mImageLayoutList.get(row);

        PhotoConfig photoConfig = infoDataList.get(row);
        int oldPhotoNum = photoConfig.getPathList().size();

        photoConfig.addPath(path);
        if (oldPhotoNum == mLimit - 1) {
            // 达到数量上限时, 把添加按钮改为照片
            ImageView oldImageView = (ImageView)imagesLayout.getChildAt(oldPhotoNum);
            createPhotoView(oldImageView, row, path);
        } else {
            ImageView imageView = createDefaultImageView();
            imageView = createPhotoView(imageView, row, path);
            imagesLayout.addView(imageView, oldPhotoNum);
        }
    }

    /**
     * 删除照片, 从imageLayout中移除view并从数据模型中删除路径
     *
     * @param row    第几种类型照片
     * @param column 第几张照片
     */
    private void deletePhotoAt(int row, int column) {
        // Thumbnails come before the add button, so view index and path index are the same; if the
        // row was full before removal it had no add button, so one is appended at the end. With
        // mLimit 1, count 1 equals the limit, so after deletion the add button returns.
        if (infoDataList == null || infoDataList.size() == 0)
            return;
        int oldPhotoNum = infoDataList.get(row).getPathList().size();

        LinearLayout imagesLayout = mImageLayoutList.get(row);
        if (imagesLayout.getChildCount() > column)
            imagesLayout.removeViewAt(column);
        infoDataList.get(row).removePath(column);

        if (oldPhotoNum == mLimit) {
            ImageView imageView = createAddImageView(row);
            imagesLayout.addView(imageView);
        }
    }

    /**
     * 录入模板源数据
     */
    private ArrayList<PhotoConfig> getSourcePhotoConfig() {
        ArrayList<PhotoConfig> photoConfig;
        // Demo mode supplies three fixed categories with no photos; otherwise the list comes from
        // ConfigConstant.
        if (Config.isDemo()) {
            photoConfig = new ArrayList<PhotoConfig>();
            PhotoConfig data1 = new PhotoConfig();
            data1.setCategory("1");
            data1.setTypeName("门店");

            PhotoConfig data2 = new PhotoConfig();
            data2.setCategory("2");
            data2.setTypeName("过道");

            PhotoConfig data3 = new PhotoConfig();
            data3.setCategory("3");
            data3.setTypeName("堆头");

            photoConfig.add(data1);
            photoConfig.add(data2);
            photoConfig.add(data3);
        } else {
            photoConfig = ConfigConstant.getPhotoConfig();
        }
        return photoConfig;
    }

    @Override
    public void initData() {
        // A list that is already loaded, together with its paths, is kept; rows are built only
        // when there are categories, and the progress from onCreate is dismissed in both cases.
        if (infoDataList == null || infoDataList.size() == 0) {
            infoDataList = getSourcePhotoConfig();
        }

        if (infoDataList != null && infoDataList.size() > 0) {
            constructPhotoLayout();
        }

        dissmissProgress();
    }

    @Override
    public void refreshData() {
        HLog.i(TAG, "to refreshData");
    }

    /**
     ********************************************* photo === view ********************************************
     ******************************************************************************************************** */

    /**
     * 构造一个image-view
     *
     * @return ImageView
     */
    private ImageView createDefaultImageView() {
        // Square 120 dp tile, converted to pixels for this device, with center-crop scaling used
        // for both thumbnails and the add button.
        ImageView image = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceTools.dip2px(this, 120),
                DeviceTools.dip2px(this, 120));
        params.leftMargin = DeviceTools.dip2px(this, 0);
        params.bottomMargin = DeviceTools.dip2px(this, 0);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }

    /**
     * 给image-view设置照片
     *
     * @param row  照片的所在行
     * @param path 照片路径
     */
    private ImageView createPhotoView(ImageView imageView, final int row, final String path) {
        Bitmap preview = PictureUtils.getPreview(context, path, 80);
        imageView.setImageBitmap(preview);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBrower(v, row, new String[]{"file:///" + path});
            }
        });
        return imageView;
    }

    /**
     * 设置增加照片按钮
     *
     * @param row 照片的所在行
     */
    private ImageView createAddImageView(final int row) {
        // The add button opens the camera for its row, so the returned image is added to that row.
        ImageView imageView = createDefaultImageView();
        imageView.setImageResource(R.drawable.btn_background_photo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera(row);
            }
        });
        return imageView;
    }

    /**
     * 显示各个照片，动态添加拍摄布局,
     */
    private void constructPhotoLayout() {
        HLog.i(TAG, "to addPhotoLayout");
        // For each category, inflates a row item, adds thumbnails for existing paths, appends the
        // add button when under mLimit, and registers the row container at index i; the caption
        // shows the category type name, and the edit box holds the description submitted for that
        // row.
        mTvPhotoInfo = new TextView[infoDataList.size()];// 拍照说明
        mTvEdittext = new EditText[infoDataList.size()]; // 图片相关文字描述
        int n = infoDataList.size();
        for (int i = 0; i < n; i++) {
            final int row = i;
            PhotoConfig photoConfig = infoDataList.get(i);

            LinearLayout photoItemLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_item_photo, null);
            LinearLayout picRowLayout = (LinearLayout)photoItemLayout.findViewById(R.id.pic_list);

            int realPhotoNum = photoConfig.getPathList().size();
            //加载相册
            for (String photoPath : photoConfig.getPathList()) {
                ImageView imageView = createDefaultImageView();
                imageView = createPhotoView(imageView, row, photoPath);
                picRowLayout.addView(imageView);
            }
            //如果少于限制数量, 加添加按钮
            if (realPhotoNum < mLimit) {
                ImageView imageView = createAddImageView(row);
                picRowLayout.addView(imageView);
            }
            mImageLayoutList.add(picRowLayout);

            mTvPhotoInfo[i] = (TextView) photoItemLayout
                    .findViewById(R.id.tv_photo_info);
            mTvEdittext[i] = (EditText) photoItemLayout
                    .findViewById(R.id.edit_photo_info);
            // Each caption's tag is its row index as a string.
            mTvPhotoInfo[i].setTag("" + i);
            String picType = infoDataList.get(i)
                    .getTypeName();
            mTvPhotoInfo[i].setText(picType);

            carryingLayout.addView(photoItemLayout);
        }
    }

    /**
     * 照片浏览框
     *
     * @param view 图片预览图(点击时候的view)
     * @param row  图片的所在行
     */
    private void imageBrower(View view, int row, String[] urls) {
        // The row and the clicked view's position are recorded before launching, because the pager
        // result only signals deletion and does not say which photo.
        mRow = row;
        LinearLayout imagesLayout = mImageLayoutList.get(row);
        mColumn = imagesLayout.indexOfChild(view);

        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", mColumn);
        startActivityForResult(intent, 2);
    }

    /**
     * 打开相机拍照
     *
     * @param row 第几行
     */
    private void openCamera(final int row) {
        // The row is stored because the camera result does not say which row it belongs to.
        mRow = row;
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, CAPTURE_PIC);
    }


    /**
     ********************************************* photo === data ********************************************
     ******************************************************************************************************** */


    @Override
    public void backAlert() {
        // Leaves directly when isContentEmpty reports nothing entered; otherwise defers to the
        // base class handling.
        if (isContentEmpty()) {
            finish();
        } else {
            super.backAlert();
        }
    }

    private boolean isContentEmpty() {
        // Empty when no customer code is set or the rows were never built; captions hold the type
        // names set in constructPhotoLayout, so any row with a non-empty type name makes the form
        // count as filled, and only when all are blank does the photo check decide.
        if (TextUtils.isEmpty(mCode) || mTvPhotoInfo == null) {
            return true;
        }

        for (int i = 0; i < mTvPhotoInfo.length; i++) {
            if (mTvPhotoInfo != null
                    && !mTvPhotoInfo[i].getText().toString().equals("")) {
                return false;
            }
        }

        return !(checkPotosIsExist());
    }

    /**
     * 判断拍照页面是否存在一张图片
     *
     * @return true 有图片了  false 无图片
     */
    private boolean checkPotosIsExist() {
        // True as soon as any category has at least one path; false for a missing or empty list.
        if (infoDataList == null || infoDataList.size() == 0) {
            return false;
        }

        int n = infoDataList.size();
        for (int i = 0; i < n; i++) {
            if (infoDataList.get(i).getPathList().size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 保存并上传拍照信息
     */
    private void upLoadImageMsg() {
        // Validation is repeated here because the field can change after the confirmation; each
        // failure enables the submit button again before returning.
        if (TextUtils.isEmpty(mCode)
                || !poi.getText().toString().equals(mName)) {
            Toast.makeText(this, "客户不存在,请重新选择客户！", Toast.LENGTH_LONG)
                    .show();
            setUploadBtnEnable(true);
            return;
        }

        if (infoDataList == null || infoDataList.size() <= 0) {
            Toast.makeText(this, "数据不完整不能提交！", Toast.LENGTH_LONG).show();
            setUploadBtnEnable(true);
            return;
        }

        createProgress("请稍候…", "正在上传拍照信息…");

        // The header record holds name, code, an offline marker of -1 and a timestamp; the key it
        // returns links every detail record through photo_msg_id.
        ContentValues data = new ContentValues();
        data.put("name", poi.getText().toString().trim());
        data.put("code", mCode);
        data.put("off_line_identification", "-1");
        data.put("renderTime", DateTool.showTime().toString());
        PhotoMsgLoader capaLoader = new PhotoMsgLoader(this, this.context);
        long key = capaLoader.insertPhotoData(data);

        for (int i = 0; i < infoDataList.size(); i++) {
            PhotoConfig photoConfig = infoDataList.get(i);
            // Categories without photos get no detail record, and a blank description is stored as
            // a single space.
            if (photoConfig.getPathList().size() == 0)
                continue;
            ContentValues cv = new ContentValues();
            cv.put("description",
                    "".equals(mTvEdittext[i].getText().toString().trim()) ? " "
                            : mTvEdittext[i].getText().toString().trim());

            // Only the first path of each category is written, which covers every photo while
            // mLimit is 1; the name is the text after the last slash, e.g. /x/y/a.jpg gives a.jpg.
            String picPath = photoConfig.getPathList().get(0);
            String picName = picPath.substring(picPath.lastIndexOf("/") + 1,
                    picPath.length());
            cv.put("picPath", picPath);
            cv.put("picName", picName);
            cv.put("category", photoConfig.getCategory());
            cv.put("categoryName", photoConfig.getTypeName());
            cv.put("photo_msg_id", key);
            cv.put("isflag", "0");
            capaLoader.insertPhotoDlData(cv);
        }

        // The message is queued on this thread's looper before upload() is called, so the progress
        // is dismissed and the form is cleared after this method returns, whatever the upload
        // outcome.
        new UploadHandler(this).sendEmptyMessage(4369);

        ImageUploader uploader = new ImageUploader(this.context, key, "拍照信息采集");
        uploader.upload();
    }

    /**
     * 上传完清空所有数据
     */
    private void onUploadSubmit() {
        // Clearing every path empties the data model; the success dialog's button then finishes
        // the activity.
        for (PhotoConfig photoConfig : infoDataList) {
            photoConfig.clearPath();
        }
        AlertDialogWidget.getInstance(this).createAlertDialog(null,
                getString(R.string.alert_dialog_msg_success),
                getString(R.string.alert_dialog_btn_positive),
                new AlertDialogWidget.PopupDialogClick() {
                    @Override
                    public void onDialogBottonButtonClick() {
                        finish();
                    }
                });
    }


    /**
     ********************************************* handler ********************************************
     ******************************************************************************************************** */

    /**
     * 上传数据handler
     */
    private static class UploadHandler extends Handler {
        /**
         * A weak reference keeps a queued message from holding the activity; if the activity has
         * been collected, the message does nothing.
         */
        private WeakReference<PhotoMessageActivity> activityRef;

        public UploadHandler(PhotoMessageActivity activity) {
            activityRef = new WeakReference<PhotoMessageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Before dispatching on what, every message enables the submit button again and
            // dismisses the progress dialog.
            PhotoMessageActivity activity = activityRef.get();
            if (activity != null) {
                activity.setUploadBtnEnable(true);
                activity.dissmissProgress();
                switch (msg.what) {
                    case 4369:
                        activity.onUploadSubmit();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
