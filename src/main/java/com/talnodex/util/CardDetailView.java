/*
 * Builds Android views for forwarded work-card messages from request payloads that are either JSON
 * or XML strings. getCardTitleView and getCardTitle build a short header chosen by a numeric type
 * string. The draw* methods inflate layouts for attendance, visit, photo and form-style detail
 * messages. For XML form payloads, getItemList and getItemElements each parse the same text, and
 * loadControllers walks both lists by the same index, creating one widget per root child and
 * placing separator lines between them. transPhotoUrl rewrites photo file names inside such XML
 * into full paths, using the current user's picture-path template. JSON and XML parse exceptions
 * are caught and printed, leaving empty or partially filled results.
 */
package com.talnodex.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.CustomerWidgetFactory;
import com.talnodex.customwidget.func.TsInfoManager;
import com.talnodex.customwidget.func.TsInfoManagerNew;
import com.talnodex.log.HLog;
import com.talnodex.user.UserInfo;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 带有卡片消息的详情
 */

public class CardDetailView {

    public static final String TAG = "CardDetailView";

    /**
     * Icon resources indexed directly by the card type number, so type "3" selects icon_card_order
     * and "6" selects icon_card_photo. Slots 0 and 7 hold -1 and are never read, because
     * getCardTitleView builds no header for types "0" and "7".
     */
    private static final int[] ARR_ICON_CARD = {-1, R.drawable.icon_card_visit,  R.drawable.icon_card_sign,
                                                R.drawable.icon_card_order, R.drawable.icon_card_promotion,
                                                R.drawable.icon_card_customer, R.drawable.icon_card_photo,
                                                -1, R.drawable.icon_card_default};

    /**
     * 卡片头部信息展示
     * @param context
     * @param type
     * @param requestData
     * @return
     */
    public static LinearLayout getCardTitleView(Context context, String type, String requestData) {
        // Stays null for types "0" and "7", so callers get no header view for those.
        LinearLayout llCardTitle = null;
        if (!"7".equals(type) && !"0".equals(type)) { //7為默认类型 0为用户自定义类型
            LayoutInflater inflater = LayoutInflater.from(context);
            // Types "1" and "2" use the layout that has a second line for the place name; other
            // types use the plain layout. Both TextViews are null-checked below, so either layout
            // may leave one of them out.
            if ("1".equals(type) || "2".equals(type)) {  //有单位展示的
                llCardTitle = (LinearLayout) inflater.inflate(R.layout.item_im_work_card_location, null);
            } else {
                llCardTitle = (LinearLayout) inflater.inflate(R.layout.item_im_work_card_xml, null);
            }
            TextView tvText = (TextView)llCardTitle.findViewById(R.id.tv_card_text);
            TextView tvLocation = (TextView)llCardTitle.findViewById(R.id.tv_card_location_text);
            ImageView ivIcon = (ImageView) llCardTitle.findViewById(R.id.iv_card_icon);
            // The type string is turned into an index into ARR_ICON_CARD; for example "1" picks
            // icon_card_visit.
            ivIcon.setImageResource(ARR_ICON_CARD[Integer.parseInt(type)]);

            //设置标题
            String[] str = getCardTitle(type, requestData);
            // str[0] is the main text and str[1] the place text; getCardTitle only fills str[1]
            // for types 1 and 2.
            if (tvText != null) {
                tvText.setText(str[0]);         //text
            }
            if (tvLocation != null) {
                tvLocation.setText(str[1]);     //poiName
            }
        }
        return llCardTitle;
    }

