/*
 * Robolectric tests of the work circle opened from the messages tab. Posts are seeded by sending
 * straight to the server's circle endpoint, and UI actions are checked against the server's
 * "circle" store, where each post keeps its likes and comments in an innerMessage array. The post
 * editor is started for a result by a long press and built by hand; its result is then handed back
 * to the feed with receiveResult. Helpers find a post's comments by id, the latest pop-up, and the
 * feed row that currently shows a text.
 */
package com.talnodex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.testsupport.AppTestCase;
import com.talnodex.user.AccountSteps;
import com.talnodex.widget.ptrListview.PtrFrameLayout;
import com.talnodex.workinfo.CircleSteps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.talnodex.fuda.salemap.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/**
 * The work circle (from the messages tab): the feed shows a colleague's post from the
 * server; a like and a comment on it, and a new post with a photo, reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class IMWorkActivityTest extends AppTestCase {

	/**
	 * The logged-in user, who likes, comments and posts.
	 */
	private static final String ME = "13900000711";
	/**
	 * Author of the seeded posts; registered first so the server knows the account.
	 */
	private static final String COLLEAGUE = "13900000712";

	@Test
	public void feedLikeCommentAndPostWithPhoto() throws Exception {
		AccountSteps.register(server, COLLEAGUE, "secret2");
		// Logs in ME against the server; the third flag is passed as true in every test here.
		CircleSteps.loggedIn(server, ME, true);
		// Posting as the colleague with an explicit id c1 lets comments() find this post's likes
		// and comments by that id.
		CircleSteps.post(server, "im/sendCircleMessage.do", "userImReqStr", new JSONObject().put("loginId", COLLEAGUE)
				.put("entCode", PersistentSharedConfig.AccountInfo.getEntCode()).put("text", "新客户签约了").put("id", "c1"));

		IMWorkActivity circle = openCircle();
		ListView feed = (ListView) circle.findViewById(R.id.lv_im_work_info);
		// The post comes from the server, so the feed is polled until a row shows its text.
		assertTrue("colleague's post shown", waitFor(() -> row(feed, "新客户签约了") != null));

		// like, then comment, through the post's comment button and its pop-up
		row(feed, "新客户签约了").findViewById(R.id.btn_comment).performClick();
		pop().getContentView().findViewById(R.id.btn_pop_comment_fabulous).performClick();
		// A like is kept as the post's first innerMessage entry, with type "1" and the liker's
		// login_id.
		assertTrue("like kept", waitFor(() -> comments("c1").size() == 1));
		assertEquals("1", comments("c1").get(0).getAsJsonObject().get("type").getAsString());
		assertEquals(ME, comments("c1").get(0).getAsJsonObject().get("login_id").getAsString());

		// The row is looked up again, since the list may have rebound its child views after the
		// like.
		row(feed, "新客户签约了").findViewById(R.id.btn_comment).performClick();
		pop().getContentView().findViewById(R.id.btn_pop_comment_comment).performClick();
		EditText input = (EditText) circle.findViewById(R.id.et_im_work_comment);
		// Setting the focus lets the send action find the input through the activity's focused
		// view.
		Shadows.shadowOf(circle).setCurrentFocus(input); // Robolectric does not track the focused view itself
		input.setText("恭喜");
		circle.findViewById(R.id.btn_im_work_send).performClick();
		// The comment is the second innerMessage entry, after the like.
		assertTrue("comment kept", waitFor(() -> comments("c1").size() == 2));
		assertEquals("恭喜", comments("c1").get(1).getAsJsonObject().get("comment").getAsString());

		// a new post with text and a photo (long press on the camera button: text first)
		circle.findViewById(R.id.top_right).performLongClick();
		// The started intent is kept so the editor's result can be delivered back with the same
		// intent and request code.
		ShadowActivity.IntentForResult send = Shadows.shadowOf(circle).getNextStartedActivityForResult();
		IMWorkSendMessageActivity editor = Robolectric.buildActivity(IMWorkSendMessageActivity.class, send.intent).setup().get();
		((EditText) editor.findViewById(R.id.et_msg)).setText("今天拜访了三家门店");
		GridView photos = (GridView) editor.findViewById(R.id.grid_photo);
		// In an empty grid, cell 0 is the add-photo cell; clicking it opens the dialog whose
		// take-photo button starts the camera.
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		// Returns the local file behind the photo, which is used below to compare the uploaded
		// bytes.
		File photo = CircleSteps.takePhoto(editor, "shop.jpg");
		editor.findViewById(R.id.top_right_text).performClick();

		// Two circle rows: the colleague's seeded post and the new one.
		assertTrue("post kept", waitFor(() -> server.store().rows("circle", null, 0).size() == 2));
		// The new post is second in the store, after the seeded one.
		JsonObject mine = server.store().rows("circle", null, 0).get(1).getAsJsonObject();
		assertEquals(ME, mine.get("login_id").getAsString());
		assertEquals("今天拜访了三家门店", mine.get("text").getAsString());
		// The images field holds a path on the server, so it is joined to the server's host to
		// fetch the file.
		String image = mine.get("images").getAsString();
		assertTrue(image, image.endsWith("/shop.jpg"));
		// The downloaded bytes must equal the local photo, which proves the upload kept the file
		// intact.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), new URL("http://" + server.getHost() + image).openStream().readAllBytes());

		// back in the feed the new post is on top
		Shadows.shadowOf(circle).receiveResult(send.intent, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
		assertTrue("own post shown", waitFor(() -> row(feed, "今天拜访了三家门店") != null));
	}

	/** A photo deleted in the viewer stays deleted when the viewer is recreated (e.g. turned) before Back. */
	@Test
	public void photoDeletedInTheViewerLeavesThePostAfterTheViewerIsRecreated() throws Exception {
		// No colleague is needed, since only the editor and the photo viewer are used.
		CircleSteps.loggedIn(server, ME, true);
		IMWorkActivity circle = openCircle();
		circle.findViewById(R.id.top_right).performLongClick();
		IMWorkSendMessageActivity editor = Robolectric.buildActivity(IMWorkSendMessageActivity.class,
				Shadows.shadowOf(circle).getNextStartedActivityForResult().intent).setup().get();
		GridView photos = (GridView) editor.findViewById(R.id.grid_photo);
		for (String name : new String[] {"a.jpg", "b.jpg"}) {
			// The add cell is always last, so its position moves up by one after each photo: 0 for
			// the first, 1 for the second.
			int add = photos.getAdapter().getCount() - 1;
			photos.performItemClick(photos.getAdapter().getView(add, null, photos), add, add);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
			CircleSteps.takePhoto(editor, name);
		}
		// Two photos plus the add cell give 3 cells.
		assertEquals(3, photos.getAdapter().getCount());

		// Clicking a photo, not the add cell, starts the viewer for a result.
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		ShadowActivity.IntentForResult view = Shadows.shadowOf(editor).getNextStartedActivityForResult();
		ActivityController<ImagePagerActivity> viewer = Robolectric.buildActivity(ImagePagerActivity.class, view.intent).setup();
		viewer.get().findViewById(R.id.btn_image_detail_delete).performClick();
		// Recreating between delete and Back checks that the deletion survives a new viewer
		// instance, since the result comes from that instance.
		viewer.recreate();
		viewer.get().findViewById(R.id.btn_image_detail_back).performClick();
		// The viewer answers with INTENT_CAMERA_DETAIL as its result code, not RESULT_OK, and the
		// editor is fed that code.
		Shadows.shadowOf(editor).receiveResult(view.intent, ImagePagerActivity.INTENT_CAMERA_DETAIL, Shadows.shadowOf(viewer.get()).getResultIntent());
		// One photo left plus the add cell.
		assertEquals(2, photos.getAdapter().getCount());
	}

	@Test
	public void colleaguesPostMadeBeforeOwnPostIsFetchedByRefresh() throws Exception {
		AccountSteps.register(server, COLLEAGUE, "secret2");
		CircleSteps.loggedIn(server, ME, true);
		CircleSteps.post(server, "im/sendCircleMessage.do", "userImReqStr", new JSONObject().put("loginId", COLLEAGUE)
				.put("entCode", PersistentSharedConfig.AccountInfo.getEntCode()).put("text", "新客户签约了").put("id", "c1"));
		IMWorkActivity circle = openCircle();
		ListView feed = (ListView) circle.findViewById(R.id.lv_im_work_info);
		assertTrue(waitFor(() -> row(feed, "新客户签约了") != null));

		// the colleague posts again, then I post
		CircleSteps.post(server, "im/sendCircleMessage.do", "userImReqStr", new JSONObject().put("loginId", COLLEAGUE)
				.put("entCode", PersistentSharedConfig.AccountInfo.getEntCode()).put("text", "下午三点开会").put("id", "c2"));
		circle.findViewById(R.id.top_right).performLongClick();
		ShadowActivity.IntentForResult send = Shadows.shadowOf(circle).getNextStartedActivityForResult();
		IMWorkSendMessageActivity editor = Robolectric.buildActivity(IMWorkSendMessageActivity.class, send.intent).setup().get();
		((EditText) editor.findViewById(R.id.et_msg)).setText("今天拜访了三家门店");
		editor.findViewById(R.id.top_right_text).performClick();
		// Three rows: the colleague's two posts and the user's own.
		assertTrue("post kept", waitFor(() -> server.store().rows("circle", null, 0).size() == 3));
		Shadows.shadowOf(circle).receiveResult(send.intent, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
		assertTrue("own post shown", waitFor(() -> row(feed, "今天拜访了三家门店") != null));

		// pulling the feed down brings the colleague's second post
		((PtrFrameLayout) circle.findViewById(R.id.ptr_im_work_info)).startOnRefresh();
		assertTrue("colleague's second post shown", waitFor(() -> row(feed, "下午三点开会") != null));
	}

	/** The messages tab leads to the work circle. */
	private IMWorkActivity openCircle() {
		// The main screen is built first so the messages tab and its work-circle entry exist.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.rl_maintab_im).performClick();
		// The work-circle entry is polled for, because the tab's content is added after the tab
		// click.
		assertTrue(waitFor(() -> main.findViewById(R.id.workcircle_layout) != null));
		main.findViewById(R.id.workcircle_layout).performClick();
		// The circle screen is built from the intent the entry's click started.
		return Robolectric.buildActivity(IMWorkActivity.class, AccountSteps.started(IMWorkActivity.class)).setup().get();
	}

	private JsonArray comments(String postId) {
		// Scans every stored post and returns the innerMessage array of the one whose id matches.
		for (JsonElement e : server.store().rows("circle", null, 0)) {
			if (postId.equals(e.getAsJsonObject().get("id").getAsString())) {
				return e.getAsJsonObject().getAsJsonArray("innerMessage");
			}
		}
		// An unknown id gives an empty array, so size checks keep polling instead of failing on
		// null.
		return new JsonArray();
	}

	private static PopupWindow pop() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The feed row on screen that shows this text. */
	private static View row(ListView feed, String text) {
		// Only rows currently laid out as children are searched; a post scrolled out of view gives
		// null.
		for (int i = 0; i < feed.getChildCount(); i++) {
			if (CircleSteps.find(feed.getChildAt(i), text) != null) {
				return feed.getChildAt(i);
			}
		}
		return null;
	}
}
