/*
 * Builds the customer lists for a field-visit screen and records visit check-ins, check-outs and
 * customer detail edits. List requests run on a new thread or on the caller's thread. They read
 * customers through CustomerHandler and plan rows from v30_visitplan_tb, attach any promotion
 * running now, and report through mHandlerListener, sometimes as a Message carrying one of the
 * codes below and sometimes as a bare list. Uploads store a few fields, queue the request with
 * UploadUtils, and finish in onRequestSaved, which writes an operator record and, for visits,
 * forwards the visit data to an IM group.
 */
package com.talnodex.server;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.Customer;
import com.talnodex.dao.IMMessageInfo;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.dao.PointInfo;
import com.talnodex.dao.VisitCustomer;
import com.talnodex.enums.IntegralRewardEnum;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.userdefined.integral.IntegralHelper;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.GeoUtils;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements OnRequestSavedListener so that each UploadUtils created here reports back to
 * onRequestSaved.
 */
public class CustomerVisitHandler extends BaseHandler implements UploadUtils.OnRequestSavedListener {
	public static final String TAG = "CustomerVisitHandler";
	/**
	 * Values for Message.what in messages sent to mHandlerListener; the 0x001 group labels list
	 * results and the 0x002 group labels the outcome of a table sync.
	 */
	public static final int GET_TODAY_CUSTOMER_VISIT = 0x00100010;
	public static final int GET_ALL_CUSTOMER_VISIT = 0x00100011;
	public static final int GET_LOCATION_FAILD = 0x00100012;
	public static final int VISIT_CUSTOMER_SUCCESS = 0x00100013;
	public static final int GET_CUSTOMER_PAGE = 0x00100014;
	public static final int GET_CUSTOMER_NEAR = 0x00100015;
	public static final int GET_CUSTOMER_UN_END = 0x00100016;

	public static final int SYNC_DATA_SUCCESS = 0x00200010;
	public static final int SYNC_DATA_TIMEOUT = 0x00200011;
	public static final int SYNC_DATA_ERROR = 0x00200012;
	public static final int SYNC_DATA_NONET = 0x00200013;

	/**
	 * Selects which query getCurrentAction reruns, both on getCurrentActionData and after a
	 * customer-table sync.
	 */
	public static final int NEAR_ACTION = 0;
	public static final int SEARCH_ACTION = 1;
	public static final int NOT_ACTION = 2;
	/**
	 * PLAN_VISIT and TEMP_VISIT are the values passed to setTempVisitFalg: "0" for a customer
	 * taken from today's plan row, "1" for any other visit.
	 */
	public static final String PLAN_VISIT = "0";
	public static final String TEMP_VISIT = "1";
	public static final String VISITED = "1";
	public static final String UNVISITE = "0";
	public static final int OFFSET_DISTANCE = 2000;

	/**
	 * Codes sent as locationType in the visit JSON; parperVisitJson maps the location type names
	 * "gps" and "cell" to them and anything else to NETWORK.
	 */
	private static final String GPS = "0";
	private static final String CELL = "1";
	private static final String NETWORK = "2";

	/**
	 * actionType starts at NOT_ACTION, so until setActionType is called a refresh pages through
	 * customers.
	 */
	private int actionType = NOT_ACTION;
	private Context mContext;
	private CustomerHandler mCustomerHandler;
	private PhotoImageHandler mPhotoImageHandler;

	/**
	 * Last position passed to nearCustomer, kept so a NEAR_ACTION refresh can reuse it; all three
	 * stay 0 until nearCustomer has run, and they are written from that method's worker thread.
	 */
	private double mLatitude = 0;
	private double mLongitude = 0;
	private double mAccuracy = 0;

	/**
	 * serachKey holds the last key given to queryCustomerByKey so a SEARCH_ACTION refresh repeats
	 * the same search. pageNo is the last page loaded: paging increments it before querying, so 0
	 * means the next call loads page 1.
	 */
	private String serachKey = "";
	private int pageNo = 0;
	/**
	 * Set by uploadVisit or uploadDetailInfo and read later in onRequestSaved to build the
	 * operator record text, so they hold the values of the most recent upload call.
	 */
	private String address, poiName, customerName, sginType, tempVisitFalg;

	public String getSerachKey() {
		return serachKey;
	}

	public int getPageNo() {
		return pageNo;
	}

	/**
	 * Resets paging so the next page or search query starts again at page 1.
	 */
	public void clearPage() {
		pageNo = 0;
	}

	/**
	 * @param actionType
	 *            the actionType to set
	 */
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	/**
	 * @return the actionType
	 */
	public int getActionType() {
		return actionType;
	}

	/**
	 * Builds its own CustomerHandler and PhotoImageHandler from the same context; in demo mode it
	 * also seeds plan rows before the handler is used.
	 */
	public CustomerVisitHandler(Context context) {
		super(context);
		this.mContext = context;
		mCustomerHandler = new CustomerHandler(context);
		mPhotoImageHandler = new PhotoImageHandler(context);

		if (Config.isDemo()) {
			preSetDemoData();
		}
	}

