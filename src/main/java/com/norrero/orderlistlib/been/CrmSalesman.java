/*
 * Maps a row of the crm_salesman table to a mutable object: the xUtils2 annotations tie each
 * String field to the column named in it, and the accessors just read or replace those fields with
 * no validation.
 */
package com.norrero.orderlistlib.been;

import com.lidroid.xutils2.db.annotation.Column;
import com.lidroid.xutils2.db.annotation.Table;

import java.io.Serializable;

@Table(name = "crm_salesman")
public class CrmSalesman implements Serializable {
	@Column(column = "id")
	private String id;
	@Column(column = "name")
	private String name;
	/**
	 * identified_card is kept as free text; nothing here checks its format or length.
	 */
	@Column(column = "identified_card")
	private String identifiedCard;
	@Column(column = "price_crm_id")
	private String priceCrmId;
	@Column(column = "primary_position_id")
	private String primaryPositionId;
	@Column(column = "price_list_org")
	private String priceListOrg;
	@Column(column = "actionType")
	private String actionType;
	public String getPriceListOrg() {
		return priceListOrg;
	}
	public void setPriceListOrg(String priceListOrg) {
		this.priceListOrg = priceListOrg;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIdentifiedCard() {
		return identifiedCard;
	}
	public void setIdentifiedCard(String identifiedCard) {
		this.identifiedCard = identifiedCard;
	}
	public String getPriceCrmId() {
		return priceCrmId;
	}
	public void setPriceCrmId(String priceCrmId) {
		this.priceCrmId = priceCrmId;
	}
	public String getPrimaryPositionId() {
		return primaryPositionId;
	}
	public void setPrimaryPositionId(String primaryPositionId) {
		this.primaryPositionId = primaryPositionId;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	/**
	 * Only the name is returned, so any view or log that prints the object by toString shows the
	 * salesman name; a null name yields null.
	 */
	@Override
	public String toString() {
		return name;
	}
	
}
