/*
 * Starts the main screen as a logged-out account that has a phone number and login mode 1 set,
 * then taps the tab bar's items. After each tap it checks that the pager's page and the selected
 * tab button have followed.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talnodex.fuda.salemap.R;

/** The main screen opens with its four tabs, and the tab bar switches between them. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest extends AppTestCase {

	@Before
	public void trialAccountLoggedIn() {
		// Clears any earlier login before the account is set, so every run starts from the same
		// state.
		AccountSteps.loggedOut();
		PersistentSharedConfig.AccountInfo.setAccount("13900000005");
		PersistentSharedConfig.LoginConfig.setLoginMode(1);
	}

	@After
	public void leaveLoggedOut() {
		// Logs out again so that later tests in the same process do not inherit this account.
		AccountSteps.loggedOut();
	}

	@Test
	public void tabBarSwitchesBetweenTheFourTabs() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The pager has four pages, opens on page 0, and starts with the report tab selected.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(tab(main, R.id.btn_maintab_report).isSelected());

		main.findViewById(R.id.rl_maintab_more).performClick();
		// The "more" item maps to page 3, and selection moves off the report button.
		assertEquals(3, pager.getCurrentItem());
		assertTrue(tab(main, R.id.btn_maintab_more).isSelected());
		assertFalse(tab(main, R.id.btn_maintab_report).isSelected());

		main.findViewById(R.id.rl_maintab_im).performClick();
		assertEquals(1, pager.getCurrentItem());
		main.findViewById(R.id.rl_maintab_work).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tab(main, R.id.btn_maintab_work).isSelected());
		assertEquals("更多", tab(main, R.id.btn_maintab_more).getText().toString());
	}

	/**
	 * Looks up a tab button by id as a TextView, so that both its selected state and its label can
	 * be asserted.
	 */
	private static TextView tab(MainFragmentActivity main, int id) {
		return (TextView) main.findViewById(id);
	}
}
