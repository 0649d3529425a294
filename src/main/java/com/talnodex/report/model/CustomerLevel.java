/*
 * Holds one customer level value together with the sort letter and first character that
 * LetterSortable exposes, and can be passed between components through a Parcel.
 */
package com.talnodex.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnodex.base.LetterSortable;

/**
 * 客户等级筛选对象实体类
 *
 */
public class CustomerLevel implements Parcelable, LetterSortable {
	
	private String level;
	
	private String sortLetter;
	
	/**
	 * firstChar is public, so callers can set it directly as well as through setFirstChar.
	 */
	public char firstChar;
	
	public String getLevel() {
		return level;
	}
	
	public void setLevel(String level) {
		this.level = level;
	}
	
	@Override
	public String getSortLetter() {
		return sortLetter;
	}
	
	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
	
	@Override
	public char getFirstChar() {
		return firstChar;
	}
	
	public void setFirstChar(char firstChar) {
		this.firstChar = firstChar;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.level);
		dest.writeString(this.sortLetter);
		// The char is widened to an int here and narrowed back in the Parcel constructor; the
		// three writes must stay in the same order as the three reads there, or the fields come
		// back swapped.
		dest.writeInt(this.firstChar);
	}
	
	public CustomerLevel() {
	}
	
	protected CustomerLevel(Parcel in) {
		this.level = in.readString();
		this.sortLetter = in.readString();
		this.firstChar = (char) in.readInt();
	}
	
	public static final Creator<CustomerLevel> CREATOR = new Creator<CustomerLevel>() {
		public CustomerLevel createFromParcel(Parcel source) {
			return new CustomerLevel(source);
		}
		
		public CustomerLevel[] newArray(int size) {
			return new CustomerLevel[size];
		}
	};
	
}
