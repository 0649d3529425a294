/*
 * Runs the dynamic add form and the detail screen under Robolectric against the test server, as a
 * trial account whose databases are fresh and which holds one known customer. The first test fills
 * an order, is refused on an out-of-range quantity, corrects it, and checks both the uploaded row
 * and the detail screen that reopens it. The second restarts the server with a modules file whose
 * only field is wrapped in a row widget, and checks that the refused submit leaves the form usable
 * and uploads nothing. Each submit shows two alerts in turn: a confirmation first, then the
 * outcome, which FormSteps.alert picks up in start order.
 */
package com.talnodex.convertible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.exreport.widget.AlertActivity;
import com.talnodex.report.ReportSteps;
import com.talnodex.standin.server.StandInServer;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.db.DbOperator;
import com.talnodex.user.AccountSteps;
import com.talnodex.userdefined.order.OrderManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talnodex.fuda.salemap.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Add a record with DynamicIncreasedActivity, then view it with DynamicDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFormTest extends AppTestCase {

	private static final String USER = "13900000013";

	@Before
	public void trialAccountLoggedIn() {
		// Logging out first clears the previous account, so the account and login mode set next
		// are the only ones in force.
		AccountSteps.loggedOut();
		PersistentSharedConfig.AccountInfo.setAccount(USER);
		// Mode 1 is the trial login the method name refers to; the second test switches to mode 2
		// so that a sync downloads the server's modules.
		PersistentSharedConfig.LoginConfig.setLoginMode(1);
		// Must come after setLoginMode, as FormSteps.freshDatabases requires, so that the cached
		// database it drops is the one this mode names.
		FormSteps.freshDatabases();
		// the work tab has loaded the modules before these screens open
		ModuleParser.load(RuntimeEnvironment.getApplication());
		// a customer the app holds
		ContentValues customer = new ContentValues();
		// The code, not the name, is what the submitted XML carries for the picked customer
		// (checked below).
		customer.put("code", "C0001");
		customer.put("name", "东城农资经营部");
		customer.put("status", "0");
		// Written straight into the customer table, so the form's customer field has exactly this
		// choice to pick.
		DbOperator.getInstance(RuntimeEnvironment.getApplication()).insertSql("v30_md_customer", null, customer);
	}

	@Test
	public void orderAddedFromTheOrderListIsUploadedAndShownInItsDetail() throws Exception {
		OrderManagerActivity orders = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
		// The list's top-right action starts the add form; the started intent is taken back and
		// used to build the form, so it gets the same extras the list sent.
		orders.findViewById(R.id.top_right_text).performClick();
		Intent add = AccountSteps.started(DynamicIncreasedActivity.class);
		DynamicIncreasedActivity form = Robolectric.buildActivity(DynamicIncreasedActivity.class, add).setup().get();
		assertEquals("新增订单", ((TextView) form.findViewById(R.id.top_activity_name)).getText().toString());

		FormSteps.pick(form, "客户", "东城农资经营部");
		// Zero is below the allowed 1.00 to 9999.00, so the submit must be refused.
		FormSteps.type(form, "数量", "0");
		form.findViewById(R.id.top_right_text).performClick();
		// The first alert is the submit confirmation; only after it does the range check raise the
		// second alert.
		FormSteps.confirm(FormSteps.alert());
		AlertActivity refused = FormSteps.alert();
		assertEquals("数量输入范围必须为1.00~9999.00", FormSteps.message(refused));
		FormSteps.confirm(refused);

		FormSteps.type(form, "数量", "5");
		form.findViewById(R.id.top_right_text).performClick();
		FormSteps.confirm(FormSteps.alert());
		assertEquals("提交成功", FormSteps.message(FormSteps.alert()));
		// The upload runs asynchronously, so this polls until the server has exactly one form row
		// for this account.
		assertTrue(waitFor(() -> server.store().rows("form", USER, 0).size() == 1));
		JsonObject record = server.store().rows("form", USER, 0).get(0).getAsJsonObject();
		// Module 41 is the order module that the default modules file gives this form.
		assertEquals("41", record.get("moduleId").getAsString());
		assertTrue(record.get("xml").getAsString().contains("value=\"C0001\""));

		// the record, as the order list would open it: its code and module
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class)
				.putExtra("code", record.get("code").getAsString()).putExtra("moduleId", "41")
				.putExtra("titleName", "订单详情");
		DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, open).setup().get();
		// m_ctrl is set only once the detail screen has loaded the record, so the rows are read
		// after that.
		assertTrue(waitFor(() -> detail.m_ctrl != null));
		assertEquals("订单详情", ((TextView) detail.findViewById(R.id.top_activity_name)).getText().toString());
		View amount = FormSteps.row(detail, "数量");
		// The quantity shows as typed, "5", not in the range's two-decimal form.
		assertEquals("5", ((TextView) amount.findViewById(R.id.tstextview_content)).getText().toString());
	}

	/** A form whose widget gives no value (a row of fields the server sent) shows an alert and can be submitted again. */
	@Test
	public void formThatGivesNoValueIsNotUploadedAndCanBeSubmittedAgain() throws Exception {
		// One group, 31, holds module 51, whose single row item 5100 wraps an edit field, 5101,
		// that is labelled by its JSON value.
		File modules = File.createTempFile("modules", ".xml");
		Files.write(modules.toPath(), ("<modules><modules id=\"31\" type=\"cus_module\" text=\"促销\" icon=\"\">"
				+ "<module id=\"51\" type=\"cus_module\" text=\"促销申请\" title=\"促销申请\">"
				+ "<item id=\"5100\" type=\"tsRowComp\" metadata_column_code=\"\" source_metadata_column_code=\"\" value=\"\">"
				+ "<item id=\"5101\" type=\"tsEditText\" metadata_column_code=\"v30_bd_promotion.name\" source_metadata_column_code=\"\""
				+ " value=\"{&quot;text&quot;:&quot;促销主题&quot;}\"/></item></module></modules></modules>").getBytes(StandardCharsets.UTF_8));
		// The server reads the modules path when it starts, so it is stopped and started again
		// with the property set. The property is then cleared so later servers use their default
		// modules.
		server.stop();
		System.setProperty("standin.modules", modules.getPath());
		server = StandInServer.start(StandInServer.DEFAULT_PORT, null);
		System.clearProperty("standin.modules");
		// a formal account's sync downloads the server's modules.xml; the work tab then loads it
		PersistentSharedConfig.LoginConfig.setLoginMode(2);
		ReportSteps.modulesDownloaded();
		Application app = RuntimeEnvironment.getApplication();
		ModuleParser.load(app);

		// The extras name the module and its group directly, without going through a list screen.
		Intent add = new Intent(app, DynamicIncreasedActivity.class).putExtra("moduleid", "51")
				.putExtra("modulesid", "31").putExtra("titleName", "促销申请").putExtra("btnName", "提交");
		DynamicIncreasedActivity form = Robolectric.buildActivity(DynamicIncreasedActivity.class, add).setup().get();
		form.findViewById(R.id.top_right_text).performClick();
		FormSteps.confirm(FormSteps.alert());
		AlertActivity error = FormSteps.alert();
		// the row has no error text of its own
		assertEquals("", FormSteps.message(error));
		FormSteps.confirm(error);
		// The submit button is enabled again after the refusal, so the form can be submitted a
		// second time.
		assertTrue(form.findViewById(R.id.top_right_text).isEnabled());
		assertTrue(server.store().rows("form", USER, 0).isEmpty());
	}
}