	/**
	 * demo 数据准备
	 */
	private void preSetDemoData() {
		// Seeds demo plan rows for the first 24 days of the current month by reusing the
		// customerCodes of the newest existing plans. It acts only when at least 26 plan rows
		// exist, reads the first 26 by planDate descending, then for i from 1 to 24 takes
		// codes.get(i), so the newest row's codes at index 0 are not copied.
		List<String> codes = new ArrayList<String>();
		Cursor cursor = mDbOperator.query("v30_visitplan_tb", null, null, null, null, null, "planDate desc");
		if (cursor.getCount() >= 26) {
			int num = 0;
			while (cursor.moveToNext()) {
				codes.add(cursor.getString(cursor.getColumnIndex("customerCodes")));
				num++;
				if (num >= 26) {
					break;
				}
			}
			// On this branch the cursor is closed here; the else branch below closes it on the
			// other path.
			if (cursor != null) {
				cursor.close();
			}
			// 本月第一天时间。
			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			long firstDayOfMonth = calendar.getTime().getTime();
			// Day i starts i-1 whole days after the first midnight: for i = 3 the offset is 2 *
			// 86,400,000 ms. The same value serves as id, code and planDate, and the int product
			// stays in range because the largest offset, 23 days, is 1,987,200,000 ms.
			for (int i = 1; i < 25; i++) {
				ContentValues cv = new ContentValues();
				long dataTime = firstDayOfMonth + (i - 1) * 24 * 60 * 60 * 1000;
				cv.put("id", dataTime);
				cv.put("code", dataTime);
				cv.put("planDate", dataTime);
				cv.put("customerCodes", codes.get(i));
				// A row with that id is left untouched, so running this again neither duplicates
				// nor overwrites demo days.
				Cursor c = mDbOperator.query("v30_visitplan_tb", null, "id=?", new String[] { "" + dataTime }, null, null, null);
				if (c != null && c.getCount() > 0) {
					c.close();
				} else {
					if (c != null) {
						c.close();
					}
					mDbOperator.insertSql("v30_visitplan_tb", null, cv);
				}
			}
		} else {
			cursor.close();
		}
	}

	/**
	 * processTempSyncResult: 临时拜访同步数据结果处理
	 * 
	 * @param result
	 */
	private void processTempSyncResult(final int result) {
		// Called from the sync listener for v30_md_customer; it reruns the current action query on
		// the listener's thread and sends that query's list, not its Message, with the sync result
		// as what.
		if (mHandlerListener != null) {
			Message msg = new Message();
			msg.what = result;
			msg.obj = getCurrentAction().obj;
			mHandlerListener.onHandlerListener(msg);
		}
	}

	/**
	 * processTodaySyncResult: 今日路线同步数据结果处理
	 * 
	 * @param result
	 */
	private void processTodaySyncResult(final int result) {
		// Rebuilds today's visit list after a v30_visitplan_tb sync so the receiver gets the sync
		// outcome and the fresh list in one Message.
		if (mHandlerListener != null) {
			Message msg = new Message();
			msg.what = result;
			msg.obj = queryTodayVisitItem();
			mHandlerListener.onHandlerListener(msg);
		}
	}

	/**
	 * 同步数据
	 */
	private void syncData(String tableName, SynchronizedListener syncListener) {
		// Without a network the sync is not attempted and only SYNC_DATA_NONET is reported, with
		// no list attached and on the caller's thread; otherwise the outcome arrives later through
		// syncListener.
		if (DeviceTools.isNetworkAvailable(mContext)) {
			Synchronization synchronization = new Synchronization(mContext);
			synchronization.syncTables(tableName, syncListener);
		} else {// 无网络
			Message msg = new Message();
			msg.what = CustomerVisitHandler.SYNC_DATA_NONET;
			if (mHandlerListener != null)
				mHandlerListener.onHandlerListener(msg);
		}
	}

	/**
	 * 同步v30_visitplan_tb，即今日拜访线路表
	 */
	public void syncVisitPlan() {
		// Both outcomes deliver today's rebuilt list, with SYNC_DATA_SUCCESS or SYNC_DATA_ERROR as
		// what.
		syncData("v30_visitplan_tb", new SynchronizedListener() {
			public void syncSuccess() {
				processTodaySyncResult(SYNC_DATA_SUCCESS);
			}

			public void syncFailure() {
				processTodaySyncResult(SYNC_DATA_ERROR);
			}
		});
	}

	/**
	 * 获取计划内的客户
	 */
	public void getTodayVisitItem() {
		// Runs the plan query off the caller's thread and passes the bare list, not a Message, so
		// the listener has to accept both forms.
		new Thread() {
			public void run() {
				ArrayList<VisitCustomer> arrayList = queryTodayVisitItem();
				if (mHandlerListener != null) {
					mHandlerListener.onHandlerListener(arrayList);
				}
			}
		}.start();
	}

