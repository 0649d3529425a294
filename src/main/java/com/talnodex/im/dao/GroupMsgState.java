/*
 * Keeps per-member read receipts for group chat messages in the IM database, one row per message
 * id. The row's stateJson text splits the message's recipients between an "unread" array and a
 * "read" array. The nested GroupMsgStateDao reads and writes those rows. saveReadState starts a
 * row with every other group member unread, and setReadState then moves one member at a time to
 * "read". getUnReadCount and getReadState report the current split. The outer class is also
 * Parcelable, so a row can travel between Android components.
 */
package com.talnodex.im.dao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.easemob.chat.EMMessage;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.log.HLog;
import com.talnodex.util.db.DaoConfigFactory;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

@Table(name = "im_group_message_state")
public class GroupMsgState implements Parcelable {

    /**
     * Key of the EMMessage attribute that saveReadState sets to the number of members who start
     * out unread.
     */
    public final static String UN_READ_COUNT = "unreadCount";
    /**
     * Keys inside stateJson: "unread" holds the member ids that have not yet read the message, and
     * "read" holds those that have.
     */
    public final static String UN_READ_STATE = "unread";
    public final static String READ_STATE = "read";

    private final static String MSG_ID_COLUMN_NAME = "msgId";
    private final static String STATE_COLUMN_NAME = "stateJson";

    @Id
    private int id;

    @Column(column = MSG_ID_COLUMN_NAME)
    private String msgId;

    /**
     * JSON text such as {"unread":["u1","u2"],"read":["u3"]}. The "read" key appears only after
     * the first setReadState that finds its member.
     */
    @Column(column = STATE_COLUMN_NAME)
    private String stateJson;

    public GroupMsgState() {
    }

    public GroupMsgState(String msgId, String stateJson) {
        this.msgId = msgId;
        this.stateJson = stateJson;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getStateJson() {
        return stateJson;
    }

    public void setStateJson(String stateJson) {
        this.stateJson = stateJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, msgId, stateJson must match the read order in the Parcel
        // constructor; swapping the two strings on one side would silently exchange msgId and
        // stateJson.
        dest.writeInt(this.id);
        dest.writeString(this.msgId);
        dest.writeString(this.stateJson);
    }

    public static final Creator<GroupMsgState> CREATOR = new Creator<GroupMsgState>() {
        @Override
        public GroupMsgState createFromParcel(Parcel source) {
            return new GroupMsgState(source);
        }

        @Override
        public GroupMsgState[] newArray(int size) {
            return new GroupMsgState[size];
        }
    };

    private GroupMsgState(Parcel in) {
        this.id = in.readInt();
        this.msgId = in.readString();
        this.stateJson = in.readString();
    }

    /**
     * Database access for GroupMsgState rows. Every lookup is by msgId and takes the first
     * matching row.
     */
    public static class GroupMsgStateDao {

        private final static String TAG = "GroupMsgStateDao";
        private Context mContext;
        private DbUtils mDbUtils;

        public GroupMsgStateDao(Context context) {
            // Keeps the application context rather than the caller's, so the DAO does not hold on
            // to a short-lived component.
            mContext = context.getApplicationContext();
            DbUtils.DaoConfig config = DaoConfigFactory.createDaoConfigByName(mContext,
                    Config.getDbNameIm(context));
            mDbUtils = DbUtils.create(config);
        }

        /**
         * Returns true only when xUtils reports success; a DbException is logged and gives false.
         * No check is made for an existing row with the same msgId.
         */
        public boolean saveMsgState(GroupMsgState msgStateInfo) {
            boolean result = false;
            try {
                result = mDbUtils.saveBindingId(msgStateInfo);
            } catch (DbException e) {
                HLog.e(TAG, "saveMsgState exception: " + Log.getStackTraceString(e));
            }
            return result;
        }

        /**
         * Only group chat messages are handled; the group is looked up by the message's recipient
         * id in the application's group map.
         */
        public void saveReadState(EMMessage message) {
            if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                String msgId = message.getMsgId();
                String groupId = message.getTo();
                IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupId);
                // If the group is not in the map, neither the attribute nor a state row is
                // written.
                if (group != null) {
                    JSONArray membersArray = group.getOtherMembersJsonArray();
                    //set local count
                    message.setAttribute(UN_READ_COUNT, membersArray.length());
                    //store all other members as unread
                    saveMsgState(msgId, membersArray);
                }
            }
        }

