/*
 * Sends group-chat operations to the IM server and mirrors each result into three places: the
 * application's in-memory group map, the local database through IMGroup.GroupDao, and EventBus
 * messages for listeners. Every request is one JSON object carrying the current login id and
 * enterprise code, posted as the single form field userImReqStr through the shared IM HTTP client.
 * Event messages carry a status: 1 on success, 2 on failure, and 0 where a method also announces
 * that the request went out. Most edit methods read the group from the map first, so it must
 * already be there, as createGroup or getGroupInfo leave it. The setting calls send a state and
 * later copy the server's updateon time into the group's GroupSettings.
 */
package com.talnodex.im.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.messages.CreateGroupMessage;
import com.talnodex.messages.DestroyGroupMessage;
import com.talnodex.messages.NewGroupMemberMessage;
import com.talnodex.messages.NewGroupNameMessage;
import com.talnodex.messages.RMGroupMemberMessage;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * Holds only static methods and no fields; all shared state lives in SOSApplication's group map
 * and the database.
 */
public class GroupOperationHandler {

    /**
     * lids is sent unchanged as groupMembers and the group gets a fixed default name; no local
     * group exists until the server answers with the new group's JSON.
     */
    public static void createGroup(final Context context, String lids){
        final String members = lids;
        JsonObject object = new JsonObject();
        object.addProperty("loginId", PersistentSharedConfig.AccountInfo.getImLoginId());
        object.addProperty("groupMembers", members);
        object.addProperty("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
        object.addProperty("groupName", "群聊");

        RequestParams params = new RequestParams();
        params.put("userImReqStr", object.toString());
        AsyncHttpClient client = SOSApplication.getGlobalImHttpClient();
        client.post(context, Config.getImCreateGroup(), params
                , new TalnodexHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, String responseString) {
                        HLog.d("imgroup", "createGroup " + status + " return=" + responseString);
                        // An empty body is ignored: nothing is cached, saved or posted, so
                        // listeners get neither status 1 nor status 2.
                        if (!TextUtils.isEmpty(responseString)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<IMGroup>() {
                            }.getType();
                            IMGroup newgroup = gson.fromJson(responseString, type);
                            // A reply without group settings gets a default GroupSettings bound to
                            // the new group id, so later setting calls such as
                            // updateGroupSettingTime find a non-null group_info.
                            if (newgroup.getGroup_info() == null) {
                                GroupSettings groupSettings = new GroupSettings(newgroup.getIm_group_Id());
                                newgroup.setGroup_info(groupSettings);
                            }
                            // The group enters the map before the event is posted, so subscribers
                            // handling CreateGroupMessage can already look it up; the database
                            // save comes after.
                            SOSApplication.getInstance().getGroupMap().put(newgroup.getIm_group_Id(), newgroup);
                            EventBus.getDefault().post(new CreateGroupMessage(newgroup.getIm_group_Id(), newgroup.getGroup_name(), 1));
                            IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
                            dao.saveOrUpdategroup(newgroup);
                        }
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, String responseBody, Throwable error) {
                        HLog.d("imgroup", "createGroup(Fail) " + status + Log.getStackTraceString(error));
                        // The failure message carries only status 2, since no group id exists yet.
                        EventBus.getDefault().post(new CreateGroupMessage(2));
                    }
                });

    }

    /**
     * Renames on the server first; the cached name changes only after success. The group must
     * already be in the map, because its id is read from the cached entry.
     */
    public static void changeGroupName(final Context context, final String groupId, final String groupName) {
        final IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupId);
        JsonObject object = new JsonObject();
        object.addProperty("loginId", PersistentSharedConfig.AccountInfo.getImLoginId());
        object.addProperty("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
        object.addProperty("groupName", groupName);
        object.addProperty("imGroupId",group.getIm_group_Id());
        RequestParams params = new RequestParams();
        params.put("userImReqStr", object.toString());
        AsyncHttpClient client = SOSApplication.getGlobalImHttpClient();
        client.post(context,Config.getImEditGroup(),params, new TalnodexHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                HLog.d("imgroup", "changeGroupName " + status + " return=" + response);
                // Looks the group up again at reply time instead of using the captured entry, so
                // it acts on whatever object the map holds then.
                IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupId);
                group.setGroup_name(groupName);
                group.setUpdateon(System.currentTimeMillis());
                EventBus.getDefault().post(new NewGroupNameMessage(groupId, groupName, 1));
                IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
                dao.saveOrUpdategroup(group);
            }

            @Override
            public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
                HLog.d("imgroup", "changeGroupName(Fail) return=" + status + Log.getStackTraceString(throwable));
                IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
                // On failure the cached entry is replaced by the copy stored in the database,
                // dropping any unsaved in-memory changes; the event still carries the requested
                // name, with status 2.
                IMGroup group = dao.getgroupByLoginId(groupId);
                SOSApplication.getInstance().getGroupMap().remove(groupId);
                SOSApplication.getInstance().getGroupMap().put(groupId,group);
                EventBus.getDefault().post(new NewGroupNameMessage(groupId, groupName, 2));
            }
        });
    }

    /**
     * members is appended verbatim to the stored member string, so it must follow that string's
     * format, with each id followed by a comma.
     */
    public static void addGroupMembers(final Context context, final String groupId, final String members){
        final IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupId);
        JsonObject object = new JsonObject();
        object.addProperty("loginId", PersistentSharedConfig.AccountInfo.getImLoginId());
        object.addProperty("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
        object.addProperty("imGroupId", group.getIm_group_Id());
        object.addProperty("addMembers", members);
        // Member edits send isUpdateMember 1 to the same edit endpoint that a rename uses;
        // delGroup sends -1 there instead.
        object.addProperty("isUpdateMember", "1");
        RequestParams params = new RequestParams();
        params.put("userImReqStr", object.toString());
        AsyncHttpClient client = SOSApplication.getGlobalImHttpClient();
        // Status 0 is posted before the request is sent, so listeners can show progress while it
        // runs.
        EventBus.getDefault().post(new NewGroupMemberMessage(group.getIm_group_Id(), group.getGroup_name(), 0));
        client.post(context,Config.getImEditGroup(),params, new TalnodexHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                HLog.d("imgroup", "addGroupMembers " + status + " return=" + response);
                IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupId);
                // Concatenation, not a merge: "a,b," plus "c," gives "a,b,c,", and an id already
                // present is added a second time.
                String full = group.getNon_fixed_members() + members;
                group.setNon_fixed_members(full);
                group.setUpdateon(System.currentTimeMillis());
                EventBus.getDefault().post(new NewGroupMemberMessage(group.getIm_group_Id(), group.getGroup_name(), 1));
                IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
                dao.saveOrUpdategroup(group);
            }

            @Override
            public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
                HLog.d("imgroup", "addGroupMembers(Fail) return=" + status + Log.getStackTraceString(throwable));
                // Uses the group captured when the call started, not the map entry at reply time.
                EventBus.getDefault().post(new NewGroupMemberMessage(group.getIm_group_Id(), group.getGroup_name(), 2));
            }
        });
    }

    /**
     * Removes members on the server, then either drops the whole group locally when the current
     * user is among them or trims the cached member string.
     */
    public static void delGroupMembers(final Context context, final String groupId, final String members, boolean isExitGroup){
        final IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupId);
        JsonObject object = new JsonObject();
        object.addProperty("loginId", PersistentSharedConfig.AccountInfo.getImLoginId());
        object.addProperty("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
        object.addProperty("imGroupId", group.getIm_group_Id());
        object.addProperty("removeMembers", members);
        object.addProperty("isUpdateMember", "1");
        RequestParams params = new RequestParams();
        params.put("userImReqStr", object.toString());
        AsyncHttpClient client = SOSApplication.getGlobalImHttpClient();
        client.post(context,Config.getImEditGroup(),params, new TalnodexHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                HLog.d("imgroup", "dleGroupMembers " + status + " return=" + response);
                // Own login id as a whole entry of members marks leaving the group. The group is then
                // dropped from the map and the database, and a DestroyGroupMessage is posted
                // instead of a member-removal event.
                if(("," + members).contains("," + PersistentSharedConfig.AccountInfo.getImLoginId()+",")){
                    // The comma wrap matches whole ids only and needs members to end with a comma:
                    // for login id "me", members "x,me," becomes ",x,me," and matches, while
                    // "x,me" does not.
                    SOSApplication.getInstance().getGroupMap().remove(groupId);
                    EventBus.getDefault().post(new DestroyGroupMessage(groupId, members, 1));
                    IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
                    // The boolean from deleteGroup only decides whether the exit is logged.
                    if(dao.deleteGroup(groupId)) {
                        HLog.d("IM","dleGroupMembers: exit");
                    }
                }else {
                    // Removal works on the joined string. For example, "a,b,c," with members "b,"
                    // gives "a,c,". Each id in members is removed as a whole entry.
                    String s = removeMemberIds(group.getNon_fixed_members(), members);
                    HLog.d("IM","dleGroupMembers: "+s);
                    group.setUpdateon(System.currentTimeMillis());
                    group.setNon_fixed_members(s);
                    // RMGroupMemberMessage carries only the group id and status, not the removed
                    // ids.
                    EventBus.getDefault().post(new RMGroupMemberMessage(group.getIm_group_Id(), 1));
                    IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
                    dao.saveOrUpdategroup(group);
                    HLog.d("IM","dleGroupMembers: ");
                }

            }

            @Override
            public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
                HLog.d("imgroup", "dleGroupMembers(Fail) return=" + status + Log.getStackTraceString(throwable));
                // Uses the group captured at call time, so it still works if the map entry changed
                // meanwhile.
                EventBus.getDefault().post(new RMGroupMemberMessage(group.getIm_group_Id(), 2));
                HLog.d("IM","dleGroupMembers: fail");
            }
        });
        // Here status 0 is posted after client.post returns, whereas addGroupMembers posts it
        // before.
        EventBus.getDefault().post(new RMGroupMemberMessage(group.getIm_group_Id(), 0));
    }


    /**
     * Dissolves the group; id and name are copied out before the request so the success handler
     * still has them after the map entry is gone.
     */
    public static void delGroup(final Context context, final String groupId) {
        HLog.d("imgroup", "Start to delete group "+groupId);
        final IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupId);
        final String id = group.getIm_group_Id();
        final String name = group.getGroup_name();

        JsonObject object = new JsonObject();
        object.addProperty("loginId", PersistentSharedConfig.AccountInfo.getImLoginId());
        object.addProperty("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
        object.addProperty("imGroupId", group.getIm_group_Id());
        // isUpdateMember -1 marks dissolving, as opposed to the member edits, which send 1 to the
        // same endpoint.
        object.addProperty("isUpdateMember", "-1");
        RequestParams params = new RequestParams();
        params.put("userImReqStr", object.toString());
        AsyncHttpClient client = SOSApplication.getGlobalImHttpClient();
        client.post(context,Config.getImEditGroup(),params, new TalnodexHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                HLog.d("imgroup", "delGroup " + status + " return=" + response);
                // Acts only if the id is still among the application's known groups, so a reply
                // for a group already removed changes nothing.
                if (SOSApplication.getInstance().getAllGroupId().contains(id)) {
                    try {
                        SOSApplication.getInstance().getGroupMap().remove(id);
                        EventBus.getDefault().post(new DestroyGroupMessage(id, name, 1));
                        IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
                        dao.deleteGroup(id);
                        HLog.d("IM","delGroup: ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
                HLog.d("imgroup", "delGroup(Fail) return=" + status + Log.getStackTraceString(throwable));
                EventBus.getDefault().post(new DestroyGroupMessage(group.getIm_group_Id(), group.getGroup_name(), 2));

                HLog.d("IM","delGroup: fail");
            }
        });
        // Status 0 is posted after the request is handed to the client.
        EventBus.getDefault().post(new DestroyGroupMessage(group.getIm_group_Id(), group.getGroup_name(), 0));
    }

    /**
     * Fetches one group from the server and replaces its cached and stored copy; listener may be
     * null.
     */
    public static void getGroupInfo(final Context context, String groupId, final Callback listener){
        JsonObject object = new JsonObject();
        object.addProperty("loginId", PersistentSharedConfig.AccountInfo.getImLoginId());
        object.addProperty("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
        object.addProperty("imGroupId",groupId);
        RequestParams params = new RequestParams();
        params.put("userImReqStr", object.toString());
        AsyncHttpClient client = SOSApplication.getGlobalImHttpClient();
        client.post(context,Config.getImGroup(),params, new TalnodexHttpResponseHandler() {

            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                HLog.d("imgroup", "getGroupInfo " + status + " return=" + response);
               if(!TextUtils.isEmpty(response)) {
                   Gson gson = new Gson();
                   Type type = new TypeToken<IMGroup>() {
                   }.getType();
                   IMGroup newg = gson.fromJson(response, type);
                   // A reply that parses to null or has no group id ends silently: the listener
                   // gets neither onSuccess nor onFail.
                   if (newg != null && !TextUtils.isEmpty(newg.getIm_group_Id())) {
                       if (newg.getGroup_info() == null) {
                           GroupSettings groupSettings = new GroupSettings(newg.getIm_group_Id());
                           newg.setGroup_info(groupSettings);
                       }
                       // Overwrites any cached entry, its settings included, with the server copy.
                       SOSApplication.getInstance().getGroupMap().put(newg.getIm_group_Id(), newg);
                       if (listener != null) {
                           // The listener is told before the database save, so it sees the updated
                           // map while the stored row may still be the old one.
                           listener.onSuccess();
                       }
                       IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
                       if (dao.saveOrUpdategroup(newg)) {
                           HLog.d("IM", "getGroupInfo: ");
                       }
                   }

               }
            }

            @Override
            public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
                HLog.d("imgroup", "getGroupInfo(Fail) return=" + status + Log.getStackTraceString(throwable));
                if (listener != null) {
                    // onFail is called only for HTTP failures, not for empty or unusable replies.
                    listener.onFail();
                }
                HLog.d("IM","getGroupInfo: fail");
            }
        });
    }

    /**
     * Copies the server's updateon value from a setting reply into the cached group's
     * GroupSettings and saves it. Nothing happens when the key is absent or the group is not
     * cached, and malformed JSON is logged, not thrown. The group's settings must be non-null,
     * which createGroup and getGroupInfo ensure for the groups they load.
     */
    public static void updateGroupSettingTime(final Context context, final String groupId, final String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("updateon")) {
                IMGroup group = SOSApplication.getInstance().getGroupMap().get(groupId);
                if (group != null) {
                    GroupSettings groupSettings = group.getGroup_info();
                    // Only the time comes from the server; the setting flag itself was already
                    // changed locally by GroupSettings before the request.
                    groupSettings.setUpdateon(object.getLong("updateon"));
                    IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
                    dao.updateGroupSettings(groupSettings);
                }
            }
        } catch (JSONException e) {
            HLog.e("IM", "updateGroupSettingTime: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Sends the pin state, 1 or -1 as GroupSettings.switchTop passes it; on success the reply's
     * timestamp is stored, on failure only a log line is written and the local flag stays as the
     * caller set it.
     */
    public static void setTopGroup(final Context context, final String groupId, int top) {
        final String id = groupId;
        JsonObject object = new JsonObject();
        object.addProperty("loginId", PersistentSharedConfig.AccountInfo.getImLoginId());
        object.addProperty("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
        object.addProperty("imGroupId", groupId);
        object.addProperty("state",top);
        RequestParams params = new RequestParams();
        params.put("userImReqStr", object.toString());
        AsyncHttpClient client = SOSApplication.getGlobalImHttpClient();
        client.post(context, Config.getTopGroup(), params, new TalnodexHttpResponseHandler() {

            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                GroupOperationHandler.updateGroupSettingTime(context,id,response);
                HLog.d("IM", "setTopGroup success");
            }

            @Override
            public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
                HLog.d("IM", "setTopGroup fail");
            }
        });
    }
    /**
     * Same flow as setTopGroup, for the do-not-disturb state.
     */
    public static void setNoDisturbGroup(final Context context, final String groupId, int disturb) {
        final String id = groupId;
        JsonObject object = new JsonObject();
        object.addProperty("loginId", PersistentSharedConfig.AccountInfo.getImLoginId());
        object.addProperty("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
        object.addProperty("imGroupId", groupId);
        object.addProperty("state", disturb);
        RequestParams params = new RequestParams();
        params.put("userImReqStr", object.toString());
        AsyncHttpClient client = SOSApplication.getGlobalImHttpClient();
        client.post(context, Config.getNoDisturbingGroup(), params, new TalnodexHttpResponseHandler() {

            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                GroupOperationHandler.updateGroupSettingTime(context,id,response);
                HLog.d("IM", "setNoDisturbGroup success");
            }

            @Override
            public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
                HLog.d("IM", "setNoDisturbGroup fail");
            }
        });
    }
    /**
     * Same flow as setTopGroup, for the receive work state.
     */
    public static void setReceiveWorkState(final Context context, final String groupId, int show) {
        final String id = groupId;
        JsonObject object = new JsonObject();
        object.addProperty("loginId", PersistentSharedConfig.AccountInfo.getImLoginId());
        object.addProperty("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
        object.addProperty("imGroupId", groupId);
        object.addProperty("state", show);
        RequestParams params = new RequestParams();
        params.put("userImReqStr", object.toString());
        AsyncHttpClient client = SOSApplication.getGlobalImHttpClient();
        client.post(context,Config.getReceiveWorkState(), params, new TalnodexHttpResponseHandler() {

            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                GroupOperationHandler.updateGroupSettingTime(context,id,response);
                HLog.d("IM", "save receive work state success");
            }

            @Override
            public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
                HLog.d("IM", "save receive work state fail");
            }
        });
    }

    /**
     * Same flow as setTopGroup, for showing member names.
     */
    public static void setIsShowGroupMemberName(final Context context, final String groupId, int show) {
        final String id = groupId;
        JsonObject object = new JsonObject();
        object.addProperty("loginId", PersistentSharedConfig.AccountInfo.getImLoginId());
        object.addProperty("entCode", PersistentSharedConfig.AccountInfo.getEntCode());
        object.addProperty("imGroupId", groupId);
        object.addProperty("state", show);
        RequestParams params = new RequestParams();
        params.put("userImReqStr", object.toString());
        AsyncHttpClient client = SOSApplication.getGlobalImHttpClient();
        client.post(context,Config.getIsShowGroupMemberName(), params, new TalnodexHttpResponseHandler() {

            @Override
            public void onSuccess(int status, Header[] headers, String response) {
                GroupOperationHandler.updateGroupSettingTime(context,id,response);
                HLog.d("IM", "setIsShowGroupMemberName success");
            }

            @Override
            public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
                HLog.d("IM", "setIsShowGroupMemberName fail");
            }
        });
    }


    /**
     * Removes each comma-separated id in members from list as a whole entry. A comma is prefixed
     * so the first entry also has one before it, and substring(1) drops it again. Example: list
     * "ab,b," and members "b" give ",ab,b,"; replacing ",b," leaves ",ab,", so the result is
     * "ab,", with ab untouched. An entry without a trailing comma cannot match, so "a,b" minus "b"
     * stays "a,b".
     */
    private static String removeMemberIds(String list, String members) {
        String s = "," + list;
        for (String id : members.split(",")) {
            // Empty pieces from doubled or trailing commas are skipped, so an empty id never
            // triggers a replacement.
            if (!id.isEmpty()) {
                s = s.replace("," + id + ",", ",");
            }
        }
        return s.substring(1);
    }

    /**
     * Lets getGroupInfo callers learn the outcome: onSuccess runs once the map holds the fetched
     * group, onFail after an HTTP failure.
     */
    public interface Callback {
        void onSuccess();

        void onFail();
    }
}
