/*
 * Maps one crm_delivery_factory row to id and name. Each field is bound to its column by the name
 * given in Column, so renaming a field keeps its column.
 */
package com.norrero.orderlistlib.been;

import com.lidroid.xutils2.db.annotation.Column;
import com.lidroid.xutils2.db.annotation.Table;

import java.io.Serializable;

/**
 * 发货工厂（crm_delivery_factory，app 同步）
 * Rendered by its name in the pickers and the suggestion list.
 */
@Table(name = "crm_delivery_factory")
public class CrmDeliveryFactory implements Serializable {
	@Column(column = "id")
	private String id;
	@Column(column = "name")
	private String name;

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

	@Override
	public String toString() {
		return name;
	}
}
