/*
 * Carries one customer record with contact, location and visit fields and a list of CusContacts,
 * and can be passed between Android components as a Parcelable. writeToParcel and the private
 * Parcel constructor, reached through CREATOR, must write and read the same fields in the same
 * order. Only part of the fields take part in that round trip, so the others come back null or
 * unset. setLatlonPoint parses a coordinate string into an integer Point, which is kept apart from
 * the raw coordinate string field.
 */
package com.talnodex.dao;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Customer implements Parcelable {
	private String address;
	private String contactName;
	private String contactTel;
	private Long createon;
	private String string16;
	private String string10;
	private String string19;
	private String city_code;
	private String county_code;
	private String string2;
	/**
	 * poiId and latlonPoint are public, so code can change them directly without going through the
	 * setters.
	 */
	public String poiId;

	/**
	 * Set only by setLatlonPoint from a parsed string. It stays null if no string has parsed into
	 * exactly two parts.
	 */
	public Point latlonPoint;
	private String code;
	private String name;
	private int visitNum;
	private int visitCount;
	private String level;
	private String distance;
	private String target;
	private String lastVisitDate;
	private String recentlyVisitTime;// 最近拜访
	private String visitStatus;
	private String coordinate;
	private String remarks;
	private String cusType;
	private String cusLevels;
	private String icon;
	private String signTIme;
	private String isLabel;
	private String locDesc;
	private String province_code;
	/**
	 * Created here so the Parcel constructor can fill it with readTypedList. Field initializers
	 * run before the constructor body, so the list exists by then.
	 */
	private List<CusContacts> contactsList = new ArrayList<CusContacts>();

	public Customer() {

	}

	/**
	 * Sets only four fields. The rest keep their defaults, and contactsList starts as an empty
	 * list.
	 */
	public Customer(String name, String level, int visitNum, String lastVisitDate) {
		this.name = name;
		this.level = level;
		this.visitNum = visitNum;
		this.lastVisitDate = lastVisitDate;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 19 values followed by the contacts list. contactName, contactTel, createon, string16,
	 * string10, string19, string2, the three region codes, poiId and latlonPoint are not written,
	 * so a copy read back has them null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(code);
		dest.writeString(level);
		dest.writeInt(visitNum);
		dest.writeString(lastVisitDate);
		dest.writeString(address);
		dest.writeString(target);
		dest.writeInt(visitCount);
		dest.writeString(distance);
		dest.writeString(recentlyVisitTime);
		dest.writeString(visitStatus);
		dest.writeString(coordinate);
		dest.writeString(cusType);
		dest.writeString(cusLevels);
		dest.writeString(remarks);
		dest.writeString(icon);
		dest.writeString(signTIme);
		dest.writeString(isLabel);
		dest.writeString(locDesc);
		dest.writeTypedList(contactsList);
	}

	/**
	 * Must mirror writeToParcel exactly, because ints and strings are read back by position.
	 * Reordering or adding a field on only one side shifts every later value. For example,
	 * visitNum is the fourth value written and must be the fourth read.
	 */
	private Customer(Parcel in) {
		this.name = in.readString();
		this.code = in.readString();
		this.level = in.readString();
		this.visitNum = in.readInt();
		this.lastVisitDate = in.readString();
		this.address = in.readString();
		this.target = in.readString();
		this.visitCount = in.readInt();
		this.distance = in.readString();
		this.recentlyVisitTime = in.readString();
		this.visitStatus = in.readString();
		this.coordinate = in.readString();
		this.cusType = in.readString();
		this.cusLevels = in.readString();
		this.remarks = in.readString();
		this.icon = in.readString();
		this.signTIme = in.readString();
		this.isLabel = in.readString();
		this.locDesc = in.readString();
		// Fills the list created by the field initializer, using CusContacts.CREATOR to build each
		// element.
		in.readTypedList(this.contactsList, CusContacts.CREATOR);
	}

	/**
	 * Used by Parcel readers to rebuild Customer objects. newArray only allocates an array of the
	 * requested size filled with nulls.
	 */
	public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
		public Customer createFromParcel(Parcel in) {
			return new Customer(in);
		}

		public Customer[] newArray(int size) {
			return new Customer[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getVisitNum() {
		return visitNum;
	}

	public void setVisitNum(int visitNum) {
		this.visitNum = visitNum;
	}

	public String getLastVisitDate() {
		return lastVisitDate;
	}

	public void setLastVisitDate(String lastVisitDate) {
		this.lastVisitDate = lastVisitDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getRecentlyVisitTime() {
		return recentlyVisitTime;
	}

	public void setRecentlyVisitTime(String recentlyVisitTime) {
		this.recentlyVisitTime = recentlyVisitTime;
	}

	public String getVisitStatus() {
		return visitStatus;
	}

	public void setVisitStatus(String visitStatus) {
		this.visitStatus = visitStatus;
	}

	public String getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public String getCusType() {
		return cusType;
	}

	public void setCusType(String cusType) {
		this.cusType = cusType;
	}

	public String getCusLevels() {
		return cusLevels;
	}

	public void setCusLevels(String cusLevels) {
		this.cusLevels = cusLevels;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<CusContacts> getContactsList() {
		return contactsList;
	}

	public void setContactsList(List<CusContacts> contactsList) {
		this.contactsList = contactsList;
	}

	public String getSignTIme() {
		return signTIme;
	}

	public void setSignTIme(String signTIme) {
		this.signTIme = signTIme;
	}

	public String getIsLabel() {
		return isLabel;
	}

	public void setIsLabel(String isLabel) {
		this.isLabel = isLabel;
	}

	public String getLocDesc() {
		return locDesc;
	}

	public void setLocDesc(String locDesc) {
		this.locDesc = locDesc;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public Long getCreateon() {
		return createon;
	}

	public void setCreateon(Long createon) {
		this.createon = createon;
	}

	public String getString16() {
		return string16;
	}

	public void setString16(String string16) {
		this.string16 = string16;
	}

	public String getString10() {
		return string10;
	}

	public void setString10(String string10) {
		this.string10 = string10;
	}

	public String getString19() {
		return string19;
	}

	public void setString19(String string19) {
		this.string19 = string19;
	}

	public String getProvince_code() {
		return province_code;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getCounty_code() {
		return county_code;
	}

	public void setCounty_code(String county_code) {
		this.county_code = county_code;
	}

	public String getString2() {
		return string2;
	}

	public void setString2(String string2) {
		this.string2 = string2;
	}

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public Point getLatlonPoint() {
		return latlonPoint;
	}

	/**
	 * Expects "lon,lat". The first value becomes x and the second y, each scaled by 100000 and
	 * rounded to int. For example, "121.5,31.25" gives Point(12150000, 3125000).
	 */
	public void setLatlonPoint(String latlonString) {
		// A null argument throws here. A string with no comma yields one part and leaves
		// latlonPoint unchanged.
		String[] latlon = latlonString.split(",");
		// Three or more parts, such as "1,2,3", are also rejected rather than truncated.
		if (latlon != null && latlon.length == 2) {
			// Double.valueOf throws NumberFormatException for a non-numeric part. Math.round
			// returns a long, which the cast narrows; with the 100000 scale, 180.0 becomes
			// 18000000, well within int.
			int lon = (int) Math.round(Double.valueOf(latlon[0]) * 100000.0);
			int lat = (int) Math.round(Double.valueOf(latlon[1]) * 100000.0);
			this.latlonPoint = new Point(lon, lat);
		}
	}

}
