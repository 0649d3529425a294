/*
 * Contract for producers of extra column entries, delivered through an ExtraRespon.
 */
package com.talnodex.convertible.extra;

public interface ExtraFunc {

    static final String TAG = "ExtraFunc";
    /**
     * 添加地理位置、执行工作计划数 /工作计划attrCode 到addump
     */
    void addExtraElement(ExtraRespon response);

}
