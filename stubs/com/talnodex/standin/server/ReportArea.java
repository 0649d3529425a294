/*
 * Stand-in for the app's own backend server, which cannot be had (see StandInServer): the reports.
 * Every answer is computed, when asked, from what the server holds: the accounts (an enterprise is
 * the accounts registered with one enterprise name), the positions the app uploaded (uplink "gps",
 * kept by AttendanceArea), the visits (uplink "visit": a start has signType "0", its time is
 * signTime) and the customers (downlink "customerNewV40" of CustomerArea; a customer was added at
 * the time of its first record, its level is its "levels" column, "未分级" when empty; level names
 * are the dictionary rows {code, text, parent_code "cust_levels"} held as type "dictionary").
 *
 * Periods: day = from 00:00 today, week = from Monday 00:00, month = from the 1st 00:00, each up
 * to now; "yesterday" is the whole of yesterday.
 * - "uSyncOrganization" (v30_md_organization): the rows given in the data file, or else the
 *   enterprise as one department (code = entCode,
 *   parentCode "-1") and its accounts as employees (code = deviceId = account); the account
 *   registered first is the owner (isOwner "1").
 * - "v40ReportLocation": each employee's latest position (coordinate "lng,lat"), status "0" red
 *   (by GPS), "1" blue (by network), "2" grey (older than an hour).
 * - "reportTrajectoryNew" ({code: [{code}], time: yyyy-MM-dd}): each asked colleague's positions
 *   of that day in their order, "lng,lat-lng,lat...".
 * - "locationToday/Week/Month": per employee the share of the period's hours (the current one
 *   counted) with a GPS position (redPoint), with only network positions (bluePoint), with none
 *   (grayPoint = 100 - red - blue), in whole percent.
 * - "greyPointRate": per period (timeType day/week/month) the enterprise's mean grey share, the
 *   mean over all enterprises held (industryAvgRate), their number and the enterprise's rank (1 =
 *   least grey).
 * - "visitYesterday/Week/Month": per employee the visits begun in the period (allVisit), the days
 *   of it on which they visited or were located (allWorkDay) and visits per such day.
 * - "visitRate": per period the enterprise's visits per work day (all employees), the mean over
 *   all enterprises, their number and the rank (1 = most).
 * - "visitAverageV40": the enterprise's visits on each of the 30 days before today and its number
 *   of employees.
 * - "custLevel": the customers by level ({name, num}), their number and those added this month;
 *   "custLevelList" (custLevel: a level name, pageNum from 1): that level's customers, 20 a page,
 *   with the visits to each in the last 30 days (rescentVisit).
 * - "visitCountWeek/Month": per level and for "全部" the customers visited 0, 1, 2, 3, 4 or more
 *   times in the period by anyone of the enterprise ({name zero..four, num}) and the visits per
 *   customer; "visitCountListWeek/Month" (custLevel, "" for all; visitNum zero..four; pageNum):
 *   those customers, 20 a page, with the time of their last visit.
 * - "aah_workAnalysisReport" (code: [{code}] of colleagues, none for oneself): per work-plan category
 *   (the work plans of VisitArea's "workList"; a category is named after the form it was planned
 *   with) the seconds of the plans dated today / this week / this month that were ended
 *   (actualDuration) and of those begun, ended or not (planDuration, an open one counted to now).
 * - "aah_stock" (reportType 3 sows: products holding "母猪", 4 the other products; trendType 1 or 2;
 *   dayNum 7 or 30): from the stock forms sent about customers (items v30_bd_stock.product /
 *   .amount and "*.customer_code"), each customer's stock being its latest report; per day of the
 *   last dayNum days (historyDate MM-dd) the stock of customers visited in the 30 days before
 *   (valueIng), of the others (valueStop), of those added in those 30 days (valuePotential); or the
 *   day's increases, decreases and net change of the reported stock (growValue, reduceValue,
 *   netGrowthValue).
 * - "v40CustRptService": per customer level and each of the 30 days before today the customers of
 *   that level at the day's end (allNum) and those added that day (incNum);
 *   "V40CustRptMonthIncrseaseService": per level the customers added this month.
 */
