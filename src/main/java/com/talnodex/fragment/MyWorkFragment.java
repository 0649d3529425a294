/*
 * Builds the work home page as a grid of module buttons and routes each tap to the screen for that
 * module. lazyLoad loads ModuleParser and calls drawingMainPage, which takes the module list from
 * MyWorkFragmentHandler and adds table rows: two wide buttons first, then rows of three, then any
 * remainder. Each button carries its module id as its view tag. The shared ClickListener looks
 * that tag up in m_menuinfo and opens a TsTabActivity tab, a class registered in ClassManager, an
 * external app or the help screen, or else shows a toast. initVariable has to run in
 * onActivityCreated before drawing, since drawing uses the handler it creates.
 */
package com.talnodex.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.ClassManager;
import com.talnodex.convertible.TsTabActivity;
import com.talnodex.convertible.UseHelpActivity;
import com.talnodex.dao.Modules;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.server.MyWorkFragmentHandler;
import com.talnodex.util.CamCard;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.HashMap;

public class MyWorkFragment extends BaseMainFragment {

    public static final String TAG = "MyWorkFragment";

    private Context mContext;

    /**
     * Buttons per row after the first; it also divides the screen width to give those rows their
     * height.
     */
    private int m_columCounter = 3;

    private TableLayout m_table;

    /**
     * Button views keyed by module id, filled as rows are drawn; when an id repeats, only the last
     * view is kept.
     */
    private HashMap<String, View> modulsMap = new HashMap<String, View>();;

    /**
     * Module list from MyWorkFragmentHandler; createMainMenu consumes it in order and
     * ClickListener searches it by id.
     */
    private ArrayList<Modules> m_menuinfo = null;

    private MyWorkFragmentHandler mMyWrokHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; m_table is the table that createMainMenu later adds its rows
        // to.
        View v = inflater.inflate(R.layout.activity_main, null);
        m_table = (TableLayout) v.findViewById(R.id.tblmain);

        ImageView topLeftImgBtn = (ImageView) v.findViewById(R.id.top_left_imgBtn);
        topLeftImgBtn.setImageResource(R.drawable.chat_home_logo);

        View topRightBtn = v.findViewById(R.id.top_right_btn);
        topRightBtn.setVisibility(View.GONE);

