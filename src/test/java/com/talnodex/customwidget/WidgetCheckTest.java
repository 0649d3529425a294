/*
 * Exercises the form widgets that CustomerWidgetFactory builds from XML item elements, each placed
 * into a LinearLayout on a bare Robolectric activity. The add helper parses one item, blanks two
 * metadata column attributes on it, creates the widget and adds it to the form. Each test then
 * drives the widget's views and calls check, which returns the message meant for the user, or null
 * when the input passes. The validation attribute is JSON escaped with &quot; inside the XML and
 * uses the rules notnull, length, number (floatlen, min, max) and regex. Groups and sections nest
 * child items, including one of a type the factory does not know.
 */
package com.talnodex.customwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnodex.customwidget.datetime.TsCalendarView;
import com.talnodex.customwidget.func.TsInfoManager;
import com.talnodex.customwidget.text.TsEditText;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talnodex.fuda.salemap.R;

/** The checks the form widgets make on submit (what TsTabActivity and DynamicIncreasedActivity show). */
@RunWith(RobolectricTestRunner.class)
public class WidgetCheckTest {

	/**
	 * The host activity; it is also the context passed to every check call.
	 */
	private Activity screen;
	/**
	 * Every widget of a test is added here, so the findViewById calls on the form search all of
	 * them.
	 */
	private LinearLayout form;

	@Before
	public void host() {
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		form = new LinearLayout(screen);
		// The form becomes the activity's whole content, so the widget views are attached to a
		// window.
		screen.setContentView(form);
	}

	@Test
	public void editTextRequiredNumberAndPatternRules() throws Exception {
		TsEditText title = (TsEditText) add("<item type=\"tsEditText\" value=\"{&quot;text&quot;:&quot;主题&quot;}\""
				+ " validation=\"{&quot;notnull&quot;:&quot;1&quot;,&quot;length&quot;:&quot;20&quot;}\"/>");
		// The message is the label from value's "text" followed by the not-null wording, with no
		// space between them.
		assertEquals("主题不允许为空", title.check(screen));
		title.setEditText("春季巡店");
		// Four characters are within the length limit of 20, so no rule fails.
		assertNull(title.check(screen));

		TsEditText amount = (TsEditText) add("<item type=\"tsEditText\" value=\"{&quot;text&quot;:&quot;数量&quot;}\""
				+ " validation=\"{&quot;number&quot;:{&quot;floatlen&quot;:&quot;2&quot;,&quot;min&quot;:&quot;1&quot;,&quot;max&quot;:&quot;100&quot;}}\"/>");
		// An empty amount passes, because this item has no notnull rule.
		assertNull(amount.check(screen));
		amount.setEditText("abc");
		// Text that is not a number fails with the format message, before any range check.
		assertEquals("数量格式不正确", amount.check(screen));
		amount.setEditText("101");
		// 101 is above max 100; the message prints min and max with floatlen 2 decimals, so 1
		// becomes 1.00 and 100 becomes 100.00.
		assertEquals("数量输入范围必须为1.00~100.00", amount.check(screen));
		amount.setEditText("99.5");
		// 99.5 lies between 1 and 100 and has one decimal, within the two that floatlen allows.
		assertNull(amount.check(screen));

		TsEditText code = (TsEditText) add("<item type=\"tsEditText\" value=\"{&quot;text&quot;:&quot;编码&quot;}\""
				+ " validation=\"{&quot;regex&quot;:&quot;[A-Z]\\\\d{4}&quot;}\"/>");
		code.setEditText("c001");
		// A lower-case first letter does not match [A-Z].
		assertEquals("编码格式不正确", code.check(screen));
		code.setEditText("C0001");
		assertNull(code.check(screen));
	}

	@Test
	public void amountKeepsTwoDecimalsWhenPastedIntoAndItsWholePartCanBeEdited() throws Exception {
		// This item sets inputType number and a floatlen of 2, which is the limit that the appends
		// below run into.
		add("<item type=\"tsEditText\" value=\"{&quot;text&quot;:&quot;数量&quot;,&quot;inputType&quot;:&quot;number&quot;}\""
				+ " validation=\"{&quot;number&quot;:{&quot;floatlen&quot;:&quot;2&quot;,&quot;min&quot;:&quot;0&quot;,&quot;max&quot;:&quot;10000&quot;}}\"/>");
		// txedit_edit is the text field inside the TsEditText; its editable is changed directly so
		// that the widget's text watchers run.
		TextView amount = (TextView) form.findViewById(R.id.txedit_edit);
		amount.getEditableText().append("12.5");
		amount.getEditableText().append("55");
		amount.getEditableText().append("9");
		// Of "12.5", "55" and "9" appended in turn, only the digits up to the second decimal are
		// kept.
		assertEquals("12.55", amount.getText().toString());
		amount.getEditableText().insert(0, "1");
		// Inserting at the front adds to the whole part, which the decimal limit leaves alone:
		// 12.55 becomes 112.55.
		assertEquals("112.55", amount.getText().toString());
	}

