/*
 * Draws a horizontally scrollable bar chart on top of the title and axes drawn by MyXYView, with
 * optional average lines, value labels above bars and a stretchable bubble attached to one bar.
 * startAnimation resets contentPer to 0, and a Handler message loop raises it by mPer every
 * mFrameTimer ms until it reaches 100; drawGray scales bar heights by that percentage.
 * onTouchEvent and drawGray share offsetX: drags shift every bar, and a release that moved 5 px or
 * less is mapped back to a bar or title index and reported to the listener. showBubble and
 * hideBubble set index and isShow, which drawGray reads to place the bubble.
 */
package com.talnodex.customwidget.chartview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.DeviceTools;

public class MyGrayView extends MyXYView {

	private GrayHistogram gh = new GrayHistogram();
	private int mPer = 5;// 每帧增加的百分比
	private int mFrameTimer = 25;// 动画帧间隔(ms)
	
	private float offsetX = 0;// 手势滑动偏移量
	private float oldX = 0;// 按下时坐标

	/**
	 * Pixel y of the industry average line from the last draw, not the average value itself.
	 */
	private float averageIndustry;
	private float averageSos;
	/**
	 * Upper clamp for offsetX, so the first bar can never be dragged right of its resting place.
	 */
	private float minOffset = 0;
	private float maxOffset = 0;
	/**
	 * offsetX captured at ACTION_DOWN; each move compares against it to tell a drag from a tap.
	 */
	private float oldOffset = 0;

	/**
	 * Animation progress in percent; it can pass 100 when 100 is not a multiple of mPer (step 30
	 * gives 30, 60, 90, 120), which is harmless because isAnimation is cleared at that point.
	 */
	private int contentPer;
	private boolean isAnimation;
	private boolean isClick;
	private boolean canMove = true;// 是否超出一屏
	private String[] bubble = new String[] {};
	private boolean showAverageText = false;

	private MyOnclikListener ml;
	/**
	 * Position of the bar carrying the bubble, or -1 when no bar is selected.
	 */
	private int index = -1;
	private boolean isShow = false;

	private boolean showHistogramTop = true;

	/**
	 * Each message 0 advances one frame and redraws; the loop ends because it only reschedules
	 * itself while contentPer is below 100.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				contentPer = contentPer + mPer;
				invalidate();
				if (contentPer < 100) {
					handler.sendEmptyMessageDelayed(0, mFrameTimer);
				} else {
					isAnimation = false;
				}
				break;
			}
		}
	};
	private Paint paintBlue;
	private Paint paintText;
	private Paint paintRed;
	private int histogramWidth;
	private Paint paintAverageIndustry;
	private Paint paintAverageSos;
	private Paint paintShadow;
	private LinearGradient shaderBlue;
	private LinearGradient shaderRED;
	private Bitmap bitBottom;
	private Bitmap bitTop;
	NinePatch patchTop;
	NinePatch patchBottom;

	public MyGrayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dimension defaults passed here are raw pixel counts, not dp.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyHistogramView);
		gh.setHistogramColor(ta.getColor(R.styleable.MyHistogramView_grayHistogramColor, Color.GRAY));
		gh.setHistogramWidth(ta.getDimensionPixelOffset(R.styleable.MyHistogramView_grayHistogramWidth, 20));
		gh.setMarginLeft(ta.getDimensionPixelOffset(R.styleable.MyHistogramView_grayMarginLeft, 20));
		gh.setMarginRight(ta.getDimensionPixelOffset(R.styleable.MyHistogramView_grayMarginRight, 20));
		gh.setTextSize(ta.getDimensionPixelOffset(R.styleable.MyHistogramView_grayTextSize, 20));
		gh.setSpacing(ta.getDimensionPixelOffset(R.styleable.MyHistogramView_graySpacing, 60));
		gh.setTextColor(ta.getColor(R.styleable.MyHistogramView_grayTextColor, Color.WHITE));
		showHistogramTop = ta.getBoolean(R.styleable.MyHistogramView_grayShowHistogramTop, true);
		paintBlue = new Paint();
		paintText = gh.getTextPaint();
		paintRed = new Paint();
		histogramWidth = gh.getHistogramWidth();
		// Bars are drawn as thick lines, so the stroke width is the bar width and each bar spans
		// its x coordinate plus or minus half of it.
		paintBlue.setStrokeWidth(histogramWidth);
		paintRed.setStrokeWidth(histogramWidth);

		paintAverageIndustry = new Paint();
		paintAverageIndustry.setColor(ta.getColor(R.styleable.MyHistogramView_grayAverageIndustryColor, Color.YELLOW));
		paintAverageSos = new Paint();
		paintAverageSos.setColor(ta.getColor(R.styleable.MyHistogramView_grayAverageSosColor, Color.GREEN));
		ta.recycle();
		paintAverageSos.setStrokeWidth(DeviceTools.dip2px(context, 2));
		paintAverageIndustry.setStrokeWidth(DeviceTools.dip2px(context, 2));
		paintShadow = new Paint();
		paintShadow.setColor(Color.argb(255, 172, 172, 172));
		paintShadow.setStrokeWidth(DeviceTools.dip2px(context, 2)); 

		bitBottom = BitmapFactory.decodeResource(this.getResources(), R.drawable.pop_up); 
		bitTop = BitmapFactory.decodeResource(this.getResources(), R.drawable.pop_down);
		patchTop = new NinePatch(bitTop, bitTop.getNinePatchChunk(), null);
		patchBottom = new NinePatch(bitBottom, bitBottom.getNinePatchChunk(), null);
	}
	
	public boolean isShowAverageText() {
		return showAverageText;
	}

	public void setShowAverageText(boolean showAverageText) {
		this.showAverageText = showAverageText;
	}

	/**
	 * Get灰色直方图
	 * 
	 * @return the gh GrayHistogram
	 */
	public GrayHistogram getGh() {
		return gh;
	}

