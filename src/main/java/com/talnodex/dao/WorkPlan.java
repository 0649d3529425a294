/*
 * Holds a WorkPlan: an int, a plan date string, two flags, a double duration and a list of
 * WorkPlanDetail tasks. It can be passed between Android components as a Parcelable. writeToParcel
 * and the private Parcel constructor must handle the fields in the same order, and CREATOR joins
 * the two when a parcel is read back.
 */
package com.talnodex.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 工作计划BEAN
 */
public class WorkPlan implements Parcelable{

    /*日期*/
    private int numberOfMonth;
    //编码
    private String planDate;
    //本月的数据
    private boolean isSameMonth;
    //当前日期
    private boolean isToday;

    /*任务*/
    //工时
    private double duration;
    //任务列表
    private List<WorkPlanDetail> planDetails = new ArrayList<WorkPlanDetail>();

    public WorkPlan() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Swapping two reads, for example
     * the two booleans, would put the isToday byte into isSameMonth with no error.
     */
    private WorkPlan(Parcel in) {
        this.numberOfMonth = in.readInt();
        this.planDate = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        this.isToday = in.readByte() != 0;
        this.isSameMonth = in.readByte() != 0;
        this.duration = in.readDouble();
        // readTypedList fills the list the field initializer already created, rebuilding each
        // entry through WorkPlanDetail.CREATOR.
        in.readTypedList(planDetails, WorkPlanDetail.CREATOR);
    }

    public int getNumberOfMonth() {
        return numberOfMonth;
    }

    public void setNumberOfMonth(int numberOfMonth) {
        this.numberOfMonth = numberOfMonth;
    }

    public String getPlanDate() {
        return planDate;
    }

    public void setPlanDate(String planDate) {
        this.planDate = planDate;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean isToDay) {
        this.isToday = isToDay;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public boolean isSameMonth() {
        return isSameMonth;
    }

    public void setSameMonth(boolean isSameMonth) {
        this.isSameMonth = isSameMonth;
    }

    public List<WorkPlanDetail> getPlanDetails() {
        return planDetails;
    }

    public void setPlanDetails(List<WorkPlanDetail> planDetails) {
        this.planDetails = planDetails;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor or other special
        // object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.numberOfMonth);
        dest.writeString(this.planDate);
        dest.writeByte((byte) (isToday ? 1 : 0));
        dest.writeByte((byte) (isSameMonth ? 1 : 0));
        dest.writeDouble(this.duration);
        dest.writeTypedList(planDetails);
    }

    public static final Parcelable.Creator<WorkPlan> CREATOR = new Parcelable.Creator<WorkPlan>() {
        @Override
        public WorkPlan createFromParcel(Parcel in) {
            return new WorkPlan(in);
        }

        @Override
        public WorkPlan[] newArray(int size) {
            return new WorkPlan[size];
        }
    };
}
