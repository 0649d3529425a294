/*
 * Adapts the dynamic form for promotion entry. initIntent reads a customer code, plus an execute
 * id for modules 31/52, from the intent extras. loadControllers prefills every TsEditTextSearch
 * widget with that code. A submit in module 52 updates the execute record through
 * SalesExecutiveDataManager. prepareRequestBegin posts SUBMIT_COMPLETE straight to m_handler.
 */
package com.talnodex.convertible;

import android.os.Bundle;
import android.os.Message;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.text.TsEditTextSearch;
import com.talnodex.userdefined.promotion.execute.SalesExecutiveDataManager;

import java.util.ArrayList;

public class PromotionDynamicActivity extends DynamicIncreasedActivity {

	public String proExecuteId = "";
	public String customerCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	public void initIntent(){
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// The execute id is read only when m_modules_id is 31 and m_module_id is 52. The
			// customer code is read for every module, and it becomes null when the key is absent.
			if("31".equals(m_modules_id)&&"52".equals(m_module_id)){
				proExecuteId = bundle.getString("executeId");
			}
			customerCode = bundle.getString("customerCode");
		}
	}
	
	@Override
	public void loadControllers(){
		super.loadControllers();
		// Null slots in m_ctrl are skipped, so a missing widget does not stop the prefill.
		for (AbstractWidget aw : this.m_ctrl) {
			if(aw==null){
				continue;
			}
			if(aw instanceof TsEditTextSearch){
				aw.setValue(customerCode);
			}
		}
	}
	
	@Override
	public void customizationSubmit(Message msg){
		if("52".equals(this.m_module_id)){
			// The execute record is updated only when an execute id was supplied.
			if(proExecuteId!=null&&!"".equals(proExecuteId)){
				SalesExecutiveDataManager dm = new SalesExecutiveDataManager(getApplicationContext());
				dm.updateExecute(proExecuteId);
			}
		}
	}
	
	@Override
	public void customizationFinish(){
	}
	
	@Override
	public void dealWithSuccess(Message msg){
		createSuccessAlertDialog();
	}
	
	@Override
	public void prepareRequestBegin(){
		// SUBMIT_COMPLETE is sent at once, so the completion handling in m_handler runs without
		// any request being prepared first.
		Message msg = new Message();
		msg.what = SUBMIT_COMPLETE;
		m_handler.sendMessage(msg);
	}
	
	@Override
	public void prepareRequestComplete(long id){
		
	}
	
	@Override
	public void finishHandler(){
	}
	
	@Override
	public void downloadImage(ArrayList<String> mediaIdList) {
		
	}
}