	public void getCustomer(final String orderby) {
		new Thread() {
			public void run() {
				// orderby goes straight to CustomerHandler.queryCustomer; this path does not page,
				// and the result is again delivered as a bare list.
				ArrayList<VisitCustomer> customers = getCustomerSort(orderby);
				if (mHandlerListener != null) {
					mHandlerListener.onHandlerListener(customers);
				}
			}
		}.start();
	}

	public void getCustomer() {
		new Thread() {
			public void run() {
				// Loads the next page on a worker thread; each call advances pageNo, so repeated
				// calls walk through the pages.
				ArrayList<VisitCustomer> customers = getCustomerByPage();
				if (mHandlerListener != null) {
					Message msg = new Message();
					msg.what = GET_CUSTOMER_PAGE;
					msg.obj = customers;
					mHandlerListener.onHandlerListener(msg);
				}
			}
		}.start();
	}

	/**
	 * 同步v30_md_customer 客户表
	 */
	public void syncCustomer() {
		// Both outcomes rerun the current action's query rather than rebuilding today's plan list.
		syncData("v30_md_customer", new SynchronizedListener() {
			public void syncSuccess() {
				processTempSyncResult(SYNC_DATA_SUCCESS);
			}

			public void syncFailure() {
				processTempSyncResult(SYNC_DATA_ERROR);
			}
		});
	}

	/**
	 * 根据Action获取数据
	 */
	public void getCurrentActionData() {
		// Reruns whichever query actionType selects on a worker thread; paged and search actions
		// advance pageNo on each call.
		new Thread() {
			public void run() {
				Message msg = getCurrentAction();
				if (mHandlerListener != null) {
					mHandlerListener.onHandlerListener(msg);
				}
			}
		}.start();
	}

	/**
	 * 获取当前Action数据
	 * 
	 * @return
	 */
	private Message getCurrentAction() {
		// datas starts empty, so an actionType outside the three cases yields an empty list with
		// what left at 0.
		Message msg = new Message();
		ArrayList<VisitCustomer> datas = new ArrayList<VisitCustomer>();
		switch (actionType) {
		case NEAR_ACTION:
			msg.what = GET_CUSTOMER_NEAR;
			if (mLatitude != 0 && mLongitude != 0) {
				datas = sortCustomerByCoordinate(mLatitude, mLongitude, mAccuracy);
			} else {
				datas = sortCustomerByCoordinate(mLatitude, mLongitude, mAccuracy);
			}

			break;
		// Reuses serachKey, so the same search is repeated; because queryCustomerByKey increments
		// pageNo, it returns the following page.
		case SEARCH_ACTION:
			msg.what = GET_ALL_CUSTOMER_VISIT;
			datas = queryCustomerByKey(serachKey);
			break;
		case NOT_ACTION:
			msg.what = GET_CUSTOMER_PAGE;
			datas = getCustomerByPage();
			break;
		}
		msg.obj = datas;
		return msg;
	}

	/**
	 * 从客户表的签到签退字段重新入VisitCustomer模型队列
	 * 
	 * @return
	 */
	public ArrayList<VisitCustomer> queryCustomerVisitStatus() {
		ArrayList<VisitCustomer> datas = new ArrayList<VisitCustomer>();
		// CustomerHandler returns at most one Customer for status "1", so the list holds zero or
		// one entry, marked visitable and expanded.
		Customer cus = mCustomerHandler.queryCustomerVisitStatus("1");
		if (cus != null) {
			VisitCustomer vc = new VisitCustomer();
			vc.setVisit(true);
			vc.setExpand(true);
			vc.setCustomer(cus);
			datas.add(vc);
		}
		return datas;
	}

	/**
	 * queryCustomer: 入库查询客户
	 * 
	 * @param key
	 */
	public void queryCustomer(String key) {
		// Runs on the caller's thread and labels the search result GET_CUSTOMER_PAGE, unlike a
		// SEARCH_ACTION refresh, which uses GET_ALL_CUSTOMER_VISIT.
		ArrayList<VisitCustomer> customes = queryCustomerByKey(key);
		if (mHandlerListener != null) {
			Message msg = new Message();
			msg.what = GET_CUSTOMER_PAGE;
			msg.obj = customes;
			mHandlerListener.onHandlerListener(msg);
		}
	}

	/**
	 * 根据code查询客户，并标识为临时拜访
	 * 
	 * @param code
	 * @return
	 */
	public VisitCustomer queryVisitCustomerByCode(String code) {
		// Three cases: if the status "1" customer has this code, that entry is returned as is
		// (visitable, expanded); if it is another customer, this one is loaded but marked not
		// visitable; with no such customer it is loaded and visitable. Every result is then
		// flagged TEMP_VISIT and has its promotion looked up.
		VisitCustomer visitCustomer = new VisitCustomer();
		final List<VisitCustomer> datas = new ArrayList<VisitCustomer>();
		ArrayList<VisitCustomer> listVisitCustomer = queryCustomerVisitStatus();
		if (listVisitCustomer.size() > 0) {
			if (listVisitCustomer.get(0).getCustomer().getCode().equals(code)) {
				visitCustomer = listVisitCustomer.get(0);
			} else {
				visitCustomer.setCustomer(mCustomerHandler.queryCustome(code));
				visitCustomer.setVisit(false);
			}
		} else {
			visitCustomer.setVisit(true);
			visitCustomer.setCustomer(mCustomerHandler.queryCustome(code));
		}
		visitCustomer.setTempVisitFalg(TEMP_VISIT);// 标识为临时拜访
		setPromotion(visitCustomer);
		return visitCustomer;
	}

