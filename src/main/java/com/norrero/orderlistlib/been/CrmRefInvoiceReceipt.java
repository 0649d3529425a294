/*
 * Holds one row of the crm_refInvoice_receipt table, with each field bound to its column by the
 * xUtils2 Column annotation so the ORM can read and write it; every value, identifiers included,
 * is a plain String with getters and setters and no checks.
 */
package com.norrero.orderlistlib.been;

import com.lidroid.xutils2.db.annotation.Column;
import com.lidroid.xutils2.db.annotation.Table;

import java.io.Serializable;

@Table(name = "crm_refInvoice_receipt")
public class CrmRefInvoiceReceipt implements Serializable{

	@Column(column = "id")
	private String id;
	@Column(column = "assoc_account_id")
	private String assocAccountId;
	@Column(column = "assoc_account_name")
	private String assocAccountName;
	@Column(column = "parent_account_id")
	private String parentAccountId;
	@Column(column = "actionType")
	private String actionType;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAssocAccountId() {
		return assocAccountId;
	}
	public void setAssocAccountId(String assocAccountId) {
		this.assocAccountId = assocAccountId;
	}
	public String getAssocAccountName() {
		return assocAccountName;
	}
	public void setAssocAccountName(String assocAccountName) {
		this.assocAccountName = assocAccountName;
	}
	public String getParentAccountId() {
		return parentAccountId;
	}
	public void setParentAccountId(String parentAccountId) {
		this.parentAccountId = parentAccountId;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	/**
	 * toString returns only the associated account name, so anything that renders this object as
	 * text shows that name, or null when it was never set.
	 */
	@Override
	public String toString() {
		return assocAccountName;
	}
	
}
