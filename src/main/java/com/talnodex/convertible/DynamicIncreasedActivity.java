/*
 * Builds a data-entry form from module definitions and submits it as XML. initData reads module
 * ids from the launching intent, ModuleParser supplies the item lists, initCtrlIndex splits them
 * into sections at each info manager, and loadControllers creates the widgets into m_ctrl and the
 * layout. When the button shows a submit label, submitting first validates the widgets and uploads
 * camera images. getResult then adds extra elements or falls through to getMsg, and the GetResult
 * callback's Document is serialized and uploaded by SubmitPdu on a background thread. The record
 * id returns to the main thread through m_handler, which shows the success dialog and sets the
 * activity result; repeat checks instead raise a RepeatAlertDialog, held back while the activity
 * is stopped.
 */
package com.talnodex.convertible;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.activity.ProductListActivity;
import com.talnodex.camera.CameraActivity;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.config.Config;
import com.talnodex.config.ModulsContentManager;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.convertible.extra.ExtraFunc;
import com.talnodex.convertible.extra.ExtraRespon;
import com.talnodex.convertible.extra.ExtraType;
import com.talnodex.convertible.extra.ExtraTypeImpl;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.CustomerWidgetFactory;
import com.talnodex.customwidget.func.TsCamera;
import com.talnodex.customwidget.func.TsEvent;
import com.talnodex.customwidget.func.TsExpandManager;
import com.talnodex.customwidget.func.TsInfoManager;
import com.talnodex.customwidget.func.TsInfoManagerNew;
import com.talnodex.customwidget.line.TsLine;
import com.talnodex.customwidget.text.TsTextView;
import com.talnodex.dao.IMMessageInfo;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.server.DynamicHandler;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.userdefined.visit.RepeatAlertDialog;
import com.talnodex.util.CardDetailView;
import com.talnodex.util.FileOper;
import com.talnodex.util.ModuleParser;
import com.talnodex.util.Tools;
import com.talnodex.util.db.SharedPreferenceTools;
import com.talnodex.widget.GuideDialog;
import com.talnodex.widget.ShowGuideDialogUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.XMLWriter;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DynamicIncreasedActivity extends CarameCallBack implements ExtraRespon,
		UploadUtils.OnRequestSavedListener {
	public static final String TAG = "CustomActivity";
	/**
	 * Message code posted by prepareRequestComplete once the background upload returns; m_handler
	 * routes it to customizationSubmit.
	 */
	public static final int SUBMIT_COMPLETE = 0x00090001;
	public static final int INTENT_KEY_INFOMANAGER_NEW = 0x00090002;
	public TextView button;
	public TextView leftImgBtn;
	public GuideDialog mGuideDialog;
	private ScrollView sl_parent;
	public TextView titleView;
	public DynamicHandler mDynamicHandler;

	/**
	 * Serialized XML of the last submitted document, written by SubmitPdu and read back in
	 * customizationFinish to extract the returned column value.
	 */
	public String mSubmitStr = "";
	/**
	 * Submit code handed over by onExtraResponse and passed back to the caller in
	 * customizationFinish.
	 */
	public String mSubmitCode = "";
	/**
	 * Comes from the launching intent; when non-empty, customizationFinish returns the submitted
	 * column value instead of a refresh flag.
	 */
	public String source_metadata_column_code = "";
	public String constraintCondition = "";

	/**
	 * Set in loadControllers when any TsInfoManagerNew is registered as a watcher, so the cached
	 * customer code is pushed to the watchers after loading.
	 */
	private boolean isObserve = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		HLog.d(TAG, "onCreate begin");
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, so this order cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());
		context = this.getApplicationContext();
		createProgress("请稍候…", "正在同步数据...");
		operatorHandler = new MyOperatorRecordHandler(this);
		// initView assigns titleView and button, which initData later writes the intent's title
		// and button label into.
		initView();
		createIng();
		HLog.d(TAG, "onCreate end");
	}

	public int getLayout() {
		return R.layout.activity_customer;
	}

	public void showGuideDialog(int res, String key) {
		// The guide is skipped only when both its own key and the global "switchGuide" flag are
		// set; otherwise it is shown and its key is marked as seen.
		if (SharedPreferenceTools.getInstance(this).getBoolean(key)
				&& SharedPreferenceTools.getInstance(this).getBoolean("switchGuide")) {
			return;
		}
		// The dialog is built once and reused until disGuideDialog clears it.
		if (mGuideDialog == null) {
			mGuideDialog = new GuideDialog(this, new GuideDialog.GuideDialogListener() {
				public void onClick(View v) {
					disGuideDialog();
				}
			}, res, 0);
		}
		if (!mGuideDialog.isShowing()) {
			mGuideDialog.show();
			SharedPreferenceTools.getInstance(this).setBoolean(key, true);
		}
	}

	public void disGuideDialog() {
		if (mGuideDialog != null) {
			if (mGuideDialog.isShowing()) {
				mGuideDialog.cancel();
			}
		}
		mGuideDialog = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A repeat dialog that arrived while the activity was stopped was only flagged through
		// isShow, so it is shown here on return.
		if (m_ctrl != null) {
			if (isShow) {
				repeatDialog.show();
				isShow = false;
			}
			isStop = false;
		}
	}

	protected void onStop() {
		super.onStop();
		isStop = true;
	}

	public void submitAlert() {
		AlertDialogWidget
				.getInstance(getParent() == null ? this : getParent())
				.createAlertDialog(getString(R.string.friendly_tips_title), getString(R.string.submit_tips_msg),
						getString(R.string.friendly_ok), new AlertDialogWidget.PopupDialogClick() {
							@Override
							public void onDialogBottonButtonClick() {
								submitOk();
							}
						}, getString(R.string.friendly_cancle), new AlertDialogWidget.PopupDialogClick() {
							@Override
							public void onDialogBottonButtonClick() {

							}
						});
	}

	private void submitOk() {
		// The button stays disabled for the whole submit and is re-enabled only when a widget
		// check fails or no document is produced; a successful submit ends with the success
		// dialog.
		button.setEnabled(false);
		// Validation and image upload run only for a visible button whose text is one of the two
		// submit labels; otherwise the code skips straight to building and sending the result.
		if ((button.getVisibility() == View.VISIBLE)
				&& ("提交".equals(button.getText()) || "完成".equals(button.getText()))) {
			for (int i = 0; i < m_ctrl.length; i++) {
				if (m_ctrl[i] != null) {
					String message = "";
					// check returns null when the widget is valid; the first non-null message
					// stops the submit and is shown to the user.
					message = m_ctrl[i].check(this);
					if (message != null) {
						AlertDialogWidget.getInstance(this).createAlertDialog(getString(R.string.alert_dialog_tip),
								message.toString());
						button.setEnabled(true);
						return;
					}
				}

			}

			// Takes the value attribute of the last widget bound to "v30_md_customer.name"; stays
			// empty when there is none, and is passed to every camera upload.
			String customerCode = "";
			for (int i = 0; i < m_ctrl.length; i++) {
				if (m_ctrl[i] != null && m_ctrl[i].source_metadata_column_code != null
						&& m_ctrl[i].source_metadata_column_code.equals("v30_md_customer.name")) {
					customerCode = m_ctrl[i].getInfoValue().attributeValue("value");
				}
			}

			for (int i = 0; i < m_ctrl.length; i++) {
				if (m_ctrl[i] != null) {

					if (m_ctrl[i] instanceof TsCamera) {
						((TsCamera) m_ctrl[i]).uploadImage(customerCode);
					}

					// Camera widgets nested inside info and expand managers are uploaded too, one
					// level deep.
					if (m_ctrl[i] instanceof TsInfoManager) {
						for (int m = 0; m < ((TsInfoManager) m_ctrl[i]).m_ctrls.length; m++) {
							if (((TsInfoManager) m_ctrl[i]).m_ctrls[m] != null
									&& ((TsInfoManager) m_ctrl[i]).m_ctrls[m] instanceof TsCamera) {
								((TsCamera) ((TsInfoManager) m_ctrl[i]).m_ctrls[m]).uploadImage(customerCode);
							}
						}
					}
					if (m_ctrl[i] instanceof TsExpandManager) {
						for (int m = 0; m < ((TsExpandManager) m_ctrl[i]).m_ctrls.length; m++) {
							if (((TsExpandManager) m_ctrl[i]).m_ctrls[m] != null
									&& ((TsExpandManager) m_ctrl[i]).m_ctrls[m] instanceof TsCamera) {
								((TsCamera) ((TsExpandManager) m_ctrl[i]).m_ctrls[m]).uploadImage(customerCode);
							}
						}
					}
				}
			}

		}
		createProgress();
		// Makes sure the module file directory on external storage exists before the result
		// document is built.
		new FileOper().checkDirExist(Environment.getExternalStorageDirectory() + "/talnodex/modfiles/");
		getResult(new GetResult() {
			@Override
			public void onGetResultSuccess(Document doc) {
				// A null document is not submitted: its error text is shown as a failed check is,
				// and the button is turned back on.
				if (doc == null) {
					m_errorInfo = getErrorInfo();
					dissmissProgress();
					AlertDialogWidget.getInstance(DynamicIncreasedActivity.this).createAlertDialog(
							getString(R.string.alert_dialog_tip), m_errorInfo);
					button.setEnabled(true);
					return;
				}

				prepareRequestBegin();
				// The upload blocks in syncUpload, so it runs off the main thread; the result
				// comes back through prepareRequestComplete.
				new Thread(new SubmitPdu(doc), "CustomActivity").start();
			}
		});

	}

	/**
	 * Serializes the document to an XML string, wraps it with the device id in request parameters
	 * and uploads it synchronously under the module set id.
	 */
	class SubmitPdu implements Runnable {
		private Document doc;

		public SubmitPdu(Document document) {
			this.doc = document;
		}

		@Override
		public void run() {
			StringWriter contentWriter = new StringWriter();

			RequestParams requestParams = new RequestParams();
			try {
				XMLWriter writer = new XMLWriter(contentWriter);
				writer.write(doc);
				writer.flush();
				writer.close();
				// If serialization throws, mSubmitStr keeps its earlier value (empty on the first
				// submit), and the upload still goes ahead with that value.
				mSubmitStr = contentWriter.toString();
				contentWriter.close();
			} catch (IOException e1) {
				HLog.i("DynamicIncreasedActivity", "doc write to string fail:" + doc + " cause: " + e1.getCause());
			}
			try {
				requestParams.put("deviceId", PersistentSharedConfig.getUserId(DynamicIncreasedActivity.this));
				requestParams.put("tsclientdata", mSubmitStr);
			} catch (Exception e) {
				HLog.i("DynamicIncreasedActivity", "tsclientdata to json fail:" + mSubmitStr + e.getCause());
			}

			UploadUtils uploadUtils = new UploadUtils(getApplicationContext());
			// UploadUtils reports the saved request through onRequestSaved, which stores the
			// operator record.
			uploadUtils.setOnSavedListener(DynamicIncreasedActivity.this);

			long recordsId = uploadUtils.syncUpload(Config.getUploadUrl(), m_modules_id, requestParams);
			// Called on the worker thread; it only posts a message, so UI work happens in
			// m_handler.
			prepareRequestComplete(recordsId);
		}
	}

	public void initView() {
		sl_parent = (ScrollView) findViewById(R.id.sl_parent);
		m_llbiz = (LinearLayout) findViewById(R.id.customer_parent);
		m_llbiz.setPadding(0, Tools.dip2px(context, 6), 0, Tools.dip2px(context, 6));
		button = (TextView) findViewById(R.id.top_right_text);
		leftImgBtn = (TextView) findViewById(R.id.top_left_text);
		leftImgBtn.setText("返回");
		imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		sl_parent.setOnTouchListener(new HideInputOntouchListener());

		leftImgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		titleView = (TextView) findViewById(R.id.top_activity_name);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAlert();
			}

		});

	}

	public void initCtrlInfo() {
		HLog.d(TAG, "initCtrlInfo begin");
		// With no parent id the items come from the module itself; with a non-empty parent id they
		// come from the module under that parent. For an empty parent id neither lookup runs and
		// the lists keep their prior values.
		if (m_parent_id == null) {
			m_items = ModuleParser.getItemList(
					m_modules_id, m_module_id);
			m_eleitems = ModuleParser.getItemElemList(
					m_modules_id, m_module_id);
		}

		else if (!m_parent_id.equals("")) {
			m_items = ModuleParser.getItemList(
					m_modules_id, m_parent_id, m_module_id);
			m_eleitems = ModuleParser.getItemElemList(
					m_modules_id, m_parent_id, m_module_id);
		}
		HLog.d(TAG, "initCtrlInfo end");
	}

	/**
	 * Builds the start indexes of the form's sections: index 0, plus each info manager's own index
	 * and the one after it. With 5 items and a manager at 2 the list is [0, 2, 3], giving sections
	 * [0,2), [2,3) and [3,5). Widgets created here are used only for the type test;
	 * loadControllers creates the ones that are displayed.
	 */
	public void initCtrlIndex() {
		m_item_index = new ArrayList<Integer>();
		m_item_index.add(0);
		m_ctrl = new AbstractWidget[m_items.size()];
		// info managers get a section of their own, so mark where each section starts
		for (int i = 0; i < m_items.size(); i++) {
			AbstractWidget ctrl = CustomerWidgetFactory.create(m_eleitems.get(i));
			if (ctrl != null && (ctrl instanceof TsInfoManager || ctrl instanceof TsInfoManagerNew)) {
				m_item_index.add(i);
				// i + 1 is at most m_items.size(), so a manager in the last slot adds the list
				// size, which gives an empty final section.
				if (i + 1 <= m_items.size()) {
					m_item_index.add(i + 1);
				}
			}
		}
	}

	public void initIntent() {

	}

	public void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_module_id = extras.getString("moduleid");
			m_modules_id = extras.getString("modulesid");
			m_parent_id = extras.getString("parentid");
			source_metadata_column_code = extras.getString("source_metadata_column_code", "");
			constraintCondition = extras.getString("constraintCondition", "");
			titleName = extras.getString("titleName");
			titleView.setText(titleName);
			button.setText(extras.getString("btnName"));
			initIntent();
			// Results from DynamicHandler arrive on m_handler, the same handler that later handles
			// SUBMIT_COMPLETE.
			mDynamicHandler = new DynamicHandler(context, m_handler);
			if ("10".equals(m_module_id)) {
				new ShowGuideDialogUtils().ShowGuideDialog(this, "guide30", 30, 0);
			}
			// Order matters: the item lists must exist before the indexes are computed, and both
			// before the widgets are loaded.
			initCtrlInfo();
			initCtrlIndex();
			loadControllers();

		}
		// Runs even when the intent carries no extras, so the progress opened in onCreate is
		// always closed.
		dissmissProgress();

	}

	public void loadControllers() {
		HLog.d(TAG, "loadControllers begin");
		m_ctrl = new AbstractWidget[m_items.size()];
		for (int j = 0; j < m_item_index.size(); j++) {
			int m = 0;
			// Each section runs from its start index to the next start, and the last one runs to
			// the end of the item list.
			if (j + 1 == m_item_index.size()) {
				m = m_items.size();
			} else {
				m = m_item_index.get(j + 1);
			}

			LinearLayout ll = drawLinearLayout();
			for (int i = m_item_index.get(j); i < m; i++) {
				AbstractWidget ctrl = null;

				ctrl = CustomerWidgetFactory.create(m_eleitems.get(i));

				if (ctrl != null) {
					if (ctrl instanceof TsInfoManagerNew) {
						// Only managers with metadata_type 1 or 2 are registered to receive the
						// customer code.
						if (((TsInfoManagerNew) ctrl).metadata_type == 1
								|| ((TsInfoManagerNew) ctrl).metadata_type == 2) {
							addWatcher((TsInfoManagerNew) ctrl);
							isObserve = true;
						}
					}
					// Info managers go straight into the parent layout, which is why they sit
					// alone in their own section; all other widgets go into the section's card.
					if (ctrl instanceof TsInfoManager || ctrl instanceof TsInfoManagerNew) {
						ctrl.add(this, m_llbiz);
					} else {
						ctrl.add(this, ll);
						if (!(ctrl instanceof TsLine)) {
							// A divider follows each widget except a TsLine and the last widget of
							// its section.
							if (i + 1 < m) {
								View line = ctrl.drawLine(this);

								ll.addView(line);
							}
						}
					}

				}
				m_ctrl[i] = ctrl;
			}
			// Sections left empty, such as a lone manager's, are not added, so no blank card
			// appears.
			if (ll.getChildCount() > 0) {
				m_llbiz.addView(ll);
			}
		}

		// Watchers are fed only when the first widget is a TsTextView; the code is read from the
		// cache under the cached id followed by "_v30_md_customer_code".
		if (isObserve && m_ctrl.length > 0 && m_ctrl[0] instanceof TsTextView) {
			String id = SharedPreferenceTools.getInstance(context).getCache("id");
			String code = SharedPreferenceTools.getInstance(context).getCache(id + "_" + "v30_md_customer_code");
			notifyWatchers(code);
		}
		HLog.d(TAG, "loadControllers end");
	}

	private LinearLayout drawLinearLayout() {
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(linearParams);
		ll.setOrientation(LinearLayout.VERTICAL);
		Drawable dw = getResources().getDrawable(R.drawable.work_home_bg);
		ll.setBackgroundDrawable(dw);
		return ll;
	}

	/**
	 * Stores the callback first, so getGetResult can replay it in locationRepeat. When an
	 * ExtraFunc exists for this module it adds its elements; otherwise getMsg runs with no extra
	 * data.
	 */
	public void getResult(GetResult getResult) {

		setGetResult(getResult);
		ExtraType extraType = new ExtraTypeImpl();
		ExtraFunc extraFunc = extraType.getExtraFunc(m_modules_id, m_module_id, this);
		if (extraFunc != null) {
			extraFunc.addExtraElement(this);
		} else {
			getMsg(null);
		}
	}

	public String getErrorInfo() {
		return m_errorInfo;
	}

	@Override
	public void startCamera(TsCamera ctrl) {
		try {
			// Remembers which camera widget asked, so onCameraResult can hand the photo to it.
			this.m_camera = ctrl;
			Intent it = new Intent();
			it.setClass(this, CameraActivity.class);
			startActivityForResult(it, INTENT_CAMERA);
		} catch (Exception e) {
			Toast.makeText(context, R.string.toast_carmer, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void startCameraDetail(TsCamera ctrl, String[] filepath, int index) {
		this.m_camera = ctrl;
		imageBrower(this, index, filepath, true);
	}

	@Override
	public void dealWithTsInfoNew(String reqson) {
		// Only the first TsInfoManagerNew in the form receives the response.
		for (AbstractWidget aCtrl : m_ctrl) {
			if (aCtrl != null && aCtrl instanceof TsInfoManagerNew) {
				((TsInfoManagerNew) aCtrl).dealWithItem(reqson);
				break;
			}

		}

	}

	public void onCameraResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The camera returns one file path, which is added to the widget stored by startCamera.
		case INTENT_CAMERA:
			if (data != null) {
				String paths = data.getExtras().getString("imgfilepath");
				HLog.d(TAG, "onCameraResult add imgfilepath = " + paths);
				m_camera.addPicture(paths);
			}
			break;
		// The image viewer returns the paths to remove from the widget stored by
		// startCameraDetail.
		case ImagePagerActivity.INTENT_CAMERA_DETAIL:
			if (data != null) {
				Bundle bunlde = data.getExtras();
				int[] index = bunlde.getIntArray("index");
				String[] path = bunlde.getStringArray("path");
				HLog.d(TAG, "onCameraResult delete imgfilepath = " + path);
				if (path != null) {
					m_camera.deletePicture(path);
				}
			}
			break;
		}
	}

	@Override
	public void startFunction(TsInfoManagerNew ctrl) {
		m_infomanager_new = ctrl;
		// Only function type "1" opens the product list, under request code 3, which
		// onActivityResult answers with addItem.
		if (m_infomanager_new.functionType != null && m_infomanager_new.functionType.equals("1")) {
			Intent it = new Intent();
			it.setClass(getApplicationContext(), ProductListActivity.class);
			startActivityForResult(it, 3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result first goes through the camera handling, which ignores request codes it does
		// not know.
		onCameraResult(requestCode, resultCode, data);
		if (requestCode == DynamicHandler.INTENT_REQUEST_CODE && data != null) {
			for (int i = 0; i < m_ctrl.length; i++) {
				String source_metadata_column_code_value = data.getStringExtra("source_metadata_column_code_value");
				String constraintCondition = data.getStringExtra("constraintCondition");
				// A TsEvent is refreshed only when both its column code and its constraint match
				// the returned extras and the returned constraint is non-empty.
				if (m_ctrl[i] instanceof TsEvent
						&& m_ctrl[i].source_metadata_column_code.equals(source_metadata_column_code_value)
						&& ((TsEvent) m_ctrl[i]).constraintCondition.equals(constraintCondition)
						&& !TextUtils.isEmpty(constraintCondition)) {
					((TsEvent) m_ctrl[i]).updateView(data);
				}
			}
		} else if (requestCode == 3 && data != null) {
			m_infomanager_new.addItem(data);
		}

	}

	public void dissmiss() {
		dissmissProgress();
		cleanRepeatDialog();
	}

	/**
	 * Dropping the dialog makes dealWithAlertDialog build a new one on the next repeat response.
	 */
	private void cleanRepeatDialog() {
		repeatDialog = null;
	}

	public void createSuccessAlertDialog() {
		dissmiss();
		AlertDialogWidget.getInstance(this).createAlertDialog(null, getString(R.string.alert_dialog_msg_success),
				getString(R.string.alert_dialog_btn_positive), new AlertDialogWidget.PopupDialogClick() {
					@Override
					public void onDialogBottonButtonClick() {
						customizationFinish();
						finish();
					}
				});
	}

	public void customizationFinish() {
		Intent intent = new Intent();
		// A non-empty source column code means the caller expects the submitted value back, under
		// one result code; otherwise only a refresh flag is returned, under the other.
		if (!"".equals(source_metadata_column_code)) {
			intent.putExtra("source_metadata_column_code",
					mDynamicHandler.getMetadataColumnCodeValue(mSubmitStr, source_metadata_column_code));
			intent.putExtra("submitCode", mSubmitCode);
			intent.putExtra("source_metadata_column_code_value", source_metadata_column_code);
			intent.putExtra("constraintCondition", constraintCondition);
			setResult(1048610, intent);
		} else {
			intent.putExtra("reflush", true);
			setResult(1048609, intent);
		}
	}

	public void deleteXMLFile(String filePath) {
		File strFile = new File(filePath);
		if (strFile.isFile()) {
			strFile.delete();
		}
	}

	@Override
	public void onExtraResponse(List<Map> outList, boolean isRepeat, int type, String submitCode) {
		mSubmitCode = submitCode;
		// A non-repeat response continues straight to getMsg; a repeat is posted to the handler so
		// the dialog is built in handleMessage.
		if (!isRepeat) {
			getMsg(outList);
		} else {
			Message msg = new Message();
			msg.what = type;
			msg.obj = outList;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Created as a field during activity construction, so it runs its messages on the main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dealWithAlertDialog(msg.what, (List<Map>) msg.obj);
		}
	};

	private void dealWithAlertDialog(int type, List<Map> outList) {
		dissmissProgress();
		// An existing repeat dialog is reused, with its repeat count and list replaced.
		if (repeatDialog == null) {
			repeatDialog = new RepeatAlertDialog(type, this, outList, this);
		} else {
			repeatDialog.setRepeatTimes(type);
			repeatDialog.setMap(outList);
		}
		// isShow marks a pending dialog; when the activity is stopped it stays pending until
		// onResume shows it.
		isShow = true;
		if (!isStop) {
			repeatDialog.show();
			isShow = false;
		}
	}

	@Override
	public void clearWidget() {
		int count = m_ctrl.length;
		for (int i = 0; i < count; i++) {
			if (m_ctrl[i] != null) {
				m_ctrl[i].clearWidgetValue();
			}
		}
	}

	public void doBack() {
		backAlert();
	}

	/**
	 * Back is routed to doBack instead of the superclass handler, and false is returned for every
	 * key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
		}
		return false;
	}

	/**
	 * Rebuilds the result with the callback stored by the last getResult call.
	 */
	@Override
	public void locationRepeat(int type) {
		createProgress();
		getResult(getGetResult());
	}

	@Override
	public void LocContinue(int type) {
	}

	/**
	 * Continues past the repeat prompt: the dialog is dropped and getMsg proceeds with the given
	 * list.
	 */
	@Override
	public void LocContinue(List<Map> list) {
		createProgress();
		repeatDialog = null;
		getMsg(list);
	}

	public void createProgress() {
		createProgress("信息上传", "正在上传...");
	}

	public Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// customizationSubmit runs only for SUBMIT_COMPLETE, while dealWithSuccess sees every
			// message, including those from DynamicHandler.
			switch (msg.what) {
			case SUBMIT_COMPLETE:
				customizationSubmit(msg);
				break;
			}
			dealWithSuccess(msg);
		}
	};

	public void dealWithSuccess(Message msg) {
	}

	public void customizationSubmit(Message msg) {
		createSuccessAlertDialog();
	}

	@Override
	public void finishHandler() {

	}

	@Override
	public void onRequestSaved(int id, String function, String rawRequestData) {
		saveOperatorRecord(id, function, rawRequestData);

	}

	/**
	 * Stores the upload as a local operator record with status "-1" and type "2", time-stamped in
	 * epoch milliseconds, then sends a copy of the request to the IM group.
	 */
	private void saveOperatorRecord(long recordsId, String functionType, String requestData) {
		String contentDesc = ModulsContentManager.getModulsName(context, functionType);
		MyOperatorRecord oper = new MyOperatorRecord();
		oper.setContent(contentDesc);
		Date time = new Date();
		oper.setCreatetime(String.valueOf(time.getTime()));
		oper.setStatus("-1");
		oper.setRecordsId(String.valueOf(recordsId));
		oper.setType("2");
		oper.setRequestData(requestData);
		oper.setFunctionType(functionType);
		operatorHandler.insertOperRecords(oper);
		IMMessageInfo messageInfo = new IMMessageInfo();
		messageInfo.setDataType("xml");
		messageInfo.setFunctionType(functionType);
		
		try {
			// Takes params.tsclientdata from the raw request, rewrites its photo URLs and wraps it
			// in a new JSON object; if parsing fails, the message is still sent with empty
			// content.
			JSONObject jsonObject = new JSONObject(requestData);

			String tsclientdata;
			tsclientdata = jsonObject.getJSONObject("params").get("tsclientdata")
					.toString();
			tsclientdata = CardDetailView.transPhotoUrl(context, tsclientdata);
			JSONObject content = new JSONObject();
			content.put("tsclientdata", tsclientdata);
			messageInfo.setReqContent(content.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			messageInfo.setReqContent("");
		}
		operatorHandler.sendInfoToIMGroup(messageInfo);
	}

	public void prepareRequestBegin() {
	}

	/**
	 * The record id travels as a string in msg.obj to m_handler on the main thread.
	 */
	public void prepareRequestComplete(long recordsId) {
		Message msg = new Message();
		msg.what = SUBMIT_COMPLETE;
		msg.obj = String.valueOf(recordsId);
		m_handler.sendMessage(msg);
	}

	@Override
	public void downloadImage(ArrayList<String> urlList) {
	}
}