	/**
	 * 搜索客户
	 * 
	 * @param key
	 * @return
	 */
	private ArrayList<VisitCustomer> queryCustomerByKey(String key) {
		// The key is stored before anything else so a later SEARCH_ACTION refresh repeats it.
		serachKey = key;
		ArrayList<VisitCustomer> datas = new ArrayList<VisitCustomer>();
		datas = queryCustomerVisitStatus();
		// When a status "1" customer exists, only that customer is returned and paging restarts at
		// 0; otherwise the next page of name matches is loaded, for example pageNo 0 becomes 1 and
		// page 1 is requested.
		if (datas != null && datas.size() > 0) {
			pageNo = 0;
		} else {
			pageNo++;
			ArrayList<Customer> cus = mCustomerHandler.queryCustomerByName(key, pageNo);
			for (Customer customer : cus) {
				VisitCustomer vc = new VisitCustomer();
				vc.setVisit(true);
				vc.setCustomer(customer);
				setPromotion(vc);
				datas.add(vc);
			}
		}
		return datas;
	}

	/**
	 * 附近客户
	 * 
	 * @param latitude
	 * @param longitude
	 * @param accuracy
	 */
	public void nearCustomer(final double latitude, final double longitude, final double accuracy) {
		new Thread() {
			public void run() {
				// The position is stored before the query so later NEAR_ACTION refreshes reuse it.
				mLatitude = latitude;
				mLongitude = longitude;
				mAccuracy = accuracy;
				ArrayList<VisitCustomer> datas = sortCustomerByCoordinate(latitude, longitude, accuracy);
				if (mHandlerListener != null) {
					Message msg = new Message();
					msg.what = GET_CUSTOMER_NEAR;
					msg.obj = datas;
					mHandlerListener.onHandlerListener(msg);
				}
			}

		}.start();
	}

	/**
	 * 根据page查询客户
	 * 
	 * @return
	 */
	private ArrayList<VisitCustomer> getCustomerByPage() {
		ArrayList<VisitCustomer> datas = new ArrayList<VisitCustomer>();
		datas = queryCustomerVisitStatus();
		// Same rule as the search: a status "1" customer replaces the list and resets paging;
		// otherwise pageNo moves on and that page's customers are returned, each visitable with
		// its promotion attached.
		if (datas != null && datas.size() > 0) {
			pageNo = 0;
		} else {
			pageNo++;
			List<Customer> cus = mCustomerHandler.queryCustomerByPage(pageNo);
			for (Customer customer : cus) {
				VisitCustomer vc = new VisitCustomer();
				vc.setVisit(true);
				vc.setCustomer(customer);
				setPromotion(vc);
				datas.add(vc);
			}
		}
		return datas;
	}

	/**
	 * 根据名称拼音和距离排序客户
	 * 
	 * @param orderBy
	 * @return
	 */
	private ArrayList<VisitCustomer> getCustomerSort(String orderBy) {

		// Unlike the paged queries, this leaves pageNo alone and loads every customer in the given
		// order, unless a status "1" customer exists, in which case only that one is returned.
		ArrayList<VisitCustomer> datas = new ArrayList<VisitCustomer>();
		datas = queryCustomerVisitStatus();
		if (datas != null && datas.size() > 0) {
		} else {
			List<Customer> queryCustomer = mCustomerHandler.queryCustomer(orderBy);
			for (Customer customer : queryCustomer) {
				VisitCustomer vc = new VisitCustomer();
				vc.setVisit(true);
				vc.setCustomer(customer);
				setPromotion(vc);
				datas.add(vc);
			}
		}
		return datas;
	}

