/*
 * Holds one level's customer figures for one date: the total count, the day's increment, the level
 * name and the date string. toString joins all four with colons, for example "2024-01-05:120:3:A".
 */
package com.talnodex.report.firstpage;

/**
 *内存中单个数据类型，  
 *数据记录：日期+客户总数+客户增量+客户级别
 *调用时传入这四个参数，通过get方法获得
 */
public class CustomerNum {
    private String date;
    int allNum;
    int incNum;
    private String level;

    public CustomerNum(String date, int allNum, int incNum, String level) {
        this.date = date;
        this.allNum = allNum;
        this.incNum = incNum;
        this.level = level;
    }

    public String getDate() {
        return date;
    }

    public int getAllNum() {
        return allNum;
    }

    public int getIncNum() {
        return incNum;
    }

    public String getLevel() {
        return level;
    }

    @Override
    public String toString() {

        return this.date + ":" + allNum + ":" +incNum+":"+ level;
    }
}
