/*
 * Holds one approval record as fourteen strings plus an int, and makes it Parcelable. Most fields
 * are public and also have getters and setters, so code can change them either way;
 * transfer_examine_code and mySelf are private and can be reached only through their accessors.
 * writeToParcel and CREATOR.createFromParcel handle the fourteen strings in the same order and
 * then the int, and ApplyBean relies on this layout when it packs its list of these beans.
 */
package com.talnodex.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class ApproveBean implements Parcelable {

    /**
     * id : 主键
     * code : 回复单Code ，自动生成
     * ent_code : 公司code
     * examine_code : 请假单 主表Code
     * state : true 同意   false  拒绝
     * remark : 说明
     * employee_code : 审核人Code
     * employeeName:审批人姓名，本地自己赋值
     * createon : 创建日期
     * createby : 创建者
     * updateon : 最后修改日期
     * updateby : 最后修改者
     * name:用来做已读化处理标识
     * transfer_examine_code:转发给的人 的code 多个  #_#  隔开
     */

    public String id;
    public String code;
    public String ent_code;
    public String examine_code;
    public String state;
    public String remark;
    public String employee_code;
    public String createon;
    public String createby;
    public String updateon;
    public String updateby;
    public String name;
    private String transfer_examine_code;
    /**
     * Packed after transfer_examine_code, not next to employee_code, so new fields must follow the
     * write order rather than the declaration order.
     */
    public String employeeName;
    /**1 我自己的审批  0 他人审批*/
    private int mySelf;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEnt_code() {
        return ent_code;
    }

    public void setEnt_code(String ent_code) {
        this.ent_code = ent_code;
    }

    public String getExamine_code() {
        return examine_code;
    }

    public void setExamine_code(String examine_code) {
        this.examine_code = examine_code;
    }

    /**
     * Returns the stored text as is; nothing in this class turns it into a boolean, so any true or
     * false check has to be made on the string.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEmployee_code() {
        return employee_code;
    }

    public void setEmployee_code(String employee_code) {
        this.employee_code = employee_code;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getCreateon() {
        return createon;
    }

    public void setCreateon(String createon) {
        this.createon = createon;
    }

    public String getCreateby() {
        return createby;
    }

    public void setCreateby(String createby) {
        this.createby = createby;
    }

    public String getUpdateon() {
        return updateon;
    }

    public void setUpdateon(String updateon) {
        this.updateon = updateon;
    }

    public String getUpdateby() {
        return updateby;
    }

    public void setUpdateby(String updateby) {
        this.updateby = updateby;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTransfer_examine_code() {
        return transfer_examine_code;
    }

    public void setTransfer_examine_code(String transfer_examine_code) {
        this.transfer_examine_code = transfer_examine_code;
    }

    /**
     * Returns 0 for a bean made with the no-arg constructor until setMySelf is called.
     */
    public int getMySelf() {
        return mySelf;
    }

    public void setMySelf(int mySelf) {
        this.mySelf = mySelf;
    }

    /**
     * Returns 0 because no file descriptors are among the packed values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings go out in field order from id to name, then transfer_examine_code and employeeName,
     * and finally mySelf as an int; createFromParcel must read them back in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.code);
        dest.writeString(this.ent_code);
        dest.writeString(this.examine_code);
        dest.writeString(this.state);
        dest.writeString(this.remark);
        dest.writeString(this.employee_code);
        dest.writeString(this.createon);
        dest.writeString(this.createby);
        dest.writeString(this.updateon);
        dest.writeString(this.updateby);
        dest.writeString(this.name);
        dest.writeString(this.transfer_examine_code);
        dest.writeString(this.employeeName);
        // The only non-string value, written as an int, so the reader must call readInt at this
        // exact position.
        dest.writeInt(this.mySelf);
    }

    /**
     * Leaves all strings null and mySelf at 0; createFromParcel starts from this and assigns the
     * fields directly.
     */
    public ApproveBean() {
    }

    /**
     * Used by Android to rebuild single beans, and passed by ApplyBean to readTypedList to rebuild
     * its list entries.
     */
    public static final Creator<ApproveBean> CREATOR = new Creator<ApproveBean>() {
        @Override
        public ApproveBean[] newArray(int size) {
            return new ApproveBean[size];
        }

        @Override
        public ApproveBean createFromParcel(Parcel source) {
            ApproveBean bean = new ApproveBean();
            bean.id = source.readString();
            bean.code = source.readString();
            bean.ent_code = source.readString();
            bean.examine_code = source.readString();
            bean.state = source.readString();
            bean.remark = source.readString();
            bean.employee_code = source.readString();
            bean.createon = source.readString();
            bean.createby = source.readString();
            bean.updateon = source.readString();
            bean.updateby = source.readString();
            bean.name = source.readString();
            bean.transfer_examine_code = source.readString();
            bean.employeeName = source.readString();
            // Read last, matching the final writeInt in writeToParcel.
            bean.mySelf = source.readInt();
            return bean;
        }
    };
}
