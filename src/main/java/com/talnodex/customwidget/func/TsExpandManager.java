/*
 * Builds a collapsible group of form widgets from an XML element: the constructor keeps the
 * element's children, and add or detailAdd turns each one into a child widget through the factory
 * and places it in an inner layout that a header click shows or hides. Reading, clearing, checking
 * and setting values are passed on to each non-null child in order. Within this class, m_ctrls is
 * filled only by add, detailAdd or getDetailItem, so the delegating methods rely on one of those
 * having run first.
 */
package com.talnodex.customwidget.func;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.CustomerWidgetFactory;
import com.talnodex.customwidget.line.TsLine;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Element;

/***
 * 扩展属性信息控制类
 */

public class TsExpandManager extends AbstractWidget {

	/** 扩展属性控件列表 */
	public AbstractWidget[] m_ctrls;

	/** Activity对象 */
	private Activity m_act = null;

	/** 展开图片对象 */
	private ImageView expandImg = null;

	/** 标签名 */
	private String m_text = "";

	/** 更多资料是否展示 */
	private boolean visibility = true;

	/** 扩展属性集合 */
	private ArrayList<Element> m_items = new ArrayList<Element>();

	private ArrayList<String> m_showStr = new ArrayList<String>();

	/** 更多资料布局 */
	private LinearLayout info = null;

	/**
	 * Keeps every direct child element in document order; each later becomes one slot of m_ctrls.
	 */
	public TsExpandManager(Element e) {
		super(e);
		Iterator<Element> it = e.elementIterator();
		while (it.hasNext()) {
			Element subitem = it.next();
			m_items.add(subitem);
		}
	}

