/*
 * Shows a welcome screen as a vertical pager of four fragments, then reveals either the
 * register/login row or a confirm button depending on the isLogin extra. While the user drags from
 * the third page to the fourth, onPageScrolled fades out the animated iv_wel_pass and fades in
 * that control. The buttons stay unclickable until the fourth page is reached. onCreate's order
 * matters: fetchIntent must set isLogin before initView picks which control to show. A separate
 * button opens a dialog that switches the server host; its last entry opens a text dialog that
 * sets a full URL instead.
 */
package com.talnodex.userdefined.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.config.GlobalConstant;
import com.talnodex.config.sharedconfig.CommonConfig;
import com.talnodex.log.HLog;
import com.talnodex.user.LogoutUtil;
import com.talnodex.user.login.LoginActivity;
import com.talnodex.user.register.GetVerifyCodeActivity;
import com.talnodex.userdefined.about.AboutActivity;
import com.talnodex.widget.VerticalViewPager;

import java.util.ArrayList;

/**
 * 启动页/欢迎页界面
 * 
 */

public class MainWelcomeActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private VerticalViewPager pager_content;
	private LinearLayout ll_log;
	private ImageView iv_wel_pass;
	private Button btn_wel_regist;
	private Button btn_wel_login;
	private Button btn_wel_confirm;
	private Button btn_url_modify;

	private AnimationDrawable welPassAnim;
	private ArrayList<Fragment> list;

	/**
	 * Chooses between ll_log (register/login) and btn_wel_confirm everywhere the two are shown or
	 * faded.
	 */
	private boolean isLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom_main);
		fetchIntent();
		initView();
		registListener();
		initFragment();
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		isLogin = intent.getBooleanExtra("isLogin", false);

		// The kick-out runs only when isLogin is true and TYPE equals the logout mode; a missing
		// TYPE reads as 0.
		if (isLogin) {
			int type = intent.getIntExtra("TYPE", 0);
			HLog.i("Test", "login start type: " + type);

			if (type == GlobalConstant.WELCOME_ACTIVITY_LOGOUT_MODE) {
				String msg = intent.getStringExtra("MSG");
				HLog.i("Test", "to kick out: " + msg);
				LogoutUtil.kickOut(MainWelcomeActivity.this, msg);
			}
		}
	}

	private void initView() {

		pager_content = (VerticalViewPager) findViewById(R.id.pager_content);
		ll_log = (LinearLayout) findViewById(R.id.ll_log);
		btn_wel_regist = (Button) findViewById(R.id.btn_wel_regist);
		btn_wel_login = (Button) findViewById(R.id.btn_wel_login);
		btn_wel_confirm = (Button) findViewById(R.id.btn_wel_confirm);
		
		btn_url_modify = (Button) findViewById(R.id.btn_url_modify);
		
		// The chosen control is made visible but fully transparent, so onPageScrolled can fade it
		// in; the other one keeps its layout visibility.
		if (isLogin) {
			ll_log.setVisibility(View.VISIBLE);
			ll_log.setAlpha(0);
		} else {
			btn_wel_confirm.setVisibility(View.VISIBLE);
			btn_wel_confirm.setAlpha(0);
		}

		iv_wel_pass = (ImageView) findViewById(R.id.iv_wel_pass);
		// The cast needs the layout to give this ImageView an animation drawable, otherwise it
		// throws ClassCastException.
		welPassAnim = (AnimationDrawable) iv_wel_pass.getDrawable();
		welPassAnim.start();
	}

	private void registListener() {
		btn_wel_regist.setOnClickListener(this);
		btn_wel_login.setOnClickListener(this);
		btn_wel_confirm.setOnClickListener(this);
		btn_url_modify.setOnClickListener(this);

		// Clicks stay off until onPageScrolled reports position 3.
		btn_wel_regist.setClickable(false);
		btn_wel_login.setClickable(false);
		btn_wel_confirm.setClickable(false);
	}

	private void initFragment() {
		list = new ArrayList<Fragment>(4);
		list.add(new WelFragment1());
		list.add(new WelFragment2());
		list.add(new WelFragment3());
		list.add(new WelFragment4());

		// A limit of 3 is the page count minus one, so from any page the other three stay inside
		// the offscreen range.
		pager_content.setOffscreenPageLimit(3);
		pager_content.setAdapter(new DummyAdapter(getFragmentManager()));
		pager_content.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * positionOffset在0～1之间变化；在第三页向第四页滑动时，前半段淡出iv_wel_pass，
	 * 后半段淡入登录/确认按钮
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		// Position 2 with an offset covers the drag between the third and fourth pages. At offset
		// 0.25, aplha is 0.5, giving firstAplha 0.5 and secondAplha 0. At offset 0.75, aplha is
		// 1.5, giving firstAplha 0 and secondAplha 0.5.
		if (position == 2) {

			// Dragging back from the last page lands here, so the buttons are locked again; the
			// three flags always change together, so one of them stands for all.
			if (btn_wel_regist.isClickable()) {
				btn_wel_regist.setClickable(false);
				btn_wel_login.setClickable(false);
				btn_wel_confirm.setClickable(false);
			}
			float aplha = positionOffset * 2;
			float firstAplha; // 被渐隐动画染过色的iv_wel_pass的透明度
			if (1 - aplha < 0) {
				firstAplha = 0;
			} else {
				firstAplha = 1 - aplha;
			}
			iv_wel_pass.setAlpha(firstAplha);

			float secondAplha; // 被渐显动画染过色的ll_log透明度
			if (aplha - 1 < 0) {
				secondAplha = 0;
			} else {
				secondAplha = aplha - 1;
			}

			if (isLogin) {
				ll_log.setAlpha(secondAplha);
			} else {
				btn_wel_confirm.setAlpha(secondAplha);
			}

		} else if (position == 3) {
			// On the last page the revealed control is forced to full opacity, in case the scroll
			// callbacks skipped past offset 1.
			if (isLogin) {
				ll_log.setAlpha(1);
			} else {
				btn_wel_confirm.setAlpha(1);
			}
			btn_wel_regist.setClickable(true);
			btn_wel_login.setClickable(true);
			btn_wel_confirm.setClickable(true);
		}

	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wel_regist:
			gotoRegist();
			break;

		case R.id.btn_wel_login:
			gotoLogin();
			break;

		case R.id.btn_wel_confirm:
			gotoConfirm();
			break;
		case R.id.btn_url_modify:
			// Activity.showDialog creates the dialog through onCreateDialog on the first request
			// for id 0 and reuses it afterwards.
			showDialog(0);
			break;
		default:
			break;
		}
	}

	private void gotoRegist() {
		Intent intent = new Intent(this, GetVerifyCodeActivity.class);
		intent.putExtra("SKIP_ACTIVITY_FLAG", 0);
		startActivity(intent);
	}

	private void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private void gotoConfirm() {
		Intent intent = new Intent(this, AboutActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private static final String urlIn178 = "10.0.9.178:8030";
	private static final String urlIn1788031 = "10.0.9.178:8031";
	private static final String urlOut178 = "203.0.113.104:8030";
	private static final String url91 = "203.0.113.91:8030";

	private static final String urlOfficial = "server.example";
	/**
	 * The labels are index-matched to the if chain in onCreateDialog: indices 0 to 4 pick a host
	 * constant and index 5 opens createEtDialog.
	 */
	private static final String[] urls = new String[] { "178内", "178外", "91",
			"正式", "178内8031", "自定义" };

	@Override
	protected Dialog onCreateDialog(int id) {
		return (new AlertDialog.Builder(this)).setTitle("选择url").setItems(urls,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int position) {
						String url = null;

						if (position == 0) {
							url = urlIn178;
						} else if (position == 1) {
							url = urlOut178;
						} else if (position == 2) {
							url = url91;
						} else if (position == 3) {
							url = urlOfficial;
						} else if (position == 4) {
							url = urlIn1788031;
						} else {
							// The custom entry returns before the button label changes;
							// createEtDialog updates the label only after a non-empty entry.
							if (position == 5) {
								createEtDialog();
							}
							return;
						}
						btn_url_modify.setText("当前地址:" + urls[position]);
						// A chosen host goes to both Config.setHost and
						// CommonConfig.setServerHost.
						if (!TextUtils.isEmpty(url)) {
							Config.setHost(url);
							CommonConfig.setServerHost(url);
							HLog.i("Test", "url changed to: " + Config.getUrl());
						}
					}
				}).create();
	}

	/**
	 * Pre-fills the field with Config.getUrl(). Ok with empty text leaves both the URL and the
	 * label unchanged. A non-empty entry goes to Config.setUrl as a whole URL, which is why the
	 * title asks for the http prefix, and CommonConfig is not touched.
	 */
	private void createEtDialog() {
		final EditText inputServer = new EditText(this);
		inputServer.setText(Config.getUrl());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setting_url_modify)+":前面要加http")
				.setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
				.setNegativeButton("Cancel", null);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String inputUrl = inputServer.getText().toString();
				if (!TextUtils.isEmpty(inputUrl)) {
					Config.setUrl(inputUrl);
					HLog.i("Test", "url changed to: " + Config.getUrl());
					btn_url_modify.setText("当前地址:自定义");
				}

			}
		});
		builder.show();
	}

	/**
	 * getItem hands out the instances built in initFragment rather than creating new ones, so the
	 * page order is the order of list.
	 */
	public class DummyAdapter extends FragmentPagerAdapter {

		public DummyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

}
