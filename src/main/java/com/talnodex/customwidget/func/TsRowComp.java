/*
 * Lays out the widgets built from this element's XML children side by side in one stretched table
 * row, then forwards value, show-text, calc and clear requests to them in order. add creates
 * m_ctrls, so the forwarding methods rely on add having run first.
 */
package com.talnodex.customwidget.func;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.CustomerWidgetFactory;

import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Element;

public class TsRowComp extends AbstractWidget {

	public TsRowComp(Element item)
	{
		super(item);
		 
		Iterator<Element> subitems = item.elementIterator();
		while (subitems.hasNext())
		{
			Element subitem = subitems.next();
			m_subitems.add(subitem);
		}
	}
	

	@Override
	public void add(Activity act, LinearLayout layout)
	{
		
		TableLayout table = new TableLayout(act);
		TableRow row = new TableRow(act);

		// Each child is told the column count through setZone. Building stops at the first child
		// the factory cannot build or that is not a row control; the table is then never added and
		// later slots stay null.
		int zone = m_subitems.size();
		m_ctrls = new AbstractWidget[zone];
		for (int i = 0; i < m_ctrls.length; i++)
		{
			m_ctrls[i] = CustomerWidgetFactory.create(m_subitems.get(i));
			if (m_ctrls[i] == null) return;
			if (!m_ctrls[i].m_isRowCtrl) return;
			m_ctrls[i].setZone(zone);
			m_ctrls[i].add(act, row);
		}

		
		table.addView(row);

		table.setStretchAllColumns(true);
		table.setShrinkAllColumns(true);

		layout.addView(table);
		

	}

	@Override
	public boolean detailAdd(Activity act, LinearLayout layout)
	{
		return false;
	}

	@Override
	public Element getValue()
	{
		// Rebuilds this element's children from copies of each child's value. A null slot returns
		// what has been gathered so far; a null value records that child's error and returns null.
		m_item.clearContent();

		for (int i = 0; i < m_ctrls.length; i++)
		{
			if (m_ctrls[i] == null) return m_item;
			Element ele = m_ctrls[i].getValue();
			if (ele == null)
			{
				m_errorinfo = m_ctrls[i].getErrorInfo();
				return null;
			}
			m_item.add(ele.createCopy());
		}

		return m_item;
	}

	@Override
	public String getShowInfo()
	{
		String rs = "";
		for (int i = 0; i < m_ctrls.length; i++)
		{
			if (m_ctrls[i] == null) return "";
			rs += m_ctrls[i].getShowInfo() + "    ";
		}

		// Drops the trailing four-space separator, so "A" and "B" give "A    B".
		if (rs.length() > 0)
			rs = rs.substring(0, rs.length() - 4);

		return rs;

	}

	@Override
	public String getErrorInfo()
	{
		return m_errorinfo;
	}

	@Override
	public String getCalcValue(String code)
	{
		String calcValue = null;
		// The first child that answers the code wins; a null slot ends the search with null.
		for (int i = 0; i < m_ctrls.length; i++)
		{
			if (m_ctrls[i] == null) return null;
			calcValue = m_ctrls[i].getCalcValue(code);
			if (calcValue != null) return calcValue;
		}

		return null;
	}

	@Override
	public void clearWidgetValue()
	{
		
		for (int i = 0; i < m_ctrls.length; i++)
		{
			if (m_ctrls[i] == null) return;
			m_ctrls[i].clearWidgetValue();
		}
	}

	@Override
	public String check(Context context)
	{
		return null;


	}

	@Override
	public String getDetailItem(Context context)
	{
		return "";
	}

	@Override
	public void setValue()
	{
		

	}

	@Override
	public Element getInfoValue()
	{
		return null;
	}

	@Override
	public void setValue(String value)
	{
		

	}

	@Override
	public boolean isNull()
	{
		return true;
	}
	
	private ArrayList<Element> m_subitems = new ArrayList<Element>();
	
	private AbstractWidget[] m_ctrls;

}
