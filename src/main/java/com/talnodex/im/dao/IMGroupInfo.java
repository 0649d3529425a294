package com.talnodex.im.dao;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 群主/群管理员信息: one owner entry of a group, type 0 for the creator and 1 for a manager. It
 * comes with the group from the server (IMGroup.ownerList) and is stored by IMGroup.GroupDao, one
 * row per entry keyed by the group's IM id.
 */
public class IMGroupInfo {

    @Id
    private int id;

    @Column(column = "im_group_Id")
    private String im_group_Id;

    // 群主或管理员的IM账号
    @Column(column = "owner_id")
    private String owner_id;

    // 0 创建者, 1 管理员
    @Column(column = "type")
    private int type;

    public String getOwner_id() {
        return owner_id;
    }

    public int getType() {
        return type;
    }

    void setId(int id) {
        this.id = id;
    }

    void setIm_group_Id(String im_group_Id) {
        this.im_group_Id = im_group_Id;
    }
}
