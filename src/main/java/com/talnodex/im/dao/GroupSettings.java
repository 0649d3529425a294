/*
 * Holds one group's local chat settings (pin, do-not-disturb, member-name display, receive work
 * state and the is_delete flag) as a database row through xUtils column annotations and as a
 * Parcelable. The switch methods send the new state to the server through GroupOperationHandler,
 * then change the field and save the row through IMGroup.GroupDao at once, without waiting for the
 * reply. When the reply arrives, GroupOperationHandler.updateGroupSettingTime writes the server's
 * updateon into the cached group's settings.
 */
package com.talnodex.im.dao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talnodex.log.HLog;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class GroupSettings implements Parcelable{

    /**
     * Row key for the xUtils database layer; im_group_id below links the row to its group.
     */
    @Id
    private int _id;
    @Column(column = "im_group_Id")
    public String im_group_id;

    @Column(column = "is_top")
    @NoAutoIncrement
    public boolean is_top ;

    /**
     * Local time of the last pin change, set by switchTop, unlike updateon, which holds server
     * time.
     */
    @Column(column = "top_updateon")
    @NoAutoIncrement
    public long top_updateon;

    @Column(column = "is_nodisturbing")
    @NoAutoIncrement
    public boolean is_nodisturbing ;

    @Column(column = "is_show_group_memuser_name")
    @NoAutoIncrement
    public boolean is_show_group_memuser_name ;

    @Column(column = "receive_work_state")
    @NoAutoIncrement
    public boolean receive_work_state;

    /**
     * Server time from the last setting reply, written by
     * GroupOperationHandler.updateGroupSettingTime.
     */
    @Column(column = "updateon")
    @NoAutoIncrement
    public long updateon ;

    @Column(column = "is_delete")
    @NoAutoIncrement
    public boolean is_delete;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getIm_group_id() {
        return im_group_id;
    }

    public void setIm_group_id(String im_group_id) {
        this.im_group_id = im_group_id;
    }

    public boolean isIs_top() {
        return is_top;
    }

    public void setIs_top(boolean is_top) {
        this.is_top = is_top;
    }

    public long getTop_updateon() {
        return top_updateon;
    }

    public void setTop_updateon(long top_updateon) {
        this.top_updateon = top_updateon;
    }

    public boolean isIs_nodisturbing() {
        return is_nodisturbing;
    }

    public void setIs_nodisturbing(boolean is_nodisturbing) {
        this.is_nodisturbing = is_nodisturbing;
    }

    public boolean isIs_show_group_memuser_name() {
        return is_show_group_memuser_name;
    }

    public void setIs_show_group_memuser_name(boolean is_show_group_memuser_name) {
        this.is_show_group_memuser_name = is_show_group_memuser_name;
    }

    public void setReceive_work_state(boolean receive_work_state) {
        this.receive_work_state = receive_work_state;
    }

    public boolean isReceive_work_state() {
        return receive_work_state;
    }

    public void setUpdateon(long updateon) {
        this.updateon = updateon;
    }

    public long getUpdateon() {
        return updateon;
    }

    public boolean is_delete() {
        return is_delete;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order field for field; each boolean
        // goes as one byte, 1 for true.
        dest.writeInt(this._id);
        dest.writeString(this.im_group_id);
        dest.writeByte(is_top ? (byte) 1 : (byte) 0);
        dest.writeLong(this.top_updateon);
        dest.writeByte(is_nodisturbing ? (byte) 1 : (byte) 0);
        dest.writeByte(is_show_group_memuser_name ? (byte) 1 : (byte) 0);
        dest.writeByte(this.receive_work_state ? (byte) 1 : (byte) 0);
        dest.writeLong(this.updateon);
        dest.writeByte(is_delete ? (byte) 1 : (byte) 0);
    }

    /**
     * Defaults used when the server sends no settings: member names shown and work state received,
     * not pinned, not muted, not deleted.
     */
    public GroupSettings() {
        this.is_show_group_memuser_name = true;
        this.is_nodisturbing = false;
        this.is_top = false;
        this.receive_work_state = true;
        this.is_delete = false;
    }

    public GroupSettings(String imgroupid){
        this();
        this.im_group_id = imgroupid;
    }

    /**
     * Reads in exactly the order writeToParcel writes; any byte other than 0 reads as true.
     */
    private GroupSettings(Parcel in) {
        this._id = in.readInt();
        this.im_group_id = in.readString();
        this.is_top = in.readByte() != 0;
        this.top_updateon = in.readLong();
        this.is_nodisturbing = in.readByte() != 0;
        this.is_show_group_memuser_name = in.readByte() != 0;
        this.receive_work_state = in.readByte() != 0;
        this.updateon = in.readLong();
        this.is_delete = in.readByte() != 0;
    }

    public static final Creator<GroupSettings> CREATOR = new Creator<GroupSettings>() {
        @Override
        public GroupSettings createFromParcel(Parcel source) {
            return new GroupSettings(source);
        }

        @Override
        public GroupSettings[] newArray(int size) {
            return new GroupSettings[size];
        }
    };

    /**
     * Does nothing when the flag is unchanged, so no request is sent. Pinning also clears
     * is_delete, and top_updateon records the local time of the change.
     */
    public void switchTop(Context context, boolean topFlag) {
        if (topFlag != this.isIs_top()) {
            GroupOperationHandler.setTopGroup(context, this.getIm_group_id(), topFlag ? 1 : -1);
            this.setIs_top(topFlag);
            if (topFlag) {
                setIs_delete(false);
            }
            this.setTop_updateon(System.currentTimeMillis());
            IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
            dao.updateGroupSettings(this);
        }
    }

    /**
     * Unlike switchTop, this switch and the two after it send and save even when the value is
     * unchanged; do-not-disturb maps true to -1 and false to 1, the reverse of the other switches.
     */
    public void switchNodisturb(Context context, boolean isdisturb) {
        GroupOperationHandler.setNoDisturbGroup(context, this.getIm_group_id(), isdisturb ? -1 : 1);
        this.setIs_nodisturbing(isdisturb);
        IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
        dao.updateGroupSettings(this);
    }

    public void switchShowName(Context context, boolean show) {
        GroupOperationHandler.setIsShowGroupMemberName(context, this.getIm_group_id(), show ? 1 : -1);
        this.setIs_show_group_memuser_name(show);
        IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
        dao.updateGroupSettings(this);
    }

    public void switchReceiveWorkState(Context context, boolean show) {
        HLog.d("IM", "receive work state: " + show);
        GroupOperationHandler.setReceiveWorkState(context, this.getIm_group_id(), show ? 1 : -1);
        this.setReceive_work_state(show);
        IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
        dao.updateGroupSettings(this);
    }

    /**
     * Changes only the local flag and row; no server request is made, and nothing is written when
     * the value is unchanged.
     */
    public void switchDelete(Context context, boolean delete) {
        if (delete != this.is_delete()) {
            this.setIs_delete(delete);
            IMGroup.GroupDao dao = new IMGroup.GroupDao(context);
            dao.updateGroupSettings(this);
        }
    }
}
