/*
 * Maps a row of the v30_md_customer table, binding each field to its named column with xUtils2
 * annotations; apart from the Integer id every value is a String, and the accessors store and
 * return them unchanged.
 */
package com.norrero.orderlistlib.been;

import com.lidroid.xutils2.db.annotation.Column;
import com.lidroid.xutils2.db.annotation.Table;

import java.io.Serializable;

@Table(name = "v30_md_customer")
public class Customer implements Serializable{

	/**
	 * id is a boxed Integer, so it is null until set and getId can return null; unboxing that into
	 * an int throws NullPointerException.
	 */
	@Column(column = "id")
	private Integer id;
	@Column(column = "code")
	private String code;
	@Column(column = "name")
	private String name;
	@Column(column = "customer_code")
	private String customer_code;
	@Column(column = "String15")
	private String String15;
	@Column(column = "crm_cus_manage_attr")
	private String crm_cus_manage_attr;
	@Column(column = "crm_payment_type")
	private String crm_payment_type;
	@Column(column = "crm_cus_level")
	private String crm_cus_level;
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public String getCustomer_code() {
		return customer_code;
	}

	public void setCustomer_code(String customer_code) {
		this.customer_code = customer_code;
	}

	public String getString15() {
		return String15;
	}

	/**
	 * The parameter is spelled string15 in lower case, so the plain assignment reaches the field
	 * String15 without needing this.
	 */
	public void setString15(String string15) {
		String15 = string15;
	}

	public String getCrm_cus_manage_attr() {
		return crm_cus_manage_attr;
	}

	public void setCrm_cus_manage_attr(String crm_cus_manage_attr) {
		this.crm_cus_manage_attr = crm_cus_manage_attr;
	}

	public String getCrm_payment_type() {
		return crm_payment_type;
	}

	public void setCrm_payment_type(String crm_payment_type) {
		this.crm_payment_type = crm_payment_type;
	}

	public String getCrm_cus_level() {
		return crm_cus_level;
	}

	public void setCrm_cus_level(String crm_cus_level) {
		this.crm_cus_level = crm_cus_level;
	}

	/**
	 * toString goes through getName rather than the field, so a subclass that overrides getName
	 * changes what is displayed too.
	 */
	@Override
	public String toString() {
		return getName();
	}

}
