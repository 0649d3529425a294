/*
 * Shows an organization tree as an expandable, indented flat list and, when opened in mode 2, lets
 * the user pick copy recipients. onCreate reads the mode, preselected codes and grey settings from
 * the Intent and resolves the current employee's code. It then shows a progress dialog and starts
 * OrganizationDataThread on a worker thread. That thread reports through the handler, which stores
 * departments_all (every node) and departments_sort (the rows currently shown). Expanding a row
 * copies its children from departments_all into departments_sort below it, and collapsing removes
 * the deeper rows that follow it. In mode 2 the top-right button returns the checked codes with
 * result code 12.
 */
package com.talnodex.userdefined.warings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.ActionLog;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;

public class ReceiveActivity  extends Activity implements View.OnClickListener{
	public static final int ORGANIZATION_SUCCESS_MSG = 0;
	public static final int ORGANIZATION_ERR_MSG = 1;
	private TextView btn_back;
	private TextView btn_ok;
	private String code;
	private DepartmentAdapter adapter;
	private ListView lv;
	
	/**
	 * Besides 0 and 1, onCreate and getView also handle 2 (checkable copy list), 3, 4 and 5, each
	 * with its own title and row labels.
	 */
	private int jumpType = 0;//0:接收人页面 1:未发送
	/**
	 * Expansion looks up children here, and in mode 2 the returned selection is read from here, so
	 * check state must be kept current in this list.
	 */
	private ArrayList<Department> departments_all;//层级关系初始化数据
	/**
	 * Holds the visible rows in display order; the adapter indexes it directly by list position.
	 */
	private ArrayList<Department> departments_sort;//层级关系按左关键字排序过后的数组
	private int greyTime;
    private Double  greyRate = 70.0;
    /**
     * Set only in mode 2; an employee whose code is listed here gets an unchecked, disabled
     * checkbox.
     */
    private ArrayList<String> codeReceives;//服务器接收数组
    /**
     * Preselected codes from the "CODES" extra; they are passed to the loader thread, and in mode
     * 2 the matching rows are checked once data arrives.
     */
    private ArrayList<String> codes;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除应用的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.warning_receive);
		
		btn_ok = (TextView)findViewById(R.id.top_right_text);
		btn_ok.setVisibility(View.INVISIBLE);
		btn_back = (TextView)findViewById(R.id.top_left_text);
		btn_back.setText("返回");
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		Intent intent = getIntent();
		// The greyRate and greyTime extras are not used for display here; they are only forwarded
		// to OrganizationDataThread.
		jumpType = intent.getIntExtra("jumpType", 0);
		greyRate = intent.getDoubleExtra("greyRate", 70);
		greyTime = intent.getIntExtra("greyTime", 0);
		TextView tv = (TextView) findViewById(R.id.top_activity_name);
		
		if(jumpType ==0 || jumpType ==1){
			tv.setText("接收人");
			OrganizationDataManager dm = new OrganizationDataManager(this);
			String date = dm.getUpdateTime();
			if(!TextUtils.isEmpty(date)){
			}
			codes = intent.getStringArrayListExtra("CODES");
		} else if(jumpType == 2){
			tv.setText("抄送人");
			// The confirm button is shown only in mode 2, so onClick's top_right_text branch can
			// only be reached in that mode.
			btn_ok.setVisibility(View.VISIBLE);
			codes = intent.getStringArrayListExtra("CODES");
			codeReceives = intent.getStringArrayListExtra("CODE");
		}else if(jumpType == 3){
			tv.setText("未读人员");
			codes = intent.getStringArrayListExtra("CODES");
		}else if(jumpType == 4){
			tv.setText("未回复人员");
			codes = intent.getStringArrayListExtra("CODES");
		}else if(jumpType == 5){
			tv.setText("接收人");
			codes = intent.getStringArrayListExtra("CODES");
		}
		
		lv = (ListView)findViewById(R.id.lv_receive);
		adapter = new DepartmentAdapter();
		lv.setAdapter(adapter);
		//参数一:context,参数二:key(必须固定传employeeCode)
		code = SharedPreferenceTools.getInstance(getApplicationContext()).getCache("employeeCode");
		// An empty cached employeeCode falls back to the organization lookup by user id; the
		// resulting code identifies the user that mode 2 removes from the list.
		if("".equals(code)){
			OrganizationDataManager om = new OrganizationDataManager(getApplicationContext());
			code = om.getCodeByDeviceId(PersistentSharedConfig.getUserId(getApplicationContext()));
		}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// clickItem returns a department only when it has just opened a closed department
				// row; collapses and employee rows return null, so nothing is inserted.
				Department dep = adapter.clickItem(arg2);
				if(dep !=null){
					int level = dep.getLevel();
					ArrayList<Department> deps = new ArrayList<Department>();
					// Employees are collected in a first pass and sub-departments in a second, so
					// an opened node lists its employees above its sub-departments. For example,
					// opening a level-0 department at row 3 with two employees and one
					// sub-department inserts three level-1 rows at positions 4 to 6, employees
					// first.
					for(int i=0;i<departments_all.size();i++){
						Department depTmp = departments_all.get(i);
						if(dep.getCode().equals(depTmp.getParentCode()) && "1".equals(depTmp.getIsEmployee())){
							depTmp.setLevel(level+1);
							deps.add(depTmp);
						}
					}
					for(int i=0;i<departments_all.size();i++){
						Department depTmp = departments_all.get(i);
						if(dep.getCode().equals(depTmp.getParentCode()) && !"1".equals(depTmp.getIsEmployee())){
							// The same objects from departments_all are inserted, so the level and
							// open state set here also apply to the entry in departments_all.
							// Sub-departments start closed because their own children have not
							// been inserted yet.
							depTmp.setLevel(level+1);
							depTmp.setOpen(0);
							deps.add(depTmp);
						}
					}
					adapter.addDepartments(arg2,deps);
				}
			}
		});
		// The handler dismisses this dialog on both the success and the error message.
		showProgress();
		// The thread gets the handler so that it can report back on the thread the handler was
		// created on.
		new Thread(new OrganizationDataThread(handler, this, code, jumpType, greyRate, greyTime,codes)).start();
	}  //-->oncreate

	@Override
	protected void onResume() {
		super.onResume();
		ActionLog.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActionLog.onPause(this);
	}

	/**
	 * The dialog has one button, and its click handler does nothing beyond closing the dialog.
	 */
	private void showTips(String tip){
		AlertDialogWidget.getInstance(this).createAlertDialog("提示", tip,
				"确定", new AlertDialogWidget.PopupDialogClick() {
			@Override
			public void onDialogBottonButtonClick() {
			}
		});
	}
	private void showProgress(){
		AlertDialogWidget.getInstance(ReceiveActivity.this).createProgressDialog("提示",
				"正在获取数据,请稍等"); 
	}
	private void dissmissProgress(){
		AlertDialogWidget.getInstance(ReceiveActivity.this).dismissProgressDialog();
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_left_text:
			ReceiveActivity.this.finish();
			break;
		case R.id.top_right_text:
			if(jumpType == 2){
				ArrayList<String> codes = new ArrayList<String>();
				// Checked rows are gathered from departments_all, so selections under collapsed
				// nodes are still returned. If data has not arrived yet, the null guard returns an
				// empty list.
				for(int i=0;departments_all!=null && i<departments_all.size();i++){
					if(departments_all.get(i).getChecked()==1){
						codes.add(departments_all.get(i).getCode());
					}
				}
				Intent intent = new Intent();
				intent.putStringArrayListExtra("CODES",codes);
				// The caller receives the selection under the "CODES" extra with result code 12.
				ReceiveActivity.this.setResult(12 , intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created while the activity is being constructed, so its messages are handled on that
	 * thread's looper, where views may be updated.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dissmissProgress();
			if(msg.what==ORGANIZATION_SUCCESS_MSG){
				DepartmentInfo info = (DepartmentInfo) msg.obj;
				departments_all = info.getDepartments_all();
				departments_sort = info.getDepartments_sort();
				// Preselected codes are marked in both lists because getView draws the checkbox
				// from departments_sort while onClick reads departments_all.
				if(jumpType == 2){
					for(int i=0;i<departments_all.size();i++){
						for(int j=0;j<codes.size();j++){
							if(departments_all.get(i).getCode().equals(codes.get(j))){
								departments_all.get(i).setChecked(1);
							}
						}
					}
					//删除自己,这里要注意,有子集的也得整改parentCode
					String parentsCode = null;
					// Only the first entry matching the current user's code is removed, and its
					// parentCode is remembered so that the parent's count can be corrected.
					for(int i=0;i<departments_all.size();i++){
						if(code.equals(departments_all.get(i).getCode())){
							parentsCode = departments_all.get(i).getParentCode();
							departments_all.remove(i);
							break;
						}
					}
					for(int i=0;i<departments_sort.size();i++){
						for(int j=0;j<codes.size();j++){
							if(departments_sort.get(i).getCode().equals(codes.get(j))){
								departments_sort.get(i).setChecked(1);
							}
						}
					}
					for(int i=0;i<departments_sort.size();i++){
						if(code.equals(departments_sort.get(i).getCode())){
							departments_sort.remove(i);
							break;
						}
					}
					// If the user was not found, parentsCode stays null and no count changes.
					// Otherwise the parent's customerCount drops by one in each list, so a label
					// such as "(5)" becomes "(4)".
					if(!TextUtils.isEmpty(parentsCode)){
						for(int i=0;i<departments_all.size();i++){
							if(parentsCode.equals(departments_all.get(i).getCode())){
								departments_all.get(i).setCustomerCount(departments_all.get(i).getCustomerCount()-1);
								break;
							}
						}
						for(int i=0;i<departments_sort.size();i++){
							if(parentsCode.equals(departments_sort.get(i).getCode())){
								departments_sort.get(i).setCustomerCount(departments_sort.get(i).getCustomerCount()-1);
								break;
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
				dissmissProgress();
			}
			if(msg.what==ORGANIZATION_ERR_MSG){
				dissmissProgress();
				showTips("获取组织结构失败");
			}	
		}};
		
	/**
	 * The list items are the entries of departments_sort. getItem and getItemId return
	 * placeholders because clicks are resolved by position through clickItem.
	 */
	class DepartmentAdapter extends BaseAdapter{
			private LayoutInflater inflate = getLayoutInflater();
			
			@Override
			public int getCount() {
				if(departments_sort == null){
					return 0;
				}
				return departments_sort.size();
			}

			/**
			 * 点击之后的逻辑
			 * @param position
			 */
			public Department clickItem(int position){
				Department dep = null;
				// Collapsing removes the rows directly below this one that are deeper than it,
				// which are this row's own descendants. Removal stops at the first row that is
				// not deeper.
				if(departments_sort.get(position).isOpen() == 1){//是打开的,要关闭,删除所有的Level大于this的
					departments_sort.get(position).setOpen(0);
					int level = departments_sort.get(position).getLevel();
					while(position+1<departments_sort.size() && level<departments_sort.get(position+1).getLevel()){
						departments_sort.remove(position+1);
					}
					notifyDataSetChanged();
				} else if(!"1".equals(departments_sort.get(position).getIsEmployee())){//是关闭的,要打开
					departments_sort.get(position).setOpen(1);
					dep = departments_sort.get(position);
				}
				return dep;
			}
			
			/**
			 * 执行添加操作
			 */
			public void addDepartments(int position,ArrayList<Department> deps){
				// Children go directly after the clicked row, at position+1, so they appear under
				// their parent.
				departments_sort.addAll(position+1, deps);
				notifyDataSetChanged();
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View v, ViewGroup parent) {
				ViewHolder holder;
				if (v == null) {
					holder = new ViewHolder();
					v = inflate.inflate(R.layout.customer_department_lv_item, null);
					holder.imageview_navi = (ImageView) v.findViewById(R.id.iv_navi);
					holder.textView_name = (TextView) v.findViewById(R.id.tv_name);
					holder.cb = (CheckBox) v.findViewById(R.id.cb);
					holder.tv_grey = (TextView) v.findViewById(R.id.tv_grey);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				final Department department = departments_sort.get(position);
				// Recycled row views can carry state from an earlier row, such as a disabled or
				// hidden checkbox, so these are reset before each bind.
				holder.cb.setVisibility(View.VISIBLE);
				holder.cb.setEnabled(true);
				holder.tv_grey.setVisibility(View.VISIBLE);
				if (department== null || "1".equals(department.getIsEmployee())) {// 是员工
					holder.imageview_navi.setImageBitmap(null);
					holder.imageview_navi.setVisibility(View.INVISIBLE);
				} else {
					holder.imageview_navi.setVisibility(View.VISIBLE);
					if (department.isOpen() == 1) {// 是打开
						holder.imageview_navi.setImageResource(R.drawable.customer_expand_down);
					} else {
						holder.imageview_navi.setImageResource(R.drawable.customer_expand_right);
					}
				}
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageview_navi.getLayoutParams();
				// Indentation grows by 20 pixels per level from a 10-pixel base: a level-2 row
				// gets a left margin of 50.
				lp.leftMargin =  department.getLevel()*20 + 10;
				holder.imageview_navi.setLayoutParams(lp);
				holder.imageview_navi.requestLayout();
				
				if ("1".equals(department.getIsEmployee())) {
					holder.textView_name.setText(department.getName());
					if(jumpType == 0){//是接收人跳过去的
						holder.tv_grey.setVisibility(View.VISIBLE);
						// Mode 0 shows the employee's grey rate text and no checkbox.
						holder.tv_grey.setText(department.getGreyRate());
						holder.cb.setVisibility(View.INVISIBLE);
					} else if(jumpType == 1){//未发送
						holder.tv_grey.setVisibility(View.INVISIBLE);
						holder.cb.setVisibility(View.INVISIBLE);
					} else if(jumpType == 2){//抄送人
						holder.tv_grey.setVisibility(View.INVISIBLE);
						if(department.getChecked() == 1){
							holder.cb.setChecked(true);
						} else {
							// Employees who are already receivers cannot also be chosen as copy
							// recipients, so their box is shown unchecked and disabled.
							if(codeReceives!=null && codeReceives.contains(department.getCode())){//接收人
								holder.cb.setChecked(false);
								holder.cb.setEnabled(false);
							}else{//普通人员
								holder.cb.setChecked(false);
							}
						}
						// A new listener is attached on every bind, so a recycled checkbox always
						// acts on the row it currently shows. The new state is written to the
						// first entry with the same code in each list.
						holder.cb.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CheckBox cb = (CheckBox) v;
								boolean isChecked = cb.isChecked();
								for(int i=0;i<departments_all.size();i++){
									if(department.getCode().equals(departments_all.get(i).getCode())){
										if(isChecked){
											departments_all.get(i).setChecked(1);
										} else {
											departments_all.get(i).setChecked(0);
										}
										break;
									}
								}
								for(int i=0;i<departments_sort.size();i++){
									if(department.getCode().equals(departments_sort.get(i).getCode())){
										if(isChecked){
											departments_sort.get(i).setChecked(1);
										} else {
											departments_sort.get(i).setChecked(0);
										}
										break;
									}
								}
							}
						});
					} else if(jumpType == 3){//未读人员
						holder.tv_grey.setVisibility(View.INVISIBLE);
						holder.cb.setVisibility(View.INVISIBLE);
					}else if(jumpType == 4){//未回复人员
						holder.tv_grey.setVisibility(View.INVISIBLE);
						holder.cb.setVisibility(View.INVISIBLE);
					}else if(jumpType == 5){//接收人员
						holder.tv_grey.setVisibility(View.VISIBLE);
						// Mode 5 shows the employee's total visit count instead of a grey rate.
						holder.tv_grey.setText("拜访总数："+department.getAllVisit());
						holder.cb.setVisibility(View.INVISIBLE);
					}
				} else {
					holder.tv_grey.setVisibility(View.INVISIBLE);
					holder.cb.setVisibility(View.INVISIBLE);
					// Department rows show their name followed by customerCount in parentheses,
					// for example "Sales(5)".
					holder.textView_name.setText(department.getName() + "("+department.getCustomerCount() + ")");
				}
				return v;
			}
			public class ViewHolder{
				public ImageView imageview_navi;
				public TextView textView_name;
				public CheckBox cb;
				public TextView tv_grey;
			}
		}
}
