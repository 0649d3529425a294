/*
 * Report-side sync interface that adds result cancellation to the base sync contract.
 */
package com.talnodex.report.sync;

import com.talnodex.sync.ISync;

public interface ReportISync extends ISync {
	
	void cancelSyncResult(String jsonStr);

}
