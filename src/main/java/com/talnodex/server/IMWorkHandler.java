/*
 * Keeps a local copy of a feed of posts with their likes and comments, and syncs it with the
 * server. Posts and likes/comments are written to the local "work_info" table first and then
 * queued for upload through UploadUtils. Refresh and load-more fetch pages of SIZE_PAGE posts from
 * the server, save them locally, and fall back to local pages once the server runs out. Each
 * result reaches mHandlerListener as a Message whose what field is one of the HANDLER_ codes. The
 * isLocalMore flag, mirrored in the "share_workcircle_localmore" preference, decides whether
 * load-more reads the database or the server.
 */
package com.talnodex.server;

import android.app.Activity;
import android.database.Cursor;
import android.os.Message;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.config.sharedconfig.PersistentSharedConfig.AccountInfo;
import com.talnodex.dao.IMWorkComment;
import com.talnodex.dao.IMWorkInfo;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.log.HLog;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.userdefined.myachievement.AchievementTools;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMWorkHandler extends BaseHandler implements UploadUtils.OnRequestSavedListener {
    
    /**
     * Sent as the string "handStyle" in feed requests, telling the server whether to return newer
     * posts (refresh) or older ones (more).
     */
    public static final int ACTION_REFRESH = 1;
    public static final int ACTION_MORE = 2;
    
    
    public static final int HANDLER_MESSAGE_DELETE_VIEW_NO = 0;
    public static final int HANDLER_MESSAGE_DELETE_VIEW = 1;
    /**
     * Values for Message.what passed to mHandlerListener: HANDLER_REFRESH_DB from
     * getWorkInfoFromDb, HANDLER_REFRESH or HANDLER_NO_NEW from a refresh, HANDLER_LOAD_MORE from
     * load-more, HANDLER_LOAD_COMMENT from getComment, and HANDLER_FIAL on any HTTP failure.
     */
    public static final int HANDLER_REFRESH_DB = 99;
    public static final int HANDLER_REFRESH = 100;
    public static final int HANDLER_LOAD_MORE = 101;
    public static final int HANDLER_LOADIMAGE = 201;
    public static final int HANDLER_FIAL = 102;
    public static final int HANDLER_LOAD_COMMENT = 103;
    public static final int HANDLER_NO_NEW = 104;
    public static final int HANDLER_USERINFO = 200;
    /**
     * Used three ways: as the pageSize sent to the server, as the SQL LIMIT for local pages, and
     * as the threshold below which a refresh counts as having reached the end of the server data.
     */
    public static final int SIZE_PAGE = 10;
    /**
     * Form field name under which every JSON request body in this class is posted.
     */
    private final String GET_MESSAGE = "userImReqStr";
    
    /**
     * When true, getMessageInfoMore serves older posts from the database before asking the server.
     * It is set when a refresh returns a short page or a parsed post reports isExist(), and
     * cleared by a refresh or when the local store has nothing older.
     */
    private boolean isLocalMore ;

    /**
     * Sent as "type" in the comment request, and used to choose which local list sendComment
     * changes.
     */
    public static final int TYPE_FABULOUS = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_COMMENT_REPLY = 3;
    public static final int TYPE_FABULOUS_CANCEL = 4;

    public Activity activity;
    
    public IMWorkHandler(Activity activity) {
        super(activity);
        this.activity = activity;
        isLocalMore = false;
    }
    /**
     * 发送消息
     */
    public void sendMessage(String value, String uid, List<String> files, String id) {
        IMWorkInfo info = new IMWorkInfo(activity);

        info.setUserId(uid);
        info.setMessage(value);

        String images = "";

        for (int i = 0; i < files.size(); i++) {
            // No separator is added after the last path, so the stored string never ends with ";".
            if (i == files.size() - 1) {
                images += "file:///" + files.get(i);
            } else {
                images += "file:///" + files.get(i) + ";";
            }
        }
        
        info.setImagesStr(images);
        info.setCreateon(System.currentTimeMillis());
        info.setUpdateon(System.currentTimeMillis());
        info.setId(id);
        info.setType("0");
        info.saveOrUpdateDb();

        JSONObject data = new JSONObject();

        try {
            data.put("loginId", uid);
            data.put("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
            data.put("text", value);
            data.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The post text and id travel as JSON under GET_MESSAGE, and the local file paths travel
        // as attachments.
        uploadMessage(Config.getImWorkSendMessageUrl(), data.toString(), "common", files);
    }
    
    /**
     * 发送点赞评论
     */
    public void sendComment(int type, String value, String uid, String commentId, String replyCommentId, long creatOn) {
        // The post with this id must already be stored locally, because its like and comment lists
        // are read from the returned object directly.
        IMWorkInfo info = getWorkInfoFromDbForId(uid);
        IMWorkComment workComment = null;

        // A new comment object is built only for the three adding types; a cancelled like removes
        // an existing entry instead.
        if (type == TYPE_FABULOUS || type == TYPE_COMMENT|| type ==TYPE_COMMENT_REPLY) {
            workComment = new IMWorkComment();
            workComment.setTime(creatOn);
            workComment.setId(commentId);
            workComment.setUserId(AccountInfo.getImLoginId());
        }

        // A like is appended to the post's like list with type "1", and the achievement counter
        // for likes is increased.
        if (type == TYPE_FABULOUS) {
            List<IMWorkComment> data = info.getFabulous();

            if (data == null) {
                data = new ArrayList<>();
            }

            workComment.setType("1");
            data.add(workComment);

            info.setFabulous(data);
          //点赞
            AchievementTools.addWorkGroupPraise(mContext);

        } else if (type == TYPE_COMMENT) {
            List<IMWorkComment> data = info.getComment();

            if (data == null) {
                data = new ArrayList<>();
            }

            workComment.setType("2");
            workComment.setMessage(value);

            data.add(workComment);
            info.setComment(data);

        } else if (type == TYPE_FABULOUS_CANCEL) {
            // Cancelling removes only the first like whose user id equals the current IM login id.
            // If the list is null, nothing is removed and null is written back.
            List<IMWorkComment> data = info.getFabulous();

            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getUserId().equals(AccountInfo.getImLoginId())) {
                        data.remove(i);

                        break;
                    }
                }
            }

            info.setFabulous(data);
        } else if (type == TYPE_COMMENT_REPLY){
            List<IMWorkComment> data = info.getComment();

            if (data == null) {
                data = new ArrayList<>();
            }

            workComment.setType("2");
            workComment.setMessage(value);
            workComment.setReplyCommentId(replyCommentId);
            data.add(workComment);
            info.setComment(data);
        }

        try {
            // Local data is updated before the request is queued, so the stored lists change
            // whatever the upload outcome.
            info.updateCommentDb();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The post id goes out as "id". commentId and replyCommentId are added only when non-null,
        // and the replied-to id uses the key "areCommentId".
        JSONObject data = new JSONObject();

        try {
            data.put("commentLoginId", AccountInfo.getImLoginId());
            data.put("type", type);
            data.put("text", value);
            data.put("id", uid);
            data.put("entCode", AccountInfo.getEntCode());
            
            if(commentId != null) {
                data.put("commentId", commentId);
            }
            
            if(replyCommentId != null) {
                data.put("areCommentId", replyCommentId);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

        uploadComment(Config.getImWorkCommentUrl(), data.toString(), "common");
    }

    private void uploadMessage(String httpUrl, String data, String collectionName, List<String> files) {
        UploadUtils uploadUtils = new UploadUtils(mContext);
        uploadUtils.setOnSavedListener(this);
        RequestParams imRequest = new RequestParams(GET_MESSAGE, data);

        // Multipart encoding is switched on only when there are attachments; both branches upload
        // to the same URL and collection.
        if (files.size() != 0) {
            imRequest.putFiles(files);
            imRequest.setUseMultipart(true);
            uploadUtils.asyncUpload(httpUrl, collectionName, imRequest);
        } else {
            uploadUtils.asyncUpload(httpUrl, collectionName, imRequest);
        }
    }

    /**
     * Each UploadUtils created here registers this handler as its save listener, but the callback
     * is left empty.
     */
    @Override
    public void onRequestSaved(int id, String function, String requestData) {}

    /**
     * Same queued upload as uploadMessage, with no attachments.
     */
    private void uploadComment(String httpUrl, String data, String collectionName) {
        UploadUtils uploadUtils = new UploadUtils(mContext);
        uploadUtils.setOnSavedListener(this);
        RequestParams imRequest = new RequestParams(GET_MESSAGE, data);
        uploadUtils.asyncUpload(httpUrl, collectionName, imRequest);
    }

    /**
     * 刷新
     */
    public void getMessageInfoRefresh(final long creatOn, final String uid) {
        // Only the in-memory flag is reset here; the preference stays as it was until a short page
        // or an existing post sets it again.
        isLocalMore = false;
        
        JSONObject data = new JSONObject();

        try {
            // creatOn is the time boundary the server pages from; with handStyle ACTION_REFRESH it
            // asks for posts newer than this boundary.
            data.put("createon", creatOn);
            data.put("loginId", AccountInfo.getImLoginId());
            data.put("entCode", AccountInfo.getEntCode());
            data.put("pageSize", String.valueOf(SIZE_PAGE));
            data.put("handStyle", String.valueOf(ACTION_REFRESH));

            // A non-null uid restricts the feed to that user's posts; null requests the whole
            // feed.
            if (uid != null) {
                data.put("queryUserId", uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        HLog.i("Test","refresh request: "+data.toString());

        TalnodexHttpResponseHandler httpResponseHandler = new TalnodexHttpResponseHandler() {

            @Override
            public void onSuccess(int id, Header[] headers, String str) {
                // A reply of exactly "[]" means nothing new and sends HANDLER_NO_NEW. An empty
                // body parses to null and falls into the short-page branch below.
                if (!"[]".equals(str)) {
                    List<IMWorkInfo> data = analyticalMessageInfo(str);

                    Message msg = new Message();
                    msg.what = HANDLER_REFRESH;

                    // A full page (10 or more posts) is delivered as-is with arg1=1. A short page
                    // sets the local-more flag, arg1=0, and replaces the result with the newest
                    // SIZE_PAGE rows from the database. For example, a 4-post reply yields up to
                    // 10 local rows, including the 4 just saved, and also triggers getComment for
                    // them.
                    if(data != null && data.size() >= SIZE_PAGE) {
                        msg.arg1=1;
                        msg.obj = data;
                    } else {
                        msg.arg1=0;
                        
                        //到达服务端数据末尾，直接取本地所有数据
                        isLocalMore = true;
                        SharedPreferenceTools.getInstance(activity).setBoolean("share_workcircle_localmore", true);
                        data = getWorkInfoFromDbForAll(String.valueOf(SIZE_PAGE),uid);
                        msg.obj = data;
                    }
                    
                    if (mHandlerListener != null) {
                        mHandlerListener.onHandlerListener(msg);
                    }

                } else {
                    Message msg = new Message();
                    msg.what = HANDLER_NO_NEW;

                    if (mHandlerListener != null) {
                        mHandlerListener.onHandlerListener(msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {

                // Failures carry no data; only the what code reaches the listener.
                Message msg = new Message();
                msg.what = HANDLER_FIAL;

                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(msg);
                }
            }

        };

        AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
        RequestParams params = new RequestParams();
        params.put(GET_MESSAGE, data.toString());

        // The request is sent asynchronously, so results arrive later through the response
        // handler's callbacks.
        client.post(mContext, Config.getImWorkUrl(), params, httpResponseHandler);

    }

    /**
     * 加载更多
     */
    public void getMessageInfoMore(long creatOn,final String uid) {
        
        // In local mode, up to SIZE_PAGE rows older than creatOn are delivered and their comments
        // requested. If none are left, the flag is cleared and the request goes on to the server,
        // but the preference is not cleared.
        if(isLocalMore) {
            List<IMWorkInfo> data = getWorkInfoFromDbForTime(String.valueOf(creatOn),uid);

            if(data != null && data.size() != 0) {
                Message msg = new Message();
                msg.what = HANDLER_LOAD_MORE;
                msg.obj = data;

                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(msg);
                }

                getComment(data);
                return;
            }
            
            isLocalMore = false;
        }
        
        JSONObject req = new JSONObject();

        try {
            req.put("createon", creatOn);
            req.put("loginId", AccountInfo.getImLoginId());
            req.put("entCode", AccountInfo.getEntCode());
            req.put("pageSize", String.valueOf(SIZE_PAGE));
            req.put("handStyle", String.valueOf(ACTION_MORE));
            
            if(uid != null) {
                req.put("queryUserId", uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        HLog.i("Test","load more request: "+req.toString());

        AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
        RequestParams params = new RequestParams();
        params.put(GET_MESSAGE, req.toString());

        client.post(mContext, Config.getImWorkUrl(), params,new TalnodexHttpResponseHandler() {

            @Override
            public void onSuccess(int id, Header[] headers, String str) {
                Message msg = new Message();
                msg.what = HANDLER_LOAD_MORE;

                // An empty body delivers a null obj, while "[]" delivers an empty list. Parsing
                // saves each post and may turn on local mode for the next call; this server path
                // does not request comments.
                if(!"".equals(str)) {
                    List<IMWorkInfo> data = analyticalMessageInfo(str);
                    
                    msg.obj = data;
                } else {
                    msg.obj = null;
                }

                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(msg);
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                Message msg = new Message();
                msg.what = HANDLER_FIAL;

                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(msg);
                }
            }

        });
    }

    /**
     * Asks the server for comments on the given posts by sending each post's updateon and id. Each
     * entry is added to the array as a JSON string rather than a nested object. An empty list
     * still posts an empty array. A non-empty reply is saved by analyticalComment and sent as
     * HANDLER_LOAD_COMMENT; failures are ignored.
     */
    public void getComment(List<IMWorkInfo> dataList) {
        JSONObject data = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            data.put("loginId", AccountInfo.getImLoginId());
            data.put("entCode", AccountInfo.getEntCode());

            for (int i = 0; i < dataList.size(); i++) {
                JSONObject entry = new JSONObject();
                entry.put("updateon", dataList.get(i).getUpdateon());
                entry.put("circleId", dataList.get(i).getId());
                array.put(entry.toString());
            }

            data.put("jsonArray", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = SOSApplication.getGlobalHttpClient();
        RequestParams params = new RequestParams();
        params.put(GET_MESSAGE, data.toString());

        client.post(mContext, Config.getImCommentWorkUrl(), params,new TalnodexHttpResponseHandler() {

                    @Override
                    public void onSuccess(int id, Header[] headers, String str) {
                        if(!"".equals(str)) {
                            List<IMWorkInfo> data = analyticalComment(str);

                            Message msg = new Message();
                            msg.what = HANDLER_LOAD_COMMENT;
                            msg.obj = data;

                            if (null != mHandlerListener) {
                                mHandlerListener.onHandlerListener(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
                    }
                });
    }

    /**
     * 首页 查询DB信息
     */
    public void getWorkInfoFromDb(final String uid,final int size) {
        
        // Restores local-more mode from the preference before the read, so a later load-more
        // continues where the last session ended.
        isLocalMore = SharedPreferenceTools.getInstance(activity).getBoolean("share_workcircle_localmore");
        
        // The query runs on a new background thread, so mHandlerListener is called from that
        // thread, and the getComment request inside getWorkInfoFromDbForAll is started from it
        // too.
        new Thread() {
            @Override
            public void run() {

                List<IMWorkInfo> data = getWorkInfoFromDbForAll(String.valueOf(size),uid);

                Message msg = new Message();
                msg.what = HANDLER_REFRESH_DB;
                msg.obj = data;

                if (mHandlerListener != null) {
                    mHandlerListener.onHandlerListener(msg);
                }
            }
        }.start();

    }
    
    /**
     * Returns at most SIZE_PAGE posts created strictly before createOn, newest first, optionally
     * limited to one login_id. The timestamp is bound as a string argument.
     */
    public List<IMWorkInfo> getWorkInfoFromDbForTime(String createOn,String uid) {
        List<IMWorkInfo> dataList = new ArrayList<IMWorkInfo>();

        Cursor cursor = null;
        
        if(uid == null ) {
            cursor = mDbOperator.query("work_info",
                    null,
                    "createon < ?",
                    new String[] { createOn }, null, null,
                    "createon desc",String.valueOf(SIZE_PAGE));
        } else {
            cursor = mDbOperator.query("work_info",
                    null,
                    "createon < ? and login_id = ?",
                    new String[] { createOn,uid }, null, null,
                    "createon desc",String.valueOf(SIZE_PAGE));
        }
        
        while(cursor.moveToNext()) {
            IMWorkInfo data =  setVO(cursor);
            
            dataList.add(data);
        }
        
        if(cursor != null) {
            cursor.close();
        }
        
        return dataList;
    } 
    

    /**
     * Looks up a single post by id and returns null when no row matches.
     */
    public IMWorkInfo getWorkInfoFromDbForId(String id) {
        IMWorkInfo data = null;

        Cursor cursor = mDbOperator.query("work_info", null, "id = ?",
                new String[] {id }, null, null, null);

        if (cursor.moveToFirst()) {
            data = setVO(cursor);
        }

        if(cursor != null) {
            cursor.close();
        }
        
        return data;
    }

    /**
     * num is passed as the SQL LIMIT text, and a null uid selects every user's posts. The comment
     * request at the end is made for every call, even when the list is empty.
     */
    public List<IMWorkInfo> getWorkInfoFromDbForAll(String num,String uid) {
        List<IMWorkInfo> dataList = new ArrayList<IMWorkInfo>();
        String[] selectionArgs = null;
        String selection = null;
        
        if(uid != null) {
            selectionArgs = new String[] {uid};
            selection = "login_id = ?";
        }
        
        Cursor cursor = mDbOperator.query("work_info",
                null,
                selection,
                selectionArgs, 
                null, null,
                "createon desc",num);
        
        while(cursor.moveToNext()) {
            IMWorkInfo data =  setVO(cursor);
            
            dataList.add(data);
        }
        
        if(cursor != null) {
            cursor.close();
        }
        
        getComment(dataList);
        
        return dataList;
    }

    /**
     * Builds a post from the current cursor row. Null text columns become "", while createon,
     * updateon and content_type are parsed from strings, so a null or non-numeric value throws.
     */
    private IMWorkInfo setVO(Cursor cursor) {
        IMWorkInfo data = new IMWorkInfo(activity);
        String id = cursor.getString(cursor.getColumnIndex("id"));
        String images = cursor.getString(cursor.getColumnIndex("images"));
        String innerMessage = cursor.getString(cursor.getColumnIndex("innerMessage"));
        String uid = cursor.getString(cursor.getColumnIndex("login_id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        
        if(id == null) {
            id = "";
        }
        
        data.setId(id);
        data.setCreateon(Long.parseLong(cursor.getString(cursor.getColumnIndex("createon"))));
        data.setUpdateon(Long.parseLong(cursor.getString(cursor.getColumnIndex("updateon"))));
        data.setContentType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("content_type"))));
        
        if(images == null) {
            images = "";
        }
        
        data.setImagesStr(images);
        
        if(innerMessage == null) {
            innerMessage = "";
        }
        
        data.setInnerMessageStr(innerMessage);
        
        if(uid == null) {
            uid = "";
        }
        
        data.setUserId(uid);
        
        if(type == null) {
            type = "";
        }
        
        data.setType(type);
        
        String text =cursor.getString(cursor.getColumnIndex("text"));
        // Nickname and icon are filled only when the author exists in the local friend table;
        // otherwise they are left unset.
        IMFriend info = getUserInfo(data.getUserId());
        
        if(info != null) {
            data.setNickname(info.getName());
            data.setIconPath(SplashUtils.getImageUrl(info.getHeadUrl()));
        }
        
        // The "text" column holds the message body for TYPE_MSG and TYPE_MSG_EX posts and the card
        // text for every other type.
        if(IMWorkInfo.TYPE_MSG.equals(data.getType()) || IMWorkInfo.TYPE_MSG_EX.equals(data.getType())) {
            data.setMessage(text);
        } else {
            data.setCardText(text);
        }
            
        return data;
    }
    
    public IMFriend getUserInfo(String loginId) {
        // A new friend DAO is created on each call, which means once per row read by setVO.
        IMFriend.IMFriendDao friDao = new IMFriend.IMFriendDao(mContext);
        return friDao.getFriendByLoginId(loginId);

    }
    
    /**
     * Each array element becomes a post holding only its circleId and the raw "data" string, with
     * missing keys giving "", and is saved through saveCommentDb. A JSON error stops the loop but
     * keeps the entries parsed up to that point.
     */
    private List<IMWorkInfo> analyticalComment(String json) {
        List<IMWorkInfo> result = new ArrayList<IMWorkInfo>();

        if("".equals(json)) {
            result = null;
        } else {
            try {
                JSONArray array = new JSONArray(json);
                
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String id = "";
                    String data= "";
    
                    if(object.has("circleId")) {
                        id = object.getString("circleId");
                    }
    
                    if (object.has("data")) {
                        data = object.getString("data");
                    }
    
                    IMWorkInfo info = new IMWorkInfo(activity);
                    info.setInnerMessageStr(data);
                    info.setId(id);
                    info.saveCommentDb();
                    result.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            
        }
        return result;
    }
    
    /**
     * Each server post is parsed, saved with saveOrUpdateDb and collected. When info.isExist()
     * reports true after saving, local-more mode is switched on, both in memory and in the
     * preference. Any exception ends the loop but returns what was parsed so far, and an empty
     * input returns null.
     */
    private List<IMWorkInfo> analyticalMessageInfo(String json) {
        List<IMWorkInfo> result ;
        
        if("".equals(json)) {
            result = null;
        } else {
            result = new ArrayList<IMWorkInfo>();

            try {
                JSONArray array = new JSONArray(json);
    
                for (int i = 0; i < array.length(); i++) {
                    IMWorkInfo info = new IMWorkInfo(activity);
                    JSONObject object = array.getJSONObject(i);
                    info.analyticalMessageInfo(object);
                    info.saveOrUpdateDb();
                    result.add(info);
                    
                    if(info.isExist()) {
                        isLocalMore = true;
                        SharedPreferenceTools.getInstance(activity).setBoolean("share_workcircle_localmore", true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
        
        return result;
    }
}
