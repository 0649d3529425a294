/*
 * Shows the signed-in user's profile from locally stored data and lets the user change their photo
 * or open other screens. onCreate binds the views in initView before loadDataFromLocal fills them,
 * because the latter writes into fields that initView assigns. onResume reloads the photo each
 * time the screen comes back into view. Tapping the profile row starts a photo picker for a
 * result, and onActivityResult shows and saves the cropped file path it returns. Network replies
 * started by initData reach the UI through mHandler, which maps message codes either to parsing or
 * to error toasts.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.entity.RewardSummary;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.user.UserInfo;
import com.talnodex.userdefined.integral.IntegralHelper;
import com.talnodex.userdefined.setting.SelectPhotoActivity;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.PersonInfoTool;
import com.talnodex.util.Tools;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PersonInfoActivity";

    private ImageView info_photo_image;

    /**
     * Request code passed to startActivityForResult for the photo picker and checked in
     * onActivityResult, so results from other requests are ignored there.
     */
    public static final int SELF_INTENT_REQUEST_CODE = 0x1220;
    private RelativeLayout levelLayout;
    private RelativeLayout personRelativeLayout;
    private TextView duty;
    private TextView email;
    private TextView person_level;
    private TextView goBack;
    private TextView shippingAddress;
    private TextView todayTask;
    private TextView telphone;
    private TextView department;

    private ProgressBar person_level_progressBar;

    /**
     * Created on the thread that builds the activity, so messages posted from the HTTP callbacks
     * in initData are handled here, where views and toasts can be touched. The success code passes
     * the response body to dealWithResponse; each of the other three codes shows a different error
     * string.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 417793: {
                    dealWithResponse((String) msg.obj);
                }
                    break;
                case 417795: {
                    showToastInfo(getResources().getString(R.string.log_in_net_error));
                }
                    break;
                case 417796: {
                    showToastInfo(getResources().getString(R.string.log_in_no_net));
                }
                    break;
                case 417794: {
                    showToastInfo(getResources().getString(R.string.log_in_time_out));
                }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        initView();
        loadDataFromLocal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once in onCreate, so a photo changed while this screen
        // was in the background appears when the user returns.
        PersonInfoTool.loadSelfPhoto(this, info_photo_image);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (SELF_INTENT_REQUEST_CODE == requestCode) {

            // A missing result Intent, or an empty or absent cutPic path, is skipped, so the
            // current photo stays as it is.
            if (data != null) {
                String cutPic = data.getStringExtra("cutPic");
                if (!TextUtils.isEmpty(cutPic)) {
                    // Displays the cropped file at once, then passes the same path to
                    // PersonInfoTool.savePic.
                    info_photo_image.setImageBitmap(BitmapFactory.decodeFile(cutPic));
                    new PersonInfoTool().savePic(cutPic, this);

                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void loadDataFromLocal() {
        // Looks up the profile by the user id held in shared config; if no record matches, every
        // field keeps its layout text.
        UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(this);
        String userId = PersistentSharedConfig.getUserId(this);
        UserInfo mUserInfo = dao.getUserInfoByAccount(userId);
        if (mUserInfo != null) {
            HLog.i("Test", "user info: " + mUserInfo);
            TextView info_user_name_tv = (TextView) findViewById(R.id.info_user_name_tv);
            info_user_name_tv.setText(mUserInfo.getEmpName());
            department.setText(mUserInfo.getDptName());
            if (!TextUtils.isEmpty(mUserInfo.getDuty()))
                duty.setText(mUserInfo.getDuty());
            else {
                // Empty fields get a placeholder text in the divider colour so that they read as
                // unset.
                duty.setText("未填写");
                duty.setTextColor(getResources().getColor(R.color.divider_list));
            }
            // Only the telephone check also treats the literal text "null" as missing; the duty
            // and email checks test for emptiness alone.
            if ((!TextUtils.isEmpty(mUserInfo.getTelphone()) && !"null".equals(mUserInfo.getTelphone()))) {
                telphone.setText(mUserInfo.getTelphone());
            } else {
                telphone.setText("未填写");
                telphone.setTextColor(getResources().getColor(R.color.divider_list));
            }
            if (!TextUtils.isEmpty(mUserInfo.getEmail())) {
                email.setText(mUserInfo.getEmail());
            } else {
                email.setText("未填写");
                email.setTextColor(getResources().getColor(R.color.divider_list));
            }
            // Level and progress are filled only when a reward summary exists; otherwise the level
            // views keep their layout defaults.
            RewardSummary rewardSummary = IntegralHelper.getIntegralReward(this);
            if (rewardSummary != null) {
                person_level.setText("Lv" + rewardSummary.getLevel());
                person_level_progressBar = (ProgressBar) findViewById(R.id.person_level_progressBar);
                float next = rewardSummary.getNextLevelNeedIntegralCount();
                // Progress is the share of 140 already covered: with 35 still needed, (140 - 35) /
                // 140 * 100 = 75. Float division keeps the fraction before the cast truncates it
                // to int, and a need above 140 yields a negative number.
                person_level_progressBar.setProgress((int) ((140 - next) / 140 * 100));

            }
        }
    }


    /**
     * Must run before loadDataFromLocal, which writes into the text fields assigned here. The
     * three clickable views all use this activity as their click listener.
     */
    private void initView() {
        personRelativeLayout = (RelativeLayout) findViewById(R.id.info_self_person_rl);
        personRelativeLayout.setOnClickListener(this);
        levelLayout = (RelativeLayout) findViewById(R.id.levelLayout);
        levelLayout.setOnClickListener(this);
        goBack = (TextView) findViewById(R.id.go_back);
        goBack.setOnClickListener(this);
        info_photo_image = (ImageView) findViewById(R.id.info_photo_image);
        department = (TextView) findViewById(R.id.department);
        duty = (TextView) findViewById(R.id.duty);
        telphone = (TextView) findViewById(R.id.telphone);
        email = (TextView) findViewById(R.id.email);

        person_level = (TextView) findViewById(R.id.person_level);
        shippingAddress = (TextView) findViewById(R.id.shippingAddress);
    }

    private void initData() {

        // Builds the request body. A JSONException from put is only printed, so the request still
        // goes out with whatever keys were added before it.
        JSONObject json = new JSONObject();
        try {
            json.put("lastUpdateTime", "");
            json.put("packageName", Tools.getPackageName(this));
            json.put("deviceId", DeviceInfo.getDeviceId(this));
            json.put("type", "welcomePic");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String url = Config.getSplashUrl();

        // With no network, no request is sent; a no-network message goes to mHandler instead, so
        // the user still gets a toast.
        if (DeviceTools.isNetworkAvailable(this)) {
            HLog.i(TAG, Config.getMobileUrl() + ", 请求json:" + json.toString());

            AsyncHttpClient client = SOSApplication.getGlobalHttpClient();

            RequestParams params = new RequestParams("downlinkReqStr", json.toString());
            // Both callbacks only post to mHandler. The success body travels as msg.obj to
            // dealWithResponse.
            client.post(this, url, params, new TalnodexHttpResponseHandler() {

                @Override
                public boolean isDemo() {
                    return false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    HLog.i(TAG, "网络请求返回值:" + statusCode);
                    // The failure body is attached to the message, but the handler case for this
                    // code only shows the network-error toast.
                    Message message = mHandler.obtainMessage();
                    message.obj = responseString;
                    message.what = 417795;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onSuccess(int statusCode,
                                      Header[] headers, String responseString) {
                    HLog.i(TAG, "网络请求返回值:" + responseString);
                    Message message = mHandler.obtainMessage();
                    message.obj = responseString;
                    message.what = 417793;
                    mHandler.sendMessage(message);
                }
            });
        } else {
            Message message = mHandler.obtainMessage();
            message.what = 417796;
            mHandler.sendMessage(message);
        }

    }

    private void dealWithResponse(String returnJsonString) {
        // A null or empty body is ignored. Each key is read only when present, so missing keys
        // leave empty strings. Malformed JSON is caught and printed.
        if (!TextUtils.isEmpty(returnJsonString)) {
            HLog.i("SplashActivity", returnJsonString);

            String lastUpdateTime = "";
            String picName = "";
            String picMD5 = "";
            String flag = "";

            try {
                JSONObject json = new JSONObject(returnJsonString);
                if (json.has("lastUpdateTime")) {
                    lastUpdateTime = json.get("lastUpdateTime").toString();
                }
                if (json.has("picPath")) {
                    picName = json.get("picPath").toString();
                }
                if (json.has("picMd5")) {
                    picMD5 = json.get("picMd5").toString();
                }
                if (json.has("flag")) {
                    flag = json.get("flag").toString();
                }

                if ("1".equals(flag)) {
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. The profile row opens SelectPhotoActivity with extras asking for
        // a rectangular header and a return value, and its answer arrives in onActivityResult. The
        // level row opens LevelDescInfoActivity without expecting a result.
        switch (v.getId()) {
            case R.id.go_back: {
                PersonInfoActivity.this.finish();
            }
            break;
            case R.id.info_self_person_rl: {
                Intent intent = new Intent(this, SelectPhotoActivity.class);
                intent.putExtra("SETTING_HEADER", "HEADER_RECT");
                intent.putExtra("HAS_RETURN_VALUE", true);
                startActivityForResult(intent, SELF_INTENT_REQUEST_CODE);
            }
            break;

            case R.id.levelLayout: {
                Intent intent = new Intent(this, LevelDescInfoActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    private void showToastInfo(String info) {
        Toast.makeText(PersonInfoActivity.this, info, Toast.LENGTH_LONG).show();
    }
}
