/*
 * Lets the user frame a chosen picture in either a rectangular or a circular header view, then
 * hands the framed bitmap back as a JPEG file path. The SETTING_HEADER extra chooses the mode and
 * which pair of views is shown. The image comes either from a content URI in INTENT_PIC_URI,
 * loaded and turned upright by setImage, or from a plain file path. The finish button runs
 * cacheBitmapToFile on the visible view and returns the path in the "cutPic" extra with result
 * code 487441. The cancel text and the back key only finish. initData uses the view fields that
 * initView assigns, so initView must have run first.
 */
package com.talnodex.userdefined.setting;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.log.HLog;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.userdefined.setting.widget.CirleView;
import com.talnodex.userdefined.setting.widget.HeaderCircleView;
import com.talnodex.userdefined.setting.widget.HeaderView;
import com.talnodex.userdefined.setting.widget.RectView;
import com.talnodex.util.DeviceTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像设置
 */
public class HeadSettingActivity extends BaseActivity implements View.OnClickListener {
	
	private RectView rect_view;
	private CirleView circle_view;
	
	private static final int CUT_PIC_REQUEST_CODE = 0x67001;
	private HeaderView header_imageview;
	private HeaderCircleView header_imageview_circle;
	/**
	 * Chooses which header view cacheBitmapToFile reads. It stays false when SETTING_HEADER
	 * matches neither value, and in that case the circular view is read even though the code never
	 * showed it.
	 */
	private boolean isRect;
	private boolean hasReturnValue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus) {
			// Redraws only the rectangular frame, in both modes, each time the window gains focus.
			rect_view.postInvalidate();
		}
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		Intent intent = getIntent();
		String headerType = intent.getStringExtra("SETTING_HEADER");
		hasReturnValue = intent.getBooleanExtra("HAS_RETURN_VALUE", false);
		if("HEADER_RECT".equals(headerType)) {
			isRect = true;
			header_imageview.setVisibility(View.VISIBLE);
			rect_view.setVisibility(View.VISIBLE);
		} else if("HEADER_CIRCLE".equals(headerType)) {
			isRect = false;
			header_imageview_circle.setVisibility(View.VISIBLE);
			circle_view.setVisibility(View.VISIBLE);
		}
		
		// The URI extra wins when both extras are present. setImage can return null, which leaves
		// the view with no image.
		if(intent.hasExtra("INTENT_PIC_URI")) {
			String picUriStr = intent.getStringExtra("INTENT_PIC_URI");
			try {
				Bitmap rotateBitmap = setImage(Uri.parse(picUriStr));
				if(isRect) {
					header_imageview.setImageBitmap(rotateBitmap);
				} else {
					header_imageview_circle.setImageBitmap(rotateBitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// BitmapFactory.decodeFile returns null for a missing or unreadable file, which leaves
			// the view with no image.
			String picPath = intent.getStringExtra("INTENT_PIC_PATH");
			if(isRect) {
				header_imageview.setImageBitmap(BitmapFactory.decodeFile(picPath));
			} else {
				header_imageview_circle.setImageBitmap(BitmapFactory.decodeFile(picPath));
			}
		}
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		TextView top_activity_call_back = (TextView) findViewById(R.id.top_activity_call_back);
		TextView top_activity_title = (TextView) findViewById(R.id.top_activity_name);
		TextView top_right_btn = (TextView) findViewById(R.id.top_right_btn);

		top_right_btn.setOnClickListener(this);
		top_right_btn.requestFocus();
		top_activity_call_back.setOnClickListener(this);

		top_activity_call_back.setText(getResources().getString(R.string.setting_photo_dissmiss));
		top_activity_title.setText(getResources().getString(R.string.setting_photo_title));
		top_right_btn.setText(getResources().getString(R.string.setting_photo_finish));

		header_imageview = (HeaderView) findViewById(R.id.header_imageview);
		rect_view = (RectView) findViewById(R.id.rect_view);
		header_imageview_circle = (HeaderCircleView) findViewById(R.id.header_imageview_circle);
		circle_view = (CirleView) findViewById(R.id.circle_view);
	}
	
	/**
	 * 重写的接口
	 */
	@Override
	public int getLayout() {
		return R.layout.setting_head_activity;
	}

	/**
	 * 点击响应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right_btn:
			String cutPicFilePath = cacheBitmapToFile();
			Intent data = new Intent();
			data.putExtra("cutPic", cutPicFilePath);
			// Callers must check for result code 487441, not RESULT_OK. The path is "" when there
			// was no bitmap or the write failed.
			setResult(487441, data);
			finish();
			break;
		case R.id.top_activity_call_back:
			finish();
			break;
		}
	}

	/**
	 * 按下回退键的响应事件
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns false for every key, including back after finish, so no key event is reported as
		// handled.
		return false;
	}

	/**
	 * 将bitmap文件 缓存到文件中
	 */
	private String cacheBitmapToFile() {
		// The name is the user id, "_", the current time passed through DeviceTools.format with
		// the pattern yyyyMMddHHmmss, and ".jpg".
		String fileName = PersistentSharedConfig.getUserId(this) + "_"
				+ DeviceTools.format(String.valueOf(System.currentTimeMillis()), "yyyyMMddHHmmss") + ".jpg";
		Bitmap bmp;
		if(isRect) {
			bmp = header_imageview.getHeaderBitmap();
		} else {
			bmp = header_imageview_circle.getHeaderBitmap();
		}
		String filePath = "";
		// A null bitmap returns "" without touching storage.
		if (bmp != null) {
			HLog.i("Test", "width:" + bmp.getWidth() + "   height:" + bmp.getHeight());
			String dirPath = Environment.getExternalStorageDirectory()
					+ "/talnodex/pictmp/";
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File file = new File(dirPath + fileName);
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				// JPEG quality 100. Any exception during the write closes the stream and returns
				// "", so the caller never receives the path of a partly written file.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException ignored) {
					}
				}
				return "";
			}

			// The path is set only after the write has succeeded.
			filePath = dirPath + fileName;
		}
		return filePath;

	}
	
	/**
	 * 获得图片时，如果是从文件中选取的，图片会没有旋转到指定的角度，所以要读取文件信息，将bitmap旋转到指定角度
	 * @param mImageCaptureUri
	 * @return
	 */
	private Bitmap setImage(Uri mImageCaptureUri) {
		// Returns null when loading fails. A row without a file path is loaded through MediaStore,
		// unrotated.
		Bitmap bitmap = null;
		int angle = 0;
		ContentResolver resolver = getContentResolver();
		try {
			// Only the first row is read. getColumnIndex returns -1 for a column the provider
			// lacks, and that value is then left null.
			Cursor cursor = resolver.query(mImageCaptureUri, null, null, null, null);
			if (cursor != null) {
				String filePath = null;
				String orientation = null;
				try {
					if (cursor.moveToFirst()) {
						int dataIndex = cursor.getColumnIndex("_data");
						int orientationIndex = cursor.getColumnIndex("orientation");
						if (dataIndex != -1) {
							filePath = cursor.getString(dataIndex);
						}
						if (orientationIndex != -1) {
							orientation = cursor.getString(orientationIndex);
						}
					}
				} finally {
					// The cursor is closed in finally before any decoding, even if reading a
					// column throws.
					cursor.close();
				}
				if(filePath != null) {
					bitmap = BitmapFactory.decodeFile(filePath);
					if(orientation != null && !"".equals(orientation)) {
						// The orientation column is parsed as degrees. A non-numeric value throws
						// NumberFormatException, which the catch below logs, so the already
						// decoded but unrotated bitmap is returned.
						angle = Integer.parseInt(orientation);
					}
					// Example: with an angle of 90, a 400x300 image comes back from createBitmap
					// as 300x400, and the last argument turns on filtering while transforming.
					if(angle != 0) {
						// 下面的方法主要作用是把图片转一个角度，也可以放大缩小等
						Matrix m = new Matrix();
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						m.setRotate(angle); // 旋转angle度
						// 从新生成图片
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
					}
				} else {
					bitmap = MediaStore.Images.Media.getBitmap(resolver, mImageCaptureUri);
				}
				
			} else {
				// A null cursor means the URI cannot be queried, so the image is loaded directly
				// and not rotated.
				bitmap = MediaStore.Images.Media.getBitmap(resolver, mImageCaptureUri);
			}
			
		} catch(NumberFormatException ne) {
			// All three exceptions are only logged, and whatever bitmap was assigned before the
			// failure is returned.
			ne.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return bitmap;
	}

}
