/*
 * Collects user feedback: text of at most 250 characters, which can be typed or dictated while a
 * button is held, plus a phone number and up to three photos from the camera or gallery.
 * mPhotoPaths is shared by the activity and its grid adapter. Its last entry is an "add"
 * placeholder, the drawable id stored as a string, which opens the photo-source dialog. Commit
 * checks the content first and then the phone number, builds a JSON string and hands it to
 * UploadUtils with any real photo paths. UploadUtils reports the saved request back through
 * onRequestSaved, which stores an operator record.
 */
package com.talnodex.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.easemob.chatuidemo.widget.ExpandGridView;
import com.talnodex.camera.CameraActivity;
import com.talnodex.config.Config;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.uploader.UploadUtils;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.util.JsonParser;
import com.talnodex.util.Tools;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;
import com.talnodex.widget.MyDialog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.List;

public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener,MyDialog.MyDialogListener,UploadUtils.OnRequestSavedListener,TextWatcher{
	
	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_CODE_PICK_IMAGE = 101;
	/**
	 * Caps real photos at three. addPhoto drops the placeholder once the list reaches four
	 * entries, so no add tile is left.
	 */
	private static int PHOTONUMLIMIT = 3;
	/**
	 * Parameter name under which the JSON from prepareJson is sent.
	 */
	public static String FEEDBACK_REQ_KEY = "emplFeedbackReqStr";
	private static int FEEDBACK_CONTENTLENGTH_LIMIT = 250;
	private EditText mFeedbackContent, mTelphone;
	private Button mCommitBtn;
	private TextView mBackTextView;
	private TextView mContentNumTextView;
	private List<String> mPhotoPaths;
	private ExpandGridView mListView;
	private UserFeedbackPhotoAdapter mAdapter;
	private MyDialog mDialog;
	/**
	 * Its string form is the placeholder sentinel in mPhotoPaths. It is told apart from file paths
	 * only by string equality.
	 */
	private int mAddImgResId = R.drawable.work_approval_add_selector;
	/**
	 * Last text that was within the length limit. afterTextChanged restores it when an edit goes
	 * over.
	 */
	private String mTempFeedbackContent;
	/**
	 * Button ids handed to MyDialog. Clicks on them arrive in onDialogClickListener.
	 */
	int[] mDialogBtnId = { R.id.btn_take_photo, R.id.btn_pick_photo, R.id.btn_cancel };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setOnClickListener();
		// translateVoice sets the hint on mFeedbackContent and looks up the voice button, so
		// initView must already have run.
		translateVoice(getString(R.string.about_us_user_feedback_hint));
		
		mPhotoPaths = new ArrayList<>();
		// The list starts with only the placeholder, so the grid first shows a single add tile.
		mPhotoPaths.add(String.valueOf(mAddImgResId));
		mAdapter = new UserFeedbackPhotoAdapter(getLayoutInflater(), mPhotoPaths);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long key) {
				// Only the trailing placeholder tile opens the picker. Tapping an existing photo
				// does nothing, and once three photos are present no tile opens it.
				if (position == mPhotoPaths.size() - 1 && String.valueOf(mAddImgResId).equals(mPhotoPaths.get(position))) {
					sendMessageDialog();
				}
			}
		});
	}
	
	private void setOnClickListener() {
		mBackTextView.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_left:
			finish();
			break;
			
		case R.id.user_feedback_commit:
			commitData();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Each failed check shows its own toast and stops the commit. The phone number is looked at
	 * only when the content passes.
	 */
	private void commitData() {
		String feedbackContent = mFeedbackContent.getText().toString();
		
		if (feedbackContentIsCorrect(feedbackContent)) {
			String telephone = mTelphone.getText().toString();
			
			if (telePhoneIsCorrect(telephone)) {
				String jsonStr = prepareJson();
				uploadFeedbackData(Config.getUserFeedbackUploadUrl(), jsonStr, mPhotoPaths);
				Toast.makeText(UserFeedbackActivity.this, getString(R.string.user_feedback_upload_success), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	private void uploadFeedbackData(String url, String requestData, List<String> photoPaths) {
		UploadUtils uploadUtils = new UploadUtils(this);
		uploadUtils.setOnSavedListener(this);
		RequestParams requestParams = new RequestParams(FEEDBACK_REQ_KEY, requestData);
		// Works on a copy so that removing the placeholder does not change the list the adapter
		// displays. remove(Object) drops the first equal string.
		List<String> filePaths = new ArrayList<>(photoPaths);
		filePaths.remove(String.valueOf(mAddImgResId));
		
		// With photos, the request is switched to multipart and carries the files. Without them,
		// only the JSON parameter is sent. Both go to "common".
		if (filePaths.size() != 0) {
			requestParams.putFiles(filePaths);
			requestParams.setUseMultipart(true);
			uploadUtils.asyncUpload(url, "common", requestParams);
		} else {
			uploadUtils.asyncUpload(url, "common", requestParams);
		}
	}
	
	/**
	 * Builds {deviceId, account, obj:{telphone, description}}, where deviceId and account both
	 * hold the user id. On JSONException it logs and returns whatever was built so far.
	 */
	private String prepareJson() {
		JSONObject object = new JSONObject();
		
		try {
			object.put("deviceId", PersistentSharedConfig.getUserId(UserFeedbackActivity.this));
			object.put("account", PersistentSharedConfig.getUserId(UserFeedbackActivity.this));
			
			JSONObject json = new JSONObject();
			object.put("obj", json);
			
			json.put("telphone", mTelphone.getText().toString());
			json.put("description", mFeedbackContent.getText().toString());
		} catch (JSONException e) {
			HLog.e("test", "userfeedback json exception");
			e.printStackTrace();
		}
		
		return object.toString();
	}
	
	private boolean telePhoneIsCorrect(String telphone) {
		boolean valid = false;
		
		// trim makes a whitespace-only entry count as empty. Tools.isPhoneNumber receives the
		// untrimmed string.
		if (TextUtils.isEmpty(telphone.trim())) {
			Toast.makeText(UserFeedbackActivity.this, getString(R.string.user_feedback_please_input_telephone), Toast.LENGTH_SHORT).show();
		} else if (!(Tools.isPhoneNumber(telphone))) {
			Toast.makeText(UserFeedbackActivity.this, getString(R.string.user_feedback_wrong_telephone), Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		
		return valid;
	}
	
	private boolean feedbackContentIsCorrect(String content) {
		boolean valid = false;
		
		if (TextUtils.isEmpty(content.trim())) {
			Toast.makeText(UserFeedbackActivity.this, getString(R.string.user_feedback_please_input_info), Toast.LENGTH_SHORT).show();
		} else if (content.length() > FEEDBACK_CONTENTLENGTH_LIMIT) {
			Toast.makeText(UserFeedbackActivity.this, getString(R.string.user_feedback_content_is_overrang), Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		
		return valid;
	}
	
	private SpeechRecognizer mIat;
	private ImageView mMscVolumeImg;
	private PopupWindow mPopupWindow;
	
	private RecognizerListener recognizerListener = new RecognizerListener() {
		
		@Override
		public void onBeginOfSpeech() {
		}
		
		@Override
		public void onEndOfSpeech() {
			mscStop();
		}
		
		@Override
		public void onError(SpeechError error) {
			HLog.i("Q",error.getPlainDescription(true));
			createErrorDialog();
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
			System.out.println("eventType = " + eventType);
			System.out.println("arg1 = " + arg1);
			System.out.println("arg2 = " + arg2);
			System.out.println("msg = " + msg);
		}
		
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			// Each result is inserted at the cursor, not appended. Listening is then stopped after
			// the first result whatever isLast says.
			mFeedbackContent.getText().insert(mFeedbackContent.getSelectionStart(), text);
			if (mIat != null) {
				mIat.stopListening();
			}
		}
		
		@Override
		public void onVolumeChanged(int volume) {
			// Maps volume to four images: 0 or less gives msc_volume_1, 1–10 gives _2, 11–20 gives
			// _3, and above 20 gives _4. For example, 15 shows msc_volume_3.
			if (volume <= 0) {
				mMscVolumeImg.setImageResource(R.drawable.msc_volume_1);
			} else if (volume > 0 && volume <= 10) {
				mMscVolumeImg.setImageResource(R.drawable.msc_volume_2);
			} else if (volume > 10 && volume <= 20) {
				mMscVolumeImg.setImageResource(R.drawable.msc_volume_3);
			} else if (volume > 20) {
				mMscVolumeImg.setImageResource(R.drawable.msc_volume_4);
			}
		}
	};
	
	private void createErrorDialog() {
		String title = getString(R.string.xunfei_not_recognize);
		String msg = getString(R.string.xunfei_not_recognize_please_input);
		String okStr = getString(R.string.friendly_ok);
		AlertDialogWidget.getInstance(UserFeedbackActivity.this).createAlertDialog(title, msg, okStr, new AlertDialogWidget.PopupDialogClick() {
			
			@Override
			public void onDialogBottonButtonClick() {
				
			}
		});
	}
	
	private void mscStop() {
		// Runs both on finger release and from onEndOfSpeech. The null and showing checks let
		// either path run first without failing on the second.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		
		if (mIat != null) {
			mIat.stopListening();
		}
	}
	
	private void translateVoice(String hintStr) {
		
		// The utility is set up with the app id resource before any recognizer is created in
		// mscStart.
		SpeechUtility.createUtility(UserFeedbackActivity.this, "appid=" + getString(R.string.app_id));
		
		mFeedbackContent.setHint(hintStr);
		
		// The popup view is inflated once here. mMscVolumeImg, taken from it, is what
		// onVolumeChanged updates.
		View vPopWindow = getLayoutInflater().inflate(R.layout.layout_msc, null, false);
		mMscVolumeImg = (ImageView) vPopWindow.findViewById(R.id.tv_msc_volume);
		mPopupWindow = new PopupWindow(vPopWindow);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		ImageView btnXunfei = (ImageView) findViewById(R.id.xunfei_btn);
		btnXunfei.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press-and-hold control: finger down shows the popup and starts listening, finger
				// up stops both. Returning false leaves the event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mscStart(v);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mscStop();
				}
				return false;
			}
		});
		
	}
	
	private void mscStart(View v) {
		if (mPopupWindow != null && !mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
		
		// The recognizer is created on the first press and reused afterwards, but setParam is
		// applied again on every start.
		if (mIat == null) {
			
			mIat = SpeechRecognizer.createRecognizer(UserFeedbackActivity.this, mInitListener);
		}
		setParam();
		mIat.startListening(recognizerListener);
		
	}
	
	private InitListener mInitListener = new InitListener() {
		
		@Override
		public void onInit(int code) {
		}
	};
	
	public void setParam() {
		// 设置语言
		mIat.setParameter("language", "zh_cn");
		// 设置语言区域
		mIat.setParameter("accent", "mandarin");
		mIat.setParameter("speech_timeout", "120000");
		
	}
	
	@Override
	public void onDialogClickListener(View v) {
		switch (v.getId()) {
		
		case R.id.btn_take_photo: { // 拍照
			Intent capturePic = new Intent(UserFeedbackActivity.this, CameraActivity.class);
			startActivityForResult(capturePic, REQUEST_CAMERA);
			break;
		}
		
		case R.id.btn_pick_photo: { // 从相册中选取
			Intent picIntent = new Intent(UserFeedbackActivity.this, CustomGalleryActivity.class);
			picIntent.putExtra("is_from_userfeedback", true);
			startActivityForResult(picIntent, REQUEST_CODE_PICK_IMAGE);
			break;
		}
		}
		// Runs after any dialog button, so cancel, which has no case above, still closes the
		// dialog.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	private void sendMessageDialog() {
		// The dialog is built once and reused: bottom-aligned, wrap-content height, fully opaque
		// with the background dimmed to half.
		if (mDialog == null) {
			mDialog = new MyDialog(UserFeedbackActivity.this, R.layout.dialog_im_work_sendmessage, mDialogBtnId, R.style.FullDialogStyle);
			mDialog.setListener(this);
			WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.alpha = 1.0f;
			params.dimAmount = 0.5f;
			mDialog.getWindow().setGravity(Gravity.BOTTOM);
			mDialog.getWindow().setAttributes(params);
			mDialog.setAnim(R.style.DialogAnimation);
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A null Intent adds nothing. The camera returns one path under
		// "imgfilepath", and the gallery returns an array under "all_path" that is added in order.
		switch (requestCode) {
		case REQUEST_CAMERA:
			if (data != null) {
				String photoPath = data.getExtras().getString("imgfilepath");
				addPhoto(photoPath);
			}
			break;
		case REQUEST_CODE_PICK_IMAGE:
			if (data != null) {
				String[] photoPathArray = data.getStringArrayExtra("all_path");
				for (String photoPath : photoPathArray) {
					addPhoto(photoPath);
				}
			}
			break;
		}
		
	}
	
	private void addPhoto(String photoPath) {
		// Inserts before the last entry so the placeholder stays at the end. Trace: [ph] → [a, ph]
		// → [a, b, ph]; adding c gives [a, b, c, ph], size 4, and the placeholder is removed,
		// leaving [a, b, c].
		mPhotoPaths.add(mPhotoPaths.size() - 1, photoPath);
		if (mPhotoPaths.size() == PHOTONUMLIMIT + 1) {
			mPhotoPaths.remove(mPhotoPaths.size() - 1);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Holds the same list object as mPhotoPaths, so changes made in addPhoto show after
	 * notifyDataSetChanged.
	 */
	class UserFeedbackPhotoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> mData;
		
		public UserFeedbackPhotoAdapter(LayoutInflater inflater, List<String> data) {
			mInflater = inflater;
			mData = data;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_data_view, null);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView.findViewById(R.id.apply_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The placeholder is drawn by parsing its string back into the resource id. Every
			// other entry is decoded as an image file path.
			if (mData.size() - 1 == position && mData.contains(String.valueOf(mAddImgResId))) {
				holder.photo.setImageResource(Integer.parseInt(mData.get(position)));
			} else {
				holder.photo.setImageBitmap(BitmapFactory.decodeFile(mData.get(position)));
			}
			return convertView;
		}
		
	}
	
	/**
	 * Cached on the row view through setTag so recycled rows skip findViewById.
	 */
	public static class ViewHolder { 
        ImageView photo;
 
    }

	@Override
	public void onRequestSaved(int id, String function, String requestData) {
		dealOperatorRecord(getString(R.string.about_us_user_feedback), id, requestData);
	}
	
	/**
	 * Record fields use fixed values: status "-1", type "2" and function "common", the same
	 * function name passed to asyncUpload.
	 */
	private void dealOperatorRecord(String content, int recordsId, String requestData) {
		MyOperatorRecord vo = new MyOperatorRecord();
		vo.setContent(content);
		vo.setCreatetime(String.valueOf(System.currentTimeMillis()));
		vo.setStatus("-1");
		vo.setRequestData(requestData);
		vo.setRecordsId(String.valueOf(recordsId));
		vo.setType("2");
		vo.setFunctionType("common");
		operatorHandler.insertOperRecords(vo);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		mBackTextView = (TextView) findViewById(R.id.tv_top_left);
		
		mContentNumTextView = (TextView) findViewById(R.id.tv_content_number);
		mFeedbackContent = (EditText) findViewById(R.id.feedback_content);
		mFeedbackContent.addTextChangedListener(this);
		mTelphone = (EditText) findViewById(R.id.ev_telphone);
		mCommitBtn = (Button) findViewById(R.id.user_feedback_commit);
		mListView = (ExpandGridView) findViewById(R.id.listview_user_feedback_img);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_user_feedback;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// While within the limit, it updates the counter and snapshots the text. An edit that goes
		// over restores the snapshot, moves the cursor to the end and shows a toast. For example,
		// 248 characters plus a 5-character paste makes 253, which is reverted to the 248. setText
		// fires this method again with the restored text, which takes the first branch.
		int feedbackNum = mFeedbackContent.getText().toString().length();
		
		if (feedbackNum <= FEEDBACK_CONTENTLENGTH_LIMIT) {
			mContentNumTextView.setText(String.valueOf(feedbackNum));
			mTempFeedbackContent = mFeedbackContent.getText().toString();
		} else {
			// no earlier accepted text yet, e.g. an over-long paste into the empty field
			if (mTempFeedbackContent == null) {
				mTempFeedbackContent = "";
			}
			mFeedbackContent.setText(mTempFeedbackContent);
			mFeedbackContent.setSelection(mTempFeedbackContent.length());
			Toast.makeText(UserFeedbackActivity.this, getString(R.string.user_feedback_content_is_overrang), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The recognizer is cancelled and destroyed, and the reference is cleared, so a listen in
		// progress ends along with the screen.
		if (mTempFeedbackContent != null) {
			mTempFeedbackContent = null;
		}
		if (mIat != null) {
			mIat.cancel();
			mIat.destroy();
			mIat = null;
		}
	}
}
