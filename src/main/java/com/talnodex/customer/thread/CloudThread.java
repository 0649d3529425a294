/*
 * Renders a heat-map overlay for the map view on a worker thread and posts the bitmap to the
 * handler as CLOUD_MSG. Each location's comma-separated coordinate goes through
 * UtilConverter.wgs84ToGcj02, is scaled to integer world units and projected to screen pixels, and
 * a small dot sprite is stamped there with low alpha. Where stamps overlap, alpha builds up. Each
 * pixel's alpha is then mapped to a hue, so dense areas turn red and sparse ones blue. The view
 * must already be measured, because its measured size sets the bitmap size.
 */
package com.talnodex.customer.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customer.dao.LocationInfo;
import com.talnodex.customer.utils.Constants;
import com.talnodex.mapevent.MyMapView;
import com.ixnofen.soslocation.UtilConverter;
import com.lidroid.xutils.util.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;

public class CloudThread implements Runnable{
	
	private Handler handler;
	private Context context;
	private int mapWidth, mapHeight;
	private MyMapView mMapView;
	private ArrayList<LocationInfo> points;
	
	public CloudThread(Handler handelr,Context cxt,MyMapView mapView,ArrayList<LocationInfo> locations) {
		this.handler = handelr;
		this.context = cxt;
		this.mMapView = mapView;
		points = locations;
	}
	
	@Override
	public void run(){
		// If the view has not been laid out these are 0, and Bitmap.createBitmap throws
		// IllegalArgumentException for a zero size.
		mapHeight = mMapView.getMeasuredHeight();
		mapWidth = mMapView.getMeasuredWidth();
		Bitmap bmp = drawBackGround(context, mapWidth, mapHeight);
		Message msg = handler.obtainMessage();
		msg.what = Constants.CLOUD_MSG;
		msg.obj = bmp;
		handler.sendMessage(msg);
	}
	
	/**
	 * 制作图层
	 * 
	 * @param context
	 * @param w
	 * @param h
	 * @return - 该图层
	 */
	private Bitmap drawBackGround(Context context, int w, int h) {

		// 灰点的背景小图
		Bitmap mBm = readBitmap(context, R.drawable.plot1);
		
		Bitmap mBmBackground = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		int mWBackground = mBmBackground.getWidth();
		int mHBackground = mBmBackground.getHeight();
		int pixels[] = new int[mWBackground * mHBackground];
		Canvas mCanvasBackground = new Canvas(mBmBackground);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint mPaint = new Paint();

		Paint mPaintBackground = new Paint();
		// Each stamp adds only partial alpha, so a pixel's alpha grows with the number of
		// overlapping dots. That accumulated alpha is the density signal read below.
		mPaintBackground.setAlpha(20);
		
		for(LocationInfo info : points){
			String geo = info.getCoordinate();
			
			if(geo == null){
				continue;
			}
			
			String [] loc = geo.split(",");
			if(loc.length < 2){
				continue;
			}
		
			// The second field is passed to the converter first. xy[1] becomes world x and xy[0]
			// world y, each times 100000, so 121.47 becomes 12147000.
			double[] xy = UtilConverter.wgs84ToGcj02(Double.parseDouble(loc[1]), Double.parseDouble(loc[0]));
			Point point = new Point();
			point.x = (int) (xy[1] * 100000);
			point.y = (int) (xy[0] * 100000);
			PointF pointF;
			
			if (mMapView != null && mMapView.getMapRenderer() != null) {
				pointF = mMapView.getMapRenderer().world2screen(point);
			} else {
				// If there is no renderer, the whole overlay is abandoned and null is posted, even
				// when earlier points were already stamped.
				bm = null;
				return bm;
			}
			
			mCanvasBackground.drawBitmap(mBm, pointF.x - mBm.getWidth() / 2, pointF.y - mBm.getHeight() / 2, mPaintBackground);
		}
		
		mBmBackground.getPixels(pixels, 0, mWBackground, 0, 0, mWBackground, mHBackground);

		int pixelsLength = pixels.length;

		final float factor = 255;

		int subAlpha;
		float[] hsb = new float[3];
		hsb[0] = 0;
		hsb[1] = 1;
		hsb[2] = 1;
		for (int i = 0; i < pixelsLength; i++) {
			// Fully transparent pixels stay transparent. Hue is 255 minus alpha: alpha 255 gives
			// hue 0 and red (255,0,0), alpha 200 gives hue 55 and yellow (255,233,0), and alpha 20
			// gives hue 235 and blue (0,21,255).
			if (pixels[i] != 0) {
				subAlpha = (pixels[i] >> 24) & 0xff;
				hsb[0] = factor - subAlpha;
				int[] color = hsb2rgb(hsb);
				// Only RGB is replaced and the stamped alpha is kept, so density also controls
				// opacity.
				pixels[i] = (subAlpha << 24) | ((color[0]) << 16) | ((color[1]) << 8)| ((color[2]));
			}
		}

		// Copies the recoloured pixels into bm, the bitmap that is returned. The sprite and the
		// stamping bitmap are recycled afterwards because only bm leaves this method.
		canvas.drawBitmap(pixels, 0, mWBackground, 0, 0, mWBackground, mHBackground, true, mPaint);

		if (mBm != null) {
			mBm.recycle();
		}
		if (mBmBackground != null) {
			mBmBackground.recycle();
		}
		System.gc();
		
		return bm;
	}
	
	/**
	 * 读取文件
	 * 
	 * @param context
	 * @param resid
	 * @return - 文件
	 */
	@SuppressLint("NewApi")
	private Bitmap readBitmap(Context context, int resid) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// ARGB_8888 keeps the sprite's alpha channel, which the colour mapping depends on.
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resid);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
	
	/**
	 * For each channel, the hue is offset by 240, 120 or 0. If the distance from 240 is at most 60
	 * the channel is 255, between 60 and 120 it ramps down linearly, and beyond that it is 0. With
	 * saturation 1 and brightness 1, as the caller sets them, the two later loops leave the values
	 * unchanged.
	 */
	private int[] hsb2rgb(float[] hsb) {
		int rgb[] = new int[3];
		float tempF = 1;
		for (int i = 0, j = 240; i < 3; i++, j = j - 120) {
			// 偏移色相
			tempF = ((hsb[0] + j) % 360 - 240);
			tempF = Math.abs(tempF);
			if (tempF <= 60) {
				rgb[i] = 255;
			} else if (60 < tempF && tempF < 120) {
				tempF = 1 - ((tempF - 60) / 60);
				rgb[i] = (int) (tempF * 255);
			} else {
				rgb[i] = 0;
			}
		}
		// 增加饱和度
		for (int i = 0; i < 3; i++) {
			rgb[i] = (int) (rgb[i] + (255 - rgb[i]) * (1 - hsb[1]));
		}
		// 减少亮度
		for (int i = 0; i < 3; i++) {
			rgb[i] = (int) (rgb[i] * hsb[2]);
		}
		return rgb;
	}
}
