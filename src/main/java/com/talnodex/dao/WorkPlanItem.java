/*
 * Mutable holder for one work plan item: a long id, a code, a name and two content strings.
 */
package com.talnodex.dao;

/**
 * 工作计划项(任务类别)：编码、名称与对应的表单模块。
 */
public class WorkPlanItem {
	private long id;
	private String code;
	private String name;
	/**
	 * Stored exactly as given; the class imposes no format on either content string and no
	 * relation between them.
	 */
	private String new_content;
	private String work_content;

	public void setId(long id) {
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

	public String getNew_content() {
		return new_content;
	}

	public void setNew_content(String new_content) {
		this.new_content = new_content;
	}

	public String getWork_content() {
		return work_content;
	}

	public void setWork_content(String work_content) {
		this.work_content = work_content;
	}
}
