/*
 * Maps one crm_inventory row. crmDeliveryFactoryId holds the id of the owning factory's row, and
 * toString gives the name that string-based lists display.
 */
package com.norrero.orderlistlib.been;

import com.lidroid.xutils2.db.annotation.Column;
import com.lidroid.xutils2.db.annotation.Table;

import java.io.Serializable;

/**
 * 仓库（库存组织，crm_inventory，app 同步），属于一个发货工厂
 */
@Table(name = "crm_inventory")
public class CrmInventory implements Serializable {
	@Column(column = "id")
	private String id;
	@Column(column = "name")
	private String name;
	@Column(column = "crm_delivery_factory_id")
	private String crmDeliveryFactoryId;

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
