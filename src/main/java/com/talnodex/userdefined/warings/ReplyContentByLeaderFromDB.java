/*
 * Answers questions about the current user and issue replies from local database tables. The
 * constructor resolves myCode, either from the cached employeeCode or from the organization row
 * with this device's user id; getIsLeader and getReceiveName query by that code.
 * isConbarCopyPerson reads a reply row's receiver flag. getAllEmployeeName builds a bean with the
 * parent section's name and the device user's non-owner subordinates, each carrying a grey point
 * value from a today, week or month table.
 */
package com.talnodex.userdefined.warings;

import android.content.Context;
import android.database.Cursor;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.util.db.DbOperator;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;

public class ReplyContentByLeaderFromDB {

	private DbOperator instance;
	private Context context;
	private static final String REPLYCONTENTTB = "ixnofen_issue_waring_reply_tb";
	private static final String ORGANIZATION = "v30_md_organization";
	private static final String ISSUETB = "ixnofen_issue_waring_tb";
	private String myCode;
	private static final String TODAYPOINT = "ixnofen_today_point_tb";
	private static final String WEEKPOINT = "ixnofen_week_point_tb";
	private static final String MONTHPOINT = "ixnofen_month_point_tb";

	public ReplyContentByLeaderFromDB(Context context) {
		this.context = context;
		instance = DbOperator.getInstance(context);
		initMyCode(context);
	}

	public void initMyCode(Context context) {
		myCode = SharedPreferenceTools.getInstance(context).getCache(
				"employeeCode");
		// If no organization row matches the user id, myCode stays empty, and later queries by
		// code find no row.
		if ("".equals(myCode)) {
			Cursor cursor = instance.query(
					ORGANIZATION,
					null,
					"deviceId=?",
					new String[] { PersistentSharedConfig
							.getUserId(context) }, null, null, null);
			if (cursor.moveToFirst()) {
				myCode = (cursor.getString(cursor.getColumnIndex("code")));
			}
			cursor.close();
		}
	}

	/**
	 * Returns true only when the first reply row for codeId has isReceiver equal to "1"; if there
	 * is no row, it returns false.
	 */
	public boolean isConbarCopyPerson(String codeId) {
		boolean isCopyPerson = false;
		Cursor cursor = this.instance.query(REPLYCONTENTTB,
				new String[] { "isReceiver" }, "codeId=?",
				new String[] { codeId }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			String isReceiver = cursor.getString(cursor
					.getColumnIndex("isReceiver"));
			cursor.close();
			isCopyPerson = "1".equals(isReceiver);
		} else {
			cursor.close();
		}
		return isCopyPerson;
	}

	public boolean getIsLeader() {
		boolean isLeader = false;
		Cursor cursor = this.instance.query(ORGANIZATION,
				new String[] { "isOwner" }, "code=?",
				new String[] { myCode }, null, null,
				null);
		if (cursor != null && cursor.moveToFirst()) {
			String isOwner = cursor.getString(cursor.getColumnIndex("isOwner"));
			// Any isOwner value other than "0", including null, counts as leader. If no
			// organization row matches myCode, the result is false.
			if ("0".equals(isOwner)) {
				isLeader = false;
				cursor.close();
			} else {
				isLeader = true;
				cursor.close();
			}
		} else {
			cursor.close();
		}
		return isLeader;
	}

	/**
	 * Returns the current user's organization name, or an empty string when no row matches myCode.
	 */
	public String getReceiveName() {
		String receiveName = "";
		Cursor cursor = this.instance.query(ORGANIZATION,
				new String[] { "name" },
				"code=?", new String[] { myCode }, null,
				null, null);
		if (cursor != null && cursor.moveToFirst()) {
			receiveName = cursor.getString(cursor.getColumnIndex("name"));
			cursor.close();
		} else {
			cursor.close();
		}
		return receiveName;
	}

	/*
	 * 根据设备号获取上级部门名称及其下属中非负责人的人员(也就是获取 抄送人)
	 */
	public CopySenderReplyBean getAllEmployeeName(String deviceId,
			String pointType) {
		String sectionName = "";
		CopySenderReplyBean replyBean = new CopySenderReplyBean();
		ArrayList<CopySenderBean> list = new ArrayList<CopySenderBean>();
		// 转义单引号,防止拼接SQL被注入
		String safeDeviceId = deviceId == null ? null : deviceId.replace("'", "''");
		// Finds the parent of the row whose deviceId matches. Its name becomes the section name
		// only when that parent is not an employee (isEmployee "0").
		String sqlSection = "select name,code,isEmployee,isOwner from v30_md_organization where code=(select parentCode from v30_md_organization where deviceId='"
				+ safeDeviceId + "')";
		Cursor cursor_section = this.instance.query(sqlSection);
		if (cursor_section != null && cursor_section.moveToFirst()) {
			sectionName = cursor_section
					.getString(cursor_section.getColumnIndex("name"));
			String sectionCode = cursor_section.getString(cursor_section
					.getColumnIndex("code"));
			String isEmployee = cursor_section.getString(cursor_section
					.getColumnIndex("isEmployee"));
			String isOwner = cursor_section.getString(cursor_section
					.getColumnIndex("isOwner"));
			if ("0".equals(isEmployee)) {
				replyBean.setSectionName(sectionName);
			}
			cursor_section.close();
		} else if (cursor_section != null) {
			cursor_section.close();
		}
		// Lists the rows whose parentCode is the device user's own code, that is, the user's
		// direct subordinates. Rows with isOwner "1" are skipped.
		String sql = "select name,isOwner,code from v30_md_organization where parentCode=(select code from v30_md_organization where deviceId='"
				+ safeDeviceId + "')";
		Cursor cursor = this.instance.query(sql);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String isOwner = cursor.getString(cursor
						.getColumnIndex("isOwner"));
				String code = cursor.getString(cursor.getColumnIndex("code"));
				if (!"1".equals(isOwner)) {
					CopySenderBean bean = new CopySenderBean();
					bean.setName(name);
					bean.setCode(code);
					String tableName = "";
					// pointType "0", "1" and "2" select the today, week and month tables. Any
					// other value leaves tableName empty.
					if ("0".equals(pointType)) {
						tableName = TODAYPOINT;
					} else if ("1".equals(pointType)) {
						tableName = WEEKPOINT;
					} else if ("2".equals(pointType)) {
						tableName = MONTHPOINT;
					}
					Cursor cursor_point = this.instance.query(tableName,
							new String[] { "grayPoint" }, "code=?",
							new String[] { code }, null, null, null);
					if (cursor_point != null && cursor_point.moveToFirst()) {
						String grayPoint = cursor_point.getString(cursor_point
								.getColumnIndex("grayPoint"));
						bean.setGrayRate(grayPoint);
						cursor_point.close();
					} else if (cursor_point != null) {
						cursor_point.close();
					}
					list.add(bean);
					// The same list object is set again after each added bean. If no subordinate
					// qualifies, setList is never called.
					replyBean.setList(list);
				}
			}
			cursor.close();
		}
		return replyBean;
	}
}
