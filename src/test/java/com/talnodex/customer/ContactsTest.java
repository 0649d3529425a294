/*
 * Tests a customer's contact list as it comes from the server and as it changes on the device.
 * Setup logs in through CustomerSteps, puts customer C1 on the server and syncs the customer
 * table. One test opens C1's contacts through the customer detail, adds one by hand, delivers the
 * add screen's result to the list, and checks the list and the single upload that carries every
 * contact. The others seed customers whose contacts come in their row's JSON, to check the
 * eight-contact limit and that a mail entry stays out of the phone section.
 */
package com.talnodex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talnodex.activity.ContactAddActivity;
import com.talnodex.activity.ContactDetailActivity;
import com.talnodex.activity.ContactListActivity;
import com.talnodex.activity.CustomerDetailActivity;
import com.talnodex.standin.server.Store;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.talnodex.fuda.salemap.R;

/** The customer's contacts, from the server; one added by hand goes up with the others. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestCase {

	@Before
	public void customerSynced() throws Exception {
		CustomerSteps.loggedIn(server);
		CustomerSteps.customer(server, "C1", "张记粮油");
		CustomerSteps.sync("v30_md_customer");
	}

	@Test
	public void contactAddedByHandIsListedAndUploaded() {
		// C1 comes from the server with one contact, so the list starts with one row.
		ContactListActivity list = contactsOfC1();
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.ll_phone);
		assertEquals(1, rows.getChildCount());
		assertTrue(CustomerSteps.texts(rows).contains("张三"));

		// The top-right button opens a popup menu, and handputin_ll is its hand-entry choice.
		list.findViewById(R.id.top_right_btn).performClick();
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.handputin_ll).performClick();
		Intent addIntent = AccountSteps.started(ContactAddActivity.class);
		ContactAddActivity add = Robolectric.buildActivity(ContactAddActivity.class, addIntent).setup().get();
		((EditText) add.findViewById(R.id.name_edit)).setText("李四");
		((EditText) add.findViewById(R.id.phone_edit)).setText("13900001111");
		add.findViewById(R.id.top_right_btn).performClick();
		// The add screen finishes with result code 300. Because both activities are built
		// separately, the result is passed to the list by hand.
		assertEquals(300, Shadows.shadowOf(add).getResultCode());
		Shadows.shadowOf(list).receiveResult(addIntent, 300, Shadows.shadowOf(add).getResultIntent());

		assertEquals(2, rows.getChildCount());
		assertTrue(CustomerSteps.texts(rows).contains("13900001111"));
		// The upload is asynchronous; exactly one contactsUpload call is expected.
		assertTrue(waitFor(() -> uplinks(server, "contactsUpload").size() == 1));
		Store.Uplink up = uplinks(server, "contactsUpload").get(0);
		// The body holds the whole list, old contact and new, together with the customer code.
		assertTrue(up.body.contains("李四") && up.body.contains("张三") && up.body.contains("\"customerCode\":\"C1\""));
	}

	/** At most eight contacts: with eight, adding one is refused. */
	@Test
	public void ninthContactIsRefused() {
		// Builds a JSON array of eight contacts, numbered 0 to 7, each with one mobile phone whose
		// last digit is its number.
		StringBuilder eight = new StringBuilder("[");
		for (int i = 0; i < 8; i++) {
			eight.append(i == 0 ? "" : ",").append("{\"name\":\"联系人").append(i).append("\",\"phone\":[{\"移动电话\":\"1380000000")
					.append(i).append("\"}]}");
		}
		// The customer row and its contact JSON are put on the server, and the sync stores them on
		// the device.
		CustomerSteps.row(server, "customerNewV40", "code", "C2", "name", "八人店", "status", "0",
				"contact_json_content", eight.append("]").toString());
		CustomerSteps.sync("v30_md_customer");
		// The list is opened directly with the customer code, skipping the detail screen.
		ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
				new Intent().putExtra("customerCode", "C2")).setup().get();
		assertEquals(8, ((LinearLayout) list.findViewById(R.id.ll_phone)).getChildCount());

		list.findViewById(R.id.top_right_btn).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.handputin_ll).performClick();
		assertEquals("最多8个联系人哦～", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the refusal means no add screen is started.
		assertEquals(null, Shadows.shadowOf(list).getNextStartedActivity());
	}

	/** A contact's mail shows on the contact's screen in its own section, not among the phones. */
	@Test
	public void contactMailIsNotShownAmongThePhones() {
		// One contact with one phone entry and one work mail entry.
		CustomerSteps.row(server, "customerNewV40", "code", "C3", "name", "王记粮油", "status", "0", "contact_json_content",
				"[{\"name\":\"王五\",\"phone\":[{\"移动电话\":\"13800000003\"}],\"mail\":[{\"工作邮箱\":\"wang@example.cn\"}]}]");
		CustomerSteps.sync("v30_md_customer");
		ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
				new Intent().putExtra("customerCode", "C3")).setup().get();
		((LinearLayout) list.findViewById(R.id.ll_phone)).getChildAt(0).performClick();
		ContactDetailActivity detail = CustomerSteps.open(ContactDetailActivity.class);
		assertTrue(CustomerSteps.texts(detail.findViewById(android.R.id.content)).contains("wang@example.cn"));
		// The mail must appear somewhere in the screen's content but not inside the phone section.
		assertFalse(CustomerSteps.texts(detail.findViewById(R.id.ll_phone)).contains("wang@example.cn"));
	}

	/** The detail screen's related page syncs the contacts (downlink v40SyncCuscontacts) and opens the list. */
	private ContactListActivity contactsOfC1() {
		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent().putExtra("code", "C1")).setup().get();
		LinearLayout contactsRow = (LinearLayout) detail.findViewById(R.id.ll_contacts);
		// The contact count only becomes visible after the contacts sync, so the row is tapped
		// only after that.
		assertTrue(waitFor(() -> detail.findViewById(R.id.tv_contact_sum).getVisibility() == android.view.View.VISIBLE));
		contactsRow.performClick();
		return CustomerSteps.open(ContactListActivity.class);
	}
}
