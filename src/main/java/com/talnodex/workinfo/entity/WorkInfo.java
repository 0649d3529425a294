/*
 * Holds one work-feed entry (a visit, attendance, order, promotion, new customer or photo record)
 * and turns its raw text into data and Android views. The type code string drives everything:
 * parseText sends text to message or cardText, and parseView picks a card builder that reads
 * cardText as JSON or as the card format that CardDetailView parses. parseImage and parseInnerText
 * rebuild the picPath URLs and the comment and like lists from semicolon and JSON strings.
 * contentValues writes the raw strings back for a database row. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.talnodex.workinfo.entity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.dao.IMWorkComment;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.log.HLog;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.CardDetailView;
import com.talnodex.util.DeviceTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkInfo implements Parcelable{
    
    private final static String TAG = "WorkInfo";

    /**
     * Label table indexed by the numeric type code; its nine entries cover codes 0 to 8, and codes
     * 0, 7 and 8 map to empty labels.
     */
    private static String[] WORKTYPT = {"","拜访","考勤","订单","促销","新增客户","拍照","","",};
    /**
     * The most child rows a card keeps in its short form, built by parseCardView.
     */
    private static final int VISIBILITY_COUNT = 5;
    
    public WorkInfo() {
        picPath = new ArrayList<String>();
        fabulous = new ArrayList<IMWorkComment>();
        comment = new ArrayList<IMWorkComment>();
        startNext = false;
    }

    /**
     * Restores an entry written by writeToParcel, reading fields in exactly that order; any change
     * to one method must be mirrored in the other or later fields read the wrong values.
     */
    private WorkInfo(Parcel in) {
        picPath = new ArrayList<String>();
        fabulous = new ArrayList<IMWorkComment>();
        comment = new ArrayList<IMWorkComment>();
        startNext = false;
        
        type = in.readString();
        avatar = in.readString();
        nickname = in.readString();
        message = in.readString();
        images = in.readString();
        
        picPath = new ArrayList<String>();
        in.readList(picPath, List.class.getClassLoader());
        
        innerMessageStr = in.readString();
        
        in.readTypedList(fabulous, IMWorkComment.CREATOR);
        in.readTypedList(comment, IMWorkComment.CREATOR);
        
        id = in.readString();
        createTime = in.readLong();
        contentType = in.readInt();
        userId = in.readString();
        updateTime = in.readLong();
        cardText = in.readString();
        // startNext travels as a single byte, 1 for true and 0 for false.
        startNext = in.readByte() != 0;
    }

    public String type;
    public String avatar;
    public String nickname;
    public String message;
    /**
     * Raw semicolon-separated image string, saved unchanged under the "images" column; picPath is
     * derived from it.
     */
    public String images;
    public List<String> picPath;
    /**
     * Raw JSON array of likes and comments, saved unchanged under "innerMessage"; fabulous and
     * comment are rebuilt from it by parseInnerText.
     */
    public String innerMessageStr;
    public List<IMWorkComment> fabulous;
    public List<IMWorkComment> comment;
    
    public String id;
    public long createTime;
    public int contentType;
    public String userId;
    public long updateTime;
    public String cardText;
    
    /**
     * Built view for this entry. It is not parcelled, so a restored copy has none until
     * parseCardView or parseAllView runs again.
     */
    public View cardView;
    /**
     * Set to true by parseView for every handled type except attendance ("2").
     */
    public boolean startNext;

    /**
     * Returns the label for the type code, or an empty string. A non-numeric or null type throws
     * NumberFormatException, and a negative one goes out of the array's bounds; the catch turns
     * both into "". For example "3" gives the label at index 3, while "9" fails the length check
     * and also gives "".
     */
    public String getType(){
        String title = "";
        try {
            int typeInt = Integer.parseInt(type);
            if (typeInt < WORKTYPT.length) {
                title = WORKTYPT[typeInt];
            }
        } catch (Exception e) {
            
        }
        return title;
    }
    
    /**
     * Null or empty input leaves both lists unchanged. Otherwise both are cleared and refilled
     * from a JSON array of objects with comment, createon, login_id and type keys. Absent or null
     * keys fall back to "" or 0. Any parse error ends the loop silently and keeps the entries
     * added so far.
     */
    public void parseInnerText(String innerMessage){
        if (!TextUtils.isEmpty(innerMessage)) {
            this.comment.clear();
            this.fabulous.clear();
            try {
                JSONArray innerMessageArr = new JSONArray(innerMessage);
                for(int j = 0; j < innerMessageArr.length();j ++){
                    // The local name shadows the field, which is why the list is reached through
                    // this.comment below.
                    IMWorkComment comment = new IMWorkComment();
                    JSONObject jsonMsg = (JSONObject)innerMessageArr.get(j);
                    String msgComment = "";
                    long msgCreateon = 0L;
                    String msgLoginId = "";
                    String msgType = "";
                    if(!jsonMsg.isNull("comment")){
                        msgComment = jsonMsg.getString("comment");
                    }
                    if(!jsonMsg.isNull("createon")){
                        msgCreateon = jsonMsg.getLong("createon");
                    }
                    if(!jsonMsg.isNull("login_id")){
                        msgLoginId = jsonMsg.getString("login_id");
                    }
                    if(!jsonMsg.isNull("type")){
                        msgType = jsonMsg.getString("type");
                    }
                    comment.setMessage(msgComment);
                    comment.setTime(msgCreateon);
                    comment.setType(msgType);
                    comment.setUserId(msgLoginId);
                    
                    // The nickname is set only when the login id is in the application's friend
                    // map; unknown users keep no nickname.
                    IMFriend user = SOSApplication.getInstance().getFriendMap().get(msgLoginId);
                    if (null != user) {
                        comment.setNickname(user.getName());
                    }
                    
                    //2=评论，其余归入点赞
                    if(msgType.equalsIgnoreCase("2")){
                        this.comment.add(comment);
                    } else {
                        fabulous.add(comment);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Type must be set before this call, since a null type throws. Type "7" keeps the text as the
     * plain message; every other type keeps it as cardText for the card builders.
     */
    public void parseText(String text){
        if (!TextUtils.isEmpty(text)) {
            if (type.equalsIgnoreCase("7")) {
                message = text;
            } else {
                cardText = text;
            }
        }
    }
    
    /**
     * Null or empty input changes nothing. Otherwise picPath is rebuilt from scratch: the string
     * is split on ';', empty pieces are skipped, and each piece goes through
     * SplashUtils.getImageUrl. For example "a;;b" yields two URLs.
     */
    public void parseImage(String image){
        if (!TextUtils.isEmpty(image)) {
            images = image;
            
            picPath.clear();
            String [] pics = image.split(";");
            int len;
            if (pics != null) {
                len = pics.length;
                for (int i = 0; i < len; i++) {
                    if(!TextUtils.isEmpty(pics[i])){
                        String images = SplashUtils.getImageUrl(pics[i]);
                        picPath.add(images);
                    }
                }
            }
        }
    }
    
    /**
     * Maps the fields to database columns. The lists, avatar, nickname and cardView are not
     * stored; they are derived again through the parse methods.
     */
    public ContentValues contentValues(){
        ContentValues cv = new ContentValues();
        
        cv.put("id", id);
        cv.put("createon", createTime);
        cv.put("updateon", updateTime);
        cv.put("content_type", contentType);
        cv.put("images", images);
        cv.put("innerMessage", innerMessageStr);
        cv.put("login_id", userId);
        // This reverses parseText's split: a non-empty message fills the text column, otherwise
        // cardText does.
        if (message != null && !"".equals(message)) {
            cv.put("text", message);
        } else {
            cv.put("text", cardText);
        }
        cv.put("type", type);
        
        return cv;
    }

    /**
     * 解析出简单的view即可
     * @param context
     */
    public void parseCardView(Activity context){
        parseView(context, false);
    }
    
    /**
     * 解析出详细的view，并填充
     * @param context
     */
    public void parseAllView(Activity context) {
        parseView(context, true);
    }

    /**
     * Dispatches on the type code. Unknown codes, including "7", leave cardView and startNext
     * unchanged, and a null type throws. isShow chooses between the full card and one cut down to
     * VISIBILITY_COUNT rows.
     */
    private void parseView(Activity context, boolean isShow) {
        if (this.type.equals("1")) {// -> 拜访
            cardView = this.getVisitView(context, isShow);
            this.startNext = true;
        } else if (this.type.equals("2")) {// -> 签到签退
            cardView = this.getCheckIn(context);
        } else if (this.type.equals("3")) {// -> 订单
            cardView = this.getOrderView(context, isShow);
            this.startNext = true;
        } else if (this.type.equals("4")) {// -> 促销
            cardView = this.getSaleView(context, isShow);
            this.startNext = true;
        } else if (this.type.equals("5")) {// -> 新增客户
            cardView = this.getNewCustomView(context, isShow);
            this.startNext = true;
        } else if (this.type.equals("6")) {// -> 拍照
            cardView = this.getPhotoView(context, isShow);
            this.startNext = true;
        }
    }
    
    /**
     * Returns null when cardText is empty. A JSON error after inflation still returns the view,
     * partly filled.
     */
    private View getVisitView(Activity context, boolean isShow) {
        ViewGroup view = null;
        if (!TextUtils.isEmpty(cardText)) {
            view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.workinfo_visit, null);
            try {
                JSONObject json = new JSONObject(cardText);
                HLog.d(TAG, "visitor parse failed"+ cardText);
                // 客户名称
                setTextView(R.id.work_visit_name, view, json, "name", "无客户名称");
                setTextView(R.id.work_visit_type, view, json, "signName", "");
                setTextView(R.id.work_visit_address, view, json, "address", "");
                // Only the detailed form appends one drawn child per xmlValues entry. An entry
                // without an "xml" key passes an empty string, and children drawn as null are
                // skipped.
                if (isShow && json.has("xmlValues")) {
                    JSONArray jsonArr = json.getJSONArray("xmlValues");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        String str = "";
                        JSONObject jsonOb = jsonArr.getJSONObject(i);
                        if (jsonOb.has("xml")) {
                            str = jsonOb.getString("xml");
                        }
                        View child = CardDetailView.drawXmlDetailView(context, context, str);
                        if (null != child) {
                            view.addView(child);
                        }
                    }
                }
            } catch (JSONException e) {
                HLog.d(TAG, "visitor parse failed");
            }
        }
        return view;
    }

    /**
     * Expects JSON with renderTime, an optional flag and an optional address. A missing renderTime
     * throws JSONException, which is swallowed, leaving the inflated view with no text.
     */
    private View getCheckIn(Activity context) {
        View view = null;
        if (!TextUtils.isEmpty(cardText)) {
            view = LayoutInflater.from(context).inflate(R.layout.workinfo_check, null);
            
            try {
                JSONObject json = new JSONObject(cardText);
                String renderTime = json.get("renderTime").toString();
                String text;
                // Flag "1" marks a sign-out; any other or missing flag is treated as a sign-in.
                // Either way the time is formatted as MM-dd HH:mm.
                if(json.has("flag")
                        && json.get("flag").toString().equals("1")){
                    text = DeviceTools.format(renderTime, "MM-dd HH:mm") + " 签退";
                }else{
                    text = DeviceTools.format(renderTime, "MM-dd HH:mm") + " 签到";
                }
                setTextViewText(R.id.workinfo__attendance_address, view, text);
                if(json.has("address")
                    && !TextUtils.isEmpty(json.get("address").toString())){
                    // A non-empty address is appended after a space, and the second
                    // setTextViewText call replaces the time-only text.
                    text = text + " " + json.getString("address");
                }
                setTextViewText(R.id.workinfo__attendance_address, view, text);
            } catch (JSONException e) {
                
            }
        }
        return view;
    }

    /**
     * cardText is handed to CardDetailView for both the item maps and the matching XML elements,
     * which fill the order rows; the short form trims them afterwards.
     */
    private View getOrderView(Activity context, boolean isShow) {
        View view = null;
        if (!TextUtils.isEmpty(cardText)) {
            view = LayoutInflater.from(context).inflate(R.layout.workinfo_order, null);
            
            LinearLayout lineaLayout = (LinearLayout) view.findViewById(R.id.workinfo_order_parent);
            TextView tvTitle = (TextView) view.findViewById(R.id.workinfo_order_title_text);
            ArrayList<HashMap<String, String>> items = CardDetailView.getItemList(cardText);
            ArrayList<Element> itemElements = CardDetailView.getItemElements(cardText);

            CardDetailView.loadControllers(context, lineaLayout, items, itemElements, context);
            if (!isShow) {
                dealChildCount(lineaLayout, VISIBILITY_COUNT);
            }
            
            String title = CardDetailView.getXmlName(cardText);
            tvTitle.setText(title);
        }
        return view;
    }

    /**
     * Same flow as the order card, with the title set before the rows are loaded.
     */
    private View getSaleView(Activity context, boolean isShow) {
        View view = null;
        
        if (!TextUtils.isEmpty(cardText)) {
            view = LayoutInflater.from(context).inflate(R.layout.workinfo_sale, null);
            LinearLayout lineaLayout = (LinearLayout) view.findViewById(R.id.workinfo_sale_parent);
            TextView tvTitle = (TextView) view.findViewById(R.id.workinfo_sale_title_text);
            
            String title = CardDetailView.getXmlName(cardText);
            tvTitle.setText(title);
            
            ArrayList<HashMap<String, String>> items = CardDetailView.getItemList(cardText);
            ArrayList<Element> itemElements = CardDetailView.getItemElements(cardText);
            CardDetailView.loadControllers(context, lineaLayout, items, itemElements, context);
            if (!isShow) {
                dealChildCount(lineaLayout, VISIBILITY_COUNT);
            }
        }
        return view;
    }
    
    /**
     * Same row loading as the order card, but this layout has no title.
     */
    private View getNewCustomView(Activity context, boolean isShow) {
        View view = null;
        if (!TextUtils.isEmpty(cardText)) {
            view = LayoutInflater.from(context).inflate(R.layout.workinfo_newcustom, null);
            LinearLayout lineaLayout = (LinearLayout) view.findViewById(R.id.workinfo_newcustom_parent);
            
            ArrayList<HashMap<String, String>> items = CardDetailView.getItemList(cardText);
            ArrayList<Element> itemElements = CardDetailView.getItemElements(cardText);
            CardDetailView.loadControllers(context, lineaLayout, items, itemElements, context);
            if (!isShow) {
                dealChildCount(lineaLayout, VISIBILITY_COUNT);
            }
        }
        return view;
    }
    
    /**
     * Expects JSON in cardText. customer_name is optional, but a missing ReqContent throws
     * JSONException, which is only printed, so the returned view may lack photo rows.
     */
    private View getPhotoView(Activity context, boolean isShow){
        View view = null;
        if (!TextUtils.isEmpty(cardText)) {
            view = LayoutInflater.from(context).inflate(R.layout.workinfo_photo, null);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.workinfo_photo__parent);
            
            JSONObject data;
            try {
                data = new JSONObject(cardText);
                
                if (data.has("customer_name")) {
                    ((TextView) view.findViewById(R.id.workinfo_photo_title_text)).setText("客户名称:"
                            + data.get("customer_name").toString());
                }
                
                CardDetailView.drawPhotoView(context, linearLayout, context, data.get("ReqContent")
                        .toString());
                if (!isShow) {
                    dealChildCount(linearLayout, VISIBILITY_COUNT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Keeps the first VISIBILITY_COUNT children and removes the rest, returning the original child
     * count. Every child must be a ViewGroup, or the cast fails. For example, with 8 rows, rows 0
     * to 4 stay, 3 are removed, and 8 is returned.
     */
    private int dealChildCount(ViewGroup lineaLayout, int visibilityCount) {
        int realChildCount = 0;
        
        int count = lineaLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup child = (ViewGroup) lineaLayout.getChildAt(i);
            if (realChildCount >= VISIBILITY_COUNT) {
                realChildCount ++;
                
                ViewGroup parent = (ViewGroup) child.getParent();
                parent.removeView(child);
                // Removing a child shifts the next one into slot i, so i and count step back to
                // visit it and to stay within the shrunken list.
                -- i;
                -- count;
            } else {
                realChildCount ++;
            }
        }
        
        return realChildCount;
    }
    
    /**
     * The view with this id must exist under parent and be a TextView, or the lookup or cast in
     * setTextViewText fails.
     */
    private void setTextView(int resID, View parent, JSONObject json, String key, String defaultText) {
        String text = "";
        if (json.has(key)) {
            try {
                text = json.getString(key);
            } catch (JSONException e) {
                text = defaultText;
            }
        }
        setTextViewText(resID, parent, text);
    }

    private void setTextViewText(int resID, View parent, String text) {
        ((TextView) parent.findViewById(resID)).setText(text);
    }
    
    /**
     * Rebuilds entries through the private Parcel constructor.
     */
    public static final Parcelable.Creator<WorkInfo> CREATOR = new Parcelable.Creator<WorkInfo>(){

        public WorkInfo createFromParcel(Parcel in) {
            return new WorkInfo(in);
        }

        public WorkInfo[] newArray(int size) {
            return new WorkInfo[size];
        }
        
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the read order in the Parcel constructor. picPath is written as
     * a generic list, and fabulous and comment are written as typed lists of IMWorkComment.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(avatar);
        dest.writeString(nickname);
        dest.writeString(message);
        dest.writeString(images);
        
        dest.writeList(picPath);
        
        dest.writeString(innerMessageStr);
        
        dest.writeTypedList(fabulous);
        dest.writeTypedList(comment);
        
        dest.writeString(id);
        dest.writeLong(createTime);
        dest.writeInt(contentType);
        dest.writeString(userId);
        dest.writeLong(updateTime);
        dest.writeString(cardText);
        dest.writeByte((byte) (startNext ? 1 : 0));
    }    
    
}
