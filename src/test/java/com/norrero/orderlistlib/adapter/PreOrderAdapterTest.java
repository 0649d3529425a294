/*
 * Checks the labels and action buttons of PreOrderAdapter's rows case by case. Each check builds
 * one PreOrder, renders its row with the flag true, and compares the status text and the visible
 * buttons with the expected ones. Server id, guid and local id decide what kind of order it is,
 * and the source decides whose side it came from.
 */
package com.norrero.orderlistlib.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.PreOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The status rules of the forecast list in the salesman's flavour: an order kept on the app's
 * own server (local id only) shows its status as seen from the salesman's side, and each status
 * offers its own actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PreOrderAdapterTest {

	/**
	 * Source values for an order from the customer's side or from the salesman's side.
	 */
	private static final String CUSTOMER = "云销管家客户";
	private static final String SALESMAN = "云销管家业务员";

	@Test
	public void eachStatusShowsItsLabelAndItsActions() {
		// For example, the order with local id L1, 已提交 from the customer's side, reads 待我确认 and
		// offers 驳回 and 修改.
		check("", "", "L1", "已提交", CUSTOMER, "待我确认", "驳回 修改");
		check("", "", "L2", "已提交", SALESMAN, "待客户确认", "取消");
		check("", "", "L3", "已拒绝", CUSTOMER, "我已驳回", "");
		check("", "", "L4", "已拒绝", SALESMAN, "客户驳回", "修改 取消");
		check("", "", "L5", "已取消", CUSTOMER, "已取消", "");
		check("F1", "", "", "已提交", SALESMAN, "已提交", "撤回 取消");
		check("F2", "", "", "已完成", CUSTOMER, "已完成", "查看进度 重新下单");
		check("", "g1", "", "新建", SALESMAN, "新建", "修改 删除");
	}

	private static void check(String serverId, String guid, String localId, String status, String source,
			String shown, String actions) {
		PreOrder order = new PreOrder();
		order.setForecastOrderId(serverId);
		order.setGuid(guid);
		order.setForecastLocalId(localId);
		order.setStatus(status);
		order.setForecastSource(source);
		order.setAccount("济南禽业");
		order.setOrderDate("2026-12-01 10:00:00");
		List<PreOrder> list = new ArrayList<PreOrder>();
		list.add(order);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The buttons are read in a fixed order and joined by spaces, and only when the button bar
		// is visible; the status/source text labels each failing case.
		View row = new PreOrderAdapter(screen, list, true).getView(0, null, null);
		assertEquals(status + "/" + source, shown, ((TextView) row.findViewById(R.id.status)).getText().toString());
		StringBuilder visible = new StringBuilder();
		if (row.findViewById(R.id.ll_btns).getVisibility() == View.VISIBLE) {
			for (int id : new int[] { R.id.tv_refuse, R.id.tv_withdraw, R.id.tv_edit, R.id.tv_delete, R.id.tv_cancel,
					R.id.tv_check_progress, R.id.tv_reorder, R.id.tv_confirm }) {
				TextView button = (TextView) row.findViewById(id);
				if (button.getVisibility() == View.VISIBLE) {
					visible.append(visible.length() == 0 ? "" : " ").append(button.getText());
				}
			}
		}
		assertEquals(status + "/" + source, actions, visible.toString());
	}
}