	/**
	 * 根据坐标排序客户VisitCustomer列表
	 * 
	 * @param latitude
	 * @param longitude
	 * @param acc
	 * @return
	 */
	@SuppressLint("NewApi")
	private ArrayList<VisitCustomer> sortCustomerByCoordinate(double latitude, double longitude, double acc) {
		HLog.d(TAG, "sortCustomerByCoordinate begin");
		ArrayList<VisitCustomer> datas = new ArrayList<VisitCustomer>();
		datas = queryCustomerVisitStatus();
		if (datas != null && datas.size() > 0) {
		} else {
			// All customers are loaded in name_py order and then filtered: a customer is kept only
			// when its coordinate string splits into exactly two non-empty parts that parse as
			// numbers, longitude first.
			List<Customer> queryCustomer = mCustomerHandler.queryCustomer("name_py");
			for (Customer customer : queryCustomer) {
				VisitCustomer vc = new VisitCustomer();
				vc.setVisit(true);
				int maxDistance = 2000;
				String coordinate = customer.getCoordinate();
				if (coordinate != null && !coordinate.isEmpty()) {
					// 坐标格式为 "经度,纬度"
					String[] pointObj = customer.getCoordinate().split(",");
					if (pointObj.length == 2 && !pointObj[0].isEmpty() && !pointObj[1].isEmpty()) {
						// A parse or distance failure is caught and that customer is dropped
						// without any message.
						try {
							double cusLongitude = Double.parseDouble(pointObj[0]);
							double cusLatitude = Double.parseDouble(pointObj[1]);
							int distance = GeoUtils.distanceOfTwoPoints(longitude, latitude, cusLongitude, cusLatitude, GeoUtils.GaussSphere.WGS84);
							// The radius widens with the fix accuracy: with acc = 150 the limit is
							// 2150, so a customer 2100 m away is kept with distance "2100" and one
							// 2200 m away is skipped.
							if (distance > maxDistance + acc) {
								continue;
							} else {
								customer.setDistance("" + distance);
								vc.setCustomer(customer);
								setPromotion(vc);
								datas.add(vc);
							}
						} catch (Exception e) {

						}
					}
				}
			}
			// Only entries kept by the distance filter reach the sort, and each has its distance
			// set for MyComparator to parse; the result runs nearest first. The single status "1"
			// entry of the other branch is returned unsorted.
			Collections.sort(datas, new MyComparator());
		}
		return datas;
	}

	/**
	 * 获取今日拜访计划
	 */
	private ArrayList<VisitCustomer> queryTodayVisitItem() {
		// Looks up the plan row whose planDate equals today's midnight in milliseconds from
		// DeviceTools, and builds the list in a fixed order: the status "1" customer first, then
		// the plan customers, then customers signed today who are not in the plan.
		HLog.d(TAG, "getTodayVisitItem begin");
		// 有正在拜访的客户时，其他客户不可拜访
		boolean isVisit = false;
		ArrayList<VisitCustomer> data = new ArrayList<VisitCustomer>();
		long date = DeviceTools.getTodayMills();
		Cursor cursor = mDbOperator.query("v30_visitplan_tb", null, "planDate=?", new String[] { String.valueOf(date) }, null, null, null);
		// Only the first matching plan row is read.
		if (cursor.moveToFirst()) {
			String customerCodes = cursor.getString(cursor.getColumnIndex("customerCodes"));
			if (customerCodes != null) {
				String[] codes = customerCodes.split(",");
				List<String> codeList = Arrays.asList(codes);
				// isVisit is false when a status "1" customer exists, so every other entry added
				// below is marked not visitable while that customer is present.
				VisitCustomer vc = setVisitIngCustomer(codeList, data);
				if (vc != null) {
					isVisit = false;
				} else {
					isVisit = true;
				}
				for (String customerCode : codes) {
					Customer planCustomer = mCustomerHandler.queryCustome(customerCode);
					// A plan code is added when its customer exists and it is not the status "1"
					// customer already at the head; codes with no matching customer are skipped.
					// Each added entry is flagged PLAN_VISIT.
					if (planCustomer == null || vc == null || !planCustomer.getCode().equals(vc.getCustomer().getCode())) {
						if (planCustomer != null) {
							VisitCustomer vcus = new VisitCustomer();
							vcus.setCustomer(planCustomer);
							vcus.setVisit(isVisit);
							setPromotion(vcus);
							vcus.setTempVisitFalg(PLAN_VISIT);
							data.add(vcus);
						}
					}
				}
				// The plan codes are passed so that customers signed today who are already in the
				// plan are not added twice.
				setVisitCustomer(codes, data, isVisit);
			} else {// 没有计划时
				// A plan row with null customerCodes is handled like no plan: the status "1"
				// entry, if any, is flagged TEMP_VISIT and all customers signed today follow.
				VisitCustomer vc = setVisitIngCustomer(null, data);
				if (vc != null) {
					isVisit = false;
				} else {
					isVisit = true;
				}
				setVisitCustomer(null, data, isVisit);
			}
		} else {// 没有计划时
			VisitCustomer vc = setVisitIngCustomer(null, data);
			if (vc != null) {
				isVisit = false;
			} else {
				isVisit = true;
			}
			setVisitCustomer(null, data, isVisit);
		}
		// The cursor is closed on every branch here, after the helpers have run their own queries.
		cursor.close();
		HLog.d(TAG, "getTodayVisitItem end list size = " + data.size());
		return data;
	}

