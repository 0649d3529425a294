/*
 * Holds one request record as text fields plus two lists, and makes it Parcelable so it can be
 * written to an Android Parcel and rebuilt from one. The getters and setters read and replace each
 * field directly, with no checks or conversion, so counts and times stay as text. writeToParcel
 * and CREATOR.createFromParcel must handle the fields in exactly the same order, because a Parcel
 * stores values without names. The list field carries ApproveBean entries, and ApproveBean's own
 * Parcelable code decides how each entry is packed.
 */
package com.talnodex.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ApplyBean implements Parcelable {

    /**
     * employee_code : 请假人Code
     * code : 请假单Code ，自动生成
     * type : Leave_Permit_Enturst 请假，出差，外勤，外出，调休
     * flow : 是否走流程
     * start_time : 开始时间
     * end_time : 结束时间
     * reason : 请假事由
     * out_address : 外勤地点
     * out_day_num : 天数
     * out_hour_num : 小时
     * photo : 图片
     * entCode : 开启流程标志
     * deviceId : 设备ID
     * leave_type : 请假类型(1=事假；2=年假;3=病假;4=补休;5=调休
     * id : 主键
     * createon : 创建日期
     * createby : 创建者
     * updateon : 最后修改日期
     * updateby : 最后修改者
     */

    private String employee_code;
    private String code;
    private String type;
    private String flow;
    private String start_time;
    private String end_time;
    private String reason;
    private String out_address;
    private String out_day_num;
    private String out_hour_num;
    private String photo;
    private String entCode;
    private String deviceId;
    private String leave_type;
    private String id;
    private String flow_state;
    private String createon;
    private String createby;
    private String updateon;
    private String updateby;
    /**
     * Public as well as exposed through a getter and setter, so it can be changed without going
     * through setEmployeeName; it is packed last in the parcel, after nameList.
     */
    public String employeeName;
    /**
     * Entries are written with writeTypedList and rebuilt through ApproveBean.CREATOR, so any
     * change to how ApproveBean packs itself also changes this bean's parcel layout.
     */
    private ArrayList<ApproveBean> list;
    private String name;
    private ArrayList<String> nameList;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOut_address() {
        return out_address;
    }

    public void setOut_address(String out_address) {
        this.out_address = out_address;
    }

    public String getOut_day_num() {
        return out_day_num;
    }

    public void setOut_day_num(String out_day_num) {
        this.out_day_num = out_day_num;
    }

    public String getOut_hour_num() {
        return out_hour_num;
    }

    public void setOut_hour_num(String out_hour_num) {
        this.out_hour_num = out_hour_num;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEntCode() {
        return entCode;
    }

    public void setEntCode(String entCode) {
        this.entCode = entCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLeave_type() {
        return leave_type;
    }

    public void setLeave_type(String leave_type) {
        this.leave_type = leave_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFlow_state() {
        return flow_state;
    }

    public void setFlow_state(String flow_state) {
        this.flow_state = flow_state;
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

    /**
     * Returns 0 because the packed values are only strings, a string list and ApproveBean entries,
     * with no file descriptors to flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<ApproveBean> getList() {
        return list;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getList.
     */
    public void setList(ArrayList<ApproveBean> list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getNameList() {
        return nameList;
    }

    /**
     * Like setList, the passed list is kept by reference, not copied.
     */
    public void setNameList(ArrayList<String> nameList) {
        this.nameList = nameList;
    }

    /**
     * Writes the twenty text fields first, then list, name, nameList and employeeName, and
     * createFromParcel reads them back in this same sequence. Adding a write anywhere here without
     * a matching read at the same position shifts every later value: one extra writeString before
     * name, with no matching read, would leave name holding the extra value and every later read
     * one slot behind.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.employee_code);
        dest.writeString(this.code);
        dest.writeString(this.type);
        dest.writeString(this.flow);
        dest.writeString(this.start_time);
        dest.writeString(this.end_time);
        dest.writeString(this.reason);
        dest.writeString(this.out_address);
        dest.writeString(this.out_day_num);
        dest.writeString(this.out_hour_num);
        dest.writeString(this.photo);
        dest.writeString(this.entCode);
        dest.writeString(this.deviceId);
        dest.writeString(this.leave_type);
        dest.writeString(this.id);
        dest.writeString(this.flow_state);
        dest.writeString(this.createon);
        dest.writeString(this.createby);
        dest.writeString(this.updateon);
        dest.writeString(this.updateby);
        // Uses the typed list form, which writes no class names, so the reader must supply
        // ApproveBean.CREATOR, as createFromParcel does.
        dest.writeTypedList(list);
        dest.writeString(this.name);
        dest.writeStringList(this.nameList);
        // employeeName is packed last even though it is declared earlier; keep it last both here
        // and in createFromParcel.
        dest.writeString(this.employeeName);
    }

    /**
     * The no-arg constructor leaves every field null; createFromParcel starts from it and fills
     * the fields directly instead of through the setters.
     */
    public ApplyBean() {
    }

    /**
     * Android's Parcel code finds this public static field to rebuild ApplyBean instances, as the
     * Parcelable contract requires.
     */
    public static final Creator<ApplyBean> CREATOR = new Creator<ApplyBean>() {
        @Override
        public ApplyBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for unpacking arrays of
            // this type.
            return new ApplyBean[size];
        }

        @Override
        public ApplyBean createFromParcel(Parcel source) {
            ApplyBean bean = new ApplyBean();
            bean.employee_code = source.readString();
            bean.code = source.readString();
            bean.type = source.readString();
            bean.flow = source.readString();
            bean.start_time = source.readString();
            bean.end_time = source.readString();
            bean.reason = source.readString();
            bean.out_address = source.readString();
            bean.out_day_num = source.readString();
            bean.out_hour_num = source.readString();
            bean.photo = source.readString();
            bean.entCode = source.readString();
            bean.deviceId = source.readString();
            bean.leave_type = source.readString();
            bean.id = source.readString();
            bean.flow_state = source.readString();
            bean.createon = source.readString();
            bean.createby = source.readString();
            bean.updateon = source.readString();
            bean.updateby = source.readString();
            // A fresh list is created and then filled by readTypedList, so on a bean rebuilt here
            // the list field holds a new ArrayList rather than null.
            ArrayList<ApproveBean> lists = new ArrayList<>();
            source.readTypedList(lists, ApproveBean.CREATOR);
            bean.list = lists;
            bean.name = source.readString();
            // nameList likewise gets its own new ArrayList, so the rebuilt bean never shares list
            // objects with the bean that was written.
            ArrayList<String> arrayList = new ArrayList<>();
            source.readStringList(arrayList);
            bean.nameList = arrayList;
            // Read last to mirror the final writeString in writeToParcel.
            bean.employeeName = source.readString();
            return bean;
        }
    };
}
