package com.talnodex.im.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;
import com.talnodex.user.IMUser;
import com.talnodex.util.db.DaoConfigFactory;
import com.talnodex.util.json.JSONArray;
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One IM group per row of im_group_info, as the server sends it (im/initImInfo groups, group
 * create and group info answers, parsed with Gson by these field names). Members are IM login ids
 * in two comma-terminated lists: fixed members and non-fixed members (the ones that can be
 * removed). The settings (group_info) and the owner list are stored in their own tables, keyed by
 * im_group_Id. The same object also serves as an IMUser entry in contact lists.
 */
@Table(name = "im_group_info")
public class IMGroup implements IMUser {

    // 默认群名, 显示时以成员名代替
    private static final String DEFAULT_GROUP_NAME = "群聊";

    @Id
    private int id;

    // 环信群ID
    @Column(column = "im_group_Id")
    @NotNull
    private String im_group_Id;

    // 群名称
    @Column(column = "group_name")
    private String group_name;

    // 群头像
    @Column(column = "group_image")
    private String group_image;

    // 群描述
    @Column(column = "group_desc")
    private String desc;

    // 0 自建群, 其他为系统默认群 (2 为直属群)
    @Column(column = "type")
    private int type;

    // 固定成员, 逗号结尾
    @Column(column = "members")
    private String members = "";

    // 非固定成员 (可移除), 逗号结尾
    @Column(column = "non_fixed_members")
    private String non_fixed_members = "";

    @Column(column = "createon")
    private long createon;

    @Column(column = "updateon")
    private long updateon;

    @Transient
    private GroupSettings group_info;

    @Transient
    private List<IMGroupInfo> ownerList;

    @Transient
    private String sortLetter;

    public IMGroup() {
    }

