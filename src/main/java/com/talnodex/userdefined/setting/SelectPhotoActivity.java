/*
 * Lets the user get a head image either from CameraActivity or from the system image picker, hands
 * it to HeadSettingActivity for the next step, and passes that screen's "cutPic" result back to
 * its own caller. The request codes differ so onActivityResult can tell the camera, picker and
 * HeadSettingActivity replies apart. SETTING_HEADER and HAS_RETURN_VALUE are forwarded unchanged
 * from the starting intent to HeadSettingActivity.
 */
package com.talnodex.userdefined.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.camera.CameraActivity;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.BaseActivity;

public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener{

    public static final int SELECT_PHOTO_REQUEST = 12560;
    public static final int REQUEST_CODE_PICK_IMAGE = 12561;
    public static final int SETTING_HEAD_REQUEST_CODE = 12562;
    /**
     * Used as the result code, not as a request code, when returning "cutPic"; a caller must
     * compare against this value rather than RESULT_OK.
     */
    public static final int GET_PIC_FINISH = 12563;
    private TextView btn_take_photo;
    private TextView btn_pick_photo;
    private TextView btn_cancel;
    private String settingHeader;
    private boolean hasReturnValue;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads the extras here, before any button can be clicked, so both forwarding
        // methods see them.
        initData();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        settingHeader = intent.getStringExtra("SETTING_HEADER");
        // Defaults to false when the caller sets no such extra.
        hasReturnValue = intent.getBooleanExtra("HAS_RETURN_VALUE", false);
    }

    @Override
    public void initView() {
        btn_take_photo = (TextView)findViewById(R.id.btn_take_photo);
        btn_pick_photo = (TextView)findViewById(R.id.btn_pick_photo);
        btn_cancel = (TextView)findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(this);
        btn_pick_photo.setOnClickListener(this);
        btn_take_photo.setOnClickListener(this);
    }

    @Override
    public int getLayout() {
        return R.layout.setting_photo_alert_dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_take_photo:
                Intent intent = new Intent(this,CameraActivity.class);
                startActivityForResult(intent,SELECT_PHOTO_REQUEST);
                break;
            case R.id.btn_pick_photo:
                Intent picIntent = new Intent(Intent.ACTION_PICK);
                picIntent.setType("image/*");
                // "return-data" is set on the picker intent, but only the Uri from data.getData()
                // is read back.
                picIntent.putExtra("return-data", true);
                startActivityForResult(picIntent, REQUEST_CODE_PICK_IMAGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No branch checks resultCode; a null data, as when a screen closes without a result, is
        // what skips the forwarding.
        if(SELECT_PHOTO_REQUEST == requestCode && data != null){
            String imgfilepath = data.getExtras().getString("imgfilepath");
            HLog.i("Test","imgfilepath:"+imgfilepath);
            setIntentData(imgfilepath);
        }else if(REQUEST_CODE_PICK_IMAGE == requestCode){
            if(data != null){
                Uri uri = data.getData();
                if (null != uri) {
                    HLog.i("Test","resultCode:"+resultCode+"    uri:"+uri);
                    // The Uri is passed in its string form, because the path and Uri cases go to
                    // different extras on HeadSettingActivity.
                    setIntentDataForUri(""+uri);
                }
            }
        }else if(SETTING_HEAD_REQUEST_CODE == requestCode && data != null){
            String cutPic = data.getStringExtra("cutPic");
            HLog.i("Test","选择拍照页面:"+cutPic);
            Intent intent = new Intent();
            intent.putExtra("cutPic", cutPic);
            // Finishing here closes this chooser as soon as the cropped result is relayed.
            setResult(GET_PIC_FINISH, intent);
            finish();
        }
    }

    /**
     * The camera path is sent as INTENT_PIC_PATH and the picker Uri as INTENT_PIC_URI; both
     * methods expect the reply under SETTING_HEAD_REQUEST_CODE.
     */
    private void setIntentData(String path){
        Intent intent = new Intent(this,HeadSettingActivity.class);
        intent.putExtra("INTENT_PIC_PATH", path);
        intent.putExtra("SETTING_HEADER", settingHeader);
        intent.putExtra("HAS_RETURN_VALUE", hasReturnValue);
        startActivityForResult(intent,SETTING_HEAD_REQUEST_CODE);
    }

    private void setIntentDataForUri(String path){
        Intent intent = new Intent(this,HeadSettingActivity.class);
        intent.putExtra("INTENT_PIC_URI", path);
        intent.putExtra("SETTING_HEADER", settingHeader);
        intent.putExtra("HAS_RETURN_VALUE", hasReturnValue);
        startActivityForResult(intent,SETTING_HEAD_REQUEST_CODE);
    }
}