	/**
	 * Must be set before add to hide camera children; getValue and getInfoValue also read it to
	 * choose camera default values.
	 */
	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
	}

	@Override
	public void add(Activity act, LinearLayout layout) {
		m_act = act;
		LinearLayout ctrl = (LinearLayout) View.inflate(act,
				R.layout.tsctrl_expandmanager, null);

		// The header label comes from the "text" key of the JSON in the value attribute; if
		// parsing fails the label keeps its previous value, initially empty.
		String value = m_item.attributeValue("value");
		try {
			JSONObject json = new JSONObject(value);
			if (!json.isNull("text")) {
				m_text = json.getString("text");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		expandImg = (ImageView) ctrl.findViewById(R.id.ts_expand_img);

		ctrl.findViewById(R.id.expand_layout).setOnClickListener(
				new ExpandListener());

		TextView textview = (TextView) ctrl.findViewById(R.id.expand_lable);
		textview.setText(m_text);

		info = (LinearLayout) ctrl.findViewById(R.id.info_ctrl);
		// Slots stay null when the factory returns null, which is why the other methods skip null
		// entries.
		m_ctrls = new AbstractWidget[m_items.size()];

		for (int i = 0; i < m_ctrls.length; ++i) {
			m_ctrls[i] = CustomerWidgetFactory.create(m_items.get(i));
			if (m_ctrls[i] == null) {
				continue;
			}

			if (!visibility) {
				if (m_ctrls[i] instanceof TsCamera) {
					((TsCamera) m_ctrls[i]).setVisibility(false);
				}
			}

			m_ctrls[i].add(act, info);
			// A separator follows each child except the last, and TsLine children get none; with
			// three plain children, lines follow only the first and second.
			if (!(m_ctrls[i] instanceof TsLine)) {
				if (i + 1 < m_ctrls.length) {
					info.addView(m_ctrls[i].drawLine(m_act));
				}
			}
		}

		layout.addView(ctrl);
	}

	@Override
	public boolean detailAdd(Activity act, LinearLayout layout) {
		m_act = act;
		LinearLayout ctrl = (LinearLayout) View.inflate(act,
				R.layout.tsctrl_expandmanager, null);

		String value = m_item.attributeValue("value");
		try {
			JSONObject json = new JSONObject(value);
			if (!json.isNull("text")) {
				m_text = json.getString("text");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		expandImg = (ImageView) ctrl.findViewById(R.id.ts_expand_img);

		ctrl.findViewById(R.id.expand_layout).setOnClickListener(
				new ExpandListener());

		TextView textview = (TextView) ctrl.findViewById(R.id.expand_lable);
		textview.setText(m_text);

		info = (LinearLayout) ctrl.findViewById(R.id.info_ctrl);
		m_ctrls = new AbstractWidget[m_items.size()];

		for (int i = 0; i < m_ctrls.length; ++i) {
			m_ctrls[i] = CustomerWidgetFactory.create(m_items.get(i));
			if (m_ctrls[i] != null) {
				// The child's result tells whether it showed anything in detail mode.
				boolean detail = m_ctrls[i].detailAdd(act, info);
				// item的显隐处理
				if (detail && i + 1 < m_ctrls.length) {
					info.addView(drawLine(act, 15));
				} else if (!detail && i + 1 == m_ctrls.length
						&& info.getChildCount() > 0) {
					info.removeViewAt(info.getChildCount() - 1);
				}
			}
		}
		layout.addView(ctrl);

		// Reports whether the group shows any content at all.
		if (info.getChildCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only camera children are refreshed; other widgets are left as they are.
	 */
	public void updateValue() {
		for (int i = 0; i < m_ctrls.length; ++i) {
			if (m_ctrls[i] instanceof TsCamera) {
				((TsCamera) m_ctrls[i]).updateValue();
			}
		}
	}

	@Override
	public Element getValue() {
		// Each child's result is discarded and the group's own element is returned; when hidden,
		// cameras use getDefaultValue instead.
		for (int i = 0; i < m_ctrls.length; ++i) {
			if (m_ctrls[i] == null) {
				continue;
			}
			if (!visibility) {
				if (m_ctrls[i] instanceof TsCamera) {
					((TsCamera) m_ctrls[i]).getDefaultValue();
				} else {
					m_ctrls[i].getValue();
				}
			} else {
				m_ctrls[i].getValue();
			}
		}
		return m_item;
	}

	@Override
	public String getErrorInfo() {
		return m_errorinfo;
	}

	@Override
	public String getShowInfo() {
		return "";
	}

	@Override
	public String getCalcValue(String code) {
		return "";
	}

	@Override
	public void clearWidgetValue() {
		for (int i = 0; i < m_ctrls.length; i++) {
			if (m_ctrls[i] != null) {
				m_ctrls[i].clearWidgetValue();
			}
		}
	}

	@Override
	public String check(Context context) {
		String check = null;
		// The first non-null message in child order is returned, and later children are not
		// checked.
		for (int i = 0; i < m_ctrls.length; ++i) {
			if (m_ctrls[i] == null) {
				continue;
			}
			check = m_ctrls[i].check(context);
			if (check != null) {
				return check;
			}
		}
		return null;
	}

	@Override
	public void setValue() {
		for (int i = 0; i < m_ctrls.length; i++) {
			if (m_ctrls[i] == null) {
				continue;
			}
			m_ctrls[i].setValue();
		}
	}

	/**
	 * 控制控件隐藏与显示
	 */
	private void hideLayout() {
		// 可见时
		if (info.getVisibility() == View.VISIBLE) {
			// Toggles the inner layout and swaps the arrow icon to match the new state.
			info.setVisibility(View.GONE);
			expandImg.setImageResource(R.drawable.ts_expand_rgith_1);
		} else {
			info.setVisibility(View.VISIBLE);
			expandImg.setImageResource(R.drawable.ts_expand_rgith_2);
		}
	}

	@Override
	public Element getInfoValue() {
		// Works on a copy with its content cleared, so m_item is unchanged and the result holds
		// one element per non-null child.
		Element ele = m_item.createCopy();
		ele.clearContent();
		for (int i = 0; i < m_ctrls.length; i++) {
			if (m_ctrls[i] == null) {
				continue;
			}
			if (!visibility) {
				if (m_ctrls[i] instanceof TsCamera) {
					ele.add(((TsCamera) m_ctrls[i]).getDefaultValue());
				} else {
					ele.add(m_ctrls[i].getInfoValue());
				}
			} else {
				ele.add(m_ctrls[i].getInfoValue());
			}
		}
		return ele;
	}

	@Override
	public String getDetailItem(Context act) {
		String item = "";
		// Replaces m_ctrls with fresh widgets, discarding any built by add; each child's detail
		// text ends with a newline, and no children give an empty string.
		m_ctrls = new AbstractWidget[m_items.size()];
		for (int i = 0; i < m_ctrls.length; ++i) {
			m_ctrls[i] = CustomerWidgetFactory.create(m_items.get(i));
			if (m_ctrls[i] != null) {
				item += m_ctrls[i].getDetailItem(act) + "\n";
			}
		}
		return item;
	}

	@Override
	public void setValue(String value) {
		// Every non-null child receives the same value.
		for (int i = 0; i < m_ctrls.length; ++i) {
			if (m_ctrls[i] != null) {
				m_ctrls[i].setValue(value);
			}
		}
	}

	@Override
	public boolean isNull() {
		// True as soon as any single child reports null, not only when all do.
		for (int i = 0; i < m_ctrls.length; ++i) {
			if (m_ctrls[i] != null && m_ctrls[i].isNull()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Attached to the header row by add and detailAdd.
	 */
	class ExpandListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			hideLayout();
		}
	}
}