    public String getIm_group_Id() {
        return im_group_Id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getType() {
        return type;
    }

    /**
     * 系统默认群 (非自建群): no delete item in the chat list, no rename, no member changes.
     */
    public boolean isDefaultGroup() {
        return type != 0;
    }

    public String getMembers() {
        return members == null ? "" : members;
    }

    public String getNon_fixed_members() {
        return non_fixed_members == null ? "" : non_fixed_members;
    }

    public void setNon_fixed_members(String non_fixed_members) {
        this.non_fixed_members = non_fixed_members;
    }

    public long getCreateon() {
        return createon;
    }

    public void setUpdateon(long updateon) {
        this.updateon = updateon;
    }

    public GroupSettings getGroup_info() {
        return group_info;
    }

    public void setGroup_info(GroupSettings group_info) {
        this.group_info = group_info;
    }

    public List<IMGroupInfo> getOwnerList() {
        return ownerList;
    }

    /**
     * Fixed members first, then non-fixed ones, each id once.
     */
    private Set<String> getMemberIds() {
        Set<String> ids = new LinkedHashSet<String>();
        for (String id : (getMembers() + "," + getNon_fixed_members()).split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /**
     * The members that are friends of the current user, in member order.
     */
    public Set<IMFriend> getMemberSet() {
        Set<IMFriend> result = new LinkedHashSet<IMFriend>();
        Map<String, IMFriend> friendMap = SOSApplication.getInstance().getFriendMap();
        for (String id : getMemberIds()) {
            IMFriend friend = friendMap.get(id);
            if (friend != null) {
                result.add(friend);
            }
        }
        return result;
    }

    /**
     * The ids of all members but the current user.
     */
    public JSONArray getOtherMembersJsonArray() {
        JSONArray array = new JSONArray();
        String self = PersistentSharedConfig.AccountInfo.getImLoginId();
        for (String id : getMemberIds()) {
            if (!id.equals(self)) {
                array.put(id);
            }
        }
        return array;
    }

    /**
     * 未命名的群以成员名称显示, e.g. "张三、李四"; without known members, the group name.
     */
    public String getDefaultName() {
        StringBuilder name = new StringBuilder();
        for (IMFriend friend : getMemberSet()) {
            if (name.length() > 0) {
                name.append("、");
            }
            name.append(friend.getName());
        }
        return name.length() > 0 ? name.toString() : group_name;
    }

    @Override
    public String getName() {
        return DEFAULT_GROUP_NAME.equals(group_name) ? getDefaultName() : group_name;
    }

    @Override
    public String getIcon() {
        return group_image;
    }

    @Override
    public int getClassification() {
        return 1;
    }

    @Override
    public String getSummary() {
        return desc;
    }

    /**
     * The IM group id is the key in maps and settings.
     */
    @Override
    public String getKey() {
        return getIm_group_Id();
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
        return TextUtils.isEmpty(sortLetter) ? 0 : sortLetter.toUpperCase().charAt(0);
    }

    @Override
    public String toString() {
        return "IMGroup [im_group_Id=" + im_group_Id + ", group_name=" + group_name + ", type=" + type + ", members="
                + members + ", non_fixed_members=" + non_fixed_members + "]";
    }

    /**
     * Groups of the IM database (Config.getDbNameIm). Methods log DbException and report failure
     * through a false or null result.
     */
    public static class GroupDao {
        private static final String TAG = "GroupDao";
        private static final String GROUP_ID_COLUMN = "im_group_Id";

        private DbUtils mDbUtils;

        public GroupDao(Context context) {
            Context appContext = context.getApplicationContext();
            DbUtils.DaoConfig config = DaoConfigFactory.createDaoConfigByName(appContext, Config.getDbNameIm(context));
            mDbUtils = DbUtils.create(config);
        }

        /**
         * Writes the group over the stored row with its id (or adds it), then its settings and owner
         * list.
         */
        public boolean saveOrUpdategroup(IMGroup group) {
            try {
                IMGroup stored = mDbUtils.findFirst(Selector.from(IMGroup.class).where(GROUP_ID_COLUMN, "=",
                        group.getIm_group_Id()));
                group.id = stored != null ? stored.id : 0;
                mDbUtils.saveOrUpdate(group);
                if (group.getGroup_info() != null) {
                    if (group.getGroup_info().getIm_group_id() == null) {
                        group.getGroup_info().setIm_group_id(group.getIm_group_Id());
                    }
                    saveSettings(group.getGroup_info());
                }
                mDbUtils.delete(IMGroupInfo.class, WhereBuilder.b(GROUP_ID_COLUMN, "=", group.getIm_group_Id()));
                if (group.getOwnerList() != null) {
                    for (IMGroupInfo owner : group.getOwnerList()) {
                        owner.setId(0);
                        owner.setIm_group_Id(group.getIm_group_Id());
                    }
                    mDbUtils.saveAll(group.getOwnerList());
                }
                return true;
            } catch (DbException e) {
                HLog.i(TAG, "saveOrUpdategroup: " + Log.getStackTraceString(e));
                return false;
            }
        }

        /**
         * Rewrites only the group row, and only if the group is stored.
         */
        public boolean updateIfExist(IMGroup group) {
            try {
                IMGroup stored = mDbUtils.findFirst(Selector.from(IMGroup.class).where(GROUP_ID_COLUMN, "=",
                        group.getIm_group_Id()));
                if (stored == null) {
                    return false;
                }
                group.id = stored.id;
                mDbUtils.update(group);
                return true;
            } catch (DbException e) {
                HLog.i(TAG, "updateIfExist: " + Log.getStackTraceString(e));
                return false;
            }
        }

        public boolean updateGroupSettings(GroupSettings settings) {
            try {
                saveSettings(settings);
                return true;
            } catch (DbException e) {
                HLog.i(TAG, "updateGroupSettings: " + Log.getStackTraceString(e));
                return false;
            }
        }

        private void saveSettings(GroupSettings settings) throws DbException {
            GroupSettings stored = mDbUtils.findFirst(Selector.from(GroupSettings.class).where(GROUP_ID_COLUMN, "=",
                    settings.getIm_group_id()));
            settings.set_id(stored != null ? stored.get_id() : 0);
            mDbUtils.saveOrUpdate(settings);
        }

        /**
         * Removes the group with its settings and owner list.
         */
        public boolean deleteGroup(String groupId) {
            try {
                mDbUtils.delete(IMGroup.class, WhereBuilder.b(GROUP_ID_COLUMN, "=", groupId));
                mDbUtils.delete(GroupSettings.class, WhereBuilder.b(GROUP_ID_COLUMN, "=", groupId));
                mDbUtils.delete(IMGroupInfo.class, WhereBuilder.b(GROUP_ID_COLUMN, "=", groupId));
                return true;
            } catch (DbException e) {
                HLog.i(TAG, "deleteGroup: " + Log.getStackTraceString(e));
                return false;
            }
        }

        /**
         * The stored group with this IM id, with its settings and owner list, or null.
         */
        public IMGroup getgroupByLoginId(String groupId) {
            try {
                IMGroup group = mDbUtils.findFirst(Selector.from(IMGroup.class).where(GROUP_ID_COLUMN, "=", groupId));
                if (group != null) {
                    attach(group);
                }
                return group;
            } catch (DbException e) {
                HLog.i(TAG, "getgroupByLoginId: " + Log.getStackTraceString(e));
                return null;
            }
        }

        /**
         * All stored groups by IM id, each with its settings (defaults when none are stored) and
         * owner list. Empty when the query fails.
         */
        public Map<String, IMGroup> getAllgroupToMap() {
            Map<String, IMGroup> result = new LinkedHashMap<String, IMGroup>();
            try {
                List<IMGroup> groups = mDbUtils.findAll(IMGroup.class);
                if (groups != null) {
                    for (IMGroup group : groups) {
                        attach(group);
                        result.put(group.getIm_group_Id(), group);
                    }
                }
            } catch (DbException e) {
                HLog.i(TAG, "getAllgroupToMap: " + Log.getStackTraceString(e));
            }
            return result;
        }

        /**
         * Replaces the stored groups with the server's list. A group sent without settings keeps
         * the stored ones, or gets the defaults.
         */
        public Map<String, IMGroup> saveGroupJsonArray(JSONArray groupJsonArray) {
            Map<String, IMGroup> result = new LinkedHashMap<String, IMGroup>();
            Gson gson = new Gson();
            try {
                mDbUtils.delete(IMGroup.class, null);
                mDbUtils.delete(IMGroupInfo.class, null);
                for (int index = 0; index < groupJsonArray.length(); index++) {
                    IMGroup group = gson.fromJson(groupJsonArray.get(index).toString(), IMGroup.class);
                    if (group == null || TextUtils.isEmpty(group.getIm_group_Id())) {
                        HLog.i("IM", "group json has no group id: " + groupJsonArray.get(index));
                        continue;
                    }
                    if (group.getGroup_info() == null) {
                        GroupSettings settings = mDbUtils.findFirst(Selector.from(GroupSettings.class).where(
                                GROUP_ID_COLUMN, "=", group.getIm_group_Id()));
                        group.setGroup_info(settings != null ? settings : new GroupSettings(group.getIm_group_Id()));
                    }
                    saveOrUpdategroup(group);
                    result.put(group.getIm_group_Id(), group);
                }
            } catch (Exception e) {
                HLog.i("IM", "saveGroupJsonArray: " + Log.getStackTraceString(e));
            }
            return result;
        }

        private void attach(IMGroup group) throws DbException {
            GroupSettings settings = mDbUtils.findFirst(Selector.from(GroupSettings.class).where(GROUP_ID_COLUMN, "=",
                    group.getIm_group_Id()));
            group.setGroup_info(settings != null ? settings : new GroupSettings(group.getIm_group_Id()));
            List<IMGroupInfo> owners = mDbUtils.findAll(Selector.from(IMGroupInfo.class).where(GROUP_ID_COLUMN, "=",
                    group.getIm_group_Id()));
            group.ownerList = owners != null ? owners : new ArrayList<IMGroupInfo>();
        }
    }
}
