/*
 * Bundles a group id, a group name and a status int, all final and set once by the constructor,
 * with getters to read them.
 */
package com.talnodex.messages;

public class NewGroupMemberMessage {
    private final String GroupId;
    private final String GroupName;
    private final int Status;

    public NewGroupMemberMessage(String GroupId,String GroupName,int Status){
        this.GroupId=GroupId;
        this.GroupName=GroupName;
        this.Status=Status;
    }
    public String getGroupId() {
        return GroupId;
    }

    public String getGroupName() {
        return GroupName;
    }
    public int getStatus() {
        return Status;
    }
}
