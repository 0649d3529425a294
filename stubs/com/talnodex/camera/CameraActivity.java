/*
 * Stand-in for the app's camera screen (com.talnodex.camera.CameraActivity), which drove the
 * device camera. This machine has no camera: the screen offers "拍照", which writes a small
 * placeholder JPEG (grey, with the time it was taken) and returns its path in the extra
 * "imgfilepath", as the callers read it; "取消" or back returns no data.
 */
package com.talnodex.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		TextView tip = new TextView(this);
		tip.setText("本机没有相机, 拍照将生成一张占位图片");
		tip.setGravity(Gravity.CENTER);
		root.addView(tip);
		Button take = new Button(this);
		take.setText("拍照");
		take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		root.addView(take);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		root.addView(cancel);
		setContentView(root);
	}

	private void takePicture() {
		Date now = new Date();
		File dir = new File(Environment.getExternalStorageDirectory() + "/talnodex/camera/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "IMG_"
				+ new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(now) + ".jpg");

		// The image is generated rather than captured: a 320 by 240 bitmap, filled grey, with the
		// date and time drawn in white near its middle. The file written from it is an ordinary
		// JPEG, so a caller can open it like any photo.
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.GRAY);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now), 20,
				125, paint);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
			return;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Intent data = new Intent();
		data.putExtra("imgfilepath", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
