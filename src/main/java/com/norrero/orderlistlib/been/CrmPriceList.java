/*
 * Maps one crm_price_lis row to id, organ_id and name, with each field bound to its column through
 * Column. toString returns the name, which string-based lists such as AutoCompleteAdapter show and
 * match on.
 */
package com.norrero.orderlistlib.been;

import com.lidroid.xutils2.db.annotation.Column;
import com.lidroid.xutils2.db.annotation.Table;

import java.io.Serializable;

/**
 * 价格表（crm_price_lis，app 同步；也由 /crm/getCrmPriceList.do 分页返回）
 */
@Table(name = "crm_price_lis")
public class CrmPriceList implements Serializable {
	@Column(column = "id")
	private String id;
	@Column(column = "organ_id")
	private String organId;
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
