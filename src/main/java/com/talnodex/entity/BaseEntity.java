/*
 * Base for xUtils database entities: subclasses inherit an int id that the @Id and @Column
 * annotations map to the id column.
 */
package com.talnodex.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 数据库实体的基类：自增主键 id
 */
public abstract class BaseEntity {

	@Id
	@Column(column = "id")
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
