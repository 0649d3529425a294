package com.talnodex.activity;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talnodex.dao.CalendarItem;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.widget.CalendarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talnodex.fuda.salemap.R;

@RunWith(RobolectricTestRunner.class)
public class ScratchVisitTest extends AppTestCase {
	@Test
	public void calendarDialog() throws Exception {
		VisitSteps.loggedIn(server);
		VisitSteps.customer(server, "1", "C1", "张记粮油", 39.91288, 116.41082);
		JsonObject route = new JsonObject();
		route.addProperty("id", "R1"); route.addProperty("code", "R1"); route.addProperty("name", "城东线");
		route.addProperty("customerCodes", "C1"); route.addProperty("actionType", "1");
		server.store().addRow("v40SyncVisitRoute", VisitSteps.PHONE, route);
		VisitSteps.sync("v30_md_customer", "ixnofen_route");
		PlanRouteActivity routes = Robolectric.buildActivity(PlanRouteActivity.class).setup().get();
		ListView list = (ListView) routes.findViewById(R.id.list_route);
		waitFor(() -> list.getAdapter().getCount() == 1);
		VisitSteps.row(list, "城东线").findViewById(R.id.btn_addplan).performClick();
		CalendarDialog dialog = VisitSteps.open(CalendarDialog.class);
		java.util.List<GridView> grids = new java.util.ArrayList<>(); all(dialog.findViewById(R.id.viewpager), grids);
		System.out.println("GRIDS " + grids.size());
		GridView grid = grids.get(1);
		System.out.println("GRID " + grid + " " + (grid == null ? 0 : grid.getChildCount()));
		String tomorrow = String.valueOf(VisitSteps.day(1));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			CalendarItem it = (CalendarItem) grid.getAdapter().getItem(i);
			if (com.talnodex.util.DateTool.getOneDayMillisecond(it.getDate().getYear() + 1900, it.getDate().getMonth(), it.getDate().getDate()).equals(tomorrow)) {
				System.out.println("HIT " + i + " add=" + it.isAddEvent() + " sel=" + it.isSelect());
				grid.performItemClick(grid.getChildAt(i), i, i);
				System.out.println("AFTER sel=" + it.isSelect());
			}
		}
		java.lang.reflect.Field f = CalendarDialog.class.getDeclaredField("dateTimeList"); f.setAccessible(true);
		System.out.println("DATES " + f.get(dialog));
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(waitFor(() -> server.store().rows("v40SyncVisitPlan", VisitSteps.PHONE, 0).size() == 1));
		System.out.println("PLANS " + server.store().rows("v40SyncVisitPlan", VisitSteps.PHONE, 0));
	}

	private static void all(View v, java.util.List<GridView> out) {
		if (v instanceof GridView) out.add((GridView) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
	}
	private static GridView find(View v) {
		if (v instanceof GridView && ((GridView) v).getChildCount() > 0) return (GridView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { GridView g = find(((ViewGroup) v).getChildAt(i)); if (g != null) return g; }
		return null;
	}
}
