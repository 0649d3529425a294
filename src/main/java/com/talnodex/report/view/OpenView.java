/*
 * A collapsible container. Tapping the child with id openview_top starts an animation that changes
 * this view's layout height. The height moves between the top child's height and that height plus
 * the measured height of the openview_bottom child. State moves from CLOSE to OPENING to OPEN to
 * CLOSING and back, driven by this class's ViewAnimationListener callbacks. A posted 400 ms
 * fallback completes a move if the animation has not finished it. A ClickListener can veto taps,
 * hear long presses, and learn of open and card-visibility changes. setInitialization sets both
 * states without animating.
 */
package com.talnodex.report.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.report.view.animation.ViewAnimationListener;
import com.talnodex.report.view.animation.ViewAnimatorV14;

/**
 * 点击顶部视图展开或收起底部视图的容器
 */
public class OpenView extends RelativeLayout implements  ViewAnimationListener {
	private Context context;
	public static int topViewId = R.id.openview_top;
	public static int bottomViewId = R.id.openview_bottom;
	public static int cardViewId = R.id.openview_card;

	private static final int STATE_CLOSE = 0;
	private static final int STATE_OPENING = 1;
	private static final int STATE_OPEN = 2;
	private static final int STATE_CLOSING = 3;

	private static final String INSTANSE_STATE = "INSTANSE_STATE";
	private static final String IS_CARD_OPEN = "IS_CARD_OPEN";
	private static final String IS_FIRST_OPEN ="IS_FIRST_OPEN";
	private View topView;
	private View bottomView;
	private View cardView;
	private Paint dividerPaint;
	private ClickListener clickListener;
	/**
	 * Holds one of the four STATE_ values; onMeasure, the animation callbacks and
	 * setInitialization all branch on it.
	 */
	private int currentState = STATE_CLOSE;
	/**
	 * True from the end of inflation until the first animation starts. Nothing sets it back to
	 * true, and onMeasure clamps the closed height only while it is true.
	 */
	private boolean isFinishInflate = false;
	private ViewAnimatorV14 animator;

	public OpenView(Context context) {
		this(context, null, 0);

	}

