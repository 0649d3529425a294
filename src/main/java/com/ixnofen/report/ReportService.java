/*
 * Answers report requests sent through startService. handle routes each Request by type: some
 * first sync the tables that report reads, through AutoSynczation or, for trajectories,
 * TrajectoryManager, and others go straight to the local database. Every routed path ends in
 * answer, which builds one broadcast. answer chooses the table whose update time is sent and reads
 * the data: organization rows through organizations, locations through LocationManager for the
 * codes that employees collects, and visit summaries built by rolling month visit and point rows
 * up the organization tree. No state is kept between requests.
 */
package com.ixnofen.report;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Parcelable;

import com.talnodex.exreport.dao.LocationInfo;
import com.talnodex.exreport.dao.TrajectoryInfo;
import com.talnodex.exreport.manager.LocationManager;
import com.talnodex.exreport.manager.TrajectoryManager;
import com.talnodex.log.HLog;
import com.talnodex.report.model.Organization;
import com.talnodex.report.model.OrganizationInfo;
import com.talnodex.report.model.Request;
import com.talnodex.report.model.VisitInfo;
import com.talnodex.report.util.Constants;
import com.talnodex.sync.AutoSynczation;
import com.talnodex.sync.SyncDbTools;
import com.talnodex.sync.SynchronizedListener;
import com.talnodex.util.db.DbOperator;

import java.util.ArrayList;

/**
 * 报表服务：以 action "com.ixnofen.report.ReportService" 启动，extra "REQUEST" 为报表请求(Request)。
 * 同步类请求(0 拜访、1 单人位置、2 多人位置、3 轨迹、4 组织)先从服务器同步相应的表，
 * 数据库类请求(5~7 拜访、9 单人位置、10 多人位置、11 组织、12 轨迹)直接读本地表；
 * 结果以广播 "com.ixnofen.report.service.broadcast" 发出：REQUEST_TYPE 为原请求，REPORT_UPDATETIME 为该表的更新时间，
 * REPORT_SERVICE_EXCEPTION 为异常类型(同步失败为 2)，com.ixnofen.report.broadcast.data 为数据。
 * 拜访报表按组织逐级汇总本月的拜访表与定位表：日均拜访、定位覆盖率、工作天数。
 */
