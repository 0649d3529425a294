/*
 * Builds visit-report rows from the local organization table and the per-period visit tables,
 * scoped by the shared ReportSift (its code, isDept flag and time label). The constructor writes
 * the resolved employee code into sift.code, and getDepartments can move the sift to the owner's
 * parent department, so later queries read whatever the sift holds at call time. getVisitSumPoint
 * and getVisitRankingPoint pick a period table from sift.time and then either list children of a
 * department or a single person. They return VisitSummaryTable rows where "---" marks missing
 * counts, summed by summation and ordered by the two comparators. syncLocationPoint refreshes the
 * tables and always ends by posting SYNC_DATA_FINISHED to the handler.
 */
package com.talnodex.report.module.visit;

import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.VisitPointSort;
import com.talnodex.dao.VisitSummaryTable;
import com.talnodex.exreport.dao.Organization;
import com.talnodex.exreport.manager.OrganizationManager;
import com.talnodex.http.RequestHandle;
import com.talnodex.log.HLog;
import com.talnodex.report.module.ReportSift;
import com.talnodex.statistics.Statistics;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VisitDataController {
	private static final String TAG = "VisitDataController";
	/**
	 * Column names of the organization table: parentCode links a node to its parent, isEmployee
	 * "0" marks a department and any other value an employee, and isOwner "1" marks a department
	 * owner.
	 */
	class OrgColnum{
		public static final String COLNUM_CODE = "code";
		public static final String COLNUM_NAME = "name";
		public static final String COLNUM_PARENTCODE = "parentCode";
		public static final String COLNUM_ISOWNER = "isOwner";
		public static final String COLNUM_ISEMPLOYEE = "isEmployee";
	}
	/**
	 * Columns shared by the three period tables, where each row is keyed by a person's code.
	 */
	class TableColnum{
		public static final String COLNUM_VISITPOINT = "allVisit";//签到数量
		public static final String COLNUM_VISITDAYS = "allWorkDay";//出勤天数
		public static final String COLNUM_TYPE = "type";
		public static final String COLNUM_CODE = "code";

	}
	/**
	 * Columns of the sort table, which holds one row per timeType ("day", "week" or "month").
	 */
	class GrayPointColnum{
		public static final String COLNUM_ENT_RANK = "entRank";//公司排名
		public static final String COLNUM_ENT_TOTAL = "entTotal";//公司总数
		public static final String COLNUM_EAVG_RATE = "enterpriseAvgRate";//公司平均签到率
		public static final String COLNUM_IAVG_RATE = "industryAvgRate";//行业平均签到率
	}
	/**
	 * The three period tables share the TableColnum layout and are chosen by sift.time in
	 * getVisitSumPoint and getVisitRankingPoint.
	 */
	public static final String TABLE_NAME_TODAY = "ixnofen_today_visit_tb";//昨日
	public static final String TABLE_NAME_WEEK = "ixnofen_week_visit_tb";//本周
	public static final String TABLE_NAME_MONTH = "ixnofen_month_visit_tb";//本月
	public static final String TABLE_NAME_ORG = "v30_md_organization";
	public static final String TABLE_NAME_SORT = "ixnofen_visit_sort_tb";
	public static final String TABLE_NAME_EVERYDAY = "v40_visit_average";//每日值
	private DbOperator db = null;
	private ReportSift sift;

	/**
	 * Sent on sync success, on sync failure and when there is no network, so the receiver cannot
	 * tell these outcomes apart from the message alone.
	 */
	public static final int SYNC_DATA_FINISHED = 1048592;//同步数据完毕
	private Handler handler;
	private RequestHandle requestHandle;
	private String employeeCode;
	/**
	 * DEPARTMENT_OWNER is compared with isOwner, DEPARTMENT with isEmployee, and EMPLOYEE is only
	 * set as the type of the total row; the first and last share a value but are tested against
	 * different columns.
	 */
	public static final String DEPARTMENT_OWNER = "1";
	public static final String DEPARTMENT = "0";
	public static final String EMPLOYEE = "1";
	/**
	 * Marks a missing count: summation leaves such rows out of the totals, and both comparators
	 * sort them last.
	 */
	public static final String POINT_VALUE_NULL = "---";

	/**
	 * The order matters: db must be set before initEmployeeCode, because its fallback queries the
	 * organization table. Any code the caller put into sift is then replaced by the employee code.
	 */
	public VisitDataController(Handler handler,ReportSift sift){
		super();
		this.handler = handler;
		this.sift = sift;
		db = DbOperator.getInstance(SOSApplication.getInstance());
		initEmployeeCode();
		sift.code = employeeCode;

	}
	public ReportSift getSift() {
		return sift;
	}

	/**
	 * 获取部门列表
	 * **/
	public ArrayList<Organization> getDepartments(){
		// Returns a flat pre-order list: the user's parent at level 0, then each direct child
		// department at level 1, each followed by its descendant departments. Example: owner U
		// under D0, where D0 has departments A and B and A has A1, gives [D0(0), A(1), A1(2),
		// B(1)]. Returns null if the user or the parent is not found, or if the user is not an
		// owner.
		OrganizationManager manager = new OrganizationManager(SOSApplication.getInstance());
		HLog.i("org",manager.getAllOrganizationInfo().toString());
		//获取自己的code
		
		Organization me=manager.getOrganizationByCode(sift.code);
		if(me==null)
			return null;
		//获取自己的上级code
		Organization top=manager.getOrganizationByCode(me.getparentCode());
		if(top==null)
			return null;
		String topcode = top.getCode();//上级code;
		top.setLevel(0);//默认添加0（自己级）
		ArrayList<Organization> mOrganizations_d =new ArrayList<Organization>();
		
		mOrganizations_d.add(top);
		//判断Owner
		if("1".equals(me.getIsOwner())){
			sift.isOwner = true;
			sift.isDept = true;
			sift.code = top.getCode();
			sift.department = top.getName();
			sift.selfOrganization = top;
		}else{
			sift.isOwner = false;
			return null;
		}
		ArrayList<Organization> mOrganizations=manager.getAllOrganizationInfo();
		ArrayList<Organization> mOrganizations_d_1 =new ArrayList<Organization>();
		ArrayList<Organization> mOrganizations_d_0 =new ArrayList<Organization>();
		// Any exception stops the walk, and the departments collected up to that point are
		// returned.
		try {
			if (mOrganizations.size() > 0) {
				for(int i=0;i<mOrganizations.size();i++){
					Organization mOrganization=mOrganizations.get(i);
					String isEmployee = mOrganization.getIsEmployee();
					String parentcode=mOrganization.getparentCode();
					// Employees are skipped. Departments are split into direct children of the top
					// node, fixed at level 1, and all other departments, which are candidates for
					// deeper levels.
					if(!"1".equals(isEmployee)){
						if(topcode.equals(parentcode)){
						mOrganization.setLevel(1);//部门都是第一级
						mOrganizations_d_0.add(mOrganization);
					}else{
						mOrganizations_d_1.add(mOrganization);}
					}
				}
				
				for(int i=0;i<mOrganizations_d_0.size();i++){
					Organization mOrganization=mOrganizations_d_0.get(i);
					mOrganizations_d.add(mOrganization);
					//遍历出子孙级
					parserOrganizationD(mOrganizations_d, mOrganization, mOrganizations_d_1);
				}	

			}
		} catch (Exception e) {
			//出错时返回已收集的部门
		}
		return mOrganizations_d;
	}

	/**
	 * Depth-first: every candidate whose parentCode equals this node's code gets level parent+1,
	 * is appended right after its parent's subtree position, and is then expanded the same way.
	 * Each call scans the whole candidate list.
	 */
	private void parserOrganizationD(ArrayList<Organization> mOrganizations_d,
			Organization organization,
			ArrayList<Organization> mOrganizations_d_1) {

		for(int i=0;i<mOrganizations_d_1.size();i++){
			Organization organization_d_1=mOrganizations_d_1.get(i);
			if(organization.getCode().equals(organization_d_1.getparentCode())){//属于当前部门的子部门
				organization_d_1.setLevel(organization.getLevel()+1);//部门都是第一级，子部门第二级...
				mOrganizations_d.add(organization_d_1);
				parserOrganizationD(mOrganizations_d, organization_d_1, mOrganizations_d_1);
			}
		}
		
	} 
	/*获取员工编号*/
	private void initEmployeeCode() {
			// The cached code is used first, and demo mode replaces it with a fixed code. When the
			// result is the empty string, the code is looked up in the organization table using
			// the stored user id as deviceId.
			employeeCode = SharedPreferenceTools.getInstance(SOSApplication.getInstance()).getCache("employeeCode");
			if(Config.isDemo()) {
				employeeCode = "851141259";
			}
			if ("".equals(employeeCode)) {
				String phoneId = PersistentSharedConfig.getUserId(SOSApplication
						.getInstance());
				employeeCode = getCodeByDeviceId(phoneId);
			}
	}

		/**根据手机串号，获取职员编码**/
		private String getCodeByDeviceId(String deviceId) {
			// Returns "" when no organization row has this deviceId; otherwise it returns the code
			// of the first matching row.
			String code = "";
			Cursor cursor = db.query(TABLE_NAME_ORG, null, "deviceId=?", new String[]{deviceId}, null, null, null);
			if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()){
				code = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE));
			}
			if(cursor != null){
				cursor.close();
			}
			return code;
		}

	/**
	 * 获取当前code的签到点
	 * @return
	 */
	public ArrayList<VisitSummaryTable> getVisitSumPoint(){
		// The first time label maps to the today table, the second to the week table, and any
		// other value, null included, to the month table.
		String tableName=VisitDataController.TABLE_NAME_TODAY;
		if("\u6628\u65e5".equals(sift.time)){
			tableName = VisitDataController.TABLE_NAME_TODAY;
		}else if("\u672c\u5468".equals(sift.time)){
			tableName = VisitDataController.TABLE_NAME_WEEK;
		}else{
			tableName = VisitDataController.TABLE_NAME_MONTH;
		}
		// Both paths return the rows of totalSummary, with the total row at index 0.
		if(sift.isDept)
			return getVisitSumPointByDept(tableName,sift.code);
		else
			return  getVisitSumPointByPer(tableName,sift.code);
	}
	/**
	 * 查找code下的人的签到信息
	 * @return
	 */
	private ArrayList<VisitSummaryTable> getVisitSumPointByDept(String tableName,String code) {
		// Lists one row per direct child of the department code, each child being a sub-department
		// aggregate or an employee.
		ArrayList<VisitSummaryTable> signList = getDeptSummary(code,tableName);
		return totalSummary(signList);
	}
	/**
	 * @param tableName 签到表名
	 * @param code     人员code
	 * @return
	 */
	private ArrayList<VisitSummaryTable> getVisitSumPointByPer(String tableName,String code) {
		// If code belongs to an owner, this lists the owner's parent department; otherwise it
		// lists a single row for this person.
		ArrayList<VisitSummaryTable> signList = getSummarys(tableName,code);
		return totalSummary(signList);
	}
	/**
	 * 获取当前code的签到点
	 * @return
	 */
	public ArrayList<VisitSummaryTable> getVisitRankingPoint(){
		// Uses the same table choice as getVisitSumPoint, but returns employee rows only, ordered
		// by RankingPointComparator and without a total row.
		String tableName=VisitDataController.TABLE_NAME_TODAY;
		if("\u6628\u65e5".equals(sift.time)){
			tableName = VisitDataController.TABLE_NAME_TODAY;
		}else if("\u672c\u5468".equals(sift.time)){
			tableName = VisitDataController.TABLE_NAME_WEEK;
		}else{
			tableName = VisitDataController.TABLE_NAME_MONTH;
		}
		if(sift.isDept)
			return getLocationGrayPointByDept(tableName, sift.code);
		else
			return  getLocationGrayPointByPer(tableName,sift.code);
	}
	/**
	 * @param tableName 签到表名
	 * @param code     人员code
	 * @return
	 */
	private ArrayList<VisitSummaryTable> getLocationGrayPointByDept(String tableName, String code) {
		ArrayList<VisitSummaryTable> list = new ArrayList<VisitSummaryTable>();
		// The empty list is the accumulator that the recursive walk fills.
		return getDeptGrayPoint(code,tableName,list);
	}
	/**
	 * @param tableName 签到表名
	 * @param code     人员code
	 * @return
	 */
	private ArrayList<VisitSummaryTable> getLocationGrayPointByPer(String tableName, String code) {
		ArrayList<VisitSummaryTable> list = new ArrayList<VisitSummaryTable>();
		// The list collects rows; an owner's code expands to their whole parent department.
		return getPerGrayPoint(tableName,code,list);
	}
	private ArrayList<VisitSummaryTable> getDeptGrayPoint(String code, String tableName,ArrayList<VisitSummaryTable> list) {
		// Walks the children of code. Sub-departments are recursed into with the same list, so
		// employees at every depth end up in one flat list. Each employee gets their own counts,
		// employeeCount 1, and the slash-joined department path from getNameAndDeptByCode.
		Cursor cursor = db.query(TABLE_NAME_ORG, null, OrgColnum.COLNUM_PARENTCODE+"=?", new String[]{code}, null, null, null);
		if(cursor!= null){
			while(cursor.moveToNext()){
				VisitSummaryTable vo = new VisitSummaryTable();
				String isEmployee = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE));
				String ccode = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE));
				if(isEmployee.equals(DEPARTMENT)){//如果员工code的isEmployee为0，下级还是部门，则遍历
					getDeptGrayPoint(ccode, tableName,list);
				}else{//否则为员工
					VisitSummaryTable point = querySumByCode(ccode,tableName,isEmployee);
					if(point != null){
						vo.setVisitPoint(point.getVisitPoint());
						vo.setAllDay(point.getAllDay());
					}else{
						vo.setVisitPoint(POINT_VALUE_NULL);
						vo.setAllDay(POINT_VALUE_NULL);
					}
					vo.setCode(ccode);
					vo.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
					vo.setType(isEmployee);
					vo.setEmployeeCount(1);
					getNameAndDeptByCode(vo);
					list.add(vo);
				}
			}
			cursor.close();
		}
		// Each recursive call sorts the shared list; the sort done by the outermost call sets the
		// final order.
		Collections.sort(list,new RankingPointComparator());
		return list;
	}
	/**
	 * 查找code的业务员签到个人信息
	 * @param tableName
	 * @param code
	 * @param list 用于没有查到签到信息NULL时添加用户信息
	 * @return
	 */
	private ArrayList<VisitSummaryTable> getPerGrayPoint(String tableName,
													   String code,ArrayList<VisitSummaryTable> list) {
		// If the code's row is an owner, the result is the ranking of everyone under the owner's
		// parentCode. Otherwise it is one row for this person, and an unknown code gives an empty
		// list.
		Cursor cursor = db.query(TABLE_NAME_ORG, null, "code=?", new String[]{code}, null, null, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				//部门负责人则查询所在部门
				if(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISOWNER)).equals(DEPARTMENT_OWNER)){
					getDeptGrayPoint(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_PARENTCODE)),tableName,list);
				}else{
					VisitSummaryTable vo = new VisitSummaryTable();
					vo.setCode(code);
					vo.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
					vo.setType(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE)));
					vo.setEmployeeCount(1);
					VisitSummaryTable pointVo = queryPerSumary(vo.getCode(),tableName);
					if(pointVo != null){
						vo.setVisitPoint(pointVo.getVisitPoint());
						vo.setAllDay(pointVo.getAllDay());
					}else{//没有查到签到信息
						vo.setVisitPoint(POINT_VALUE_NULL);
						vo.setAllDay(POINT_VALUE_NULL);
					}
					list.add(vo);
				}
			}
			cursor.close();
		}
		Collections.sort(list,new RankingPointComparator());
		return list;
	}
	/**
	 * 员工的部门结构
	 * */
	private VisitSummaryTable getNameAndDeptByCode(VisitSummaryTable vo) {
		// Replaces the name with the organization table's value and fills parentCode and the
		// department path. A code with no row leaves vo unchanged.
		Cursor cursor = db.query(TABLE_NAME_ORG, null, OrgColnum.COLNUM_CODE+"=?", new String[]{vo.getCode()}, null, null, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				vo.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
				vo.setParentCode(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_PARENTCODE)));
				vo.setDepartment(getDeptName(vo.getParentCode()));
			}
			cursor.close();
		}
		return vo;
	}

	/**部门结构**/
	private String getDeptName(String parentCode) {
		// getDeptNameByCode collects names from the nearest department up to the root, so the loop
		// walks backwards to put the root first. Example: parentCode Team1 under East under Sales
		// gives "Sales/East/Team1". A code that is not found gives "".
		String deptName = "";
		List<String> list = new ArrayList<String>();
		getDeptNameByCode(list,parentCode);
		for(int i = list.size() - 1;i >= 0; i--){
			deptName += list.get(i);
			if(i != 0){
				deptName += "/";
			}
		}
		return deptName;
	}
	/**
	 * 递归获取部门的结构名称
	 */
	private void getDeptNameByCode(List<String> list,String code){
		// Recursion stops at parentCode "-1" or at a code with no row.
		HLog.d(TAG, "getDeptNameByCode begin code = " + code);
		Cursor cursor = db.query(TABLE_NAME_ORG, null, OrgColnum.COLNUM_CODE+"=?", new String[]{code}, null, null, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				list.add(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
				String parentCode = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_PARENTCODE));
				if(!parentCode.equals("-1")){
					getDeptNameByCode(list, parentCode);
				}
			}
			cursor.close();
		}
		HLog.d(TAG, "getDeptNameByCode end code = " + code);
	}

	/**获取部门下得签到信息**/
	public ArrayList<VisitSummaryTable> getDeptSummary(String code,String tableName){
		// Unlike getDeptGrayPoint, this does not flatten. Each direct child becomes one row: a
		// department carries the recursive aggregate of its subtree and the employee count from
		// getDeptNumber, while an employee carries their own counts and a count of 1.
		ArrayList<VisitSummaryTable> list = new ArrayList<VisitSummaryTable>();
		Cursor cursor = db.query(TABLE_NAME_ORG, null, OrgColnum.COLNUM_PARENTCODE+"=?", new String[]{code}, null, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				VisitSummaryTable vo = new VisitSummaryTable();
				String isEmployee = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE));
				String ccode = cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE));
				VisitSummaryTable point = querySumByCode(ccode,tableName,isEmployee);
				if(point != null){
					vo.setVisitPoint(point.getVisitPoint());
					vo.setAllDay(point.getAllDay());
				}else{
					vo.setVisitPoint(POINT_VALUE_NULL);
					vo.setAllDay(POINT_VALUE_NULL);
				}
				vo.setCode(ccode);
				vo.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));

				vo.setType(isEmployee);
				if(isEmployee.equals(DEPARTMENT)){//如果是部门
					vo.setEmployeeCount(getDeptNumber(ccode));
				}else{//如果是个人
					vo.setEmployeeCount(1);
				}
				list.add(vo);
			}
			cursor.close();
		}
		return list;
	}
	/*个人*/
	private ArrayList<VisitSummaryTable> getSummarys(String tableName,String code) {
		ArrayList<VisitSummaryTable> list = new ArrayList<VisitSummaryTable>();
		// Same owner rule as getPerGrayPoint, but an owner gets the direct-children summary of the
		// parent department instead of a flat ranking.
		Cursor cursor = db.query(TABLE_NAME_ORG, null, OrgColnum.COLNUM_CODE+"=?", new String[]{code}, null, null, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				if(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISOWNER)).equals(DEPARTMENT_OWNER)){
					 list = getDeptSummary(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_PARENTCODE)),tableName);
				}else{
					VisitSummaryTable vo = new VisitSummaryTable();
					vo.setCode(code);
					vo.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
					vo.setType(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE)));
					vo.setEmployeeCount(1);
					VisitSummaryTable pointVo = queryPerSumary(vo.getCode(),tableName);
					if(pointVo != null){
						vo.setVisitPoint(pointVo.getVisitPoint());
						vo.setAllDay(pointVo.getAllDay());
					}else{//没有查到签到信息为空
						vo.setVisitPoint(POINT_VALUE_NULL);
						vo.setAllDay(POINT_VALUE_NULL);
					}
					list.add(vo);
				}
			}
			cursor.close();
		}
		return list;
	}
	/**根据code查询签到**/
	private VisitSummaryTable querySumByCode(String code,String tableName,String type) {
		// Type "0" gives a recursive department aggregate; any other type gives a personal row.
		return (type.equals(DEPARTMENT)?queryDeptSummary(code,tableName):queryPerSumary(code,tableName));
	}
	/**通过员工编号查询员工当前签到**/
	private VisitSummaryTable queryPerSumary(String code,String tableName) {
		// Always returns a new object. When the period table has no row for code, both counts are
		// "---".
		VisitSummaryTable vo = new VisitSummaryTable();
		Cursor cursor = db.query(tableName, null, TableColnum.COLNUM_CODE+"=?", new String[]{code}, null, null, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				vo.setVisitPoint(cursor.getString(cursor.getColumnIndex(TableColnum.COLNUM_VISITPOINT)));
				vo.setAllDay(cursor.getString(cursor.getColumnIndex(TableColnum.COLNUM_VISITDAYS)));
			}else{//没有查到签到信息为空
				vo.setVisitPoint(POINT_VALUE_NULL);
				vo.setAllDay(POINT_VALUE_NULL);
			}
			cursor.close();
		}
		return vo;
	}
	/**通过部门编号查询部门当前位置签到聚合**/
	private VisitSummaryTable queryDeptSummary(String code,String tableName) {
		// Each child is resolved recursively (sub-departments) or per person, labeled with its
		// code and name, and then collapsed by summation. A department with no children sums an
		// empty list, giving "---" counts.
		VisitSummaryTable vo = null;
		ArrayList<VisitSummaryTable> list = new ArrayList<VisitSummaryTable>();
		Cursor cursor = db.query(TABLE_NAME_ORG, null, OrgColnum.COLNUM_PARENTCODE+"=?", new String[]{code}, null, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				VisitSummaryTable summaryTable = new VisitSummaryTable();
				//如果子部门还是部门
				if(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE)).equals(DEPARTMENT)){
					summaryTable = queryDeptSummary(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE)), tableName);
				}//如果是员工
				else{
					summaryTable = queryPerSumary(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE)), tableName);
				}
				summaryTable.setCode(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE)));
				summaryTable.setName(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_NAME)));
				list.add(summaryTable);
			}
			vo = summation(list);
			cursor.close();
		}
		return vo;
	}
	/*获取部门的人数**/
	private int getDeptNumber(String code){
		// Counts employees at every depth below code. A department without children adds 0.
		int number = 0;
		Cursor cursor = db.query(TABLE_NAME_ORG, null, OrgColnum.COLNUM_PARENTCODE+"=?", new String[]{code}, null, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				if(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_ISEMPLOYEE)).equals(DEPARTMENT)){
					number = number + getDeptNumber(cursor.getString(cursor.getColumnIndex(OrgColnum.COLNUM_CODE)));
				}else{
					number = number + 1;
				}
			}
			cursor.close();
		}
		return number;
	}
	/**
	 * 根据sift中的时间type获取相对应的列的总务信息
	 * @return
	 */
	public VisitPointSort getVisitPointSortInfo(){
		// Maps the time label to the same day/week/month choice as the table selection. When no
		// row exists for that timeType, an empty VisitPointSort is returned.
		HLog.d(TAG, "getGrayPointSortInfo begin");
		String timeType;
		if("\u6628\u65e5".equals(sift.time)){
			timeType = "day";
		}else if("\u672c\u5468".equals(sift.time)){
			timeType = "week";
		}else{
			timeType = "month";
		}
		VisitPointSort vo = new VisitPointSort();
		Cursor cursor = db.query(TABLE_NAME_SORT, null, "timeType=?", new String[]{timeType}, null, null, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				vo.setEnterpriseAvgRate(cursor.getString(cursor.getColumnIndex(GrayPointColnum.COLNUM_EAVG_RATE)));
				// A null or empty industry average is reported as "0".
				vo.setIndustryAvgRate(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(GrayPointColnum.COLNUM_IAVG_RATE)))?"0":cursor.getString(cursor.getColumnIndex(GrayPointColnum.COLNUM_IAVG_RATE)));
				vo.setEntRank(cursor.getString(cursor.getColumnIndex(GrayPointColnum.COLNUM_ENT_RANK)));
				vo.setEntTotal(cursor.getString(cursor.getColumnIndex(GrayPointColnum.COLNUM_ENT_TOTAL)));
			}
			cursor.close();
		}
		return vo;
	}
	/**
	 * 将查询签到List中查询到的签到信息的签到量和出勤人数相加，并且排序
	 * @return
	 */
	private ArrayList<VisitSummaryTable> totalSummary(ArrayList<VisitSummaryTable> signList) {
		// The list is sorted before the total row is inserted, so the total stays at index 0 and
		// is not part of the sort.
		Collections.sort(signList,new SummaryPointComparator());
		VisitSummaryTable vo = summation(signList);
		VisitSummaryTable totalVo = new VisitSummaryTable();
		totalVo.setType(EMPLOYEE);
		totalVo.setEmployeeCount(vo.getEmployeeCount());//添加人数
		totalVo.setVisitPoint(vo.getVisitPoint());//添加签到点
		totalVo.setAllDay(vo.getAllDay());//添加总共天数
		totalVo.setName("\u5408\u8ba1");
		signList.add(0, totalVo);
		return signList;
	}
	/**执行数据同步操作**/
	public void syncLocationPoint() {
		// With a network, syncs the three period tables, the sort table and the organization
		// table, keeping the handle for cancelRequest. Without one, it posts the finish message at
		// once and records a sync statistic with "2".
		boolean isNetwork = DeviceTools.isNetworkAvailable(SOSApplication.getInstance());
		if(isNetwork){
			HLog.d(TAG, "syncLocationPoint net true");
			AutoSynczation auto = new AutoSynczation(SOSApplication.getInstance());
			requestHandle =auto.initalPart(new String[]{VisitDataController.TABLE_NAME_TODAY, VisitDataController.TABLE_NAME_WEEK,VisitDataController.
							TABLE_NAME_MONTH, VisitDataController.TABLE_NAME_SORT, VisitDataController.TABLE_NAME_ORG },new SynchronizedListener() {
						@Override
						public void syncSuccess() {
							handler.sendEmptyMessage(SYNC_DATA_FINISHED);//同步完毕.
						}

						@Override
						public void syncFailure() {
							handler.sendEmptyMessage(SYNC_DATA_FINISHED);
						}
					});

		}else{
			HLog.d(TAG, "syncLocationPoint net false");
			handler.sendEmptyMessage(SYNC_DATA_FINISHED);
			Statistics.getSync(SOSApplication.getInstance(), "2");
		}
	}
	public void cancelRequest(){
		// Does nothing when no sync was started or the request is already cancelled.
		if(requestHandle !=null &&  !requestHandle.isCancelled()){
			requestHandle.cancel(true);
		}
	}
	/**
	 * Sums counts over rows that have data, while employeeCount adds up every row, missing ones
	 * included. Example: (10,5,count 1), (---,---,count 1) and (6,3,count 2) give count 4, visits
	 * "16" and days "8". If every row is missing, or total work days are 0, both counts become
	 * "---".
	 */
	private VisitSummaryTable summation(ArrayList<VisitSummaryTable> list) {
		VisitSummaryTable vo = new VisitSummaryTable();
		if(list == null || list.size() == 0){
			vo.setVisitPoint(POINT_VALUE_NULL);
			vo.setAllDay(POINT_VALUE_NULL);
			vo.setEmployeeCount(0);
		}else{
			int allVisit = 0;//签到的总量
			int allWorkDay = 0;//出勤的总量
			int emplopyeeCount = 0;//员工出勤人数
			int emplopyeeAllCount = list.size();//部门的总人数（排除空数据）
			for(VisitSummaryTable summary:list){
				if(summary.getVisitPoint().equals(POINT_VALUE_NULL)||summary.getAllDay().equals(POINT_VALUE_NULL)){
					emplopyeeCount = emplopyeeCount+summary.getEmployeeCount();
					emplopyeeAllCount = emplopyeeAllCount-1;//除去空数据
				}else{
					emplopyeeCount = emplopyeeCount+summary.getEmployeeCount();
					// An empty count string is added as 0; any other value must parse as an int.
					allVisit  = allVisit+Integer.parseInt(summary.getVisitPoint().equals("")?"0":summary.getVisitPoint());
					allWorkDay  = allWorkDay+Integer.parseInt(summary.getAllDay().equals("")?"0":summary.getAllDay());//累加对应的签到与天数
				}
			}
			vo.setEmployeeCount(emplopyeeCount);
			if(emplopyeeAllCount > 0 &&  allWorkDay > 0){
				vo.setVisitPoint(String.valueOf(allVisit));
				vo.setAllDay(String.valueOf(allWorkDay));
			}else{
				vo.setVisitPoint(POINT_VALUE_NULL);
				vo.setAllDay(POINT_VALUE_NULL);
			}
		}
		return vo;
	}
	/**
	 * Sorts by visit count, highest first, with "---" last. Example: "12" sorts before "9".
	 * Identical strings compare as 0 before any parsing, and so do strings with equal float values
	 * such as "10" and "10.0".
	 */
	class RankingPointComparator implements Comparator{
		@Override
		public int compare(Object object1, Object object2) {
			int flag = 0;
			VisitSummaryTable p1 = (VisitSummaryTable) object1;
			VisitSummaryTable p2 = (VisitSummaryTable) object2;
			if(!p1.getVisitPoint().equals(p2.getVisitPoint())){
				if(p1.getVisitPoint().equals(POINT_VALUE_NULL) && !p2.getVisitPoint().equals(POINT_VALUE_NULL)){//比较谁是空数据,空数据去往后排
					flag = 1;
				}else if(p2.getVisitPoint().equals(POINT_VALUE_NULL) && !p1.getVisitPoint().equals(POINT_VALUE_NULL)){
					flag = -1;
				}else{
					if(Float.parseFloat(p1.getVisitPoint()) < Float.parseFloat(p2.getVisitPoint())){
						flag = 1;
					}else if(Float.parseFloat(p1.getVisitPoint()) == Float.parseFloat(p2.getVisitPoint())){
						flag = 0;
					}else{
						flag = -1;
					}
				}
			}
			return flag;
		}
	}
	/**
	 * Puts "---" last, zero visits after non-zero visits, and otherwise orders by visits per day,
	 * highest first. Example: 10/5 = 2.0 sorts before 12/8 = 1.5. Two zero counts compare as 0,
	 * and an empty value counts as 0.
	 */
	class SummaryPointComparator implements Comparator{
		private double parsePoint(String value) {
			// Treats an empty string as 0; "---" never reaches this method because compare handles
			// it earlier.
			return value.equals("") ? 0 : Double.parseDouble(value);
		}
		@Override
		public int compare(Object object1, Object object2) {
			int flag = 0;
			VisitSummaryTable p1 = (VisitSummaryTable) object1;
			VisitSummaryTable p2 = (VisitSummaryTable) object2;
			if(p1.getVisitPoint().equals(POINT_VALUE_NULL) && p2.getVisitPoint().equals(POINT_VALUE_NULL))
				flag = 0;
			else{
				if(p1.getVisitPoint().equals(POINT_VALUE_NULL) && !p2.getVisitPoint().equals(POINT_VALUE_NULL)){// 比较谁是空数据,空数据去排序去往后排
					flag = 1;
				}else if(p2.getVisitPoint().equals(POINT_VALUE_NULL) && !p1.getVisitPoint().equals(POINT_VALUE_NULL)){
					flag = -1;
				}else{
					// 统计
					if(parsePoint(p1.getVisitPoint()) == 0 && parsePoint(p2.getVisitPoint()) > 0){
						flag = 1;
					}else if(parsePoint(p1.getVisitPoint()) > 0 && parsePoint(p2.getVisitPoint()) == 0){
						flag = -1;
					}else{
						// When both counts are 0, flag stays 0, so no division by a day count
						// happens for such rows.
						if(parsePoint(p1.getVisitPoint()) != 0 || parsePoint(p2.getVisitPoint()) != 0){
							// A positive count with 0 days divides to Infinity, which sorts ahead
							// of any finite rate.
							double p1Len = parsePoint(p1.getVisitPoint())/parsePoint(p1.getAllDay());
							double p2Len = parsePoint(p2.getVisitPoint())/parsePoint(p2.getAllDay());
							Double a = Double.valueOf(p2Len);
							// Comparing p2's rate against p1's reverses the natural order, so
							// higher rates come first.
							flag = a.compareTo(p1Len);
						}
					}
				}
			}
			return flag;
		}
	}
}