	public void setOnMyClickListener(MyOnclikListener ml) {
		this.ml = ml;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawGray(canvas);
		drawTitle(canvas);
		drawXYAxis(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// width and height are inherited fields that every drawing and touch calculation reads.
		width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);

	}

	/**
	 * Only stores the step and interval; nothing moves until startAnimation is called.
	 */
	public void setAnimation(int per, int frameTimer) {

		this.mPer = per;
		this.mFrameTimer = frameTimer;

	}

	public void startAnimation(int per, int frameTimer) {
		canMove = true;
		isAnimation = true;
		this.mPer = per;
		this.mFrameTimer = frameTimer;
		contentPer = 0;
		// Clearing pending frames first keeps a restart from running two loops at once, which
		// would double the growth speed.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);

	}

	public void startAnimation() {

		startAnimation(mPer, mFrameTimer);

	}

	private void drawGray(Canvas canvas) {

		if (gh.getAverageIndustry() != 0) {
			// Maps a value onto the plot: with height 500, top and bottom 50 and max 100, an
			// average of 40 lands at 500 - 160 - 50 = 290. These lines ignore the animation and
			// are drawn before the clip.
			averageIndustry = (height - gh.getAverageIndustry()  * (height - xyAxis.bottom - xyAxis.top) / xyAxis.max - xyAxis.bottom);
			canvas.drawLine(xyAxis.left, averageIndustry, width - xyAxis.right, averageIndustry, paintAverageIndustry);// 行业平均线
			if (showAverageText) {
				paintText.setTextAlign(Paint.Align.LEFT);
				canvas.drawText("" + gh.getAverageIndustry(), width - xyAxis.right, averageIndustry + paintText.getTextSize() / 2, paintText);
				// Other labels are drawn centered, so the alignment is put back after the
				// left-aligned average text.
				paintText.setTextAlign(Paint.Align.CENTER);
			}
		}
		
		if (gh.getAverageSos() != 0) {
			averageSos = (height - gh.getAverageSos()  * (height - xyAxis.bottom - xyAxis.top) / xyAxis.max - xyAxis.bottom);
			canvas.drawLine(xyAxis.left, averageSos, width - xyAxis.right, averageSos, paintAverageSos);// SOS线
			if (showAverageText) {
				paintAverageSos.setTextSize(paintText.getTextSize());
				canvas.drawText("" + gh.getAverageSos(), width - xyAxis.right, averageSos, paintAverageSos);
			}
		}

		// Clips to the plot between the axes so bars scrolled past either side are hidden;
		// restored at the end of the method.
		canvas.save();
		canvas.clipRect(xyAxis.left, 0, width - xyAxis.right, height);
		
		float grayStrat = height - xyAxis.bottom;// 灰色向下开始坐标
		// Full plotting height in pixels; a bar's height is its value over xyAxis.max times this.
		float perHeight = height - xyAxis.bottom - xyAxis.top + 0.0F; // 可绘制高度

		if (isAnimation) {
			perHeight = (contentPer * perHeight) / (float) 100;// 按动画进度缩放高度
		}
		
		for (int i = 0; i < gh.getAllHistogram().size(); i++) {

			HistogramGrayData hd = gh.getAllHistogram().get(i);

			// 灰色向下结束坐标
			if(hd.getGray() < 0){
				hd.setGray(0);
			}
			
			// With perHeight 400, max 100 and bottom 50 on a 500 px view, a value of 50 ends at
			// 500 - 50 - 200 = 250.
			float grayEnd = height - xyAxis.bottom - hd.getGray() * perHeight / xyAxis.max;
			float hisX = (xyAxis.left + gh.getSpacing() * i + gh.getMarginLeft() + offsetX);// 每项开始绘制的X坐标


			// The shadow sits half a bar width to the right and ends 3 px below the bar top.
			canvas.drawLine(hisX + histogramWidth/2, grayStrat, hisX + histogramWidth/2, grayEnd + 3, paintShadow);// 灰色线阴影
			// Bars above the industry average are blue, all others red; when the average is 0,
			// every positive value is blue.
			if (hd.getGray() > gh.getAverageIndustry()) {
                // The gradient runs exactly across the bar's width, so it is rebuilt for each bar
                // as its x changes.
                shaderBlue = new LinearGradient(hisX - histogramWidth/2, 0, hisX + histogramWidth/2, 0, new int[] {
                        Color.argb(255, 3, 141, 210), Color.argb(255, 67, 188, 255) },// 第一个颜色值，第二个颜色值
                        new float[] { 0, 1f }, Shader.TileMode.MIRROR);
                paintBlue.setShader(shaderBlue);
				canvas.drawLine(hisX, grayStrat, hisX, grayEnd, paintBlue);//蓝色线
			} else {
                shaderRED = new LinearGradient(hisX - histogramWidth/2, 0, hisX + histogramWidth/2, 0, new int[] {
                        Color.argb(255, 248, 4, 67), Color.argb(255, 253, 108, 146) },// 第一个颜色值，第二个颜色值
                        new float[] { 0, 1f }, Shader.TileMode.MIRROR);
                paintRed.setShader(shaderRED);
				canvas.drawLine(hisX, grayStrat, hisX, grayEnd, paintRed);//红色线
			}

			// Labels appear only for positive values; a whole number like 12.0 is printed as 12.
			if(hd.getGray() > -1 && showHistogramTop && hd.getGray() != 0){
				float gray = gh.getAllHistogram().get(i).getGray(); 
				if(isHavePercentage){// 显示直方图顶部的百分比
					if (gray%1==0) {
						canvas.drawText((int)gray+"%", hisX, grayEnd - 3, paintText);
					} else {
						canvas.drawText(gray+"%", hisX, grayEnd - 3, paintText);
					}
				} else {// 显示直方图顶部的数字、非百分比
					if (gray%1==0) {
						canvas.drawText(""+(int)gray, hisX, grayEnd - 3, paintText);
					} else {
						canvas.drawText(""+gray, hisX, grayEnd - 3, paintText);
					}
				}
			}

			// Item name is centered under the bar, one text size plus 5 px below the x axis.
			canvas.drawText(hd.getName(), hisX, height - xyAxis.bottom + gh.getTextSize() + 5, paintText);// 底部标题显示
		}

		if (index != -1) {
			if (isShow) {
				int hisX = (int) (xyAxis.left + gh.getSpacing() * index + gh.getMarginLeft() + offsetX);// 每项开始绘制的X坐标
                // Uses the same perHeight as the bars, so the bubble follows the bar top during
                // animation.
                float grayEnd = height - xyAxis.bottom - gh.getAllHistogram().get(index).getGray() * perHeight
                        / xyAxis.max;
				paintText.setTextAlign(Paint.Align.LEFT);

				Rect rect;
				// If the bar top leaves room for the bubble bitmap above it, the bubble goes
				// above; otherwise it hangs down from the bar top.
				if (grayEnd > bitTop.getHeight()) {// 判断气泡往上画还是往下画
                    // The box is 9 text sizes wide, centered on the bar, and grows with the line
                    // count: text size 20, 3 lines and bar top 300 give top 195 and bottom 280.
                    rect = new Rect(hisX - (int) (gh.getTextSize() * 4.5), (int) grayEnd - gh.getTextSize() * (bubble.length + 3) + 15,
                            (int) (gh.getTextSize() * 4.5) + hisX, (int) grayEnd - gh.getTextSize());
					patchTop.draw(canvas, rect);
					// Lines are stacked upward from the bar: with 3 lines, text size 20 and bar
					// top 300, baselines fall at 220, 240 and 260.
					for (int j = 0; j < bubble.length; j++) {
						canvas.drawText(bubble[j], hisX - gh.getTextSize() * 4 + 5, (int) grayEnd - gh.getTextSize()
								* (bubble.length +1- j), paintText);
					}

				} else {
                    rect = new Rect(hisX - (int) (gh.getTextSize() * 4.5), (int) grayEnd, (int) (gh.getTextSize() * 4.5) + hisX, (int) grayEnd
                            + gh.getTextSize() * (bubble.length + 2));
					patchBottom.draw(canvas, rect);
					for (int j = 0; j < bubble.length; j++) {
						canvas.drawText(bubble[j], hisX - gh.getTextSize() * 4 + 5, (int) grayEnd + gh.getTextSize()
								* (j + 2), paintText);
					}
				}

				paintText.setTextAlign(Paint.Align.CENTER);
			}
		}

		canvas.restore();

	}

