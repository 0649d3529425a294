/*
 * Holds one work-feed post and turns a server JSON object into display data, views and a database
 * row. analyticalMessageInfo is the entry point. It reads the fields and parses the nested comment
 * array into likes and comments. It resolves nicknames and avatars from the application's friend
 * map, then routes the text to either the plain message or the card text by type.
 * analyticalCardTitle and analyticalCardView then build views from type and cardText using the
 * stored activity. updateCommentDb re-serializes both lists into innerMessageStr and writes that
 * column back, while saveOrUpdateDb writes the whole row to the work_info table.
 */
package com.talnodex.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.talnodex.application.SOSApplication;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.CardDetailView;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMWorkInfo {
	
	private String id;
	private String imagesStr;
	private String innerMessageStr;
    /**
     * Codes "7" and "0" mark plain messages: their text goes to message rather than cardText, and
     * getTypeStr gives them an empty label.
     */
    public static final String TYPE_MSG = "7";
    public static final String TYPE_MSG_EX = "0";
	
	private String type;
	private String iconPath;
	private String nickname;
	private String message;
	private String cardText;
	private LinearLayout llCardTitle;
	private View[] card;
	private List<String> picPath;
	
	private List<IMWorkComment> comment;
	private List<IMWorkComment> fabulous;
	private String userId;
	private int contentType;
	private long createon;
	private long updateon;
	
	private boolean isDetails;
	private Activity activity;
	
	private DbOperator mDbOperator;
	private boolean isExist = false;
	
	public IMWorkInfo(Activity act){
		this.activity = act;
	}
	
	/**
	 * Maps the type code to a display label; for example, "3" gives the order label. Message
	 * codes, unknown codes and a null type all return the empty string, since equals is called on
	 * the literals.
	 */
	public String getTypeStr() {
		String info = "";
		if ("1".equals(type)) {
			info = "拜访";
		} else if ("2".equals(type)) {
			info = "考勤";
		} else if ("3".equals(type)) {
			info = "订单";
		} else if ("4".equals(type)) {
			info = "促销";
		} else if ("5".equals(type)) {
			info = "新增客户";
		} else if ("6".equals(type)) {
			info = "拍照";
		}else if ("8".equals(type)) {
			info = "工作";
		}else if (TYPE_MSG_EX.equals(type) ||TYPE_MSG.equals(type)) {
			info = "" ;
		}
		return info;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public List<String> getPicPath() {
		return picPath;
	}
	public void setPicPath(List<String> picPath) {
		this.picPath = picPath;
	}
	
	public List<IMWorkComment> getComment() {
		return comment;
	}
	public void setComment(List<IMWorkComment> commentList) {
		comment = commentList;
	}
	public List<IMWorkComment> getFabulous() {
		return fabulous;
	}
	public void setFabulous(List<IMWorkComment> fabulous) {
		this.fabulous = fabulous;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getCreateon() {
		return createon;
	}
	public void setCreateon(long createon) {
		this.createon = createon;
	}
	public int getContentType() {
		return contentType;
	}
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	public long getUpdateon() {
		return updateon;
	}
	public void setUpdateon(long updateon) {
		this.updateon = updateon;
	}
	public String getCardText() {
		return cardText;
	}
	public void setCardText(String cardText) {
		this.cardText = cardText;
	}
	public View[] getCard() {
		// The views are hidden whenever cardText is null or empty, so a card built earlier
		// disappears if cardText is later cleared.
		return ("".equals(cardText) || cardText == null) ? null : card;
	}
	public void setCard(View[] card) {
		for(int i = 0; card != null && i < card.length; i++){
			if(card[i] == null){
			}
		}
		this.card = card;
	}
	public boolean isDetails() {
		return isDetails;
	}
	public void setDetails(boolean isDetails) {
		this.isDetails = isDetails;
	}
	
	public String getImagesStr() {
		return imagesStr;
	}
	/**
	 * Setting the raw string also rebuilds picPath, so the value must not be null; it is split
	 * directly.
	 */
	public void setImagesStr(String imagesStr) {
		this.imagesStr = imagesStr;
		
		analyticalPicPath(imagesStr);
	}
	
	public String getInnerMessageStr() {
		return innerMessageStr;
	}
	public void setInnerMessageStr(String innerMessageStr) {
		this.innerMessageStr = innerMessageStr;
		
		// A parse failure is only printed. comment and fabulous then keep whatever they held,
		// because they are replaced only after the whole array has been read.
		try {
			analyticalComment(innerMessageStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 解析卡片标题
	public void analyticalCardTitle(){
		// Needs type and cardText to be set first, so call this after analyticalMessageInfo.
		llCardTitle = CardDetailView.getCardTitleView(activity, type, cardText);
	}	
	
	//解析卡片视图
	public void analyticalCardView(){
		// type must be non-null. Type "1" can yield several views, and the other card types are
		// wrapped in a one-element array. Codes not listed, including the message codes, leave
		// card as it was.
		if(type.equals("1")){
			View[] view = CardDetailView.drawVisitDetailsView(activity, activity, cardText);
			setCard(view);
		}else if(type.equals("2")){
			View view = CardDetailView.drawAttendanceView(activity, cardText);
			setCard(new View[]{view});
		}else if(type.equals("3") || type.equals("4") || type.equals("5") || type.equals("8")){
			View view = CardDetailView.drawXmlDetailView(activity, activity, cardText);
			setCard(new View[]{view});
		}else if(type.equals("6")){
			View view = CardDetailView.drawPhotoMsgView(activity, activity, cardText);
			setCard(new View[]{view});
		}
	}
	
 	//拆分评论
	private void analyticalComment(List<IMWorkComment> commentList) {
		// Both lists are replaced on every call, so parsing is not cumulative. Type "1" entries
		// are likes, kept once per user; "2" and "3" are comments, kept in order; any other type
		// is dropped. For example, a like by u1, another like by u1 and a comment by u2 give one
		// like and one comment.
		fabulous = new ArrayList<IMWorkComment>();
		comment = new ArrayList<IMWorkComment>();
		for(int i = 0; commentList != null && i < commentList.size(); i++){
			IMWorkComment data = commentList.get(i);
			if("1".equals(data.getType())){
				boolean isAdd = true;
				for(int j = 0; j < fabulous.size(); j++){
					if(data.getUserId().equals(fabulous.get(j).getUserId())){
						isAdd = false;
						break;
					}
				}
				if(isAdd){
					fabulous.add(data);
				}
			}else if("2".equals(data.getType()) || "3".equals(data.getType())){
				comment.add(data);
			}
		}
	}
	
    //拆分评论
	private void analyticalComment(String innerMessage) throws JSONException{
		// A null string leaves the existing lists untouched.
		if(innerMessage != null){
			JSONArray innerMessageArr = new JSONArray(innerMessage);
			List<IMWorkComment> commentList = new ArrayList<IMWorkComment>();
			for(int j = 0; j < innerMessageArr.length(); j++){
				IMWorkComment comment = new IMWorkComment();
				JSONObject jsonMsg = (JSONObject)innerMessageArr.get(j);
				String msgComment = "";
				long msgCreateon = 0;
				String msgLoginId = "";
				String msgType = "";
				String id = "";
				String replyId = "";				
				// Missing or JSON-null keys keep the defaults: empty strings and time 0.
				if(!jsonMsg.isNull("comment")) msgComment = jsonMsg.getString("comment");
	 			if(!jsonMsg.isNull("createon")) msgCreateon = jsonMsg.getLong("createon");
	 			if(!jsonMsg.isNull("login_id")) msgLoginId = jsonMsg.getString("login_id");
	 			if(!jsonMsg.isNull("type")) msgType = jsonMsg.getString("type");
	 			if(!jsonMsg.isNull("id")) id = jsonMsg.getString("id");
	 			// The reply id is read from either key spelling, snake case first. updateCommentDb
	 			// writes it back only under areCommentId.
	 			if(!jsonMsg.isNull("are_comment_id")) replyId = jsonMsg.getString("are_comment_id");
	 			else if(!jsonMsg.isNull("areCommentId")) replyId = jsonMsg.getString("areCommentId");
		 		comment.setMessage(msgComment);
	 			comment.setTime(msgCreateon);
	 			comment.setType(msgType);
	 			comment.setUserId(msgLoginId);
	 			comment.setReplyCommentId(replyId);
	 			// An entry without an id gets one built from login id and type. For example, login
	 			// "u7" with type "1" gives "u7_1", so all of one user's likes share an id.
	 			if("".equals(id)){
	 				id = msgLoginId + "_" + msgType;
	 			}
	 			comment.setId(id);
    	    	// The nickname stays unset when the login id is not in the friend map.
    	    	IMFriend user = getUserInfo(msgLoginId);
    	    	if(user != null){
    	    		comment.setNickname(user.getName());
    	    	}
    	 		commentList.add(comment);
			}
			analyticalComment(commentList);
		}
	}

	//拆分图片
	private void analyticalPicPath(String text) {
		// Splitting on ';' and skipping empty pieces means "a;;b;" gives two paths and "" gives
		// none. Each piece is mapped to a full URL before it is added.
		String[] strArr = text.split(";");
		picPath = new ArrayList<String>();
		for(int i = 0; strArr != null && i < strArr.length; i++){
			if(!"".equals(strArr[i])){
				String images = SplashUtils.getImageUrl(strArr[i]);
				picPath.add(images);
			}
		}
	}
	
	// 拆分Message 信息
	public void analyticalMessageInfo(JSONObject json) {
		try {
			long createon = 0;
			int contentType = 0;
			String id = "";
			String images = "";
			JSONArray innerMessage = null;
			String loginId = "";
			String text = "";
			String type = "";
			long updateon = 0;
			// Absent keys keep the local defaults, so a missing id becomes "" rather than null,
			// and saveOrUpdateDb then queries by "".
			if(!json.isNull("createon")) createon = json.getLong("createon");
			if(!json.isNull("content_type")) contentType = json.getInt("content_type");
			if(!json.isNull("data_id")) json.getString("data_id");
			if(!json.isNull("ent_code")) json.getString("ent_code");
			if(!json.isNull("id")) id = json.getString("id");
			if(!json.isNull("images")){ 
				String imgUrl = json.getString("images");
				// imagesStr stores this converted value, which data2Cv later persists as the
				// images column.
				images = SplashUtils.getImageUrl(imgUrl);
			}
			if(!json.isNull("innerMessage")) innerMessage = json.getJSONArray("innerMessage");
			if(!json.isNull("login_id")) loginId = json.getString("login_id");
			if(!json.isNull("text")) text = json.getString("text");
			if(!json.isNull("type")) type = json.getString("type");
			if(!json.isNull("updateon")) updateon = json.getLong("updateon");
			// Comments are parsed before the other fields are set; this parsing uses only the
			// friend map, not this object's fields.
			if(innerMessage != null){
				setInnerMessageStr(innerMessage.toString());
			}
			setCreateon(createon);
			setContentType(contentType);
			setId(id);
			setUserId(loginId);
			setType(type);
			setUpdateon(updateon);
			IMFriend user = getUserInfo(loginId);
			if(user != null){
				setNickname(user.getName());
				setIconPath(SplashUtils.getImageUrl(user.getHeadUrl()));
			}
			// Message codes keep the text as message; every other type keeps it as cardText.
			// data2Cv reverses this split when saving.
			if(IMWorkInfo.TYPE_MSG.equals(type) || IMWorkInfo.TYPE_MSG_EX.equals(type)){
				setMessage(text);
			}else{
				setCardText(text);
			}
			// This is always reached after a parse that throws no JSONException, with "" when
			// there is no images key, so picPath is then non-null.
			setImagesStr(images);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 获取user信息
	private IMFriend getUserInfo(String code){
		// Looks up the application-wide friend map by login id; returns null when the id is
		// absent.
		return SOSApplication.getInstance().getFriendMap().get(code);
	}
	
	// Object to ContentValues
	private ContentValues data2Cv(){
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("createon", createon);
		cv.put("updateon", updateon);
		cv.put("content_type", contentType);
		cv.put("images", imagesStr);
		cv.put("innerMessage", innerMessageStr);
		cv.put("login_id", userId);
 		// The single text column takes message when it is non-empty and otherwise cardText,
 		// mirroring how analyticalMessageInfo splits the text by type.
 		if (message != null && !"".equals(message)) {
 			cv.put("text", message);
		} else {
			cv.put("text", cardText);
		}
		cv.put("type", type);
		return cv;
	}	
	
	// Object to ContentValues
	private ContentValues data2CvComment(){
		// Only innerMessage is included, so saveCommentDb leaves the row's other columns
		// unchanged.
		ContentValues cv = new ContentValues();
		cv.put("innerMessage", innerMessageStr);
		return cv;
	}		
	
	// comment to json
	public void updateCommentDb() throws JSONException{
		// Likes are written first and comments second, so the stored order is grouped by kind.
		// Likes get an empty comment and no reply id. innerMessageStr is assigned directly rather
		// than through its setter, so the lists are not parsed again.
		JSONArray jsonArr = new JSONArray();
		for(int i = 0; fabulous != null && i < fabulous.size(); i++){
			IMWorkComment fabulousInfo = fabulous.get(i);
			JSONObject jsonFabulous = new JSONObject(); 
			jsonFabulous.put("createon", fabulousInfo.getTime());
			jsonFabulous.put("login_id", fabulousInfo.getUserId());
			jsonFabulous.put("type", fabulousInfo.getType());
			jsonFabulous.put("id", fabulousInfo.getId());
            jsonFabulous.put("comment", "");
			jsonArr.put(jsonFabulous);
		}
		for(int i = 0; comment != null && i < comment.size(); i++){
			IMWorkComment commentInfo = comment.get(i);
			JSONObject jsonComment = new JSONObject(); 
			jsonComment.put("createon", commentInfo.getTime());
			jsonComment.put("login_id", commentInfo.getUserId());
			jsonComment.put("type", commentInfo.getType());
			jsonComment.put("id", commentInfo.getId());
			jsonComment.put("comment", commentInfo.getMessage());
            jsonComment.put("areCommentId", commentInfo.getReplyCommentId());
			jsonArr.put(jsonComment);
		}
		innerMessageStr = jsonArr.toString();
		saveCommentDb();
	}
	
	// save db
	public void saveCommentDb(){
		mDbOperator = DbOperator.getInstance(activity);
		ContentValues cv = data2CvComment();
		mDbOperator.updateSql("work_info", cv, "id=?", new String[] { id });
	}

	// save update db
	public void saveOrUpdateDb() {
		mDbOperator = DbOperator.getInstance(activity);
		// A null id always inserts. Otherwise a query by id chooses between update and insert, and
		// the outcome is kept in isExist for callers.
		if(id != null){
			Cursor cursor = mDbOperator.query("work_info", null, "id=?", new String[]{ id }, null, null, null);
			isExist = cursor.moveToFirst();
			cursor.close();
		}else{
			isExist = false;
		}
		ContentValues cv = data2Cv();
		if(isExist){
			mDbOperator.updateSql("work_info", cv, "id=?", new String[]{ id });
		}else{
			mDbOperator.insertSql("work_info", null, cv);
		}
	}

	public boolean isExist() {
		return isExist;
	}

	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}

	public LinearLayout getllCardTitle() {
		return llCardTitle;
	}

	public void setLlCardTitle(LinearLayout llCardTitle) {
		this.llCardTitle = llCardTitle;
	}
}
