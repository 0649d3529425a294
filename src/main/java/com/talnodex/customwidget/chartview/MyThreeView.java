/*
 * Draws horizontally scrollable stacked bars, each with red, blue and gray segments piled from the
 * x axis, on the title and axes drawn by MyXYView. Segment values are read on a 0–100 scale of the
 * plot height. startAnimation resets contentPer, and a Handler loop raises it by mPer every
 * mFrameTimer ms until 100, scaling every bar. onTouchEvent shifts offsetX on drags, which
 * drawThreeColor uses to place bars, and reports taps on a bar or its title through a single
 * onClick.
 */
package com.talnodex.customwidget.chartview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.DeviceTools;

public class MyThreeView extends MyXYView {

	private RedBlueHistogram rb = new RedBlueHistogram();
	private int mPer = 5;// 每帧增加的百分比
	private int mFrameTimer = 25;// 动画帧间隔(ms)

	/**
	 * Horizontal scroll shift applied to every bar; kept between maxOffset and 0 by onTouchEvent.
	 */
	private float offsetX = 0;// 手势滑动偏移量
	private float oldX = 0;// 按下时坐标
	private float minOffset = 0;
	private float maxOffset = 0;
	/**
	 * offsetX captured at ACTION_DOWN; each move compares against it to tell a drag from a tap.
	 */
	private float oldOffset = 0;

	/**
	 * Animation progress in percent; it can pass 100 when 100 is not a multiple of mPer, which is
	 * harmless because isAnimation is cleared then.
	 */
	private int contentPer;
	private boolean isAnimation;
	private boolean isClick;
	private boolean canMove = true;// 是否超出一屏

	private MyOnclikListener ml;

	/**
	 * Each message 0 advances one frame; it only reschedules itself while contentPer is below 100,
	 * which ends the loop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				contentPer = contentPer + mPer;
				postInvalidate();
				if (contentPer < 100) {
					handler.sendEmptyMessageDelayed(0, mFrameTimer);
				} else {
					isAnimation = false;
				}
				break;
			}
		}
	};
	private Paint paintRed;
	private Paint paintBlue;
	private Paint paintGray;
	private Paint paintText;
	private Paint paintShadow;
	private int histogramWidth;
	
	private LinearGradient shaderRED;
	private LinearGradient shaderBlue;
	private LinearGradient shaderGray;

	public MyThreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyHistogramView);
		rb.setTextColor(ta.getColor(R.styleable.MyHistogramView_threeTextColor, Color.WHITE));
		rb.setTextSize(ta.getDimensionPixelOffset(R.styleable.MyHistogramView_threeTextSize, 15));
		// Text size is set first because the other defaults derive from it: size 15 gives spacing
		// 90, bar width 15 and margins 45.
		rb.setSpacing(ta.getDimensionPixelOffset(R.styleable.MyHistogramView_threeSpacing, rb.getTextSize() * 6));
		rb.setHistogramWidth(ta.getDimensionPixelOffset(R.styleable.MyHistogramView_threeHistogramWidth, rb.getTextSize()));
		rb.setMarginLeft(ta.getDimensionPixelOffset(R.styleable.MyHistogramView_threeMarginLeft, rb.getTextSize() * 3));
		rb.setMarginRight(ta.getDimensionPixelOffset(R.styleable.MyHistogramView_threeMarginRight, rb.getTextSize() * 3));
		rb.setRedColor(ta.getColor(R.styleable.MyHistogramView_threeRedColor, Color.RED));
		rb.setBlueColor(ta.getColor(R.styleable.MyHistogramView_threeBlueColor, Color.BLUE));
		rb.setGrayColor(ta.getColor(R.styleable.MyHistogramView_threeGrayColor, Color.GRAY));
		ta.recycle();
		paintRed = rb.getPaintRed();
		paintBlue = rb.getPaintBlue();
		paintGray = rb.getPaintGray();
		paintText = rb.getTextPaint();

		paintShadow = new Paint();
		paintShadow.setColor(Color.argb(255, 172, 172, 172));
		paintShadow.setStrokeWidth(DeviceTools.dip2px(context, 2));
		histogramWidth = rb.getHistogramWidth();
	}

	public void setOnMyClickListener(MyOnclikListener ml) {
		this.ml = ml;
	}

	/**
	 * 红蓝直方图
	 * 
	 * @return the rb RedBlueHistogram
	 */
	public RedBlueHistogram getRb() {
		return rb;
	}

	/**
	 * Only stores the step and interval; nothing moves until startAnimation is called.
	 */
	public void setAnimation(int per, int frameTimer) {

		this.mPer = per;
		this.mFrameTimer = frameTimer;

	}

	public void startAnimation(int per, int frameTimer) {
		isAnimation = true;
		canMove = true;
		this.mPer = per;
		this.mFrameTimer = frameTimer;
		contentPer = 0;
		// Clearing pending frames keeps a restart from running two loops at once.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	public void startAnimation() {

		startAnimation(mPer, mFrameTimer);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawThreeColor(canvas);
		drawTitle(canvas);
		drawXYAxis(canvas);
	}