	/**
	 * 设置正在拜访的客户，并按是否在计划内标识拜访类型
	 * 
	 * @param codes
	 * @param visitCustomers
	 * @return
	 */
	private VisitCustomer setVisitIngCustomer(List<String> codes, List<VisitCustomer> visitCustomers) {
		// Adds the status "1" customer, if there is one, to visitCustomers and returns it, or
		// returns null when none exists; callers use that null to decide isVisit. The entry is
		// PLAN_VISIT only when its code is in codes, so a null codes list gives TEMP_VISIT.
		VisitCustomer vc = null;
		Customer customer = mCustomerHandler.queryCustomerVisitStatus("1");
		if (customer != null) {
			vc = new VisitCustomer();
			vc.setCustomer(customer);
			vc.setVisit(true);
			vc.setExpand(true);
			setPromotion(vc);
			if (codes != null && codes.contains(customer.getCode())) {
				vc.setTempVisitFalg(PLAN_VISIT);
			} else {
				vc.setTempVisitFalg(TEMP_VISIT);
			}
			visitCustomers.add(vc);
		}
		return vc;
	}

	/**
	 * 不在今日计划但本日签过到的客户
	 * 
	 * @param codes
	 * @param visitCustomers
	 * @param isVisit
	 */
	private void setVisitCustomer(String[] codes, List<VisitCustomer> visitCustomers, boolean isVisit) {
		// Customers come from CustomerHandler by today's midnight milliseconds as a string; those
		// whose code is in codes are skipped, and each remaining one is added as TEMP_VISIT with
		// the given isVisit. With null codes nothing is skipped.
		List<Customer> signCustomer = mCustomerHandler.queryCustomerBySignTime("" + DeviceTools.getTodayMills());
		List<String> codeList = null;
		if (codes != null) {
			codeList = Arrays.asList(codes);
		}
		for (Customer cus : signCustomer) {
			if (codeList != null && codeList.contains(cus.getCode())) {
				continue;
			} else {
				VisitCustomer vc = new VisitCustomer();
				vc.setCustomer(cus);
				vc.setTempVisitFalg(TEMP_VISIT);
				vc.setVisit(isVisit);
				setPromotion(vc);
				visitCustomers.add(vc);
			}
		}
	}

	/**
	 * 按距离排序的比较器
	 */
	class MyComparator implements Comparator<VisitCustomer> {

		@Override
		public int compare(VisitCustomer lhs, VisitCustomer rhs) {
			// Distances are stored as strings by sortCustomerByCoordinate, so they are parsed
			// here; the subtraction puts nearer customers first, for example 300 against 1200
			// gives -900.
			int dis1 = Integer.parseInt(lhs.getCustomer().getDistance());
			int dis2 = Integer.parseInt(rhs.getCustomer().getDistance());
			return dis1 - dis2;
		}

	}

	/**
	 * 查询今日该客户下是否有活动
	 * 
	 * @param vc
	 */
	private void setPromotion(VisitCustomer vc) {
		// Finds a promotion row for this customer whose startTime is before now and whose endTime
		// is after now, comparing through SQLite datetime with now formatted in GMT+8. Only the
		// first matching row is copied; with none, the entry's promotion fields are left unset.
		long mills = new Date().getTime();
		String code = vc.getCustomer().getCode();
		// 转义单引号，避免拼接SQL被注入
		String safeCode = code == null ? null : code.replace("'", "''");
		// For example, a code written as A'B becomes A''B inside the quoted literal; a null code
		// becomes the text null in the SQL.
		String sql = "select * from ixnofen_proexecute_tb where code='" + safeCode + "' and datetime("
				+ "startTime) < datetime('" + format(mills) + "') and datetime(endTime)>datetime('" + format(mills) + "')";
		Cursor promCurosr = mDbOperator.query(sql);
		if (promCurosr.moveToFirst()) {
			vc.setPromotionNum(promCurosr.getString(promCurosr.getColumnIndex("promotionNum")));
			vc.setStartTime(promCurosr.getString(promCurosr.getColumnIndex("startTime")));
			vc.setEndTime(promCurosr.getString(promCurosr.getColumnIndex("endTime")));
			vc.setComment(promCurosr.getString(promCurosr.getColumnIndex("comment")));
		}
		if (promCurosr != null) {
			promCurosr.close();
		}
	}

	/**
	 * 时间格式化
	 * 
	 * @param mills
	 * @return
	 */
	private String format(long mills) {
		// Formats as yyyy-MM-dd HH:mm:ss in GMT+8 whatever the device zone, so promotion times are
		// compared as wall-clock times in that zone.
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone gmt8 = TimeZone.getTimeZone("GMT+8");
		Date dateTemp = new Date(mills);
		dateFmt.setTimeZone(gmt8);
		return dateFmt.format(dateTemp);
	}

