/*
 * Holds a group id and a status int, both final and set once by the constructor.
 */
package com.talnodex.messages;

public class RMGroupMemberMessage {
    private final String GroupId;
    private final int Status;

    public RMGroupMemberMessage(String GroupId,int Status){
        this.GroupId=GroupId;
        this.Status=Status;
    }
    public String getGroupId() {
        return GroupId;
    }

    public int getStatus() {
        return Status;
    }
}
