/*
 * Holds a flat list of Organization records and a list of lists of them; both start as empty
 * lists, so the getters return non-null values until a setter replaces them.
 */
package com.talnodex.exreport.dao;

import java.util.ArrayList;

public class OrganizationInfo {
	private ArrayList<Organization> mOrganization_d = new ArrayList<Organization>();
	private ArrayList<ArrayList<Organization>> mOrganization_e = new ArrayList<ArrayList<Organization>>();
	
	public ArrayList<Organization> getmOrganization_d() {
		return mOrganization_d;
	}
	public void setmOrganization_d(ArrayList<Organization> mOrganization_d) {
		this.mOrganization_d = mOrganization_d;
	}
	public ArrayList<ArrayList<Organization>> getmOrganization_e() {
		return mOrganization_e;
	}
	public void setmOrganization_e(
			ArrayList<ArrayList<Organization>> mOrganization_e) {
		this.mOrganization_e = mOrganization_e;
	}
	
	
}
