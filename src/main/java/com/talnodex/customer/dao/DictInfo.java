/*
 * Holds a code, display text and parent code, with value equality over all three fields.
 */
package com.talnodex.customer.dao;

public class DictInfo {
    private String code;
    private String text;
    private String parentCode;

    @Override
    public String toString() {
        return "code:" + code + " " + "text:" + text + " parentCode:" + parentCode;
    }

    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getparentCode() {
        return parentCode;
    }
    public void setparentCode(String parentCode) {
        this.parentCode = parentCode;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // With instanceof, a subclass instance can compare equal to a DictInfo that has the same
        // fields.
        if (!(o instanceof DictInfo)) {
            return false;
        }

        DictInfo dictInfo = (DictInfo) o;
        boolean ret=true;
        ret = ret && (code.equals(dictInfo.code));
        // text and parentCode match when both are null or both are equal; code is compared with
        // equals directly, so it has to be non-null on this object.
        ret = ret &&(((text==null) && (dictInfo.text==null))||
                    ((text!=null) && (dictInfo.text!=null) && text.equals(dictInfo.text)));
        ret = ret && (((parentCode==null) && (dictInfo.parentCode==null))||
                ((parentCode!=null) && (dictInfo.parentCode!=null) && parentCode.equals(dictInfo.parentCode)));

        return ret;
    }

}
