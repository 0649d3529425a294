/*
 * Declares an empty public class with no fields or methods.
 */
package com.talnodex.exreport.view;

public class ReportLocationRequest
{
}
