/*
 * Composes a post of text, photos up to mLimit and an optional place name, then hands it to
 * IMWorkHandler.sendMessage and finishes. mDataList backs the photo grid: photos have state 1, and
 * a trailing cell with state 0 and an empty path is the "add" placeholder. addPicture turns that
 * placeholder into the new photo, and checkState appends a fresh placeholder only while below the
 * limit, resizing the grid to its rows. Tapping the placeholder opens a shoot or pick dialog;
 * tapping a photo opens a pager whose result lists photos to remove. The start-mode extra can open
 * the camera or album straight away.
 */
package com.talnodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.PhotoAdapter;
import com.talnodex.camera.CameraActivity;
import com.talnodex.camera.ImagePagerActivity;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.dao.PicInfo;
import com.talnodex.dao.PointInfo;
import com.talnodex.enums.IntegralRewardEnum;
import com.talnodex.server.IMWorkHandler;
import com.talnodex.userdefined.integral.IntegralHelper;
import com.talnodex.util.DeviceInfo;
import com.talnodex.util.Tools;
import com.talnodex.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Im工作发布消息
 *
 */
public class IMWorkSendMessageActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, MyDialog.MyDialogListener {
	
	/**单张图片跳转判断*/
	public static final int REQUEST_CAMERA=100;
	/**多张图片跳转判断*/
	public static final int REQUEST_CODE_PICK_IMAGE=101;
	/**定位*/
	public static final int REQUEST_LOCATION=200;
	
	/**
	 * 启动模式*/
	public static final String INTENT_START_MODE="intent_start_mode";
	/**文本模式*/
	public static final int MODE_TEXT=0;
	/**拍照模式*/
	public static final int MODE_CAMERA=1;
	/**从相册中获取*/
	public static final int MODE_ALBUM=2;
	