public class ReportService extends Service {
	private static final String TAG = "ReportService";
	/**
	 * Month tables synced for visit requests; row reads one row from them per employee code.
	 */
	private static final String TABLE_MONTH_VISIT = "ixnofen_month_visit_tb";
	private static final String TABLE_MONTH_POINT = "ixnofen_month_point_tb";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without the request extra, is dropped, so no broadcast answers it.
		Request request = intent == null ? null : (Request) intent.getParcelableExtra(Constants.REPORT_REQUEST);
		if (request != null) {
			HLog.i(TAG, "request type " + request.getType() + " code " + request.getCode());
			handle(request);
		}
		// Not sticky: a service killed while syncing is not restarted to finish its request.
		return START_NOT_STICKY;
	}

	private void handle(final Request request) {
		switch (request.getType()) {
		case Constants.REPORT_REQUEST_VISIT_SYNC:
			// Visit summaries read both month tables and the organization tree, so all three are
			// synced before answering.
			sync(request, new String[] { TABLE_MONTH_VISIT, TABLE_MONTH_POINT, Constants.REPORT_ORGANIZATION_TB });
			break;
		case Constants.REPORT_REQUEST_LOCATION_SYNC:
		case Constants.REPORT_REQUEST_LOCATION_MSYNC:
			sync(request, new String[] { Constants.REPORT_LOCATION_TB, Constants.REPORT_ORGANIZATION_TB });
			break;
		case Constants.REPORT_REQUEST_ORGANIZATION_SYNC:
			sync(request, new String[] { Constants.REPORT_ORGANIZATION_TB });
			break;
		case Constants.REPORT_REQUEST_TRAJECTORY_SYNC:
			// Trajectories sync for one code and day through TrajectoryManager rather than by
			// whole tables.
			new TrajectoryManager(this).syncReportTypeData(request.getCode(), request.getFromDate(),
					new SynchronizedListener() {
						@Override
						public void syncSuccess() {
							answer(request, Constants.REPORT_SERVICE_NO_EXCEPTION);
						}

						@Override
						public void syncFailure() {
							answer(request, Constants.REPORT_SERVICE_ERROR_EXCEPTION);
						}
					});
			break;
		case Constants.REPORT_REQUEST_VISIT_DB_DEFAULT:
		case Constants.REPORT_REQUEST_VISIT_DB_CLICK:
		case Constants.REPORT_REQUEST_VISIT_DB_BACK:
		case Constants.REPORT_REQUEST_LOCATION_DB:
		case Constants.REPORT_REQUEST_LOCATION_MDB:
		case Constants.REPORT_REQUEST_ORGANIZATION_DB:
		case Constants.REPORT_REQUEST_TRAJECTION_DB:
			// Database requests answer at once from whatever the local tables already hold, with
			// the no-exception code.
			answer(request, Constants.REPORT_SERVICE_NO_EXCEPTION);
			break;
		// Unknown types get no broadcast at all.
		default:
			break;
		}
	}

	/** 同步这些表，然后(无论成败)按本地表应答 */
	private void sync(final Request request, String[] tables) {
		// The answer is sent from inside the listener callbacks, so the broadcast goes out when
		// AutoSynczation reports back.
		new AutoSynczation(this).initalPart(tables, new SynchronizedListener() {
			@Override
			public void syncSuccess() {
				answer(request, Constants.REPORT_SERVICE_NO_EXCEPTION);
			}

			@Override
			public void syncFailure() {
				// Failure still answers with the local data, flagged with the error code, so
				// receivers can show the rows they already had.
				answer(request, Constants.REPORT_SERVICE_ERROR_EXCEPTION);
			}
		});
	}

	private void answer(Request request, int exception) {
		Intent intent = new Intent(Constants.REPORT_BROADCAST_ACTION);
		// The whole Request is echoed back so receivers can match a broadcast to their own type
		// and code.
		intent.putExtra(Constants.REPORT_REQUEST_TYPE, request);
		intent.putExtra(Constants.REPORT_SERVICE_EXCEPTION, exception);
		switch (request.getType()) {
		case Constants.REPORT_REQUEST_VISIT_SYNC:
		case Constants.REPORT_REQUEST_VISIT_DB_DEFAULT:
		case Constants.REPORT_REQUEST_VISIT_DB_CLICK:
		case Constants.REPORT_REQUEST_VISIT_DB_BACK:
			// Visit answers carry the visit table's update time only, even though the point table
			// is read as well.
			intent.putExtra(Constants.REPORT_UPDATETIME, updateTime(TABLE_MONTH_VISIT));
			intent.putParcelableArrayListExtra(Constants.REPORT_BROADCAST_DATA, visits(request.getCode()));
			break;
		case Constants.REPORT_REQUEST_LOCATION_SYNC:
		case Constants.REPORT_REQUEST_LOCATION_DB:
			intent.putExtra(Constants.REPORT_UPDATETIME, updateTime(Constants.REPORT_LOCATION_TB));
			ArrayList<LocationInfo> one = locations(request.getCode(), "1");
			// Single-person requests carry one LocationInfo or null rather than a list; passing
			// "1" as isEmployee makes locations look up only the code itself.
			intent.putExtra(Constants.REPORT_BROADCAST_DATA, one.isEmpty() ? null : one.get(0));
			break;
		case Constants.REPORT_REQUEST_LOCATION_MSYNC:
		case Constants.REPORT_REQUEST_LOCATION_MDB:
			intent.putExtra(Constants.REPORT_UPDATETIME, updateTime(Constants.REPORT_LOCATION_TB));
			ArrayList<LocationInfo> many = locations(request.getCode(), request.getIsEmployee());
			// An empty result is sent as null, so receivers test only for null.
			intent.putParcelableArrayListExtra(Constants.REPORT_BROADCAST_DATA, many.isEmpty() ? null : many);
			break;
		case Constants.REPORT_REQUEST_TRAJECTORY_SYNC:
		case Constants.REPORT_REQUEST_TRAJECTION_DB:
			Organization person = organization(request.getCode());
			// The trajectory is found by the person's device id and the request's day; an unknown
			// code leaves both extras null.
			TrajectoryInfo trajectory = person == null ? null
					: new TrajectoryManager(this).getTrajectoryInfoByDeviceIdDay(person.getDeviceId(), request.getFromDate());
			// The update time here comes from the trajectory record itself, not from SyncDbTools.
			intent.putExtra(Constants.REPORT_UPDATETIME, trajectory == null ? null : trajectory.getUpdateTime());
			intent.putExtra(Constants.REPORT_BROADCAST_DATA, (Parcelable) trajectory);
			break;
		default:
			// Reached only by the two organization types, as handle forwards no other type to
			// answer.
			intent.putExtra(Constants.REPORT_UPDATETIME, updateTime(Constants.REPORT_ORGANIZATION_TB));
			intent.putExtra(Constants.REPORT_BROADCAST_DATA, organizationInfo());
			break;
		}
		sendBroadcast(intent);
	}

	/** 表的更新时间(毫秒文本)，没有时为 null */
	private String updateTime(String table) {
		String time = new SyncDbTools(this).queryUpdateTime(table);
		// An empty stored time is turned into null, so receivers check a single case.
		return time == null || time.length() == 0 ? null : time;
	}

	// ---- 组织 ----

	private ArrayList<Organization> organizations(String where, String[] args) {
		ArrayList<Organization> list = new ArrayList<Organization>();
		// Rows come back ordered by id, which decides which row organization picks when several
		// match.
		Cursor c = DbOperator.getInstance(this).query(Constants.REPORT_ORGANIZATION_TB, null, where, args, null, null, "id");
		if (c != null) {
			while (c.moveToNext()) {
				Organization o = new Organization();
				o.setCode(c.getString(c.getColumnIndex("code")));
				o.setparentCode(c.getString(c.getColumnIndex("parentCode")));
				o.setName(c.getString(c.getColumnIndex("name")));
				o.setIsEmployee(c.getString(c.getColumnIndex("isEmployee")));
				o.setIsOwner(c.getString(c.getColumnIndex("isOwner")));
				o.setDeviceId(c.getString(c.getColumnIndex("deviceId")));
				o.setTelphone(c.getString(c.getColumnIndex("telphone")));
				list.add(o);
			}
			c.close();
		}
		return list;
	}

	/** 编码为 code 的机构或员工；code 为 "-1" 时为顶级部门 */
	private Organization organization(String code) {
		ArrayList<Organization> list = Constants.REPORT_CODE_DEFAULT.equals(code)
				? organizations("parentCode=?", new String[] { code })
				: organizations("code=?", new String[] { code });
		// When several rows match, the one with the lowest id is used.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 部门之下(含各级子部门)的员工 */
	private void employees(String dept, ArrayList<Organization> out) {
		for (Organization o : organizations("parentCode=?", new String[] { dept })) {
			// "0" marks a department and is walked into; any other value, null included, is
			// collected as an employee, so out holds only leaves, depth first in id order.
			if ("0".equals(o.getIsEmployee())) {
				employees(o.getCode(), out);
			} else {
				out.add(o);
			}
		}
	}

	/** 部门按层级先序排列(顶级为 0 级)，员工为全部员工 */
	private OrganizationInfo organizationInfo() {
		ArrayList<Organization> depts = new ArrayList<Organization>();
		Organization top = organization(Constants.REPORT_CODE_DEFAULT);
		// An empty organization table yields null data in the broadcast.
		if (top == null) {
			return null;
		}
		top.setLevel(0);
		depts.add(top);
		departments(top, depts);
		OrganizationInfo info = new OrganizationInfo();
		info.setmOrganization_d(depts);
		// The employee list is a flat query of every row with isEmployee "1", not limited to the
		// tree walked above.
		info.setmOrganization_e(organizations("isEmployee=?", new String[] { "1" }));
		return info;
	}

	private void departments(Organization parent, ArrayList<Organization> out) {
		// Only department children are followed. Each is appended right after its parent, one
		// level deeper, before the next sibling: top at level 0, its first child at 1, that
		// child's child at 2, then the top's second child at 1.
		for (Organization o : organizations("parentCode=? and isEmployee=?", new String[] { parent.getCode(), "0" })) {
			o.setLevel(parent.getLevel() + 1);
			out.add(o);
			departments(o, out);
		}
	}

	// ---- 位置 ----

	/** 员工的位置，或部门之下全部员工的位置 */
	private ArrayList<LocationInfo> locations(String code, String isEmployee) {
		ArrayList<String> codes = new ArrayList<String>();
		Organization o = organization(code);
		// A department not asked for as "1" expands to all employees below it; an employee, an
		// unknown code or a "1" request uses the code alone, and a null code gives an empty list.
		if (o != null && "0".equals(o.getIsEmployee()) && !"1".equals(isEmployee)) {
			ArrayList<Organization> staff = new ArrayList<Organization>();
			employees(o.getCode(), staff);
			for (Organization e : staff) {
				codes.add(e.getCode());
			}
		} else if (code != null) {
			codes.add(code);
		}
		return new LocationManager(this).getLocationsByCode(codes);
	}

	// ---- 拜访 ----

	/** 该机构的汇总行在前，其下各部门、员工的行在后；员工只有自身一行 */
	private ArrayList<VisitInfo> visits(String code) {
		ArrayList<VisitInfo> list = new ArrayList<VisitInfo>();
		Organization node = organization(code);
		if (node == null) {
			return list;
		}
		// The node's own summary row always comes first.
		list.add(visitInfo(node));
		if ("0".equals(node.getIsEmployee())) {
			// Only direct children are listed, departments and employees alike; each child
			// department again rolls up its whole subtree.
			for (Organization child : organizations("parentCode=?", new String[] { node.getCode() })) {
				list.add(visitInfo(child));
			}
		}
		return list;
	}

	private VisitInfo visitInfo(Organization o) {
		ArrayList<Organization> staff = new ArrayList<Organization>();
		// A department sums all employees beneath it, and an employee only itself; staff.size()
		// becomes the headcount passed to VisitInfo.
		if ("0".equals(o.getIsEmployee())) {
			employees(o.getCode(), staff);
		} else {
			staff.add(o);
		}
		int visits = 0;
		int days = 0;
		int located = 0;
		int withPoints = 0;
		for (Organization e : staff) {
			// A missing visit row adds nothing to either sum, but the employee still counts in the
			// headcount.
			String[] visit = row(TABLE_MONTH_VISIT, e.getCode(), "allVisit", "allWorkDay");
			if (visit != null) {
				visits += number(visit[0]);
				days += number(visit[1]);
			}
			String[] point = row(TABLE_MONTH_POINT, e.getCode(), "grayPoint");
			if (point != null) {
				// grayPoint is read as a percentage and 100 minus it is summed. Coverage is
				// averaged over employees that have a point row only: grayPoint 20 and 35 give 80
				// + 65 = 145, and 145 / 2 = 72 by integer division, shown as "72%".
				located += 100 - number(point[0]);
				withPoints++;
			}
		}
		VisitInfo info = new VisitInfo(o.getCode(), o.getName(), o.getIsEmployee(), o.getparentCode(),
				String.valueOf(staff.size()), o.getTelphone());
		// days is the work days summed over all staff, so the daily rate is visits per person-day.
		info.setContents("日均拜访", perDay(visits, days), "定位覆盖率", (withPoints == 0 ? 0 : located / withPoints) + "%",
				"工作天数", String.valueOf(days));
		return info;
	}

	/** 一位小数的日均值 */
	static String perDay(int visits, int days) {
		// Example: 23 visits over 7 days gives 230 / 7 ≈ 32.86, which rounds to 33, and 33 / 10
		// gives "3.3"; zero days returns "0.0" instead of dividing.
		return days == 0 ? "0.0" : String.valueOf(Math.round(visits * 10.0f / days) / 10.0f);
	}

	private String[] row(String table, String code, String... columns) {
		String[] values = null;
		Cursor c = DbOperator.getInstance(this).query(table, columns, "code=?", new String[] { code }, null, null, null);
		if (c != null) {
			// Only the first matching row is read, with values in the order the columns were asked
			// for, since they form the projection.
			if (c.moveToFirst()) {
				values = new String[columns.length];
				for (int i = 0; i < columns.length; i++) {
					values[i] = c.getString(i);
				}
			}
			c.close();
		}
		return values;
	}

	private static int number(String text) {
		try {
			// Null text throws on trim and non-numeric text fails to parse; both are caught as
			// RuntimeException and count as 0.
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
