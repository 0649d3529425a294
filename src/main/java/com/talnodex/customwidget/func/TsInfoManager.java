/*
 * Lets the user fill one group of child input widgets many times, record each filled group as an
 * entry, list the entries with a numbered summary and a computed total, and delete entries through
 * a selection dialog. The constructor collects the child elements and reads calculation settings
 * from a JSON "value" attribute. add builds the view and its child widgets through
 * CustomerWidgetFactory; when the children carry a "flag" attribute, add replays each saved group
 * as an entry. Four parallel lists (m_showStr, m_arrEle, m_arrvar1, m_arrvar2) hold one slot per
 * entry and are appended, removed and cleared together. getValue and getInfoValue flatten the
 * entries back into child elements tagged with their entry index as "flag". m_ctrls is only
 * created by add, detailAdd or getDetailItem, so methods that loop over it need one of those
 * called first.
 */
package com.talnodex.customwidget.func;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.CustomerWidgetFactory;
import com.talnodex.customwidget.line.TsLine;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.util.Tools;
import com.talnodex.util.UserInterface;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 多条信息管理控件
 */
@SuppressLint("NewApi")
public class TsInfoManager extends AbstractWidget {
	/**
	 * Holds the item's direct child elements in document order; these are either one blank group
	 * of fields or several saved groups distinguished by "flag".
	 */
	private ArrayList<Element> m_subitems = new ArrayList<Element>(); // 子节点集合
	private String m_text = ""; // 计算项标题
	private String m_quantify = ""; // 计算项单位
	private String m_var1 = null; // 计算项所关联的编码1
	private String m_var2 = null; // 计算项所关联的编码2
	private String m_operator = null; // 计算项的运算符，有加法(add)、减法(sub)、乘法(mul)、除法(div)
	private String m_display = ""; // 底部合计信息显示（1：不显示；其他：显示）
	/**
	 * Indexed like m_showStr; a slot is null when no child widget supplied a value for m_var1 in
	 * that entry.
	 */
	private ArrayList<String> m_arrvar1 = new ArrayList<String>(); // 计算项1汇总信息求合后显示
	private ArrayList<String> m_arrvar2 = new ArrayList<String>(); // 计算项2汇总信息求合后显示
	private TextView m_totalView = null; // 汇总
	private LinearLayout m_summaryView = null; // 子录入控件信息集合
	private TextView m_btn_delete = null; // 删除操作框
	private TextView m_btn_add = null; // 添加操作框
	private int width; // 屏幕宽度
	private Activity m_act = null;
	private Paint paint_summ; // 计算子控件字的宽度
	private Paint paint_total; // 计算总控件字的宽度
	private String summ_dot; // 填充到屏幕的点(子控件)
	private String total_dot; // 填充到屏幕的点(总控件)
	private LinearLayout m_ctrl = null;
	private RelativeLayout top_layout = null;
	public AbstractWidget[] m_ctrls; // 子录入控件集合
	/**
	 * One element per entry: a copy of m_item holding copies of each child widget's info element.
	 */
	private ArrayList<Element> m_arrEle = new ArrayList<Element>(); // 子录入控件数据（Element）集合
	/**
	 * One summary per entry, made of the children's show text joined by newlines.
	 */
	private ArrayList<String> m_showStr = new ArrayList<String>();
	/**
	 * Set only when getInfoValue records an entry itself, so that entry is dropped again before it
	 * returns.
	 */
	private boolean isNeedClean = false;
	/**
	 * Number of child elements per group; setValue compares it with m_subitems.size() to tell
	 * whether the children were flagged.
	 */
	private int subModelSize;

