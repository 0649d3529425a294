/*
 * Holds one product row (code, name, supply price) and makes it Parcelable so it can pass through
 * Intents or Bundles; the three strings are written and read back in the same order.
 */
package com.talnodex.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 产品：v30_md_product 的一行。
 */
public class Product implements Parcelable {
	private String code;
	private String name;
	/**
	 * Price is kept as text, so callers must parse it before any arithmetic.
	 */
	private String supply_price;

	public Product() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSupply_price() {
		return supply_price;
	}

	public void setSupply_price(String supply_price) {
		this.supply_price = supply_price;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * 字段顺序须与 Product(Parcel) 一致
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(supply_price);
	}

	/**
	 * Used only by CREATOR; the reading order must stay code, name, supply price to match
	 * writeToParcel.
	 */
	private Product(Parcel in) {
		code = in.readString();
		name = in.readString();
		supply_price = in.readString();
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
