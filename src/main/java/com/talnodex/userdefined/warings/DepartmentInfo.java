/*
 * Carries two lists of Department: the full set returned by a request and a sorted set.
 */
package com.talnodex.userdefined.warings;

import java.util.ArrayList;

public class DepartmentInfo {
	private ArrayList<Department> departments_all;// 请求返回的所有机构的集合
	private ArrayList<Department> departments_sort;// 排序后的机构集合

	/**
	 * A null field yields a fresh empty list that is not stored, so adding to the result leaves
	 * this object unchanged until a setter is called. The same holds for getDepartments_sort.
	 */
	public ArrayList<Department> getDepartments_all() {
		
		if(null==departments_all){
			return new ArrayList<Department>();
		}
		
		return departments_all;
	}

	public void setDepartments_all(ArrayList<Department> departments_all) {
		this.departments_all = departments_all;
	}

	public ArrayList<Department> getDepartments_sort() {
		if(null==departments_sort){
			return new ArrayList<Department>();
		}
		return departments_sort;
	}

	public void setDepartments_sort(ArrayList<Department> departments_sort) {
		this.departments_sort = departments_sort;
	}

}
