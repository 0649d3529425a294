package com.talnodex.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.talnodex.activity.ProductListActivity;
import com.talnodex.dao.Product;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.talnodex.fuda.salemap.R;

/** Job 7: the product picker lists the synced products, narrows them by search and returns the one picked. */
@RunWith(RobolectricTestRunner.class)
public class ProductPickerTest extends AppTestCase {

	@Test
	public void searchAndPickReturnsTheProduct() throws Exception {
		CustomerSteps.loggedIn(server);
		CustomerSteps.row(server, "productV302", "id", "1", "code", "P001", "name", "玉米种子", "name_py", "yumi",
				"supply_price", "12");
		CustomerSteps.row(server, "productV302", "id", "2", "code", "P002", "name", "猪饲料", "name_py", "zhusiliao",
				"supply_price", "80");
		CustomerSteps.sync("v30_md_product");

		ProductListActivity picker = Robolectric.buildActivity(ProductListActivity.class).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.listview);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		((EditText) picker.findViewById(R.id.customer_search)).setText("饲料");
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		assertEquals(3, Shadows.shadowOf(picker).getResultCode());
		Product picked = Shadows.shadowOf(picker).getResultIntent().getParcelableExtra("key");
		assertEquals("P002", picked.getCode());
		assertEquals("猪饲料", picked.getName());
		assertTrue(picker.isFinishing());
	}
}
