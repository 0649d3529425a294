/*
 * Carries a group id, a group name and a status int as a simple value object; the status-only
 * constructor leaves the id and name null.
 */
package com.talnodex.messages;

public class CreateGroupMessage {

    private  String GroupId;
    private  String GroupName;
    private  int Status;
    public CreateGroupMessage(String GroupId, String GroupName,int Status) {
        this.GroupId =GroupId;
        this.GroupName = GroupName;
        this.Status=Status;
    }
    public  CreateGroupMessage(int Status){
        this.Status=Status;
    }

    public int getStatus() {
        return Status;
    }

    public  String getGroupName(){
        return GroupName;
    }

    public  String getGroupId(){
        return  GroupId;
    }
}
