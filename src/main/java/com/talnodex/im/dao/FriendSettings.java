/*
 * Row model for one user's per-friend settings, mapped by xUtils annotations to a table keyed by
 * an int id. It stores the friend's loginId, which must not be null, whether that friend is pinned
 * to the top, and a long top_updateon value. Plain getters and setters expose each field.
 */
package com.talnodex.im.dao;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.NotNull;

/**
 * 好友个人设置
 */
public class FriendSettings {
    @Id
    private int _id;
    /**
     * Not null at the database level, so a row saved without setting loginId is rejected by
     * xUtils.
     */
    @Column(column = "loginId")
    @NotNull
    private String loginId;

    @Column
    @NoAutoIncrement
    boolean is_top;

    @Column
    @NoAutoIncrement
    long top_updateon;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public boolean is_top() {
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
}
