/*
 * Parses vCard text line by line into name, version, author and lists of phones, emails,
 * addresses, organisations, titles, URLs and X-IS-IM entries. pack() then serialises them to a
 * JSON string with Chinese labels. The constructor parses straight away, and every getter and pack
 * helper only reads the collected fields. Properties are matched by line prefix, so any line
 * starting with another prefix, including continuation lines, is skipped.
 */
package com.talnodex.util;

import com.talnodex.log.HLog;
import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;

public class VcardParser {
	private static final String TAG = "VcardParser";

	String mName = "";
	String mVersion = "";
	String mProvider = "";

	/**
	 * These lists keep raw values in line order. mTels keeps the text after the first ';' (type
	 * and number), while the others keep the text after the last ':'.
	 */
	ArrayList<String> mTels = new ArrayList<String>();
	ArrayList<String> mEmails = new ArrayList<String>();
	ArrayList<String> mTitles = new ArrayList<String>();
	ArrayList<String> mUrls = new ArrayList<String>();
	ArrayList<String> mSocials = new ArrayList<String>();

	// 地址
	ArrayList<Addr> mAddrs = new ArrayList<Addr>();
	// 公司
	ArrayList<Org> mOrgs = new ArrayList<Org>();

	public VcardParser(String str) {
		parase(str);
	}

	public boolean isOk() {
		return true;
	}

	void parase(String s) {
		try {
			String tmp;
			// Splitting on an optional CR before LF accepts both CRLF and LF input.
			String ss[] = s.split("\r?\n");
			for (int i = 0; i < ss.length; i++) {
				tmp = ss[i];

				if (tmp.startsWith("VERSION")) {
					mVersion = tmp.substring(tmp.indexOf(":") + 1);
				} else if (tmp.startsWith("FN")) {
					if (tmp.indexOf("CHARSET") >= 0) {
						// utf8_to_string returns its input unchanged, so names tagged with CHARSET
						// are stored as given.
						mName = utf8_to_string(tmp.substring(tmp.lastIndexOf(":") + 1));
					} else {
						mName = tmp.substring(tmp.lastIndexOf(":") + 1);
					}

				} else if (tmp.startsWith("TEL")) {
					// "TEL;CELL:138" stores "CELL:138". A bare "TEL:123" has no ';', so indexOf
					// gives -1 and the whole line "TEL:123" is stored; packPhone later labels it a
					// plain phone.
					mTels.add(tmp.substring(tmp.indexOf(";") + 1));
				} else if (tmp.startsWith("EMAIL")) {
					mEmails.add(tmp.substring(tmp.lastIndexOf(":") + 1));
				} else if (tmp.startsWith("ADR")) {
					Addr tmp_addr = parseAddr(tmp.substring(tmp.lastIndexOf(":") + 1));
					mAddrs.add(tmp_addr);
				} else if (tmp.startsWith("ORG")) {
					Org tmp_org = parseOrg(tmp.substring(tmp.lastIndexOf(":") + 1));
					mOrgs.add(tmp_org);
				} else if (tmp.startsWith("TITLE")) {
					mTitles.add(tmp.substring(tmp.lastIndexOf(":") + 1));
				} else if (tmp.startsWith("URL")) {
					mUrls.add(tmp.substring(tmp.lastIndexOf(":") + 1));
				} else if (tmp.startsWith("AUTHOR")) {
					mProvider = tmp.substring(tmp.lastIndexOf(":") + 1);
				} else if (tmp.startsWith("X-IS-IM")) {
					mSocials.add(tmp.substring(tmp.lastIndexOf(":") + 1));
				}

			}

		} catch (Exception e) {
			// Any exception ends parsing, and fields filled from earlier lines keep their values.
			HLog.e(TAG, "VcardParser exception, errmsg=" + e.getMessage());
		}

	}

	String utf8_to_string(String s) {
		return s;
	}

	Addr parseAddr(String str) {
		Addr addr = new Addr();
		try {
			String ss[] = str.split(";");
			// String.split drops trailing empty parts. So ";;Main St;City;;;" yields 4 parts, and
			// fewer than 7 parts are joined in reverse into street2, giving "CityMain St". With 7
			// or more parts, indexes 1 to 6 fill street2, street1, shi, sheng, code and nation,
			// and index 0 is ignored.
			if (ss.length < 7) {
				String tmp = "";
				for (int i = ss.length - 1; i >= 0; i--) {
					tmp = tmp + ss[i];
				}
				addr.street2 = tmp;
			} else {
				addr.nation = ss[6];
				addr.code = ss[5];
				addr.sheng = ss[4];
				addr.shi = ss[3];
				addr.street1 = ss[2];
				addr.street2 = ss[1];
			}
		} catch (Exception e) {

		}
		return addr;
	}

