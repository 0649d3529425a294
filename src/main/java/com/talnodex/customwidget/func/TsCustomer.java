/*
 * Builds a repeatable form section from an XML element: its child elements describe the input
 * controls of one record, and its JSON "value" attribute gives a label, a unit suffix, two
 * variable codes and an operator for a running total. When the children carry "flag" attributes,
 * add() rebuilds each saved group, records it through perforAddClick and shows the records as
 * numbered text with a total; otherwise it lays out one set of child controls. Records live in
 * four parallel lists that perforAddClick appends to and that clearWidgetValue and getInfoValue
 * empty together. getValue and getInfoValue write the records back as children tagged with their
 * record index in "flag", the same attribute add() groups by.
 */
package com.talnodex.customwidget.func;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.ContactAddActivity;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.CustomerWidgetFactory;
import com.talnodex.customwidget.line.TsLine;
import com.talnodex.log.HLog;
import com.talnodex.util.Tools;
import com.talnodex.util.UserInterface;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Element;

@SuppressLint("NewApi")
public class TsCustomer extends AbstractWidget {
	/**
	 * Child elements of the widget's XML element in document order; when flagged, each consecutive
	 * run of subModelSize items forms one record.
	 */
	private ArrayList<Element> m_subitems = new ArrayList<Element>();
	private String m_text = "";
	private String m_quantify = "";
	/**
	 * Codes looked up in each child through getCalcValue for the per-record total; m_operator
	 * (add, sub, mul or div) combines them, and null leaves that part out.
	 */
	private String m_var1 = null;
	private String m_var2 = null;
	private String m_operator = null;
	private String m_display = "";
	/**
	 * Per-record lists parallel to m_showStr and m_arrEle: index i of each belongs to the same
	 * record, so all four are appended and cleared together.
	 */
	private ArrayList<String> m_arrvar1 = new ArrayList<String>();
	private ArrayList<String> m_arrvar2 = new ArrayList<String>();
	/**
	 * Controls for one record; add() reuses the array for every flagged group, and getDetailItem
	 * replaces it.
	 */
	public AbstractWidget[] m_ctrls;
	private TextView m_btn_add = null;
	private Activity m_act = null;
	private LinearLayout m_ctrl = null;
	private ArrayList<Element> m_arrEle = new ArrayList<Element>();
	private ArrayList<String> m_showStr = new ArrayList<String>();

	private Paint paint_summ;
	private Paint paint_total;
	private String summ_dot, total_dot;
	/**
	 * Screen width minus 20dp, the target width of the dash lines built in initDot.
	 */
	private int width;
	/**
	 * Set only inside getInfoValue when it had to record the current inputs itself, so that
	 * temporary record is discarded before returning.
	 */
	private boolean isNeedClean = false;
	/**
	 * Number of children per record; equals m_subitems.size() when there is a single group or no
	 * flags.
	 */
	private int subModelSize;