	/**
	 * 上传拜访记录
	 * 
	 * @param pointInfo
	 * @param visitCustomer
	 * @param accompanyVisitCode
	 */
	public void uploadVisit(PointInfo pointInfo, VisitCustomer visitCustomer, String accompanyVisitCode) {
		// These fields are read back in onRequestSaved when the upload layer reports the saved
		// request.
		address = pointInfo.getAddress();
		poiName = pointInfo.getPoiName();
		customerName = visitCustomer.getCustomer().getName();
		sginType = visitCustomer.getCustomer().getVisitStatus();
		tempVisitFalg = visitCustomer.getTempVisitFalg();
		mCustomerHandler.updateCustomerByCode(visitCustomer.getCustomer());
		SharedPreferenceTools share = SharedPreferenceTools.getInstance(mContext);
		String visitCode;
		// Visit status "0" starts a visit: the new visit code is the user id followed by the
		// current milliseconds, so user u7 at 1234 ms gives u71234, and it is cached under httpId.
		// Any other status ends a visit and reuses the cached code, so start and end share one
		// visit_code.
		if (!"0".equals(visitCustomer.getCustomer().getVisitStatus())) {// 如果是签退,用签到的visitcode
			visitCode = share.getCache("httpId");
		} else {
			visitCode = PersistentSharedConfig.getUserId(mContext) + new Date().getTime();
			share.setCache("httpId", "" + visitCode);
		}
		String json = parperVisitJson(visitCustomer, pointInfo, visitCode, accompanyVisitCode);
		UploadUtils uploadUtils = new UploadUtils(mContext);
		uploadUtils.setOnSavedListener(this);
		// The JSON is sent as the single multipart field uplinkStr with function "29";
		// dealOperatorRecord later reads it back from params.uplinkStr.
		RequestParams requestParams = new RequestParams("uplinkStr", json);
		requestParams.setUseMultipart(true);
		uploadUtils.asyncUpload(Config.getUplinkUrl(), "29", requestParams);
		HLog.i(TAG, "uploadVisit end json = " + json);
	}

	/**
	 * Produces {"type":"visit","data":{...}} with customer, place, position, sign and visit-code
	 * fields. Address and poiName fall back to empty strings, the sign name is start-visit for
	 * status "0" and end-visit otherwise, and accompanyVisitCode is added only when non-empty. On
	 * a JSONException the stack trace is printed and whatever was built so far is returned.
	 */
	private String parperVisitJson(VisitCustomer visitCustomer, PointInfo pointInfo, String visitCode, String tempVisitCode) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			json.put("type", "visit");
			data.put("code", visitCustomer.getCustomer().getCode());
			data.put("name", visitCustomer.getCustomer().getName());
			if (pointInfo != null && !TextUtils.isEmpty(pointInfo.getAddress())) {
				data.put("address", pointInfo.getAddress());
			} else {
				data.put("address", "");
			}

			if (pointInfo != null && !TextUtils.isEmpty(pointInfo.getPoiName())) {
				data.put("poiName", pointInfo.getPoiName());
			} else {
				data.put("poiName", "");
			}
			data.put("deviceId", PersistentSharedConfig.getUserId(mContext));
			data.put("lat", pointInfo.getLatitude());
			data.put("lng", pointInfo.getLongitude());
			String typeString = pointInfo.getLocationType();
			if ("cell".equals(typeString)) {
				data.put("locationType", CELL);
			} else if ("gps".equals(typeString)) {
				data.put("locationType", GPS);
			} else {
				data.put("locationType", NETWORK);
			}
			if ("0".equals(visitCustomer.getCustomer().getVisitStatus())) {
				data.put("signName", "开始拜访");
			} else {
				data.put("signName", "结束拜访");
			}
			data.put("poiId", "");
			// signTime is the device time when the JSON is built, not when the upload completes.
			data.put("signTime", DeviceTools.getDate(new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));
			data.put("signType", visitCustomer.getCustomer().getVisitStatus());
			data.put("temp_visit_falg", visitCustomer.getTempVisitFalg());
			data.put("visit_code", visitCode);
			if (tempVisitCode != null && !TextUtils.isEmpty(tempVisitCode)) {
				data.put("accompanyVisitCode", tempVisitCode);
			}
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 上传客户详情
	 * 
	 * @param name
	 * @param customerCode
	 * @param cus_pic
	 * @param description
	 * @param icon
	 */
	public void uploadDetailInfo(String name, String customerCode, String cus_pic, String description, String icon) {
		// customerName is kept for the operator record text built in onRequestSaved.
		customerName = name;
		// Locally the icon becomes a file URI of the new picture, or keeps the old icon value when
		// no picture was chosen.
		mCustomerHandler.updateCustomerInfoByCode(TextUtils.isEmpty(cus_pic) ? icon : "file:///" + cus_pic, description, customerCode);
		// The server receives only the file name: /a/b/c.jpg becomes c.jpg, and the same applies
		// to an existing icon. With neither set, cus_pic is sent unchanged.
		if (cus_pic != null && !"".equals(cus_pic)) {// 有选新照片时
			// uploadCustomerIcon gets the full path because cus_pic is shortened only after this
			// call.
			uploadCustomerIcon(customerCode, cus_pic);
			cus_pic = cus_pic.substring(cus_pic.lastIndexOf("/") + 1, cus_pic.length());
		} else if (icon != null && !"".equals(icon)) {// 无选新照片时，后台默认取该字段
			cus_pic = icon.substring(icon.lastIndexOf("/") + 1, icon.length());
		}
		RequestParams requestParams = new RequestParams();
		requestParams.put("deviceId", PersistentSharedConfig.getUserId(mContext));
		requestParams.put("customerCode", customerCode);
		requestParams.put("customerPic", cus_pic);
		requestParams.put("description", description);
		UploadUtils uploadUtils = new UploadUtils(mContext);
		uploadUtils.setOnSavedListener(this);
		// Sent with function "common", which onRequestSaved and dealOperatorRecord use to tell
		// detail edits from visits.
		uploadUtils.asyncUpload(Config.getCustomerInfoUrl(), "common", requestParams);
	}

