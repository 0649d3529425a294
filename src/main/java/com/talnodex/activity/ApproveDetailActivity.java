/*
 * Shows one request with its approval chain and lets the current user act on it. onCreate reads
 * the request, then initView fills the summary lines, photos and flow rows, and initActions
 * decides which buttons appear. Button presses go to ApproveHandler, which reports back through
 * EventBus. onEventMainThread closes the screen on success, or re-enables the buttons and restores
 * flow_state on failure. mMyStep ties the action setup to both sendApprove and the failure
 * handling.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chatuidemo.activity.GroupMemberSelectActivity;
import com.talnodex.application.SOSApplication;
import com.talnodex.config.EventBusType;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.messages.ApplyBean;
import com.talnodex.messages.ApproveBean;
import com.talnodex.messages.EventBusObject;
import com.talnodex.server.ApplyHandler;
import com.talnodex.server.ApproveHandler;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.DeviceTools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 申请/审批详情：extra "obj" 中的 "value" 为 ApplyBean，"fromActivity" 为 "apply"（我的申请）或
 * "approve"（待我审批）。
 * <p>
 * 从 approve 进入且轮到自己审批时可同意、拒绝或转交（ApproveHandler.uploadApproveFlow）；从 apply 进入、
 * 申请仍在审批中时可撤销（ApproveHandler.uploadApproveCancel）。结果以 EventBusObject 返回：
 * 1003 成功，1004 失败，1005 无网络。
 * </p>
 */
public class ApproveDetailActivity extends Activity {

	private static final String FROM_APPLY = "apply";
	private static final String FROM_APPROVE = "approve";
	/** 选择转交人 */
	private static final int REQUEST_TRANSFER = 1;
	/** GroupMemberSelectActivity 审批模式下返回的结果码 */
	private static final int RESULT_TRANSFER = 60066;

	/** ApproveBean.state */
	private static final String STATE_AGREE = "1";
	private static final String STATE_REFUSE = "-1";
	private static final String STATE_TRANSFER = "2";

	private ApplyBean mApplyBean;
	private String mFromActivity;
	/**
	 * Current user's employee code; it is compared with the applicant's code to allow cancelling
	 * and is sent as the code of whoever replies.
	 */
	private String mySelfCode;
	/** 轮到自己审批的那一步，没有时为 null */
	private ApproveBean mMyStep;

