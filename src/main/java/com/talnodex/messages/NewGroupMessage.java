/*
 * Pairs a group id with a group name; both are final and are set only by the constructor.
 */
package com.talnodex.messages;

public class NewGroupMessage {
    private final String GroupId;
    private final String GroupName;

    public NewGroupMessage(String GroupId,String GroupName){
        this.GroupId=GroupId;
        this.GroupName=GroupName;
    }
    public String getGroupId() {
        return GroupId;
    }

    public String getGroupName() {
        return GroupName;
    }

}
