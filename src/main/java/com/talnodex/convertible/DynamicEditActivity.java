/*
 * An Android screen that edits a form described by XML in the launching Intent and uploads the
 * edited values. onCreate shows a progress dialog and builds the views, then initData reads the
 * extras. DynamicHandler turns the XML into item lists, initCtrlIndex splits them into groups, and
 * loadControllers turns each group into widgets. Submit runs every widget's check, then getMsg
 * builds a "module" document from the widget values and DynamicHandler.uploadXml sends it. Upload
 * outcomes come back on m_handler, and a success dialog ends the screen with
 * INTENT_RESULT_SUCCESS. Repeat prompts arrive through onExtraResponse and are shown through a
 * second Handler.
 */
package com.talnodex.convertible;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.ProductListActivity;
import com.talnodex.camera.CameraActivity;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.convertible.extra.ExtraRespon;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.CustomerWidgetFactory;
import com.talnodex.customwidget.func.TsCamera;
import com.talnodex.customwidget.func.TsInfoManager;
import com.talnodex.customwidget.func.TsInfoManagerNew;
import com.talnodex.customwidget.line.TsLine;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.log.HLog;
import com.talnodex.server.DynamicHandler;
import com.talnodex.userdefined.visit.RepeatAlertDialog;
import com.talnodex.util.FileOper;
import com.talnodex.util.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DynamicEditActivity extends CarameCallBack implements ExtraRespon{
    private static final String TAG = "DynamicEditActivity";
    private Button button;

    public ImageView leftImgBtn;
    private TextView titleView;
    private DynamicHandler dynamicHandler = null;
    private String titleName = "";
    private String id = "";

    /**
     * DynamicHandler is built with this handler in initView, and click also posts here when no
     * document could be built. Every message first closes the progress dialog and drops the
     * repeat-dialog reference.
     */
    private Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dissmiss();
            switch (msg.what) {
                // m_errorInfo was filled by getMsg from the widget whose value came back null.
                case DynamicHandler.UPLOAD_DETAIL_NULL:
                    createAlertDailog(m_errorInfo, false);

                    break;

                case DynamicHandler.UPLOAD_DETAIL_SUCCESS:
                    createAlertDailog(getString(R.string.alert_dialog_msg_success), true);

                    break;
                case DynamicHandler.DOWNLOAD_IMAGE_COMPLATE:
                    refreshTsCamera();
                    break;
            }
        }
    };

    /**
     * On success the button returns a "success" extra with INTENT_RESULT_SUCCESS and finishes. On
     * failure it only re-enables the submit button that the click listener disabled.
     */
    private void createAlertDailog(String msg, final boolean isSuccess ) {

        // When this screen is hosted inside a parent activity, the dialog is attached to the
        // parent instead.
        AlertDialogWidget.getInstance(getParent() == null ? DynamicEditActivity.this : getParent())
                .createAlertDialog(
                        getString(R.string.alert_dialog_tip ),
                        msg,
                        getString(R.string.alert_dialog_btn_positive),
                        new AlertDialogWidget.PopupDialogClick() {
                            public void onDialogBottonButtonClick() {
                                if (isSuccess) {
                                    Intent intent = new Intent();
                                    intent.putExtra("success", true);
                                    setResult(DynamicHandler.INTENT_RESULT_SUCCESS, intent);
                                    finish();
                                } else {

                                    button.setEnabled(true);
                                }
                            }
                        });
    }

    /**
     * Receives repeat prompts posted by onExtraResponse: what carries the resource id and obj
     * carries the item maps.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<Map> map = (List<Map>) msg.obj;
            dealWithAlertDialog(msg.what,map);
        }
    };

    /**
     * Keeps one RepeatAlertDialog. The first call creates it and later calls only update its
     * repeat count and maps, until cleanRepeatDialog or LocContinue(List) set it back to null.
     */
    private void dealWithAlertDialog(int resId, List<Map> map) {
        dissmissProgress();
        if (repeatDialog == null) {
            repeatDialog = new RepeatAlertDialog(resId,this,map,this);
        } else {
            repeatDialog.setRepeatTimes(resId);
            repeatDialog.setMap(map);
        }
    }

    private void refreshTsCamera() {

    }

    @Override
    protected void onCreate(Bundle paramBundle) {

        HLog.d(TAG,"onCreate begin");
        super.onCreate(paramBundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_customer);

        // Shown before any data is parsed; initData dismisses it at its end whether or not an
        // Intent was present.
        createProgress("请稍候…","正在同步数据...");

        // Must run before initData, which uses the dynamicHandler and titleView set up here.
        initView();
        initData();

        HLog.d(TAG, "onCreate end");
    }

    private void initView() {
        // The application context stored here is reused by drawLinearLayout and by the camera
        // toast.
        context = this.getApplicationContext();
        dynamicHandler = new DynamicHandler(context, m_handler);
        m_llbiz = (LinearLayout) findViewById(R.id.customer_parent);
        m_llbiz.setPadding(0, Tools.dip2px(context, 6),0, Tools.dip2px(context, 6));
        button = (Button) findViewById(R.id.top_right_btn);
        button.setText("提交");

        leftImgBtn = (ImageView) findViewById(R.id.top_left_imgBtn);
        leftImgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                doBack();
            }
        });

        titleView = (TextView) findViewById(R.id.top_activity_name);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Disabled to block a second submit. It is re-enabled when a check fails here or
                // in the failure dialog from createAlertDailog.
                button.setEnabled(false);
                // Checks run in item order, null slots are skipped, and only the first non-null
                // message is shown before returning.
                for (int i = 0; i < m_ctrl.length; i++) {
                    String msg = m_ctrl[i] == null ? null : m_ctrl[i].check(DynamicEditActivity.this);
                    if (msg == null) {
                        continue;
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DynamicEditActivity.this);
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setMessage(msg.toString());
                        builder.create().show();

                        button.setEnabled(true);
                        return;
                    }
                }
                click();
            }
        });
    }

    private void click() {
        createProgress();
        String conPath = Environment.getExternalStorageDirectory() + "/talnodex/modfiles/";
        new FileOper().checkDirExist(conPath);
        // getResult builds the document synchronously. A null document means some widget had no
        // value.
        getResult(new GetResult() {
            @Override
            public void onGetResultSuccess(Document doc) {
                if(doc == null){
                    m_handler.sendEmptyMessage(DynamicHandler.UPLOAD_DETAIL_NULL);
                }else{
                    dynamicHandler.uploadXml(doc,m_modules_id);
                }

            }
        });

    }

    @Override
    public void loadControllers() {

        HLog.d(TAG,"loadControllers begin");

        // m_item_index holds group start indices. Group j covers items from m_item_index[j] up to
        // the next start, or up to m_items.size() for the last group. For example, 6 items with an
        // info manager at index 2 give starts [0,2,3], so the groups are 0–1, 2 and 3–5.
        int j = 0;
        int i = 0;
        int size = 0;
        LinearLayout layout;

        // Reallocated, and widgets are created again from m_eleitems, so the array filled in
        // initCtrlIndex is replaced.
        m_ctrl = new AbstractWidget[m_items.size()];

        for (j = 0; j < m_item_index.size(); j++) {

            if ((j + 1) == m_item_index.size()) {
                size = m_items.size();
            } else {
                size = m_item_index.get(j + 1);
            }
            layout = this.drawLinearLayout();
            for (i = m_item_index.get(j); i < size; i++) {
                AbstractWidget ctrl = CustomerWidgetFactory.create(m_eleitems.get(i));
                // Null is stored so slots stay aligned with item indices; every loop over m_ctrl
                // skips nulls.
                if (ctrl == null) {
                    m_ctrl[i] = ctrl;
                    continue;
                }

                // Info managers go straight into m_llbiz, so their single-item group layout stays
                // empty and is dropped at the childCount check below.
                if (ctrl instanceof TsInfoManager) {
                    // 信息管理或者生命周期
                    ctrl.add(this, m_llbiz);		//信息管理并且没有横线
                    ctrl.setValue();
                } else if (ctrl instanceof TsCamera) {
                    // 照相得文件不显示
                    ((TsCamera) ctrl).setVisibility(false);
                    m_ctrl[i] = ctrl;
                    continue;
                } else {
                    ctrl.add(this, layout);
                    ctrl.setValue();
                    // A separator follows each non-TsLine widget except the group's last item, and
                    // only once the layout already has a child.
                    if (!(ctrl instanceof TsLine)) {
                        if (i + 1 < size && layout.getChildCount() > 0) {
                            layout.addView(ctrl.drawLine(DynamicEditActivity.this));
                        }
                    }
                }

                m_ctrl[i] = ctrl;
            }

            // Groups that ended up with no children, such as info-manager groups, are not added.
            if (layout.getChildCount() > 0) {
                m_llbiz.addView(layout);
            }

        }

        HLog.d(TAG, "loadControllers end");

    }

    /**
     * Each group becomes a full-width vertical container with the bg_widget background.
     */
    private LinearLayout drawLinearLayout() {

        LinearLayout layout;
        layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundDrawable( getResources().getDrawable(R.drawable.bg_widget));

        return layout;
    }

    /**
     * The callback is stored before getMsg runs because getMsg reports through getGetResult.
     * locationRepeat later reuses the same stored callback.
     */
    public void getResult(GetResult result) {
        setGetResult(result);
        getMsg(null);
    }

    @Override
    public void getMsg(List<Map> map){
        // The root "module" carries the module id, the parent modules id, the title and actionType
        // "update".
        Document doc = DocumentHelper.createDocument();
        Element moduleEle = doc.addElement("module");
        // 创建所有的节点
        moduleEle.addAttribute("id", m_module_id);
        moduleEle.addAttribute("parentModulesId", m_modules_id);
        moduleEle.addAttribute("type", "cus_module");
        moduleEle.addAttribute("actionType", "update");
        moduleEle.addAttribute("name", titleName);

        // Maps come from the repeat-prompt paths. Each map becomes one "item" child with one
        // attribute per entry, using each key's and value's toString.
        if (map != null){
            Element item;

            for(int i=0;i<map.size();i++){
                item = moduleEle.addElement("item");
                Set set = map.get(i).entrySet();
                Iterator it=set.iterator();
                while (it.hasNext()) {
                    Map.Entry entry=(Map.Entry)it.next();
                    Object key=entry.getKey();
                    Object value=entry.getValue();
                    item.addAttribute(key.toString(), value.toString());
                }
            }
        }
        // 保存所有的节点数据
        for (int i = 0; i < m_ctrl.length; i++) {
            if (m_ctrl[i] == null) {
                continue;
            }
            Element tmp;
            // Camera widgets contribute getDefaultValue; all other widgets contribute
            // getInfoValue.
            if (m_ctrl[i] instanceof TsCamera)
                tmp = ((TsCamera) m_ctrl[i]).getDefaultValue();
            else
                tmp = m_ctrl[i].getInfoValue();

            // The loop keeps going after a failure, so m_errorInfo ends up holding the last
            // failing widget's message. The callback then receives null, which click turns into
            // UPLOAD_DETAIL_NULL.
            if (tmp == null) {
                m_errorInfo = m_ctrl[i].getErrorInfo();
                doc = null;
                continue;
            }
            // If a single XMLtree has been a part of a document,a deep copy
            // must be created.
            moduleEle.add(tmp.createCopy());
        }
        getGetResult().onGetResultSuccess(doc);
    }

    // 启动照相页面
    @Override
    public void startCamera(TsCamera ctrl) {
        try {
            // Remembered so onCameraResult knows which camera widget gets the new picture.
            m_camera = ctrl;
            Intent intent = new Intent();
            intent.setClass(this, CameraActivity.class);
            startActivityForResult(intent, INTENT_CAMERA);
        } catch (Exception e) {
            Toast.makeText(context, R.string.toast_carmer, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void startFunction(TsInfoManagerNew ctrl) {
        m_infomanager_new = ctrl;
        // Only functionType "1" opens the product list, with request code 3. onActivityResult
        // hands that result to this same widget.
        if (m_infomanager_new.functionType != null && m_infomanager_new.functionType.equals("1")) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ProductListActivity.class);
            startActivityForResult(intent, 3); // 选择产品
        }
    }

    // 显示照片内容
    @Override
    public void startCameraDetail(TsCamera ctrl, String[] filepath, int index) {
        m_camera = ctrl;
        imageBrower(DynamicEditActivity.this, index, filepath, true);
    }

    /**
     * INTENT_CAMERA adds the returned image path to m_camera. INTENT_CAMERA_DETAIL removes the
     * path array returned by the image pager. A null Intent is ignored in both cases.
     */
    public void onCameraResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case INTENT_CAMERA:
                if (data != null) {
                    String imgfilepath = data.getExtras().getString("imgfilepath");
                    HLog.d(TAG, "onCameraResult add imgfilepath = " + imgfilepath);
                    m_camera.addPicture(imgfilepath);
                }
                break;
            case ImagePagerActivity.INTENT_CAMERA_DETAIL:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    bundle.getIntArray("index");
                    String[] imgfilepath = bundle.getStringArray("path");
                    HLog.d(TAG, "onCameraResult delete imgfilepath = " + imgfilepath);
                    if (imgfilepath != null) {
                        m_camera.deletePicture(imgfilepath);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result passes through onCameraResult first; request code 3 is not one of its cases
        // and is handled here instead.
        onCameraResult(requestCode, resultCode, data);
        if (requestCode == 3 && data != null) {
            m_infomanager_new.addItem(data);
            return;
        }
    }

    private void dissmiss(){
        dissmissProgress();
        cleanRepeatDialog();
    }

    private void cleanRepeatDialog(){
        repeatDialog = null;
    }

    @Override
    public void clearWidget() {
        // Resets the value of each non-null widget.
        int counts =  m_ctrl.length;
        for(int i=0;i<counts;i++){
            if(m_ctrl[i] != null)
                m_ctrl[i].clearWidgetValue();
        }

    }

    @Override
    public void dealWithTsInfoNew(String reqson) {
    }

    public void doBack(){
        backAlert();
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Key code 4 is the back key, which asks for confirmation instead of closing directly.
        if (paramInt == 4) {
            doBack();
        }
        return false;
    }

    @Override
    public void backAlert() {
        // OK finishes without uploading; Cancel leaves the dialog's handler empty and keeps the
        // screen open.
        AlertDialogWidget.getInstance(getParent() == null ? DynamicEditActivity.this : getParent())
                .createAlertDialog(
                        getString(R.string.friendly_tips_title),
                        getString(R.string.friendly_tips_msg),
                        getString(R.string.friendly_ok),
                        new AlertDialogWidget.PopupDialogClick() {
                            @Override
                            public void onDialogBottonButtonClick() {
                                finish();
                            }
                        },
                getString(R.string.friendly_cancle),
                        new AlertDialogWidget.PopupDialogClick() {
                            @Override
                            public void onDialogBottonButtonClick() {
                            }
                        }
                );
    }

    @Override
    public void LocContinue(int position) {

    }

    @Override
    public void locationRepeat(int position) {
        // Rebuilds and resubmits through the stored callback without any item maps.
        getResult(getGetResult());
    }

    public void createProgress() {
        createProgress("信息上传", "正在上传...");
    }

    @Override
    public void initCtrlIndex() {

        // Each info manager at index i adds i (skipped when i is 0) and i+1, so it forms a group
        // of its own. The i+1 check always holds inside the loop. Info managers at 2 and 3 in 5
        // items give [0,2,3,3,4]; the start 3 appears twice, so that group is empty.
        m_item_index = new ArrayList<Integer>();
        m_item_index.add(0);

        // Widgets created here are used only for their type and are rebuilt in loadControllers.
        m_ctrl = new AbstractWidget[m_items.size()];

        for (int i = 0; i < m_items.size(); i++) {
            AbstractWidget ctrl = CustomerWidgetFactory.create(m_eleitems.get(i));
            if (ctrl == null) {
                continue;
            }
            //新增信息管理
            if (ctrl instanceof TsInfoManager) {
                if (i != 0) {		//迭代上一个索引
                    m_item_index.add(i);
                }
                if ((i + 1) <= m_items.size()) {	//迭代下一个索引
                    m_item_index.add(i + 1);
                }
            }
        }
    }

    @Override
    public void initCtrlInfo() {
    }

    @Override
    public void initData() {
        // dealWithEditXml transforms the XML before both item lists are read from it, so m_items
        // and m_eleitems share the same indices. With no Intent, no widgets are built.
        Intent intent = getIntent();
        if (intent != null) {
            titleName = intent.getStringExtra("titleName");
            id = intent.getStringExtra("id");
            dynamicHandler.setId(id);
            titleView.setText(titleName);
            String xmldata = intent.getStringExtra("xml");
            xmldata = dynamicHandler.dealWithEditXml(xmldata);
            m_items = dynamicHandler.getItemList(xmldata);
            m_eleitems = dynamicHandler.getItemElements(xmldata);
            m_module_id = intent.getStringExtra("moduleId");
            initCtrlIndex();
            loadControllers();
        }
        dissmissProgress();
    }

    @Override
    public void finishHandler() {

    }

    @Override
    public void downloadImage(ArrayList<String> scanPath) {
        // Completion arrives on m_handler as DOWNLOAD_IMAGE_COMPLATE.
        dynamicHandler.downloadImg(scanPath);
    }

    @Override
    public void LocContinue(List<Map> maps) {
        // Shows the upload progress, drops the dialog reference so the next prompt builds a new
        // dialog, and resubmits with the chosen item maps.
        createProgress();
        repeatDialog = null;
        getMsg(maps);

    }

    @Override
    public void onExtraResponse(final List<Map> map, boolean isRetry, int resId,String address) {
        // Without retry the maps are submitted at once. With retry the prompt is posted to
        // handler, which runs on the thread that created this activity.
        if(!isRetry){
            getMsg(map);
        }else{
            Message message = new Message();
            message.what = resId;
            message.obj = map;
            handler.sendMessage(message);
        }
    }
}
