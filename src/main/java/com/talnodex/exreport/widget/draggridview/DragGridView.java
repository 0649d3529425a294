package com.talnodex.exreport.widget.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose items can be rearranged: holding an item for the drag response time lifts it, and
 * moving over another item moves it there (the adapter must be a DragGridBaseAdapter). While an
 * item is lifted the outer handler gets what 0, and what 1 when it is dropped, so a surrounding
 * scroll view can leave the touches to the grid. The grid shows all its rows, for use inside a
 * scroll view.
 */
public class DragGridView extends GridView {

	private long dragResponseMS = 1000;
	private Handler mOuterHandler;
	private final Handler mHandler = new Handler();
	private final int mTouchSlop;

	private boolean isDrag = false;
	private int mDragPosition = INVALID_POSITION;
	private View mStartDragItemView;
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	private int mDownX, mDownY;
	private int mMoveX, mMoveY;
	private int mOffsetX, mOffsetY;

	private final Runnable mLongClickRunnable = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDragPaint.setAlpha(200);
	}

	/** How long an item must be held before it can be dragged. */
	public void setDragResponseMS(long dragResponseMS) {
		this.dragResponseMS = dragResponseMS;
	}

	public void setOuterHandler(Handler handler) {
		mOuterHandler = handler;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) ev.getX();
			mDownY = (int) ev.getY();
			mMoveX = mDownX;
			mMoveY = mDownY;
			mDragPosition = pointToPosition(mDownX, mDownY);
			if (mDragPosition != INVALID_POSITION) {
				mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());
				mHandler.postDelayed(mLongClickRunnable, dragResponseMS);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isDrag && (Math.abs(ev.getX() - mDownX) > mTouchSlop
					|| Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
				mHandler.removeCallbacks(mLongClickRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(mLongClickRunnable);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag() {
		ListAdapter adapter = getAdapter();
		if (mStartDragItemView == null || !(adapter instanceof DragGridBaseAdapter)) {
			return;
		}
		isDrag = true;
		if (mOuterHandler != null) {
			mOuterHandler.sendEmptyMessage(0);
		}
		mOffsetX = mDownX - mStartDragItemView.getLeft();
		mOffsetY = mDownY - mStartDragItemView.getTop();
		if (mStartDragItemView.getWidth() > 0 && mStartDragItemView.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(mStartDragItemView.getWidth(),
					mStartDragItemView.getHeight(), Bitmap.Config.ARGB_8888);
			mStartDragItemView.draw(new Canvas(mDragBitmap));
		}
		((DragGridBaseAdapter) adapter).setHideItem(mDragPosition);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once an item is lifted the grid takes the touches from the item under the finger.
		return isDrag || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDrag) {
			return super.onTouchEvent(ev);
		}
		DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mMoveX = (int) ev.getX();
			mMoveY = (int) ev.getY();
			int position = pointToPosition(mMoveX, mMoveY);
			if (position != INVALID_POSITION && position != mDragPosition) {
				adapter.reorderItems(mDragPosition, position);
				adapter.setHideItem(position);
				mDragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDrag = false;
			mDragBitmap = null;
			adapter.setHideItem(INVALID_POSITION);
			if (mOuterHandler != null) {
				mOuterHandler.sendEmptyMessage(1);
			}
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDrag && mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, mDragPaint);
		}
	}
}