	private EditText mRemark;
	private View mApproveActions;
	private View mCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approve_detail_layout);
		// Without the bundle or the bean there is nothing to show, so the screen closes before it
		// registers on EventBus.
		Bundle bundle = getIntent().getBundleExtra("obj");
		if (bundle != null) {
			mApplyBean = bundle.getParcelable("value");
		}
		if (mApplyBean == null) {
			finish();
			return;
		}
		mFromActivity = getIntent().getStringExtra("fromActivity");
		mySelfCode = new ApplyHandler(this).getMySelfCode();
		// Registered only after the bean check has passed; onEventMainThread then receives the
		// upload results.
		EventBus.getDefault().register(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		// The early finish in onCreate skips registration, so unregistering is guarded here.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	public void onBack(View view) {
		finish();
	}

	private void initView() {
		String[] titles = getResources().getStringArray(R.array.approve_detail_adapter);
		// parse gives 0 for a null or non-numeric type, so the title falls back to empty; type n
		// picks array entry n-1, so type 1 gives the first entry.
		int type = (int) parse(mApplyBean.getType());
		String title = type >= 1 && type <= titles.length ? titles[type - 1] : "";
		((TextView) findViewById(R.id.top_activity_name)).setText(title);

		String name = mApplyBean.getEmployeeName();
		if (TextUtils.isEmpty(name)) {
			name = mApplyBean.getName();
		}
		((TextView) findViewById(R.id.approve_detail_name)).setText((name == null ? "" : name) + "的" + title);
		((TextView) findViewById(R.id.approve_detail_state)).setText(getStateText());

		// Only type 1 has a leave kind; for other types setLine hides that row.
		if (type == 1) {
			String[] leaveTypes = getResources().getStringArray(R.array.approve_leave_type);
			int leave = (int) parse(mApplyBean.getLeave_type());
			setLine(R.id.approve_detail_leave_type, leave >= 1 && leave <= leaveTypes.length ? leaveTypes[leave - 1] : "");
		} else {
			setLine(R.id.approve_detail_leave_type, "");
		}
		// 通用申请没有起止时间（存为 0）
		if (parse(mApplyBean.getStart_time()) > 0) {
			// The start time is parsed only to check that it is set; DeviceTools.format produces
			// the displayed text.
			setLine(R.id.approve_detail_time, DeviceTools.format(mApplyBean.getStart_time(), "yyyy-MM-dd HH:mm")
					+ " ~ " + DeviceTools.format(mApplyBean.getEnd_time(), "yyyy-MM-dd HH:mm"));
		} else {
			setLine(R.id.approve_detail_time, "");
		}
		// 外出的时长在 out_hour_num，请假、出差的在 out_day_num（已转成 *天*小时）
		setLine(R.id.approve_detail_period, type == 3 ? mApplyBean.getOut_hour_num() : mApplyBean.getOut_day_num());
		setLine(R.id.approve_detail_address, mApplyBean.getOut_address());
		setLine(R.id.approve_detail_reason, mApplyBean.getReason());
		// Photos, flow and actions are built after the summary lines; initActions reads the same
		// flow list.
		initPhotos();
		initFlow();
		initActions();
	}

	/** 整个申请的状态：-1 已撤销，1 已完成（有拒绝即为拒绝），其他为审批中 */
	private String getStateText() {
		// In a finished flow a single refusal marks the whole request as refused, because
		// sendApprove ends the flow on refusal.
		String state = mApplyBean.getFlow_state();
		if ("-1".equals(state)) {
			return getString(R.string.apply_cancle_tips);
		}
		if ("1".equals(state)) {
			ArrayList<ApproveBean> list = mApplyBean.getList();
			if (list != null) {
				for (ApproveBean b : list) {
					if (STATE_REFUSE.equals(b.getState())) {
						return getString(R.string.apply_refuse_tips);
					}
				}
			}
			return getString(R.string.apply_agree_tips);
		}
		return getString(R.string.apply_wait_tips);
	}

	private void setLine(int id, String text) {
		TextView tv = (TextView) findViewById(id);
		// Null or empty text hides the row, so absent fields leave no blank line.
		if (TextUtils.isEmpty(text)) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}

	/** photo 为以 ";" 分隔的图片地址 */
	private void initPhotos() {
		LinearLayout photos = (LinearLayout) findViewById(R.id.approve_detail_photos);
		String photo = mApplyBean.getPhoto();
		if (TextUtils.isEmpty(photo)) {
			photos.setVisibility(View.GONE);
			return;
		}
		// Empty pieces are skipped; for example, "a.jpg;;b.jpg" gives two images.
		for (final String path : photo.split(";")) {
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			ImageView iv = new ImageView(this);
			int size = getResources().getDimensionPixelSize(R.dimen.approve_detail_photo_size);
			iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The thumbnail loads the URL resolved by SplashUtils, while a tap passes the raw path
			// on to ImageActivity.
			SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(path), iv);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ApproveDetailActivity.this, ImageActivity.class);
					intent.putExtra("img_url", path);
					startActivity(intent);
				}
			});
			photos.addView(iv);
		}
	}

	/** 审批流程：每个审批人一行，显示其审批结果和意见 */
	private void initFlow() {
		LinearLayout flow = (LinearLayout) findViewById(R.id.approve_detail_flow);
		ArrayList<ApproveBean> list = mApplyBean.getList();
		// With no list, the flow area stays empty but visible.
		if (list == null) {
			return;
		}
		for (ApproveBean b : list) {
			// Inflated against flow with attachToRoot false so the row keeps its layout params,
			// then added explicitly.
			View row = getLayoutInflater().inflate(R.layout.approve_flow_item, flow, false);
			String name = b.getEmployeeName();
			if (TextUtils.isEmpty(name)) {
				name = b.getName();
			}
			((TextView) row.findViewById(R.id.approve_flow_name)).setText(name);
			((TextView) row.findViewById(R.id.approve_flow_state)).setText(getStepText(b.getState()));
			((TextView) row.findViewById(R.id.approve_flow_remark)).setText(b.getRemark() == null ? "" : b.getRemark());
			((TextView) row.findViewById(R.id.approve_flow_time)).setText(
					TextUtils.isEmpty(b.getCreateon()) ? "" : DeviceTools.format(b.getCreateon(), "yyyy-MM-dd HH:mm"));
			flow.addView(row);
		}
	}

	/**
	 * A null or unrecognised state, including a step not yet reached, reads as waiting.
	 */
	private String getStepText(String state) {
		if (STATE_AGREE.equals(state)) {
			return getString(R.string.approve_step_agree);
		} else if (STATE_REFUSE.equals(state)) {
			return getString(R.string.approve_step_refuse);
		} else if (STATE_TRANSFER.equals(state)) {
			return getString(R.string.approve_step_transfer);
		} else if (ApplyHandler.APPROVE_CANCEL_DATA.equals(state)) {
			return getString(R.string.approve_step_cancel);
		}
		return getString(R.string.approve_step_wait);
	}

	/**
	 * 审批中的申请：轮到自己（第一个未处理的审批人是自己）时显示同意/拒绝/转交；
	 * 自己的申请显示撤销。
	 */
	private void initActions() {
		mRemark = (EditText) findViewById(R.id.approve_detail_remark);
		mApproveActions = findViewById(R.id.approve_detail_actions);
		mCancel = findViewById(R.id.approve_detail_cancel);
		// Actions are offered only while flow_state is "0".
		boolean inFlow = "0".equals(mApplyBean.getFlow_state());
		mMyStep = null;
		// The first step with no state is the one awaiting a reply. If it belongs to someone else,
		// the loop stops without setting mMyStep, so a later step of the user's does not count.
		if (inFlow && FROM_APPROVE.equals(mFromActivity) && mApplyBean.getList() != null) {
			for (ApproveBean b : mApplyBean.getList()) {
				if (TextUtils.isEmpty(b.getState())) {
					if (b.getMySelf() == 1) {
						mMyStep = b;
					}
					break;
				}
			}
		}
		// Cancelling requires the user to be the applicant; an empty own code never matches.
		boolean canCancel = inFlow && FROM_APPLY.equals(mFromActivity)
				&& !TextUtils.isEmpty(mySelfCode) && mySelfCode.equals(mApplyBean.getEmployee_code());
		mRemark.setVisibility(mMyStep != null ? View.VISIBLE : View.GONE);
		mApproveActions.setVisibility(mMyStep != null ? View.VISIBLE : View.GONE);
		mCancel.setVisibility(canCancel ? View.VISIBLE : View.GONE);

		// Listeners are set even on hidden buttons; sendApprove checks mMyStep again before doing
		// anything.
		findViewById(R.id.approve_detail_agree).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendApprove(STATE_AGREE, null);
			}
		});
		findViewById(R.id.approve_detail_refuse).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendApprove(STATE_REFUSE, null);
			}
		});
		findViewById(R.id.approve_detail_transfer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApproveDetailActivity.this, GroupMemberSelectActivity.class);
				intent.putExtra("fromApprove", "approve");
				// 与申请页选审批人相同，以建群模式列出全部联系人
				intent.putExtra("action", "createGroup");
				startActivityForResult(intent, REQUEST_TRANSFER);
			}
		});
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons stay disabled until a failure event re-enables them or success
				// closes the screen.
				setActionsEnabled(false);
				new ApproveHandler(ApproveDetailActivity.this).uploadApproveCancel(mApplyBean);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's approve-mode result code with data counts; backing out of the picker
		// or returning another code does nothing.
		if (requestCode == REQUEST_TRANSFER && resultCode == RESULT_TRANSFER && data != null) {
			String userCode = data.getStringExtra("resultMember");
			if (!TextUtils.isEmpty(userCode)) {
				sendApprove(STATE_TRANSFER, userCode);
			}
		}
	}

	/** 回复自己这一步：state 为 1 同意、-1 拒绝、2 转交（transferCode 为被转交人的编号） */
	private void sendApprove(String state, String transferCode) {
		// Guards against replies when it is not the user's turn.
		if (mMyStep == null) {
			return;
		}
		// Disabled before the upload so a second reply cannot be sent while the first is pending.
		setActionsEnabled(false);
		String entCode = PersistentSharedConfig.AccountInfo.getEntCode();
		ApproveBean approve = new ApproveBean();
		// The reply's own code joins the enterprise code and the current time in milliseconds.
		approve.setCode(entCode + "_" + System.currentTimeMillis());
		approve.setEnt_code(entCode);
		approve.setExamine_code(mApplyBean.getCode());
		approve.setEmployee_code(mySelfCode);
		approve.setState(state);
		approve.setRemark(mRemark.getText().toString());
		approve.setTransfer_examine_code(transferCode);
		approve.setEmployeeName(new ApplyHandler(this).getMySelfName());
		approve.setCreateon(String.valueOf(System.currentTimeMillis()));
		// Only a refusal changes the request locally; agree and transfer leave flow_state at "0".
		if (STATE_REFUSE.equals(state)) {
			// 拒绝即结束流程：ApplyHandler.saveApproveFlowData 把申请本身的 flow_state 写入主表
			mApplyBean.setFlow_state("1");
		}
		new ApproveHandler(this).uploadApproveFlow(mApplyBean, approve);
	}

	private void setActionsEnabled(boolean enabled) {
		findViewById(R.id.approve_detail_agree).setEnabled(enabled);
		findViewById(R.id.approve_detail_refuse).setEnabled(enabled);
		findViewById(R.id.approve_detail_transfer).setEnabled(enabled);
		mCancel.setEnabled(enabled);
	}

	public void onEventMainThread(EventBusObject obj) {
		switch (obj.getType()) {
		case EventBusType.TYPE_APPLY_UPLOAD_SUCCESS:
			Toast.makeText(this, getString(R.string.approve_upload_success), Toast.LENGTH_SHORT).show();
			finish();
			break;
		case EventBusType.TYPE_APPLY_UPLOAD_FAIL:
		case EventBusType.TYPE_APPLY_UPLOAD_NO_NET:
			// Only approval replies may have changed flow_state; mMyStep is null on the cancel
			// path, which comes only from the apply list.
			if (mMyStep != null) {
				// 回复未送达，申请仍在审批中（拒绝时曾改为 1）
				mApplyBean.setFlow_state("0");
			}
			Toast.makeText(this, getString(obj.getType() == EventBusType.TYPE_APPLY_UPLOAD_NO_NET ? R.string.network_nnavailable
					: R.string.approve_upload_fail), Toast.LENGTH_SHORT).show();
			// Re-enabling the buttons lets the user retry with the same remark.
			setActionsEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Null, blank or non-numeric input gives 0, which callers treat as not set; for example, " 3 "
	 * gives 3.
	 */
	private static long parse(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
