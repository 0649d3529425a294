/*
 * Returns the verificationCode value from the first element of the "data" array in a JSON string.
 * It returns an empty string for empty input, missing keys or a JSONException.
 */
package com.talnodex.user.register;

import android.text.TextUtils;

import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

/**
 * 解析json数据，获取验证码。
 *
 */
public class AnalyzeJson {
	
	public String getIdentityCode(String data){
		String identityCode = "";
		if(!TextUtils.isEmpty(data)){
			try {
				JSONObject allJson = new JSONObject(data);
				if(allJson.has("data")){
					JSONObject dataJson = allJson.getJSONArray("data").getJSONObject(0);
					if(dataJson.has("verificationCode")){
						identityCode = dataJson.get("verificationCode").toString();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return identityCode;
	}

}
