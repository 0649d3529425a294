/*
 * Keeps approval requests in a local table and their per-approver steps in a second table, uploads
 * new requests with attached images, and reads both tables back into beans for display. A new
 * request goes from sendMessage through caveDataAndPrepareJson, which writes the local row and
 * builds the JSON body, to uploadMessage. Once the upload request is saved, onRequestSaved logs an
 * operator record. The type field links those two steps: it is set while the body is prepared and
 * read when the saved callback fires. Reads and syncs run on new threads and hand their results to
 * listeners as EventBus events.
 */
package com.talnodex.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.EventBusType;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.http.RequestParams;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.messages.ApplyBean;
import com.talnodex.messages.ApproveBean;
import com.talnodex.messages.EventBusObject;
import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.user.UserInfo;
import com.talnodex.util.DeviceTools;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApplyHandler extends BaseHandler implements UploadUtils.OnRequestSavedListener {
	private Context mContext;

	// 最近一次发起的申请类型，请求保存后记录操作时使用
	private String type = "1";

	/**
	 * Form field name under which the JSON request body is sent in RequestParams.
	 */
	private final String GET_MESSAGE = "userExamineReqStr";
	/**
	 * State put on the extra timeline entry that prepareData adds for a request whose flow_state
	 * is "-1".
	 */
	public static final String APPROVE_CANCEL_DATA = "3";

	/**
	 * Column names of the request table. The JSON upload body reuses the same keys.
	 */
	public static class ColumnApply {
		public static final String APPLY_ID = "id";
		public static final String APPLY_CODE = "code";
		public static final String APPLY_TYPE = "type";
		public static final String APPLY_FLOW = "flow";
		public static final String APPLY_LEAVE_TYPE = "leave_type";
		public static final String APPLY_START_TIME = "start_time";
		public static final String APPLY_END_TIME = "end_time";
		public static final String APPLY_REASON = "reason";
		public static final String APPLY_OUT_ADDRESS = "out_address";
		public static final String APPLY_OUT_HOUR_NUM = "out_hour_num";
		public static final String APPLY_OUT_DAY_NUM = "out_day_num";
		public static final String APPLY_EMPLOYEE_CODE = "employee_code";
		public static final String APPLY_PHOTO = "photo";
		public static final String APPLY_FLOW_STATE = "flow_state";
		public static final String APPLY_ENT_CODE = "ent_code";
		public static final String APPLY_CREATEON = "createon";
		public static final String APPLY_CREATEBY = "createby";
		public static final String APPLY_UPDATEON = "updateon";
		public static final String APPLY_UPDATEBY = "updateby";
		public static final String APPLY_EMPLOYEE_NAME = "employeeName";
	}

	/**
	 * Column names of the approval-step table. Each row is tied to a request when its examine_code
	 * equals that request's code.
	 */
	public static class ColumnProcess {
		public static final String PROCESS_ID = "id";
		public static final String PROCESS_CODE = "code";
		public static final String PROCESS_ENT_CODE = "ent_code";
		public static final String PROCESS_EXAMINE_CODE = "examine_code";
		public static final String PROCESS_STATE = "state";
		public static final String PROCESS_REMARK = "remark";
		public static final String PROCESS_CREATEON = "createon";
		public static final String PROCESS_CREATEBY = "createby";
		public static final String PROCESS_UPDATEON = "updateon";
		public static final String PROCESS_UPDATEBY = "updateby";
		public static final String PROCESS_TRANSFER_EXAMINE_CODE = "transfer_examine_code";
		public static final String PROCESS_EMPLOYEE_CODE = "employee_code";
		public static final String PROCESS_EMPLOYEE_NAME = "employeeName";
	}

	public ApplyHandler(Context context) {
		super(context);
		this.mContext = context;
	}


	/**
	 * 上传消息
	 * @param bean
	 * 数据对象
	 * @param imgPaths
	 * 图片路径
	 */

	public void sendMessage(ApplyBean bean, List<String> imgPaths) {

		String imgPath = "";
		for (int i = 0; i < imgPaths.size(); i++) {
			if (i == imgPaths.size() - 1) {
				imgPath += "file:///" + imgPaths.get(i);
			} else {
				imgPath += "file:///" + imgPaths.get(i) + ";";
			}
		}
		// The photo must be set before caveDataAndPrepareJson runs, because that method writes the
		// bean's photo into the local row. The raw paths are passed on separately so they can be
		// uploaded as files.
		bean.setPhoto(imgPath);
		uploadMessage(Config.getApplyUploadUrl(),
				caveDataAndPrepareJson(bean).toString(), "203",
				imgPaths);
	}

	/**
	 * 同步申请数据
	 */
	public void syncApplyData() {
		syncCommonApplyData(null);
	}

	/**
	 * A null argument posts a plain TYPE_APPLY_SYNC event, so syncCommonApplyData(null) still
	 * tells listeners that it has finished.
	 */
	private void sendEventBusMessage(EventBusObject obj) {
		if (obj == null) {
			EventBusObject eOb = new EventBusObject();
			eOb.setType(EventBusType.TYPE_APPLY_SYNC);
			EventBus.getDefault().post(eOb);
		} else {
			EventBus.getDefault().post(obj);
		}
	}

	// =================================================================================

	/**
	 * 上传文件
	 */
	private void uploadMessage(String url, String requestString, String flag,
			List<String> imgPaths) {
		UploadUtils upload = new UploadUtils(mContext);
		// Registering this handler is what makes onRequestSaved, and through it the operator
		// record, run for the upload.
		upload.setOnSavedListener(this);
		RequestParams params = new RequestParams(GET_MESSAGE, requestString);
		// Both branches start the same upload. Multipart encoding and file parts are added only
		// when there is at least one image.
		if (imgPaths.size() != 0) {
			params.putFiles(imgPaths);
			params.setUseMultipart(true);
			upload.asyncUpload(url, flag, params);
		} else {
			upload.asyncUpload(url, flag, params);
		}
	}

	// =================================================================================

	private JSONObject caveDataAndPrepareJson(ApplyBean bean) {

		// Remembered for onRequestSaved, which fires after this call.
		type = bean.getType();
		ContentValues values = new ContentValues();
		values.put(ColumnApply.APPLY_EMPLOYEE_CODE, bean.getEmployee_code());
		values.put(ColumnApply.APPLY_CODE, bean.getCode());
		values.put(ColumnApply.APPLY_TYPE, bean.getType());
		values.put(ColumnApply.APPLY_FLOW, bean.getFlow());
		values.put(ColumnApply.APPLY_LEAVE_TYPE, bean.getLeave_type());
		values.put(ColumnApply.APPLY_START_TIME, bean.getStart_time());
		values.put(ColumnApply.APPLY_END_TIME, bean.getEnd_time());
		values.put(ColumnApply.APPLY_REASON, bean.getReason());
		values.put(ColumnApply.APPLY_OUT_ADDRESS, bean.getOut_address());
		values.put(ColumnApply.APPLY_OUT_DAY_NUM, bean.getOut_day_num());
		values.put(ColumnApply.APPLY_OUT_HOUR_NUM, bean.getOut_hour_num());
		values.put(ColumnApply.APPLY_PHOTO, bean.getPhoto());
		values.put(ColumnApply.APPLY_CREATEON, bean.getCreateon());
		// The request row is written locally before the upload starts, so it can be listed at
		// once. Its insert id is only logged.
		long insertId = DbOperator.getInstance(mContext).insertSql(
				TABLE_NAME_APPLY, null, values);

		Log.i("Test", "发起审批insertSql:" + insertId);

		// The body wraps the fields in "obj" next to device and enterprise identifiers, and
		// "account" is also filled with the device id. Photo and createon go only into the local
		// row, not into this body. A JSONException is printed and the partly built object is still
		// returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceId", bean.getDeviceId());
			jsonObject.put("account", bean.getDeviceId());
			jsonObject.put("entCode", bean.getEntCode());
			JSONObject object = new JSONObject();
			jsonObject.put("obj", object);
			object.put(ColumnApply.APPLY_EMPLOYEE_CODE, bean.getEmployee_code());
			object.put(ColumnApply.APPLY_CODE, bean.getCode());
			object.put(ColumnApply.APPLY_TYPE, bean.getType());
			object.put(ColumnApply.APPLY_FLOW, bean.getFlow());
			object.put(ColumnApply.APPLY_LEAVE_TYPE, bean.getLeave_type());
			object.put(ColumnApply.APPLY_START_TIME, bean.getStart_time());
			object.put(ColumnApply.APPLY_END_TIME, bean.getEnd_time());
			object.put(ColumnApply.APPLY_REASON, bean.getReason());
			object.put(ColumnApply.APPLY_OUT_ADDRESS, bean.getOut_address());
			object.put(ColumnApply.APPLY_OUT_DAY_NUM, bean.getOut_day_num());
			object.put(ColumnApply.APPLY_OUT_HOUR_NUM, bean.getOut_hour_num());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("Test", "发起审批:" + jsonObject.toString());
		return jsonObject;
	}

	/**
	 * 获取自己的申请数据
	 */
	public void getSelfApplyData() {

		// The query runs on a new thread, and the list of the user's own requests arrives as a
		// TYPE_APPLY_GET_BASE_DATA_SUCCESS event.
		new Thread(new Runnable() {
			@Override
			public void run() {
				EventBusObject eOb = new EventBusObject();
				eOb.setType(EventBusType.TYPE_APPLY_GET_BASE_DATA_SUCCESS);
				eOb.setObj(getSelfData(true));
				sendEventBusMessage(eOb);
			}
		}).start();
	}

	/**
	 * 获取领导回复的数据
	 */
	public void getLeaderReplyApplyData() {
		// Same as getSelfApplyData, but it loads requests made by other employees and posts
		// TYPE_APPROVE_GET_BASE_DATA_SUCCESS.
		new Thread(new Runnable() {
			@Override
			public void run() {
				EventBusObject eOb = new EventBusObject();
				eOb.setType(EventBusType.TYPE_APPROVE_GET_BASE_DATA_SUCCESS);
				eOb.setObj(getSelfData(false));
				sendEventBusMessage(eOb);
			}
		}).start();
	}

	// =================================================================================
	private static final String TABLE_NAME_APPLY = "v40_apply_info";
	private static final String TABLE_NAME_APPLY_PROCESS = "v40_apply_process_info";

	// =================================================================================

	private ArrayList<ApplyBean> getSelfData(boolean isGetSelfData) {

		// If there is no current user or no employee code, code is "". The queries below then
		// match on an empty employee_code.
		String code = getMySelfCode();
		DbOperator mOperator = DbOperator.getInstance(mContext);
		Cursor cursor;
		// true selects the current user's requests and false selects everyone else's. Both are
		// ordered newest createon first.
		if (isGetSelfData) {
			cursor = mOperator.query(TABLE_NAME_APPLY, null,
					ColumnApply.APPLY_EMPLOYEE_CODE + "=?", new String[] { code },
					null, null, ColumnApply.APPLY_CREATEON + " DESC");
		} else {
			//获取领导回复数据
			cursor = mOperator.query(TABLE_NAME_APPLY, null,
					ColumnApply.APPLY_EMPLOYEE_CODE + "<>?",
					new String[] { code }, null, null,
					ColumnApply.APPLY_CREATEON + " DESC");
		}
		ArrayList<ApplyBean> list = new ArrayList<ApplyBean>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				ApplyBean bean = getCursorData(cursor, mOperator, code);
				// A row is dropped when getCursorData finds no IM friend for its employee.
				if (bean != null) {
					list.add(bean);
				}
			}
			cursor.close();
		}
		return list;
	}

	private ApplyBean getCursorData(Cursor cursor, DbOperator mOperator,
			String code) {
		ApplyBean bean = new ApplyBean();
		bean.setEmployee_code(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_EMPLOYEE_CODE)));
		IMFriend.IMFriendDao friendDao = new IMFriend.IMFriendDao(mContext);
		IMFriend friend = friendDao.getFriendByUserCode(cursor
				.getString(cursor
						.getColumnIndex(ColumnApply.APPLY_EMPLOYEE_CODE)));
		// Requests from employees missing from the IM friend list are skipped entirely.
		if (friend == null) {
			return null;
		}
		bean.setCode(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_CODE)));
		bean.setType(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_TYPE)));
		bean.setFlow(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_FLOW)));
		bean.setLeave_type(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_LEAVE_TYPE)));
		bean.setStart_time(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_START_TIME)));
		bean.setEnd_time(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_END_TIME)));
		bean.setReason(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_REASON)));
		bean.setOut_address(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_OUT_ADDRESS)));
		// Stored values are hour counts. They are shown as days and hours, e.g. "50" becomes "2天
		// 2小时".
		bean.setOut_day_num(getDayAndHourByHour(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_OUT_DAY_NUM))));
		bean.setOut_hour_num(getDayAndHourByHour(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_OUT_HOUR_NUM))));
		bean.setPhoto(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_PHOTO)));
		bean.setId(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_ID)));
		bean.setFlow_state(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_FLOW_STATE)));
		bean.setEntCode(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_ENT_CODE)));
		bean.setCreateon(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_CREATEON)));
		bean.setCreateby(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_CREATEBY)));
		bean.setUpdateon(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_UPDATEON)));
		bean.setUpdateby(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_UPDATEBY)));

		bean.setName(getEmployeeName(bean.getEmployee_code(),
				bean.getEmployeeName()));

		// flow is a comma-separated list of approver employee codes. Its resolved names are kept
		// in the bean as a list.
		bean.setNameList(getApplyEmployeeNames(bean.getFlow()));

		bean.setEmployeeName(cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_EMPLOYEE_NAME)));

		String process_code = cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_CODE));

		String flowStr = cursor.getString(cursor
				.getColumnIndex(ColumnApply.APPLY_FLOW));

		ArrayList<ApproveBean> list = new ArrayList<ApproveBean>();

		// Builds one ApproveBean per approver in flow order and sets mySelf to 1 for the current
		// user's entry. getItemData then fills the entries in from the step table. It runs after
		// every add on the same growing list, so the state after the last approver is what
		// remains.
		if (!TextUtils.isEmpty(flowStr)) {
			if (flowStr.endsWith("\\,")) {
				flowStr = flowStr.substring(0, flowStr.length() - 1);
			}
			String[] s = flowStr.split("\\,");
			for (int i = 0; i < s.length; i++) {
				ApproveBean b = new ApproveBean();
				b.setEmployee_code(s[i]);
				if (code.equals(s[i])) {
					b.setMySelf(1);
				} else {
					b.setMySelf(0);
				}
				b.setName(getEmployeeName(b.getEmployee_code()));
				list.add(b);
				ArrayList<ApproveBean> bl = getItemData(mOperator,
						process_code, list);
				bean.setList(bl);
			}
		} else {
			// With no flow the request gets an empty step list.
			bean.setList(list);
		}

		// Requests whose flow_state is "-1" get one extra, built entry at the end of the timeline.
		if (prepareData(bean) != null) {
			ArrayList<ApproveBean> listTemp = bean.getList();
			listTemp.add(prepareData(bean));
			bean.setList(listTemp);
		}
		return bean;
	}

	/**
	 * Copies step rows, oldest createon first, onto the approver beans by position: row 1 fills
	 * approver 1, row 2 fills approver 2, and so on. Extra rows keep overwriting the last
	 * approver. With flow "A,B" and three rows, the third row replaces B's data. The list must not
	 * be empty, because index -1 would be used.
	 */
	private ArrayList<ApproveBean> getItemData(DbOperator mOperator,
			String process_code, ArrayList<ApproveBean> list) {

		Cursor cursor = mOperator.query(TABLE_NAME_APPLY_PROCESS, null,
				ColumnProcess.PROCESS_EXAMINE_CODE + "=?",
				new String[] { process_code }, null, null,
				ColumnProcess.PROCESS_CREATEON);

		if (cursor != null) {
			int index = 0;
			while (cursor.moveToNext()) {
				if (index >= list.size() - 1) {
					index = list.size() - 1;
				}
				ApproveBean b = getApproveCursorData(cursor, list.get(index));
				// Replaces the slot with the updated bean, which is the same object that
				// getApproveCursorData changed.
				list.remove(index);
				list.add(index, b);
				index++;
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns null unless the request's flow_state is "-1". Otherwise it returns a state-"3" entry
	 * for the applicant, dated with the request's updateon.
	 */
	private ApproveBean prepareData(ApplyBean bean) {
		ApproveBean b = null;
		if ("-1".equals(bean.getFlow_state())) {
			b = new ApproveBean();
			b.setState(APPROVE_CANCEL_DATA);
			b.setExamine_code(bean.getCode());
			b.setEmployee_code(bean.getEmployee_code());
			b.setName(getEmployeeName(bean.getEmployee_code(),
					bean.getEmployeeName()));
			b.setCreateon(bean.getUpdateon());
			b.setEmployeeName(bean.getEmployeeName());
		}
		return b;
	}

	/**
	 * Fills the given bean in place and returns it. The employee code and mySelf flag set from the
	 * flow are left unchanged.
	 */
	private ApproveBean getApproveCursorData(Cursor cursor, ApproveBean b) {
		b.setId(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_ID)));
		b.setCode(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_CODE)));
		b.setEnt_code(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_ENT_CODE)));
		b.setExamine_code(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_EXAMINE_CODE)));
		b.setState(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_STATE)));
		b.setRemark(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_REMARK)));
		b.setCreateon(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_CREATEON)));
		b.setCreateby(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_CREATEBY)));
		b.setUpdateon(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_UPDATEON)));
		b.setUpdateby(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_UPDATEBY)));
		b.setTransfer_examine_code(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_TRANSFER_EXAMINE_CODE)));
		b.setEmployeeName(cursor.getString(cursor
				.getColumnIndex(ColumnProcess.PROCESS_EMPLOYEE_NAME)));
		return b;
	}

	private String getEmployeeName(String code) {
		return getEmployeeName(code, "");
	}

	/**
	 * 获取员工姓名
	 */
	private String getEmployeeName(String code, String emplyeeName) {
		IMFriend.IMFriendDao friendDao = new IMFriend.IMFriendDao(mContext);
		IMFriend friend = friendDao.getFriendByUserCode(code);
		String name = emplyeeName;
		if (friend != null) {
			name = friend.getName();
		}
		return name;
	}

	/**
	 * Looks up the logged-in account's user info and returns its employee code, or "" when either
	 * is missing.
	 */
	public String getMySelfCode() {
		UserInfo.UserInfoDaoImpl mDao = new UserInfo.UserInfoDaoImpl(SOSApplication.getAppContext());
		Context context = SOSApplication.getAppContext();
		UserInfo userInfo = mDao.getUserInfoByAccount(PersistentSharedConfig.getUserId(context));
		if (userInfo == null) {
			return "";
		} else {
			if (TextUtils.isEmpty(userInfo.getEmpCode())) {
				return "";
			} else {
				return userInfo.getEmpCode();
			}
		}
	}


	/**
	 * 获取员工姓名集合
	 * 
	 * @param strList
	 *            以逗号分隔的员工编码
	 */
	private ArrayList<String> getApplyEmployeeNames(String strList) {
		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(strList)) {
			// Names come back in flow order. Codes without an IM friend give "".
			String[] s = strList.trim().split("\\,");
			for (int i = 0; i < s.length; i++) {
				String name = getEmployeeName(s[i]);
				list.add(name);
			}
		}
		return list;
	}

	/**
	 * Resolves the current user's code through the friend list. The result is "" when there is no
	 * code or no matching friend.
	 */
	public String getMySelfName() {
		ArrayList<String> list = getApplyEmployeeNames(getMySelfCode());
		String name = "";
		if (list.size() > 0) {
			name = list.get(0);
		}
		return name;
	}

	/**
	 * 处理自己审批的数据的回复
	 */
	public void saveApproveFlowData(ApplyBean bean, ApproveBean b) {
		DbOperator mOperator = DbOperator.getInstance(mContext);

		ContentValues subValues = new ContentValues();
		subValues.put(ColumnProcess.PROCESS_CODE, b.getCode());
		subValues.put(ColumnProcess.PROCESS_ENT_CODE, b.getEnt_code());
		subValues.put(ColumnProcess.PROCESS_EXAMINE_CODE, b.getExamine_code());
		subValues.put(ColumnProcess.PROCESS_STATE, b.getState());
		subValues.put(ColumnProcess.PROCESS_REMARK, b.getRemark());
		subValues.put(ColumnProcess.PROCESS_EMPLOYEE_CODE,
				b.getEmployee_code());
		// APPLY_CREATEON and PROCESS_CREATEON are both "createon", so this fills the step table's
		// column.
		subValues.put(ColumnApply.APPLY_CREATEON, b.getCreateon());
		subValues.put(ColumnProcess.PROCESS_TRANSFER_EXAMINE_CODE,
				b.getTransfer_examine_code());
		subValues.put(ColumnProcess.PROCESS_EMPLOYEE_NAME, b.getEmployeeName());
		long multiId = mOperator.insertSql(TABLE_NAME_APPLY_PROCESS, null,
				subValues);
		Log.i("Test", "审批流程中子表插入数据:" + multiId);

		if (TextUtils.isEmpty(b.getTransfer_examine_code())) {
			// The last code in the flow is the final approver. Only that approver's approval
			// (state "1") sets the request's flow_state to "1".
			String[] flows = bean.getFlow().split("\\,");
			String ender = flows[flows.length - 1];
			if ((getMySelfCode()).equals(ender) && "1".equals(b.getState())) {
				ContentValues values = new ContentValues();
				values.put(ColumnApply.APPLY_FLOW_STATE, b.getState());
				int updatedRows = mOperator.updateSql(TABLE_NAME_APPLY, values,
						ColumnApply.APPLY_CODE + "=?",
						new String[] { b.getExamine_code() });
				Log.i("Test", "审批流程主表中更新状态,是否完成了...." + updatedRows);
			}
			// On a rejection the request's flow_state is set to the value the passed ApplyBean
			// already holds, not to the step's "-1".
			if ("-1".equals(b.getState())) {
				ContentValues values = new ContentValues();
				values.put(ColumnApply.APPLY_FLOW_STATE, bean.getFlow_state());
				int updatedRows = mOperator.updateSql(TABLE_NAME_APPLY, values,
						ColumnApply.APPLY_CODE + "=?",
						new String[] { b.getExamine_code() });
				Log.i("Test", "审批流程主表中<拒绝>更新状态,是否完成了...." + updatedRows);
			}
		}
	}

	/**
	 * 同步所有申请单数据
	 */

	public void syncCommonApplyData(final EventBusObject eventObj) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no network nothing is synced and the event is posted right away. Success
				// and failure also post the same event, so listeners always get exactly one event
				// per call.
				boolean isNetWordOk = DeviceTools
						.isNetworkAvailable(mContext);
				if (isNetWordOk) {
					Synchronization synchronization = new Synchronization(
							mContext);
					synchronization.syncTables(
							TABLE_NAME_APPLY,
							new SynchronizedListener() {

								@Override
								public void syncSuccess() {
									Log.i("Test", "apply同步成功");
									sendEventBusMessage(eventObj);
								}

								@Override
								public void syncFailure() {
									Log.i("Test", "apply同步失败");
									sendEventBusMessage(eventObj);
								}
							});
				} else {
					sendEventBusMessage(eventObj);
				}
			}
		}).start();

	}

	/**
	 * 删除申请
	 */
	public void deleteApplyFlowData(String code) {
		DbOperator mOperator = DbOperator.getInstance(mContext);
		int num = mOperator.deleteSql(TABLE_NAME_APPLY,
				ColumnApply.APPLY_CODE + "=?", new String[] { code });

		int subNum = mOperator.deleteSql(TABLE_NAME_APPLY_PROCESS,
				ColumnProcess.PROCESS_EXAMINE_CODE + "=?", new String[] { code });
		Log.i("Test", "主表删除数据:" + num + "   子表删除数据:" + subNum);
	}

	/**
	 * 撤消本地申请（设置撤消状态） 更新数据库
	 * 
	 * @param values
	 *            参数
	 * @param whereClause
	 *            字段名
	 * @param whereArgs
	 *            字段值
	 */

	public void updateApplyData(ContentValues values, String whereClause,
			String whereArgs) {
		DbOperator mOperator = DbOperator.getInstance(mContext);
		int num = mOperator.updateSql(TABLE_NAME_APPLY, values,
				whereClause + "=?", new String[] { whereArgs });
		Log.i("Test", "更新Apply表:" + num);
	}

	@Override
	public void onRequestSaved(int requestHash, String functionID,
			String requestString) {
		// Reuses the type saved by the last caveDataAndPrepareJson call. A non-numeric type throws
		// here.
		dealOperatorRecord(Integer.parseInt(type), requestHash, requestString);
	}

	/**
	 * The record text takes the type's label from a string array, where type 1 maps to index 0.
	 * The request hash is stored as the record id and "203" matches the upload flag, so the record
	 * can be tied to the saved request.
	 */
	private void dealOperatorRecord(int type, long recordsId, String requestData) {
		MyOperatorRecord ore = new MyOperatorRecord();
		String[] s = mContext.getResources().getStringArray(
				R.array.approve_detail_adapter);
		ore.setContent("发起审批【" + s[type - 1] + "】");
		ore.setRequestData(requestData);
		ore.setCreatetime(String.valueOf(new Date().getTime()));
		ore.setStatus("-1");
		ore.setFunctionType("203");
		ore.setRecordsId(String.valueOf(recordsId));
		ore.setType("2");
		operatorHandler.insertOperRecords(ore);

	}

	/**
	 * 把小时数转换成*天*小时的格式
	 */
	private String getDayAndHourByHour(String hour) {

		String myTime = "";
		if (!TextUtils.isEmpty(hour)) {
			try {
				int tempHour = Integer.parseInt(hour);

				int tempD = tempHour / 24;
				int tempH = tempHour % 24;

				String tempDStr = "";
				String tempHStr = "";

				if (tempD != 0) {
					tempDStr = tempD + "天 ";
				}

				if (tempH != 0) {
					tempHStr = tempH + "小时";
				}
				myTime = tempDStr + tempHStr;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myTime;
	}

	/**
	 * 根据*天*小时获得小时的形式
	 */
	public String getHourByDayAndHour(String str) {

		int tempDay = 0;
		int tempHour = 0;

		if (!TextUtils.isEmpty(str)) {
			String s = str.replace(" ", "");

			if (s.endsWith("天")) {
				tempDay = Integer.parseInt(s.substring(0, s.length() - 1));
			} else if (s.endsWith("小时") && !s.contains("天")) {
				tempHour = Integer.parseInt(s.substring(0, s.length() - 2));
			} else if (s.contains("天") && s.contains("小时")) {
				String tempStrArr[] = s.split("天");
				tempDay = Integer.parseInt(tempStrArr[0]);
				String tempStr1Arr[] = tempStrArr[1].split("小时");
				tempHour = Integer.parseInt(tempStr1Arr[0]);
			}
		}
		return String.valueOf(tempDay * 24 + tempHour);
	}

	/**
	 * 判断是否有重复的时间段，false代表时间不重复，true代表时间重复了
	 */
	public boolean hasRepeatTimeSlotByCommitTime(String applyType,
			long timeSlotFirst, long timeSlotSecond) {

		boolean isRepeat = false;
		DbOperator mOperator = DbOperator.getInstance(mContext);
		// Only the current user's requests of the same type that are pending ("0") or approved
		// ("1") are checked.
		Cursor cursor = mOperator.query(TABLE_NAME_APPLY, null,
				"type=? and (flow_state=? or flow_state=?) and employee_code=?",
				new String[] { applyType, "0", "1", getMySelfCode() }, null,
				null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String code = cursor.getString(cursor
						.getColumnIndex(ColumnApply.APPLY_CODE));
				// 查找流程子表，看是否有此申请的拒绝情况，如果有的话就不判断
				Cursor cursorSub = mOperator.query(TABLE_NAME_APPLY_PROCESS,
						null, "state=? and examine_code=?", new String[] {
								"-1", code }, null, null, null);
				boolean stateBool = false;
				
				if (cursorSub != null) {
					while (cursorSub.moveToNext()) {
						String state = cursorSub.getString(cursorSub
								.getColumnIndex(ColumnProcess.PROCESS_STATE));
						if ("-1".equals(state)) {
							stateBool = true;
							break;
						}
					}
					cursorSub.close();
				}
				
				
				// A request with any rejected step does not block the new time range.
				if (stateBool) {
					continue;
				}

				// 判断用户输入的时间是否与已有申请的时间段重叠
				long startTime = cursor.getLong(cursor
						.getColumnIndex(ColumnApply.APPLY_START_TIME));
				long endTime = cursor.getLong(cursor
						.getColumnIndex(ColumnApply.APPLY_END_TIME));

				// 1.完全在已有时间段之后
				if (timeSlotFirst >= endTime && timeSlotSecond >= endTime) {
					continue;
				}
				// 2.完全在已有时间段之前
				else if (timeSlotSecond <= startTime
						&& timeSlotFirst <= startTime) {
					continue;
				} else {
					isRepeat = true;
					Log.i("Test", "判断重复时间:" + isRepeat);
					break;
				}
			}
			cursor.close();
		}
		return isRepeat;
	}
}
