/*
 * Pairs one Customer with a single boolean flag. Both start unset (null and false) and change only
 * through the setters.
 */
package com.talnodex.dao;

public class CalendarEvent {
	private Customer customer;
	private boolean isState;

	public boolean isState() {
		return isState;
	}

	public void setState(boolean isState) {
		this.isState = isState;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