    /**
     * 首页获取卡片标题内容
     * @param type
     * @param requestData
     * @return
     */
    public static String[] getCardTitle(String type, String requestData) {

        // Both slots start empty, so the caller always gets a two-element array, even when no
        // branch fills it or parsing fails.
        String[] str = {"", ""};

        // Types 3, 4, 5 and 8 carry XML. Their title comes from the first root child that has an
        // "original" attribute holding JSON.
        if ("3".equals(type) || "4".equals(type) || "5".equals(type) || "8".equals(type)) { //是否为自定义类型
            ArrayList<Element> eleitems = CardDetailView.getItemElements(requestData);
            for(int i = 0; i < eleitems.size(); i++) {
                Element element = eleitems.get(i);
                // Children without "original" are skipped. The loop returns on the first child
                // that has it, so later children never affect the title.
                String source = element.attributeValue("original");
                if (source == null) {
                    continue;
                } else {
                    try {
                        JSONObject jsonOb = new JSONObject(source);
                        if (jsonOb.has("text")) {
                            // A full-width colon separates the label from the value; text "客户" and
                            // infoValue "甲" give "客户：甲".
                            str[0] = jsonOb.getString("text") + "：";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // infoValue is appended even when the JSON in "original" fails to parse, so
                    // the title is then just the value.
                    str[0] = str[0] + element.attributeValue("infoValue");
                    return str;
                }
            }
        } else {
            try {
                // Other types carry JSON. A type outside 1, 2 and 6 parses but leaves both slots
                // empty.
                JSONObject json = new JSONObject(requestData);
                if ("1".equals(type)) {             //拜访
                    if (json.has("name")) {
                        str[0] = json.getString("name");
                    }
                    // poiName takes priority over address. Only its presence is checked here, so
                    // an empty poiName still wins, unlike in the type 2 branch.
                    if (json.has("poiName")) {
                        str[1] = json.getString("poiName");
                    } else if (json.has("address")) {
                        str[1] = json.getString("address");
                    }

                } else if ("2".equals(type)) {      //考勤
                    // When renderTime is missing, an empty string is passed to DeviceTools.format.
                    String renderTime = "";
                    if (json.has("renderTime")) {
                        renderTime = json.get("renderTime").toString();
                    }
                    // flag "1" shows 签退; any other flag value, or no flag at all, shows 签到.
                    if (json.has("flag") && json.get("flag").toString().equals("1")) {
                        str[0] = DeviceTools.format(renderTime, "MM-dd HH:mm") + " 签退";
                    } else {
                        str[0] = DeviceTools.format(renderTime, "MM-dd HH:mm") + " 签到";
                    }
                    // Here an empty poiName falls back to address, and an empty address leaves
                    // str[1] empty.
                    if (json.has("poiName") && !json.getString("poiName").isEmpty()) {
                        str[1] = json.getString("poiName");
                    } else if (json.has("address") && !json.getString("address").isEmpty()) {
                        str[1] = json.getString("address");
                    }

                } else if ("6".equals(type)) {        //照片消息

                    if (json.has("customer_name")) {
                        str[0] = json.getString("customer_name");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 解析xml获取 名字
     * @param requestData
     * @return
     */
    public static String getXmlName(String requestData) {
        // Returned when the XML fails to parse. A parsed root without a name attribute makes dom4j
        // return null instead.
        String name = "";
        try {
            // Emojis are filtered out before parsing, just as in getItemElements and getItemList,
            // so the same payload is treated alike by these helpers.
            Document m_doc = DocumentHelper.parseText(EmojiFilter.filterEmoji(requestData));
            Element root = m_doc.getRootElement();
            name = root.attributeValue("name");
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 解析xml获取 moduls_id
     * @param requestData
     * @return
     */
    public static String getXmlModulsId(String requestData) {

        // Same pattern as getXmlName but reads the root's id attribute: "" on a parse failure,
        // null if the attribute is absent.
        String modulsId = "";
        try {
            Document m_doc = DocumentHelper.parseText(EmojiFilter.filterEmoji(requestData));
            Element root = m_doc.getRootElement();
            modulsId = root.attributeValue("id");
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return modulsId;
    }

    /**
     * 图片规则匹配
     * @param requestData
     * @return
     */
    public static String transPhotoUrl(Context mContext, String requestData) {

        // The picture-path template comes from the stored user record for the current account id.
        UserInfo.UserInfoDao dao = new UserInfo.UserInfoDaoImpl(mContext);
        UserInfo info = dao.getUserInfoByAccount(PersistentSharedConfig.getUserId(mContext));
        // Without a user record the input is returned untouched.
        if (info != null) {
            String entPicPath = info.getEntPicPath();

            String picPath = requestData;
            try {
                // This text is parsed without EmojiFilter. On a parse failure, picPath still holds
                // the original text, which is what gets returned.
                Document mDoc = DocumentHelper.parseText(requestData);
                Element root = mDoc.getRootElement();
                // Rewrites tsCamera items at every depth in place, so the document serialized
                // below carries the full paths.
                changeItemValue(root, entPicPath);

                picPath = mDoc.asXML().toString();

            } catch (DocumentException e) {
                e.printStackTrace();
            }
            return picPath;
        }
        return requestData;
    }

    /**
     * 替换xml文件中图片路径
     * @param root
     * @param entPicPath
     */
    private static void changeItemValue(Element root, String entPicPath) {

        // Visits each direct child and then recurses into it, so tsCamera items nested at any
        // depth are rewritten, depth first.
        Iterator<Element> iter = root.elementIterator();
        while (iter.hasNext()) {
            Element item = iter.next();

            //替换值
            String type = item.attributeValue("type");
            String value = item.attributeValue("value");
            // Only tsCamera items change; their value holds photo file names separated by
            // semicolons.
            if ("tsCamera".equals(type)) {      //拍照

                StringBuilder valueChange = new StringBuilder();
                // Each name is expanded on its own and the results are rejoined with ";" with no
                // trailing separator, so "a.jpg;b.jpg" becomes "pathA;pathB".
                String[] photos = value.split(";");
                if (photos != null && photos.length > 0) {
                    for (int i = 0; i < photos.length; i++) {
                        String photoName = photos[i];
                        photoName = transformationPhotoPath(entPicPath, photoName);
                        valueChange.append(photoName);
                        if (i < (photos.length - 1)) {
                            valueChange.append(";");
                        }
                    }
                }
                // Both infoValue and value receive the expanded list. dom4j's addAttribute
                // replaces an existing attribute of the same name.
                item.addAttribute("infoValue", valueChange.toString());
                item.addAttribute("value", valueChange.toString());
            }
            // The recursion runs after the rewrite, so it also walks the children of tsCamera
            // items.
            changeItemValue(item, entPicPath);
        }
    }

    /**
     * 设置图片详细路径
     * @param picName
     * @return
     */
    @SuppressLint("NewApi")
    public static String transformationPhotoPath(String path,String picName) {
        // A null template or an empty name yields "", which changeItemValue then joins like any
        // other entry.
        if(path == null)
            return "";
        if (picName == null || picName.isEmpty())
            return "";
        // The template is filled by replacing placeholders: @picName gets the whole file name,
        // @userid the text before the first underscore, and @year and @month come from the
        // timestamp.
        String path1 = path.replace("@picName", picName);
        // The name must contain an underscore, and a dot after its last underscore, or these
        // substring calls throw.
        String userId = picName.substring(0, picName.indexOf("_"));
        path1 = path1.replace("@userid", userId);
        // The timestamp is the text between the last underscore and the last dot, read as
        // yyyyMMddHHmmssSSS. For a name "42_a_<17 digits>.jpg", userId is "42" and the 17 digits
        // are the time.
        String time = picName.substring(picName.lastIndexOf("_") + 1, picName.lastIndexOf("."));
        String year = DeviceTools.transDateFormat(time, "yyyyMMddHHmmssSSS", "yyyy");
        path1 = path1.replace("@year", year);
        // Pattern "M" gives the month without a leading zero (3 rather than 03), so the template's
        // month folder must match that form.
        String month = DeviceTools.transDateFormat(time, "yyyyMMddHHmmssSSS", "M");
        path1 = path1.replace("@month", month);
        return path1;
    }

    /**
     * 功能描述 加载转发过来考勤文本
     * @param context
     * @param requestData
     * @return
     */
    @SuppressLint("NewApi")
    public static View drawAttendanceView(Context context, String requestData) {

        // Null or empty data returns null. Otherwise the inflated view is returned even if JSON
        // parsing fails partway, possibly with some fields not filled.
        View view = null;
        JSONObject json;
        if (requestData != null && !"".equals(requestData)) {

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_attendance_history_text, null);
            try {
                json = new JSONObject(requestData);
                String renderTime = "";
                if (json.has("renderTime")) {
                    renderTime = json.get("renderTime").toString();
                }
                // Same sign-out/sign-in rule as the type 2 branch of getCardTitle.
                if (json.has("flag") && json.get("flag").toString().equals("1")) {
                    ((TextView) view.findViewById(R.id.attendance_info)).setText(DeviceTools.format(renderTime, "MM-dd HH:mm")
                            + " 签退");
                } else {
                    ((TextView) view.findViewById(R.id.attendance_info)).setText(DeviceTools.format(renderTime, "MM-dd HH:mm")
                            + " 签到");
                }
                // Each line is hidden when its field is missing or empty, instead of falling back
                // to the other field as getCardTitle does.
                if (json.has("poiName") && !json.getString("poiName").isEmpty()) {
                    ((TextView) view.findViewById(R.id.attendance_poiname)).setText(json.getString("poiName"));
                } else {
                    ((TextView) view.findViewById(R.id.attendance_poiname)).setVisibility(View.GONE);
                }
                if (json.has("address") && !json.getString("address").isEmpty()) {
                    ((TextView) view.findViewById(R.id.attendance_address)).setText(json.getString("address"));
                } else {
                    ((TextView) view.findViewById(R.id.attendance_address)).setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return view;
    }

    /**
     * 功能描述 加载转发过来拜访详情的文本
     * @param context
     * @param requestData
     * @return
     */
    public static View drawVisitView(Context context, String requestData) {
        // Same contract as drawAttendanceView: null for null or empty input, otherwise the view is
        // returned even after a JSON error.
        View view = null;
        JSONObject json;
        if (requestData != null && !"".equals(requestData)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_visit_history_text_title, null);

            try {
                json = new JSONObject(requestData);
                // Placeholder shown when name is missing or empty.
                String name = "暂无客户名称";
                if (json.has("name") && !TextUtils.isEmpty(json.getString("name"))) {
                    name = json.getString("name");
                }
                // signName is appended in 【】 brackets, giving "甲【乙】", or "暂无客户名称【乙】" when name is
                // missing.
                if (json.has("signName") && !TextUtils.isEmpty(json.getString("signName"))) {
                    name += "【" + json.getString("signName") + "】";
                }
                ((TextView) view.findViewById(R.id.visit_name)).setText(name);
                if (json.has("poiName") && !json.getString("poiName").isEmpty()) {
                    ((TextView) view.findViewById(R.id.visit_poiname)).setText(json.getString("poiName"));
                } else {
                    ((TextView) view.findViewById(R.id.visit_poiname)).setVisibility(View.GONE);
                }
                if (json.has("address") && !json.getString("address").isEmpty()) {
                    ((TextView) view.findViewById(R.id.visit_address)).setText(json.getString("address"));
                } else {
                    ((TextView) view.findViewById(R.id.visit_address)).setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return view;
    }

    /**
     * 功能描述 加载转发过来拜访详情某一项的文本
     * @param context
     * @param requestData
     * @return
     */
    public static View[] drawVisitDetailsView(Context context, Activity act, String requestData) {
        // Null only for null or empty input. Otherwise the array's slots can still be null, so
        // callers must check each entry.
        View[] showView = null;
        if (requestData != null && !"".equals(requestData)) {
            // These defaults keep the array sizing below working when the JSON lacks xmlValues or
            // fails to parse.
            JSONArray jsonArr = new JSONArray();
            String endVisit = "";
            try {
                JSONObject json = new JSONObject(requestData);
                if (json.has("xmlValues")) {
                    jsonArr = json.getJSONArray("xmlValues");
                }
                if (json.has("vistEndJson")) {
                    endVisit = json.getString("vistEndJson");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The start view comes from the whole request and the end view from its vistEndJson
            // string. If either fails to parse, drawVisitNoTitle returns null and that slot is
            // left out.
            View viewStart = drawVisitNoTitle(context, requestData);
            View viewEnd = drawVisitNoTitle(context, endVisit);

            int len = 0;
            if (viewStart != null) {
                len += 1;
            }
            if (viewEnd != null) {
                len += 1;
            }

            // Layout of the result: start view first, one slot per xmlValues entry, end view last.
            // Two entries with both views give [start, item0, item1, end]; without a start view
            // the items begin at index 0.
            showView = new View[jsonArr.length() + len];

            if (viewStart != null) {
                showView[0] = viewStart;
            }

            if (viewEnd != null) {
                showView[showView.length - 1] = viewEnd;
            }

            //详情项排在开始视图之后
            int offset = viewStart != null ? 1 : 0;
            for (int i = 0; i < jsonArr.length(); i++) {
                // An entry without "xml", or one that fails to parse, leaves str empty.
                // drawXmlDetailView then returns null and that slot stays null.
                String str = "";
                try {
                    JSONObject jsonOb = jsonArr.getJSONObject(i);
                    if (jsonOb.has("xml")) {
                        str = jsonOb.getString("xml");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                View vXml = drawXmlDetailView(context, act, str);
                if (vXml != null) {
                    showView[i + offset] = vXml;
                }
            }
        }
        return showView;
    }

    /**
     * 拜访开始或者拜访结束中的文本部分
     * @param context
     * @param requestData
     * @return
     */
    public static View drawVisitNoTitle(Context context, String requestData) {
        View view = null;

        // Reuses the visit layout but hides its title row, so only name, place and address show;
        // drawVisitDetailsView uses it for the start and end parts of a visit.
        view = LayoutInflater.from(context).inflate(R.layout.adapter_visit_history_text_title, null);
        //隐藏已经显示的文本标题
        view.findViewById(R.id.title_layout).setVisibility(View.GONE);

        try {
            JSONObject json = new JSONObject(requestData);
            String name = "暂无客户名称";
            if (json.has("name") && !TextUtils.isEmpty(json.getString("name"))) {
                name = json.getString("name");
            }
            if (json.has("signName") && !TextUtils.isEmpty(json.getString("signName"))) {
                name += "【" + json.getString("signName") + "】";
            }
            ((TextView) view.findViewById(R.id.visit_name)).setText(name);
            if (json.has("poiName") && !json.getString("poiName").isEmpty()) {
                ((TextView) view.findViewById(R.id.visit_poiname)).setText(json.getString("poiName"));
            } else {
                ((TextView) view.findViewById(R.id.visit_poiname)).setVisibility(View.GONE);
            }
            if (json.has("address") && !json.getString("address").isEmpty()) {
                ((TextView) view.findViewById(R.id.visit_address)).setText(json.getString("address"));
            } else {
                ((TextView) view.findViewById(R.id.visit_address)).setVisibility(View.GONE);
            }
            // The view is returned only after every field is set. Any JSON error falls through to
            // null, which drawVisitDetailsView uses to decide whether to reserve a slot.
            return view;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能描述 加载照片消息的布局
     * @param context
     * @param requestData
     * @return
     */
    public static View drawPhotoMsgView(Activity act, Context context, String requestData) {
        // Null or empty data yields null. Otherwise the photo rows are appended under
        // detail_parent of the inflated layout.
        View view = null;
        JSONObject data;

        if (requestData != null && !"".equals(requestData)) {
            view = LayoutInflater.from(context).inflate(R.layout.detail_photo_layout, null);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.detail_parent);
            try {

                data = new JSONObject(requestData);
                if (data.has("customer_name")) {
                    ((TextView) view.findViewById(R.id.title_textview)).setText(data.get("customer_name").toString());
                }
                // ReqContent is read as a string and handed to drawPhotoView, which parses it as a
                // JSON array of photo entries.
                CardDetailView.drawPhotoView(act, linearLayout, context, data.get("ReqContent").toString());   //详细照片信息
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * 功能描述 转发过来照片信息控件
     * @param linearLayout
     * @param context
     * @param reqContent
     * @return
     */
    public static View drawPhotoView(Activity act, LinearLayout linearLayout, Context context, String reqContent) {
        // Appends one row per photo to the given layout and returns that same layout, unchanged
        // when reqContent is null or empty.
        if (reqContent != null && !"".equals(reqContent)) {
            LayoutInflater inflater = LayoutInflater.from(context);

            JSONArray array;
            JSONObject json;
            try {
                array = new JSONArray(reqContent);
                View photo;
                // One loader from the application instance serves every row.
                ImageLoader imageLoader = SOSApplication.getInstance().getImageLoader();
                for (int i = 0; i < array.length(); i++) {
                    // The cast requires every array element to be a JSON object.
                    json = (JSONObject) array.get(i);
                    photo = inflater.inflate(R.layout.adapter_visit_history_photo, null);
                    String typeName = "";
                    String description = "";
                    String photoPath = "";
                    if (json.has("typeName")) {
                        typeName = json.getString("typeName");
                    }
                    if (json.has("description")) {
                        description = json.getString("description");
                    }
                    ((TextView) photo.findViewById(R.id.photo_name)).setText(typeName);
                    ((TextView) photo.findViewById(R.id.photo_desc)).setText(description);
                    final ImageView imageview = (ImageView) photo.findViewById(R.id.photo_path);
                    if (json.has("photoPath")) {
                        photoPath = json.getString("photoPath");
                    }
                    String photoPathAll;
                    // The click listener below captures this final copy, because an anonymous
                    // class can only read effectively final locals.
                    final String finalPhotoPathAll;
                    // Rows without photoPath keep their text but get no image and no click
                    // handler.
                    if (!"".equals(photoPath)) {

                        // Stored paths are relative, so they are prefixed with the configured
                        // photo base URL.
                        photoPathAll = Config.getPhotoUrl() + photoPath;
                        finalPhotoPathAll = photoPathAll;
                        DisplayImageOptions option = ImageOptionsFactory.getPicBitmapOption(0);
                        imageLoader.displayImage(photoPathAll, imageview, option);
                        //点击跳转
                        imageview.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The viewer gets a one-URL array opened at index 0, so each image
                                // opens by itself rather than as a gallery of the message's
                                // photos.
                                imageBrower(act, 0, new String[]{finalPhotoPathAll});
                            }
                        });
                    }

                    linearLayout.addView(photo);

                    // Separator lines go only between rows: three photos give two lines, and a
                    // single photo gives none.
                    if (i + 1 < array.length()) {
                        linearLayout.addView(drawLine(act, context, 0));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return linearLayout;
    }
    private static View drawLine(Activity act, Context context, float padding) {
        // A full-width divider 0.5dp tall, with a left margin of padding dp; loadControllers
        // passes 10 and drawPhotoView passes 0.
        View view = new View(act);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Tools.dip2px(context, 0.5f));
        params.setMargins(DeviceTools.dip2px(context, padding), 0, 0, 0);
        view.setLayoutParams(params);
        // The view is created with the Activity, but its color comes from the passed Context's
        // resources.
        view.setBackgroundColor(context.getResources().getColor(R.color.ts_line_color));
        return view;
    }

    /**
     * 图片浏览
     * @param position
     * @param urls
     */
    public static void imageBrower(Activity act, int position, String[] urls) {
        Intent intent = new Intent(act, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        // isDelete is always false here, whatever the caller passes.
        intent.putExtra("isDelete", false);
        act.startActivity(intent);
    }

    /**
     * 功能描述 动态加载detail_view_layout资源
     * @param requestData
     * @return
     */
    public static View drawXmlViewFunction(Context context, Activity act, String requestData) {
        // Null or empty data yields null. Otherwise the XML's form items become widgets under
        // detail_parent.
        View view = null;
        if (requestData != null && !"".equals(requestData)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.detail_view_layout, null);
            if (requestData != null && !"".equals(requestData)) {
                LinearLayout lineaLayout = (LinearLayout) view.findViewById(R.id.detail_parent);
                //返回节点集合字符串数对
                ArrayList<HashMap<String, String>> items = getItemList(requestData);
                //返回节点集合
                ArrayList<Element> eleitems = CardDetailView.getItemElements(requestData);

                // Both lists come from separate parses of the same text and follow the same
                // root-child order, which loadControllers relies on when it pairs them by index.
                loadControllers(act, lineaLayout, items, eleitems, context);

            }
        }
        return view;
    }

    /**
     * 功能描述 动态加载detail_visit_layout资源
     * @param requestData
     * @return
     */
    public static View drawXmlDetailView(Context context, Activity act, String requestData) {
        // Like drawXmlViewFunction, but uses detail_visit_layout and shows the root's name
        // attribute as a title.
        View view = null;
        if (requestData != null && !"".equals(requestData)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.detail_visit_layout, null);
            if (requestData != null && !"".equals(requestData)) {
                LinearLayout lineaLayout = (LinearLayout) view.findViewById(R.id.detail_parent);
                //标题
                TextView tvTitle = (TextView) view.findViewById(R.id.title_textview);
                LinearLayout llTitle = (LinearLayout) view.findViewById(R.id.ll_title);

                //返回节点集合字符串数对
                ArrayList<HashMap<String, String>> items = getItemList(requestData);
                //返回节点集合
                ArrayList<Element> eleitems = CardDetailView.getItemElements(requestData);

                loadControllers(act, lineaLayout, items, eleitems, context);

                //获取xml name 属性
                String title = getXmlName(requestData);

                // The title row is hidden both when the name attribute is absent (null) and when
                // parsing failed ("").
                if (title == null || "".equals(title)) {
                    llTitle.setVisibility(View.GONE);
                } else {
                    llTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(title);
                }
            }
        }
        return view;
    }

    /**
     * 功能描述 动态加载detail_visit_layout_title资源--没有标题部分
     * @param requestData
     * @return
     */
    public static View drawXmlNoTitle(Context context, Activity act, String requestData) {
        View view = null;
        if (requestData != null && !"".equals(requestData)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Uses detail_visit_layout_title with its title row hidden, so only the widgets show.
            view = inflater.inflate(R.layout.detail_visit_layout_title, null);
            if (requestData != null && !"".equals(requestData)) {
                //隐藏标题
                view.findViewById(R.id.ll_title_layout).setVisibility(View.GONE);
                LinearLayout lineaLayout = (LinearLayout) view.findViewById(R.id.detail_parent);
                //返回节点集合字符串数对
                ArrayList<HashMap<String, String>> items = getItemList(requestData);
                //返回节点集合
                ArrayList<Element> eleitems = CardDetailView.getItemElements(requestData);

                loadControllers(act, lineaLayout, items, eleitems, context);

            }
        }
        return view;
    }

    public static void loadControllers(Activity act, LinearLayout linearLayout, ArrayList<HashMap<String, String>> items,
                                       ArrayList<Element> eleitems, Context context) {
        HLog.d(TAG, "loadControllers begin");
        List<AbstractWidget> list = new ArrayList<AbstractWidget>();
        // The loop is bounded by items.size() but takes widgets from eleitems.get(i), so both
        // lists must be the same length. They are when getItemList and getItemElements build them
        // from the same XML.
        for (int i = 0; i < items.size(); i++) {
            // An element for which the factory returns null is skipped entirely, with no
            // separator.
            AbstractWidget ctrl = CustomerWidgetFactory.create(eleitems.get(i));
            if (ctrl != null) {
                // The boolean from detailAdd decides whether this widget counts as shown; a
                // separator can only follow a shown widget.
                boolean detail = ctrl.detailAdd(act, linearLayout);
                if (detail) {
                    list.add(ctrl);
                }

                AbstractWidget nextCtrl = null;
                if (i + 1 < items.size()) {
                    // The next element's widget is created here only to test its class; the
                    // factory is called again for that element on the next pass.
                    nextCtrl = CustomerWidgetFactory.create(eleitems.get(i + 1));
                }

                // A line indented 10dp is drawn only between consecutive widgets where neither is
                // a TsInfoManager or TsInfoManagerNew, and the next widget's own detailAdd result
                // is not checked. For text, TsInfoManager, text, no line is drawn at all; the last
                // widget never gets one.
                if (detail &&
                        (ctrl instanceof  TsInfoManager == false) &&
                        (ctrl instanceof TsInfoManagerNew == false) &&
                        nextCtrl != null &&
                        (nextCtrl instanceof TsInfoManager == false) &&
                        (nextCtrl instanceof TsInfoManagerNew == false)) {
                    linearLayout.addView(drawLine(act, context, 10));
                }
            }
        }
        HLog.d(TAG, "loadControllers end");
    }

    /**
     * 功能描述 返回需要解析字段集合
     * @param xmldata
     * @return
     */
    public static ArrayList<Element> getItemElements(String xmldata) {
        Document m_doc = null;
        // A parse failure returns an empty list, so callers such as loadControllers then build
        // nothing.
        ArrayList<Element> arr = new ArrayList();
        try {
            m_doc = DocumentHelper.parseText(EmojiFilter.filterEmoji(xmldata));
            Element root = m_doc.getRootElement();
            // Only direct children of the root are returned, in document order; nested elements
            // stay inside their parents.
            Iterator<Element> iter = root.elementIterator();
            while (iter.hasNext()) {
                Element item = iter.next();
                arr.add(item);
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return arr;
    }

    public static ArrayList<HashMap<String, String>> getItemList(String xmldata) {
        Document m_doc = null;
        // One map per direct root child, in the same order as getItemElements, holding five
        // attributes. A missing attribute is stored as a null value, and a parse failure returns
        // an empty list.
        ArrayList<HashMap<String, String>> arr = new ArrayList();
        try {
            m_doc = DocumentHelper.parseText(EmojiFilter.filterEmoji(xmldata));
            Element ele = m_doc.getRootElement();
            Iterator<Element> iter = ele.elementIterator();
            while (iter.hasNext()) {
                Element item = iter.next();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", item.attributeValue("id"));
                map.put("type", item.attributeValue("type"));
                map.put("value", item.attributeValue("value"));
                map.put("sumid", item.attributeValue("sumid"));
                map.put("showsum", item.attributeValue("showsum"));
                arr.add(map);
            }

        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return arr;
    }
}
