/*
 * Opens the promotion application form (module 51 in group 31) from the default modules and
 * captures the dom4j Document that getMsg hands to the form's GetResult callback. The test fills
 * two fields, passes one extra item, and checks the module element's attributes, the order of its
 * children and the copied attributes of the first item. It also checks that the form's own item
 * elements keep their configured values. No server is involved, so the class runs without
 * AppTestCase.
 */
package com.talnodex.convertible;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.user.AccountSteps;
import com.talnodex.util.ModuleParser;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The XML a form builds on submit (CarameCallBack.getMsg): the module, a copy of each widget's item, extra items. */
@RunWith(RobolectricTestRunner.class)
public class SubmitXmlTest {

	/**
	 * Built anew in each setup, so every test starts from an empty form.
	 */
	private DynamicIncreasedActivity form;

	@Before
	public void promotionApplicationOpen() {
		AccountSteps.loggedOut();
		PersistentSharedConfig.AccountInfo.setAccount("13900000016");
		PersistentSharedConfig.LoginConfig.setLoginMode(1);
		FormSteps.freshDatabases();
		ModuleParser.load(RuntimeEnvironment.getApplication());
		Intent add = new Intent(RuntimeEnvironment.getApplication(), DynamicIncreasedActivity.class).putExtra("moduleid", "51")
				.putExtra("modulesid", "31").putExtra("titleName", "促销申请").putExtra("btnName", "提交");
		form = Robolectric.buildActivity(DynamicIncreasedActivity.class, add).setup().get();
	}

	@Test
	public void moduleHoldsEachItemWithItsValueLabelAndShownText() {
		// A text field and a date field are filled. The date is typed with slashes and must come
		// back in the XML with dashes.
		FormSteps.type(form, "促销主题", "夏季促销");
		FormSteps.date(form, "开始日期", "2026/06/01");
		Map<String, String> location = new HashMap<String, String>();
		location.put("metadata_column_code", "v30_md_customer.location");
		location.put("value", "116.41,39.91");
		// Each map becomes one item element placed after the form's own items, with its keys as
		// attributes.
		List<Map> extra = new ArrayList<Map>();
		extra.add(location);

		Element module = build(extra).getRootElement();
		assertEquals("module", module.getName());
		assertEquals("51", module.attributeValue("id"));
		assertEquals("31", module.attributeValue("parentModulesId"));
		assertEquals("cus_module", module.attributeValue("type"));
		assertEquals("add", module.attributeValue("actionType"));
		assertEquals("促销申请", module.attributeValue("name"));
		// Four children come from the form's widgets and the fifth is the single extra item.
		assertEquals(5, module.elements().size());
		Element theme = (Element) module.elements().get(0);
		assertEquals("5101", theme.attributeValue("id"));
		assertEquals("夏季促销", theme.attributeValue("value"));
		assertEquals("夏季促销", theme.attributeValue("infoValue"));
		// original keeps the item's configured JSON, while value and infoValue both take the typed
		// text.
		assertEquals("{\"text\":\"促销主题\"}", theme.attributeValue("original"));
		assertEquals("2026-06-01", ((Element) module.elements().get(1)).attributeValue("value"));
		Element added = (Element) module.elements().get(4);
		assertEquals("item", added.getName());
		assertEquals("116.41,39.91", added.attributeValue("value"));
		// the form's own items are left as the modules file gave them
		assertEquals("{\"text\":\"促销主题\"}", form.m_eleitems.get(0).attributeValue("value"));
	}

	/**
	 * Relies on getMsg calling the callback before it returns; if it does not, the result is null.
	 */
	private Document build(List<Map> extra) {
		// A one-element array lets the anonymous callback hand the Document back out.
		final Document[] built = new Document[1];
		form.setGetResult(new CarameCallBack.GetResult() {
			@Override
			public void onGetResultSuccess(Document doc) {
				built[0] = doc;
			}
		});
		form.getMsg(extra);
		return built[0];
	}
}
