/*
 * Extends the dynamic form activity for visit uploads. On finishing, it returns the module id and
 * a completion flag to the caller. getResult asks ExtraTypeImpl for this module's ExtraFunc, which
 * adds its elements; if there is none, getMsg(null) is called directly.
 */
package com.talnodex.convertible;

import android.content.Intent;

import com.talnodex.convertible.extra.ExtraFunc;
import com.talnodex.convertible.extra.ExtraType;
import com.talnodex.convertible.extra.ExtraTypeImpl;
import com.talnodex.customwidget.func.TsExpandManager;
import com.talnodex.customwidget.func.TsInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 重写开始拜访上传
 */
public class VisitDynamicActivity extends DynamicIncreasedActivity{
	
	/**
	 * Passed to setResult as the result code; it is not used as a request code here.
	 */
	public final static int VISIT_REQUEST_CODE = 3145744;
	
	@Override
	public void customizationFinish() {
		Intent intent = new Intent();
		intent.putExtra("moduleId", m_module_id);
		intent.putExtra("complete", true);
		setResult(VISIT_REQUEST_CODE, intent);
	}
	
	@Override
	public void getResult(CarameCallBack.GetResult getResult) {
		setGetResult(getResult);
		ExtraType extraType = new ExtraTypeImpl();
		ExtraFunc extraFunc;
		// For modules id 29, a visit-code column is requested, built from the first non-null
		// control (other than info and expand managers) whose column code contains a dot: for
		// example, t.name becomes t.v30_bd_visit_code. If no control qualifies, the list stays
		// empty.
		if ("29".equals(m_modules_id)) {// 29联系， 拜访编号生成
			List<String> colnumList = new ArrayList<String>();
			String[] columnCode = null;
			for (int i = 0; i < m_ctrl.length; i++) {
				if (m_ctrl[i] != null && !(m_ctrl[i] instanceof TsInfoManager)
						&& !(m_ctrl[i] instanceof TsExpandManager)) {
					columnCode = m_ctrl[i].metadata_column_code.split("\\.");
					if(columnCode.length>1){
						break;
					}
				}
			}
			if (columnCode != null && columnCode.length > 1) {
				colnumList.add(columnCode[0] + ".v30_bd_visit_code");
			}
			extraFunc = extraType.getExtraFunc(m_modules_id, m_module_id,
					colnumList, this);
		} else {
			extraFunc = extraType.getExtraFunc(m_modules_id, m_module_id, this);
		}
		// When no ExtraFunc exists, getMsg(null) is called directly.
		if (extraFunc != null) {
			extraFunc.addExtraElement(this);
		} else {
			getMsg(null);
		}
	}
}
