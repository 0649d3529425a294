/*
 * Provides a shared base for form activities: subclasses fill in the abstract hooks, and this
 * class turns their widgets' values into a dom4j module document, asks before leaving when data
 * was entered, and waits for the base-data sync broadcast before loading data. getMsg walks m_ctrl
 * and hands the document to the GetResult given to setGetResult, so that callback must be set
 * first. context must be assigned before initBroadcast, and onDestroy unregisters from that same
 * context. Dialogs attach to the parent activity when this one is hosted inside a tab, otherwise
 * to itself.
 */
package com.talnodex.convertible;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.ActionLog;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.config.Config;
import com.talnodex.customwidget.AbstractWidget;
import com.talnodex.customwidget.Event.TsEditTextSearchWatched;
import com.talnodex.customwidget.Event.TsEditTextSearchWatcher;
import com.talnodex.customwidget.func.TsCamera;
import com.talnodex.customwidget.func.TsInfoManagerNew;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.server.MyOperatorRecordHandler;
import com.talnodex.userdefined.visit.RepeatAlertDialog;
import com.talnodex.util.db.SharedPreferenceTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public abstract class CarameCallBack extends Activity implements
		RepeatAlertDialog.RepeatDialogCallback, TsEditTextSearchWatched {

	public static final int INTENT_CAMERA = 1;
	/**
	 * Has the same value 3 as INTENT_INFOMESSAGE_NEW_FUN, so any message with what 3 sent to
	 * mHandler goes to dealWithTsInfoNew.
	 */
	public static final int INFOMANAGER_NEW_DB = 3;
	public static final int INTENT_INFOMESSAGE_NEW_FUN = 3;

	public abstract void initCtrlInfo();

	public abstract void initCtrlIndex();

	public abstract void clearWidget();

	public abstract void loadControllers();

	public abstract void dealWithTsInfoNew(String jsonStr);

	public abstract void finishHandler();

	public abstract void initData();

	public abstract void downloadImage(ArrayList<String> infoIdList);

	public abstract void startCamera(TsCamera camera);

	public abstract void startCameraDetail(TsCamera camera,
			String Imageurls[], int position);

	public abstract void startFunction(TsInfoManagerNew infoManagerNew);

	public String m_module_id;
	public String m_modules_id;
	public String m_parent_id;
	public TsCamera m_camera;
	public String path;
	public TsInfoManagerNew m_infomanager_new;
	/**
	 * Slots may be null; getMsg and isEmpty skip them, but getMsg needs the array itself to be
	 * non-null.
	 */
	public AbstractWidget[] m_ctrl;

	public ArrayList<Integer> m_item_index;
	public String titleName; // 页面名称 例 ：客户

	public RepeatAlertDialog repeatDialog = null;
	private BroadcastReceiver receiver = null;
	public MyOperatorRecordHandler operatorHandler = null;
	
	public ArrayList<Element> m_eleitems;
	public ArrayList<HashMap<String, String>> m_items;
	/**
	 * Set by getMsg from the last widget that returned no value; a later failing widget overwrites
	 * an earlier one.
	 */
	public String m_errorInfo = "";
	public LinearLayout m_llbiz;

	private GetResult getResult;

	public Context context;

	public InputMethodManager imManager;

	/**
	 * The document passed in is null when any widget failed, and m_errorInfo then holds the
	 * reason.
	 */
	public interface GetResult {
		public void onGetResultSuccess(Document doc);
	}

	public GetResult getGetResult() {
		return getResult;
	}

	public void setGetResult(GetResult getResult) {
		this.getResult = getResult;
	}

	/**
	 * Inside a tab container getParent is non-null, so the dialog goes on the parent;
	 * dissmissProgress picks the same activity so it closes the same dialog.
	 */
	public void createProgress(String title, String message) {
		Activity tab;
		if (this.getParent() != null) {
			tab = this.getParent();
		} else {
			tab = this;
		}
		AlertDialogWidget.getInstance(tab).createProgressDialog(title, message);
	}

	public void dissmissProgress() {
		Activity tab;
		if (this.getParent() != null) {
			tab = this.getParent();
		} else {
			tab = this;
		}
		AlertDialogWidget.getInstance(tab).dismissProgressDialog();
	}

	public void createIng() {
		initData();
	}

	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INTENT_INFOMESSAGE_NEW_FUN:
				String jsonStr = (String) msg.obj;

				dealWithTsInfoNew(jsonStr);
				// 对获取到的json封装集合进行解析处理
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Builds a module element with id, parentModulesId, type cus_module, actionType add and name,
	 * adds each widget's value, then one item per map with one attribute per entry: a map {a=1,
	 * b=2} gives an item with a=1 and b=2.
	 */
	public void getMsg(List<Map> maps) {
		Document doc = DocumentHelper.createDocument();
		Element element = doc.addElement("module");
		element.addAttribute("id", m_module_id);
		element.addAttribute("parentModulesId", m_modules_id);
		element.addAttribute("type", "cus_module");
		element.addAttribute("actionType", "add");
		element.addAttribute("name", titleName);
		for (int i = 0; i < m_ctrl.length; i++) {
			if (m_ctrl[i] != null) {
				Element tmp = m_ctrl[i].getInfoValue();
				if (tmp != null) {
					// Adding a copy leaves the widget's own element as it was.
					element.add(tmp.createCopy());
				} else {
					m_errorInfo = m_ctrl[i].getErrorInfo();
					// Only the reference is cleared: the loop still visits the remaining widgets,
					// but the callback receives null.
					doc = null;
				}
			}
		}
		if (maps != null) {
			for (int i = 0; i < maps.size(); i++) {
				Element eleitem = element.addElement("item");
				Set set = maps.get(i).entrySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					Map.Entry mapentry = (Map.Entry) it.next();
					eleitem.addAttribute(mapentry.getKey().toString(), mapentry
							.getValue().toString());
				}

			}
		}

		getGetResult().onGetResultSuccess(doc);
	}

	protected void onResume() {
		super.onResume();
		ActionLog.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		ActionLog.onPause(this);
	}

	protected void onDestroy() {
		// receiver is non-null only after initBroadcast registered it on this context.
		if (receiver != null)
			context.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 初始化接收数据准备完成的广播
	 */
	public void initBroadcast() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction()
						.equals("com.ixnofen.sync.basedata")) {// 同步基础数据完成
					// The sync has finished but its flags are not set, so loading is skipped and
					// the user is asked to retry.
					if (isSynced()) {
						initData();
					} else {
						dissmissProgress();
						syncAlert();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixnofen.sync.basedata");
		context.registerReceiver(receiver, filter);
	}

	public boolean isSynced() {
		// && binds tighter than ||, so this means demo, or both flags true; not demo with
		// sync_data true and sync_base_once false gives false.
		return Config.isDemo()
				|| SharedPreferenceTools.getInstance(context).getBoolean(
						"sync_data")
				&& SharedPreferenceTools.getInstance(context).getBoolean(
						"sync_base_once");
	}

	@SuppressLint("NewApi")
	public void syncAlert() {
		Activity top;
		if (this.getParent() == null) {
			top = this;
		} else {
			top = this.getParent();
		}
		AlertDialogWidget.getInstance(top).createAlertDialog(
				"\u63d0\u793a",
				"\u7531\u4e8e\u7f51\u7edc\u539f\u56e0\uff0c\u6570\u636e\u540c\u6b65\u672a\u5b8c\u6210\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\u3002",
				"\u786e\u8ba4",
				new AlertDialogWidget.PopupDialogClick() {
					@Override
					public void onDialogBottonButtonClick() {
						// Confirming broadcasts a retry request and closes this screen.
						Intent sync_intent = new Intent(
								"com.ixnofen.sync.retry");
						context.sendBroadcast(sync_intent);
						finish();
					}
				});
	}

	/**
	 * 退出时提醒
	 */
	@SuppressLint("NewApi")
	public void backAlert() {
		Activity top;
		if (this.getParent() == null) {
			top = this;
		} else {
			top = this.getParent();
		}
		// Prompts only when isAlert finds input behind an enabled commit button; both the confirm
		// path and the no-prompt path run finishHandler before finish.
		if (isAlert()) {
			AlertDialogWidget.getInstance(top).createAlertDialog(
					null,
					getString(R.string.friendly_tips_msg),
					getString(R.string.friendly_ok),
					new AlertDialogWidget.PopupDialogClick() {
						@Override
						public void onDialogBottonButtonClick() {
							finishHandler();
							finish();
						}
					}, getString(R.string.friendly_cancle),
					new AlertDialogWidget.PopupDialogClick() {
						@Override
						public void onDialogBottonButtonClick() {
						}
					});
		} else {
			finishHandler();
			finish();
		}
	}

	private boolean isAlert() {
		boolean ret = false;
		Activity top;
		if (this.getParent() == null) {
			top = this;
		} else {
			top = this.getParent();
		}
		// The parent type decides which commit button is checked; with it disabled there is no
		// prompt even when data was entered.
		if (top instanceof TsSubTabActivity) {
			ret = ((TsSubTabActivity) top).getCommitBtn().isEnabled()
					&& !isEmpty();
		} else if (top instanceof TsTabActivity) {
			ret = ((TsTabActivity) top).m_commit.isEnabled() && !isEmpty();
		} else {
			ret = !isEmpty();
		}
		return ret;
	}

	/**
	 * 判断数据是否为空
	 */
	private boolean isEmpty() {
		// Stays true when m_ctrl is null or empty, or when every non-null widget reports isNull;
		// the first filled widget returns false.
		boolean ret = true;
		if (m_ctrl != null && m_ctrl.length > 0) {
			for (int i = 0; i < m_ctrl.length; i++) {
				if (m_ctrl[i] != null && !m_ctrl[i].isNull()) {
					return false;
				}
			}
		}
		return ret;
	}

	/**
	 * 图片浏览
	 * */
	public void imageBrower(Activity act, int position, String[] urls,
			boolean isDelete) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		// With isDelete the viewer starts for a result with INTENT_CAMERA_DETAIL, so the caller's
		// onActivityResult gets the outcome; otherwise isDelete false is passed and no result is
		// awaited.
		if (isDelete)
			act.startActivityForResult(intent, ImagePagerActivity.INTENT_CAMERA_DETAIL);
		else {
			intent.putExtra("isDelete", false);
			act.startActivity(intent);
		}
	}

	public class HideInputOntouchListener implements View.OnTouchListener {
		float startX;
		float startY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			float tempX = 0;
			float tempY = 0;
			switch (action) {
			case MotionEvent.ACTION_DOWN:

				tempX = event.getX();
				tempY = event.getY();
				startX = tempX;
				startY = tempY;
				break;
			case MotionEvent.ACTION_MOVE:
				tempX = event.getX();
				tempY = event.getY();
				// The check below means under 2 px sideways and over 2 px vertical.
				float offY = Math.abs(tempY - startY);
				float offX = Math.abs(tempX - startX);
				// The start point moves on every MOVE, so the limits apply to each step: a step
				// from (100,200) to (101,205) gives offX 1 and offY 5 and hides the keyboard,
				// while a drag of 1 px per event never does.
				startX = tempX;
				startY = tempY;
				if (offX < 2 && offY > 2) {
					try {
						if (imManager.isActive()) {
							View currentFocus = getCurrentFocus();
							if (currentFocus != null) {
								imManager.hideSoftInputFromWindow(
										currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								currentFocus.clearFocus();
							}
						}
					} catch (Exception e) {
						// A null imManager also ends here, and the touch is still passed on.
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}

			return false;// return false 才不会阻断事件的传播
		}
	}

	/**
	 * Duplicates are allowed, so a watcher added twice is updated twice per notifyWatchers, and
	 * removeWatcher drops one occurrence.
	 */
	public List<TsEditTextSearchWatcher> watcherList = new ArrayList<TsEditTextSearchWatcher>();

	@Override
	public void addWatcher(TsEditTextSearchWatcher watcher) {
		watcherList.add(watcher);
	}

	@Override
	public void removeWatcher(TsEditTextSearchWatcher watcher) {
		watcherList.remove(watcher);
	}

	@Override
	public void notifyWatchers(String s) {
		for (TsEditTextSearchWatcher watcher : watcherList) {
			watcher.update(s);
		}
	}

	public boolean isStop = false;
	public boolean isShow = false;

}
