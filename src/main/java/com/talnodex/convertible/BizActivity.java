/*
 * Builds a data-entry form from a module definition and turns what the user enters into an XML
 * submission. initData reads the module ids from the launching intent. It then calls initCtrlInfo
 * to load the item definitions, initCtrlIndex to split them into groups at each info-manager
 * widget, and loadControllers to create the widgets into m_ctrl and lay the groups out in m_llbiz.
 * getResult asks an ExtraFunc for extra data, and getMsg combines each widget's value with those
 * extras into a module document for the stored GetResult. Retry prompts pass through a Handler to
 * a RepeatAlertDialog that waits until the activity is visible, and camera, product-list and event
 * results go back to the widgets that started them.
 */
package com.talnodex.convertible;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.ProductListActivity;
import com.talnodex.camera.CameraActivity;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.convertible.extra.ExtraFunc;
import com.talnodex.convertible.extra.ExtraRespon;
import com.talnodex.convertible.extra.ExtraType;
import com.talnodex.convertible.extra.ExtraTypeImpl;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.CustomerWidgetFactory;
import com.talnodex.customwidget.func.TsCamera;
import com.talnodex.customwidget.func.TsEvent;
import com.talnodex.customwidget.func.TsExpandManager;
import com.talnodex.customwidget.func.TsInfoManager;
import com.talnodex.customwidget.func.TsInfoManagerNew;
import com.talnodex.customwidget.line.TsLine;
import com.talnodex.customwidget.text.TsTextView;
import com.talnodex.log.HLog;
import com.talnodex.server.DynamicHandler;
import com.talnodex.userdefined.visit.RepeatAlertDialog;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.Tools;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BizActivity extends CarameCallBack implements ExtraRespon {
    private static final String TAG = "BizActivity";
    /**
     * Intent whose extras configure the form; after recreation it comes from the saved state, so
     * initData still finds the module ids.
     */
    private Intent mIntent;

    /**
     * Loads the item definitions for the module. A null parent id uses the two-id lookup. A
     * non-empty parent id uses the three-id lookup and also puts a blank spacer row at the top of
     * m_llbiz. An empty parent id matches neither branch, so m_items and m_eleitems keep whatever
     * they held.
     */
    @Override
    public void initCtrlInfo() {
        HLog.d(TAG, "initCtrlInfo begin");
        if (m_parent_id == null) {
            m_items = ModuleParser.getItemList(m_modules_id, m_module_id);
            m_eleitems = ModuleParser.getItemElemList(m_modules_id,
                    m_module_id);
        } else if (!m_parent_id.equals("")) {
            m_items = ModuleParser.getItemList(m_modules_id, m_parent_id,
                    m_module_id);
            m_eleitems = ModuleParser.getItemElemList(m_modules_id,
                    m_parent_id, m_module_id);
            addBlankLine();
        }
        HLog.d(TAG, "initCtrlInfo end");
    }

    /**
     * Set by loadControllers once an inventory or order info manager is registered as a watcher,
     * so the cached customer code is pushed to watchers after layout.
     */
    private boolean isObserve = false;
    /**
     * Bound to the thread that creates the activity, so retry prompts posted from onExtraResponse
     * reach dealWithAlertDialog on that thread; msg.what carries the retry count and msg.obj the
     * response maps.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dealWithAlertDialog(msg.what, (List) msg.obj);
        }
    };

    /**
     * Reuses one RepeatAlertDialog across retries and only updates its count and maps. isShow
     * marks a pending prompt: while the activity is stopped the dialog stays hidden and onResume
     * shows it later, otherwise it is shown at once and the flag is cleared.
     */
    private void dealWithAlertDialog(int retryTimes, List<Map> maps) {
        dissmissProgress();
        if (repeatDialog == null) {
            repeatDialog = new RepeatAlertDialog(retryTimes, BizActivity.this, maps, this);
        } else {
            repeatDialog.setRepeatTimes(retryTimes);
            repeatDialog.setMap(maps);
        }
        isShow = true;
        if (!isStop){
            repeatDialog.show();
            isShow = false;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        HLog.d(TAG, "onCreate begin");
        // The intent saved by onSaveInstanceState is assigned before super.onCreate and initCreate
        // run.
        if (savedInstanceState != null) {
            mIntent = savedInstanceState.getParcelable("intent");
        } else {
            mIntent = getIntent();
        }
        super.onCreate(savedInstanceState);
        initCreate();
        HLog.d(TAG, "onCreate end");
    }

    /**
     * Sets the layout, hides the soft keyboard when the scroll area is touched, shows the loading
     * progress and then calls createIng.
     */
    public void initCreate() {
        context = this.getApplicationContext();
        this.setContentView(R.layout.activity_biz);
        ScrollView sl_parent = (ScrollView) findViewById(R.id.sl_parent);
        imManager = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
        sl_parent.setOnTouchListener(new HideInputOntouchListener());
        createProgress("请稍候…", "正在获取数据…");
        createIng();
    }

    /**
     * Brings widgets in line with cached values when the screen returns. A TsTextView whose cached
     * value under modules id + "_" + key differs from its text takes the cached text and sets
     * isReset. Any other widget is cleared when the module's "_empty" cache entry is "0", or when
     * a text view earlier in m_ctrl was reset; widgets before that text view are untouched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (m_ctrl != null) {
            boolean isReset = false;
            for (int i = 0; i < m_ctrl.length; i++) {

                if (m_ctrl[i] instanceof TsTextView) {
                    String key = ((TsTextView) m_ctrl[i]).getKey_Var();
                    SharedPreferenceTools sharedPrefere = SharedPreferenceTools
                            .getInstance(getApplicationContext());
                    String cusName = sharedPrefere.getCache(m_modules_id + "_" + key);
                    if (cusName != null && ((TsTextView) m_ctrl[i]).getM_tv_content().getText() != null) {
                        if (!cusName.equals(((TsTextView) m_ctrl[i]).getM_tv_content()
                                .getText())) {
                            ((TsTextView) m_ctrl[i]).getM_tv_content()
                                    .setText(cusName);
                            isReset = true;
                        }
                    }

                } else if (m_ctrl[i] != null) {
                    SharedPreferenceTools sharedPrefere = SharedPreferenceTools
                            .getInstance(getApplicationContext());
                    String isempty = sharedPrefere.getCache(m_modules_id
                            + "_empty");
                    // This reads as (isempty != null && "0".equals(isempty)) || isReset, so a
                    // reset alone clears the widget even without the empty flag.
                    if (isempty != null && "0".equals(isempty) || isReset) {
                        m_ctrl[i].clearWidgetValue();
                    }

                }

            }
            // Shows a retry prompt that dealWithAlertDialog held back while the activity was
            // stopped.
            if(isShow){
                repeatDialog.show();
                isShow = false;
            }
            isStop = false;
        }
    }

    /**
     * Shorthand for the uploading progress message shown before a submission.
     */
    public void createProgress() {
        createProgress("请稍候…", "正在上传…");
    }

    /**
     * isStop makes dealWithAlertDialog defer the dialog until onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    /**
     * Builds the widgets group by group from m_item_index. Each group runs from its start index up
     * to the next start, or to the end of m_items for the last group. Example: five items with an
     * info manager at index 2 give [0, 2, 3], so the groups are items 0–1, item 2 alone, and items
     * 3–4. Info managers go straight into m_llbiz; other widgets go into the group's own
     * LinearLayout, which is attached only if it got children.
     */
    @Override
    public void loadControllers() {
        HLog.d(TAG, "loadControllers begin");
        m_ctrl = new AbstractWidget[m_items.size()];// 界面元素数量
        LinearLayout linearLayout;
        AbstractWidget ctrl;
        for (int j = 0; j < m_item_index.size(); j++) {

            int last;
            if (j + 1 == m_item_index.size()) {
                last = m_items.size();
            } else {
                last = m_item_index.get(j + 1);
            }

            linearLayout = drawLinearLayout();
            for (int i = m_item_index.get(j); i < last; i++) {
                // These are the widgets that are shown, separate from the instances initCtrlIndex
                // creates only to test their type. A null result leaves a null slot in m_ctrl,
                // which the other loops check for.
                ctrl = CustomerWidgetFactory.create(m_eleitems.get(i));
                if (ctrl != null) {
                    if (ctrl instanceof TsInfoManagerNew ) {
                        // The inventory code is matched in any case through toUpperCase, while the
                        // order code is matched only in lower case.
                        if (ctrl.metadata_column_code.toUpperCase().equals("V30_MD_INVENTORY") || ctrl.metadata_column_code.equals("v30_bd_order")) {
                            addWatcher((TsInfoManagerNew) ctrl);
                            isObserve = true;
                        }
                    }
                    if (ctrl instanceof TsInfoManager
                            || ctrl instanceof TsInfoManagerNew) {
                        ctrl.add(this, m_llbiz);
                    } else {
                        ctrl.add(this, linearLayout);
                        // A separator goes below each widget except the last of its group, line
                        // widgets themselves, and contact fields of the add-customer form.
                        if (i+1 < last && !(ctrl instanceof TsLine) &&
                            !isContactCtrl(ctrl)) {
                            linearLayout.addView(ctrl.drawLine(this));
                        }
                    }
                }

                m_ctrl[i] = ctrl;
            }

            if (linearLayout.getChildCount() > 0) {
                m_llbiz.addView(linearLayout);
            }

        }
        // The add-customer form gets no trailing spacer row.
        if(!isAddCustomer())
            addBlankLine();
        if (isObserve) {
            // With a watcher registered and a TsTextView first in the form, watchers get the
            // customer code cached under the cached "id" value plus "_v30_md_customer_code"; for
            // example, id 7 reads key "7_v30_md_customer_code".
            if (m_ctrl.length > 0 && m_ctrl[0] instanceof TsTextView) {
                String code = SharedPreferenceTools.getInstance(context)
                        .getCache(SharedPreferenceTools.getInstance(context).getCache("id") + "_v30_md_customer_code");
                notifyWatchers(code);
            }
        }
        HLog.d(TAG, "loadControllers end");
    }


    public boolean isAddCustomer(){
        // True only for modules id "32" with module id "44". It decides whether the trailing
        // spacer is added and which widgets count as contact fields.
        return m_modules_id.equals("32") && m_module_id.equals("44");
    }

    /**
     * 是否是添加客户的时候 联系人的元素
     */
    public boolean isContactCtrl(AbstractWidget ctrl){
       // Contact fields are widgets whose column code starts with the customer contact prefix;
       // outside the add-customer form no widget qualifies.
       return  isAddCustomer() && ctrl.metadata_column_code != null &&
                ctrl.metadata_column_code.startsWith("v30_md_customer.contact_");
    }

    /**
     * Creates the full-width vertical container that holds one group of widgets on the card
     * background.
     */
    private LinearLayout drawLinearLayout() {
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.work_home_bg));
        return ll;
    }

    /**
     * 加空行
     */
    public void addBlankLine() {

        // The row holds a single blank TextView whose text size, derived from 20 dp, only provides
        // vertical space.
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv = new TextView(this);
        tv.setText("  ");
        tv.setTextSize(DeviceTools.dip2px(context, 20));
        ll.addView(tv);
        m_llbiz.addView(ll);
    }


    /**
     * 客户调用此函数组织返回xml
     */
    public void getResult(GetResult getResult_in) {
        // The callback is stored first because getMsg and locationRepeat read it back through
        // getGetResult. The host activity is the parent, or the grandparent when nested one level
        // deeper.
        setGetResult(getResult_in);
        ExtraFunc func;
        ExtraType exType = new ExtraTypeImpl();
        Activity activity = getParent();
        if (activity.getParent() != null) {
            activity = activity.getParent();
        }
        // Module "29" also requests a visit code column. The first ordinary widget whose column
        // code contains a dot gives the table prefix, so "a.b" yields "a.v30_bd_visit_code";
        // without such a widget the list stays empty.
        if ("29".equals(m_modules_id)) {
            List<String> arrays = new ArrayList<String>();
            String[] childCode = null;
            for (int i = 0; i < m_ctrl.length; i++) {
                if (m_ctrl[i] != null && !(m_ctrl[i] instanceof TsInfoManager) &&
                        !(m_ctrl[i] instanceof TsExpandManager)) {
                    childCode = m_ctrl[i].metadata_column_code.split("\\.");
                    if (childCode.length > 1)
                        break;
                }
            }

            if (childCode != null && childCode.length > 1) {
                arrays.add(childCode[0] + ".v30_bd_visit_code");
            }
            func = exType.getExtraFunc(m_modules_id, m_module_id, arrays, activity);
        } else {
            func = exType.getExtraFunc(m_modules_id, m_module_id, activity);
        }
        // With an ExtraFunc found, the function is given this activity, which implements
        // ExtraRespon; without one, the document is built at once with no extra items.
        if (func != null)
            func.addExtraElement(this);
        else
            getMsg(null);
    }

    /**
     * Builds a <module> root with id, parentModulesId, type, actionType and name attributes. It
     * then adds a copied child for each widget value and an <item> for each map, with every map
     * entry as an attribute. A widget returning null counts as a validation failure: its error
     * goes to m_errorInfo and onGetResultSuccess receives a null document, so callers read
     * getErrorInfo. The loop keeps going, so the last failing widget's error is the one kept.
     */
    @Override
    public void getMsg(List<Map> maps) {

        Document doc = DocumentHelper.createDocument();
        Element element = doc.addElement("module");
        element.addAttribute("id", m_module_id);
        element.addAttribute("parentModulesId", m_modules_id);
        element.addAttribute("type", "cus_module");
        element.addAttribute("actionType", "add");
        element.addAttribute("name", titleName);
        for (int i = 0; i < m_ctrl.length; i++) {
            if (m_ctrl[i] != null) {
                Element tmp = m_ctrl[i].getInfoValue();
                if (tmp != null) {
                    // Copying avoids adding an element that may already have a parent, which dom4j
                    // rejects.
                    element.add(tmp.createCopy());
                } else {
                    m_errorInfo = m_ctrl[i].getErrorInfo();
                    doc = null;
                }
            }
        }
        if (maps != null) {
            for (int i = 0; i < maps.size(); i++) {
                Element item = element.addElement("item");
                Set set = maps.get(i).entrySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry mapentry = (Map.Entry) iterator.next();
                    item.addAttribute(mapentry.getKey().toString(), mapentry
                            .getValue().toString());
                }
            }
        }
        getGetResult().onGetResultSuccess(doc);
    }

    /**
     * 客户调用此取错误信息
     */
    public String getErrorInfo() {

        // Returns the error text set by the last failing widget in getMsg.
        return m_errorInfo;
    }

    /**
     * m_camera records which camera widget started the capture, so onCameraResult can add the
     * photo to it. When embedded under a parent activity, the capture starts through the parent;
     * any failure to start shows a camera toast.
     */
    @Override
    public void startCamera(TsCamera ctrl) {

        try {

            m_camera = ctrl;
            Intent i = new Intent();
            i.setClass(this, CameraActivity.class);
            if (m_parent_id != null && !m_parent_id.equals("")) {
                getParent().startActivityForResult(i, INTENT_CAMERA);
            } else {
                startActivityForResult(i, INTENT_CAMERA);
            }

        } catch (Exception e) {
            Toast.makeText(context, R.string.toast_carmer, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void startFunction(TsInfoManagerNew ctrl) {
        // Only functionType "1" opens the product list, using request code 3; onActivityResult
        // passes that result to this stored widget's addItem.
        m_infomanager_new = ctrl;
        if (m_infomanager_new.functionType != null && m_infomanager_new.functionType.equals("1")) {
            Intent i = new Intent();
            i.setClass(this.getApplicationContext(), ProductListActivity.class);
            startActivityForResult(i, 3);
        }
    }

    @Override
    public void startCameraDetail(TsCamera ctrl, String[] filepath, int index) {
        // Stores the widget so that onCameraResult can apply deletions to it, then opens the image
        // pager at the given index, through the parent when embedded.
        m_camera = ctrl;
        Activity act;
        if (m_parent_id != null && !m_parent_id.equals("")) {
            act = getParent();
        } else {
            act = this;
        }
        imageBrower(act, index, filepath, true);
    }

    /**
     * Handles both camera request codes and ignores the result code. Only a non-null intent is
     * acted on: a capture adds the path from "imgfilepath", and the detail screen deletes every
     * path in the "path" array from the stored camera widget.
     */
    public void onCameraResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case INTENT_CAMERA: {
                if (data != null) {
                    Bundle bd = data.getExtras();
                    String filepath = bd.getString("imgfilepath");
                    HLog.d(TAG, "onCameraResult add imgfilepath = " + filepath);
                    m_camera.addPicture(filepath);
                }
            }
            break;
            case ImagePagerActivity.INTENT_CAMERA_DETAIL: {
                if (data != null) {
                    Bundle bd = data.getExtras();
                    String[] path = bd.getStringArray("path");
                    HLog.d(TAG, "onCameraResult delete imgfilepath = " + path);
                    if (path != null)
                        m_camera.deletePicture(path);
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results are checked for every request code before the event and product-list
        // cases.
        onCameraResult(requestCode, resultCode, data);
        if (requestCode == DynamicHandler.INTENT_REQUEST_CODE && data != null) {
            for (int i = 0; i < m_ctrl.length; i++) {
                // Every TsEvent widget receives the returned intent and updates itself.
                if (m_ctrl[i] instanceof TsEvent) {
                    ((TsEvent) m_ctrl[i]).updateView(data);
                    continue;
                }

                if (m_ctrl[i] instanceof TsEvent && m_ctrl[i].source_metadata_column_code != null
                        && m_ctrl[i].source_metadata_column_code.equals(data.getStringExtra("source_metadata_column_code_value"))) {
                    ((TsEvent) m_ctrl[i]).updateView(data);
                }
            }
        } else if (requestCode == 3 && data != null) {
            m_infomanager_new.addItem(data);
        }
    }

    @Override
    public void dealWithTsInfoNew(String reqson) {
        // Only the first TsInfoManagerNew in m_ctrl receives the response string.
        for (AbstractWidget ctrlWidget : m_ctrl) {
            if (ctrlWidget != null && ctrlWidget instanceof TsInfoManagerNew) {
                ((TsInfoManagerNew) ctrlWidget).dealWithItem(reqson);
                break;
            }
        }
    }

    @Override
    public void finishHandler() {

    }

    @Override
    public void onExtraResponse(List<Map> response, boolean isRetry,
                                int retryTimes, String code) {
        // A direct response builds the document at once. A retry is posted to handler so that the
        // prompt, with its retry count and response, appears on the activity's thread.
        if (!isRetry) {
            getMsg(response);
        } else {
            Message message = new Message();
            message.what = retryTimes;
            message.obj = response;
            handler.sendMessage(message);
        }
    }

    public void cleanRepeatDialog() {
        // Dropping the reference makes the next retry build a new dialog.
        repeatDialog = null;
    }

    @Override
    public void locationRepeat(int repeatTimes) {
        createProgress("请稍候…", "正在上传…");
        getResult(getGetResult());
    }

    @Override
    public void LocContinue(int repeatTimes) {
    }

    @Override
    public void LocContinue(List<Map> maps) {
        createProgress("请稍候…", "正在上传…");

        repeatDialog = null;
        getMsg(maps);
    }

    @Override
    public void clearWidget() {
        // Clears the value of every non-null widget.
        int counts = m_ctrl.length;
        for (int i = 0; i < counts; i++) {
            if (m_ctrl[i] != null)
                m_ctrl[i].clearWidgetValue();
        }
    }

    public AbstractWidget[] getWidget() {
        return m_ctrl;
    }

    @Override
    public void downloadImage(ArrayList<String> arrayList) {

    }

    public void doBack() {
        backAlert();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
        }
        return false;
    }

    @Override
    public void initCtrlIndex() {
        m_item_index = new ArrayList<Integer>();
        m_item_index.add(0);
        m_ctrl = new AbstractWidget[m_items.size()];// 界面元素数量
        for (int i = 0; i < m_items.size(); i++) {
            AbstractWidget ctrl = CustomerWidgetFactory.create(m_eleitems
                    .get(i));
            if (ctrl != null
                    && (ctrl instanceof TsInfoManager ||
                    ctrl instanceof TsInfoManagerNew)) {
                if (i != 0) {
                    m_item_index.add(i);
                }
                if (i + 1 <= m_items.size()) {
                    m_item_index.add(i + 1);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("intent", this.getIntent());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initData() {
        m_llbiz = (LinearLayout) findViewById(R.id.llbiz);
        m_llbiz.setPadding(0, Tools.dip2px(context, 6), 0,
                Tools.dip2px(context, 6));

        Bundle bd = mIntent.getExtras();
        if (bd != null) {
            m_module_id = bd.getString("moduleid");
            m_modules_id = bd.getString("modulesid");
            m_parent_id = bd.getString("parentid");
            titleName = bd.getString("titleName");
            initCtrlInfo();
            initCtrlIndex();
            loadControllers();
        }
        dissmissProgress();
    }

}