	public TsInfoManager(Element item) { // 初始化控件(父节点，子节点集合)
		super(item);
		Iterator<Element> subitems = item.elementIterator();
		while (subitems.hasNext()) {
			Element subitem = subitems.next();
			m_subitems.add(subitem);
		}

		// 附加信息
		String value = m_item.attributeValue("value");
		try {
			JSONObject json = new JSONObject(value);
			if (!json.isNull("text")) {
				m_text = json.getString("text");
			}
			if (!json.isNull("quantify")) {
				m_quantify = json.getString("quantify");
			}
			if (!json.isNull("var1")) {
				m_var1 = json.getString("var1");
			}
			if (!json.isNull("var2")) {
				m_var2 = json.getString("var2");
			}
			if (!json.isNull("operator")) {
				m_operator = json.getString("operator");
			}
			if (!json.isNull("display")) {
				m_display = json.getString("display");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void add(Activity act, LinearLayout layout) {
		m_act = act;
		LinearLayout ctrl = (LinearLayout) View.inflate(act,
				R.layout.tsctrl_infomanager, null);
		top_layout = (RelativeLayout) ctrl.findViewById(R.id.inf_top);
		m_summaryView = (LinearLayout) ctrl.findViewById(R.id.info_summary);
		m_totalView = (TextView) ctrl.findViewById(R.id.info_total);
		// INVISIBLE rather than GONE, so the total line still takes up its space when hidden.
		if (m_display.equals("1")) {
			m_totalView.setVisibility(View.INVISIBLE);
		} else {
			m_totalView.setVisibility(View.VISIBLE);
		}
		m_btn_delete = (TextView) ctrl.findViewById(R.id.info_delete_btn);
		m_btn_delete.setOnClickListener(new BtnDeleteClickListener());

		m_ctrl = (LinearLayout) ctrl.findViewById(R.id.info_ctrl);
		m_ctrls = new AbstractWidget[m_subitems.size()];
		// Collects the distinct flag values, stopping at the first child without one; their count
		// is the number of saved entries.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < m_subitems.size(); i++) {
			String flag = m_subitems.get(i).attributeValue("flag");
			if (flag == null) {
				break;
			}
			map.put(flag, "flag");
		}
		if (map.size() > 0) {
			// Assumes equal-sized groups. Example: six children flagged 0,0,0,1,1,1 give 2 flags
			// and subModelSize 3, so group i uses children i*3 to i*3+2.
			subModelSize = (m_subitems.size()) / map.size();
			m_ctrls = new AbstractWidget[subModelSize];
			for (int i = 0; i < map.size(); i++) {
				int num = 0;
				// m_item's content is replaced with the current group's elements while that
				// group's widgets are built.
				m_item.clearContent();// 清空旧
				for (int j = i * subModelSize; j < ((i + 1) * subModelSize); j++) {
					m_ctrls[num] = CustomerWidgetFactory.create(m_subitems
							.get(j));
					m_item.add(m_subitems.get(j));
					if (m_ctrls[num] == null) {
						// A null widget from the factory ends add at once, before the add button,
						// the layout attachment and the paints are set up.
						return;
					}
					m_ctrls[num].add(act, m_ctrl);
					m_ctrls[num].setValue();
					num++;
				}
				// Records the group just loaded as an entry, reading the values setValue put into
				// the widgets.
				this.perforAddClick();
				// Widgets of earlier groups are removed; the last group's widgets remain as the
				// input form, are emptied, and the entries are drawn.
				if (i < map.size() - 1) {
					m_ctrl.removeAllViews();
				} else {
					this.clearChildWidget();
					showStringInfo();
				}
			}
		} else {
			// Unflagged children: one widget each, with a separator after every widget that is not
			// a TsLine, except the last one.
			subModelSize =  m_subitems.size();
			for (int i = 0; i < m_ctrls.length; i++) {
				m_ctrls[i] = CustomerWidgetFactory.create(m_subitems.get(i));
				if (m_ctrls[i] == null) {
					return;
				}
				m_ctrls[i].add(act, m_ctrl);
				if (!(m_ctrls[i] instanceof TsLine)) {
					if (i + 1 < m_ctrls.length)
						m_ctrl.addView(m_ctrls[i].drawLine(m_act));
				}
			}
		}


		m_btn_add = (TextView) ctrl.findViewById(R.id.info_add_btn);
		m_btn_add.setOnClickListener(new BtnAddClickListener());

		layout.addView(ctrl);
		// These paints only measure dash rows in initDot; width is the screen width minus 20dp of
		// margin.
		paint_summ = new Paint();
		paint_summ.setTextSize(sp2px(m_act, 18));
		paint_total = new Paint();
		paint_total.setTextSize(sp2px(m_act, 20));
		WindowManager wm = (WindowManager) m_act
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		width -= dip2px(m_act, 20);
		initDot();
	}

	/**
	 * Builds a read-only view from fresh widgets; it is attached and true is returned only if at
	 * least one child displayed something.
	 */
	public boolean detailAdd(Activity act, LinearLayout layout) {
		m_act = act;
		LinearLayout ctrl = (LinearLayout) View.inflate(act,
				R.layout.tsctrl_infomanager_detail, null);
		m_ctrl = (LinearLayout) ctrl.findViewById(R.id.info_ctrl);
		m_ctrls = new AbstractWidget[m_subitems.size()];
		for (int i = 0; i < m_ctrls.length; i++) {
			m_ctrls[i] = CustomerWidgetFactory.create(m_subitems.get(i));
			if (m_ctrls[i] != null) {
				boolean detail = m_ctrls[i].detailAdd(act, m_ctrl);
				// A separator follows each displayed child except the last, and it is removed
				// again if the last child shows nothing.
				if (detail && i + 1 < m_ctrls.length) {
					m_ctrl.addView(drawLine(act, 10));
				} else if (!detail && i + 1 == m_ctrls.length
						&& m_ctrl.getChildCount() > 0) {
					m_ctrl.removeViewAt(m_ctrl.getChildCount() - 1); // 去除多余的分割线
				}
			}
		}

		boolean detail = false;
		if (m_ctrl.getChildCount() > 0) {
			layout.addView(ctrl);
			detail = true;
		} else {
			detail = false;
		}
		return detail;
	}

	public void setAddVisibility() {
		m_btn_add.setVisibility(View.GONE);
	}

	/**
	 * Appends dashes until the measured width reaches width, so each string is one row of dashes
	 * spanning the usable screen, ending in a newline.
	 */
	private void initDot() {
		summ_dot = "-";
		while (paint_summ.measureText(summ_dot) < width) {
			summ_dot += "-";
		}
		summ_dot += "\n";

		total_dot = "-";
		while (paint_total.measureText(total_dot) < width) {
			total_dot += "-";
		}
		total_dot += "\n";
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel; e.g. 18sp at scaledDensity 3.0
	 * gives 54.5, which becomes 54.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// 添加多个信息事件
	private void perforAddClick() {

		// Builds one entry from the current widgets. When several widgets return a value for the
		// same code, the last non-null one wins.
		String tmp = "";
		Element eleTmp = m_item.createCopy();
		eleTmp.clearContent();
		String value1 = null;// m_var1
		String value2 = null;// m_var2
		for (int i = 0; i < m_ctrls.length; i++) {
			if (m_ctrls[i] == null)
				continue;
			tmp += "    " + m_ctrls[i].getShowInfo() + "\n";
			if (m_var1 != null) {
				String vartmp = m_ctrls[i].getCalcValue(m_var1);
				if (vartmp != null) {
					value1 = vartmp;
				}
			}
			if (m_var2 != null) {
				String vartmp = m_ctrls[i].getCalcValue(m_var2);
				if (vartmp != null) {
					value2 = vartmp;
				}
			}
			Element ele = m_ctrls[i].getInfoValue();
			// A widget without an info element stops the method after showing its error, so
			// nothing is appended and the four lists stay aligned.
			if (ele == null) {
				m_errorinfo = m_ctrls[i].getErrorInfo();
				UserInterface.showToast(m_act, m_errorinfo);
				return;
			}
			eleTmp.add(ele.createCopy());
		}
		if (tmp.length() > 0) {
			// Drops the trailing newline and the first indent; e.g. "    A\n    B\n" becomes "A\n
			// B".
			tmp = tmp.substring(0, tmp.length() - 1).substring(4);
		}
		m_arrvar1.add(value1);
		m_arrvar2.add(value2);
		m_showStr.add(tmp);
		m_arrEle.add(eleTmp);
	}

	// 绘制了一个包含文字、水平虚线的线性布局
	private void drawLinearLayout(String text) {

		LinearLayout ctrl = (LinearLayout) View.inflate(m_act,
				R.layout.tsctrl_info_summary, null);
		TextView info_summary_text = (TextView) ctrl
				.findViewById(R.id.info_summary_text);
		info_summary_text.setText(text);
		m_summaryView.addView(ctrl);
		addBlankLine();
	}

	// 绘制空白行
	private void addBlankLine() {
		LinearLayout ll = new LinearLayout(m_act);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv = new TextView(m_act);
		tv.setText("  ");
		tv.setTextSize(Tools.dip2px(m_act, 5));
		ll.addView(tv);
		m_summaryView.addView(ll);
	}

	// 循环绘制出已填写信息
	private void showStringInfo() {
		// Rebuilds the whole summary each time, numbering entries from 1.
		m_summaryView.removeAllViews();

		for (int i = 0; i < m_showStr.size(); i++) {
			drawLinearLayout((i + 1) + " " + m_showStr.get(i) + "\n");
		}
		String totleText;
		String calcrs = getCalcValue();
		if (calcrs == null) {
			totleText = total_dot;
			totleText += m_text + " 0.00" + m_quantify;
			m_totalView.setText(totleText);
		} else {
			totleText = m_text + " " + getCalcValue() + m_quantify;
			m_totalView.setText(totleText);
		}
		// The header is shown only when at least one entry exists.
		if (m_showStr.size() > 0) {
			top_layout.setVisibility(View.VISIBLE);
		} else {
			top_layout.setVisibility(View.GONE);
		}
	}

	// 计算方法
	private String getCalcValue() {
		// Per entry, calc combines var1 and var2 when both are present and an operator is set; if
		// calc fails, var1 alone is added, and an unparseable var1 adds nothing. Example: with mul
		// and entries (2,3) and (4,null), the sum is 6+4, which formats as "10.00".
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
		// "0.00" keeps one integer digit, so 0 prints as "0.00" and 3.5 prints as "3.50".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(sum);
	}

	/**
	 * Returns null for an unknown operator or a value that does not parse; division by zero gives
	 * an infinite double, not null.
	 */
	private Double calc(String v1, String v2, String oper) {
		try {
			if (oper.equals("add")) {
				return Double.parseDouble(v1) + Double.parseDouble(v2);
			} else if (oper.equals("sub")) {
				return Double.parseDouble(v1) - Double.parseDouble(v2);
			} else if (oper.equals("mul")) {
				return Double.parseDouble(v1) * Double.parseDouble(v2);
			} else if (oper.equals("div")) {
				return Double.parseDouble(v1) / Double.parseDouble(v2);
			}
		} catch (Exception e) {

		}
		return null;

	}

	/**
	 * With no entries yet, the current inputs are recorded as one entry, and that entry stays in
	 * the lists.
	 */
	public Element getValue() {
		if (m_arrEle.size() == 0) {
			perforAddClick();// 没有点击添加按钮
		}
		m_item.clearContent();
		for (int i = 0; i < m_arrEle.size(); i++) {
			Iterator<Element> subitems = m_arrEle.get(i).elementIterator();
			while (subitems.hasNext()) {
				Element subitem = subitems.next();
				// The flag equals the entry index, which is what add groups on when the element is
				// loaded again; the stored element is tagged before it is copied.
				subitem.addAttribute("flag", "" + i);
				m_item.add(subitem.createCopy());
			}
		}
		return m_item;
	}

	// 删除选择框
	class BtnDeleteClickListener implements View.OnClickListener,
			AlertDialogWidget.OnSelectListener {
		private int mSelectedItem = 0;
		List strList = new ArrayList();

		public void onClick(View v) {
			// Reset so the dialog always preselects the first entry.
			mSelectedItem = 0;
			Activity activity;
			// When m_act has a parent activity, the dialog is shown through the parent.
			if (m_act.getParent() != null) {
				activity = m_act.getParent();
			} else {
				activity = m_act;
			}
			// 从字符串拼装删除选择框
			if (strList.size() > 0) {
				strList.clear();
			}
			String[] strarr;
			for (int i = 0; i < m_showStr.size(); i++) {
				strarr = m_showStr.get(i).split("\n");
				// Each choice is the entry number, a dot and the entry's first summary line, e.g.
				// "1.A".
				strList.add(i + 1 + "." + strarr[0]);
			}
			AlertDialogWidget.getInstance(activity).showSingleAlert("请选择：",
					mSelectedItem, strList, this);
		}

		@Override
		public void onSelect(int position) {
			mSelectedItem = position;

			// The same index is removed from all four lists so they stay aligned, then the summary
			// and total are redrawn.
			if (m_showStr.size() > mSelectedItem) {
				m_showStr.remove(mSelectedItem);
				m_arrEle.remove(mSelectedItem);
				m_arrvar1.remove(mSelectedItem);
				m_arrvar2.remove(mSelectedItem);
				showStringInfo();

			}
		}
	}

	// 添加监听
	class BtnAddClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// check only yields a message while no entry exists and a child widget reports a
			// problem.
			String message = check(m_act);
			if (message != null) {
				AlertDialogWidget.getInstance(m_act).createAlertDialog("提示",
						message.toString());
			} else {
				// The entry is recorded before redrawing so it appears in the list. The inputs are
				// emptied afterwards, only if an entry was recorded.
				int before = m_arrEle.size();
				perforAddClick();// 点击添加按钮
				showStringInfo();
				if (m_arrEle.size() > before) {
					clearChildWidget();
				}
			}
		}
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
		// Gives an empty string for this widget's own metadata column code and null for any other
		// code.
		if (code.equals(metadata_column_code)) {
			return "";
		} else {
			return null;
		}
	}

	// 清空控件内容
	public void clearChildWidget() {
		for (int i = 0; i < m_ctrls.length; i++) {
			m_ctrls[i].clearWidgetValue();
		}
	}

	// 清空 控件内容和界面
	@Override
	public void clearWidgetValue() {
		this.clearChildWidget();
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
		top_layout.setVisibility(View.GONE);
	}

	@Override
	public String check(Context context) {
		String check = null;
		// Child widgets are validated only before the first entry exists; once there is an entry,
		// null is returned.
		if (m_arrEle.size() <= 0) {
			for (int i = 0; i < m_ctrls.length; i++) {
				check = m_ctrls[i].check(context);
				if (check != null) {
					return check;
				}
			}
		}
		return check;
	}

	@Override
	public String getDetailItem(Context context) {
		// Replaces m_ctrls with fresh widgets for every child element; each non-null widget's
		// detail text is followed by a newline.
		String item = "";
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
		// Forwards only in unflagged mode, where subModelSize equals the child count; it stops at
		// the first null widget.
		if (subModelSize == m_subitems.size()) {
			for (int i = 0; i < m_ctrls.length; i++) {
				if (m_ctrls[i] == null) {
					return;
				}
				m_ctrls[i].setValue();
			}
		}
	}

	public void updateValue() {
		// Only TsCamera children receive updateValue.
		for (int i = 0; i < m_ctrls.length; i++) {
			if (m_ctrls[i] instanceof TsCamera) {
				((TsCamera) m_ctrls[i]).updateValue();
			}
		}
	}

	@Override
	public Element getInfoValue() {
		// Works on a copy of m_item. An entry recorded here because none existed is cleared again
		// below, so the call leaves no entry behind.
		Element ele = m_item.createCopy();
		if (m_arrEle.size() == 0) {
			perforAddClick();// 没有点击添加按钮
			isNeedClean = true;
		}
		ele.clearContent();
		for (int i = 0; i < m_arrEle.size(); i++) {
			Iterator<Element> subitems = m_arrEle.get(i).elementIterator();
			while (subitems.hasNext()) {
				Element subitem = subitems.next();
				subitem.addAttribute("flag", "" + i);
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
			top_layout.setVisibility(View.GONE);
			isNeedClean = false;
		}
		return ele;
	}

	@Override
	public void setValue(String value) {
		// Every child widget receives the same value.
		for (int i = 0; i < m_ctrls.length; i++) {
			m_ctrls[i].setValue(value);
		}
	}

	@Override
	public boolean isNull() {
		boolean empty = false;
		// Empty only when there are no entries and every child widget reports empty; the first
		// non-empty child ends the scan.
		if (m_arrEle.size() <= 0) {
			empty = true;
			for (int i = 0; i < m_ctrls.length; i++) {
				if (!m_ctrls[i].isNull()) {
					empty = false;
					break;
				}

			}
		}
		return empty;
	}
}