        TextView topTitle = (TextView) v.findViewById(R.id.top_activity_name);
        topTitle.setText("工作");
        return v;
    }

    /**
     * 方法名称 : onActivityCreated 功能描述 : 初始化变量
     * 
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initVariable();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initVariable() {
        mContext = mActivity.getApplicationContext();
        // Gives the data handler mHandler for callbacks; drawingMainPage depends on this object,
        // so it must run after onActivityCreated.
        mMyWrokHandler = new MyWorkFragmentHandler(mContext, mHandler);
    }

    /**
     * 执行回调的handler
     */
    private Handler mHandler = new Handler() {
    };

    /**
     * 方法名称 : drawingMainPage
     * 功能描述 : 绘制主页面
     */
    public void drawingMainPage() {
        // Each call appends rows to m_table without removing earlier ones; a null list leaves the
        // page empty.
        m_menuinfo = mMyWrokHandler.initMenuInfo();
        if (m_menuinfo != null) {
            createMainMenu();
        }
    }

    /**
     * 方法名称 : createMainMenu
     * 功能描述 : 创建主页面的菜单栏
     */
    private void createMainMenu() {
        int count = 0;
        // The first two modules go in the top row, so only the rest are laid out in rows of
        // m_columCounter.
        int menuSize = m_menuinfo.size() - 2;
        // Integer division rounds up: for 9 modules, menuSize is 7, (7 + 2) / 3 gives 3 rows, and
        // extracount is 1, so two full rows plus one extra button are drawn.
        int rowCounter = (int) (((menuSize + m_columCounter - 1) / m_columCounter) * 1.0);
        int extracount = menuSize % m_columCounter;

        // With no remainder, the rowCounter - 1 loop below would drop the last full row, so one
        // row is added back: 8 modules give menuSize 6 and rowCounter 2, then 3, which draws two
        // full rows of three and an empty extra row.
        if ((rowCounter > 0) && (extracount == 0)) {
            rowCounter = rowCounter + 1;
        }

        /** 设置第一排按钮 **/
        WindowManager wm = mActivity.getWindowManager();
        // The top row's height is 40% of the screen width, e.g. 432 px on a 1080 px wide screen;
        // the later rows use width / m_columCounter, 360 px there.
        int m_columHeight = wm.getDefaultDisplay().getWidth() * 4 / 10;
        ArrayList<Modules> firstModules = new ArrayList<Modules>();
        for (int j = 0; j < 2; j++)
        {
            // count is a shared index that walks m_menuinfo in order through the top row, the full
            // rows and the remainder row.
            firstModules.add(m_menuinfo.get(count++));
        }
        drawMenuRow(firstModules, true, m_columHeight);

        /** 设置其余第二排以上按钮 **/
        m_columHeight = wm.getDefaultDisplay().getWidth() / m_columCounter;
        // Draws rowCounter - 1 full rows of m_columCounter buttons, with equal weights.
        for (int i = 0; i < rowCounter - 1; i++)
        {
            ArrayList<Modules> normalModules = new ArrayList<Modules>();
            for (int j = 0; j < m_columCounter; j++)
            {
                normalModules.add(m_menuinfo.get(count++));
            }
            drawMenuRow(normalModules, true, m_columHeight);
        }

        /** 设置第剩余按钮 **/
        ArrayList<Modules> extraModules = new ArrayList<Modules>();
        for (int i = 0; i < extracount; i++)
        {
            extraModules.add(m_menuinfo.get(count++));
        }
        // The remainder row is drawn without weights and may hold no buttons, in which case an
        // empty TableRow is still added.
        drawMenuRow(extraModules, false, m_columHeight);

        // The listener returns false, so touches are not consumed and still reach the buttons.
        m_table.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }

    /**
     * 方法名称 : drawMenuRow 功能描述 : 绘制菜单列表，每行按钮采用均分来处理
     * 
     * @param maps
     * @param isWeight
     *            是否采用均分
     */
    @SuppressWarnings("deprecation")
    private void drawMenuRow(ArrayList<Modules> maps, boolean isWeight, int k) {
        // Builds one row; each button is recorded in modulsMap under its module id, and the row
        // joins m_table with wrap-content size.
        TableRow btnrow = new TableRow(mActivity);

        for (int j = 0; j < maps.size(); j++) {
            View tmpbtn = null;
            Modules json = maps.get(j);

            tmpbtn = getView(json, json.getId(), isWeight, k);

            btnrow.addView(tmpbtn);
            btnrow.refreshDrawableState();
            modulsMap.put(json.getId(), tmpbtn);
        }
        m_table.addView(btnrow, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    }

    /**
     * 方法名称 : getView
     * 功能描述 : 获取自定义控件
     * 
     * @param modules
     * @param tag
     * @param isWeight
     * @return
     */
    private View getView(Modules modules, String tag, boolean isWeight, int k) {
        RelativeLayout ctrl;
        String mTag = tag;

        // A missing or empty id falls back to "10000", which matches no case in getMainDrawable
        // and so gets the undefined-module icon. Any other id must be a decimal integer, or
        // Integer.parseInt throws.
        if (mTag == null || "".equals(mTag)) {
            mTag = "10000";
        }

        ctrl = (RelativeLayout) View.inflate(mContext, R.layout.tablelayout_icon, null);
        TextView textview = (TextView) ctrl.findViewById(R.id.modules_id);
        // The icon sits above the text; setBounds is needed because setCompoundDrawables draws
        // with the bounds already set on the drawable.
        Drawable drawable = getMainDrawable(Integer.parseInt(mTag));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textview.setCompoundDrawables(null, drawable, null, null);
        textview.setText(modules.getText());

        ctrl.setOnClickListener(clickls);
        // ClickListener reads this tag back to find the module.
        ctrl.setTag(mTag);

        LinearLayout.LayoutParams params;
        // Weighted buttons get width 0 and weight 1, so they split the row evenly; k is the row
        // height chosen in createMainMenu.
        if (isWeight) {
            params = new TableRow.LayoutParams(0, k, 1);
        } else {
            params = new TableRow.LayoutParams(0, k);
        }
        ctrl.setLayoutParams(params);

        return ctrl;
    }
    
    /**
     * 方法名称：getMainDrawable 
     * 功能描述： 获取主页面模块的背景图片
     * 
     * @param index
     * 
     */
    private Drawable getMainDrawable(int index) {
        Drawable drawable;
        // Maps module ids to icons. Several ids share one icon (53 and 58; 54 and 66; 57, 1001 and
        // 8700; 84 and 8800), and any other id gets main_layout_undefine.
        switch (index) {
            case 5:
                drawable = getResources().getDrawable(R.drawable.main_layout_5);
                break;
            case 6:
                drawable = getResources().getDrawable(R.drawable.main_layout_6);
                break;
            case 27:
                drawable = getResources().getDrawable(R.drawable.main_layout_27);
                break;
            case 28:
                drawable = getResources().getDrawable(R.drawable.main_layout_28);
                break;
            case 29:
                drawable = getResources().getDrawable(R.drawable.main_layout_29);
                break;
            case 30:
                drawable = getResources().getDrawable(R.drawable.main_layout_30);
                break;
            case 31:
                drawable = getResources().getDrawable(R.drawable.main_layout_31);
                break;
            case 32:
                drawable = getResources().getDrawable(R.drawable.main_layout_32);
                break;
            case 53:
            case 58:
                drawable = getResources().getDrawable(R.drawable.main_layout_53);
                break;
            case 54:
            case 66:
                drawable = getResources().getDrawable(R.drawable.main_layout_54);
                break;
            case 57:
            case 1001:
            case 8700:
                drawable = getResources().getDrawable(R.drawable.main_layout_57);
                break;
            case 63:
                drawable = getResources().getDrawable(R.drawable.main_layout_63);
                break;
            case 68:
                drawable = getResources().getDrawable(R.drawable.main_layout_68);
                break;
            case 70:
                drawable = getResources().getDrawable(R.drawable.main_layout_70);
                break;
            case 82:
                drawable = getResources().getDrawable(R.drawable.main_layout_82);
                break;
            case 83:
                drawable = getResources().getDrawable(R.drawable.main_layout_83);
                break;
            case 84:
            case 8800:
                drawable = getResources().getDrawable(R.drawable.main_layout_8800);
                break;
            case 201:
                drawable = getResources().getDrawable(R.drawable.main_layout_201);
                break;
            case 202:
                drawable = getResources().getDrawable(R.drawable.main_layout_202);
                break;
            case 203:
                drawable = getResources().getDrawable(R.drawable.main_layout_203);
                break;
            case 204:
                drawable = getResources().getDrawable(R.drawable.main_layout_204);
                break;
            case 1000:
                drawable = getResources().getDrawable(R.drawable.main_layout_1000);
                break;
            case 1002:
                drawable = getResources().getDrawable(R.drawable.main_layout_1002);
                break;
            case 8901:
                drawable = getResources().getDrawable(R.drawable.main_layout_8901);
                break;
            case 8902:
                drawable = getResources().getDrawable(R.drawable.main_layout_8902);
                break;
            case 8903:
                drawable = getResources().getDrawable(R.drawable.main_layout_8903);
                break;
            case 8904:
                drawable = getResources().getDrawable(R.drawable.main_layout_8904);
                break;
            default:
                drawable = getResources().getDrawable(R.drawable.main_layout_undefine);
                break;
        }
        return drawable;
    }
    
    /**
     * 方法名称：whetherDownloadFile 
     * 功能描述：是否下载该文件
     * 
     * @param url
     * 
     */
    public void whetherDownloadFile(final String url) {
        // Shows a confirm dialog: OK opens the url with ACTION_VIEW, leaving the choice of app to
        // the system, and cancel only closes the dialog.
        AlertDialogWidget.getInstance(mActivity).createAlertDialog(
                getString(R.string.please_select),
                getString(R.string.app_whether_install),
                getString(R.string.strOK),
                new AlertDialogWidget.PopupDialogClick() {

                    @Override
                    public void onDialogBottonButtonClick() {
                        Uri aUri = Uri.parse(url);
                        Intent aIntent = new Intent(Intent.ACTION_VIEW, aUri);
                        startActivity(aIntent);
                    }
                }, 
                
                getString(R.string.strCancel), new AlertDialogWidget.PopupDialogClick() {
                    
                    @Override
                    public void onDialogBottonButtonClick() {
                    }
                });
    }

    private ClickListener clickls = new ClickListener();

    /**
     * Shared by every button; it compares the button's tag with each module id and acts on every
     * match, so modules that share an id each run their action.
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final RelativeLayout layout = (RelativeLayout) v;
            final String tag = layout.getTag().toString();

            for (int i = 0; i < m_menuinfo.size(); i++) {
                Modules modules = m_menuinfo.get(i);
                if (!tag.equals(modules.getId())) {
                    continue;
                }

                // Stores the tapped id under "id" before any branch runs, including the branch
                // that only shows a toast.
                SharedPreferenceTools.getInstance(mContext).setCache("id", tag);
                // Custom modules take this branch unless their id is 6, 5, 29, 84, 28 or 30; those
                // ids go to the ClassManager lookup below.
                if (modules.getType().equals("cus_module") && !modules.getId().equals("6")
                        && !modules.getId().equals("5")
                        && !modules.getId().equals("29")
                        && !modules.getId().equals("84")
                        && !modules.getId().equals("28")
                        && !modules.getId().equals("30")) {

                    // 自定义模块
                    if (tag.equals("32")) {
                        // 点击名片夹
                        CamCard.showCustomerDialog(mActivity, CamCard.Customer_ID, 0);
                    } else {
                        // mTag becomes the btntag extra: it is the tag itself, except that id 63
                        // becomes 28 when ModuleParser has no entry for 63.
                        String mTag = null;
                        if (ModuleParser.getModule(tag) == null) {
                            if (tag.equals("63")) {
                                mTag = "28";
                            }
                        } else {
                            mTag = tag;
                        }
                        if (mTag == null) {
                            mTag = tag;
                        }

                        Intent intent = new Intent();
                        intent.setClass(mActivity, TsTabActivity.class);
                        intent.putExtra("btntag", mTag);
                        mActivity.startActivity(intent);
                    }

                }  else {
                    // 常量模块
                    Class actClass = ClassManager.getExeClass(tag);
                    // A module with an activity class registered in ClassManager opens that class
                    // with its id as btntag; otherwise the fixed cases below apply.
                    if (actClass != null) {
                        // 之前有定义该模块的Activity
                        Intent intent = new Intent();
                        intent.setClass(mActivity, actClass);
                        intent.putExtra("btntag", tag);
                        mActivity.startActivity(intent);
                    } else {
                        // 之前未定义模块
                        if (tag.equals("82")) {
                            //判断微信客户端是否安装
                            try {
                                // Launches an external app by explicit component in a new task; if
                                // that app is not installed, the start throws, and the catch
                                // offers a download link instead.
                                Intent intent = new Intent();
                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                startActivityForResult(intent, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                whetherDownloadFile("http://weixin.qq.com/d");
                            }
                            
                        } else if (tag.equals("83")) {
                            // Same launch-or-offer-download pattern as id 82, for a different app.
                            try {
                                Intent intent = new Intent();
                                ComponentName cmp = new ComponentName("com.xiaomi.channel", "com.xiaomi.channel.ui.ChannelLauncherActivity");
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                startActivityForResult(intent, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                whetherDownloadFile("http://miliao.com/d");
                            }
                        } else if ("1002".equals(tag)) { 
                            // Id 1002 opens the help screen with the "usehelp" flag set.
                            Intent intentUseHelp = new Intent(mActivity, UseHelpActivity.class);
                            intentUseHelp.putExtra("usehelp", true);
                            startActivity(intentUseHelp);
                            
                        } else {
                            // 没有找到对应的模块
                            Toast toast = Toast.makeText(mContext, getString(R.string.main_module_undefine), Toast.LENGTH_LONG);
                            // Any other id without a registered class gets a long toast centered
                            // on the screen.
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
                
            }
        }

    }
   
    @Override
    public void lazyLoad() {
        // Loads ModuleParser data before drawing; calling lazyLoad again appends another copy of
        // the rows, since drawing never clears m_table.
        ModuleParser.load(mContext);
        drawingMainPage();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when there is no activity; otherwise the result goes to CamCard with the
        // same Customer_ID and 0 that module 32 uses when it opens its dialog.
        if (mActivity == null) {
            return;
        }
        if (!CamCard.onActivityResult(mActivity, requestCode, resultCode, data, CamCard.Customer_ID, 0)) {

        }
    }
}
