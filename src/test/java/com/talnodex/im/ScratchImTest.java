package com.talnodex.im;

import com.talnodex.activity.MainFragmentActivity;
import com.talnodex.start.AppTour;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.talnodex.fuda.salemap.R;

@RunWith(RobolectricTestRunner.class)
public class ScratchImTest extends AppTestCase {
	@Test
	public void tour() throws Exception {
		MessagesSteps.freshImStore();
		AccountSteps.loggedOut();
		MessagesSteps.colleague(server, "13700000001", "张三");
		MessagesSteps.colleague(server, "13700000002", "李四");
		MainFragmentActivity main = MessagesSteps.loggedIn(server, "13700000001");
		main.findViewById(R.id.rl_maintab_im).performClick();
		waitFor(() -> false);
		System.out.println("== main");
		dump(main.getWindow().getDecorView(), "");
	}

	static void dump(android.view.View view, String indent) {
		if (view.getVisibility() != android.view.View.VISIBLE) return;
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof android.widget.TextView ? " '" + ((android.widget.TextView) view).getText() + "'" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
		}
	}
}
