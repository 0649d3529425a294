/*
 * Maps a crm_unitConversion_group row to an object whose String fields are bound to columns
 * through xUtils2 annotations and are read and replaced only through plain accessors.
 */
package com.norrero.orderlistlib.been;

import com.lidroid.xutils2.db.annotation.Column;
import com.lidroid.xutils2.db.annotation.Table;

import java.io.Serializable;

@Table(name = "crm_unitConversion_group")
public class CrmUnitConversionGroup implements Serializable {

	@Column(column = "id")
	private String id;
	@Column(column = "main_unit_name")
	private String main_unit_name;
	/**
	 * The conversions arrive as a single String column; this class never parses it, so any split
	 * or numeric use happens in callers.
	 */
	@Column(column = "unit_conversions")
	private String unit_conversions;
	@Column(column = "actionType")
	private String actionType;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMain_unit_name() {
		return main_unit_name;
	}
	public void setMain_unit_name(String main_unit_name) {
		this.main_unit_name = main_unit_name;
	}
	public String getUnit_conversions() {
		return unit_conversions;
	}
	public void setUnit_conversions(String unit_conversions) {
		this.unit_conversions = unit_conversions;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
}
