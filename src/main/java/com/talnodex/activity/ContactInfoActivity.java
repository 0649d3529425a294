/*
 * Shows one IM contact's profile, identified by the im_contact_id extra. It draws first from the
 * in-memory friend map and then, outside demo mode, from a server reply that also refreshes that
 * map. initView reads the id, chooses a default avatar, renders whatever friend is cached and
 * registers this activity as the click listener for six views. initData needs that id and calls
 * fetchIMFriendInfo, whose handler routes the HTTP result through an ISync callback onto the UI
 * thread, where initIMFriendInfo renders it again. Clicks open the dialer, an image viewer, a
 * personal page, chat or an outgoing voice call.
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.VoiceCallActivity;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.im.dao.IMFriend;
import com.talnodex.log.HLog;
import com.talnodex.sync.ISync;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.ImTools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.http.Header;

/**
 * 显示联系人信息
 */
public class ContactInfoActivity extends BaseActivity implements
		View.OnClickListener
{

	// 环信联系人ID
	public static final String IMCONTACT_ID_KEY = "im_contact_id";

	/**
	 * Views bound in initView; initIMFriendInfo overwrites the profile ones each time a friend
	 * record arrives.
	 */
	private ImageView mHeadImageView;
	private TextView mContactName;
	private TextView mDepartment;
	private TextView mPosition;
	private TextView mTelePhone;
	private TextView mMail;
	private RelativeLayout mPersonalIMWorkLayout;
	private Button mSendMsgBtn;
	private Button mSendVideoBtn;
	private TextView mActivityTitle;
	private TextView mBackTextView;
	private TextView mRightText;
	/**
	 * Avatar resource chosen from the contact id. It serves as the placeholder, empty-URL and
	 * failure image, and is passed to ImageActivity as its fallback.
	 */
	private int defaultHeadRes;
	private DisplayImageOptions mOptions;
	/**
	 * Login id from the intent. It is the friend-map key, the server lookup key and the chat and
	 * call target.
	 */
	private String mContactId;
	private RelativeLayout mTelLayout = null;
	private ImageView mPhoneIcon;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		createIng();
	}

	@Override
	public void initData()
	{
		// In demo mode no request is made, so only the cached friend, if any, is shown.
		if (!Config.isDemo())
		{
		    // 真实环境
			fetchIMFriendInfo(mContactId);
		}
	}


	@Override
	public void initView()
	{
		mBackTextView = (TextView) findViewById(R.id.top_left_text);
		mBackTextView.setText("返回");

		mActivityTitle = (TextView) findViewById(R.id.top_activity_name);
		mActivityTitle.setText("个人信息");

		mRightText = (TextView) findViewById(R.id.top_right_text);
		mRightText.setVisibility(View.GONE);

		mHeadImageView = (ImageView) findViewById(R.id.head_img);
		mContactName = (TextView) findViewById(R.id.contact_name);
		mDepartment = (TextView) findViewById(R.id.department);
		mPosition = (TextView) findViewById(R.id.position);
		mTelePhone = (TextView) findViewById(R.id.phone);
		mPhoneIcon = (ImageView)findViewById(R.id.phone_icon);
		mPersonalIMWorkLayout = (RelativeLayout) findViewById(R.id.personal_work_ring_layout);
		mMail = (TextView) findViewById(R.id.mail);
		mSendMsgBtn = (Button) findViewById(R.id.send_msg_btn);
		mSendVideoBtn = (Button) findViewById(R.id.send_voice_call_btn);
		mTelLayout = (RelativeLayout) findViewById(R.id.tel_layout);
		mContactId = getIntent().getStringExtra(IMCONTACT_ID_KEY);

		// Picks one of six defaults by the remainder of the id's identifier; for example,
		// identifier 14 gives 14 % 6 = 2, so default_heads[2].
		defaultHeadRes = ImTools.default_heads[ImTools
				.getIdentifier(mContactId) % 6];
		// Rounded corners of radius 10, cached in memory and on disk, and decoded as RGB_565,
		// which uses two bytes per pixel and no alpha.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultHeadRes)
				.showImageForEmptyUri(defaultHeadRes)
				.showImageOnFail(defaultHeadRes)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();

		// A cache miss gives null, and initIMFriendInfo then leaves the views at their layout
		// defaults until the server reply arrives.
		IMFriend friend = SOSApplication.getInstance().getFriendMap()
				.get(mContactId);
		initIMFriendInfo(friend);

		setOnClickListener();
	}

	private void initIMFriendInfo(IMFriend friend)
	{
		if (friend != null)
		{
			mContactName.setText(friend.getName());
			mDepartment.setText(friend.getDepartment());
			mPosition.setText(friend.getPosition());
			mMail.setText(friend.getEmail());
			mTelePhone.setText(friend.getTelephone());
			// Without a number the phone icon is hidden, though the tel_layout row stays
			// clickable.
			if (TextUtils.isEmpty(friend.getTelephone()))
			{
			    mPhoneIcon.setVisibility(View.GONE);
			}
			// The stored head path is turned into a URL by SplashUtils before loading; mOptions
			// supplies the per-contact placeholder.
			SOSApplication.getGlobalImageLoader().displayImage(
					SplashUtils.getImageUrl(friend.getHeadUrl()), mHeadImageView,
					mOptions);

		}
	}

	@Override
	public int getLayout()
	{
		return R.layout.contact_detail;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_left_text:
			finish();
			break;
		case R.id.head_img:
			// The head URL comes from the DAO rather than the in-memory map, for the full-size
			// viewer.
			IMFriend friend = new IMFriend.IMFriendDao(this).getFriendByLoginId(mContactId);
			String img_url = friend.getHeadUrl();
			Intent intent = new Intent(this,
					ImageActivity.class);
			intent.putExtra("img_url", img_url);
			intent.putExtra("default_img", defaultHeadRes);
			startActivity(intent);
			break;
		case R.id.tel_layout:
			// Dials whatever number is currently displayed, so it reflects the latest render.
			Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTelePhone.getText().toString()));
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
			break;
		case R.id.personal_work_ring_layout:
			jump2Personal(mContactId);
			break;
		case R.id.send_msg_btn:
			Intent iMsg = new Intent(this, ChatActivity.class);
			iMsg.putExtra("userId", mContactId);
			iMsg.putExtra("nick", mContactName.getText().toString());
			startActivity(iMsg);
			break;
		case R.id.send_voice_call_btn:
			Intent intent3 = new Intent(this, VoiceCallActivity.class);
			intent3.putExtra("username", mContactId);
			// false marks the call as outgoing.
			intent3.putExtra("isComingCall", false);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	private void setOnClickListener()
	{
		// Each of these six views routes to onClick, which dispatches by view id; any other id is
		// ignored.
		mBackTextView.setOnClickListener(this);
		mSendMsgBtn.setOnClickListener(this);
		mSendVideoBtn.setOnClickListener(this);
		mTelLayout.setOnClickListener(this);
		mPersonalIMWorkLayout.setOnClickListener(this);
		mHeadImageView.setOnClickListener(this);
	}

	private void jump2Personal(String userId)
	{
		Intent intent = new Intent(this, IMWorkPersonalActivity.class);
		intent.putExtra("intent_user_id", userId);
		startActivity(intent);
	}


	/**
	 * 根据登陆名获取个人信息
	 */
	public RequestHandle fetchIMFriendInfo(String loginId)
	{
		AsyncHttpClient httpClient = SOSApplication.getGlobalImHttpClient();
		RequestHandle post = null;

		try
		{
			// The request is a single form field, userImReqStr, holding {"loginId":...,
			// "entCode":...} as JSON text.
			JSONObject json = new JSONObject();
			json.put("loginId", loginId);
			json.put("entCode",
					PersistentSharedConfig.AccountInfo.getEntCode());

			HLog.i("Test", "fetchIMFriendInfo request: userImReqStr="
					+ json.toString());
			RequestParams requestParams = new RequestParams("userImReqStr",
					json.toString());
			post = httpClient.post(context, Config.getImFriendUrl(), requestParams,
					new IMFriendResponseHandler(new ISync()
					{

						@Override
						public void SyncResult(final boolean isSucess,
								final String responseString)
						{
							// All view and cache work is posted through runOnUiThread, so it lands
							// on the main thread whichever thread calls SyncResult.
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									HLog.i("Test",
											"fetchIMFriendInfo SyncResult: isSuccess="
													+ isSucess);
									if (isSucess)
									{
										try
										{
											JSONObject json = new JSONObject(
													responseString);
											// saveFriendJson stores the reply and returns a
											// friend, or null. Only a non-null friend updates the
											// map, keyed by its own login id, and re-renders the
											// screen.
											IMFriend friend = new IMFriend.IMFriendDao(
													context)
													.saveFriendJson(json);
											if (friend != null)
											{
												SOSApplication.getInstance().getFriendMap()
														.put(friend.getLoginId(), friend);
												HLog.i("IM", "save friend: "
														+ responseString + " success");
												initIMFriendInfo(friend);
											} 
											else
											{
												HLog.i("IM", "save friend: "
														+ responseString + " fail");
											}
										}
										catch (Exception e)
										{
											HLog.i("IM", "SyncResult: "
													+ responseString + " fail");
										}
									} 
								}
							});
						}
					}));
		} catch (JSONException e)
		{
			HLog.i("Test",
					"fetchIMFriendInfo exception: "
							+ Log.getStackTraceString(e));
		}
		// null when building the request JSON failed, otherwise the handle of the request in
		// flight.
		return post;
	}

	/**
	 * Turns the two HTTP callbacks into one ISync result: failure reports false with the response
	 * body, and success reports true with it. A null ISync makes it only log.
	 */
	private final class IMFriendResponseHandler extends
			TalnodexHttpResponseHandler
	{
		private ISync iSync = null;

		public IMFriendResponseHandler(ISync sync)
		{
			this.iSync = sync;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable)
		{
			HLog.i("Test", "fetchIMFriendInfo fail: "+responseString+", " + statusCode);
			if (iSync != null)
			{
				iSync.SyncResult(false, responseString);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString)
		{
			try
			{
				HLog.i("Test", "fetchIMFriendInfo: "+ responseString);
				if (iSync != null)
				{
					iSync.SyncResult(true, responseString);
				}
			} catch (Exception e)
			{
				// If delivering the success result throws, the same listener is called again with
				// false and the exception message.
				HLog.i("Test", "fetchIMFriendInfo exception: " + Log.getStackTraceString(e));
				e.printStackTrace();
				if (iSync != null)
				{
					iSync.SyncResult(false, e.getMessage());
				}
			}
		}
	};
}
