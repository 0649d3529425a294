/*
 * Immutable record of three strings, a date, a total visit count and a day count, all set once in
 * the constructor.
 */
package com.talnodex.customer.dao;

public class VisitAverage {
    private String date;
    private String allVisit;
    private String allDay;

    public VisitAverage(String date, String allVisit, String allDay) {
        this.date = date;
        this.allVisit = allVisit;
        this.allDay = allDay;
    }

    public String getDate() {
        return date;
    }

    public String getAllVisit() {
        return allVisit;
    }

    public String getAllDay() {
        return allDay;
    }

    @Override
    public String toString() {
        // Joins the three fields with colons; a null field prints as null.
        return date + ":" + allVisit + ":" + allDay;
    }
}
