/*
 * Turns a map of string pairs into JSON object text by joining strings, with keys and ordinary
 * values passed through JSONObject.quote; key order follows HashMap iteration.
 */
package com.talnodex.util.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JSONOper {

	public JSONOper()
    {
    }
    /**
     * 将HashMap转JSON
     * @param _loginMap
     * @return
     */
    public String JsonFromMap(HashMap<String, String> _loginMap){
    	String rs="{";
    	Set<HashMap.Entry<String,String>> set=_loginMap.entrySet();
    	Iterator<HashMap.Entry<String,String>> iterator=set.iterator();
    	while(iterator.hasNext()){
    		Map.Entry mapentry=(Map.Entry)iterator.next();
    		String v=(String)mapentry.getValue();
    		// A non-empty value that starts with { and ends with } is put in raw inside square
    		// brackets, so {"a":1} becomes [{"a":1}]. An empty value takes the quoted branch,
    		// because the length check runs before substring.
    		if(v.length()>0 && v.substring(0,1).equals("{") && v.substring(v.length()-1,v.length()).equals("}")){
    			rs+=JSONObject.quote((String)mapentry.getKey())+":["+(String)mapentry.getValue()+"],";
    		} else{
    			rs+=JSONObject.quote((String)mapentry.getKey())+":"+JSONObject.quote((String)mapentry.getValue())+",";
    		}
    	}
    	
    	// The trailing comma is cut only when at least one entry was added, so an empty map gives
    	// {}.
    	if(_loginMap.size()>0){
    		rs=rs.substring(0,rs.length()-1);
    	}
    	rs+="}";
    	
        return rs;
    }

}
