package com.talnodex.util.json;

/**
 * Implemented by classes that write their own JSON text through toJSONString.
 */
public interface JSONString {
    /**
     * The <code>toJSONString</code> method allows a class to produce its own JSON
     * serialization.
     * 
     * @return A strictly syntactically correct JSON text.
     */
    public String toJSONString();
}
