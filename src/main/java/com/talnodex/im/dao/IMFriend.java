/*
 * IMFriend holds one chat contact and serves three roles: a row of the im_friend_info table read
 * and written through xUtils DbUtils, a Parcelable for passing between Android components, and an
 * IMUser entry for contact lists. The nested IMFriendDao opens the IM database for each instance
 * and reads and writes rows keyed by loginId. It pairs each friend with a separate FriendSettings
 * row that has the same loginId. Server JSON is mapped field by field into new rows. The settings
 * object is not a column of this table, so the DAO and setTop load and save it on their own.
 */
package com.talnodex.im.dao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.chat.EMContact;
import com.talnodex.config.Config;
import com.talnodex.log.HLog;
import com.talnodex.user.IMUser;
import com.talnodex.util.db.DaoConfigFactory;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table(name = "im_friend_info")
public class IMFriend extends EMContact implements IMUser {

    /**
     * Primary key of the row. saveOrUpdateFriend copies a stored row's id onto a fresh object
     * here, so that saveOrUpdate overwrites that row instead of adding another one.
     */
    @Id
    private int id;

    // 聊天账号
    @Column(column = "loginId")
    @NotNull
    private String loginId;

    // 名称
    @Column(column = "name")
    private String name;

    // 部门
    @Column(column = "department")
    private String department;

    // 岗位
    @Column(column = "position")
    private String position;

    // 邮箱
    @Column(column = "email")
    private String email;

    // 头像URL
    @Column(column = "headUrl")
    private String headUrl;

    // 头像缩略图URL
    @Column(column = "headThumbnailUrl")
    private String headThumbnailUrl;

    // 电话
    @Column(column = "telephone")
    private String telephone;

    // 拼音排序
    @Column(column = "sortLetter")
    private String sortLetter;

    // 群ID串
    @Column(column = "groupIds")
    private String groupIds;

    // 好友ID串
    @Column(column = "friendsIds")
    private String friendsIds;

    // 用户编号
    @Column(column = "user_code")
    private String user_code;
    /**
     * Not stored in this table and not written to the parcel, so a parceled copy always arrives
     * with null settings. The DAO attaches it by looking up FriendSettings with the same loginId.
     */
    @Transient
    private FriendSettings settings;