	public TsCustomer(Element item) {
		super(item);
		Iterator<Element> subitems = item.elementIterator();
		while (subitems.hasNext()) {
			Element subitem = subitems.next();
			m_subitems.add(subitem);
		}

		// A missing key keeps its default; malformed JSON is printed and leaves every field at its
		// default.
		String value = m_item.attributeValue("value");
		try {
			JSONObject json = new JSONObject(value);
			if (!json.isNull("text")) {
				m_text = json.getString("text");
			}
			if (!json.isNull("quantify"))
				m_quantify = json.getString("quantify");
			if (!json.isNull("var1"))
				m_var1 = json.getString("var1");
			if (!json.isNull("var2"))
				m_var2 = json.getString("var2");
			if (!json.isNull("operator"))
				m_operator = json.getString("operator");
			if (!json.isNull("display"))
				m_display = json.getString("display");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void add(Activity act, LinearLayout layout) {
		m_act = act;
		LinearLayout ctrl = (LinearLayout) View.inflate(act,
				R.layout.tsctrl_customer, null);
		m_ctrl = (LinearLayout) ctrl.findViewById(R.id.info_ctrl);
		m_ctrls = new AbstractWidget[m_subitems.size()];
		Map<String, String> map = new HashMap<String, String>();
		// Collects the distinct flag values; scanning stops at the first child without a flag, so
		// flags count only if the first child has one.
		for (int i = 0; i < m_subitems.size(); i++) {
			String flag = m_subitems.get(i).attributeValue("flag");
			if (flag != null) {
				map.put(flag, "flag");
			} else {
				break;
			}
		}
		// Example: six children flagged 0,0,0,1,1,1 give two groups of three; the division assumes
		// every group has the same size and its items are contiguous.
		if (map.size() > 0) {
			// sub items are grouped by "flag"; each group forms one record
			subModelSize = m_subitems.size() / map.size();
			m_ctrls = new AbstractWidget[subModelSize];

			for (int i = 0; i < map.size(); i++) {
				int num = 0;
				// m_item holds only the current group's children while that group's controls are
				// built and recorded; perforAddClick copies m_item as the record's shell.
				m_item.clearContent();
				for (int j = i * subModelSize; j < (i + 1) * subModelSize; j++) {
					m_ctrls[num] = CustomerWidgetFactory.create(m_subitems
							.get(j));
					m_item.add(m_subitems.get(j));
					// A subitem the factory cannot build is skipped; its slot takes the next control.
					if (m_ctrls[num] == null)
						continue;
					m_ctrls[num].add(act, m_ctrl);
					m_ctrls[num].setValue();

					num++;

				}
				// Saves the group just filled in as one record in the four lists.
				perforAddClick();

				// Views of earlier groups are dropped before the next group is built; after the
				// last group the inputs are emptied and the records with their total are drawn
				// after them.
				if (i < map.size() - 1) {

					m_ctrl.removeAllViews();
				} else {
					clearChildWidget();
					showStringInfo();
				}
			}
		} else {
			subModelSize = m_subitems.size();
			for (int i = 0; i < m_ctrls.length; i++) {
				m_ctrls[i] = CustomerWidgetFactory.create(m_subitems.get(i));
				if (m_ctrls[i] == null)
					continue;
				m_ctrls[i].add(act, m_ctrl);
				// A separator follows every control except the last one and except TsLine
				// controls.
				if (!(m_ctrls[i] instanceof TsLine) && i + 1 < m_ctrls.length) {
					m_ctrl.addView(m_ctrls[i].drawLine(m_act));
				}
			}
		}

		m_btn_add = (TextView) ctrl.findViewById(R.id.info_add_btn);
		m_btn_add.setOnClickListener(new BtnAddClickListener());
		layout.addView(ctrl);
		paint_summ = new Paint();
		paint_summ.setTextSize(sp2px(act, 18));

		paint_total = new Paint();
		paint_total.setTextSize(sp2px(act, 20));

		WindowManager wm = (WindowManager) m_act
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		width = width - dip2px(m_act, 20);
		initDot();
	}

	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {

		HLog.e("test", "detailAdd enter...");

		return false;
	}

	class BtnAddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			MyBroad mb;

			Intent intent = new Intent(m_act.getApplicationContext(),
					ContactAddActivity.class);

			mb = new MyBroad();
			// A receiver from an earlier press is kept in the view's tag; it may already have
			// unregistered itself in onReceive, which is why IllegalArgumentException is ignored.
			if (v.getTag() instanceof MyBroad) {
				try {
					m_act.unregisterReceiver((MyBroad) v.getTag());
				} catch (IllegalArgumentException e) {
				}
			}
			// The broadcast action is the label plus "test"; the same string goes to the activity
			// as the "action" extra, so its broadcast reaches this receiver.
			IntentFilter filter = new IntentFilter(m_text + "test");
			m_act.registerReceiver(mb, filter);

			intent.putExtra("action", m_text + "test");

			v.setTag(mb);

			intent.putExtra("moduleid", "32");
			intent.putExtra("modulesid", "44");
			intent.putExtra("titleName", "新增联系人");
			m_act.startActivity(intent);

		}
	}