	/**
	 * 上传拜访时的客户头像至图片库
	 * 
	 * @param customerCode
	 * @param cus_pic
	 */
	private void uploadCustomerIcon(String customerCode, String cus_pic) {
		// Inserts the picture into the image table, then uploads it by the returned row id.
		long id = mPhotoImageHandler.insertImgData(customerCode, cus_pic);
		mPhotoImageHandler.uploadImage(id);
	}

	private void dealOperatorRecord(String content, String function, long recordsId, String requestData) {
		// Stores an operator record with status "-1", type "1", the current milliseconds as create
		// time and the saved request id. For any function other than "common" it also sends an IM
		// message of type "29" carrying the visit's data object.
		MyOperatorRecord vo = new MyOperatorRecord();
		vo.setContent(content);
		vo.setRequestData(requestData);
		vo.setCreatetime(String.valueOf(new Date().getTime()));
		vo.setStatus("-1");
		vo.setRecordsId(String.valueOf(recordsId));
		vo.setType("1");
		vo.setFunctionType(function);
		operatorHandler.insertOperRecords(vo);
		if (!"common".equals(function)) {
			IMMessageInfo messageInfo = new IMMessageInfo();
			messageInfo.setDataType("json");
			messageInfo.setFunctionType("29");
			try {
				// requestData is expected as {"params":{"uplinkStr":"<json>"}}; the inner string
				// is parsed again to pull out its data object. If any step fails, the message is
				// still sent, with empty content.
				JSONObject jsonObject = new JSONObject(requestData).getJSONObject("params");
				String uplinkStr = jsonObject.get("uplinkStr").toString();
				jsonObject = new JSONObject(uplinkStr).getJSONObject("data");
				messageInfo.setReqContent(jsonObject.toString());// 通过群聊时取该字段
			} catch (JSONException e) {
				e.printStackTrace();
				messageInfo.setReqContent("");
			}
			operatorHandler.sendInfoToIMGroup(messageInfo);
		}
	}

	@Override
	public void onRequestSaved(int id, String function, String requestData) {
		// A "common" result is a detail edit; any other function is treated as a visit, whose text
		// reads like Name:开始拜访【poi,address】, with a missing place part shown as empty.
		if ("common".equals(function)) {
			dealOperatorRecord(customerName + "修改基本信息", function, id, requestData);
		} else {
			if (address == null || "".equals(address)) {
				address = "";
			}
			if (poiName == null || "".equals(poiName)) {
				poiName = "";
			}
			// sginType "0" marks a visit start; any other value, including null, gives the
			// end-visit text.
			if (!"0".equals(sginType)) {
				dealOperatorRecord(customerName + ":结束拜访【" + poiName + "," + address + "】", function, id, requestData);
			} else {
				dealOperatorRecord(customerName + ":开始拜访【" + poiName + "," + address + "】", function, id, requestData);
			}
		}
	}

	/** 完成今日计划<br>
	 *  今日拜访过的计划内客户数与今日计划线路数量相同时，就加分<br>
	 */
	public void checkCompleteTodayVisitPlan() {
		new Thread() {
			public void run() {
				// For each code in today's plan it counts matches among customers signed today;
				// when the count equals the number of codes, 20 points are added for completing
				// the plan. For plan A,B,C with A and C signed, the count is 2, so nothing is
				// added.
				int todayVisitCount = 0;
				long date = DeviceTools.getTodayMills();
				Cursor cursor = mDbOperator.query("v30_visitplan_tb", null, "planDate=?", new String[] { String.valueOf(date) }, null, null, null);
				if (cursor.moveToFirst()) {
					String customerCodes = cursor.getString(cursor.getColumnIndex("customerCodes"));
					if (customerCodes != null) {
						String[] codes = customerCodes.split(",");
						List<Customer> todayCustomer = mCustomerHandler.queryCustomerBySignTime("" + DeviceTools.getTodayMills());
						// A code listed twice in the plan is counted twice, so one signed customer
						// can match it both times.
						if (codes != null && codes.length > 0) {
							for (String customerCode : codes) {
								if (todayCustomer != null) {
									for (Customer customer : todayCustomer) {
										if (customerCode.equals(customer.getCode())) {
											todayVisitCount++;
										}
									}
								}
							}

							if (codes.length == todayVisitCount) {
								IntegralHelper.addIntegralRecord(mContext, 20, IntegralRewardEnum.COMPLETE_TODAY_PLAN.getCode(),
										IntegralRewardEnum.COMPLETE_TODAY_PLAN.getDesc());
							}
						}
					}
				}
				// The cursor is closed whether or not a plan row was found.
				cursor.close();
			}
		}.start();
	}
}