	private void drawThreeColor(Canvas canvas) {
		canvas.save();
		// Clips to the plot so bars scrolled past the axes are hidden; restored after the loop.
		canvas.clipRect(xyAxis.left, xyAxis.top, width - xyAxis.right, height);
		for (int i = 0; i < rb.getAllHistogram().size(); i++) {

			HistogramThreeData hd = rb.getAllHistogram().get(i);

			float redStrat = height - xyAxis.bottom;

			// Pixels per unit: a 400 px plot gives 4 px, so values are on a 0–100 scale regardless
			// of xyAxis.max.
			float perHeight = (height - xyAxis.bottom - xyAxis.top + 0) / (float) 100; // 高度百分比
			
			if (isAnimation) {
				perHeight = (contentPer * perHeight) / (float) 100;// 高度百分比
			}
			
			// Segments stack: red 30, blue 20 and gray 10 at 4 px per unit over a base at 450 end
			// at 330, 250 and 210.
			float redEnd = height - xyAxis.bottom - hd.getRed() * perHeight;

			float blueEnd = height - xyAxis.bottom - (hd.getRed() + hd.getBlue()) * perHeight;

			float grayEnd = height - xyAxis.bottom - (hd.getRed() + hd.getBlue() + hd.getGray()) * perHeight;

			float hisX = (xyAxis.left + rb.getSpacing() * i + rb.getMarginLeft() + offsetX);
			
            // Each gradient spans exactly the bar's width, so all three are rebuilt per bar as its
            // x changes.
            shaderRED = new LinearGradient(hisX - histogramWidth/2, 0, hisX + histogramWidth/2, 0, new int[] {
                    Color.argb(255, 248, 4, 67), Color.argb(255, 253, 108, 146) },// 第一个颜色值，第二个颜色值
                    new float[] { 0, 1f }, Shader.TileMode.MIRROR);
            paintRed.setShader(shaderRED);
			
            shaderBlue = new LinearGradient(hisX - histogramWidth/2, 0, hisX + histogramWidth/2, 0, new int[] {
                    Color.argb(255, 3, 141, 210), Color.argb(255, 67, 188, 255) },// 第一个颜色值，第二个颜色值
                    new float[] { 0, 1f }, Shader.TileMode.MIRROR);
            paintBlue.setShader(shaderBlue);

            shaderGray = new LinearGradient(hisX - histogramWidth/2, 0, hisX + histogramWidth/2, 0, new int[] {
                    Color.argb(255, 124, 124, 124), Color.argb(255, 177, 177, 177) },// 第一个颜色值，第二个颜色值
                    new float[] { 0, 1f }, Shader.TileMode.MIRROR);
            
			paintGray.setShader(shaderGray);

			// The shadow sits half a bar width right of center and ends 3 px below the stack's
			// top.
			canvas.drawLine(hisX + histogramWidth/2, height - xyAxis.bottom, hisX + histogramWidth/2, grayEnd + 3, paintShadow);

			canvas.drawLine(hisX, redStrat, hisX, redEnd, paintRed);

			canvas.drawLine(hisX, redEnd, hisX, blueEnd, paintBlue);

			canvas.drawLine(hisX, blueEnd, hisX, grayEnd, paintGray);

			canvas.drawText(hd.getName(), hisX, height - xyAxis.bottom + rb.getTextSize() + 5, paintText);

		}
		canvas.restore();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下
			oldX = event.getX();
			oldOffset = offsetX;
			isClick = true;
			break;
		case MotionEvent.ACTION_UP:// 抬起
			if (isClick&&ml != null) {
				if (event.getX() < xyAxis.left) {
					break;
				}
				if (event.getX() > width - xyAxis.right) {
					break;
				}
				if (event.getY() < xyAxis.top) {
					break;
				}
				// Tap position in units of bar spacing, rounded to the nearest item.
				float f = (event.getX() - xyAxis.left - rb.getMarginLeft() - offsetX) / rb.getSpacing();
				int i = Math.round(f);
				if (i < rb.getAllHistogram().size()) {
					// A tap below the x axis selects the item's title and reports the same onClick
					// as the bar.
					if (event.getY() > height - xyAxis.bottom) {
						ml.onClick(i);
					} else {
						// Bar taps count only within one bar width of the bar's center; height is
						// not checked.
						if (Math.abs(f - i) < ((histogramWidth + 0.0) / (float) rb.getSpacing()) ) {
							ml.onClick(i);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:// 移动
			if (canMove) {
				offsetX += event.getX() - oldX;
				if (offsetX > minOffset) {
					offsetX = minOffset;
				}
				// Most negative offset that still shows the last bar; when everything fits,
				// scrolling stays off until the next startAnimation.
				maxOffset = width - rb.getAllHistogram().size() * rb.getSpacing() - rb.getMarginLeft()
						- rb.getMarginRight();
				if (maxOffset > 0) {
					maxOffset = 0;
					canMove = false;
				}
				if (offsetX < maxOffset) {
					offsetX = maxOffset;
				}
				oldX = event.getX();
				// Drifting more than 5 px from the offset at press turns the gesture into a drag,
				// so release will not click.
				if (Math.abs(oldOffset - offsetX) > 5) {
					isClick = false;
				}
				invalidate();
			}
			break;
		}
		// Consuming every event keeps move and up events coming after the press.
		return true;
	}

	/**
	 * Single callback for both bar and title taps, given the item's position.
	 */
	public interface MyOnclikListener {

		void onClick(int id);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

	}

}
