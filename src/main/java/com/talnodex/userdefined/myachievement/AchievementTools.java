/*
 * Keeps per-user achievement and performance counters in the local table v40_achievement_info and
 * copies each change to a server with an HTTP GET. initAchievementTableData runs on a worker
 * thread: it loads the two string-array resource sets into shared static arrays, inserts any
 * module that has no row yet, then pulls server counts into the table and reports the outcome
 * through ISync. The event methods (visits, new customers, praise, locating, on-time finishes,
 * level) read a counter, write the counter plus one with today's midnight, push the new value to
 * the server, and may add credit and open AchievementDialogActivity. The static module arrays are
 * overwritten by every loadAchievementModuleXML call, so each reader loads the set it needs just
 * before indexing into it.
 */
package com.talnodex.userdefined.myachievement;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.entity.RewardSummary;
import com.talnodex.enums.IntegralLevelEnum;
import com.talnodex.enums.IntegralRewardEnum;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.log.HLog;
import com.talnodex.sync.ISync;
import com.talnodex.userdefined.integral.IntegralHelper;
import com.talnodex.util.Tools;
import com.talnodex.util.WindowManagerTools;
import com.talnodex.util.db.DbOperator;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AchievementTools {
	
	/**游戏成就表格table，包括"云销营成就表"和"云销绩效表"，
	 * 工作成就表  v40_achievement_info 的列：
	 * 	 module_id								模块id
	 *   module_title							标题
	 * 	 module_description						说明
	 * 	 counts									计数值
	 * 	 doublecounts							双精度值
	 * 	 unit  									单位
	 * 	 module_icon							图标
	 * 	 update_time							奖励时间
	 *   deviceid								设备id
	 *   expand1								扩展1
	 *   expand2								扩展2
	 *   expand3 								扩展3
	 *   showflag                               标记showflag
	 * */
	
	public static final String tableColumnString = "(module_id,module_title,module_description,counts,doublecounts," +
			"unit,module_icon,update_time,deviceid,expand1,expand2,expand3,showflag)";
	
	/**
	 * Leaves out deviceid and matches the columns getAchievementEntityList reads; callers append
	 * the table name and any where clause.
	 */
	public static final String achievementTableSelectString = "select module_id,module_title,module_description,counts," +
			"doublecounts,unit,module_icon,update_time,expand1,expand2,expand3,showflag from ";
	
	private static String tag = AchievementTools.class.getSimpleName();
	

	/**
	 * Selects which resource set loadAchievementModuleXML loads; showAchievementWindow picks
	 * Achievement for ids 1001 to 1999 and Performance for ids above 2000.
	 */
	public static final int Achievement = 1;										//云销营成就表
	public static final int Performance = 2;										//云销营绩效表
	
	/**
	 * These ids are above 2000, so showAchievementWindow and showWindow treat them as performance
	 * modules.
	 */
	public static final int WorkMileage = 2001;										//工作里程
	public static final int CustomerVisit = 2002;									//拜访客户
	public static final int WorkGroupPraise = 2003;									//工作圈赞
	public static final int AddNewCustomer = 2004;									//新建客户
	public static final int InitLocationOfCustomer = 2005;							//初始化拜访客户位置
	public static final int TotalUsed = 2006; 										//累计使用天数
	
	/**
	 * Compared with today's visit count: 5 or more grants CustomerVisitNum1 and 10 or more grants
	 * CustomerVisitNum2, each at most once per day.
	 */
	private static int CustomerVisitFactor1 = 5;									//拜访客户因子1：当天拜访五个客户达成神行太保
	private static int CustomerVisitFactor2 = 10;									//拜访客户因子2：当天拜访十个客户达成千里马
	
	//云销营成就表 (1000,2000)
	public static final int CustomerVisitNum1 = 1001;								//拜访客户数1--神行太保5人
	public static final int CustomerVisitNum2 = 1002;								//拜访客户数2--千里马10人
	public static final int FinishByTime = 1003;									//准时到达
	public static final int RedCircleLv = 1004;										//云销营等级
	public static final int WorkMileageCircleEarth = 1005;							//工作里程绕行地球
	
	/**
	 * The same index i in all six arrays describes one module, so the resource arrays of a set
	 * must have equal length and order; all are null until the first load.
	 */
	private static String[]  module_id = null;
	private static String[]  module_title = null;
	private static String[]  module_description = null;
	private static String[]  module_icon = null;
	private static String[]  unit = null;
	private static String[]  showflag = null;
	
	/**
	 * showWindow and the handler share windowManager and floatView; showWindow assigns floatView
	 * before it posts message 1, so the handler attaches the latest view.
	 */
	public static WindowManagerTools windowManager = null;
	/**
	 * Bound to the main looper, so float views are added and removed on the UI thread even when
	 * showWindow runs on a worker thread.
	 */
	public static AchivementHanlder handler = new AchivementHanlder(Looper.getMainLooper());
	public static View  floatView = null;
	
	//云销营成就表回调接口，在更新时调用
	public static AchievementCallBack achievementCallBack = null;
	
	/**
	 * Only addLevel calls this, with RedCircleLv, on the thread that called addLevel.
	 */
	public interface AchievementCallBack {
		public void achievementChanged(int moduleId, String title, int count);
	}
	
	//初始化云销营成就表和云销营绩效表，先插入默认的预存数据，然后从服务器拉取历史数据
	/**
	 * @param dbOperator
	 */
	public static void initAchievementTableData (Context context, final DbOperator dbOperator, final ISync iSync, final String syncType){
		// A null dbOperator returns before the thread starts, so iSync gets no result in that
		// case.
		if(dbOperator == null)
			return;
		// The two seeding passes run before the pull because the pull only updates rows; a module
		// that has no row yet would not take the server count.
		new Thread() {
			@Override
			public void run() {
				TestLog("start --initAchievementTableData--");
				// Each call reloads the shared arrays, so the Performance pass overwrites what the
				// Achievement pass loaded.
				initAchievementTableData(context,dbOperator,Achievement);
				initAchievementTableData(context,dbOperator,Performance);
				//从服务器上拉取同步的历史数据
				pullServerDataToLocal(context,dbOperator,getDeviceId(context), iSync, syncType);
			}
		}.start();
	}

	/**插入table表记录数据
	 * @param dbOperator
	 * @param dataList
	 */
	public static void  insertAchievementTableDataList(DbOperator dbOperator, List<AchievementEntity> dataList) {
		try {
			// Each entity becomes its own INSERT with no duplicate check; an exception ends the
			// loop, and rows inserted before it stay in the table.
			for(AchievementEntity data: dataList){
				 StringBuilder sqlStringBuilder = new StringBuilder();
				 sqlStringBuilder.append("insert into ").append("v40_achievement_info")
				 .append(tableColumnString).append(" values (").append(getTableColumnValuesString(data));
				 sqlStringBuilder.append(")");
				 TestLog(sqlStringBuilder.toString());
				 dbOperator.executeSQL(sqlStringBuilder.toString());		 
			
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**插入table表记录数据
	 * @param dbOperator
	 * @param data
	 */
	public static void  insertAchievementTableData(DbOperator dbOperator, AchievementEntity data) {
		// Errors are printed and swallowed, so the caller cannot tell whether the row was written.
		try {
			 StringBuilder sqlStringBuilder = new StringBuilder();
			 sqlStringBuilder.append("insert into ").append("v40_achievement_info")
			 .append(tableColumnString).append(" values (").append(getTableColumnValuesString(data));
			 sqlStringBuilder.append(")");
			 TestLog(sqlStringBuilder.toString());
			 dbOperator.executeSQL(sqlStringBuilder.toString());			 
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Seeds default rows for one module set. RedCircleLv and TotalUsed start at 1 and every other
	 * module starts at 0. Modules that already have a row are skipped, so running this again keeps
	 * existing counts.
	 */
	private static void initAchievementTableData(Context context, DbOperator dbOperator, int moduleType)
	{
		try {
			loadAchievementModuleXML(context, moduleType);
			// The loop length comes from module_id alone, and the other five arrays are indexed in
			// step with it.
			int len = module_id.length;
			for(int i=0;i<len;i++){
				AchievementEntity data = new AchievementEntity();
				data.setModuleId(Integer.parseInt(module_id[i]));
				data.setModuleTitle(module_title[i]);
				data.setModuleDescribtion(module_description[i]);
				// A non-numeric id throws NumberFormatException, which the catch below handles;
				// the rest of this set is then skipped.
				if(Integer.parseInt(module_id[i]) == AchievementTools.RedCircleLv)
					data.setCounts(1); 							//初始化云销营等级
				else if(Integer.parseInt(module_id[i]) == AchievementTools.TotalUsed)
					data.setCounts(1);                          //初始化累计使用天数为1天
				else data.setCounts(0);
				
				data.setDoublecounts(0.0);
				data.setUnit(unit[i]);
				data.setMoudleIcon(module_icon[i]);
				// TotalUsed starts at today's midnight so computeTotalUsedDays has a positive time
				// to compare; other modules store "0".
				if(Integer.parseInt(module_id[i]) == AchievementTools.TotalUsed)
					data.setUpdatetime(String.valueOf(getMidnightTime(0))); 						//初始化累计使用天数时间为0点，为统计准备
				else data.setUpdatetime("0");
				
				data.setDeviceid(getDeviceId(context));
				data.setExpand1("");
				data.setExpand2("");
				data.setExpand3("");
				data.setShowflag(showflag[i]);
				
				//处理不重复的模块
				if(hasTheSameModuleInTable(dbOperator,"v40_achievement_info", module_id[i])){
					Log.i(tag, "已存在相同模块");
					continue;
				}
				insertAchievementTableData(dbOperator,data);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/** 根据查询语句从数据库读取云销营成就的模块数据
	 * @param dbOperator
	 * @param selectString 查询语句
	 * @return 模块数据列表，出错时返回null
	 */
	public static List<AchievementEntity> getAchievementEntityList(DbOperator dbOperator, String selectString){
		// Returns an empty list when the query has no rows and null on any failure, so callers
		// must handle both.
		List<AchievementEntity> dataList = new ArrayList<AchievementEntity>();
		Cursor cursor = null;
		try {
			cursor = dbOperator.query(selectString);
			// On an empty cursor moveToFirst leaves isAfterLast true and the loop body does not
			// run.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AchievementEntity data= new AchievementEntity();
				// Columns are looked up by name, so selectString must select every column read
				// here, as achievementTableSelectString does.
				data.setModuleId(cursor.getInt(cursor.getColumnIndex("module_id")));
				data.setModuleTitle(cursor.getString(cursor.getColumnIndex("module_title")));
				data.setModuleDescribtion(cursor.getString(cursor.getColumnIndex("module_description")));
				data.setCounts(cursor.getInt(cursor.getColumnIndex("counts")));
				data.setDoublecounts(cursor.getDouble(cursor.getColumnIndex("doublecounts")));
				data.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
				data.setMoudleIcon(cursor.getString(cursor.getColumnIndex("module_icon")));
				data.setUpdatetime(cursor.getString(cursor.getColumnIndex("update_time")));
				data.setExpand1(cursor.getString(cursor.getColumnIndex("expand1")));
				data.setExpand2(cursor.getString(cursor.getColumnIndex("expand2")));
				data.setExpand3(cursor.getString(cursor.getColumnIndex("expand3")));
				data.setShowflag(cursor.getString(cursor.getColumnIndex("showflag")));
				dataList.add(data);
				cursor.moveToNext();
			}	
		} catch (Exception e) {
			HLog.e(tag, "getAchievementEntityList error");
			e.printStackTrace();
			// The finally block still runs after this return and closes the cursor.
			return null;
		} finally {					
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
				if(cursor!=null)
					cursor.close();
			}
		}
		return dataList;
	}
	
	/**是否表中已存在有相同的模块id，防止插入或更新重复的数据
	 * @param dbOperator
	 * @param tableName
	 * @param moduleId
	 * @return  true已存在有相同的模块id或查询出错，false不存在相同的模块id
	 */
	private static boolean hasTheSameModuleInTable(DbOperator dbOperator, String tableName, String moduleId)	
	{
		Cursor cur = null;
		try{
			StringBuilder stringBuilder = new StringBuilder();
			// moduleId is appended without quotes and must be numeric text for the where clause to
			// compare ids.
			stringBuilder.append("select module_id ,update_time").append(" from ").append(tableName).append(" where module_id=").append(moduleId);		
			TestLog(stringBuilder.toString());
			cur = dbOperator.query(stringBuilder.toString());
			// Any returned row counts as a match; the update_time value it selects is not read.
			if(cur.moveToFirst()){
				TestLog("has the same data,not to insert");
				return true;
			}else {
				TestLog("has not same data,to insert");
				return false;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(cur!=null)
					cur.close();
			}catch(Exception e){
				e.printStackTrace();
				if(cur!=null)
					cur.close();
			}
		}
		//查询出错时按已存在处理，不插入
		return true;
	}
	
    /**计算累计使用天数
     */
	public static void computeTotalUsedDays(final Context context){		
		// Runs on its own thread and returns nothing; it only acts when the seeded TotalUsed row
		// exists.
		new Thread(){
			public void run(){
				Cursor cur = null;
				
				StringBuilder stringBuilder = new StringBuilder();
			
				stringBuilder.append("select module_id ,update_time,counts").append(" from ")
				.append("v40_achievement_info")
				.append(" where module_id=").append(TotalUsed);		
				TestLog(stringBuilder.toString());
				
				try {
					DbOperator dbOperator = DbOperator.getInstance(context);
					cur = dbOperator.query(stringBuilder.toString());
					if(cur.moveToFirst()){
						String updateTime = cur.getString(cur.getColumnIndex("update_time"));					
						int oldcounts = cur.getInt(cur.getColumnIndex("counts"));
						// update_time must be numeric text; other text throws
						// NumberFormatException in the catch below, and the count stays unchanged.
						Long beforeTime = Long.parseLong(updateTime);
						Calendar calendar = Calendar.getInstance(Locale.CHINA);
						Long currenttime = calendar.getTimeInMillis();
						// Example: update_time 08:00 on the 3rd and now 09:00 on the 4th is 25
						// hours apart, so counts goes from 4 to 5.
						if(isNextDay(beforeTime, currenttime)){
							TestLog("isNextDay=true update TotalUsed");
							StringBuilder sql = new StringBuilder();
							int newcounts = oldcounts + 1;
							// Stores the current time, not midnight, so the next check measures
							// from this call.
							sql.append(" set update_time = " + currenttime + ", counts =" + newcounts);						
							dbOperator.executeSQL("update v40_achievement_info" + sql.toString() + " where module_id = " + TotalUsed);
							commitLocalDataToServer(context, getDeviceId(context), TotalUsed, newcounts);
						}else {
							TestLog("isNextDay=false not update TotalUsed");
						}
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try{
						if(cur!=null)
							cur.close();
					}catch(Exception e){
						e.printStackTrace();
						if(cur!=null)
							cur.close();
					}
				}
			}
				
		}.start();	
	}
	
	
	
	
	/**获取当前时间的毫秒数     
	 * @return
	 */
	private static String getCurrentTimeMillions()
	{
		Calendar calendar = Calendar.getInstance();//获得当前时间的毫秒值    
		Long time = calendar.getTimeInMillis();
		return String.valueOf(time);
	}
	
	//获取传入天数的凌晨时间值，day =0 表示获取的是当天的凌晨时间值， day =1 表示获取的是第二天的凌晨时间值,day = -1，表示获取的是的昨天的凌晨的时间值
	private static long getMidnightTime(int day)
	{
		//先获取当天的0点的时间值
		Calendar calandar =  Calendar.getInstance(); 
		// The day is shifted before the time fields are zeroed, and Calendar rolls over month
		// ends: day = 1 at 23:30 on the 31st gives 00:00 on the 1st of the next month.
		calandar.add(Calendar.DAY_OF_MONTH, day);
		calandar.set(Calendar.HOUR_OF_DAY,0);
		calandar.set(Calendar.MINUTE,0);
		calandar.set(Calendar.SECOND,0);
		calandar.set(Calendar.MILLISECOND, 0); //置零毫秒
		// Callers use this as the day key in update_time, so every call on the same local day
		// returns the same value.
		return calandar.getTimeInMillis();
	}
	
    //afterTime是否已经是beforeTime之后的另一天：相隔24小时以上，或24小时内但日期已变
    private static boolean isNextDay(Long beforeTime, Long afterTime) {
		// Returns false when beforeTime is 0 or less, or when afterTime is not later; true when
		// the gap is 24 hours or more; otherwise true only if the day of month differs. Example:
		// 23:00 on the 5th to 01:00 on the 6th is 2 hours with different days, so the result is
		// true.
		boolean isLaterDay = false;
		int laterDayFlag = 1;
		if (beforeTime <= 0) {
			return false;
		} else {
			Long afterTimes = afterTime - beforeTime;
			if (afterTimes > 0) {
				// Integer division truncates, so a gap of 23 hours 59 minutes counts as 23.
				int oursBetweenBeforeAndAfter = (int) (afterTimes / 3600000); // 3600000毫秒就是一小时
				if (oursBetweenBeforeAndAfter >= 24)
					laterDayFlag = 1;
				else {
					Date d1 = new Date(beforeTime);
					Date d2 = new Date(afterTime);
					Calendar cal1 = Calendar.getInstance(Locale.CHINA);
					Calendar cal2 = Calendar.getInstance(Locale.CHINA);
					cal1.setTime(d1);
					cal2.setTime(d2);
					// Comparing only the day of month is enough here because two times less than
					// 24 hours apart fall on the same or adjacent dates, and adjacent dates always
					// have different day numbers.
					if (cal2.get(Calendar.DAY_OF_MONTH) == cal1.get(Calendar.DAY_OF_MONTH)) {
						laterDayFlag = 0;
					}
				}

			} else {
				laterDayFlag = 0;
			}
			if (laterDayFlag == 1) {
				isLaterDay = true;
			}
		}
		return isLaterDay;

	}
	

	
	private static String getDeviceId(Context context)
	{
		// The value stored as deviceid and sent as the deviceId parameter is the user id from
		// PersistentSharedConfig.
		return PersistentSharedConfig
		.getUserId(context);
	}
		
	/**获取每条待插入信息记录的信息数据
	 * @param data
	 * @return
	 */
	private static String getTableColumnValuesString(AchievementEntity data) 
	{
		// Builds the VALUES list in tableColumnString order: module_id, counts and doublecounts
		// unquoted, and every other field wrapped in single quotes. A null field becomes the text
		// 'null' through string concatenation.
		String res = "";		
		int module_id = data.getModuleId();
		String module_title = ","+"'"+data.getModuleTitle() +"'";
		String module_description = ","+"'"+data.getModuleDescribtion()+"'";
		String counts = ","+data.getCounts();	
		String doublecounts = ","+data.getDoublecounts();
		String unit = ","+"'"+data.getUnit()+"'";
		String moudle_icon = ","+"'"+data.getMoudleIcon()+"'";
		String update_time = ","+"'"+data.getUpdatetime()+"'";
		String deviceid = ","+"'"+data.getDeviceid()+"'";
		String expand1 = ","+"'"+data.getExpand1()+"'";
		String expand2 = ","+"'"+data.getExpand2()+"'";
		String expand3 = ","+"'"+data.getExpand3()+"'";
		String showflag = ","+"'"+data.getShowflag()+"'";
		
		// This order must match tableColumnString exactly; adding a column means changing both.
		res = module_id+module_title+module_description+counts+doublecounts+unit+moudle_icon+
				update_time+deviceid+expand1+expand2+expand3+showflag;
		
		return res;
	}
	

	/**
	 * 添加访问客户次数
	 * */
	private static void addClientVisitCount(Context context){
    	
		// Unlike the overload that takes the response, this one counts every call and judges
		// achievements from ixnofen_my_records instead of the history table.
		HLog.i(tag, "addClientVisitCount");
		TestLog("addClientVisitCount");
		// Works on the application context so the database and HTTP calls do not keep the caller's
		// context.
		Context mContext = context.getApplicationContext();
    	
    	Cursor cur = null;
    	int oldcounts,newcounts;
    	oldcounts=newcounts=0;
		try {
			DbOperator dbOperator = DbOperator.getInstance(mContext);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("select counts ").append(" from ")
			.append("v40_achievement_info")
			.append(" where module_id=").append(CustomerVisit);
			cur = dbOperator.query(stringBuilder.toString());
			
			// Acts only if the CustomerVisit row exists; otherwise nothing is updated or sent.
			if(cur.moveToFirst()){
				oldcounts = cur.getInt(0);	
				newcounts = oldcounts + 1;
				stringBuilder.delete(0, stringBuilder.length());	
				stringBuilder.append("update ").append("v40_achievement_info")
				.append(" set counts = ").append(newcounts)
				.append(", update_time=").append(getMidnightTime(0))			
				.append(" where module_id = ").append(CustomerVisit);
				TestLog(stringBuilder.toString());
				dbOperator.executeSQL(stringBuilder.toString());
				commitLocalDataToServer(mContext, getDeviceId(mContext), CustomerVisit, newcounts);	//提交到服务器云销营成就表中
				
				// Runs after the counter is written; addClientVisitAchievement1 counts today's
				// rows in ixnofen_my_records and does not use the counter.
				addClientVisitAchievement1(mContext,dbOperator);									//触发是否有达成云销营成就的机会
			}
						
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(cur!=null)
					cur.close();
			}catch(Exception e){
				e.printStackTrace();
				if(cur!=null)
					cur.close();
			}
		}
    }
	
	/***
	 * 根据上报结果添加客户拜访次数成就
	 * */
	public static void addClientVisitCount(Context context, String httpResponseString){
		HLog.i(tag, "addClientVisitCount");
		TestLog("addClientVisitCount");
		Context mContext = context.getApplicationContext();
    	
    	Cursor cur = null;
    	int oldcounts,newcounts;
    	oldcounts=newcounts=0;
		try {
			try {
				// The response nests JSON inside strings: params is a string holding JSON, its
				// uplinkStr is another, and that one's data is a third, so each level is read as a
				// string and parsed again. A missing key throws and the inner catch skips
				// counting.
				JSONObject valueJsonObject = new JSONObject(httpResponseString);

				String paramsString = valueJsonObject.getString("params");
				JSONObject paramsJsonObject = new JSONObject(paramsString);
				
				String uplinkStr = paramsJsonObject.getString("uplinkStr");
				JSONObject uplinkStrJsonObject = new JSONObject(uplinkStr);
				
				String data = uplinkStrJsonObject.getString("data");
				JSONObject dataJsonObject = new JSONObject(data);
				
				String signType = dataJsonObject.getString("signType");
				HLog.i(tag, "signType = " + signType);
				// Only signType "1" counts as a visit; any other value leaves every counter
				// unchanged.
				if(signType.equals("1")){
					DbOperator dbOperator = DbOperator.getInstance(mContext);
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("select counts ").append(" from ")
					.append("v40_achievement_info")
					.append(" where module_id=").append(CustomerVisit);
					cur = dbOperator.query(stringBuilder.toString());
					
					if(cur.moveToFirst()){
						oldcounts = cur.getInt(0);	
						newcounts = oldcounts + 1;
						stringBuilder.delete(0, stringBuilder.length());	
						stringBuilder.append("update ").append("v40_achievement_info")
						.append(" set counts = ").append(newcounts)
						.append(", update_time=").append(getMidnightTime(0))			
						.append(" where module_id = ").append(CustomerVisit);
						TestLog(stringBuilder.toString());
						dbOperator.executeSQL(stringBuilder.toString());
						commitLocalDataToServer(mContext, getDeviceId(mContext), CustomerVisit, newcounts);	//提交到服务器云销营成就表中
						
						// Must run before the achievement check, because addClientVisitAchievement
						// reads today's visit total from this history row; in the other order the
						// check would see one visit fewer.
						handleVisitCountHistory(mContext, dbOperator);										//记录访问记录值
						addClientVisitAchievement(mContext,dbOperator);									//触发是否有达成云销营成就的机会
					}
				}
				
			} catch (Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(cur!=null)
					cur.close();
			}catch(Exception e){
				e.printStackTrace();
				if(cur!=null)
					cur.close();
			}
		}
	}

	//在历史成就表中累加当天的拜访次数，当天无记录时插入
	private static void handleVisitCountHistory(Context context, DbOperator dbOperator ) {
		// Keeps one row per day in v40_achievement_history_info, keyed by module_id CustomerVisit
		// and update_time equal to today's midnight, with the day's visit total in expand1.
		Cursor cur = null;
		int newcounts = 0;
		int oldcounts = 0;

		StringBuilder stringBuilder = new StringBuilder();	

		try{		
			
			//查询是否在历史成就表里添加了今天的项目
			stringBuilder.append("select module_id, expand1").append(" from ")
			.append("v40_achievement_history_info")
			.append(" where module_id = ").append(CustomerVisit)
			.append(" and update_time = ").append(getMidnightTime(0));
			cur = dbOperator.query(stringBuilder.toString());
		
			
			if(cur.moveToFirst()){  //更新
				// Column 1 is expand1; the select returns module_id first.
				oldcounts = cur.getInt(1);	
				newcounts = oldcounts + 1;
				stringBuilder.delete(0, stringBuilder.length());	
				stringBuilder.append("update ").append("v40_achievement_history_info")
				.append(" set expand1=").append(newcounts)
				.append(" where module_id = ").append(CustomerVisit)
				.append(" and update_time = ").append(getMidnightTime(0));
				TestLog(stringBuilder.toString());

			}else{  				//插入
				stringBuilder.delete(0, stringBuilder.length());	
				// A new day's row starts expand1 at 1, so the first visit is counted; three visits
				// give 1, 2, then 3.
				stringBuilder.append("insert into ").append("v40_achievement_history_info")
				.append(" (").append("module_id,update_time,deviceid,expand1)")
				.append(" values ").append("(").append(CustomerVisit).append(",").append(getMidnightTime(0))
				.append(",").append(getDeviceId(context)).append(",").append("1").append(")");	
				TestLog(stringBuilder.toString());
			}
			
			// Runs the UPDATE or the INSERT, whichever the branch above built.
			dbOperator.executeSQL(stringBuilder.toString());

			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(cur!=null)
					cur.close();
			}catch(Exception e){
				e.printStackTrace();
				if(cur!=null)
					cur.close();
			}
		}
	}
	
	/**
	 * Grants 神行太保 at 5 visits and 千里马 at 10 visits in one day, each at most once per day. Visits
	 * are today's rows in ixnofen_my_records divided by two. Example: 11 rows give 5 visits, so
	 * factor1Times = 1 and factor2Times = 0, and only CustomerVisitNum1 is granted.
	 */
	private static void addClientVisitAchievement1(Context context, DbOperator dbOperator ) {
		HLog.i(tag, "addClientVisitAchievement");

		Cursor cur = null;
		int visitCounts = 0;
		int factor1 = CustomerVisitFactor1;
		int factor2 = CustomerVisitFactor2;
		int temp_counts1 = 0;
		int temp_counts2 = 0;
		// Rows count when createtime is strictly between today's midnight and tomorrow's, so a row
		// stamped exactly at midnight is not counted.
		long time_start = getMidnightTime(0);
		long time_end = getMidnightTime(1);
		
		StringBuilder stringBuilder = new StringBuilder();	
		boolean CustomerVisitNum1_Today_added = false; 		//是否已经在历史成就表里添加了今天的项目
		boolean CustomerVisitNum2_Today_added = false; 		//是否已经在历史成就表里添加了今天的项目


		try{		
			
			//查询"神行太保--CustomerVisitNum1"是否在历史成就表里添加了今天的项目
			stringBuilder.append("select module_id ").append(" from ")
			.append("v40_achievement_history_info")
			.append(" where module_id = ").append(CustomerVisitNum1)
			.append(" and update_time = ").append(getMidnightTime(0));
			cur = dbOperator.query(stringBuilder.toString());
			
			if(cur.moveToFirst()){
				CustomerVisitNum1_Today_added = true;
				TestLog("神行太保添加过");
			
			}else{
				CustomerVisitNum1_Today_added = false;
				TestLog("神行太保 meiyou添加过");
			}
			// Closed before the next query because cur is reassigned.
			cur.close();
			
			//查询"千里马--CustomerVisitNum2"是否在历史成就表里添加了今天的项目
			stringBuilder.delete(0, stringBuilder.length());	
			stringBuilder.append("select module_id ").append(" from ")
			.append("v40_achievement_history_info")
			.append(" where module_id = ").append(CustomerVisitNum2)
			.append(" and update_time = ").append(getMidnightTime(0));
			cur = dbOperator.query(stringBuilder.toString());
			
			if(cur.moveToFirst()){
				CustomerVisitNum2_Today_added = true;
				TestLog("千里马添加过");
			
			}else{
				CustomerVisitNum2_Today_added = false;
				TestLog("千里马 meiyou添加过");
			}
			cur.close();
			
			//查询"神行太保--CustomerVisitNum1"和"千里马--CustomerVisitNum2"的当前计数		
			if(CustomerVisitNum1_Today_added == false){		
				stringBuilder.delete(0, stringBuilder.length());	
				stringBuilder.append("select counts").append(" from ")
				.append("v40_achievement_info")
				.append(" where module_id = ").append(CustomerVisitNum1);
				cur = dbOperator.query(stringBuilder.toString());
				if(cur.moveToFirst()){
					temp_counts1= cur.getInt(0);
					cur.close();
				}
			}
			if(CustomerVisitNum2_Today_added == false){
				stringBuilder.delete(0, stringBuilder.length());	
				stringBuilder.append("select counts").append(" from ")
				.append("v40_achievement_info")
				.append(" where module_id = ").append(CustomerVisitNum2);
				cur = dbOperator.query(stringBuilder.toString());
				if(cur.moveToFirst()){
					temp_counts2 = cur.getInt(0);
					cur.close();
				}
			}
			
			// endTransaction in the finally block pairs with this call on every path, including
			// exceptions.
			dbOperator.beginTransaction();
			
			if(CustomerVisitNum1_Today_added == false || CustomerVisitNum2_Today_added == false){
				stringBuilder.delete(0, stringBuilder.length());	
				stringBuilder.append("select count(*) from ").append("ixnofen_my_records")
				.append(" where createtime < ").append(time_end).append(" and createtime > ")
				.append(time_start);
				cur = dbOperator.query(stringBuilder.toString());
				if(cur.moveToFirst()){
					visitCounts = cur.getInt(0);
					TestLog("visitCounts = " + visitCounts);
					
					//记录数除以2得到拜访数
					visitCounts = visitCounts/2	;	
					TestLog("visitCounts = " + visitCounts);
					
					// Example: 20 rows give 10 visits, so factor1Times = 2 and factor2Times = 1,
					// and both modules are granted if neither was granted today.
					int factor1Times = visitCounts/factor1;
					int factor2Times = visitCounts/factor2;
					
					if((CustomerVisitNum1_Today_added == false)  &&  (factor1Times  > 0)  ){
						temp_counts1++;
						stringBuilder.delete(0, stringBuilder.length());	
						stringBuilder.append("update ").append("v40_achievement_info")
						.append(" set counts = ").append(temp_counts1)
						.append(", update_time =").append(getMidnightTime(0))			
						.append(" where module_id = ").append(CustomerVisitNum1);
						TestLog(stringBuilder.toString());
						dbOperator.executeSQL(stringBuilder.toString());
						
						//历史表添加记录
						stringBuilder.delete(0, stringBuilder.length());	
						// The history row dated today is what marks the module as granted, so
						// later calls on the same day skip it.
						stringBuilder.append("insert into ").append("v40_achievement_history_info")
						.append(" (").append(" module_id,update_time,deviceid,expand1)")
						.append(" values ").append("(").append(CustomerVisitNum1).append(",").append(getMidnightTime(0))
						.append(",").append(getDeviceId(context)).append(",").append("null").append(")");

						TestLog(stringBuilder.toString());
						dbOperator.executeSQL(stringBuilder.toString());
											
						// Marked successful only after both writes for this module have run
						// without throwing.
						dbOperator.setTransactionSuccessful();
							
						//增加奖励积分
						addCredit(context, 10, "神行太保");
						
						//显示成就达成窗口
						showAchievementWindow(context, AchievementTools.CustomerVisitNum1, "", 10,"");
						
						// Sends the lifetime count, which is the number of days the module was
						// earned, not today's visits.
						commitLocalDataToServer(context, getDeviceId(context), CustomerVisitNum1, temp_counts1);
						
					}
								
				    if((CustomerVisitNum2_Today_added == false)  &&  (factor2Times  > 0)  ){
						temp_counts2++;
						stringBuilder.delete(0, stringBuilder.length());	
						stringBuilder.append("update ").append("v40_achievement_info")
						.append(" set counts = ").append(temp_counts2)
						.append(", update_time =").append(getMidnightTime(0))			
						.append(" where module_id = ").append(CustomerVisitNum2);
						TestLog(stringBuilder.toString());
						dbOperator.executeSQL(stringBuilder.toString());
						
						//历史表添加记录
						stringBuilder.delete(0, stringBuilder.length());	
						stringBuilder.append("insert into ").append("v40_achievement_history_info")
						.append(" (").append(" module_id,update_time,deviceid,expand1)")
						.append(" values ").append("(").append(CustomerVisitNum2).append(",").append(getMidnightTime(0))
						.append(",").append(getDeviceId(context)).append(",").append("null").append(")");

						TestLog(stringBuilder.toString());
						dbOperator.executeSQL(stringBuilder.toString());
										
						dbOperator.setTransactionSuccessful();
							
						//增加奖励积分
						addCredit(context, 10, "千里马");
						
						//显示成就达成窗口
						showAchievementWindow(context, AchievementTools.CustomerVisitNum2, "",10,"");
						
						commitLocalDataToServer(context, getDeviceId(context), CustomerVisitNum2, temp_counts2);
					}
										
				}
							
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(cur!=null){
					cur.close();
					cur = null;
				}
				dbOperator.endTransaction();
			}catch(Exception e){
				e.printStackTrace();
				if(cur!=null)
					cur.close();
			}
		}
	}
	
	
	/**
	 * Grants the same two modules as addClientVisitAchievement1, but reads today's visits from
	 * expand1 of the CustomerVisit history row and compares with >=. Example: expand1 = 10 with
	 * neither module granted today grants both in one call; with no history row for today nothing
	 * happens.
	 */
	private static void addClientVisitAchievement(Context context, DbOperator dbOperator ) {
		HLog.i(tag, "addClientVisitAchievement");

		Cursor cur = null;
		int visitCounts = 0;
		int factor1 = CustomerVisitFactor1;
		int factor2 = CustomerVisitFactor2;
		int temp_counts1 = 0;
		int temp_counts2 = 0;
		long time_start = getMidnightTime(0);
		long time_end = getMidnightTime(1);
		
		StringBuilder stringBuilder = new StringBuilder();	
		boolean CustomerVisitNum1_Today_added = false; 		//是否已经在历史成就表里添加了今天的项目
		boolean CustomerVisitNum2_Today_added = false; 		//是否已经在历史成就表里添加了今天的项目


		try{		
			
			//查询"神行太保--CustomerVisitNum1"是否在历史成就表里添加了今天的项目
			stringBuilder.append("select module_id ").append(" from ")
			.append("v40_achievement_history_info")
			.append(" where module_id = ").append(CustomerVisitNum1)
			.append(" and update_time = ").append(getMidnightTime(0));
			cur = dbOperator.query(stringBuilder.toString());
			
			if(cur.moveToFirst()){
				CustomerVisitNum1_Today_added = true;
				TestLog("神行太保添加过");
			
			}else{
				CustomerVisitNum1_Today_added = false;
				TestLog("神行太保 meiyou添加过");
			}
			cur.close();
			
			//查询"千里马--CustomerVisitNum2"是否在历史成就表里添加了今天的项目
			stringBuilder.delete(0, stringBuilder.length());	
			stringBuilder.append("select module_id ").append(" from ")
			.append("v40_achievement_history_info")
			.append(" where module_id = ").append(CustomerVisitNum2)	
			.append(" and update_time = ").append(getMidnightTime(0));
			cur = dbOperator.query(stringBuilder.toString());
			
			if(cur.moveToFirst()){
				CustomerVisitNum2_Today_added = true;
				TestLog("千里马添加过");
			
			}else{
				CustomerVisitNum2_Today_added = false;
				TestLog("千里马 meiyou添加过");
			}
			cur.close();

			
			dbOperator.beginTransaction();
			
			// Skips the history read when both modules were already granted today.
			if(CustomerVisitNum1_Today_added == false || CustomerVisitNum2_Today_added == false){
				//读取历史成就表中今天的拜访次数
				stringBuilder.delete(0, stringBuilder.length());	
				stringBuilder.append("select module_id, expand1").append(" from ")
				.append("v40_achievement_history_info")
				.append(" where module_id = " ).append(CustomerVisit)
				.append(" and update_time = ").append(getMidnightTime(0));
				cur = dbOperator.query(stringBuilder.toString());	
				
				if(cur.moveToFirst()){
					// expand1 holds the visit total written by handleVisitCountHistory earlier in
					// the same report.
					visitCounts = cur.getInt(1);
					TestLog("visitCounts = " + visitCounts);
				
					if((CustomerVisitNum1_Today_added == false)  &&  (visitCounts  >=  factor1)  ){
						
						if(CustomerVisitNum1_Today_added == false){		
							stringBuilder.delete(0, stringBuilder.length());	
							stringBuilder.append("select counts").append(" from ")
							.append("v40_achievement_info")
							.append(" where module_id = ").append(CustomerVisitNum1);
							// The history cursor is closed before cur is reassigned; visitCounts
							// is already read and is used again below.
							cur.close();
							cur = dbOperator.query(stringBuilder.toString());
							if(cur.moveToFirst()){
								temp_counts1= cur.getInt(0);
								cur.close();
							}
						}


						// The module's counter is the number of days it has been earned; example:
						// a stored 3 becomes 4.
						temp_counts1++;
						stringBuilder.delete(0, stringBuilder.length());	
						stringBuilder.append("update ").append("v40_achievement_info")
						.append(" set counts = ").append(temp_counts1)
						.append(", update_time =").append(getMidnightTime(0))			
						.append(" where module_id = ").append(CustomerVisitNum1);
						TestLog(stringBuilder.toString());
						dbOperator.executeSQL(stringBuilder.toString());
						
						//历史表添加记录
						stringBuilder.delete(0, stringBuilder.length());	
						stringBuilder.append("insert into ").append("v40_achievement_history_info")
						.append(" (").append(" module_id,update_time,deviceid,expand1)")
						.append(" values ").append("(").append(CustomerVisitNum1).append(",").append(getMidnightTime(0))
						.append(",").append(getDeviceId(context)).append(",").append("null").append(")");

						TestLog(stringBuilder.toString());
						dbOperator.executeSQL(stringBuilder.toString());
											
						// Marked successful after this module's two writes; the 千里马 grant below
						// runs in the same transaction.
						dbOperator.setTransactionSuccessful();
							
						//增加奖励积分
						addCredit(context, 10, "神行太保");
						
						//显示成就达成窗口
						showAchievementWindow(context, AchievementTools.CustomerVisitNum1, "", 10,"");
						
						commitLocalDataToServer(context, getDeviceId(context), CustomerVisitNum1, temp_counts1);
						
					}
								
				    // Checked after the first grant, so 10 or more visits grant both modules in
				    // one call.
				    if((CustomerVisitNum2_Today_added == false)  &&  (visitCounts  >=  factor2)  ){
				    	
				    	if(CustomerVisitNum2_Today_added == false){
							stringBuilder.delete(0, stringBuilder.length());	
							stringBuilder.append("select counts").append(" from ")
							.append("v40_achievement_info")
							.append(" where module_id = ").append(CustomerVisitNum2);
							cur.close();
							cur = dbOperator.query(stringBuilder.toString());
							if(cur.moveToFirst()){
								temp_counts2 = cur.getInt(0);
								cur.close();
							}
						}

						temp_counts2++;
						stringBuilder.delete(0, stringBuilder.length());	
						stringBuilder.append("update ").append("v40_achievement_info")
						.append(" set counts = ").append(temp_counts2)
						.append(", update_time =").append(getMidnightTime(0))			
						.append(" where module_id = ").append(CustomerVisitNum2);
						TestLog(stringBuilder.toString());
						dbOperator.executeSQL(stringBuilder.toString());
						
						//历史表添加记录
						stringBuilder.delete(0, stringBuilder.length());	
						stringBuilder.append("insert into ").append("v40_achievement_history_info")
						.append(" (").append(" module_id,update_time,deviceid,expand1)")
						.append(" values ").append("(").append(CustomerVisitNum2).append(",").append(getMidnightTime(0))
						.append(",").append(getDeviceId(context)).append(",").append("null").append(")");

						TestLog(stringBuilder.toString());
						dbOperator.executeSQL(stringBuilder.toString());
										
						dbOperator.setTransactionSuccessful();
							
						//增加奖励积分
						addCredit(context, 10, "千里马");
						
						//显示成就达成窗口
						showAchievementWindow(context, AchievementTools.CustomerVisitNum2, "",10,"");
						
						commitLocalDataToServer(context, getDeviceId(context), CustomerVisitNum2, temp_counts2);
					}

				}
			}
						
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(cur!=null){
					cur.close();
					cur = null;
				}
				dbOperator.endTransaction();
			}catch(Exception e){
				e.printStackTrace();
				if(cur!=null)
					cur.close();
			}
		}
	}
	
	/***
	 * 增加拜访客户预计时间达成数
	 * 
	 * */
	public static void addFinishByTimeAchievement(Context context, int finishByTime){
		Cursor cur = null;
    	int oldcounts = 0;
		StringBuilder stringBuilder = new StringBuilder();	
		
		try {
			DbOperator dbOperator = DbOperator.getInstance(context);
			
			// A finishByTime of 0 or less counts as not on time and changes nothing.
			if(finishByTime > 0){
				stringBuilder.append("select counts").append(" from ")
				.append("v40_achievement_info")
				.append(" where module_id = ").append(FinishByTime);
				TestLog(stringBuilder.toString());
				cur = dbOperator.query(stringBuilder.toString());			
				// With no FinishByTime row, oldcounts stays 0; the UPDATE then matches no row, but
				// 1 is still sent and credited.
				if(cur.moveToFirst()){
					oldcounts = cur.getInt(cur.getColumnIndex("counts"));				
				}
				
				stringBuilder.delete(0, stringBuilder.length());
				stringBuilder.append("update ").append("v40_achievement_info")
				.append(" set counts =").append(++oldcounts)
				.append(", update_time=").append(getMidnightTime(0))			
				.append(" where module_id = ").append(FinishByTime);
				TestLog(stringBuilder.toString());
				dbOperator.executeSQL(stringBuilder.toString());
				commitLocalDataToServer(context, getDeviceId(context), FinishByTime, oldcounts);
				// The (Context, int, int) overload applies the FinishByTime rule: count 1 gives 10
				// credit, 20 gives 20, and 15 gives none.
				addCredit(context, FinishByTime, oldcounts);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(cur!=null)
					cur.close();
			}catch(Exception e){
				e.printStackTrace();
				if(cur!=null)
					cur.close();
			}
		}
	}
	
	/****
	 * 增加新建客户次数，新建客户数加1
	 * */
	public static void addNewCustomer(Context context){
    	
		// Unlike addLocateCustomer, this writes and sends even when the row is missing, in which
		// case the count sent is 1.
		HLog.i(tag, "addNewCustomer");
		Context mContext = context.getApplicationContext();
		
    	Cursor cur = null;
    	int oldcounts,newcounts;
    	oldcounts=newcounts=0;
		try {
			DbOperator dbOperator = DbOperator.getInstance(mContext);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("select counts").append(" from ")
			.append("v40_achievement_info")
			.append(" where module_id = ").append(AddNewCustomer);
			TestLog(stringBuilder.toString());
			cur = dbOperator.query(stringBuilder.toString());
			
			if(cur.moveToFirst()){
				oldcounts = cur.getInt(cur.getColumnIndex("counts"));	
			
			}
			newcounts = oldcounts + 1;
			stringBuilder.delete(0, stringBuilder.length());	
			stringBuilder.append("update ").append("v40_achievement_info")
			.append(" set counts = ").append(newcounts)
			.append(", update_time=").append(getMidnightTime(0))			
			.append(" where module_id = ").append(AddNewCustomer);
			TestLog(stringBuilder.toString());
			dbOperator.executeSQL(stringBuilder.toString());	
			commitLocalDataToServer(mContext, getDeviceId(mContext), AddNewCustomer, newcounts);//提交到服务器云销营成就表中
			// Credit rule for new customers: the first one gives 10, and every tenth gives 20.
			addCredit(mContext, AddNewCustomer, newcounts);	
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(cur!=null)
					cur.close();
			}catch(Exception e){
				e.printStackTrace();
				if(cur!=null)
					cur.close();
			}
		}
    }
	
	
	/***
	 * 添加工作圈赞成就
	 * */
	public static void addWorkGroupPraise(Context context){
    	
		// Follows the same read, increment, write and send steps as addNewCustomer but adds no
		// credit.
		HLog.i(tag, "addWorkGroupPraise");
		Context mContext = context.getApplicationContext();
		
    	Cursor cur = null;
    	int oldcounts,newcounts;
    	oldcounts=newcounts=0;
		try {
			DbOperator dbOperator = DbOperator.getInstance(mContext);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("select counts").append(" from ")
			.append("v40_achievement_info")
			.append(" where module_id = ").append(WorkGroupPraise);
			TestLog(stringBuilder.toString());
			cur = dbOperator.query(stringBuilder.toString());
			
			if(cur.moveToFirst()){
				oldcounts = cur.getInt(cur.getColumnIndex("counts"));	
			}
			newcounts = oldcounts + 1;
			stringBuilder.delete(0, stringBuilder.length());	
			stringBuilder.append("update ").append("v40_achievement_info")
			.append(" set counts = ").append(newcounts)
			.append(", update_time=").append(getMidnightTime(0))			
			.append(" where module_id = ").append(WorkGroupPraise);
			TestLog(stringBuilder.toString());
			dbOperator.executeSQL(stringBuilder.toString());	
			commitLocalDataToServer(mContext, getDeviceId(mContext), WorkGroupPraise, newcounts);//提交到服务器云销营成就表中
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(cur!=null)
					cur.close();
			}catch(Exception e){
				e.printStackTrace();
				if(cur!=null)
					cur.close();
			}
		}
    }
	
    /**
     * 增加初始化客户位置次数
     * */
	public static void addLocateCustomer(Context context){
    	
		TestLog("addLocateCustomer");
		Context mContext = context.getApplicationContext();
		
    	Cursor cur = null;
    	int oldcounts,newcounts;
    	oldcounts=newcounts=0;
		try {
			DbOperator dbOperator = DbOperator.getInstance(mContext);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("select counts ").append(" from ")
			.append("v40_achievement_info")
			.append(" where module_id=").append(InitLocationOfCustomer);
			cur = dbOperator.query(stringBuilder.toString());
			
			// Acts only when the row exists; no credit is added in this method.
			if(cur.moveToFirst()){
				oldcounts = cur.getInt(0);	
				newcounts = oldcounts + 1;
				stringBuilder.delete(0, stringBuilder.length());	
				stringBuilder.append("update ").append("v40_achievement_info")
				.append(" set counts = ").append(newcounts)
				.append(", update_time=").append(getMidnightTime(0))			
				.append(" where module_id = ").append(InitLocationOfCustomer);
				TestLog(stringBuilder.toString());
				dbOperator.executeSQL(stringBuilder.toString());
				commitLocalDataToServer(mContext, getDeviceId(mContext), InitLocationOfCustomer, newcounts);	//提交到服务器云销营成就表中
			}
						
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(cur!=null)
					cur.close();
			}catch(Exception e){
				e.printStackTrace();
				if(cur!=null)
					cur.close();
			}
		}
    }
	
	
	
	/**增加等级并弹出等级提醒
	 * @param title 等级称号；level 等级
	 * */
	public static void addLevel(Context context, String title, int level){		
    
		try {
			DbOperator dbOperator = DbOperator.getInstance(context);
			// A level of 0 or less is ignored, with no write, credit, window or callback.
			if(level > 0){
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("update ").append("v40_achievement_info")
				.append(" set counts = ").append(level)
				.append(", update_time=").append(getMidnightTime(0))			
				.append(", module_title=").append("'"+ title + "'")
				.append(" where module_id = ").append(RedCircleLv);
				TestLog(stringBuilder.toString());
				dbOperator.executeSQL(stringBuilder.toString());	
				commitLocalDataToServer(context, getDeviceId(context), RedCircleLv, level);					
				// The credit is ten times the level: level 3 gives 30 credit, and the window shows
				// "3Lv".
				addCredit(context, level * 10, "云销营销等级");	
				
				TestLog("升级了:" + " title=" + title + " counts=" + level);
				
				//显示成就达成窗口
				showAchievementWindow(context, RedCircleLv, title, level * 10, level + "Lv");
				
				//云销营成就表回调
				if (achievementCallBack != null) {
					achievementCallBack.achievementChanged(RedCircleLv, title, level);

				}
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过积分等级初始化云销营等级
	 */
	public static void initLevelFromIntegral(Context context) {
		try {
			DbOperator dbOperator = DbOperator.getInstance(context);
			RewardSummary summary = IntegralHelper.getIntegralReward(context);
			// Takes the level from the integral summary and the rank text from IntegralLevelEnum
			// for that level.
			int level = summary.getLevel();
			String title = IntegralLevelEnum.getEnumByLevel(level).getRank();
			StringBuilder stringBuilder = new StringBuilder();
			// Unlike addLevel, this stores the current time instead of midnight and adds no credit
			// or window.
			stringBuilder.append("update ").append("v40_achievement_info")
					.append(" set counts = ").append(level).append(", update_time=").append(getCurrentTimeMillions())
					.append(", module_title=").append("'" + title + "'").append(" where module_id = ")
					.append(RedCircleLv);
			TestLog(stringBuilder.toString());
			dbOperator.executeSQL(stringBuilder.toString());
			commitLocalDataToServer(context, getDeviceId(context), RedCircleLv, level);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**把本地table成就信息数据同步到WebServer上			
	 * 
	 */
	public static void commitLocalDataToServer(Context context, String deviceid, int module_id, int counts){	
		String commitDataUrl = Config.getCommitAchievementUrl();
		// The query string is appended straight onto the configured URL, so that URL must already
		// end where parameters can begin.
		commitDataUrl += "deviceId="+deviceid+"&achieveCode="+module_id+"&achieveNumber="+counts;
		TestLog(commitDataUrl);
		AsyncHttpClient asyncHttpClient = SOSApplication.getGlobalHttpClient();
		// The request is asynchronous and the outcome is only logged; the local row keeps its new
		// value even when the request fails.
		asyncHttpClient.get(context, commitDataUrl, new TalnodexHttpResponseHandler() {				
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				HLog.i(tag,"提交success module_id="+module_id);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				HLog.e(tag, "commitLocalDataToServer fail");
				throwable.printStackTrace();
			}
			
		});				
	}
	
	 
	/**
	 * 从服务器上拉取成就数据，计数大于0的模块更新到本地表
	 */
	private static void pullServerDataToLocal(final Context context, final DbOperator dbOperator, String deviceid, final ISync callback, final String operation){
		String pullDataUrl = Config.getAchievementUrl();
		StringBuilder url = new StringBuilder();
		url.append(pullDataUrl).append("deviceId=").append(deviceid);
		TestLog(url.toString());
		AsyncHttpClient asyncHttpClient = SOSApplication.getGlobalHttpClient();
		asyncHttpClient.get(context, url.toString(), new TalnodexHttpResponseHandler() {				
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				HLog.i(tag,"查询成就 success");
				TestLog("responseString = " + responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					String intent_result = jsonObject.getString("result");
					// Only result "0" is applied; any other result, or a null data array, returns
					// without calling the callback.
					if(intent_result.equals("0")){
						JSONArray array = jsonObject.isNull("data") ? null : jsonObject.getJSONArray("data");
						if(array==null)
							return;
						int len = array.length();
						for(int i=0;i<len;i++){
							JSONObject obj = array.getJSONObject(i);
							String module_id = obj.isNull("achieveCode") ? "" : obj.getString("achieveCode");
							String counts = obj.isNull("achieveNumber") ? "" : obj.getString("achieveNumber");
							String update_time = obj.isNull("dayTime") ? "" : obj.getString("dayTime");
							// Entries without an achieveCode or achieveNumber are skipped.
							if(TextUtils.isEmpty(module_id)||TextUtils.isEmpty(counts))	
								continue;
							
							// Counts of 0 or less are skipped, so a server zero does not reset a
							// local count. Example: code "2002" with number "7" sets that row's
							// counts to 7.
							if(Integer.parseInt(counts) > 0){		
								StringBuilder stringBuilder = new StringBuilder();
								// Single quotes in dayTime are doubled so the value stays inside
								// the SQL string literal.
								stringBuilder.append(" set counts="+Integer.parseInt(counts)+", update_time='"+update_time.replace("'", "''")+"'");							
								String sql = stringBuilder.toString();
								// An UPDATE only: a code with no local row changes nothing.
								dbOperator.executeSQL("update v40_achievement_info" + sql + " where module_id="+Integer.parseInt(module_id));
							}						
						}
						//表更新数据
						callback.SyncResult(true, operation);
					}		
				} catch (Exception e) {
					// A bad number throws here and ends the loop; updates already made stay, and
					// the callback is not called.
					HLog.e(tag, "pullServerDataToLocal fail1: " + Log.getStackTraceString(e));
				}finally{
					TestLog("end --initAchievementTableData--");
				}		
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				HLog.e(tag, "pullServerDataToLocal fail2: "+Log.getStackTraceString(throwable));
				// Network or HTTP failure reports false with the same operation string.
				callback.SyncResult(false, operation);
				TestLog("end --initAchievementTableData--");
			}
			
		});				
	}
	
	
	/**
	 * Maps a module's new count to a credit award; counts of 0 or less and module ids without a
	 * case award nothing. FinishByTime gives 10 at count 1 and 20 at each multiple of 10, and also
	 * opens the window; AddNewCustomer uses 10 and 20; InitLocationOfCustomer uses 5 and 10.
	 */
	private static void addCredit(Context context, int module_id, int counts){
		
		int credit = 0;
		String moduleTitle = "";
		
		if(counts > 0){
			switch(module_id){					
			case FinishByTime:
				if(counts == 1){
					credit = 10;
					moduleTitle = "自律者";
					// The String third argument selects the (Context, int, String) overload, which
					// records the credit.
					addCredit(context, credit, moduleTitle);
					showAchievementWindow(context, module_id, "", credit, "");
				}else{//每10达成次，奖励20积分
					// Example: counts 2 to 9 give nothing, while 10, 20 and 30 each give 20.
					if(counts%10 == 0){
						credit = 20;
						moduleTitle = "自律者";
						addCredit(context, credit, moduleTitle);
						showAchievementWindow(context, module_id, "", credit, "");
					}
				}
				break;
				
			case AddNewCustomer:
				if(counts == 1){
					credit = 10;
					moduleTitle = "新建客户";
					addCredit(context, credit, moduleTitle);
				}else{//每10达成次，奖励20积分
					if(counts%10 == 0){
						credit = 20;
						moduleTitle = "新建客户";
						addCredit(context, credit, moduleTitle);
					}
				}
				break;
				
			case InitLocationOfCustomer:
				if(counts == 1){
					credit = 5;
					moduleTitle = "客户位置初始化";
					addCredit(context, credit, moduleTitle);
				}else{//每10达成次，奖励10积分
					if(counts%10 == 0){
						credit = 10;
						moduleTitle = "客户位置初始化";
						addCredit(context, credit, moduleTitle);
					}
				}
				break;
				
			}
		}
	}
	
	/**
	 * Every award goes through IntegralHelper.addIntegralRecord with the ACHIEVEMENT code and the
	 * title as its label; failures are printed and swallowed.
	 */
	static private void addCredit(Context context, int credit, String moduleTitle){
		try {
			Context mContext = context.getApplicationContext();
			TestLog(moduleTitle + " 积分值="+credit);
			IntegralHelper.addIntegralRecord(mContext, credit, IntegralRewardEnum.ACHIEVEMENT.getCode(), moduleTitle);

		} catch (Exception e){	
			e.printStackTrace();
		}

	}
	
	
	//显示成就达成窗口
	public static void showAchievementWindow(Context mContext, int moduleid, String moduleTitle, int credit, String countsText){
		Context context = mContext.getApplicationContext();
		
		// Ids 1001 to 1999 choose Achievement and ids above 2000 choose Performance; any other id
		// leaves -1, the load does nothing, and the arrays keep whatever set was loaded before.
		int LoadType = -1;
		if(moduleid > 2000){
			LoadType = Performance;
		}else if(moduleid > 1000 && moduleid < 2000){
			LoadType = Achievement;
		}
		
		loadAchievementModuleXML(context, LoadType);								//获取成就或绩效XMl资源文件
				
		String moduleid_String = "" + moduleid;
		
		//遍历获取到的资源文件，以获取对应moduleid的index
		int index=-1;
		// moduleid must appear in the loaded set, because index is used below without a check.
		int len = module_id.length;
		for(int i=0;i<len;i++){										
			if(module_id[i].equals(moduleid_String)){
				index = i;
				break;
			}				
		}
		
		//获取该moduleid对应的资源信息
		String moduletitle;
		// An empty moduleTitle falls back to the resource title; addLevel passes the rank title,
		// so the level window shows it.
		if(TextUtils.isEmpty(moduleTitle))
			moduletitle = module_title[index];
		else  moduletitle = moduleTitle;
		
		String moduledescription = module_description[index];
			
		//显示“模块名称”界面
		showWindowActivity(context, moduletitle, moduledescription, credit, countsText, moduleid);
	}
	
	
	
	private static void loadAchievementModuleXML(Context context, int LoadType){
		Resources resource = context.getApplicationContext().getResources();
		
		// Values other than Achievement and Performance match no case and leave all six arrays as
		// they were.
		switch(LoadType){
		case Achievement:
			module_id = resource.getStringArray(R.array.achievement_module_id);
			module_title  = resource.getStringArray(R.array.achievement_module_title);
			module_description  = resource.getStringArray(R.array.achievement_module_description);
			module_icon = resource.getStringArray(R.array.achievement_module_icon);
			unit = resource.getStringArray(R.array.achievement_unit);
			showflag = resource.getStringArray(R.array.achievement_showflag);
			break;
			
		case Performance:
			module_id = resource.getStringArray(R.array.performace_module_id);
			module_title  = resource.getStringArray(R.array.performace_module_title);
			module_description  = resource.getStringArray(R.array.performace_module_description);
			module_icon = resource.getStringArray(R.array.performace_module_icon);
			unit = resource.getStringArray(R.array.performace_unit);
			showflag = resource.getStringArray(R.array.performace_showflag);
			break;
		}
	}
	
	
	public static Drawable getDrawableByModuleId(Context mContext, int moduleId){
		Drawable drawable = null;
		// Ids without a case, such as WorkMileage and WorkMileageCircleEarth, get ic_launcher.
		switch(moduleId){
		case CustomerVisitNum1:
			drawable = mContext.getResources().getDrawable(R.drawable.game_achieve_ninja);
			break;
		case CustomerVisitNum2:
			drawable = mContext.getResources().getDrawable(R.drawable.game_achieve_horse);
			break;
		case FinishByTime:
			drawable = mContext.getResources().getDrawable(R.drawable.game_achieve_self);
			break;
		case RedCircleLv:
			drawable = mContext.getResources().getDrawable(R.drawable.game_achieve_grade);
			break;
		
		case CustomerVisit:
			drawable = mContext.getResources().getDrawable(R.drawable.game_results_visit);
			break;
		case WorkGroupPraise:
			drawable = mContext.getResources().getDrawable(R.drawable.game_results_praise);
			break;
		case AddNewCustomer:
			drawable = mContext.getResources().getDrawable(R.drawable.game_results_people);
			break;
		case InitLocationOfCustomer:
			drawable = mContext.getResources().getDrawable(R.drawable.game_results_mileage);
			break;
		case TotalUsed:
			drawable = mContext.getResources().getDrawable(R.drawable.game_results_addup);
			break;
		default:
			drawable = mContext.getResources().getDrawable(R.drawable.ic_launcher);
			break;
		}
		return drawable;
	}
	

	//显示“模块名称”界面
	private static void showWindowActivity(Context mContext, String title, String description, int crdit, String countsText, int moduleId){
		
		try {
			Context context = mContext.getApplicationContext();
			
			//将信息数据打包传递到成就弹窗页面
			Bundle bundle = new Bundle();
	        // Values are passed to AchievementDialogActivity under these extra keys.
	        bundle.putInt("moduleId", moduleId);
	        bundle.putInt("credit", crdit);
	        bundle.putString("title", title);
	        bundle.putString("description", description);
	        bundle.putString("countsText", countsText);
	        
	        Intent intent = new Intent(context,AchievementDialogActivity.class);
	        // NEW_TASK is required because the activity is started from the application context
	        // rather than from an activity.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);			
			//添加淡入淡出动画
			if(SOSApplication.mActivity!=null)
				SOSApplication.mActivity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			// The fade transition is requested on the current activity before the new one starts.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//显示“模块名称”悬浮窗
	private static void showWindow(Context mContext, String title, String description, int crdit, String countsText, int moduleId){
		Context context = mContext.getApplicationContext();
		
		Drawable drawable = getDrawableByModuleId(mContext, moduleId);
		TestLog("showWindow title=" +title);
				
		// Created once and reused by later windows and by hideWindow.
		if(windowManager == null)
			windowManager = new WindowManagerTools(context);
		
		// Each call inflates a new view and replaces floatView; the handler removes the old view
		// before adding this one.
		floatView = LayoutInflater.from(context).inflate(R.layout.achievement_alert_window, null);
		RelativeLayout mainLayout = (RelativeLayout) floatView.findViewById(R.id.centerLayout);
		ImageView mModuleIcon = (ImageView) floatView.findViewById(R.id.module_icon);
		TextView mModuleTitle = (TextView) floatView.findViewById(R.id.module_title);
		TextView mModuleDescription = (TextView) floatView.findViewById(R.id.module_description);
		TextView mCredit = (TextView) floatView.findViewById(R.id.credit);
		TextView mCounts = (TextView) floatView.findViewById(R.id.counts);
		TextView btn_close = (TextView) floatView.findViewById(R.id.btn_close);
		TextView btn_share = (TextView) floatView.findViewById(R.id.btn_share);
		
		//alert窗口“模块名称”的宽度为屏幕宽度的2/3，高度自适应
		RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(Tools.getScreenSize(context)[0]/3*2,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		mModuleTitle.setTextColor(Color.BLACK);
		mModuleDescription.setTextColor(Color.BLACK);
		mCredit.setTextColor(Color.BLACK);
		pLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);	
		mModuleIcon.setImageDrawable(drawable);
		mModuleTitle.setText(title);
		mModuleDescription.setText(description);
		
		String creditTextString = "";
		// The credit line appears only for a positive credit, and the same text is added to the
		// share message.
		if(crdit > 0){
			creditTextString = " 奖励积分: " + crdit;
			mCredit.setText(creditTextString);
			mCredit.setVisibility(View.VISIBLE);
		}else{
			mCredit.setVisibility(View.GONE);
		}
		// An empty countsText hides the counts line.
		if(TextUtils.isEmpty(countsText)){
			mCounts.setVisibility(View.GONE);
		}else{
			mCounts.setText(countsText);
			mCounts.setVisibility(View.VISIBLE);
		}
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideWindow();
				
			}
		});
		
		StringBuilder shareContent = new StringBuilder();		
		// Share text depends on the id range: above 2000 it names a completed achievement, 1001 to
		// 1999 a level or medal, and any other id leaves it empty.
		if(moduleId > 2000){
			shareContent.append("我已完成云销成就 '");
			shareContent.append(title);
			shareContent.append("'");
			shareContent.append(countsText);
			shareContent.append(", 为自己加油!");
		}else if(moduleId > 1000 && moduleId < 2000) {
			if(moduleId == RedCircleLv){
				shareContent.append("我的云销等级升至");
				shareContent.append(countsText);
				shareContent.append(creditTextString);
				shareContent.append(", 为自己加油!");
			}else {
				shareContent.append("我已拥有云销勋章 '");
				shareContent.append(title);
				shareContent.append("'");
				shareContent.append(countsText);
				shareContent.append(creditTextString);
				shareContent.append(", 为自己加油!");
			}	
		}
				
		btn_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.showShare(context, "", "", shareContent.toString(), "", "", "", "", "");
				hideWindow();
				
			}
		});
		
		// A tap outside the content closes the window, while the empty listener on mainLayout
		// consumes taps on the content so they do not close it.
		floatView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideWindow();
				
			}
		});
		
		//点击内容区域不关闭窗口
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
			
		// Message 1 makes the main-thread handler remove any shown view and attach floatView.
		handler.sendEmptyMessage(1);
	}
	
	public static void hideWindow() {
		TestLog("hideWindow");
		// Does nothing before showWindow has created windowManager.
		if (windowManager != null) {
			windowManager.removeFloatView();
		}
	}

	public static void TestLog(String msg) {
		// Every debug trace in this class goes through here with one fixed tag at info level.
		HLog.i("lhh", msg);
	}
	
	private static class AchivementHanlder extends Handler {

		public AchivementHanlder(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// what 1 replaces the shown float view with floatView, and what 2 only hides it.
			switch (msg.what) {
			case 1:
				// Both are null until showWindow runs, so an early message 1 does nothing.
				if (windowManager != null && floatView != null) {
					hideWindow();
					windowManager.addFloatView(floatView, null);
				}
				break;
			case 2:
				hideWindow();
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Holds a single listener; a new call replaces the old one and null clears it.
	 */
	public static void setAchievementCallBack(AchievementCallBack achievementCallBack) {
		AchievementTools.achievementCallBack = achievementCallBack;
	}
}