	@Test
	public void requiredDateNeedsAPickedDate() throws Exception {
		TsCalendarView date = (TsCalendarView) add("<item type=\"tsCalendarView\" value=\"{&quot;text&quot;:&quot;日期&quot;}\""
				+ " validation=\"{&quot;notnull&quot;:&quot;1&quot;}\"/>");
		// The calendar widget's message has a space between the label and the wording, unlike
		// TsEditText's.
		assertEquals("日期 不允许为空", date.check(screen));
		((TextView) form.findViewById(R.id.tscal_edit)).setText("2026/03/01");
		// Any text in tscal_edit counts as a picked date for the not-null rule.
		assertNull(date.check(screen));
	}

	@Test
	public void groupChecksItsInputsOnlyUntilAnEntryIsAdded() throws Exception {
		// A TsInfoManager group holding one required child input.
		TsInfoManager stock = (TsInfoManager) add("<item type=\"tsInfoManager\" value=\"{&quot;text&quot;:&quot;库存合计&quot;}\">"
				+ "<item type=\"tsEditText\" value=\"{&quot;text&quot;:&quot;产品&quot;}\" validation=\"{&quot;notnull&quot;:&quot;1&quot;}\"/></item>");
		// With no entry stored, the group's check runs on its inner input, so the empty product
		// fails.
		assertEquals("产品不允许为空", stock.check(screen));
		((TsEditText) stock.m_ctrls[0]).setEditText("玉米种子");
		// The add button stores the current inputs as an entry.
		form.findViewById(R.id.info_add_btn).performClick();
		// the entry is kept and the inputs are emptied for the next one
		assertEquals("", ((TextView) form.findViewById(R.id.txedit_edit)).getText().toString());
		// Once an entry is stored, the group passes even though its input is empty again.
		assertNull(stock.check(screen));
	}

	@Test
	public void sectionWithAnItemOfAnUnknownTypeChecksItsOtherInputs() throws Exception {
		// a section as a newer server may send it: its first item is of a type this app does not know
		AbstractWidget note = add("<item type=\"tsExpandManager\" value=\"{&quot;text&quot;:&quot;补充说明&quot;}\">"
				+ "<item type=\"tsVoiceNote\" value=\"{&quot;text&quot;:&quot;语音&quot;}\"/>"
				+ "<item type=\"tsEditText\" value=\"{&quot;text&quot;:&quot;说明&quot;}\" validation=\"{&quot;notnull&quot;:&quot;1&quot;}\"/></item>");
		// The unknown item does not stop the section; check still reaches the required input that
		// follows it.
		assertEquals("说明不允许为空", note.check(screen));
		((TextView) form.findViewById(R.id.txedit_edit)).setText("货架已补齐");
		// Filling the section's only text field clears the message.
		assertNull(note.check(screen));
	}

	@Test
	public void contactSectionWithAnItemOfAnUnknownTypeIsShownAndChecksItsOtherInputs() throws Exception {
		// The same unknown item inside a contact section: the section must still be built and must
		// still check its text input.
		AbstractWidget contact = add("<item type=\"tsCustomer\" value=\"{&quot;text&quot;:&quot;联系人&quot;}\">"
				+ "<item type=\"tsVoiceNote\" value=\"{&quot;text&quot;:&quot;语音&quot;}\"/>"
				+ "<item type=\"tsEditText\" value=\"{&quot;text&quot;:&quot;姓名&quot;}\" validation=\"{&quot;notnull&quot;:&quot;1&quot;}\"/></item>");
		assertEquals("姓名不允许为空", contact.check(screen));
		((TextView) form.findViewById(R.id.txedit_edit)).setText("李明");
		assertNull(contact.check(screen));
	}

	@Test
	public void productEchoInAGroupIsListedWithItsLabel() throws Exception {
		// A product echo inside a group: the cascade attributes pair a product column with the
		// price field shown under the label 供货价.
		add("<item type=\"tsInfoManager\" value=\"{&quot;text&quot;:&quot;订货&quot;}\"><item type=\"tsProductSearchMultipleEcho\""
				+ " metadata_column_code=\"v30_bd_order_product.product_code\" source_metadata_column_code=\"v30_md_product.name\""
				+ " casCadeShowFields=\"v30_md_product.supply_price\" saveCasCadeShowFields=\"v30_bd_order_product.price\""
				+ " casCadeShowFieldDisplayNames=\"供货价\" value=\"{&quot;text&quot;:&quot;产品&quot;}\"/></item>");
		// An entry is added without any product picked.
		form.findViewById(R.id.info_add_btn).performClick();
		// The summary shows the entry number, a space, the item label and its padding, and nothing
		// after the label.
		assertEquals("1 产品  \n", ((TextView) form.findViewById(R.id.info_summary_text)).getText().toString());
	}

	/**
	 * Builds one widget from an item's XML and adds it to the form; parse and creation errors are
	 * thrown to the test.
	 */
	private AbstractWidget add(String xml) throws Exception {
		Element item = DocumentHelper.parseText(xml).getRootElement();
		// Only the root item gets these two attributes blanked; nested items keep whatever the XML
		// gives them.
		item.addAttribute("metadata_column_code", "");
		item.addAttribute("source_metadata_column_code", "");
		AbstractWidget widget = CustomerWidgetFactory.create(item);
		widget.add(screen, form);
		return widget;
	}
}