	/**输入文字信息框*/
	private EditText mEtMsg;
	/**展示图片区域*/
	private GridView mGridView;
	/**数据*/
	private List<PicInfo> mDataList;
	/**适配器*/
	private PhotoAdapter mAdapter;
	/**标题左侧按钮*/
	private TextView mBtnLeft;
	/**位置按钮*/
	private RelativeLayout mBtnLocation;
	/**位置文字*/
	private TextView mTvLocation;
	/**标题*/
	private TextView mTvTitle;
	/**标题右侧按钮*/
	private TextView mBtnRight;
	private IMWorkHandler mIMWorkHandler;
	/**对话框*/
	private MyDialog mDialog;
	/**最多可选3张图片*/
	public static int mLimit=3;
	/**当前点击条目position*/
	private int mIndex;
	/**布局*/
	private LinearLayout llImWorkSendmessage;
	/**单行图片高度(dp)*/
	private final int HEIGHT_BASE_GRIDVIEW=80;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_work_sendmessage);
		initViews();
		initData();
		// Text mode is the default when the extra is missing, and it opens nothing.
		int startMode=getIntent().getIntExtra(INTENT_START_MODE, MODE_TEXT);
		switch (startMode) {
		case MODE_CAMERA:
			doCamrea();
			break;
		case MODE_ALBUM:
			doAlbum();
			break;
		case MODE_TEXT:
			break;
		}
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		mBtnRight=(TextView) findViewById(R.id.top_right_text);
		mBtnLeft=(TextView)findViewById(R.id.top_left_text);
		mTvTitle=(TextView)findViewById(R.id.top_activity_name);
		
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		
		mBtnRight.setText("发送");
		mTvTitle.setText("发布消息");
		mBtnLeft.setText("取消");
	}
	
	/**
	 * 初始化资源
	 */
	private void initViews() {
		mGridView=(GridView) findViewById(R.id.grid_photo);
		mBtnLocation=(RelativeLayout) findViewById(R.id.btn_location);
		mTvLocation=(TextView) findViewById(R.id.tv_location);
		
		mBtnLocation.setOnClickListener(this);
		
		mGridView.setOnItemClickListener(this);
		mGridView.setSelector(new ColorDrawable(0));
		
		mEtMsg=(EditText) findViewById(R.id.et_msg);
		
		llImWorkSendmessage=(LinearLayout) findViewById(R.id.ll_im_work_sendmessage);
		
		initTitle();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mDataList=new ArrayList<PicInfo>();
		
		PicInfo photo=new PicInfo();
		// The grid starts with a single placeholder cell.
		photo.setPath("");
		photo.setState(0);
		mDataList.add(photo);
		
		mAdapter=new PhotoAdapter(this,mDataList);
		mGridView.setAdapter(mAdapter);
		
		mIMWorkHandler=new IMWorkHandler(this);
	}

	/**
	 * 增加图片
	 * @param picfile 图片路径
	 */
	public void addPicture(String picfile){
		// Fills the last cell, which is the placeholder while below the limit, making it a photo;
		// checkState then decides whether a new placeholder follows.
		mDataList.get(mDataList.size()-1).setPath(picfile);
		mDataList.get(mDataList.size()-1).setState(1);
		checkState();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除图片
	 * @param picfile 图片file:///格式
	 */
	public void deletePicture(String[] picfile){
		// This passes only for a non-null, non-empty array.
		if(picfile!=null&&(picfile==null||picfile.length!=0)){
			for (int i = mDataList.size()-1; i >=0; i--) {
				PicInfo data=mDataList.get(i);
				for(int j=0;j<picfile.length;j++){
					if(picfile[j].equals("file:///"+data.getPath())){
						mDataList.remove(data);
					}
				}
			}
			checkState();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 检查添加/删除状态
	 */
	private void checkState() {
		// At or over the limit, every cell is marked as a photo, so no add cell remains; the grid
		// height is not recomputed in this branch.
		if(mDataList.size()>=mLimit){
			for (int i = 0; i < mDataList.size(); i++) {
				mDataList.get(i).setState(1);
			}
		}else{
			// isOPen stays true only when no placeholder exists, and then one is appended.
			boolean isOPen=true;
			for (int i = 0; i < mDataList.size(); i++) {
				if(mDataList.get(i).getState()==0){
					isOPen=false;
				}
			}
			if(isOPen){
				PicInfo photo=new PicInfo();
				photo.setPath("");
				photo.setState(0);
				mDataList.add(photo);
			}
			
			int numColumns=mGridView.getNumColumns();
			int numRow=0;
			
			// Ceiling division; for example, 4 cells in 3 columns give 2 rows, so the height is 2
			// × 80 dp converted to pixels.
			if(mDataList.size()%numColumns==0){
				numRow=mDataList.size()/numColumns;
			}else{
				numRow=mDataList.size()/numColumns+1;
			}
			
			int height=numRow*Tools.dip2px(this, HEIGHT_BASE_GRIDVIEW);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
			// setMargins takes raw pixel values here.
			params.setMargins(20, 0, 20, 0);
			mGridView.setLayoutParams(params);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mDataList != null && mDataList.size()>position) {
			mIndex=position;
			PicInfo data = mDataList.get(position);
			if (data.getState() == 0) {
				sendMessageDialog();
			} else if (data.getState() == 1) {
				List<String> list=new ArrayList<String>();
				for(int i=0;mDataList!=null&&i<mDataList.size();i++){
					if(mDataList.get(i).getState()==1){
						// Only photo cells are listed, and the placeholder is always last, so a
						// tapped photo's position is also its index in this list.
						list.add("file:///"+mDataList.get(i).getPath());
					}
				}
				String[] urlArray=new String[list.size()];
				for(int i=0;list!=null&&i<list.size();i++){
					urlArray[i]=list.get(i);
				}
				doCameraDetail(position,urlArray);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 2 is the image pager started in doCameraDetail; its "path" array lists the
		// urls to delete.
		case 2:
			if(data!=null){
				String[] url=data.getExtras().getStringArray("path");
				if(url!=null){
					deletePicture(url);
				}
			}
			break;
		case IMWorkSendMessageActivity.REQUEST_CAMERA:
			if(data!=null){
				String filePath=data.getExtras().getString("imgfilepath");
				addPicture(filePath);
			}
			break;
		case IMWorkSendMessageActivity.REQUEST_CODE_PICK_IMAGE:
			if(data!=null){
				String[] all_path = data.getStringArrayExtra("all_path");
				// Stops once the last cell is no longer a placeholder; with limit 3, one existing
				// photo and four picked, only two are added.
				for(String string:all_path){
					if(mDataList.get(mDataList.size()-1).getState()!=0){
						break;
					}
					addPicture(string);
				}
			}
			break;
		case IMWorkSendMessageActivity.REQUEST_LOCATION:
			if(data!=null){
				PointInfo pointInfo=(PointInfo) data.getParcelableExtra("pointInfo");
				// Only the POI name of the chosen point is shown; nothing else from it is kept.
				mTvLocation.setText(pointInfo.getPoiName());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 图片详情
	 * @param position 当前选择的条目position
	 */
	private void doCameraDetail(int position,String[] urls){
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		// The request code 2 here matches the delete case in onActivityResult.
		startActivityForResult(intent, 2);
	}
	
	/**
	 * 拍摄图片
	 */
	private void doCamrea(){
		Intent capturePic = new Intent(this,CameraActivity.class);
		startActivityForResult(capturePic, IMWorkSendMessageActivity.REQUEST_CAMERA);
	}
	
	/**
	 * 相册中获取
	 */
	private void doAlbum(){
		Intent picIntent = new Intent(this, com.talnodex.activity.CustomGalleryActivity.class);
		startActivityForResult(picIntent, IMWorkSendMessageActivity.REQUEST_CODE_PICK_IMAGE);
	}
	
	/**
	 * 发布消息
	 */
	private void sendMessage(){
		
		//图片
		List<String> filePaths=new ArrayList<String>();
		// Only cells with state 1 are collected, so the placeholder's empty path is never sent.
		for (int i = 0; i < mDataList.size(); i++) {
			PicInfo pic =mDataList.get(i);
			if(pic.getState() == 1){
				filePaths.add(pic.getPath());
			}
		}
		
		//文本消息
		String text = mEtMsg.getText().toString();
		
		//用户id
		String userId=PersistentSharedConfig.AccountInfo.getImLoginId();
		
		//卡片id
		String id=DeviceInfo.getDeviceId(this)+"_"+System.currentTimeMillis();
		
		Intent intent=new Intent();
		intent.putExtra("result_intent_text", text);
		intent.putExtra("result_intent_userId", userId);
		intent.putExtra("result_intent_id", id);
		intent.putStringArrayListExtra("result_intent_path", (ArrayList<String>) filePaths);
		// The result code is taken from PlanAddPlanActivity, and the extras carry the post back to
		// the caller as well as going to the handler below.
		setResult(PlanAddPlanActivity.REQUEST_INSTER_ROUTE, intent);
		
		mIMWorkHandler.sendMessage(text, userId,filePaths,id);
		
		// Adds an integral record for PUBLISH_PERSONAL_DYNAMIC right after the send call.
		IntegralHelper.addIntegralRecord(this, 10, IntegralRewardEnum.PUBLISH_PERSONAL_DYNAMIC.getCode(),
				IntegralRewardEnum.PUBLISH_PERSONAL_DYNAMIC.getDesc());
		
		finish();
	}
	
	int[] mDialogBtnId = new int[] {R.id.btn_take_photo, R.id.btn_pick_photo,
			R.id.btn_cancel };
	/**
	 * 弹出拍照/相册/取消布局对话框
	 */
	private void sendMessageDialog() {
		// The dialog is built once and reused; it is pinned to the bottom, has wrap-content height
		// and dims the screen behind it by 0.5.
		if(mDialog == null) {
			mDialog = new MyDialog(this,
					R.layout.dialog_im_work_takepic, mDialogBtnId, R.style.FullDialogStyle);
			mDialog.setListener(this);
			WindowManager windowManager = getWindowManager();
			windowManager.getDefaultDisplay();
			WindowManager.LayoutParams params = mDialog.getWindow()
					.getAttributes();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.alpha = 1.0f;
			params.dimAmount = 0.5f;
			mDialog.getWindow().setGravity(Gravity.BOTTOM);
			mDialog.getWindow().setAttributes(
					params);
			mDialog.setAnim(R.style.DialogAnimation);
		}
		if(!mDialog.isShowing()) {
			mDialog.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_text:
			finish();
			break;
		case R.id.top_right_text:
			sendMessage();
			break;
		case R.id.btn_location:
			Intent intent=new Intent(this, InitiativeLocationActivity.class);
			intent.putExtra("titleName", "位置");
			startActivityForResult(intent, IMWorkSendMessageActivity.REQUEST_LOCATION);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDialogClickListener(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo://拍照
			doCamrea();
			break;
		case R.id.btn_pick_photo://相册
			doAlbum();
			break;
		case R.id.btn_cancel://取消
			break;
		}
		// Dismisses after any button, including cancel, once its action has started.
		if(mDialog.isShowing())
			mDialog.dismiss();
	}
	
}