package com.talnodex.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class ReportArea {
	static final long HOUR = 3600 * 1000L;
	static final String UNGRADED = "未分级";

	/** 统计区间：日、周、月（到现在为止），昨日 */
	enum Period {
		DAY("day"), WEEK("week"), MONTH("month"), YESTERDAY("day");

		final String timeType;

		Period(String timeType) {
			this.timeType = timeType;
		}

		/** 区间的开始（毫秒） */
		long start(long now) {
			Calendar c = midnight(now);
			if (this == WEEK) {
				// 周一为一周的第一天
				int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
				c.add(Calendar.DAY_OF_MONTH, -back);
			} else if (this == MONTH) {
				c.set(Calendar.DAY_OF_MONTH, 1);
			} else if (this == YESTERDAY) {
				c.add(Calendar.DAY_OF_MONTH, -1);
			}
			return c.getTimeInMillis();
		}

		/** 区间的结束（不含） */
		long end(long now) {
			return this == YESTERDAY ? midnight(now).getTimeInMillis() : now + 1;
		}
	}

	/** 一次定位 */
	static class Position {
		long time;
		boolean gps;
		String lng;
		String lat;
	}

	private final Store store;
	private final SyncArea sync;

	ReportArea(StandInServer server) {
		this.store = server.store();
		this.sync = server.sync();
		sync.rowSource("uSyncOrganization", (user, since, req) -> {
			// 后台录入的组织行优先；没有时整个企业算一个部门。客户端每次整表替换，故总是发全部行
			JsonArray held = store.rows("uSyncOrganization", user, 0);
			return held.size() > 0 ? held : organization(user);
		});
		sync.rowSource("v40ReportLocation", (user, since, req) -> latestPositions(user, now()));
		sync.rowSource("locationToday", (user, since, req) -> pointRows(user, Period.DAY, now()));
		sync.rowSource("locationWeek", (user, since, req) -> pointRows(user, Period.WEEK, now()));
		sync.rowSource("locationMonth", (user, since, req) -> pointRows(user, Period.MONTH, now()));
		sync.rowSource("greyPointRate", (user, since, req) -> greyRates(user, now()));
		sync.rowSource("visitYesterday", (user, since, req) -> visitRows(user, Period.YESTERDAY, now()));
		sync.rowSource("visitWeek", (user, since, req) -> visitRows(user, Period.WEEK, now()));
		sync.rowSource("visitMonth", (user, since, req) -> visitRows(user, Period.MONTH, now()));
		sync.rowSource("visitRate", (user, since, req) -> visitRates(user, now()));
		sync.rowSource("visitAverageV40", (user, since, req) -> dailyVisits(user, now()));
		sync.rowSource("v40CustRptService", (user, since, req) -> customerDays(user, now()));
		sync.rowSource("V40CustRptMonthIncrseaseService", (user, since, req) -> monthIncrease(user, now()));
		sync.answerType("reportTrajectoryNew", this::trajectory);
		sync.answerType("custLevel", this::levelPie);
		sync.answerType("custLevelList", this::levelList);
		sync.answerType("visitCountWeek", r -> visitPie(r, Period.WEEK));
		sync.answerType("visitCountMonth", r -> visitPie(r, Period.MONTH));
		sync.answerType("visitCountListWeek", r -> visitList(r, Period.WEEK));
		sync.answerType("visitCountListMonth", r -> visitList(r, Period.MONTH));
		sync.answerType("aah_workAnalysisReport", this::workAnalysis);
		sync.answerType("aah_stock", this::stock);
	}

	long now() {
		return System.currentTimeMillis();
	}

	// ---- 企业与组织 ----

	/** 与该用户同一企业的账号，注册先后为序；用户未知时为空 */
	List<Store.Account> colleagues(String user) {
		List<Store.Account> out = new ArrayList<Store.Account>();
		Store.Account self = store.accounts.get(user);
		if (self == null) {
			return out;
		}
		for (Store.Account a : store.accounts.values()) {
			if (a.entCode != null && a.entCode.equals(self.entCode)) {
				out.add(a);
			}
		}
		out.sort((a, b) -> Long.compare(a.id, b.id));
		return out;
	}

	/** 服务器持有的各企业（每个企业为其账号） */
	private Map<String, List<Store.Account>> enterprises() {
		Map<String, List<Store.Account>> out = new LinkedHashMap<String, List<Store.Account>>();
		for (Store.Account a : store.accounts.values()) {
			if (a.entCode != null && !out.containsKey(a.entCode)) {
				out.put(a.entCode, colleagues(a.account));
			}
		}
		return out;
	}

	private JsonArray organization(String user) {
		JsonArray rows = new JsonArray();
		List<Store.Account> staff = colleagues(user);
		if (staff.isEmpty()) {
			return rows;
		}
		Store.Account owner = staff.get(0);
		JsonObject dept = new JsonObject();
		dept.addProperty("id", 1000000000L + owner.id);
		dept.addProperty("code", owner.entCode);
		dept.addProperty("parentCode", "-1");
		dept.addProperty("name", owner.entName);
		dept.addProperty("isEmployee", "0");
		dept.addProperty("isOwner", "0");
		dept.addProperty("deviceId", "");
		dept.addProperty("telphone", "");
		dept.addProperty("status", "0");
		rows.add(dept);
		for (Store.Account a : staff) {
			JsonObject e = new JsonObject();
			e.addProperty("id", a.id);
			e.addProperty("code", a.account);
			e.addProperty("parentCode", a.entCode);
			e.addProperty("name", a.name);
			e.addProperty("isEmployee", "1");
			e.addProperty("isOwner", a == owner ? "1" : "0");
			e.addProperty("deviceId", a.account);
			e.addProperty("telphone", a.account);
			e.addProperty("status", "0");
			rows.add(e);
		}
		return rows;
	}

	// ---- 定位 ----

	/** 该账号上传的定位，时间先后为序 */
	List<Position> positions(String account) {
		List<Position> out = new ArrayList<Position>();
		List<Store.Row> held = store.rows.get("gps");
		if (held != null) {
			for (Store.Row row : held) {
				if (account.equals(row.user)) {
					Position p = new Position();
					p.time = number(Request.str(row.data, "locationTime"), row.time);
					p.gps = "gps".equalsIgnoreCase(Request.str(row.data, "locationType"));
					p.lng = Request.str(row.data, "longitude");
					p.lat = Request.str(row.data, "latitude");
					out.add(p);
				}
			}
		}
		out.sort((a, b) -> Long.compare(a.time, b.time));
		return out;
	}

	/** 最近一次定位的颜色：0 红（GPS），1 蓝（网络），2 灰（一小时前的） */
	static String status(Position latest, long now) {
		if (now - latest.time > HOUR) {
			return "2";
		}
		return latest.gps ? "0" : "1";
	}

	private JsonArray latestPositions(String user, long now) {
		JsonArray rows = new JsonArray();
		for (Store.Account a : colleagues(user)) {
			List<Position> list = positions(a.account);
			if (list.isEmpty()) {
				continue;
			}
			Position p = list.get(list.size() - 1);
			JsonObject row = new JsonObject();
			row.addProperty("id", a.id);
			row.addProperty("code", a.account);
			row.addProperty("parentsCode", a.entCode);
			row.addProperty("name", a.name);
			row.addProperty("phone", a.account);
			row.addProperty("coordinate", p.lng + "," + p.lat);
			row.addProperty("locationTime", format(p.time, "yyyy-MM-dd HH:mm"));
			row.addProperty("receiveTime", format(p.time, "yyyy-MM-dd HH:mm"));
			row.addProperty("geo", "");
			row.addProperty("status", status(p, now));
			rows.add(row);
		}
		return rows;
	}

	/**
	 * {deviceId, code: [{code}], time: yyyy-MM-dd}: 所列同事那天的轨迹（定位先后连成 "lng,lat-lng,lat"），
	 * 没有定位的不列出
	 */
	private Object trajectory(Request r) throws Exception {
		JsonObject req = r.json("downlinkReqStr");
		String user = Request.str(req, "deviceId");
		long day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(Request.str(req, "time")).getTime();
		long next = day + 24 * HOUR;
		Set<String> asked = new HashSet<String>();
		JsonElement codes = req.get("code");
		if (codes != null && codes.isJsonArray()) {
			for (JsonElement e : codes.getAsJsonArray()) {
				asked.add(e.isJsonObject() ? Request.str(e.getAsJsonObject(), "code") : e.getAsString());
			}
		}
		JsonArray data = new JsonArray();
		for (Store.Account a : colleagues(user)) {
			if (!asked.contains(a.account)) {
				continue;
			}
			StringBuilder line = new StringBuilder();
			Position last = null;
			for (Position p : positions(a.account)) {
				if (p.time >= day && p.time < next) {
					line.append(line.length() == 0 ? "" : "-").append(p.lng).append(',').append(p.lat);
					last = p;
				}
			}
			if (last == null) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("deviceId", a.account);
			row.addProperty("code", a.account);
			row.addProperty("name", a.name);
			row.addProperty("phone", a.account);
			row.addProperty("parentsCode", a.entCode);
			row.addProperty("trajectory", line.toString());
			row.addProperty("trajectoryDate", Request.str(req, "time"));
			row.addProperty("locationTime", format(last.time, "yyyy-MM-dd HH:mm"));
			row.addProperty("receiveTime", String.valueOf(last.time));
			row.addProperty("geo", "");
			row.addProperty("status", status(last, now()));
			data.add(row);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("lastUpdateTime", String.valueOf(store.tick()));
		answer.add("data", data);
		return answer;
	}

	/** 区间内各小时的红、蓝点数：{红, 蓝, 小时数} */
	static int[] hourShares(List<Position> positions, long start, long now) {
		int hours = (int) ((now - start) / HOUR) + 1;
		int[] colour = new int[hours];
		for (Position p : positions) {
			if (p.time < start || p.time > now) {
				continue;
			}
			int h = (int) ((p.time - start) / HOUR);
			colour[h] = Math.max(colour[h], p.gps ? 2 : 1);
		}
		int red = 0;
		int blue = 0;
		for (int c : colour) {
			if (c == 2) {
				red++;
			} else if (c == 1) {
				blue++;
			}
		}
		return new int[] { red, blue, hours };
	}

	/** 红、蓝、灰点率（整百分数，三者之和为 100） */
	static int[] pointRates(List<Position> positions, long start, long now) {
		int[] s = hourShares(positions, start, now);
		int red = s[0] * 100 / s[2];
		int blue = s[1] * 100 / s[2];
		return new int[] { red, blue, 100 - red - blue };
	}

	private JsonArray pointRows(String user, Period period, long now) {
		JsonArray rows = new JsonArray();
		for (Store.Account a : colleagues(user)) {
			int[] rates = pointRates(positions(a.account), period.start(now), now);
			JsonObject row = new JsonObject();
			row.addProperty("id", a.id);
			row.addProperty("code", a.account);
			row.addProperty("type", "1");
			row.addProperty("redPoint", String.valueOf(rates[0]));
			row.addProperty("bluePoint", String.valueOf(rates[1]));
			row.addProperty("grayPoint", String.valueOf(rates[2]));
			rows.add(row);
		}
		return rows;
	}

	/** 企业的平均灰点率 */
	private double meanGrey(List<Store.Account> staff, Period period, long now) {
		double sum = 0;
		for (Store.Account a : staff) {
			sum += pointRates(positions(a.account), period.start(now), now)[2];
		}
		return staff.isEmpty() ? 0 : sum / staff.size();
	}

	private JsonArray greyRates(String user, long now) {
		JsonArray rows = new JsonArray();
		List<Store.Account> staff = colleagues(user);
		if (staff.isEmpty()) {
			return rows;
		}
		int id = 1;
		for (Period period : new Period[] { Period.DAY, Period.WEEK, Period.MONTH }) {
			List<Double> all = new ArrayList<Double>();
			for (List<Store.Account> ent : enterprises().values()) {
				all.add(meanGrey(ent, period, now));
			}
			double own = meanGrey(staff, period, now);
			rows.add(rateRow(id++, period.timeType, String.valueOf(Math.round(own)),
					String.valueOf(Math.round(mean(all))), all.size(), rank(all, own, true)));
		}
		return rows;
	}

	// ---- 拜访 ----

	/** 该账号开始的拜访的时间 */
	List<Long> visitTimes(String account) {
		List<Long> out = new ArrayList<Long>();
		for (Store.Uplink up : store.uplinks) {
			if (!"visit".equals(up.type) || !account.equals(up.user)) {
				continue;
			}
			JsonObject d = uplinkData(up);
			if ("0".equals(Request.str(d, "signType"))) {
				out.add(parseTime(Request.str(d, "signTime"), up.time));
			}
		}
		return out;
	}

	static int count(List<Long> times, long start, long end) {
		int n = 0;
		for (long t : times) {
			if (t >= start && t < end) {
				n++;
			}
		}
		return n;
	}

	/** 区间内该账号拜访过或定位过的日子数 */
	int workDays(String account, long start, long end) {
		Set<String> days = new HashSet<String>();
		for (long t : visitTimes(account)) {
			if (t >= start && t < end) {
				days.add(format(t, "yyyy-MM-dd"));
			}
		}
		for (Position p : positions(account)) {
			if (p.time >= start && p.time < end) {
				days.add(format(p.time, "yyyy-MM-dd"));
			}
		}
		return days.size();
	}

	/** 一位小数的平均值，分母为 0 时为 "0" */
	static String perDay(int visits, int days) {
		return days == 0 ? "0" : String.valueOf(Math.round(visits * 10.0 / days) / 10.0);
	}

	private JsonArray visitRows(String user, Period period, long now) {
		JsonArray rows = new JsonArray();
		long start = period.start(now);
		long end = period.end(now);
		for (Store.Account a : colleagues(user)) {
			int visits = count(visitTimes(a.account), start, end);
			int days = workDays(a.account, start, end);
			JsonObject row = new JsonObject();
			row.addProperty("id", a.id);
			row.addProperty("code", a.account);
			row.addProperty("type", "1");
			row.addProperty("allVisit", String.valueOf(visits));
			row.addProperty("allWorkDay", String.valueOf(days));
			row.addProperty("averageVisit", perDay(visits, days));
			rows.add(row);
		}
		return rows;
	}

	/** 企业在区间内的拜访数与工作日数 */
	private int[] enterpriseVisits(List<Store.Account> staff, long start, long end) {
		int visits = 0;
		int days = 0;
		for (Store.Account a : staff) {
			visits += count(visitTimes(a.account), start, end);
			days += workDays(a.account, start, end);
		}
		return new int[] { visits, days };
	}

	private JsonArray visitRates(String user, long now) {
		JsonArray rows = new JsonArray();
		List<Store.Account> staff = colleagues(user);
		if (staff.isEmpty()) {
			return rows;
		}
		int id = 1;
		for (Period period : new Period[] { Period.YESTERDAY, Period.WEEK, Period.MONTH }) {
			long start = period.start(now);
			long end = period.end(now);
			List<Double> all = new ArrayList<Double>();
			for (List<Store.Account> ent : enterprises().values()) {
				int[] v = enterpriseVisits(ent, start, end);
				all.add(Double.parseDouble(perDay(v[0], v[1])));
			}
			int[] own = enterpriseVisits(staff, start, end);
			double ownRate = Double.parseDouble(perDay(own[0], own[1]));
			rows.add(rateRow(id++, period.timeType, perDay(own[0], own[1]),
					String.valueOf(Math.round(mean(all) * 10) / 10.0), all.size(), rank(all, ownRate, false)));
		}
		return rows;
	}

	private JsonArray dailyVisits(String user, long now) {
		JsonArray rows = new JsonArray();
		List<Store.Account> staff = colleagues(user);
		if (staff.isEmpty()) {
			return rows;
		}
		Calendar day = midnight(now);
		day.add(Calendar.DAY_OF_MONTH, -30);
		for (int i = 0; i < 30; i++) {
			long start = day.getTimeInMillis();
			day.add(Calendar.DAY_OF_MONTH, 1);
			int visits = 0;
			for (Store.Account a : staff) {
				visits += count(visitTimes(a.account), start, day.getTimeInMillis());
			}
			String date = format(start, "yyyy-MM-dd");
			JsonObject row = new JsonObject();
			row.addProperty("id", date);
			row.addProperty("date", date);
			row.addProperty("allVisit", String.valueOf(visits));
			row.addProperty("emplCount", String.valueOf(staff.size()));
			rows.add(row);
		}
		return rows;
	}

	// ---- 客户 ----

	/** 该用户可见的客户：编码 -> {级别, 加入时间} */
	Map<String, Object[]> customers(String user) {
		Map<String, Long> added = new LinkedHashMap<String, Long>();
		for (String type : new String[] { MyWorkArea.FORM, CustomerArea.CUSTOMERS }) {
			List<Store.Row> held = store.rows.get(type);
			if (held != null) {
				for (Store.Row row : held) {
					String code = Request.str(row.data, "code");
					Long t = added.get(code);
					if (t == null || row.time < t) {
						added.put(code, row.time);
					}
				}
			}
		}
		Map<String, Object[]> out = new LinkedHashMap<String, Object[]>();
		for (JsonElement e : sync.held(CustomerArea.CUSTOMERS, user)) {
			JsonObject c = e.getAsJsonObject();
			String code = Request.str(c, "code");
			if ("1".equals(Request.str(c, "status")) || !added.containsKey(code)) {
				continue;
			}
			String level = Request.str(c, "levels");
			out.put(code, new Object[] { level.isEmpty() ? UNGRADED : level, added.get(code), c });
		}
		return out;
	}

	private JsonArray customerDays(String user, long now) {
		JsonArray rows = new JsonArray();
		Map<String, Object[]> customers = customers(user);
		Set<String> levels = new java.util.TreeSet<String>();
		for (Object[] c : customers.values()) {
			levels.add((String) c[0]);
		}
		for (String level : levels) {
			Calendar day = midnight(now);
			day.add(Calendar.DAY_OF_MONTH, -30);
			for (int i = 0; i < 30; i++) {
				long start = day.getTimeInMillis();
				day.add(Calendar.DAY_OF_MONTH, 1);
				long end = day.getTimeInMillis();
				int all = 0;
				int inc = 0;
				for (Object[] c : customers.values()) {
					long t = (Long) c[1];
					if (level.equals(c[0]) && t < end) {
						all++;
						if (t >= start) {
							inc++;
						}
					}
				}
				String date = format(start, "yyyy-MM-dd");
				JsonObject row = new JsonObject();
				row.addProperty("id", level + "|" + date);
				row.addProperty("date", date);
				row.addProperty("allNum", String.valueOf(all));
				row.addProperty("incNum", String.valueOf(inc));
				row.addProperty("level", level);
				rows.add(row);
			}
		}
		return rows;
	}

	private JsonArray monthIncrease(String user, long now) {
		Map<String, Integer> byLevel = new LinkedHashMap<String, Integer>();
		long start = Period.MONTH.start(now);
		for (Object[] c : customers(user).values()) {
			int n = byLevel.getOrDefault((String) c[0], 0);
			byLevel.put((String) c[0], (Long) c[1] >= start ? n + 1 : n);
		}
		JsonArray rows = new JsonArray();
		for (Map.Entry<String, Integer> e : byLevel.entrySet()) {
			JsonObject row = new JsonObject();
			row.addProperty("c_level", e.getKey());
			row.addProperty("increase_num", String.valueOf(e.getValue()));
			rows.add(row);
		}
		return rows;
	}

	/** 级别编码 -> 名称（字典中的客户级别；未分级为其本身） */
	private Map<String, String> levelNames() {
		Map<String, String> names = new LinkedHashMap<String, String>();
		List<Store.Row> held = store.rows.get("dictionary");
		if (held != null) {
			for (Store.Row row : held) {
				if ("cust_levels".equals(Request.str(row.data, "parent_code"))) {
					names.put(Request.str(row.data, "code"), Request.str(row.data, "text"));
				}
			}
		}
		return names;
	}

	private String levelName(Map<String, String> names, String level) {
		return names.getOrDefault(level, level);
	}

	/** 企业的人在 [start, end) 内对各客户的拜访：客户编码 -> 拜访时间 */
	private Map<String, List<Long>> visitsByCustomer(String user, long start, long end) {
		Map<String, List<Long>> out = new LinkedHashMap<String, List<Long>>();
		for (Store.Account a : colleagues(user)) {
			for (Store.Uplink up : store.uplinks) {
				if (!"visit".equals(up.type) || !a.account.equals(up.user)) {
					continue;
				}
				JsonObject d = uplinkData(up);
				long t = parseTime(Request.str(d, "signTime"), up.time);
				if ("0".equals(Request.str(d, "signType")) && t >= start && t < end) {
					out.computeIfAbsent(Request.str(d, "code"), k -> new ArrayList<Long>()).add(t);
				}
			}
		}
		return out;
	}

	private static JsonObject answer(Store store, JsonArray data) {
		JsonObject answer = StandInServer.result("0", "操作正常");
		answer.addProperty("lastUpdateTime", String.valueOf(store.tick()));
		answer.add("data", data);
		return answer;
	}

	private Object levelPie(Request r) {
		String user = Request.str(r.json("downlinkReqStr"), "deviceId");
		long now = now();
		Map<String, String> names = levelNames();
		Map<String, Integer> byLevel = new LinkedHashMap<String, Integer>();
		int added = 0;
		Map<String, Object[]> customers = customers(user);
		for (Object[] c : customers.values()) {
			String name = levelName(names, (String) c[0]);
			byLevel.put(name, byLevel.getOrDefault(name, 0) + 1);
			if ((Long) c[1] >= Period.MONTH.start(now)) {
				added++;
			}
		}
		JsonArray levels = new JsonArray();
		for (Map.Entry<String, Integer> e : byLevel.entrySet()) {
			JsonObject level = new JsonObject();
			level.addProperty("name", e.getKey());
			level.addProperty("num", String.valueOf(e.getValue()));
			levels.add(level);
		}
		JsonObject one = new JsonObject();
		one.addProperty("allCustNum", customers.size());
		one.addProperty("newCustNum", added);
		one.addProperty("newDate", format(now, "MM-dd HH:mm"));
		one.add("level", levels);
		JsonArray data = new JsonArray();
		data.add(one);
		return answer(store, data);
	}

	/** 第 pageNum 页（从 1 起，每页 20 行） */
	private static JsonArray page(List<JsonObject> rows, String pageNum) {
		int page = (int) Math.max(1, number(pageNum, 1));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * 20; i < rows.size() && i < page * 20; i++) {
			out.add(rows.get(i));
		}
		return out;
	}

	private Object levelList(Request r) {
		JsonObject req = r.json("downlinkReqStr");
		String user = Request.str(req, "deviceId");
		String wanted = Request.str(req, "custLevel");
		long now = now();
		Map<String, String> names = levelNames();
		Map<String, List<Long>> visits = visitsByCustomer(user, now - 30 * 24 * HOUR, now + 1);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, Object[]> e : customers(user).entrySet()) {
			String name = levelName(names, (String) e.getValue()[0]);
			if (wanted.isEmpty() || "全部".equals(wanted) || wanted.equals(name)) {
				JsonObject row = new JsonObject();
				row.addProperty("custCode", Request.str((JsonObject) e.getValue()[2], "name"));
				row.addProperty("custLevel", name);
				row.addProperty("rescentVisit", String.valueOf(visits.getOrDefault(e.getKey(), new ArrayList<Long>()).size()));
				rows.add(row);
			}
		}
		return answer(store, page(rows, Request.str(req, "pageNum")));
	}

	static final String[] TIMES = { "zero", "one", "two", "three", "four" };

	/** 拜访次数的档：0..3 次各一档，4 次及以上为 4 */
	static int bucket(int visits) {
		return Math.min(visits, 4);
	}

	private Object visitPie(Request r, Period period) {
		String user = Request.str(r.json("downlinkReqStr"), "deviceId");
		long now = now();
		Map<String, String> names = levelNames();
		Map<String, List<Long>> visits = visitsByCustomer(user, period.start(now), period.end(now));
		Map<String, int[]> byLevel = new LinkedHashMap<String, int[]>();
		for (Map.Entry<String, Object[]> e : customers(user).entrySet()) {
			int n = visits.getOrDefault(e.getKey(), new ArrayList<Long>()).size();
			for (String level : new String[] { levelName(names, (String) e.getValue()[0]), "全部" }) {
				// 0..4: 各档客户数，5: 客户数，6: 拜访数
				int[] c = byLevel.computeIfAbsent(level, k -> new int[7]);
				c[bucket(n)]++;
				c[5]++;
				c[6] += n;
			}
		}
		JsonArray data = new JsonArray();
		for (Map.Entry<String, int[]> e : byLevel.entrySet()) {
			int[] c = e.getValue();
			JsonObject one = new JsonObject();
			one.addProperty("name", e.getKey());
			one.addProperty("custNum", String.valueOf(c[5]));
			one.addProperty("averageVisit", Math.round(c[6] * 100.0 / c[5]) / 100.0);
			one.addProperty("newDate", format(now, "MM-dd HH:mm"));
			JsonArray counts = new JsonArray();
			for (int i = 0; i < TIMES.length; i++) {
				JsonObject b = new JsonObject();
				b.addProperty("name", TIMES[i]);
				b.addProperty("num", c[i]);
				counts.add(b);
			}
			one.add("visitdata", counts);
			data.add(one);
		}
		return answer(store, data);
	}

	private Object visitList(Request r, Period period) {
		JsonObject req = r.json("downlinkReqStr");
		String user = Request.str(req, "deviceId");
		String wanted = Request.str(req, "custLevel");
		int times = java.util.Arrays.asList(TIMES).indexOf(Request.str(req, "visitNum"));
		long now = now();
		Map<String, String> names = levelNames();
		Map<String, List<Long>> visits = visitsByCustomer(user, period.start(now), period.end(now));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Map.Entry<String, Object[]> e : customers(user).entrySet()) {
			String name = levelName(names, (String) e.getValue()[0]);
			List<Long> seen = visits.getOrDefault(e.getKey(), new ArrayList<Long>());
			if ((wanted.isEmpty() || wanted.equals(name)) && bucket(seen.size()) == times) {
				JsonObject row = new JsonObject();
				row.addProperty("custCode", Request.str((JsonObject) e.getValue()[2], "name"));
				row.addProperty("custLevel", name);
				row.addProperty("visitNum", String.valueOf(seen.size()));
				row.addProperty("lastVisitTime", seen.isEmpty() ? "" : format(java.util.Collections.max(seen), "MM-dd HH:mm"));
				rows.add(row);
			}
		}
		return answer(store, page(rows, Request.str(req, "pageNum")));
	}

	// ---- 工作分析、存栏 ----

	private Object workAnalysis(Request r) {
		JsonObject req = r.json("downlinkReqStr");
		String user = Request.str(req, "deviceId");
		Set<String> asked = new HashSet<String>();
		JsonElement codes = req.get("code");
		if (codes != null && codes.isJsonArray()) {
			for (JsonElement e : codes.getAsJsonArray()) {
				asked.add(e.isJsonObject() ? Request.str(e.getAsJsonObject(), "code") : e.getAsString());
			}
		}
		if (asked.isEmpty()) {
			asked.add(user);
		}
		Map<String, String> categoryNames = new LinkedHashMap<String, String>();
		List<Store.Row> forms = store.rows.get(MyWorkArea.FORM);
		if (forms != null) {
			for (Store.Row form : forms) {
				categoryNames.putIfAbsent(Request.str(form.data, "moduleId"), Request.str(form.data, "name"));
			}
		}
		List<JsonObject> plans = new ArrayList<JsonObject>();
		for (Store.Account a : colleagues(user)) {
			if (asked.contains(a.account)) {
				for (JsonElement e : sync.held("workList", a.account)) {
					plans.add(e.getAsJsonObject());
				}
			}
		}
		long now = now();
		JsonObject data = new JsonObject();
		String[] keys = { "today", "week", "month" };
		Period[] periods = { Period.DAY, Period.WEEK, Period.MONTH };
		for (int i = 0; i < keys.length; i++) {
			long start = periods[i].start(now);
			Map<String, long[]> byCategory = new LinkedHashMap<String, long[]>();
			for (JsonObject plan : plans) {
				String category = categoryNames.getOrDefault(Request.str(plan, "category"), Request.str(plan, "category"));
				long[] seconds = byCategory.computeIfAbsent(category, k -> new long[2]);
				long day = number(Request.str(plan, "plan_date"), 0);
				long begun = number(Request.str(plan, "work_start_time"), 0);
				long ended = number(Request.str(plan, "work_end_time"), 0);
				if (day < start || day > now || begun == 0) {
					continue;
				}
				long worked = ((ended > 0 ? ended : now) - begun) / 1000;
				seconds[0] += worked;
				if (ended > 0) {
					seconds[1] += worked;
				}
			}
			JsonArray rows = new JsonArray();
			for (Map.Entry<String, long[]> e : byCategory.entrySet()) {
				JsonObject row = new JsonObject();
				row.addProperty("category", e.getKey());
				row.addProperty("planDuration", String.valueOf(e.getValue()[0]));
				row.addProperty("actualDuration", String.valueOf(e.getValue()[1]));
				rows.add(row);
			}
			data.add(keys[i], rows);
		}
		JsonObject answer = StandInServer.result("0", "操作正常");
		answer.addProperty("lastUpdateTime", String.valueOf(store.tick()));
		answer.add("data", data);
		return answer;
	}

	/** 一次库存上报：客户、时间、数量 */
	static class StockReport {
		String customer;
		long time;
		int amount;
	}

	/** 服务器持有的库存表单中该类产品的上报，时间先后为序 */
	private List<StockReport> stockReports(boolean sows) {
		List<StockReport> out = new ArrayList<StockReport>();
		List<Store.Row> forms = store.rows.get(MyWorkArea.FORM);
		if (forms == null) {
			return out;
		}
		for (Store.Row form : forms) {
			String product = null;
			String amount = null;
			String customer = null;
			try {
				org.dom4j.Element module = org.dom4j.DocumentHelper.parseText(Request.str(form.data, "xml")).getRootElement();
				for (java.util.Iterator<?> it = module.elementIterator(); it.hasNext();) {
					org.dom4j.Element item = (org.dom4j.Element) it.next();
					String column = String.valueOf(item.attributeValue("metadata_column_code"));
					String value = String.valueOf(item.attributeValue("value"));
					if (column.equals("v30_bd_stock.product")) {
						product = value;
					} else if (column.equals("v30_bd_stock.amount")) {
						amount = value;
					} else if (column.endsWith(".customer_code")) {
						customer = value;
					}
				}
			} catch (Exception e) {
				continue;
			}
			if (product == null || amount == null || customer == null || product.contains("母猪") != sows) {
				continue;
			}
			StockReport report = new StockReport();
			report.customer = customer;
			report.time = form.time;
			report.amount = (int) number(amount, 0);
			out.add(report);
		}
		out.sort((a, b) -> Long.compare(a.time, b.time));
		return out;
	}

	/** 各客户在 end 之前最近一次上报的数量 */
	private static Map<String, Integer> stockAt(List<StockReport> reports, long end) {
		Map<String, Integer> out = new LinkedHashMap<String, Integer>();
		for (StockReport report : reports) {
			if (report.time < end) {
				out.put(report.customer, report.amount);
			}
		}
		return out;
	}

	private Object stock(Request r) {
		JsonObject req = r.json("downlinkReqStr");
		String user = Request.str(req, "deviceId");
		boolean trend = "2".equals(Request.str(req, "trendType"));
		int days = (int) number(Request.str(req, "dayNum"), 7);
		List<StockReport> reports = stockReports("3".equals(Request.str(req, "reportType")));
		Map<String, Object[]> customers = customers(user);
		long now = now();
		JsonArray data = new JsonArray();
		Calendar day = midnight(now);
		day.add(Calendar.DAY_OF_MONTH, 1 - days);
		for (int i = 0; i < days; i++) {
			long start = day.getTimeInMillis();
			day.add(Calendar.DAY_OF_MONTH, 1);
			long end = Math.min(day.getTimeInMillis(), now + 1);
			JsonObject row = new JsonObject();
			row.addProperty("historyDate", format(start, "MM-dd"));
			Map<String, Integer> held = stockAt(reports, end);
			if (trend) {
				Map<String, Integer> before = stockAt(reports, start);
				int grow = 0;
				int reduce = 0;
				for (Map.Entry<String, Integer> e : held.entrySet()) {
					if (!customers.containsKey(e.getKey())) {
						continue;
					}
					int change = e.getValue() - before.getOrDefault(e.getKey(), 0);
					if (change > 0) {
						grow += change;
					} else {
						reduce -= change;
					}
				}
				row.addProperty("growValue", grow);
				row.addProperty("reduceValue", reduce);
				row.addProperty("netGrowthValue", grow - reduce);
			} else {
				Map<String, List<Long>> visited = visitsByCustomer(user, end - 30 * 24 * HOUR, end);
				int ing = 0;
				int stop = 0;
				int potential = 0;
				for (Map.Entry<String, Integer> e : held.entrySet()) {
					Object[] c = customers.get(e.getKey());
					if (c == null) {
						continue;
					}
					if (visited.containsKey(e.getKey())) {
						ing += e.getValue();
					} else {
						stop += e.getValue();
					}
					if ((Long) c[1] >= end - 30 * 24 * HOUR) {
						potential += e.getValue();
					}
				}
				row.addProperty("valueIng", ing);
				row.addProperty("valueStop", stop);
				row.addProperty("valuePotential", potential);
			}
			data.add(row);
		}
		return answer(store, data);
	}

	// ---- 共用 ----

	private static JsonObject rateRow(int id, String timeType, String own, String industry, int total, int rank) {
		JsonObject row = new JsonObject();
		row.addProperty("id", id);
		row.addProperty("timeType", timeType);
		row.addProperty("enterpriseAvgRate", own);
		row.addProperty("industryAvgRate", industry);
		row.addProperty("entTotal", String.valueOf(total));
		row.addProperty("entRank", String.valueOf(total == 0 ? 0 : rank));
		return row;
	}

	private static double mean(List<Double> values) {
		double sum = 0;
		for (double v : values) {
			sum += v;
		}
		return values.isEmpty() ? 0 : sum / values.size();
	}

	/** 名次：比 own 好（lowerIsBetter 时更小，否则更大）的个数加一 */
	static int rank(List<Double> all, double own, boolean lowerIsBetter) {
		int better = 0;
		for (double v : all) {
			if (lowerIsBetter ? v < own : v > own) {
				better++;
			}
		}
		return better + 1;
	}

	static Calendar midnight(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
	}

	/** "yyyy-MM-dd HH:mm:ss" 或毫秒数；都不是时为 fallback */
	static long parseTime(String text, long fallback) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text).getTime();
		} catch (ParseException e) {
			return number(text, fallback);
		}
	}

	static long number(String text, long fallback) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static JsonObject uplinkData(Store.Uplink up) {
		JsonElement d;
		try {
			d = Request.parseObject(up.body).get("data");
		} catch (RuntimeException e) {
			d = null;
		}
		return d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
	}
}
