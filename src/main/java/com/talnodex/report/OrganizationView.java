/*
 * A popup with two lists for choosing what to query. The left list shows departments from
 * mOrganizations_d, indented by level. The right list shows the entries of mOrganizations_e_a
 * whose parentCode equals the selected department's code, copied into mOrganizations_e. Choosing a
 * department refilters the right list. Tapping a member name, a trajectory icon or the OK button
 * builds a Request and starts the service with action "com.ixnofen.report.ReportService". It then
 * reports a status to the listener and dismisses the popup. The selected index is static, so it is
 * shared by all instances and survives between popups.
 */
package com.talnodex.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.report.model.Organization;
import com.talnodex.report.model.Request;
import com.talnodex.report.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class OrganizationView  extends PopupWindow{
	  /**
	   * Static. The constructor and row clicks write it, and refreshData and TreeViewAdapter read
	   * it to filter members and highlight the selected row.
	   */
	  private static int index_select_default = 0;//左边选择的index
	  private  ArrayList<Organization> mOrganizations_d  ;
	  /**
	   * The filtered members of the selected department. refreshData clears and refills it in
	   * place, and LocationStaffListAdapter reads it directly.
	   */
	  private  ArrayList<Organization> mOrganizations_e  ;
	  /**
	   * The full member list that refreshData filters by parentCode.
	   */
	  private  ArrayList<Organization> mOrganizations_e_a  ;
	  private  ListView mTreeView_group;
	  private	ListView mListView_staff;
	  private  TreeViewAdapter mTreeViewAdapter;
	  private 	LocationStaffListAdapter mLocationStaffListAdapter;
	  private  View mView;
	  private Context context;
	  private Button mButton_ok;
	  /**
	   * Used as both the from date and the to date of trajectory requests.
	   */
	  private String mDay;
	  /**
	   * Must be set before any row or OK click, since the click handlers call it without a null
	   * check.
	   */
	  private OnCurrentStatusListener mOnCurrentStatusListener;
	  /**
	   * Creates no content, lists or adapters, so the other members that use them need the full
	   * constructor.
	   */
	  public  OrganizationView(Context context) {
		  
		  
	  }
	  
	  /**
	   * Builds the whole popup: it inflates the layout, wires both adapters and the click
	   * handlers, sizes the window, and does a first filter using the given index.
	   */
	  @SuppressLint("NewApi")
	  public OrganizationView(Context context,int height,int  width, ArrayList<Organization> mOrganizations_d ,ArrayList<Organization> mOrganizations_e_a,String day,int index){
		  super(context);
		  this.context = context;
		  index_select_default = index;
		  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		  // Created empty before the staff adapter, because its getCount reads this list's size.
		  this.mOrganizations_e = new ArrayList<Organization>();
		   this.mOrganizations_e_a = mOrganizations_e_a;
		   this.mOrganizations_d = mOrganizations_d;
		   this.mDay = day;
		   mView = inflater.inflate(R.layout.report_location_popupview,null);
		   mTreeView_group = (ListView) mView.findViewById(R.id.treeview_group);
		   mTreeView_group.setCacheColorHint(0);
		   mTreeViewAdapter= new TreeViewAdapter(context, mOrganizations_d);
		   mTreeView_group.setAdapter(mTreeViewAdapter);
		   // Stores the new selection, redraws the left list so the highlight moves, and refilters
		   // the members.
		   mTreeView_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					      index_select_default = index;
					      mTreeViewAdapter.notifyDataSetChanged();
					      refreshData(index);
				}
			});
		   
		   mListView_staff =  (ListView) mView.findViewById(R.id.listview_staff);
		   mLocationStaffListAdapter = new LocationStaffListAdapter(context);
		   mListView_staff.setAdapter(mLocationStaffListAdapter);

		   setContentView(mView);

		   setWidth(width);

		   setHeight(height);

		    setFocusable(true);

		   	setAnimationStyle(R.style.Report_Location_AnimRight);

		   	// A fully transparent background drawable is set on the window.
		   	ColorDrawable dw = new ColorDrawable(0);

		   	setBackgroundDrawable(dw);

		   	// On ACTION_UP above the top edge of pop_layout, the popup dismisses. Returning true
		   	// consumes every touch on the root view.
		   	mView.setOnTouchListener(new View.OnTouchListener(){

				@Override

				public boolean onTouch(View v, MotionEvent event) {

					int height = mView.findViewById(R.id.pop_layout).getTop();

					int y=(int) event.getY();

					if(event.getAction()==MotionEvent.ACTION_UP){

						if(y<height){

							dismiss();

						}

					}					

					return true;

				}		

			});
		   
    	// The first fill uses the index given to the constructor, and the left list then scrolls
    	// to that row.
    	refreshData(index_select_default);//刷新显示数据
    	mTreeView_group.setSelection(index_select_default);
		mButton_ok = (Button) mView.findViewById(R.id.report_location_ok);
		mButton_ok.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				
				
				
				// Needs at least one listed member. The request code is the first member's
				// parentCode, which equals the selected department's code. The MDB type is one
				// that BaseActivity reads as an ArrayList of LocationInfo.
				if(mOrganizations_e == null || mOrganizations_e.size() == 0)
					return;
				
				Request mRequest = new Request();
				  mRequest.setType(Constants.REPORT_REQUEST_LOCATION_MDB);
				  mRequest.setCode(mOrganizations_e.get(0).getparentCode());
				  Intent startServiceIntent = new Intent("com.ixnofen.report.ReportService");
				  startServiceIntent.putExtra("REQUEST", mRequest);
	    			context.startService(startServiceIntent);
	    			mOnCurrentStatusListener.OnSetCurrentStatus(Constants.REPORT_SEARCH_MLOCATION);
	    			dismiss();
				
				
			}
		});
	   }

	  /**
	   * Swaps in new source lists and refilters with the current static index. The member adapter
	   * reads mOrganizations_e, so it sees the refilled list.
	   */
	  public void notifyDataSetChanged(ArrayList<Organization> mOrganizations_d  ,ArrayList<Organization> mOrganizations_e_a ){
				 this.mOrganizations_e_a = mOrganizations_e_a;
				  this.mOrganizations_d = mOrganizations_d ;
				 mTreeViewAdapter.setData(mOrganizations_d);
		         refreshData(index_select_default);//刷新显示数据
	  }
	  
	  /**
	   * Does nothing when mOrganizations_d is null. An out-of-range index leaves the member list
	   * empty. For example, if the department at index 2 has code "D7", only entries with
	   * parentCode "D7" are copied. When mOrganizations_e_a is null, the list is emptied but the
	   * adapters are not notified.
	   */
	  private void refreshData(int index){
		  
		  
		  if(mOrganizations_d != null){
			
			  if(mOrganizations_e != null)
				  mOrganizations_e.clear();
			  else
				  mOrganizations_e = new ArrayList<Organization>();
			  
				if(mOrganizations_e_a != null){
					   for(int i = 0; i< mOrganizations_e_a.size();i++){
						   Organization mOrganization =  mOrganizations_e_a.get(i);
						     if(index >= 0 && index < mOrganizations_d.size() && mOrganizations_d.get(index).getCode().equals(mOrganization.getparentCode()))
						    	 mOrganizations_e.add(mOrganization);
					   }
					   mLocationStaffListAdapter.notifyDataSetChanged();
					   mTreeViewAdapter.notifyDataSetChanged();
				}
			  
		  }
		  
		
		
	  }
	  

	    /**
	     * Receives a status constant after a popup action starts a service request.
	     */
	    public interface OnCurrentStatusListener {
	    	void OnSetCurrentStatus(int status);
	    }
	  

		public OnCurrentStatusListener getmOnCurrentStatusListener() {
			return mOnCurrentStatusListener;
		}

		public void setmOnCurrentStatusListener(
				OnCurrentStatusListener mOnCurrentStatusListener) {
			this.mOnCurrentStatusListener = mOnCurrentStatusListener;
		}

	/**
	 * Renders the departments. A null elements list counts as zero rows.
	 */
	class TreeViewAdapter extends BaseAdapter {

		Context context;
		List<Organization> elements;
		LayoutInflater inflater;

		public TreeViewAdapter(Context context,
				List<Organization> elements) {
			this.context = context;
			this.elements = elements;
			inflater = LayoutInflater.from(this.context);
		}
	 
		public void setData (List<Organization> elements){
			this.elements = elements;
		}

		@Override
		public int getCount() {
			return elements == null ? 0 : elements.size();
		}

		@Override
		public Object getItem(int position) {
			return elements.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * One holder field is shared by all rows and reassigned on every getView call.
		 */
		ViewHolder holder;

		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				 holder = new ViewHolder();
				 convertView = inflater.inflate(R.layout.report_location_group_item, null);
				 holder.mLinearLayout = (RelativeLayout) convertView.findViewById(R.id.report_linearlayout_group);
				holder.icon = (ImageView) convertView.findViewById(R.id.tree_view_item_icon);
				holder.title = (TextView) convertView.findViewById(R.id.tree_view_item_title);
			    convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Shows the name followed by the member count in brackets, for example "Sales(12人)".
			holder.title.setText(elements.get(position).getName() + "("+elements.get(position).getDept_members()+"人"+")");
			
			// The row at the static selected index gets the highlight drawable, and every other
			// row gets the normal one.
			if(index_select_default == position){
				 holder.mLinearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.report_organization_staff_color_normal));
			}else{
				holder.mLinearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.report_organization_color));
			}
				
				
			// The icon's layout params are changed in place. Levels 0 to 4 step the left margin
			// from 30 to 150 in steps of 30, and the text size from 17 down to 15.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.icon.getLayoutParams();  

			if(elements.get(position).getLevel() == 0){
				holder.icon.setImageResource(R.drawable.red);
				lp.leftMargin = 30;
				holder.title.setTextSize(17);
			}
			
			if(elements.get(position).getLevel() == 1){
				holder.icon.setImageResource(R.drawable.yellow);
				lp.leftMargin = 60;
				holder.title.setTextSize(16);
			}
			
			if(elements.get(position).getLevel() == 2){
				holder.icon.setImageResource(R.drawable.green);
				lp.leftMargin = 90;
				holder.title.setTextSize(15);
			}
			
			if(elements.get(position).getLevel() == 3){
				holder.icon.setImageResource(R.drawable.blue);
				lp.leftMargin = 120;
				holder.title.setTextSize(15);
			}
						
			if(elements.get(position).getLevel() == 4){
				holder.icon.setImageResource(R.drawable.gray);		
				lp.leftMargin = 150;
				holder.title.setTextSize(15);
			}
			
			
			holder.title.setTextColor(context.getResources().getColor(R.color.white));

			return convertView;
		}
		class ViewHolder {
			ImageView icon;
			TextView title;
			RelativeLayout mLinearLayout;
		}
	}
	
	
	
	   /**
	    * Lists the filtered members. getItem and getItemId carry no data, because each row handles
	    * its own clicks through listeners set in getView.
	    */
	   public class LocationStaffListAdapter extends BaseAdapter {
		   private Context context; 
		   private LayoutInflater mInflater;
		   public LocationStaffListAdapter(Context context){//构造器，传进上下文
			   this.context = context;
			   mInflater = LayoutInflater.from(context);
		   }
		    public int getCount() {
		      return mOrganizations_e.size();
		    }
		    public Object getItem(int position) {
		      return null;
		    }
		    public long getItemId(int position) {
		      return 0;
		    }
		    public View getView(final int position, View convertView, ViewGroup parent) {

		    	ViewHolder holder = null;
		    	if (convertView == null) {
		    		
		    		 convertView =  mInflater.inflate(R.layout.report_location_staff_item, null);
		    	
		    		holder = new ViewHolder();
		    		holder.textView_name = (TextView) convertView.findViewById(R.id.staff_name);
		    		holder.imageview_trojectory = (ImageView) convertView.findViewById(R.id.imageview_staff_trojectory);
		            
		    		convertView.setTag(holder); //为view设置标签
		    	
			}else  {
			          holder = (ViewHolder) convertView.getTag(); //从view中取得holder	    	
			     
			}
		    	
		    	   // Listeners are reattached on every call, so a recycled row acts on its current
		    	   // position and not on an older one.
		    	   final int index = position;
		    	   
		    		holder.imageview_trojectory.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
					    	 
					    	  // Asks for one member's trajectory on mDay, using that member's own
					    	  // code.
					    	  Intent startServiceIntent = new Intent("com.ixnofen.report.ReportService");
					    	  Request mRequest = new Request();
							  mRequest.setType(Constants.REPORT_REQUEST_TRAJECTION_DB);
							  mRequest.setFromDate(mDay);
							  mRequest.setToDate(mDay);
							  mRequest.setCode(mOrganizations_e.get(index).getCode());
							  startServiceIntent.putExtra("REQUEST", mRequest);
				    			context.startService(startServiceIntent);
				    			mOnCurrentStatusListener.OnSetCurrentStatus(Constants.REPORT_SEARCH_TRAJECTORY);
				    			dismiss();
							}

					 });

			   holder.textView_name.setText(mOrganizations_e.get(position).getName());
		    	
		    	    holder.textView_name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 // Asks for one member's location. BaseActivity reads the reply to this
						 // type as a single LocationInfo.
						 Intent startServiceIntent = new Intent("com.ixnofen.report.ReportService");
	    				Request mRequest = new Request();
	    				mRequest.setType(Constants.REPORT_REQUEST_LOCATION_DB);
	    				mRequest.setCode(mOrganizations_e.get(index).getCode());
	    				 startServiceIntent.putExtra("REQUEST", mRequest);
		    			context.startService(startServiceIntent);
		    			mOnCurrentStatusListener.OnSetCurrentStatus(Constants.REPORT_SEARCH_LOCATION);
		    			dismiss();
						
						
					}
			    });
		      return convertView;
		    }
		    
		     public class ViewHolder  
		     {  
		           public ImageView imageview_trojectory;
		           public TextView textView_name ;
		     }
		  }

}
