/*
 * Runs TsTabActivity with ShadowEmbeddedActivities and the ShadowRealTabs shadows, so Android's
 * own TabHost embeds each tab's activity and the tab content is a live BizActivity. The first test
 * submits an empty form and sees it refused with nothing uploaded. It then fills the form, submits
 * it, and checks the uploaded module XML item by item and the operation record the save writes.
 * The second test switches to the visit tab, adds a farmer through the add form, and finds the new
 * row.
 */
package com.talnodex.convertible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.talnodex.fuda.salemap.R;

import java.util.List;

/** Fill and submit a form module in TsTabActivity; the server keeps what was submitted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEmbeddedActivities.class, ShadowRealTabs.RealTabActivity.class,
		ShadowRealTabs.RealTabHost.class, ShadowRealTabs.RealTabSpec.class})
public class TsTabActivityTest extends AppTestCase {

	private static final String USER = "13900000012";

	// The steps are in the same order as in the other form tests: log out, then set the account
	// and mode, then drop the cached databases.
	@Before
	public void trialAccountLoggedIn() {
		AccountSteps.loggedOut();
		PersistentSharedConfig.AccountInfo.setAccount(USER);
		PersistentSharedConfig.LoginConfig.setLoginMode(1);
		FormSteps.freshDatabases();
	}

	@Test
	public void emptyRequiredFieldIsRefusedThenTheFilledFormIsUploaded() throws Exception {
		// btntag 58 selects the module group; its first tab is module 581, whose parent is
		// reported as 58.
		TsTabActivity tab = Robolectric.buildActivity(TsTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TsTabActivity.class).putExtra("btntag", "58")).setup().get();
		// The tab's view has the embedded activity as its context because ShadowEmbeddedActivities
		// turns off the decor context; that is what makes this cast work.
		BizActivity form = (BizActivity) tab.getTabHost().getCurrentView().getContext();
		Button submit = (Button) tab.findViewById(R.id.top_right_btn);
		assertEquals("提交", submit.getText().toString());
		assertEquals("日常上报", ((TextView) tab.findViewById(R.id.top_activity_name)).getText().toString());

		// With every field empty, the confirmation is followed by a refusal for the first required
		// field, the theme.
		submit.performClick();
		FormSteps.confirm(FormSteps.alert());
		AlertActivity refused = FormSteps.alert();
		assertEquals("主题不允许为空", FormSteps.message(refused));
		FormSteps.confirm(refused);
		// The refusal must stop the upload, so the server holds no form rows yet.
		assertTrue(server.store().rows("form", USER, 0).isEmpty());

		FormSteps.type(form, "主题", "春季巡店");
		FormSteps.type(form, "数量", "12");
		FormSteps.date(form, "日期", "2026/03/01");
		submit.performClick();
		FormSteps.confirm(FormSteps.alert());
		assertEquals("提交成功", FormSteps.message(FormSteps.alert()));

		assertTrue(waitFor(() -> server.store().rows("form", USER, 0).size() == 1));
		JsonObject record = server.store().rows("form", USER, 0).get(0).getAsJsonObject();
		// The uploaded XML is parsed back with dom4j so that each item can be checked by its id.
		Document xml = DocumentHelper.parseText(record.get("xml").getAsString());
		Element module = xml.getRootElement();
		assertEquals("581", module.attributeValue("id"));
		assertEquals("58", module.attributeValue("parentModulesId"));
		assertEquals("春季巡店", item(module, "5812").attributeValue("value"));
		assertEquals("12", item(module, "5813").attributeValue("value"));
		// The slash-separated date typed into the field is stored dash-separated.
		assertEquals("2026-03-01", item(module, "5815").attributeValue("value"));

		// the operation record of the save, answered by the server
		MyOperatorRecordHandler records = new MyOperatorRecordHandler(RuntimeEnvironment.getApplication());
		// Polls until the newest operation record's status becomes "0", which the test takes as
		// the server's answer to the save.
		assertTrue(waitFor(() -> "0".equals(records.queryOperRecords().get(0).getStatus())));
		List<MyOperatorRecord> saved = records.queryOperRecords();
		assertEquals(1, saved.size());
		assertEquals("日常上报", saved.get(0).getContent());
		// The record's content is the module title, and its function type is the module id.
		assertEquals("581", saved.get(0).getFunctionType());
	}

	/** 客户走访's 养殖户 event adds a farmer; its name is then listed under the event. */
	@Test
	public void farmerAddedFromTheVisitFormIsListedUnderItsEvent() throws Exception {
		TsTabActivity tab = Robolectric.buildActivity(TsTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TsTabActivity.class).putExtra("btntag", "58")).setup().get();
		// Switching the tab by tag makes the embedded visit activity current, and it is created
		// when first shown.
		tab.getTabHost().setCurrentTabByTag("583");
		BizActivity visit = (BizActivity) tab.getTabHost().getCurrentView().getContext();
		// This button opens the add form; addThroughTheForm fills it, confirms both alerts and
		// hands the result back to the visit activity.
		visit.findViewById(R.id.button).performClick();
		FormSteps.addThroughTheForm(visit, "养殖户名称", "东城养殖场");
		// Passes only if a row reads the item number, a space, then the name; otherwise row fails
		// its assertion.
		FormSteps.row(visit, "1 东城养殖场");
	}

	// Scans only the module's direct children for the id. When none matches, it fails with the
	// module's XML so the mismatch can be seen.
	private static Element item(Element module, String id) {
		for (Object o : module.elements()) {
			Element e = (Element) o;
			if (id.equals(e.attributeValue("id"))) {
				return e;
			}
		}
		throw new AssertionError("no item " + id + " in " + module.asXML());
	}
}