	Org parseOrg(String str) {
		Org org = new Org();
		try {
			String ss[] = str.split(";");
			// Exactly two parts give company and department. The next branch only sees 0 or 1
			// parts, so company becomes that single part or "". Three or more parts also set
			// title, and extra parts are ignored.
			if (ss.length == 2) {
				org.company = ss[0];
				org.dep = ss[1];
			} else if (ss.length < 3) {
				String tmp = "";
				for (int i = ss.length - 1; i >= 0; i--) {
					tmp = tmp + ss[i];
				}
				org.company = tmp;
			} else {
				org.company = ss[0];
				org.dep = ss[1];
				org.title = ss[2];
			}
		} catch (Exception e) {

		}
		return org;
	}

	/**
	 * One ADR value split by position. Fields default to "" so getAddr and packAddr never
	 * concatenate null.
	 */
	class Addr {
		public String nation = "";
		public String sheng = ""; // 省
		public String shi = ""; // 市
		public String street1 = ""; // 街道
		public String street2 = "";
		public String code = ""; // 邮编

	}

	class Org {
		public String company = "";
		public String dep = "";
		public String title = "";
	}

	public String getName() {
		String tmp = "";
		try {
			tmp = mName;
		} catch (Exception e) {
		}
		return tmp;
	}

	public String getAddr() {
		String tmp = "";
		try {
			// Only the first address is used, joined without separators and without the postcode.
			// With no address, the caught IndexOutOfBoundsException leaves "".
			Addr addr = mAddrs.get(0);
			tmp = addr.nation + addr.sheng + addr.shi + addr.street1 + addr.street2;
		} catch (Exception e) {
		}
		return tmp;
	}

	public String getCompany() {
		String tmp = "";
		try {
			for (int i = 0; i < mOrgs.size(); i++) {
				Org org = mOrgs.get(i);
				// Takes the first organisation whose company name is longer than two characters.
				// For companies "AB" then "Foo Ltd" the result is "Foo Ltd", and "" if none
				// qualifies.
				if (org.company != null && org.company.length() > 2) {
					tmp = org.company;
					break;
				}
			}

		} catch (Exception e) {
		}
		return tmp;
	}

	public String pack() {
		JSONObject jsonObject = new JSONObject();

		try {

			// Each pack helper catches its own exceptions and returns what it built so far, so a
			// bad entry truncates only that array. Birthday is always an empty array.
			jsonObject.put("name", getName());
			jsonObject.put("phone", packPhone());
			jsonObject.put("mail", packMail());
			jsonObject.put("dep", packDep());
			jsonObject.put("addr", packAddr());
			jsonObject.put("social", packSocial());
			jsonObject.put("birthday", packBirthday());
			jsonObject.put("website", packWebsite());

		} catch (Exception e) {
			HLog.e(TAG, "pack exception, errmsg=" + e.getMessage());
		}
		return jsonObject.toString();
	}

	private JSONArray packPhone() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < mTels.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				// The label is the text before the last ':' and the number is the text after it.
				// An entry without ':' makes substring throw, which ends the phone array at that
				// entry. FAX is tested first, so "WORK,FAX,CELL" counts as fax.
				String lable = mTels.get(i).substring(0, mTels.get(i).lastIndexOf(":"));
				if (lable.contains("FAX")) {
					jsonObject.put("传真", mTels.get(i).substring(mTels.get(i).lastIndexOf(":") + 1));
				} else if (lable.contains("CELL")) {
					jsonObject.put("移动电话", mTels.get(i).substring(mTels.get(i).lastIndexOf(":") + 1));
				} else {
					jsonObject.put("电话", mTels.get(i).substring(mTels.get(i).lastIndexOf(":") + 1));
				}
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {

		}
		return jsonArray;
	}

	private JSONArray packMail() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < mEmails.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				// Every email gets the same work-mail key, since parsing kept only the text after
				// the last ':' and dropped its type parameters.
				jsonObject.put("工作邮箱", mEmails.get(i));
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {

		}
		return jsonArray;
	}

	private JSONArray packDep() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < mOrgs.size(); i++) {
				Org org = mOrgs.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("label", "部门");
				// Organisations parsed from a single part still produce entries here, with an
				// empty department and title.
				jsonObject.put("部门", org.dep);
				jsonObject.put("职位", org.title);
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {

		}
		return jsonArray;
	}

	private JSONArray packAddr() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < mAddrs.size(); i++) {
				Addr addr = mAddrs.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("label", "地址");
				// Unlike getAddr, this entry leaves out the nation field.
				jsonObject.put("省", addr.sheng);
				jsonObject.put("市", addr.shi);
				jsonObject.put("街道1", addr.street1);
				jsonObject.put("街道2", addr.street2);
				jsonObject.put("邮编", addr.code);
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {

		}
		return jsonArray;
	}

	private JSONArray packWebsite() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < mUrls.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("公司网站", mUrls.get(i));
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {

		}
		return jsonArray;
	}

	private JSONArray packBirthday() {
		return new JSONArray();
	}

	private JSONArray packSocial() {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < mSocials.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				// Every X-IS-IM value goes under the same fixed key, whatever its type parameters
				// were.
				jsonObject.put("QQ", mSocials.get(i));
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {

		}
		return jsonArray;
	}

}
