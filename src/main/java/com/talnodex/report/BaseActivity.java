/*
 * An abstract activity base that, while the activity is in the foreground, receives report-service
 * broadcasts and hands their payload to subclasses. Each broadcast is expected to carry a Request
 * under "REQUEST_TYPE". Its type decides whether the payload under
 * "com.ixnofen.report.broadcast.data" is read as a list or as a single parcelable. That payload,
 * with the update time and exception code, goes to setBroadcastData. Subclasses then cast the
 * Object by checking mRequest.getType().
 */
package com.talnodex.report;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.talnodex.application.ActionLog;
import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.report.model.OrganizationInfo;
import com.talnodex.report.model.Request;
import com.talnodex.report.util.Constants;
import com.talnodex.exreport.dao.TrajectoryInfo;
import com.talnodex.report.model.VisitInfo;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity {

	 /**
	  * The same receiver instance is registered in onResume and unregistered in onPause, so
	  * broadcasts reach it only between those two calls.
	  */
	 private BroadcastReceiver receiver = new BroadcastReceiver() {
	        @Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without a Request extra is ignored, and setBroadcastData is not
				// called.
				Request mRequest  = intent.getParcelableExtra("REQUEST_TYPE");
				if (mRequest == null) {
					return;
				}
				int requestType=	mRequest.getType();
				
				  // The four visit request types all read the payload as an ArrayList of
				  // VisitInfo. The checks are separate ifs, so a type that matches none of them is
				  // dropped silently. A missing exception extra reads as 0.
				  if(requestType == Constants.REPORT_REQUEST_VISIT_SYNC){
			         	String updateTime = intent.getStringExtra("REPORT_UPDATETIME");
			         	int exception = intent.getIntExtra("REPORT_SERVICE_EXCEPTION",0);
			         	ArrayList<VisitInfo> mParcelable = intent.getParcelableArrayListExtra("com.ixnofen.report.broadcast.data");
			         	setBroadcastData(mParcelable,mRequest,updateTime,exception);
				  }
				  
				  if(requestType == Constants.REPORT_REQUEST_VISIT_DB_DEFAULT){
			         	String updateTime = intent.getStringExtra("REPORT_UPDATETIME");
			         	int exception = intent.getIntExtra("REPORT_SERVICE_EXCEPTION",0);
			         	ArrayList<VisitInfo> mParcelable = intent.getParcelableArrayListExtra("com.ixnofen.report.broadcast.data");
			         	setBroadcastData(mParcelable,mRequest,updateTime,exception);
				  }
				  
				  if(requestType == Constants.REPORT_REQUEST_VISIT_DB_CLICK){
			         	String updateTime = intent.getStringExtra("REPORT_UPDATETIME");
			         	int exception = intent.getIntExtra("REPORT_SERVICE_EXCEPTION",0);
			         	ArrayList<VisitInfo> mParcelable = intent.getParcelableArrayListExtra("com.ixnofen.report.broadcast.data");
			         	setBroadcastData(mParcelable,mRequest,updateTime,exception);
				  }
				  
				  if(requestType == Constants.REPORT_REQUEST_VISIT_DB_BACK){
			         	String updateTime = intent.getStringExtra("REPORT_UPDATETIME");
			         	int exception = intent.getIntExtra("REPORT_SERVICE_EXCEPTION",0);
			         	ArrayList<VisitInfo> mParcelable = intent.getParcelableArrayListExtra("com.ixnofen.report.broadcast.data");
			         	setBroadcastData(mParcelable,mRequest,updateTime,exception);
				  }
				  
				  
				  
				  // Here the payload is a single LocationInfo. The MDB and MSYNC types below carry
				  // an ArrayList of LocationInfo instead, so subclasses must cast by request type.
				  if(requestType == Constants.REPORT_REQUEST_LOCATION_DB || requestType == Constants.REPORT_REQUEST_LOCATION_SYNC){
					    int exception = intent.getIntExtra("REPORT_SERVICE_EXCEPTION",0);
					    LocationInfo mParcelablea = intent.getParcelableExtra("com.ixnofen.report.broadcast.data");
						String updateTime = intent.getStringExtra("REPORT_UPDATETIME");
						setBroadcastData(mParcelablea,mRequest,updateTime,exception);
				  }
				  
				  if(requestType == Constants.REPORT_REQUEST_LOCATION_MDB || requestType == Constants.REPORT_REQUEST_LOCATION_MSYNC){
					    int exception = intent.getIntExtra("REPORT_SERVICE_EXCEPTION",0);
					    ArrayList<LocationInfo>  mParcelablea = intent.getParcelableArrayListExtra("com.ixnofen.report.broadcast.data");
						String updateTime = intent.getStringExtra("REPORT_UPDATETIME");
						setBroadcastData(mParcelablea,mRequest,updateTime,exception);
				  }
				  
				  // Both trajectory request types deliver a single TrajectoryInfo.
				  if(requestType == Constants.REPORT_REQUEST_TRAJECTION_DB || requestType == Constants.REPORT_REQUEST_TRAJECTORY_SYNC){
					    int exception = intent.getIntExtra("REPORT_SERVICE_EXCEPTION",0);
					    TrajectoryInfo  mParcelableTrajectoryInfo = intent.getParcelableExtra("com.ixnofen.report.broadcast.data");
						String updateTime = intent.getStringExtra("REPORT_UPDATETIME");
						setBroadcastData(mParcelableTrajectoryInfo,mRequest,updateTime,exception);
				  }
				  
				  // Only the organization DB type is handled here, and its payload is a single
				  // OrganizationInfo.
				  if(requestType == Constants.REPORT_REQUEST_ORGANIZATION_DB ){
					  
					  	int exception = intent.getIntExtra("REPORT_SERVICE_EXCEPTION",0);  
					    String updateTime = intent.getStringExtra("REPORT_UPDATETIME");
					    OrganizationInfo  mOrganizationInfo = intent.getParcelableExtra("com.ixnofen.report.broadcast.data");
					    setBroadcastData(mOrganizationInfo,mRequest,updateTime,exception);
				  }
	         	
			}
		 };
	
	/**
	 * Called on the main thread from the receiver. The object may be null if the data extra was
	 * absent. Its runtime type depends on mRequest.getType(), as read in onReceive.
	 */
	public abstract void setBroadcastData(Object object,Request mRequest,String updateTime,int exception );
	
	    @Override
		protected void onResume() {

		    IntentFilter filter = new IntentFilter("com.ixnofen.report.service.broadcast"); 
		    // From API 33 (TIRAMISU) a registration flag is required, and RECEIVER_NOT_EXPORTED
		    // limits delivery to broadcasts sent from this app. Older versions use the
		    // two-argument overload.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		    } else {
		        registerReceiver(receiver, filter);
		    }
	        super.onResume();
	        ActionLog.onResume(this);
		}

	    @Override
		protected void onPause() {
	    	// Must pair with the registration in onResume. Unregistering a receiver that is not
	    	// registered throws IllegalArgumentException.
	    	unregisterReceiver(receiver);
	        super.onPause();
	        ActionLog.onPause(this);
		}
	    
	    
	
}