	public boolean isShowHistogramTop() {
		return showHistogramTop;
	}


	public void setShowHistogramTop(boolean showHistogramTop) {
		this.showHistogramTop = showHistogramTop;
	}

	/**
	 * Content is always replaced; a new index shows the bubble, while the same index toggles it.
	 */
	public void showBubble(int i, String[] content) {
		bubble = content;
		if (index != i) {
			index = i;
			isShow = true;
		} else {
			isShow = isShow ? false : true;
		}
		invalidate();
	}

	public void hideBubble() {
		isShow = false;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is read unmasked, so only these three plain actions are handled.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 按下
			oldX = event.getX();
			oldOffset = offsetX;
			isClick = true;
			break;
		case MotionEvent.ACTION_UP:// 抬起
			// Taps left or right of the plot or above its top are ignored and leave any bubble in
			// place.
			if (isClick && ml != null) {
				if (event.getX() < xyAxis.left) {
					break;
				}
				if (event.getX() > width - xyAxis.right) {
					break;
				}
				if (event.getY() < xyAxis.top) {
					break;
				}
				// Tap position in units of bar spacing: 130 px past the left margin with spacing
				// 60 gives 2.17, rounded to bar 2.
				float f = (event.getX() - xyAxis.left - gh.getMarginLeft() - offsetX) / gh.getSpacing();
				if (f < 0) {
					// Taps up to half a spacing left of the first bar still round to 0; anything
					// further rounds below 0 and is rejected.
					f = Math.max(f, -1f);
				}
				int i = Math.round(f);
				if (i >= 0 && i < gh.getAllHistogram().size()) {
					// Below the x axis counts as a click on the item's title.
					if (event.getY() > height - xyAxis.bottom) {
						ml.onTitleClick(i);
					} else {
						// Accepts taps within one bar width of the bar's center: width 20 and
						// spacing 60 allow 0.33 spacing units either way.
						if (Math.abs(f - i) < (gh.getHistogramWidth() + 0.0) / (float) gh.getSpacing()) {
							// This top is computed at full height, without the animation scaling
							// used for drawing.
							float grayEnd = height - xyAxis.bottom - gh.getAllHistogram().get(i).getGray() * (height - xyAxis.bottom - xyAxis.top)
									/ xyAxis.max;
							// A tap below the bar top is inside the bar; the break skips clearing
							// the bubble index.
							if (event.getY() > grayEnd) {
								ml.onHistogramClick(i);
								break;
							}
						}
					}
				}
				// Any other accepted tap clears the bubble selection.
				index = -1;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:// 移动
			if (canMove) {
				offsetX += event.getX() - oldX;
				if (offsetX > minOffset) {
					offsetX = minOffset;
				}
				// Most negative offset that still shows the last bar: width 400, 10 bars at
				// spacing 60 and margins of 20 give 400 - 600 - 40 = -240.
				maxOffset = width - gh.getAllHistogram().size() * gh.getSpacing() - gh.getMarginLeft()
						- gh.getMarginRight();
				// When every bar fits on screen, scrolling stays off until the next
				// startAnimation.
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

	public interface MyOnclikListener {

		void onHistogramClick(int id);

		void onTitleClick(int id);

	}

}