        /**
         * Builds {"unread": membersArray} with no "read" key and saves it as a new row. Returns
         * false if building the JSON or saving fails.
         */
        public boolean saveMsgState(String msgId, JSONArray membersArray) {
            JSONObject stateJson = new JSONObject();
            boolean result = false;
            try {
                stateJson.put(UN_READ_STATE, membersArray);
                String stateJsonStr = stateJson.toString();
                GroupMsgState state = new GroupMsgState(msgId, stateJsonStr);
                result = saveMsgState(state);
            } catch (JSONException e) {
                HLog.e("IM", "createMsgState exception: " + Log.getStackTraceString(e));
            }
            return result;
        }

        /**
         * Returns the length of the stored "unread" array, so {"unread":["a","b"],"read":["c"]}
         * gives 2. It returns -1 when no row exists for msgId, or when the database or the JSON
         * parse fails.
         */
        public int getUnReadCount(String msgId) {
            int result = -1;
            try {
                GroupMsgState msgState = mDbUtils.findFirst(Selector.from(GroupMsgState.class)
                        .where(MSG_ID_COLUMN_NAME, "=", msgId));
                if (msgState != null) {
                    JSONObject jsonObject = new JSONObject(msgState.getStateJson());
                    JSONArray unreadArray = jsonObject.getJSONArray(UN_READ_STATE);
                    result = unreadArray.length();
                } else {
                    HLog.e("IM", "getUnReadCount state of " + msgId + " not exist");
                }
            } catch (DbException e1) {
                HLog.e("IM", "getUnReadCount exception: " + Log.getStackTraceString(e1));
            } catch (JSONException e) {
                HLog.e("IM", "getUnReadCount exception: " + Log.getStackTraceString(e));
            }
            return result;
        }

        /**
         * Moves memberId from "unread" to "read" and returns how many remain unread. It returns -1
         * when no row exists or on a database or JSON error. The code relies on getJSONArray and
         * put sharing the array objects with stateJson, so the edits below show up in
         * stateJson.toString().
         */
        public int setReadState(String msgId, String memberId) {
            int unreadCount = -1;
            try {
                GroupMsgState msgState = mDbUtils.findFirst(Selector.from(GroupMsgState.class)
                        .where(MSG_ID_COLUMN_NAME, "=", msgId));
                if (msgState != null) {
                    JSONObject stateJson = new JSONObject(msgState.getStateJson());
                    JSONArray unreadArray = stateJson.getJSONArray(UN_READ_STATE);
                    boolean findMember = false;
                    int n = unreadArray.length();
                    for (int i = 0; i < n; i++) {
                        // The match ignores case, and only the first matching entry is removed.
                        if (memberId.equalsIgnoreCase(unreadArray.getString(i))) {
                            unreadArray.remove(i);
                            findMember = true;
                            // The break is required: after remove the indexes shift and n is
                            // stale, so continuing the loop could read past the end of the array.
                            break;
                        }
                    }
                    if (findMember) {
                        JSONArray readArray;
                        // The "read" array is created on first use because saveMsgState never
                        // writes it.
                        if (stateJson.has(READ_STATE)) {
                            readArray = stateJson.getJSONArray(READ_STATE);
                        } else {
                            readArray = new JSONArray();
                            stateJson.put(READ_STATE, readArray);
                        }
                        // Appends memberId as the caller spelled it, which may differ in case from
                        // the removed entry.
                        readArray.put(memberId);
                    }
                    // The row is rewritten even when memberId was not in "unread", and the update
                    // touches only the stateJson column.
                    msgState.setStateJson(stateJson.toString());
                    mDbUtils.update(msgState, STATE_COLUMN_NAME);
                    // For example, unread ["a","b","c"] with memberId "B" leaves ["a","c"], adds
                    // "B" to read, and returns 2.
                    unreadCount = unreadArray.length();
                }
            } catch (DbException e1) {
                HLog.e("IM", "setReadState exception: " + Log.getStackTraceString(e1));
            } catch (JSONException e) {
                HLog.e("IM", "setReadState exception: " + Log.getStackTraceString(e));
            }
            return unreadCount;
        }

        /**
         * Never returns null: a missing row or any error gives an empty JSONObject, so callers
         * cannot tell that case apart from an empty stored state.
         */
        public JSONObject getReadState(String msgId) {
            try {
                GroupMsgState msgState = mDbUtils.findFirst(Selector.from(GroupMsgState.class)
                        .where(MSG_ID_COLUMN_NAME, "=", msgId));
                if (msgState != null) {
                    return new JSONObject(msgState.getStateJson());
                }
            } catch (DbException e1) {
                HLog.e("IM", "setReadState exception: " + Log.getStackTraceString(e1));
            } catch (JSONException e) {
                HLog.e("IM", "setReadState exception: " + Log.getStackTraceString(e));
            }
            return new JSONObject();
        }
    }
}