    /**
     * Empty constructor used by saveFriendJson and setTop's callers to build rows that are filled
     * through setters.
     */
    public IMFriend() {
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getHeadThumbnailUrl() {
        return headThumbnailUrl;
    }

    public void setHeadThumbnailUrl(String headThumbnailUrl) {
        this.headThumbnailUrl = headThumbnailUrl;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @Override
    public String getSortLetter() {
        return sortLetter;
    }

    @Override
    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    @Override
    public char getFirstChar() {
        // Returns the char 0 when sortLetter is null or empty; otherwise returns the upper-cased
        // first letter, so "zhang" gives 'Z'. Upper-casing uses the device's default locale.
        return TextUtils.isEmpty(sortLetter) ? 0 : sortLetter.toUpperCase().charAt(0);
    }

    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public String getFriendsIds() {
        return friendsIds;
    }

    public void setFriendsIds(String friendsIds) {
        this.friendsIds = friendsIds;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    /**
     * Reads in exactly the order writeToParcel writes: one int id, then twelve strings from
     * loginId to user_code. Any field added to or reordered in one method must be changed
     * identically in the other, or every later field shifts.
     */
    private IMFriend(Parcel in) {

        id = in.readInt();
        loginId = in.readString();
        name = in.readString();
        department = in.readString();
        position = in.readString();
        email = in.readString();
        headUrl = in.readString();
        headThumbnailUrl = in.readString();
        telephone = in.readString();
        sortLetter = in.readString();
        groupIds = in.readString();
        friendsIds = in.readString();
        user_code = in.readString();
    }

    /**
     * The flags argument is ignored. Settings and any state held by the parent contact type are
     * not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(loginId);
        parcel.writeString(name);
        parcel.writeString(department);
        parcel.writeString(position);
        parcel.writeString(email);
        parcel.writeString(headUrl);
        parcel.writeString(headThumbnailUrl);
        parcel.writeString(telephone);
        parcel.writeString(sortLetter);
        parcel.writeString(groupIds);
        parcel.writeString(friendsIds);
        parcel.writeString(user_code);
    }

    /**
     * Android uses this creator to rebuild IMFriend objects and typed arrays from a Parcel. It
     * must be a public static field named CREATOR.
     */
    public static final Parcelable.Creator<IMFriend> CREATOR = new Parcelable.Creator<IMFriend>() {
        @Override
        public IMFriend createFromParcel(Parcel parcel) {
            return new IMFriend(parcel);
        }

        @Override
        public IMFriend[] newArray(int i) {
            return new IMFriend[i];
        }
    };


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    /**
     * Data access for friend rows. Every public method catches DbException, logs it, and turns it
     * into a false, null or partially filled result instead of throwing.
     */
    static public class IMFriendDao {
        private static final String TAG = "ImFriendDao";

        private DbUtils mDbUtils;
        private Context mContext;

        public IMFriendDao(Context context) {
            // Keeps the application context so the DAO does not hold a shorter-lived Activity. The
            // database name comes from Config.
            mContext = context.getApplicationContext();
            DbUtils.DaoConfig config = DaoConfigFactory.createDaoConfigByName(mContext, Config.getDbNameIm(context));
            mDbUtils = DbUtils.create(config);

        }

        /**
         * Inserts the friend and then, if attached, its settings, without checking for an existing
         * loginId. The result reflects only the friend insert. The boolean from the settings
         * insert is not checked, but a DbException from either insert makes the result false.
         */
        public boolean saveFriend(IMFriend friend) {
            boolean success = true;
            try {
                success = mDbUtils.saveBindingId(friend);
                if (friend.getSettings() != null) {
                    mDbUtils.saveBindingId(friend.getSettings());
                }
            } catch (DbException e) {
                HLog.i(TAG, "save friend exception: " + Log.getStackTraceString(e));
                success = false;
            }
            return success;

        }

        /**
         * 获取好友
         */
        public IMFriend getFriendByLoginId(String loginId) {
            IMFriend result = null;
            try {
                HLog.i("IM", "getFriendByLoginId : " + loginId);
                // Returns null both when no row has this loginId and when the query fails. The
                // returned friend has no settings attached.
                result = mDbUtils.findFirst(Selector.from(IMFriend.class).where("loginId", "=", loginId));
            } catch (DbException e) {
                HLog.e("IM", "getFriendByLoginId: " + Log.getStackTraceString(e));
            }
            return result;
        }

        public IMFriend getFriendByUserCode(String user_code) {
            IMFriend result = null;
            try {
                // Same lookup as getFriendByLoginId but on user_code. Returns the first match or
                // null, without settings.
                result = mDbUtils.findFirst(Selector.from(IMFriend.class).where("user_code", "=", user_code));
            } catch (DbException e) {
                HLog.e("IM", "getFriendByUserCode: " + Log.getStackTraceString(e));
            }
            return result;
        }

        /**
         * Upsert keyed by loginId. A non-null result from saveIfNotExist is taken as the row
         * already stored: its id is copied onto friend and the row is rewritten. The attached
         * settings then go through the same steps, keyed by their own loginId. Returns true only
         * if no DbException was raised.
         */
        public boolean saveOrUpdateFriend(IMFriend friend) {
            boolean result = false;
            try {
                IMFriend exsitFriend = mDbUtils.saveIfNotExist(friend,
                                                               com.lidroid.xutils.db.sqlite.Selector.from(IMFriend.class).where("loginId", "=",
                                                                       friend.getLoginId()));
                if (exsitFriend != null) {
                    HLog.i("Test", "old user info exist, now to update");
                    friend.setId(exsitFriend.getId());
                    mDbUtils.saveOrUpdate(friend);
                }


                FriendSettings settings = friend.getSettings();
                if (settings != null) {
                    FriendSettings exsitSettings = mDbUtils.saveIfNotExist(settings,
                                                   Selector.from(FriendSettings.class).where("loginId", "=",
                                                         settings.getLoginId()));
                    if (exsitSettings != null) {
                        // Without copying the stored _id, saveOrUpdate would treat settings as new
                        // and write a second row for the same loginId.
                        settings.set_id(exsitSettings.get_id());
                        mDbUtils.saveOrUpdate(settings);
                    }
                }
                result = true;
            } catch (DbException e) {
                HLog.i("Test", "saveOrUpdate: " + Log.getStackTraceString(e));
            }
            return result;
        }

        /**
         * 保存或更新好友设置
         */
        public boolean saveOrUpdateFriendSettings(FriendSettings settings) {
            boolean result = false;
            if(settings != null) {
                try {

                    FriendSettings exsitSettings = mDbUtils.saveIfNotExist(settings,
                            Selector.from(FriendSettings.class).where("loginId", "=",
                                    settings.getLoginId()));
                    if (exsitSettings != null) {
                        settings.set_id(exsitSettings.get_id());
                        mDbUtils.saveOrUpdate(settings);
                    }

                    result = true;
                } catch (DbException e) {
                    HLog.i("IMFriend", "saveOrUpdateFriendSettings: " + Log.getStackTraceString(e));
                }
            } else {
                result = true;
            }
            return result;
        }

        /**
         * Loads every friend, then runs one extra query per friend to attach its FriendSettings,
         * so 50 friends cost 51 queries. Keys are loginIds, and a later row with a repeated
         * loginId replaces the earlier entry. Never returns null: after a DbException the map
         * holds the friends processed so far.
         */
        public Map<String, IMFriend> getAllFriendToMap() {

            Map<String, IMFriend> result = new HashMap<String, IMFriend>();
            try {
                List<IMFriend> list = mDbUtils.findAll(IMFriend.class);
                // findAll may return null, which is handled here as an empty table.
                if (list != null) {
                    for (IMFriend friend : list) {
                        FriendSettings settings = mDbUtils.findFirst(Selector.from(FriendSettings.class).where("loginId",
                                "=", friend.getLoginId()));
                        friend.setSettings(settings);
                        result.put(friend.getLoginId(), friend);
                    }
                }
            } catch (DbException e) {
                HLog.i("Test", "getAllFriendToMap: " + Log.getStackTraceString(e));
            }
            return result;

        }

        /**
         * Unlike getAllFriendToMap, this attaches no settings. It returns null when the query
         * fails.
         */
        public List<IMFriend> getAllFriends() {
            List<IMFriend> result = null;
            try {
                result = mDbUtils.findAll(IMFriend.class);
            } catch (DbException e) {
                HLog.i("Test", "getAllFriendToMap: " + Log.getStackTraceString(e));
            }
            return result;
        }

        /**
         * Plain bulk insert of the friend rows only. It does none of the loginId lookup that
         * saveOrUpdateFriend performs, and attached settings are not written.
         */
        public boolean saveAll(final List<IMFriend> friendList) {
            boolean success = true;
            try {
                mDbUtils.saveAll(friendList);

            } catch (DbException e) {
                HLog.i("Test", "saveAll: " + Log.getStackTraceString(e));
                success = false;
            }
            return success;
        }

        /**
         * Maps one server object to a friend and upserts it through saveOrUpdateFriend. login_id
         * is required. Other keys map as nick_name to name, user_image to headUrl,
         * user_image_thumbnal to headThumbnailUrl, org_name to department, title to position,
         * tel_phone to telephone, and email and user_code to themselves. Absent keys leave fields
         * null, and sortLetter, groupIds and friendsIds are never set here. For example,
         * {"login_id":"a1","org_name":"Sales"} yields loginId a1 and department Sales. Returns
         * null when login_id is missing, a value cannot be read, or the save fails.
         */
        public IMFriend saveFriendJson(JSONObject json) {
            IMFriend newFriend = null;
            try {
                newFriend = new IMFriend();
                if (json.has("login_id")) {
                    newFriend.setLoginId(json.getString("login_id"));
                    if (json.has("nick_name")) {
                        newFriend.setName(json.getString("nick_name"));
                    }
                    if (json.has("user_image")) {
                        newFriend.setHeadUrl(json.getString("user_image"));
                    }
                    if (json.has("user_image_thumbnal")) {
                        newFriend.setHeadThumbnailUrl(json.getString("user_image_thumbnal"));
                    }

                    if (json.has("org_name")) {
                        newFriend.setDepartment(json.getString("org_name"));
                    }
                    if (json.has("title")) {
                        newFriend.setPosition(json.getString("title"));
                    }

                    if (json.has("email")) {
                        newFriend.setEmail(json.getString("email"));
                    }

                    if (json.has("tel_phone")) {
                        newFriend.setTelephone(json.getString("tel_phone"));
                    }

                    if (json.has("user_code")) {
                        newFriend.setUser_code(json.getString("user_code"));
                    }

                    if (!saveOrUpdateFriend(newFriend)) {
                        newFriend = null;
                    }
                } else {
                    HLog.i("IM", "json has no login id");
                    newFriend = null;
                }
            } catch (JSONException e) {
                HLog.i("IM", "save friend cause: " + Log.getStackTraceString(e));
                newFriend = null;
            }


            return newFriend;
        }

        /**
         * Builds one friend per array element with the same key mapping as the single-object
         * version and attaches any stored settings. It collects all friends, then inserts them in
         * one saveAll call at the end. The map is returned whatever saveAll reports.
         */
        public Map<String, IMFriend> saveFriendJson(JSONArray friendJsonArray) {
            Map<String, IMFriend> result = new HashMap<String, IMFriend>();
            try {
                List<IMFriend> friendList = new ArrayList<IMFriend>();
                for (int index = 0; index < friendJsonArray.length(); index++) {
                    JSONObject json = (JSONObject) friendJsonArray.get(index);
                    IMFriend newFriend = new IMFriend();
                    if (json.has("login_id")) {
                        newFriend.setLoginId(json.getString("login_id"));
                        if (json.has("nick_name")) {
                            newFriend.setName(json.getString("nick_name"));
                        }
                        if (json.has("user_image")) {
                            newFriend.setHeadUrl(json.getString("user_image"));
                        }
                        if (json.has("user_image_thumbnal")) {
                            newFriend.setHeadThumbnailUrl(json.getString("user_image_thumbnal"));
                        }

                        if (json.has("org_name")) {
                            newFriend.setDepartment(json.getString("org_name"));
                        }
                        if (json.has("title")) {
                            newFriend.setPosition(json.getString("title"));
                        }

                        if (json.has("email")) {
                            newFriend.setEmail(json.getString("email"));
                        }

                        if (json.has("tel_phone")) {
                            newFriend.setTelephone(json.getString("tel_phone"));
                        }

                        if (json.has("user_code")) {
                            newFriend.setUser_code(json.getString("user_code"));
                        }

                        // A failed settings lookup only leaves settings null; it does not stop the
                        // loop.
                        FriendSettings settings = null;
                        try {
                            settings = mDbUtils.findFirst(Selector.from(FriendSettings.class).where("loginId","=",newFriend.getLoginId()));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        newFriend.setSettings(settings);

                        friendList.add(newFriend);
                        // For a repeated login_id the map keeps the last friend, while friendList
                        // keeps both, so both are inserted.
                        result.put(newFriend.getLoginId(), newFriend);
                    } else {
                        // Elements without login_id are skipped and the loop continues with the
                        // next index.
                        HLog.i("IM", "json has no login id: " + json.toString());
                    }

                }

                // This runs only if the whole array parsed. A JSONException at element k skips it,
                // so nothing is saved while the returned map still holds elements 0 to k-1.
                saveAll(friendList);


            } catch (JSONException e) {
                HLog.i("IM", "save friend cause: " + Log.getStackTraceString(e));
            }


            return result;
        }

        /**
         * Sets the new URL on the object first, so the in-memory friend keeps it even when the
         * database write fails. Only the headUrl column is written, for rows matching the friend's
         * loginId.
         */
        public boolean updateHeadUrl(IMFriend friend, String newHeadUrl) {
            boolean success = true;
            try {
                friend.setHeadUrl(newHeadUrl);
                mDbUtils.update(friend, WhereBuilder.b("loginId", "=", friend.getLoginId()), "headUrl");
            } catch (DbException e) {
                HLog.i("IM", "deleteAllFriends: " + Log.getStackTraceString(e));
                success = false;
            }
            return success;
        }

        /**
         * No condition is given, so every friend row is targeted. FriendSettings rows are left in
         * place.
         */
        public boolean deleteAllFriends() {
            boolean success = true;
            try {
                mDbUtils.delete(IMFriend.class,null);
            } catch (DbException e) {
                HLog.i("IM", "deleteAllFriends: " + Log.getStackTraceString(e));
                success = false;
            }
            return success;
        }

        /**
         * Deletes by loginId. A DbException is swallowed without logging and reported as false.
         * The matching FriendSettings row is left in place.
         */
        public boolean deleteFriendById(String loginId) {
            boolean success = false;
            try {
                mDbUtils.delete(IMFriend.class,WhereBuilder.b("loginId", "=", loginId));
                success = true;
            } catch (DbException e) {
            }
            return success;
        }
    }

    /**
     * IMUser view of the contact: department as summary, head URL as icon and loginId as key.
     * getClassification always returns 0.
     */
    @Override
    public String getSummary() {
        return getDepartment();
    }

    @Override
    public String getIcon() {
        return getHeadUrl();
    }

    @Override
    public String getKey() {
        return getLoginId();
    }

    @Override
    public int getClassification() {
        return 0;
    }

    @Override
    public String toString() {
        return "IMFriend [id=" + id + ", loginId=" + loginId + ", name=" + name + ", department=" + department
                + ", position=" + position + ", email=" + email + ", headUrl=" + headUrl + ", headThumbnailUrl="
                + headThumbnailUrl + ", telephone=" + telephone + ", sortLetter=" + sortLetter + ", groupIds="
                + groupIds + ", friendsIds=" + friendsIds + ", user_code=" + user_code + "]";
    }

    public FriendSettings getSettings() {
        return settings;
    }

    public void setSettings(FriendSettings settings) {
        this.settings = settings;
    }

    /**
     * Creates settings for this loginId on first use and attaches them. It writes only when the
     * flag actually changes, stamping top_updateon with the current time in milliseconds. For
     * example, when is_top is false, setTop(ctx, true) sets it, stamps the time and saves, and a
     * second call with true does nothing.
     */
    public void setTop(Context context,boolean top) {
        FriendSettings settings = getSettings();
        if(settings == null) {
            settings = new FriendSettings();
            settings.setLoginId(getLoginId());
            setSettings(settings);
        }

        if(settings.is_top() != top) {
            settings.setIs_top(top);
            settings.setTop_updateon(System.currentTimeMillis());
            // A new DAO, and with it a new DbUtils, is created on each change. The save result is
            // ignored, so the in-memory flag stays changed even if the write fails.
            IMFriendDao friendDao = new IMFriendDao(context);
            friendDao.saveOrUpdateFriendSettings(settings);
        }
    }

}
