/*
 * Parcelable holder for a group edit request: the acting user's loginId and entCode, the group's
 * name and id, member lists to add and remove, and an int flag named isUpdateMember. It lets one
 * request travel through an Intent or Bundle between Android components. The request is either
 * built in full through the seven-argument constructor or field by field through the no-argument
 * one and the setters. It is rebuilt from a Parcel in the same field order it was written.
 */
package com.talnodex.im.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupOperation implements Parcelable {

    private String loginId;
    private String entCode;
    private String groupName;
    private String groupId;
    /**
     * Both member lists are single strings passed through unchanged; nothing here parses or checks
     * their format, and either may be null.
     */
    private String addMembers;
    private String removeMembers;
    /**
     * Carried as an int rather than a boolean; no value is checked or interpreted in this class.
     */
    private int isUpdateMember;

    public GroupOperation(String loginId, String entCode, String groupName, String groupId, String addMembers, String removeMembers, int isUpdateMember) {
        this.loginId = loginId;
        this.entCode = entCode;
        this.groupName = groupName;
        this.groupId = groupId;
        this.addMembers = addMembers;
        this.removeMembers = removeMembers;
        this.isUpdateMember = isUpdateMember;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getEntCode() {
        return entCode;
    }

    public void setEntCode(String entCode) {
        this.entCode = entCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAddMembers() {
        return addMembers;
    }

    public void setAddMembers(String addMembers) {
        this.addMembers = addMembers;
    }

    public String getRemoveMembers() {
        return removeMembers;
    }

    public void setRemoveMembers(String removeMembers) {
        this.removeMembers = removeMembers;
    }

    public int getIsUpdateMember() {
        return isUpdateMember;
    }

    public void setIsUpdateMember(int isUpdateMember) {
        this.isUpdateMember = isUpdateMember;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six strings and then the int must be written in exactly the order the Parcel
        // constructor reads them. A change to one side alone shifts every later field, for example
        // putting groupId into groupName.
        dest.writeString(this.loginId);
        dest.writeString(this.entCode);
        dest.writeString(this.groupName);
        dest.writeString(this.groupId);
        dest.writeString(this.addMembers);
        dest.writeString(this.removeMembers);
        dest.writeInt(this.isUpdateMember);
    }

    /**
     * Leaves every string null and isUpdateMember 0 until the setters run; writeString accepts
     * null, so such an object still parcels.
     */
    public GroupOperation() {
    }

    private GroupOperation(Parcel in) {
        this.loginId = in.readString();
        this.entCode = in.readString();
        this.groupName = in.readString();
        this.groupId = in.readString();
        this.addMembers = in.readString();
        this.removeMembers = in.readString();
        this.isUpdateMember = in.readInt();
    }

    /**
     * Required by Android to rebuild instances from a Parcel; it delegates to the private
     * constructor.
     */
    public static final Creator<GroupOperation> CREATOR = new Creator<GroupOperation>() {
        @Override
        public GroupOperation createFromParcel(Parcel source) {
            return new GroupOperation(source);
        }

        @Override
        public GroupOperation[] newArray(int size) {
            return new GroupOperation[size];
        }
    };
}