	public OpenView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OpenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// A ViewGroup normally skips its own drawing. Clearing this flag lets the divider lines in
		// draw appear.
		setWillNotDraw(false);
		dividerPaint = new Paint();
		dividerPaint.setColor(context.getResources().getColor(
				R.color.divider_line));
		animator = new ViewAnimatorV14(this);
	}

	@Override
	protected void onFinishInflate() {
		// Requires at least two children. The top child must carry openview_top, or initListener
		// cannot attach to it; the card child may be absent.
		if (getChildCount() < 2) {
			throw new IllegalStateException(
					"OpenView only can host 2 more elements");
		}
		if (topView == null || bottomView == null) {
			topView = findViewById(topViewId);
			bottomView = findViewById(bottomViewId);
			cardView = findViewById(cardViewId);
		}
		initListener();
		isFinishInflate = true;
		super.onFinishInflate();
	}

	// 默认一开始是关闭状态
	private void initListener() {
		topView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发射点击消息给监听器
				if (clickListener != null && clickListener.topViewClick()) {
					return;
				}
				// 如果是正在播放动画中不接收任何点击
				if (animator.isAnimationStarted()) {
					return;
				}
				animator.startAnimation(300);
			}
		});

		topView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (clickListener != null) {
					clickListener.topViewLongClick();
				}
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 这是一个小bug，当没有设置wrap_content的高度的时候
		// 那么开合控件的高度在关闭状态的时候都是自动默认的大小
		// 而不是顶部容器的高度，所以此处做一个重新设置
		if (isFinishInflate && currentState == STATE_CLOSE) {
			setMeasuredDimension(getMeasuredWidth(), topView.getMeasuredHeight());
		}
		if (bottomView != null) {
			// The bottom child is measured even while hidden, because openIng and openEnd use its
			// measured height as the amount to expand by.
			measureChild(bottomView, widthMeasureSpec,heightMeasureSpec );
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// 绘制顶部分隔线和底部分隔线
		canvas.drawLine(0, 0, getWidth(), 0, dividerPaint);
		// The bottom line sits at getHeight() - 1 so that it falls inside the view's bounds.
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1,
				dividerPaint);
	}

	@Override
	public void onAnimationStarted(Animator animation) {
		isFinishInflate = false;
		if (currentState == STATE_CLOSE) {
			currentState = STATE_OPENING;
			// Fallback: if the state is still OPENING 400 ms later, the open is finished as if the
			// animation had ended. If onAnimationFinished gets there first, the state check makes
			// this a no-op.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (currentState == STATE_OPENING) {
						openEnd();
					}
				}
			}, 400);
		} else if (currentState == STATE_OPEN) {
			currentState = STATE_CLOSING;
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (currentState == STATE_CLOSING) {
						closeEnd();
					}
				}
			}, 400);
		}
	}

	@Override
	public void onAnimationUpdate(float fraction, float currentFraction,
			long passTime) {
		if (currentState == STATE_OPENING) {
			openIng(fraction);
		} else if (currentState == STATE_CLOSING) {
			closeIng(fraction);
		}
	}

	private void openIng(float fraction) {
		if (topView != null && bottomView != null) {
			// 此处用到了getMeasuredHeight()方法，需要注意，必须等到该view显示完了才能用此方法，否则得到的值会是0
			ViewGroup.LayoutParams parentParams = getLayoutParams();
			// Height grows linearly with fraction. With a 100 px top, a 200 px bottom and fraction
			// 0.25, the height is 100 + 50 = 150.
			parentParams.height = (int) (topView.getHeight() + bottomView
					.getMeasuredHeight() * fraction);
			setLayoutParams(parentParams);
		}
	}

	private void closeIng(float fraction) {
		if (topView != null && bottomView != null) {
			ViewGroup.LayoutParams parentParams = getLayoutParams();
			// Mirrors openIng, but adds 0.5 before the int cast so the value rounds. With the same
			// sizes and fraction 0.25, 100 + 150 + 0.5 casts to 250.
			parentParams.height = (int) (topView.getHeight() + bottomView
					.getMeasuredHeight()
					* (1 - fraction) + 0.5f);
			setLayoutParams(parentParams);
		}
	}

	
	@Override
	public void onAnimationFinished() {
		if (currentState == STATE_OPENING) {
			openEnd();
			if (clickListener != null) {
				// 延后回调，保证topView和bottomView位置均已达到最终位置
				post(new Runnable() {

					@Override
					public void run() {
						clickListener.onAnimationFinished();
					}
				});
			}
		} else if (currentState == STATE_CLOSING) {
			closeEnd();
		}
	}

	@Override
	public void onAnimationCancel() {
		// A cancelled animation still snaps to the end size of the move in progress, so the view
		// never stays part-way.
		if (currentState == STATE_OPENING) {
			openEnd();
		} else if (currentState == STATE_CLOSING) {
			closeEnd();
		}
	}

	private void openEnd() {
		ViewGroup.LayoutParams parentParams = getLayoutParams();
		// When either child or the layout params is missing, nothing changes, not even the state,
		// and no callback is made.
		if (topView != null && bottomView != null && parentParams != null) {
			parentParams.height = topView.getHeight()
					+ bottomView.getMeasuredHeight();
			setLayoutParams(parentParams);
			currentState = STATE_OPEN;
			if (clickListener != null) {
				clickListener.switchOpenState(true);
			}
		}
	}

	private void closeEnd() {
		ViewGroup.LayoutParams parentParams = getLayoutParams();
		if (topView != null && bottomView != null && parentParams != null) {
			parentParams.height = topView.getHeight();
			setLayoutParams(parentParams);
			currentState = STATE_CLOSE;
			if (clickListener != null) {
				clickListener.switchOpenState(false);
			}
		}
	}
	
	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setCardsVisble(){
		if (cardView != null) {
			cardView.setVisibility(View.VISIBLE);
		}
		if (clickListener != null) {
			clickListener.switchCardState(true);
		}
	}
	public void setCardsGone(){
		if (cardView != null) {
			cardView.setVisibility(View.GONE);
		}
		if (clickListener != null) {
			clickListener.switchCardState(false);
		}
	}
	public void setInitialization(boolean isOpen,boolean isCardViewVisible){
		if(isCardViewVisible){
			setCardsVisble();
		}else{
			setCardsGone();
		}
		// The state is set before openEnd, so a call made mid-animation snaps straight to the end
		// size. The state changes even if openEnd cannot apply the height because the layout
		// params are still null.
		if(isOpen&&currentState!= STATE_OPEN){
			currentState = STATE_OPEN;
			openEnd();
		}else if(!isOpen&&currentState!= STATE_CLOSE){
			currentState = STATE_CLOSE;
			closeEnd();
		}
	}
	public boolean isCardVisble(){
		if(cardView==null){
			return false;
		}
		return cardView.getVisibility() == View.VISIBLE;
	}
	public interface ClickListener {
		public boolean topViewClick();

		public void topViewLongClick();

		public void onAnimationFinished();

		public void switchCardState(boolean isOpen);

		public void switchOpenState(boolean isOpen);
	}
	
}
