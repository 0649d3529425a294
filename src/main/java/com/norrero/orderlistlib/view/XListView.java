/*
 * Extends ListView with a header whose layout height grows as the user drags at the top, and a
 * footer whose bottom margin grows as the user drags at the bottom. onTouchEvent turns drag
 * distance, damped by OFFSET_RADIO, into header height or footer margin. On release it decides
 * whether to call onRefresh or onLoadMore on the registered listener. mPullRefreshing and
 * mPullLoading keep each request from firing twice until the caller ends it, and the footer row is
 * attached in setAdapter rather than at construction.
 */
package com.norrero.orderlistlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrero.orderlistlib.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * The header row is always position 0, so data positions in item clicks are position - 1; the
 * footer row follows the data. Pulling the header down past its full height and letting go
 * refreshes; pulling up at the end of the list past PULL_LOAD_MORE_DELTA, or tapping the footer,
 * loads more. Both stay in progress until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	/**
	 * Finger travel is divided by this factor, so a 90 px drag moves the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;// 拖动阻尼
	/**
	 * Compared with the already damped footer margin on release, so it takes about 90 px of finger
	 * travel.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;// 上拉超过 50px 加载更多

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * -1 means no gesture is being tracked; the next touch event seeds it if ACTION_DOWN was not
	 * seen.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// header
	private LinearLayout mHeaderView;
	private View mHeaderViewContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	/**
	 * Natural height of the header content, measured once; releasing past it starts a refresh, and
	 * the header is held at this height while refreshing.
	 */
	private int mHeaderViewHeight;
	/**
	 * Cached so that setHeaderState skips view updates when the state is unchanged.
	 */
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHintView;
	/**
	 * Current pull-up distance; it exists on screen only as the footer content's bottom margin and
	 * is reset to 0 on release.
	 */
	private int mFooterBottomMargin;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Keeps the footer from being added again when setAdapter is called a second time.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部：外层容器的高度随下拉改变，内容贴底
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The header starts at height 0, so it stays hidden until dragged, while the content
		// inside keeps its own height.
		mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);
		// Measured with unspecified specs because the header has not been laid out yet; the result
		// is the refresh threshold.
		mHeaderViewContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = mHeaderViewContent.getMeasuredHeight();

		// 底部
		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer starts collapsed to height 0; only setPullLoadEnable(true) makes it visible
		// and clickable.
		setFooterState(STATE_NORMAL);
		hideFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在设置 adapter 之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter because ListView wraps the adapter with its header and
			// footer rows at that point.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content's height, so the header can still be dragged open blank, but
		// release never starts a refresh.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否可以加载更多；不可以时底部隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			hideFooter();
			mFooterView.setOnClickListener(null);
		} else {
			// Clears any unfinished load so that a re-enabled footer accepts a new request.
			mPullLoading = false;
			showFooter();
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 刷新完成
	 */
	public void stopRefresh() {
		// Only acts during a refresh, so extra calls are ignored; the header collapses at once,
		// without animation.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	/**
	 * 加载更多完成
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 设置上次刷新时间的文字
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public IXListViewListener getXListViewListener() {
		return mListViewListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last position when the gesture began without an ACTION_DOWN reaching this
		// method.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down the screen.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, moves are routed to the header once it is open or while pulling down;
			// pushing up with the header closed falls through to normal scrolling.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && (mFooterBottomMargin > 0 || deltaY < 0)) {
				// 在底部上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// UP, CANCEL and any other action end the gesture and settle both the header and the
		// footer.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only when the header is released strictly taller than its
				// content; with a 60 px header, release at 61 px refreshes and release at 60 px
				// collapses.
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderViewHeight && !mPullRefreshing) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// While refreshing, the header snaps back to exactly its content height, even if a
				// later drag left it taller or shorter.
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && mFooterBottomMargin > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The margin always snaps back to 0, whether or not a load started.
				setFooterBottomMargin(0);
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Both the footer click and a release after pulling up arrive here, so a load already in
		// progress is never requested twice.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Pins the list to its first row so the growing header stays in view instead of the list
		// scrolling.
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin(mFooterBottomMargin + (int) delta);
	}

	private int getHeaderVisibleHeight() {
		// The header's layout height is the pull distance, so it also serves as the drag state.
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamped at 0 because negative layout heights are the special MATCH_PARENT and
		// WRAP_CONTENT values.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	private void setFooterBottomMargin(int margin) {
		// Clamped at 0 so that pushing back past the start leaves no negative margin.
		if (margin < 0) {
			margin = 0;
		}
		mFooterBottomMargin = margin;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		// Keeps no cached state, unlike setHeaderState, so every call updates the views.
		if (state == STATE_LOADING) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintView.setVisibility(View.INVISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * Collapses the content to height 0 instead of removing the view, so the footer row stays in
	 * the list.
	 */
	private void hideFooter() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.height = 0;
		mFooterContent.setLayoutParams(lp);
	}

	private void showFooter() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mFooterContent.setLayoutParams(lp);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
