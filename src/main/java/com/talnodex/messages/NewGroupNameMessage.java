/*
 * Holds a group id, a text value and a status int; the constructor stores its UpdateContent
 * argument as GroupName, which getGroupName returns.
 */
package com.talnodex.messages;

public class NewGroupNameMessage {
    private final String GroupId;
    private final String GroupName;
    private  int status;

    public NewGroupNameMessage(String GroupId,String UpdateContent,int status){
        this.GroupId=GroupId;
        this.GroupName=UpdateContent;
        this.status=status;
    }
    public int getStatus() {
        return status;
    }

    public String getGroupId() {
        return GroupId;
    }

    public String getGroupName() {
        return GroupName;
    }
}
