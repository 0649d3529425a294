/*
 * Provides the visit screen's module list and a status text for each module, kept in shared
 * preferences under visit_module_ plus the module id. The constructor loads the module definitions
 * before anything reads them. Clearing writes a fixed placeholder status for every module and
 * submodule, then blanks the cached promotion fields.
 */
package com.talnodex.server;

import android.content.Context;

import com.talnodex.dao.Submodule;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.List;

public class VisitingHandler extends BaseHandler {

	public static final String KEY ="visit_module_";
	
	private SharedPreferenceTools mSharedPreference;
	
	public VisitingHandler(Context context) {
		super(context);
		ModuleParser.load(mContext);
		mSharedPreference=SharedPreferenceTools.getInstance(mContext);
	}
	
	/**
	 * Module group id "29" selects the visit modules from what ModuleParser loaded.
	 */
	public ArrayList<com.talnodex.dao.Module> getVisitModule(){
		return ModuleParser.getModuleByModulesId("29");
	}
	
	public void setSharedpreference(String id, String flag) {
		mSharedPreference.setCache(KEY + id,flag);
	}
	
	public String getSharedpreference(String id) {
		return mSharedPreference.getCache(KEY + id);
	}

	public void clearSharepreFerence(List<com.talnodex.dao.Module> list){
		for(com.talnodex.dao.Module module:list){
			setSharedpreference(module.getId(), "\u672a\u586b\u5199");
			if(null != module.getSubModuleList() && module.getSubModuleList().size() > 0){
				// Submodule ids use the same key prefix as modules, so a submodule and a module
				// with the same id share one entry.
				for(Submodule  submodule:module.getSubModuleList()){
					setSharedpreference(submodule.getId() , "\u672a\u586b\u5199" );
				}
			}
			
		}
		clearPromtionDate();
	}
	
	
	private void clearPromtionDate(){
		SharedPreferenceTools mSharedPreference =   SharedPreferenceTools.getInstance(mContext);
		// Each promotion key is prefixed with the value cached under "id", so only that id's
		// promotion fields are cleared.
		mSharedPreference.setCache(mSharedPreference.getCache("id") + "_v30_md_customer_name", "");   
		mSharedPreference.setCache(mSharedPreference.getCache("id") + "_v30_md_customer_code", "");   
		mSharedPreference.setCache(mSharedPreference.getCache("id") + "_v30_bd_promotion_code", "");   
		mSharedPreference.setCache(mSharedPreference.getCache("id") + "_v30_bd_promotion_starttime", "");   
		mSharedPreference.setCache(mSharedPreference.getCache("id") + "_v30_bd_promotion_endtime", "");   
	}
}
