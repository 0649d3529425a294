/*
 * Carries the report filter choices, namely display style, time range, department, chosen staff
 * and customer levels, and passes them between components as a Parcel. The three constructors fill
 * different subsets. The six-argument one sets style, time, department and the two flags, and the
 * seven-argument one also sets a customer level. The two-argument one sets only time and level,
 * leaving everything else null or false. The lists, selfOrganization and customerVisitConut are
 * assigned by callers after construction.
 */
package com.talnodex.report.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnodex.exreport.dao.Organization;
import com.talnodex.report.model.CustomerLevel;

import java.util.ArrayList;

/**
 * 360报表设置的筛选序列化
 *
 */
public class ReportSift implements Parcelable {

	/**
	 * 报表样式-表格
	 */
	public static final String FORM = "form";

	/**
	 * 报表样式-柱状形式
	 */
	public static final String BAR = "bar";

	/**
	 * 日期-今日
	 */
	public static final String TODAY = "今日";

	/**
	 * 日期-昨日
	 */
	public static final String YEST = "昨日";

	/**
	 * 日期-本周
	 */
	public static final String WEEK = "本周";

	/**
	 * 日期-本月
	 */
	public static final String MONTH = "本月";

	/**
	 * 选中的样式
	 */
	public String type;

	/**
	 * 选中的时间
	 */
	public String time;

	/**
	 * 选中的部门显示名称
	 */
	public String department;

	/**
	 * 选中的部门code
	 */
	public String code;

	/**
	 * 是否只显示公司人员
	 */
	public boolean isOwner;

	/**
	 * 点击的部门项
	 */
	public Organization selfOrganization;

	/**
	 * 选中的员工
	 */
	public ArrayList<Organization> organizationsList;

	/**
	 * 选中的部门是否需要需要显示人员操作
	 */
	public boolean isDept;

	/**
	 * 客户等级
	 */
	public String customerlevel;

	/**
	 * 选中的客户等级
	 */
	public ArrayList<CustomerLevel> customerlevels;

	/**
	 * 客户拜访数（客户拜访-首页）
	 */
	public String customerVisitConut;

	/**
	 * 构造函数
	 */
	public ReportSift(String type, String time, String department, String code,
			boolean isOwner, boolean isDept) {
		this.type = type;
		this.time = time;
		this.department = department;
		this.code = code;
		this.isOwner = isOwner;
		this.isDept = isDept;
	}

	/**
	 * 构造函数 - 带客户等级
	 */
	public ReportSift(String type, String time, String department, String code,
			boolean isOwner, boolean isDept, String level) {
		this.type = type;
		this.time = time;
		this.department = department;
		this.code = code;
		this.isOwner = isOwner;
		this.isDept = isDept;
		this.customerlevel = level;
	}

	/**
	 * 构造函数 - 客户等级报表
	 */
	public ReportSift(String time, String level) {
		this.time = time;
		this.customerlevel = level;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeString(this.time);
		dest.writeString(this.department);
		dest.writeString(this.code);
		// Each boolean goes into the Parcel as one byte, 1 for true and 0 for false, and reads
		// back as true for any non-zero byte.
		dest.writeByte(isOwner ? (byte) 1 : (byte) 0);
		// The field order here must match the Parcel constructor exactly; selfOrganization is
		// written with its class name so that readParcelable can rebuild it, and a null value
		// reads back as null.
		dest.writeParcelable(this.selfOrganization, 0);
		// A null list is written so that createTypedArrayList returns null for it, while an empty
		// list comes back as a new empty list.
		dest.writeTypedList(organizationsList);
		dest.writeByte((byte) (isDept ? 1 : 0));
		dest.writeString(this.customerlevel);
		dest.writeTypedList(this.customerlevels);
		dest.writeString(this.customerVisitConut);
	}

	/**
	 * Reads the fields in the same sequence writeToParcel wrote them: the strings, the owner byte,
	 * the nested record, the staff list, the dept byte, the level string, the level list and the
	 * visit count.
	 */
	protected ReportSift(Parcel in) {
		this.type = in.readString();
		this.time = in.readString();
		this.department = in.readString();
		this.code = in.readString();
		this.isOwner = in.readByte() != 0;
		this.selfOrganization = in
				.readParcelable(Organization.class.getClassLoader());
		this.organizationsList = in
				.createTypedArrayList(Organization.CREATOR);
		this.isDept = in.readByte() != 0;
		this.customerlevel = in.readString();
		this.customerlevels = in.createTypedArrayList(CustomerLevel.CREATOR);
		this.customerVisitConut = in.readString();
	}

	public static final Creator<ReportSift> CREATOR = new Creator<ReportSift>() {
		public ReportSift createFromParcel(Parcel source) {
			return new ReportSift(source);
		}

		public ReportSift[] newArray(int size) {
			return new ReportSift[size];
		}
	};
}
