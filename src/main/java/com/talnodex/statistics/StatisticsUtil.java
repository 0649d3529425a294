/*
 * Declares StatisticsUtil as an empty public class with no members.
 */
package com.talnodex.statistics;

public class StatisticsUtil {

}
