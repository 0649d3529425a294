/*
 * Holds a group id, a group name and a status, fixed at construction because every field is final
 * and there are no setters.
 */
package com.talnodex.messages;

public class DestroyGroupMessage {
    private final String GroupId;
    private final String GroupName;
    private final int Status;

    public DestroyGroupMessage(String GroupId,String GroupName,int Status){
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
