package com.norrero.orderlistlib.been;

import com.lidroid.xutils2.db.annotation.Column;
import com.lidroid.xutils2.db.annotation.Table;

import java.io.Serializable;

/**
 * 组织机构（部门和员工），读自 app 同步下来的 v30_md_organization 表
 * An employee's deviceId is his account; parentCode is the code of his department. isOwner is 1
 * for a department head.
 */
@Table(name = "v30_md_organization")
public class Organization implements Serializable {
	@Column(column = "id")
	private Integer id;
	@Column(column = "code")
	private String code;
	@Column(column = "deviceId")
	private String deviceId;
	@Column(column = "parentCode")
	private String parentCode;
	@Column(column = "name")
	private String name;
	@Column(column = "isOwner")
	private int isOwner;

	public String getCode() {
		return code;
	}

	public String getParentCode() {
		return parentCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsOwner() {
		return isOwner;
	}
}
