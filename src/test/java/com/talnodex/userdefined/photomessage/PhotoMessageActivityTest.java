/*
 * Checks that a photo taken for a customer is uploaded with its category and description. After
 * login with shipped data, a customer is written locally. The module "54" screen is opened and the
 * customer is chosen through its autocomplete field. The first photo slot of the door-head row is
 * clicked, a photo is taken and the row's description is typed. After submitting and confirming,
 * the test polls the server's uplinks for the photograph entry. It checks the JSON body's customer
 * code and file fields, and that the stored file has the photo's length.
 */
package com.talnodex.userdefined.photomessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnodex.config.ClassManager;
import com.talnodex.convertible.FormSteps;
import com.talnodex.standin.server.ShippedData;
import com.talnodex.standin.server.Store;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.util.db.DbOperator;
import com.talnodex.workinfo.CircleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talnodex.fuda.salemap.R;

import java.io.File;

/**
 * Photo messages (module 54): a photo of the enterprise's category, taken for a chosen
 * customer, is uploaded with its description (uplink type photograph).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMessageActivityTest extends AppTestCase {

	/**
	 * The phone number the test logs in with.
	 */
	private static final String USER = "13900000741";

	@Test
	public void photoOfACustomerIsUploadedWithItsCategory() throws Exception {
		// the enterprise's photo categories come with the login answer
		ShippedData.given(server);
		CircleSteps.loggedIn(server, USER, true);
		ContentValues customer = new ContentValues();
		customer.put("code", "C0009");
		customer.put("name", "南关副食店");
		customer.put("status", "0");
		// Inserted locally so that the autocomplete field can suggest this customer.
		DbOperator.getInstance(RuntimeEnvironment.getApplication()).insertSql("v30_md_customer", null, customer);

		@SuppressWarnings("unchecked")
		Class<? extends Activity> module = (Class<? extends Activity>) ClassManager.getExeClass("54");
		Activity screen = Robolectric.buildActivity(module).setup().get();
		AutoCompleteTextView poi = (AutoCompleteTextView) screen.findViewById(R.id.photo_message_point_name);
		// The partial name filters the suggestions. The item listener is then called directly with
		// position 0 and null parent and view, standing for a tap on the first suggestion.
		poi.setText("南关");
		// the user picks the first suggestion
		poi.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Sets the field to the full name, as a picked suggestion would leave it.
		poi.setText("南关副食店");

		// Finds the view showing the category label, anywhere in the window, and takes its parent
		// as that category's row. The photo slot and description are looked up inside this row so
		// both go to that category.
		LinearLayout row = (LinearLayout) CircleSteps.find(screen.getWindow().getDecorView(), "门头").getParent();
		((LinearLayout) row.findViewById(R.id.pic_list)).getChildAt(0).performClick();
		// Keeps the file so its length can be compared with the uploaded copy.
		File photo = CircleSteps.takePhoto(screen, "door.jpg");
		((EditText) row.findViewById(R.id.edit_photo_info)).setText("新装修的门头");
		screen.findViewById(R.id.top_right_text).performClick();
		FormSteps.confirm(FormSteps.alert());
		// Compares with the app's own success string resource, so the check follows its wording.
		assertEquals(screen.getString(R.string.alert_dialog_msg_success), FormSteps.message(FormSteps.alert()));

		// The upload runs asynchronously, so this polls until a photograph uplink has been
		// recorded.
		assertTrue("photo uploaded", waitFor(() -> uplink() != null));
		Store.Uplink up = uplink();
		JsonObject data = JsonParser.parseString(up.body).getAsJsonObject().getAsJsonObject("data");
		assertEquals("C0009", data.get("customer_code").getAsString());
		JsonObject file = data.getAsJsonArray("files").get(0).getAsJsonObject();
		assertEquals("1", file.get("category").getAsString());
		assertEquals("新装修的门头", file.get("description").getAsString());
		// Exactly one file was sent. Its stored path ends with the photo's file name, and its byte
		// count equals the local file's, so the whole photo arrived.
		assertEquals(1, up.files.size());
		assertTrue(up.files.get(0).endsWith("/door.jpg"));
		assertEquals(photo.length(), server.store().files.get(up.files.get(0)).length);
	}

	/**
	 * Returns the first uplink of type photograph, or null while none has been recorded yet.
	 * waitFor calls it on every poll.
	 */
	private Store.Uplink uplink() {
		for (Store.Uplink up : server.store().uplinks) {
			if ("photograph".equals(up.type)) {
				return up;
			}
		}
		return null;
	}
}
