package com.talnodex.userdefined.warings;

import java.util.ArrayList;

/**
 * 按部门分组的抄送人。
 */
public class CopySenderReplyBean {
	private String sectionName;
	private ArrayList<CopySenderBean> list;

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public void setList(ArrayList<CopySenderBean> list) {
		this.list = list;
	}
}
