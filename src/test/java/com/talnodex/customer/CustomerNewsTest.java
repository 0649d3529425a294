/*
 * Logs in a trial account, puts one customer and two news items on the server, and points the
 * JVM's HTTP proxy at the server's port. It then opens the customer detail by code, taps news, and
 * expects the matching item listed and the other one absent.
 */
package com.talnodex.customer;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.talnodex.activity.CustomerDetailActivity;
import com.talnodex.activity.CustomerNewsActivity;
import com.talnodex.testsupport.AppTestCase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talnodex.fuda.salemap.R;

/**
 * The customer's news come from a web search by its name; the stand-in server answers
 * that search (the JVM's HTTP proxy points at it) from the news it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerNewsTest extends AppTestCase {

	@After
	public void noProxy() {
		// Both proxy properties are JVM-wide, so clearing them keeps later tests in the same JVM
		// from sending HTTP to this server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void newsOfTheCustomerAreListed() throws Exception {
		CustomerSteps.loggedIn(server);
		CustomerSteps.customer(server, "C1", "张记粮油");
		CustomerSteps.row(server, "searchNews", "title", "张记粮油新店开业", "from", "济南日报", "url", "http://news.example/1",
				"content", "张记粮油在历下区开了第二家店");
		// This item's title and content lack the customer's name, so the search must not return
		// it.
		CustomerSteps.row(server, "searchNews", "title", "别家新闻", "from", "济南日报", "url", "http://news.example/2",
				"content", "与该客户无关");
		CustomerSteps.sync("v30_md_customer");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		CustomerDetailActivity detail = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent().putExtra("code", "C1")).setup().get();
		detail.findViewById(R.id.ll_news).performClick();
		CustomerNewsActivity news = CustomerSteps.open(CustomerNewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.news_listview);
		// At least one row is enough; the next checks read row 0 and the whole list text.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1));
		String row = CustomerSteps.texts(list.getAdapter().getView(0, null, list));
		assertTrue(row, row.contains("张记粮油新店开业") && row.contains("济南日报"));
		assertTrue(!CustomerSteps.texts(list).contains("别家新闻"));
	}
}