	class MyBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the broadcast's "result" extra and unregisters, so each receiver handles a
			// single broadcast.
			String str = intent.getStringExtra("result");
			Toast.makeText(context, "扫描结果:" + str, Toast.LENGTH_SHORT).show();
			m_act.unregisterReceiver(this);
		}
	}

	public void setAddVisibility() {
		m_btn_add.setVisibility(View.GONE);
	}

	/**
	 * Appends dashes until the measured text reaches width, giving a line as wide as the usable
	 * screen at that paint's text size; the newline moves following text to the next line.
	 */
	private void initDot() {
		summ_dot = "-";
		while (paint_summ.measureText(summ_dot) < width)
			summ_dot += "-";
		summ_dot += "\n";

		total_dot = "-";
		while (paint_total.measureText(total_dot) < width)
			total_dot += "-";
		total_dot += "\n";
	}

	/**
	 * Rounds to the nearest pixel: 18sp at a scaled density of 2.0 gives 36 + 0.5 = 36.5,
	 * truncated to 36.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Same rounding with the plain density: 20dp at density 1.5 gives 30.5, truncated to 30.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Captures the current child controls as one record: display text, the var1 and var2 values,
	 * and a copy of each child's info element.
	 */
	private void perforAddClick() {
		String tmp = "";
		Element eleTmp = m_item.createCopy();
		String var1 = null, var2 = null;
		eleTmp.clearContent();

		for (int i = 0; i < m_ctrls.length; i++) {
			if (m_ctrls[i] == null)
				continue;

			// Each child's display line is indented four spaces; the trim below drops the first
			// indent and the last newline, so children A and B give "A\n    B".
			tmp += "    " + m_ctrls[i].getShowInfo() + "\n";
			// If several children answer for a code, the last non-null answer wins.
			if (m_var1 != null) {
				String vartmp = m_ctrls[i].getCalcValue(m_var1);
				if (vartmp != null) {
					var1 = vartmp;
				}
			}
			if (m_var2 != null) {
				String vartmp = m_ctrls[i].getCalcValue(m_var2);
				if (vartmp != null) {
					var2 = vartmp;
				}
			}
			Element ele = m_ctrls[i].getInfoValue();
			// A child with invalid input shows its error and nothing is recorded, so the four
			// lists stay aligned.
			if (ele == null) {
				m_errorinfo = m_ctrls[i].getErrorInfo();
				UserInterface.showToast(m_act, m_errorinfo);
				return;
			}
			eleTmp.add(ele.createCopy());
		}
		if (tmp.length() > 0) {
			tmp = tmp.substring(0, tmp.length() - 1);
			tmp = tmp.substring(4);
		}
		// The four lists grow together, keeping one index per record.
		m_arrvar1.add(var1);
		m_arrvar2.add(var2);
		m_showStr.add(tmp);
		m_arrEle.add(eleTmp);

	}

	private void drawLinearLayout(String text) {
		LinearLayout ctrl = (LinearLayout) View.inflate(m_act,
				R.layout.tsctrl_info_summary, null);
		TextView info_text = (TextView) ctrl
				.findViewById(R.id.info_summary_text);
		info_text.setText(text);
		m_ctrl.addView(ctrl);
		addBlankLine();
	}

	private void addBlankLine() {
		LinearLayout ll = new LinearLayout(m_act);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv = new TextView(m_act);
		tv.setText("  ");
		tv.setTextSize(Tools.dip2px(m_act, 5));
		ll.addView(tv);
		m_ctrl.addView(ll);
	}

	/**
	 * Records are numbered from 1, followed by a total line of the label, the formatted sum and
	 * the unit suffix.
	 */
	private void showStringInfo() {
		for (int i = 0; i < m_showStr.size(); i++) {
			drawLinearLayout((i + 1) + " " + m_showStr.get(i) + "\n");
		}
		String calcrs = getCalcValue();
		if (calcrs == null) {
			String totleText = total_dot;
			totleText += m_text + " 0.00" + m_quantify;
			drawLinearLayout(totleText);
		} else {
			// m_quantify是显示在后面的汉字,如"元,个"等
			String totleText = m_text + " " + getCalcValue() + m_quantify;
			drawLinearLayout(totleText);
		}
	}

	/**
	 * Sums one number per record: var1 op var2 when var2 and an operator exist, otherwise var1
	 * alone; a failed operation falls back to var1, and an unparsable var1 adds nothing. Example:
	 * records (2,3) and (4,null) with mul give 6 + 4 = 10.00.
	 */
	private String getCalcValue() {
		double sum = 0;
		for (int i = 0; i < m_arrvar1.size(); i++) {
			if (m_arrvar1.get(i) != null) {
				if (m_arrvar2.get(i) != null && m_operator != null) {
					Double tmp = calc(m_arrvar1.get(i), m_arrvar2.get(i),
							m_operator);
					if (tmp == null) {
						try {
							sum += Double.parseDouble(m_arrvar1.get(i));
						} catch (Exception e) {
						}

					} else {
						sum += tmp;
					}
				} else {
					try {
						sum += Double.parseDouble(m_arrvar1.get(i));
					} catch (Exception e) {

					}
				}
			}
		}
		// "0.00" always gives two decimals and one integer digit. For example, 0.5 becomes
		// "0.50" and 3.456 becomes "3.46".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(sum);
	}

	/**
	 * Returns null for any operator other than add, sub, mul or div and for unparsable or null
	 * operands; division by zero follows double rules and gives infinity or NaN, not null.
	 */
	private Double calc(String v1, String v2, String oper) {
		try {
			if (oper.equals("add"))
				return Double.parseDouble(v1) + Double.parseDouble(v2);
			if (oper.equals("sub"))
				return Double.parseDouble(v1) - Double.parseDouble(v2);
			if (oper.equals("mul"))
				return Double.parseDouble(v1) * Double.parseDouble(v2);
			if (oper.equals("div"))
				return Double.parseDouble(v1) / Double.parseDouble(v2);
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	@Override
	public Element getValue() {
		// With no saved records, the current inputs are recorded first, so a single filled-in
		// record is still returned.
		if (m_arrEle.size() == 0)
			perforAddClick();
		m_item.clearContent();
		for (int i = 0; i < m_arrEle.size(); i++) {
			Iterator<Element> subitems = m_arrEle.get(i).elementIterator();
			while (subitems.hasNext()) {
				Element subitem = subitems.next();
				// Each child is tagged with its record index, which also changes the stored
				// element; add() later groups by this numbering.
				subitem.addAttribute("flag", i + "");
				m_item.add(subitem.createCopy());
			}
		}
		return m_item;
	}

	@Override
	public String getShowInfo() {
		return "";
	}

	@Override
	public String getErrorInfo() {
		return m_errorinfo;
	}

	@Override
	public String getCalcValue(String code) {
		// Answers only for this widget's own column code, with an empty string; any other code
		// gives null.
		if (code.equals(metadata_column_code)) {
			return "";
		}
		return null;
	}

	/**
	 * Empties the inputs of the current controls; saved records are untouched.
	 */
	public void clearChildWidget() {
		for (int i = 0; i < m_ctrls.length; i++) {
			if (m_ctrls[i] == null)
				continue;
			m_ctrls[i].clearWidgetValue();
		}
	}

	@Override
	public void clearWidgetValue() {

		clearChildWidget();

		if (m_arrEle != null) {
			m_arrEle.clear();
		}
		if (m_showStr != null) {
			m_showStr.clear();
		}
		if (m_arrvar1 != null) {
			m_arrvar1.clear();
		}
		if (m_arrvar2 != null) {
			m_arrvar2.clear();
		}

	}

	@Override
	public String check(Context context) {
		String check = null;
		if (m_arrEle.size() > 0)
			return null;
		for (int i = 0; i < m_ctrls.length; i++) {
			if (m_ctrls[i] == null)
				continue;
			check = m_ctrls[i].check(context);
			if (check != null)
				return check;
		}
		return check;
	}

	@Override
	public String getDetailItem(Context context) {
		String item = "";
		// Replaces the controls built by add() with one per child, ignoring flag groups, and joins
		// their detail text line by line.
		m_ctrls = new AbstractWidget[m_subitems.size()];
		for (int i = 0; i < m_ctrls.length; i++) {
			m_ctrls[i] = CustomerWidgetFactory.create(m_subitems.get(i));
			if (m_ctrls[i] != null) {
				item += m_ctrls[i].getDetailItem(context) + "\n";
			}
		}
		return item;
	}

	@Override
	public void setValue() {

		// Children are refreshed only when all children form one record; with several groups their
		// values were already set in add().
		if (subModelSize == m_subitems.size()) {
			for (int i = 0; i < m_ctrls.length; i++) {
				if (m_ctrls[i] == null) {
					continue;
				}
				m_ctrls[i].setValue();
			}
		}
	}

	public void updateValue() {
		for (int i = 0; i < m_ctrls.length; i++) {
			// Only TsCamera children are refreshed.
			if (m_ctrls[i] instanceof TsCamera) {
				((TsCamera) m_ctrls[i]).updateValue();
			}

		}
	}

	@Override
	public Element getInfoValue() {

		Element ele = m_item.createCopy();

		// Same output as getValue but built on a copy; if no record existed, the one recorded here
		// from the current inputs is discarded afterwards, leaving the lists empty again.
		if (m_arrEle.size() == 0) {
			perforAddClick();
			isNeedClean = true;
		}

		ele.clearContent();
		for (int i = 0; i < m_arrEle.size(); i++) {
			Iterator<Element> subitems = m_arrEle.get(i).elementIterator();
			while (subitems.hasNext()) {
				Element subitem = subitems.next();
				subitem.addAttribute("flag", i + "");
				ele.add(subitem.createCopy());
			}
		}

		if (isNeedClean) {
			if (m_arrEle != null) {
				m_arrEle.clear();
			}
			if (m_showStr != null) {
				m_showStr.clear();
			}
			if (m_arrvar1 != null) {
				m_arrvar1.clear();
			}
			if (m_arrvar2 != null) {
				m_arrvar2.clear();
			}
			isNeedClean = false;
		}

		return ele;
	}

	@Override
	public void setValue(String value) {
		for (int i = 0; i < m_ctrls.length; i++) {
			if (m_ctrls[i] == null)
				continue;
			m_ctrls[i].setValue(value);
		}
	}

	@Override
	public boolean isNull() {

		// Empty only when there are no records and every built child reports empty.
		if (m_arrEle.size() > 0) {
			return false;
		}
		for (int i = 0; i < m_ctrls.length; i++) {
			if (m_ctrls[i] != null && !m_ctrls[i].isNull())
				return false;
		}
		return true;
	}

}
