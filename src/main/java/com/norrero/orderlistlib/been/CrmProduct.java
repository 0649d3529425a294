/*
 * Maps the CRM columns of a v30_md_product row. The integer id is the row's own key, while crm_id
 * is a separate text id. The two unit names and the conversion group id are kept as stored text,
 * and nothing here converts between units. toString returns the name, so suggestion lists built on
 * String.valueOf show and match products by name.
 */
package com.norrero.orderlistlib.been;

import com.lidroid.xutils2.db.annotation.Column;
import com.lidroid.xutils2.db.annotation.Table;

import java.io.Serializable;

/**
 * 商品，读自 app 同步下来的 v30_md_product 表的 CRM 列
 * crm_id is the product id of the order lines; the main unit and the auxiliary (consumption)
 * unit are converted through the unit conversion group.
 */
@Table(name = "v30_md_product")
public class CrmProduct implements Serializable {
	/**
	 * With no Id annotation in the class, this field named id is the ORM's primary key.
	 */
	@Column(column = "id")
	private Integer id;
	@Column(column = "crm_id")
	private String crm_id;
	@Column(column = "name")
	private String name;
	@Column(column = "crm_unitof_measure")
	private String crm_unitof_measure;
	@Column(column = "crm_consumption_unitof_measure")
	private String crm_consumption_unitof_measure;
	/**
	 * Id of the conversion group between the main and auxiliary units; this class only stores it.
	 */
	@Column(column = "crm_unit_conversion_group_id")
	private String crm_unit_conversion_group_id;

	public String getCrm_id() {
		return crm_id;
	}

	public void setCrm_id(String crm_id) {
		this.crm_id = crm_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCrm_unitof_measure() {
		return crm_unitof_measure;
	}

	public void setCrm_unitof_measure(String crm_unitof_measure) {
		this.crm_unitof_measure = crm_unitof_measure;
	}

	public String getCrm_consumption_unitof_measure() {
		return crm_consumption_unitof_measure;
	}

	public void setCrm_consumption_unitof_measure(String crm_consumption_unitof_measure) {
		this.crm_consumption_unitof_measure = crm_consumption_unitof_measure;
	}

	public String getCrm_unit_conversion_group_id() {
		return crm_unit_conversion_group_id;
	}

	public void setCrm_unit_conversion_group_id(String crm_unit_conversion_group_id) {
		this.crm_unit_conversion_group_id = crm_unit_conversion_group_id;
	}

	@Override
	public String toString() {
		return name;
	}
}
