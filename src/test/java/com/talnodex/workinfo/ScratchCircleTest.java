package com.talnodex.workinfo;

import android.app.Activity;
import android.content.Intent;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.convertible.FormSteps;
import com.talnodex.server.WorkConfig;
import com.talnodex.testsupport.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchCircleTest extends AppTestCase {

	@Test
	public void openAll() throws Exception {
		WorkConfig.signedIn("13900000070");
		PersistentSharedConfig.AccountInfo.setImLoginId("13900000070");
		PersistentSharedConfig.AccountInfo.setEntCode("E1");
		FormSteps.freshDatabases();
		String[] names = {
			"com.talnodex.activity.IMWorkActivity",
			"com.talnodex.activity.IMWorkSendMessageActivity",
			"com.talnodex.activity.IMWorkPersonalActivity",
			"com.talnodex.activity.IMWorkCardDetialActivity",
			"com.talnodex.workinfo.activity.WorkCircleListActivity",
			"com.talnodex.workinfo.activity.WorkInfoDetailActivity",
			"com.talnodex.userdefined.notice.NoticeActivity",
			"com.talnodex.userdefined.warings.tab.WaringTabActivity",
			"com.talnodex.userdefined.warings.WaringReceiverActivity",
			"com.talnodex.userdefined.warings.WaringListActivity",
			"com.talnodex.userdefined.warings.IssueWaringActivity",
			"com.talnodex.userdefined.warings.WaringRangeActivity",
			"com.talnodex.userdefined.warings.ReceiveActivity",
			"com.talnodex.userdefined.warings.WaringLocationActivity",
			"com.talnodex.userdefined.warings.WaringLocationReplyActivity",
			"com.talnodex.userdefined.warings.WaringCheckReplyActivity",
			"com.talnodex.activity.GrayChatActivity",
			"com.talnodex.userdefined.photomessage.PhotoMessageActivity",
			"com.talnodex.userdefined.promotion.apply.PromotionsActivity",
			"com.talnodex.userdefined.promotion.execute.SalesExecutiveActivity",
			"com.talnodex.userdefined.workdaily.WorkDailyActivity",
			"com.talnodex.userdefined.workdaily.FilterDiaryActivity",
			"com.talnodex.userdefined.order.OrderManagerActivity",
		};
		for (String n : names) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(n);
				Robolectric.buildActivity(c, new Intent()).setup();
				waitFor(() -> false);
				System.out.println("SCRATCH OK " + n);
			} catch (Throwable t) {
				System.out.println("SCRATCH FAIL " + n + " " + t);
				Throwable c = t;
				while (c.getCause() != null) c = c.getCause();
				StackTraceElement[] st = c.getStackTrace();
				for (int i = 0; i < Math.min(8, st.length); i++) System.out.println("   at " + st[i]);
				if (c != t) System.out.println("   root " + c);
			}
		}
	}
}
