/*
 * Shows a calendar screen: a 42-day month grid inside a ViewFlipper, a one-week strip that floats
 * over the grid once the page is scrolled past the selected row, and a list of plans for the
 * selected day below. getCalendar and UpdateFirstDay4Month fix the first grid cell and the current
 * year and month. getDates_v2 then builds the 42 CalendarItems, fills them from
 * PlanEventCustimerHandler's cursor and splits them into six weeks. The grid adapter calls
 * transData back, which builds or schedules the week strip. Selection, today's index and the
 * month/week state live in static fields that every method reads. Horizontal drags change the
 * month over the grid (120 px) or the week over the strip (30 px).
 */
package com.talnodex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.CalendarEventListViewAdapter;
import com.talnodex.adapter.CalendarGridViewAdapter;
import com.talnodex.application.SOSApplication;
import com.talnodex.dao.CalendarEvent;
import com.talnodex.dao.CalendarItem;
import com.talnodex.log.HLog;
import com.talnodex.server.BaseHandler;
import com.talnodex.server.PlanEventCustimerHandler;
import com.talnodex.userdefined.workdaily.FilterDiaryActivity;
import com.talnodex.util.CalendarUtils;
import com.talnodex.util.DateTool;
import com.talnodex.util.DeviceTools;
import com.talnodex.widget.CalendarScrollView;
import com.talnodex.widget.MyGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlanActivity extends FragmentActivity implements View.OnClickListener, BaseHandler.IHandlerListener,
		CalendarScrollView.OnScrollListener, CalendarGridViewAdapter.AdapterDataTrans {
	/**
	 * Plan code for the selected day, set by refreshPlan; null means that day has no plan, and the
	 * delete button refuses to act.
	 */
	private String mCode = null;
	private String tag = "PlanActivity";
	/**
	 * Month grid currently shown; it is replaced by a new MyGridView on each month swipe, and
	 * MyOnTouchListener picks its gesture detector by comparing against this field.
	 */
	private GridView calenderView;
	private DisplayMetrics dm;
	/**
	 * Created lazily by getDates_v2; refreshPlan uses it without a null check, so a grid load must
	 * happen before any plan refresh.
	 */
	private PlanEventCustimerHandler mEventhandler;
	/**
	 * 星期列数
	 */
	private final static int mColumNum = 7;
	/**
	 * 日历列表第一格的日期，用来确定日历列表中日期从星期几开始
	 */
	private Calendar mCalendar;
	/**
	 * 当前月份(就是视图上方文字显示的月份)
	 */
	private int mCurrentMonth;
	/**
	 * 当前年份(就是视图上方显示的年份)
	 */
	private int mCurrentYear;
	/**
	 * 显示在日历视图控件上的日期对象的ArrayList
	 */
	private ArrayList<CalendarItem> mDataList;
	/**
	 * 月日历按周分组的数据，共6周，每周7天
	 */
	private List<List<CalendarItem>> mWeekDataList;
	/**
	 * 当前星期里日期对象的ArrayList
	 */
	private ArrayList<CalendarItem> mCurrWeekDataList;
	/**
	 * Six rows of seven columns give the 42 cells of mDataListSize.
	 */
	private final static int mLineNum = 6;
	private final static int mDataListSize = 42;
	/**
	 * 当前周在月日历中的行索引
	 */
	private int mCurrentLineIndex = -1;
	/**
	 * Column 0–6 of the selected day inside the floating week strip; -1 until a week is computed.
	 */
	private int mCurrentWeekSelectedDayPosition = -1;

	private RelativeLayout eventListLayout;
	/**
	 * Vertical LinearLayout that inflates every plan row at once instead of recycling them.
	 */
	private LinearLayoutForListView eventListContentLayout;
	/**
	 * Plans of the selected day; null until the first refreshPlan, which replaces null with an
	 * empty list.
	 */
	private List<CalendarEvent> dataEventList;

	/**
	 * 标题上显示的年月字符串，格式为：yyyy年MM月
	 */
	private String mDateStr;
	/**
	 * 计划日期的对象
	 */
	private Date mDate;
	/**
	 * 当前计划日期相对于mDatelist的索引
	 */
	public static int mCurrentMonthSelectedDayPostion = -1;
	/**
	 * mDatelist中日期对象是今天的索引值
	 */
	public static int mTodayPostion = -1;
	/**
	 * 判断日历展开状态的标志 0表示月，1表示星期
	 */
	public static int STATE = 0;
	/**
	 * The two values STATE takes: the full month grid is showing, or the page is snapped so only
	 * the week strip shows.
	 */
	public static final int STATE_MONTH = 0, STATE_WEEK = 1;
	/**
	 * 今天按钮上显示日期的文字
	 */
	private TextView btn_today_top;
	/**
	 * 添加事件按钮
	 */
	private TextView mBtnAddplan;
	/**
	 * 删除事件按钮
	 */
	private TextView mBtnDeleteplan;
	/**
	 * 今天按钮view对象
	 */
	private RelativeLayout mBtnToday;
	/**
	 * mCalendarFlipper用于在不同月份的月日历视图之间切换
	 */
	private ViewFlipper mCalendarFlipper;
	/**
	 * Snap targets for the scroll view: index 0 is the month position (scroll 0), index 1 the top
	 * of the sixth grid row, where the week strip takes over.
	 */
	private int[] limitPoint = new int[2];
	/**
	 * 滑动月视图的触摸事件类对象
	 */
	private GestureDetector mCalendarGestureDetector;

	/**
	 * 计划界面上方的标题view对象
	 */
	private TextView mTvTitle = null;
	/**
	 * 计划界面上方正中间下面那行的文字新型textview，用来显示年月
	 */
	TextView secondTitle;
	private Resources resources;
	private RelativeLayout commonTopLayout;
	/**
	 * 跟当前选中周相对应标识UI位置的view，用于动态改变其关联视图参数
	 */
	private View aimview;
	/**
	 * 标题栏左右两侧的按钮
	 */
	private TextView mBtnLeft;
	private TextView mBtnRight;
	private TextView mEventListTitle;
	private TextView mEventListTitle_Shadow;
	private RelativeLayout mEventTitle;
	private RelativeLayout mEventTitleShadow;

	/**
	 * 是否多选，传给日历适配器
	 */
	private boolean mIsMultiple = false;

	/**
	 * 相对于当前月的月偏移量
	 */
	private int monthIndex = 0;
	/**
	 * Becomes true once a week strip has been built; until then onScroll and onScrollTo do
	 * nothing.
	 */
	private boolean isHasOverlayView = false;

	/**
	 * Runs the delayed UPDATE_MONTH_UI and SHOW_WEEK_OVERLAY messages on the main thread;
	 * releaseData clears and nulls it.
	 */
	private ScrollViewHandler mScrollViewHandler;
	/**
	 * Full display height in pixels, used when sizing the plan list to fill the rest of the
	 * screen.
	 */
	private int screenHeight = 0;

	/**
	 * 底边栏
	 */
	private RelativeLayout bottomLayout;

	/**
	 * Date header row; its bottom edge on screen is the start point for the plan list height.
	 */
	private LinearLayout mLlDate;

	/**
	 * 自定义日历视图，专门管理下拉事件
	 */
	private CalendarScrollView mCalendarScrollView;

	/**
	 * ViewFlipper类生成的浮动的星期数视图，跟calendarScrollView不同的是，跟视图实现左右滑动切换周
	 */
	private ViewFlipper mOverLayFlipper;

	/**
	 * 浮动的星期数视图
	 */
	private GridView overlayview;

	/**
	 * 日历GridView的底部内边距（15dp）
	 */
	private int CalendarGridViewBottomPadding = 0;

	/**
	 * 视图是否可以从月日历切换为星期日历，主要用于在每次刷新视图之前，显示其为false，刷新完之后立即跟上true
	 */
	private boolean canScrollToWeekCalendar = true;

	/**
	 * 决定滑动浮动星期视图，当前滑动的星期是否要出现跨月的月显示数据动态变化
	 */
	private int isCrossMonth = 0;

	/**
	 * 处理浮动星期视图的左右滑动手势
	 */
	private GestureDetector mOverlayGestureDetector;

	/**
	 * 临界点标志量，当前滑动视图的状态，达到此状态值，自动切换滑动视图
	 */
	private static final int AboveLimitDeriction = 0;
	/**
	 * Direction codes received in onScrollTo from CalendarScrollView.
	 */
	private static final int BottomLimitDeriction = 1;
	/**
	 * Message codes for ScrollViewHandler; SHOW_WEEK_OVERLAY and DockToBottom share the value 3,
	 * but one is only compared in handleMessage and the other only in onScrollTo.
	 */
	private static final int SHOW_WEEK_OVERLAY = 3;
	private static final int UPDATE_MONTH_UI = 4;
	private static final int DockToBottom = 3;

	/**
	 * Set by the first tap on a month cell; in picker mode refreshPlan opens FilterDiaryActivity
	 * only after this is true, so the initial load does not leave the screen.
	 */
	private boolean isClick;
	/**
	 * Picker mode from the "calendar" intent extra: it hides the plan list and bottom bar, and a
	 * date tap hands the date on to FilterDiaryActivity.
	 */
	public boolean calendars;
	private ImageView noPlanImageView;
	/**
	 * Row height in dp; setEventListLayoutHeight multiplies it by the plan count.
	 */
	private static final int EventItemViewHeight = 63;// 每个日程列表项的高度（包括间隔线）

	/**
	 * One adapter instance for the whole activity; refreshEventListLayout feeds it new data and
	 * rebinds it.
	 */
	private CalendarEventListViewAdapter mCalendarEventListViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_plan);
		mBtnAddplan = (TextView) findViewById(R.id.btn_addplan);
		mBtnDeleteplan = (TextView) findViewById(R.id.btn_deleteplan);
		mBtnToday = (RelativeLayout) findViewById(R.id.btn_today);
		mEventListTitle = (TextView) findViewById(R.id.list_title);
		mEventListTitle_Shadow = (TextView) findViewById(R.id.list_title_shadow);
		mLlDate = (LinearLayout) findViewById(R.id.ll_date);

		// 按钮“添加事件”监听
		mBtnAddplan.setOnClickListener(this);
		// 按钮“删除事件”监听
		mBtnDeleteplan.setOnClickListener(this);
		// 按钮“今天”监听
		mBtnToday.setOnClickListener(this);
		findViewById(R.id.btn_deleteplan).setOnClickListener(this);

		// 打开程序时的计划日期为今天的日期
		mDate = new Date(DeviceTools.getTodayMills());
		// 注册程序广播
		registerBoradcastReceiver();

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		resources = getResources();
		initTitle();
		mOverLayFlipper = (ViewFlipper) findViewById(R.id.overlayFlipper);
		mOverlayGestureDetector = new GestureDetector(this, new OverlayOnGestureListener());
		mCalendarGestureDetector = new GestureDetector(this, new CalendarOnGestureListener());
		mScrollViewHandler = new ScrollViewHandler();
		mEventTitle = (RelativeLayout) findViewById(R.id.rl_event_title);
		mEventTitleShadow = (RelativeLayout) findViewById(R.id.rl_event_title_shadow);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom);
		// 15 dp converted to pixels with the display density; used as the grids' bottom padding
		// and added to the week strip height in onScroll.
		CalendarGridViewBottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
		btn_today_top = (TextView) findViewById(R.id.btn_today_top);
		// The order matters: the statics are reset first so getDates_v2 selects today, and
		// mCalendar must exist before the grid loads its 42 days; the plan list is wired last.
		initStaticMembers();
		initCalendar();
		initTodayBtnText();
		initCalendarScrollView();
		initCalendarFillper(true);
		setTitleDateText();
		initEventListLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Plans are re-queried on every return to the screen, so a plan added or edited in
		// PlanAddPlanActivity or PlanEditPlanActivity shows up; with no selection yet there is
		// nothing to query.
		if (mCurrentMonthSelectedDayPostion != -1) {
			Date date = mDataList.get(mCurrentMonthSelectedDayPostion).getDate();
			refreshPlan(date);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before releaseData so a late refresh broadcast does not
		// reach an adapter whose lists are already cleared.
		unregisterBroadcastReceiver();
		releaseData();
	}

	/**
	 * These fields are static and keep the values of an earlier instance; resetting them to -1
	 * makes getDates_v2 treat the day as never selected and pick today.
	 */
	private void initStaticMembers() {
		setmSelectedPostion(-1);
		setTodayPostion(-1);
	}

	/**
	 * The adapter starts with whatever dataEventList holds (null before the first refreshPlan);
	 * rows are only added when refreshEventListLayout supplies data.
	 */
	private void initEventListLayout() {
		eventListLayout = (RelativeLayout) findViewById(R.id.eventListLayout);
		eventListContentLayout = new LinearLayoutForListView(this);
		mCalendarEventListViewAdapter = new CalendarEventListViewAdapter(this, dataEventList,
				R.layout.item_calendar_event);
		mCalendarEventListViewAdapter.setCheck(false);
		eventListContentLayout.setAdapter(mCalendarEventListViewAdapter);
		eventListLayout.addView(eventListContentLayout);
		noPlanImageView = (ImageView) findViewById(R.id.iv_bg);
		// 监听eventListLayout高度是否变化，变化时重新计算其高度
		eventListLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// bottom 0 means no layout has happened yet, and an unchanged bottom skips the
				// recompute; setEventListLayoutHeight sets new layout params, which causes another
				// layout pass, so this check is what stops the listener from running again on each
				// pass.
				if ((bottom != 0) && (bottom != oldBottom)) {
					setEventListLayoutHeight();
				}
			}
		});

	}

	/**
	 * 刷新eventListLayout
	 */
	private void refreshEventListLayout() {
		// bindLinearLayout only appends rows, so the old ones are removed first; without this each
		// refresh would stack a second copy of the list.
		eventListContentLayout.removeAllViews();
		mCalendarEventListViewAdapter.setData(dataEventList);
		eventListContentLayout.setAdapter(mCalendarEventListViewAdapter);
		setEventListLayoutHeight();
	}

	/**
	 * 设置eventListLayout的高度
	 */
	private void setEventListLayoutHeight() {
		if (mCalendarEventListViewAdapter != null) {
			// Content height is rows × 63 dp; at density 2 three plans give 3 × 126 = 378 px.
			float realHeight = mCalendarEventListViewAdapter.getCount()
					* TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EventItemViewHeight, dm);

			int offsetHeight = 0;
			if ((aimview != null) && (mEventTitle != null) && (mLlDate != null) && (bottomLayout != null)) {
				// 获取日期栏底部距离屏幕顶部的距离y
				int[] location = new int[2];
				mLlDate.getLocationOnScreen(location);
				int y = location[1] + mLlDate.getHeight();
				int aimHeight = aimview.getHeight() + CalendarGridViewBottomPadding;
				int titileHeight = 0;
				int statusbar = getStatusBarHeight(this);
				int bottomLayoutHeight = bottomLayout.getHeight();
				// With the week strip present its height (row height plus padding) is also taken
				// away. Example: y 400, strip 130, status bar 50, bottom bar 100 gives 680; on a
				// 1920 px screen at density 2 the space is 1920 − 680 − 20 = 1220, so 378 px of
				// rows gets a 1220 px layout.
				if (isHasOverlayView) {
					offsetHeight = y + aimHeight + titileHeight + statusbar + bottomLayoutHeight;
				} else {
					offsetHeight = y + titileHeight + statusbar + bottomLayoutHeight;
				}
				HLog.i("lhh", "y=" + y + " aimHeight=" + aimHeight + " titileHeight=" + titileHeight + " statusbar="
						+ statusbar + " bottomLayout=" + bottomLayoutHeight);
			}

			// 10dp为margin Bottom
			float tempoffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
			float tempHeight = screenHeight - offsetHeight - tempoffset;
			// Only when the rows fit is a fixed height set; longer lists use WRAP_CONTENT and grow
			// past the screen.
			if ((realHeight >= 0) && (realHeight < tempHeight)) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) tempHeight);
				eventListLayout.setLayoutParams(lp);

			} else {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				eventListLayout.setLayoutParams(lp);
			}
		}
	}

	private void initTitle() {
		// In picker mode the left button reads "日期", and the right button, title, plan header,
		// plan list and bottom bar are hidden.
		calendars = getIntent().getBooleanExtra("calendar", false);
		commonTopLayout = (RelativeLayout) findViewById(R.id.title);
		mBtnRight = (TextView) findViewById(R.id.top_right_text);
		mBtnLeft = (TextView) findViewById(R.id.top_left_text);
		mTvTitle = (TextView) findViewById(R.id.top_activity_name);
		// Looked up locally because the matching fields are assigned later in onCreate.
		RelativeLayout event_title = (RelativeLayout) findViewById(R.id.rl_event_title);
		RelativeLayout eventListLayout = (RelativeLayout) findViewById(R.id.eventListLayout);
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);

		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		mBtnLeft.setText("工作");
		mBtnRight.setText("线路");
		mTvTitle.setText("我的计划");
		if (calendars) {
			mBtnLeft.setText("日期");
			mBtnRight.setVisibility(View.GONE);
			mTvTitle.setVisibility(View.GONE);
			event_title.setVisibility(View.GONE);
			eventListLayout.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
		}
		// A view can have only one parent, so the title is detached here before it is added to the
		// new two-line layout; addView would throw otherwise.
		commonTopLayout.removeView(mTvTitle);

		LinearLayout midLayout = new LinearLayout(this);

		RelativeLayout.LayoutParams midLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		midLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		midLayout.setOrientation(LinearLayout.VERTICAL);

		commonTopLayout.addView(midLayout, midLayoutParams);

		LinearLayout.LayoutParams firstTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		firstTitleLayoutParams.weight = 1;// 权重值
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		mTvTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		midLayout.addView(mTvTitle, firstTitleLayoutParams);

		secondTitle = new TextView(this);
		if (calendars) {
			secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			secondTitle.setGravity(Gravity.CENTER);
		} else {
			secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			secondTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
		secondTitle.setTextColor(resources.getColor(R.color.top_textColor_red_normal));
		LinearLayout.LayoutParams secondTitleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		secondTitleLayoutParams.weight = 1;// 权重值
		// A -3 dp top margin pulls the year-month line up against the title above it.
		secondTitleLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -3, dm);
		midLayout.addView(secondTitle, secondTitleLayoutParams);
	}

	private void setTitleDateText() {
		if (secondTitle != null) {
			// mCurrentMonth is 0-based like Calendar.MONTH, hence the +1; the number is passed
			// through CalendarUtils.LeftPad_Tow_Zero to fit the yyyy年MM月 format.
			mDateStr = mCurrentYear + "年" + CalendarUtils.LeftPad_Tow_Zero(mCurrentMonth + 1) + "月";
			secondTitle.setText(mDateStr);
		}
	}

	private void initCalendar() {
		// Also resets mCurrentMonth and mCurrentYear as a side effect of UpdateFirstDay4Month;
		// getDates_v2 calls this after its loop to rewind mCalendar back to the first cell.
		mCalendar = getCalendar(monthIndex);
	}

	/**
	 * 初始化日历滚动视图，布局完成后更新浮动星期视图的位置和临界点
	 */
	private void initCalendarScrollView() {
		mCalendarScrollView = (CalendarScrollView) findViewById(R.id.calendarScrollView);
		mCalendarScrollView.setOnScrollListener(this);
		mCalendarScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Every layout pass re-places the floating strip and title using the new row
				// positions, since they are laid out by hand in onScroll.
				PlanActivity.this.onScroll(mCalendarScrollView.getScrollY());
				HLog.i(tag, "onGlobalLayout myScrollView.getScrollY() = " + mCalendarScrollView.getScrollY());

				// The snap limit and aimview are only set once six first-column views (one per
				// grid row) are registered and a week row is known; index 5 is the sixth row, and
				// its top becomes the week-state scroll position.
				if ((CalendarDataStore.firstColumnItemlist != null) && (CalendarDataStore.firstColumnItemlist.size() == 6)
						&& (mCurrentLineIndex > -1)) {
					PlanActivity.this.setLimitPointData(0, CalendarDataStore.firstColumnItemlist.get(5).getTop());
					aimview = CalendarDataStore.firstColumnItemlist.get(mCurrentLineIndex);
				}
			}
		});
	}

	/**
	 * 根据月日历中选中的位置重建浮动的星期视图
	 * 
	 * @param position
	 *            当前选中的日期在月日历数据里的位置
	 */
	public void buildOverlayFillperBySelectedPosition(int position) {
		// The column is position % 7, so position 17 selects column 3. The strip reads
		// mCurrWeekDataList, so callers must run getWeekDataFromCurrentMonthData for the same
		// position first. The old strip is swapped out without animation.
		isHasOverlayView = true;
		int i = position % mColumNum;
		overlayview = initOverLayGridView();
		OverLayGridViewAdapter adapter = new OverLayGridViewAdapter(mCurrWeekDataList, i);
		overlayview.setAdapter(adapter);
		mOverLayFlipper.removeAllViews();
		mOverLayFlipper.addView(overlayview);
		onScroll(mCalendarScrollView.getScrollY());

	}

	/**
	 * 初始化浮动的星期视图
	 */
	private void initOverlayFillper() {
		// Sets up the first week strip; it is called from transData when the flipper has no child
		// yet.
		isHasOverlayView = true;
		overlayview = initOverLayGridView();

		if (mCurrentMonthSelectedDayPostion == -1) {

			HLog.e(tag, "没有选定位置，不能生成周历");
		}
		// Week data is only computed here when the list exists but is still empty; a list filled
		// earlier is kept as it is.
		if ((mCurrWeekDataList != null) && (mCurrWeekDataList.size() == 0)) {
			getWeekDataFromCurrentMonthData(mCurrentMonthSelectedDayPostion, -1);
		}
		// Run for its side effect: it sets isCrossMonth, which decides how the next week swipe
		// moves between months.
		checkTwoMonthDataInOneWeek(mCurrWeekDataList);
		OverLayGridViewAdapter adapter = new OverLayGridViewAdapter(mCurrWeekDataList, mCurrentWeekSelectedDayPosition);
		overlayview.setAdapter(adapter);
		// 直接第一次赋值，没有任何TransitionAnimation
		if (mOverLayFlipper.getChildCount() > 0) {
			mOverLayFlipper.removeAllViews();
			mOverLayFlipper.addView(overlayview);
		} else {
			mOverLayFlipper.addView(overlayview, 0);
		}
		onScroll(mCalendarScrollView.getScrollY());
	}

	/**
	 * 初始化当前选中的日期所在星期的数据视图
	 * 
	 * @return
	 */
	private GridView initOverLayGridView() {
		// Each call makes a new strip grid; its touch listener routes drags to the week gesture
		// detector only while it is the current overlayview.
		GridView calendarGridView = new MyGridView(this);
		calendarGridView.setNumColumns(mColumNum);
		calendarGridView.setGravity(Gravity.CENTER_VERTICAL);
		calendarGridView.setHorizontalSpacing(1);
		calendarGridView.setBackgroundColor(Color.parseColor("#f8f8f8"));
		calendarGridView.setPadding(0, 0, 0, CalendarGridViewBottomPadding);
		calendarGridView.setOnTouchListener(new MyOnTouchListener());

		// 点击选定星期数事件
		calendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The strip's seven cells are restyled directly: the tapped one gets the selection
				// background (white text on the today background when it is today), and the others
				// lose it, with today's number kept red.
				for (int i = 0; i < 7; i++) {
					View v = parent.getChildAt(i);
					TextView tvDay = (TextView) v.findViewById(R.id.item_calendar_text_day);
					ImageView ivSelection = (ImageView) v.findViewById(R.id.item_calendar_selection);
					ImageView ivEvent = (ImageView) v.findViewById(R.id.item_calendar_iv_event);
					if (position == i) {
						if (mCurrWeekDataList.get(i).isToday()) {
							ivEvent.setImageResource(R.drawable.icon_calendar_event_select);
							tvDay.setTextColor(resources.getColor(R.color.white));
							ivSelection.setBackgroundResource(R.drawable.bg_calendar_date);
						} else {
							ivEvent.setImageResource(R.drawable.icon_calendar_event);
							tvDay.setTextColor(resources.getColor(R.color.black));
							ivSelection.setBackgroundResource(R.drawable.bg_calendar_otherday);
						}
					} else {
						if (mCurrWeekDataList.get(i).isToday()) {
							tvDay.setTextColor(resources.getColor(R.color.red));
						} else {
							tvDay.setTextColor(resources.getColor(R.color.calendar_text));
						}
						ivSelection.setBackgroundResource(R.drawable.transparent);
						ivEvent.setImageResource(R.drawable.icon_calendar_event);
					}
				}
				// The column is kept for later week swipes, and the month grid selection follows
				// after a delay.
				mCurrentWeekSelectedDayPosition = position;
				updateMonthUIByChangeWeekOverlayView(mCurrentWeekSelectedDayPosition);
			}
		});

		return calendarGridView;
	}

	/**
	 * 改变了浮动的星期数显示之后，延时更新底下月日历中对应日期的选中状态
	 */
	private void updateMonthUIByChangeWeekOverlayView(int weekSelectPosition) {
		// Converts the strip column back to a grid index and takes its date at once. Pending
		// updates are dropped so that quick taps lead to a single grid update 500 ms after the
		// last one.
		int newMonthSelectedPostion = getMonthPositionByWeekPosition(weekSelectPosition);
		mDate = mDataList.get(newMonthSelectedPostion).getDate();
		if (mScrollViewHandler != null) {
			mScrollViewHandler.removeMessages(UPDATE_MONTH_UI);
			Message msg = mScrollViewHandler.obtainMessage();
			msg.what = UPDATE_MONTH_UI;
			Bundle b = new Bundle();
			b.putInt("newmonthposiotion", newMonthSelectedPostion);
			msg.setData(b);
			mScrollViewHandler.sendMessageDelayed(msg, 500);
		}
	}

	private int getMonthPositionByWeekPosition(int weekSelectedPosition) {
		// Row times 7 plus column: row 2, column 4 gives grid index 18.
		return (mCurrentLineIndex * 7 + weekSelectedPosition);
	}

	/**
	 * 初始化月日历的ViewFlipper并放入第一个日历GridView
	 * 
	 * @param toFreshData
	 */
	private void initCalendarFillper(boolean toFreshData) {
		mCalendarFlipper = (ViewFlipper) findViewById(R.id.gridviewFillper);
		mCalendarFlipper.setBackgroundColor(Color.parseColor("#f8f8f8"));
		// Always builds a new grid and loads its data; the first grid goes in at child index 0.
		initCalendarGridView(true, true);
		mCalendarFlipper.addView(calenderView, 0);
	}

	/**
	 * 初始化月日历视图，toNew参数控制是否要创建新的日历显示GridView对象<br>
	 * 而toFreshData参数则是控制是否要刷新当前月日历视图的数据
	 * 
	 * @param toNew
	 *            是否构建新的日历视图 GridView
	 * @param toFreshData
	 *            是否刷新日历
	 */
	private void initCalendarGridView(boolean toNew, boolean toFreshData) {
		// toNew builds a fresh grid view with the click and touch listeners; without it the
		// current calenderView is reused.
		if (toNew) {
			calenderView = new MyGridView(this);
			calenderView.setNumColumns(mColumNum);
			calenderView.setGravity(Gravity.CENTER_VERTICAL);
			calenderView.setVerticalSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm));
			calenderView.setHorizontalSpacing(1);

			calenderView.setBackgroundColor(Color.parseColor("#f8f8f8"));
			calenderView.setPadding(0, 0, 0, CalendarGridViewBottomPadding);
			calenderView.setOnItemClickListener(new CalendarGridViewItemClick());
			calenderView.setOnTouchListener(new MyOnTouchListener());
		}

		if (toFreshData) {
			// Week snapping is blocked while the grid reloads; transData or the SHOW_WEEK_OVERLAY
			// message sets this back to true.
			canScrollToWeekCalendar = false;
			refreshCalendarGridView();
		}
	}

	/**
	 * 构建真正的日历UI视图填充
	 * */
	private void refreshCalendarGridView() {
		// One adapter is shared by every grid: the first call creates it, and later calls
		// re-attach it to the current calenderView (which may be new) before handing it the new 42
		// days. The adapter calls transData back through setmAdapterDataTrans.
		if (calendarGridViewAdapter == null) {
			calendarGridViewAdapter = new CalendarGridViewAdapter(this, getDates_v2(), mCurrentMonth, mIsMultiple, calendars);
			calendarGridViewAdapter.setmAdapterDataTrans(this);
			calenderView.setAdapter(calendarGridViewAdapter);
		} else {
			calendarGridViewAdapter.setmAdapterDataTrans(this);
			calenderView.setAdapter(calendarGridViewAdapter);
			calendarGridViewAdapter.setDataAndCurMonth(getDates_v2(), mCurrentMonth);
			calendarGridViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 改变了日期选择，更新对应日历格子的UI视图
	 */
	private void updateCalendarGridViewUI(int newSelectMonthPosition, int oldSelectMonthPosition) {
		// The grid's child index is used as the data index. Nothing changes, including the stored
		// selection, unless both cells have a child view.
		View oldChildView = calenderView.getChildAt(oldSelectMonthPosition);
		View newChildView = calenderView.getChildAt(newSelectMonthPosition);
		if ((oldChildView != null) && (newChildView != null)) {
			/**
			 * 之前点击的日期重置成无点击状态
			 */
			TextView tvDay = (TextView) oldChildView.findViewById(R.id.item_calendar_text_day);
			ImageView ivSelection = (ImageView) oldChildView.findViewById(R.id.item_calendar_selection);
			ImageView ivEvent = (ImageView) oldChildView.findViewById(R.id.item_calendar_iv_event);
			ivSelection.setBackgroundResource(R.drawable.transparent);
			ivEvent.setImageResource(R.drawable.icon_calendar_event);
			// The today styling only applies in the real current month (monthIndex 0); a cell from
			// another month gets the grey out-of-month colour.
			if ((oldSelectMonthPosition == mTodayPostion) && (monthIndex == 0)) {
				tvDay.setTextColor(resources.getColor(R.color.red));
			} else {
				CalendarItem data = mDataList.get(oldSelectMonthPosition);
				if (data != null) {
					// Date.getMonth is 0-based like the Calendar.MONTH value in mCurrentMonth, so
					// the two can be compared directly.
					if (data.getDate().getMonth() != mCurrentMonth) {
						tvDay.setTextColor(getResources().getColor(R.color.calendar_noMonth));
					} else {
						tvDay.setTextColor(resources.getColor(R.color.calendar_text));
					}
				} else {
					tvDay.setTextColor(resources.getColor(R.color.calendar_text));
				}

			}

			/**
			 * 当前点击的日期设置成有点击状态
			 */
			tvDay = (TextView) newChildView.findViewById(R.id.item_calendar_text_day);
			ImageView ivSelection1 = (ImageView) newChildView.findViewById(R.id.item_calendar_selection);
			ImageView ivEvent1 = (ImageView) newChildView.findViewById(R.id.item_calendar_iv_event);
			if ((newSelectMonthPosition == mTodayPostion) && (monthIndex == 0)) {
				ivEvent1.setImageResource(R.drawable.icon_calendar_event_select);
				tvDay.setTextColor(resources.getColor(R.color.white));
				ivSelection1.setBackgroundResource(R.drawable.bg_calendar_date);
			} else {
				if (mDataList.get(newSelectMonthPosition).getDate().getMonth() != mCurrentMonth) {
					tvDay.setTextColor(resources.getColor(R.color.calendar_noMonth));
				} else {
					tvDay.setTextColor(resources.getColor(R.color.black));
				}
				ivEvent1.setImageResource(R.drawable.icon_calendar_event);
				ivSelection1.setBackgroundResource(R.drawable.bg_calendar_otherday);
			}
			// Commits the new selection: the static index, mDate, the add/delete buttons and the
			// plan list.
			setmSelectedPostion(newSelectMonthPosition);
			CalendarItem data = mDataList.get(newSelectMonthPosition);
			mDate = data.getDate();
			refreshBottomUI(data);
			refreshPlan(data.getDate());
		}
	}

	/**
	 * 切换浮动的星期视图到下一周或上一周，跨月时同时切换月日历
	 * 
	 * @param isFlingToLeft
	 *            是否往左滑动
	 */
	private void changeOverlayViewFlipper(boolean isFlingToLeft) {
		// Moves the strip one week forward (true) or back. When the target week lies in another
		// month, the month grid is first reloaded for that month and the week is taken from the
		// new grid, keeping the selected column.
		if (isFlingToLeft) {
			/**
			 * 当前周处于从0---4位置
			 */
			if ((mCurrentLineIndex >= 0) && (mCurrentLineIndex < 5)) {
				// A mixed-month week at row 3 or 4 is the last week of the month. The grid starts
				// on the Sunday before the week that holds the 1st, so in the next month's grid
				// that same week is row 0 and the following week starts at index 7.
				if ((isCrossMonth == 1) && (mCurrentLineIndex > 2)) {
					monthIndex++;
					mCalendar = getCalendar(monthIndex);
					setTitleDateText();
					initCalendarGridView(false, true);
					getWeekDataFromCurrentMonthData(7, mCurrentWeekSelectedDayPosition);
				} else {
					mCurrentLineIndex++;
					mCurrWeekDataList.clear();
					mCurrWeekDataList.addAll(mWeekDataList.get(mCurrentLineIndex));
					/**
					 * 当滑动到最后一周时，对这周数据作一次判断 根据返回值，切换月日历UI
					 */
					if ((mCurrentLineIndex == 5) && (checkTwoMonthDataInOneWeek(mCurrWeekDataList) == 2)) {
						monthIndex++;
						mCalendar = getCalendar(monthIndex);
						setTitleDateText();
						initCalendarGridView(false, true);
						getWeekDataFromCurrentMonthData(7, mCurrentWeekSelectedDayPosition);
					}
				}
			} else if (mCurrentLineIndex == 5) {
				monthIndex++;
				mCalendar = getCalendar(monthIndex);
				setTitleDateText();
				initCalendarGridView(false, true);
				getWeekDataFromCurrentMonthData(7, mCurrentWeekSelectedDayPosition);
			}
			// The new strip goes in at index 1, slides in, and the old one at index 0 is removed,
			// so the flipper holds one child again.
			overlayview = initOverLayGridView();
			OverLayGridViewAdapter adapter = new OverLayGridViewAdapter(mCurrWeekDataList, mCurrentWeekSelectedDayPosition);
			overlayview.setAdapter(adapter);
			mOverLayFlipper.addView(overlayview, 1);
			mOverLayFlipper.setInAnimation(getAnimation(true, true));
			mOverLayFlipper.setOutAnimation(getAnimation(true, false));
			mOverLayFlipper.showNext();
			mOverLayFlipper.removeViewAt(0);
			// Recomputes isCrossMonth for the week now shown, so the next swipe knows whether it
			// crosses a month.
			checkTwoMonthDataInOneWeek(mCurrWeekDataList);
		} else {
			/**
			 * 当前周处于从1---5位置之间
			 */
			if ((mCurrentLineIndex > 0) && (mCurrentLineIndex <= 5)) {
				if (isCrossMonth == 1) {
					if (mCurrentLineIndex < 3) {
						monthIndex--;
						mCalendar = getCalendar(monthIndex);
						setTitleDateText();
						initCalendarGridView(false, true);
						// Only day-of-month numbers are compared: the day before the current
						// week's first cell is looked up at indexes 27 and 34 (the ends of rows 3
						// and 4), and anything else falls back to 41. Example: a week starting on
						// the 29th gives 28; if index 27 of the previous month's grid shows the
						// 28th, that row is taken.
						int tempIndex, oldDate = mCurrWeekDataList.get(0).getDate().getDate() - 1;
						if (oldDate == mDataList.get(27).getDate().getDate()) {
							tempIndex = 27;
						} else if (oldDate == mDataList.get(34).getDate().getDate()) {
							tempIndex = 34;
						} else {
							tempIndex = 41;
						}
						getWeekDataFromCurrentMonthData(tempIndex, mCurrentWeekSelectedDayPosition);
					} else {
						mCurrentLineIndex--;
						mCurrWeekDataList.clear();
						mCurrWeekDataList.addAll(mWeekDataList.get(mCurrentLineIndex));
					}

				} else {
					mCurrentLineIndex--;
					mCurrWeekDataList.clear();
					mCurrWeekDataList.addAll(mWeekDataList.get(mCurrentLineIndex));
					/**
					 * 当滑动到第一周时，对这周数据作一次判断 根据返回值，切换月日历UI
					 */
					if ((mCurrentLineIndex == 0) && (checkTwoMonthDataInOneWeek(mCurrWeekDataList) == 2)) {
						monthIndex--;
						mCalendar = getCalendar(monthIndex);
						setTitleDateText();
						initCalendarGridView(false, true);
						// Row 0 here holds only previous-month days, so that same week is looked
						// up in the previous month's grid by its last day (index 6).
						int tempIndex, oldDate = mCurrWeekDataList.get(6).getDate().getDate();
						if (oldDate == mDataList.get(27).getDate().getDate()) {
							tempIndex = 27;
						} else if (oldDate == mDataList.get(34).getDate().getDate()) {
							tempIndex = 34;
						} else {
							tempIndex = 41;
						}
						getWeekDataFromCurrentMonthData(tempIndex, mCurrentWeekSelectedDayPosition);
					}
				}
			} else if (mCurrentLineIndex == 0) {
				monthIndex--;
				mCalendar = getCalendar(monthIndex);
				setTitleDateText();
				initCalendarGridView(false, true);
				// When the first cell is the 1st, the value becomes 0; no cell matches, and index
				// 41, the last row, is used.
				int tempIndex, oldDate = mCurrWeekDataList.get(0).getDate().getDate() - 1;
				if (oldDate == mDataList.get(27).getDate().getDate()) {
					tempIndex = 27;
				} else if (oldDate == mDataList.get(34).getDate().getDate()) {
					tempIndex = 34;
				} else {
					tempIndex = 41;
				}
				getWeekDataFromCurrentMonthData(tempIndex, mCurrentWeekSelectedDayPosition);
			}

			overlayview = initOverLayGridView();
			OverLayGridViewAdapter adapter = new OverLayGridViewAdapter(mCurrWeekDataList, mCurrentWeekSelectedDayPosition);
			overlayview.setAdapter(adapter);
			mOverLayFlipper.addView(overlayview, 1);
			mOverLayFlipper.setInAnimation(getAnimation(false, true));
			mOverLayFlipper.setOutAnimation(getAnimation(false, false));
			mOverLayFlipper.showNext();
			mOverLayFlipper.removeViewAt(0);
			checkTwoMonthDataInOneWeek(mCurrWeekDataList);
		}
		/**
		 * 当前周选择点击位置与月UI点击位置关联了，所以每次改变浮动周数视图，需要改变月UI
		 */
		updateMonthUIByChangeWeekOverlayView(mCurrentWeekSelectedDayPosition);
	}

	/**
	 * 验证当前周视图里数据是否是两个月在同一个周，还是只是当前日历的月数据
	 * 
	 * @param datalist
	 *            要验证的数据
	 * @return 在同前周的验证是否是两个月，返回值： 1-true 2-false，即：当前数据只有是另一个月的数据 3-false,只出现当前月数据
	 */
	private int checkTwoMonthDataInOneWeek(ArrayList<CalendarItem> datalist) {
		// Classifies a week against mCurrentMonth and stores the result in isCrossMonth: mixed
		// months return 1 (stored 1), only other-month days return 2 (stored 2), and only
		// current-month days or an empty list return 3 (stored 0).
		boolean hasCurrentMonthData = false;
		boolean hasOtherMonthData = false;
		Calendar c = Calendar.getInstance();
		for (CalendarItem item : datalist) {
			c.setTime(item.getDate());
			if (c.get(Calendar.MONTH) != mCurrentMonth) {
				hasOtherMonthData = true;
			} else {
				hasCurrentMonthData = true;
			}
		}
		if (hasCurrentMonthData && hasOtherMonthData) {
			isCrossMonth = 1;
			return 1;
		} else if (!hasCurrentMonthData && hasOtherMonthData) {
			isCrossMonth = 2;
			return 2;
		} else {
			isCrossMonth = 0;
			return 3;
		}
	}

	/**
	 * 切换月日历视图到上一月、下一月，或回到今天所在的月
	 * 
	 * @param isToLeft
	 *            是否往左边切换日历
	 * @param isReturnToday
	 *            是否日历切换回到当前日期
	 */
	private void changeCalendarFillper(boolean isToLeft, boolean isReturnToday) {
		// A swipe moves one month (left swipe forward). "Today" goes back to monthIndex 0, sliding
		// the grid in the direction of the current month.
		if (!isReturnToday) {
			if (isToLeft) {
				monthIndex++;
			} else {
				monthIndex--;
			}
		} else {
			// Already in the current month, so only the selection moves to today's cell and the
			// strip is rebuilt; no new grid is made.
			if (monthIndex == 0) {
				int oldPosition = mCurrentMonthSelectedDayPostion;
				int newPosition = mTodayPostion;
				updateCalendarGridViewUI(newPosition, oldPosition);
				getWeekDataFromCurrentMonthData(mCurrentMonthSelectedDayPostion, -1);
				buildOverlayFillperBySelectedPosition(mCurrentMonthSelectedDayPostion);
				return;
			} else {
				// From a later month (monthIndex > 0) the grid slides right, back toward the
				// current month.
				isToLeft = monthIndex > 0 ? false : true;
				if (STATE == 1) {
					STATE = 0;
				}
				monthIndex = 0;
				// mTodayPostion is only written while monthIndex is 0, so it still holds today's
				// index in the current month's grid.
				setmSelectedPostion(mTodayPostion);
			}
		}
		mCalendar = getCalendar(monthIndex);
		setTitleDateText();
		initCalendarGridView(true, true);
		// The new grid goes in at index 1, animates in, and the old grid at index 0 is removed.
		mCalendarFlipper.addView(calenderView, 1);
		if (isToLeft) {
			mCalendarFlipper.setInAnimation(getAnimation(true, true));
			mCalendarFlipper.setOutAnimation(getAnimation(true, false));
		} else {
			mCalendarFlipper.setInAnimation(getAnimation(false, true));
			mCalendarFlipper.setOutAnimation(getAnimation(false, false));
		}
		mCalendarFlipper.showNext();
		mCalendarFlipper.removeViewAt(0);
		// The selected index is carried into the new month unchanged, so the same row and column
		// is selected there. It must be 0 or more here, since mDataList.get is called with it.
		if (monthIndex != 0) {
			setEventListLayoutHeight();
			CalendarItem data = mDataList.get(mCurrentMonthSelectedDayPostion);
			mDate = data.getDate();
			refreshBottomUI(data);
			refreshPlan(data.getDate());
		} else {
			CalendarItem data = mDataList.get(mCurrentMonthSelectedDayPostion);
			mDate = data.getDate();
			refreshBottomUI(data);
			refreshPlan(data.getDate());
		}
	}

	private void releaseData() {
		if (mScrollViewHandler != null) {
			// Pending delayed messages are removed first; they would otherwise run
			// updateCalendarGridViewUI or rebuild the strip against the lists nulled below.
			mScrollViewHandler.removeCallbacksAndMessages(null);
			mScrollViewHandler = null;
		}
		if (mDataList != null) {
			mDataList.clear();
			mDataList = null;
		}
		if (mWeekDataList != null) {
			mWeekDataList.clear();
			mWeekDataList = null;
		}
		if (mCurrWeekDataList != null) {
			mCurrWeekDataList.clear();
			mCurrWeekDataList = null;
		}
		if (CalendarDataStore.firstColumnItemlist != null) {
			// The list is static and would otherwise keep this activity's views for the next
			// instance.
			CalendarDataStore.firstColumnItemlist.clear();
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Refresh broadcast handled by refreshBroadCaste.
		myIntentFilter.addAction("com.talnodex.salse.REFRESH_WORKPLAN_ACTION");
		// 注册广播
		registerReceiver(refreshBroadCaste, myIntentFilter);
	}

	public void unregisterBroadcastReceiver() {
		if (refreshBroadCaste != null) {
			unregisterReceiver(refreshBroadCaste);
		}
	}

	public BroadcastReceiver refreshBroadCaste = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws the grid from the current adapter data; getDates_v2 is not called, so
			// nothing is re-queried here.
			if ((intent != null) && intent.getAction().equals("com.talnodex.salse.REFRESH_WORKPLAN_ACTION")) {
				if ((calendarGridViewAdapter != null) && (calenderView != null)) {
					calendarGridViewAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * 获取当前时间的日程事件
	 */
	private void getTodayEventList() {
		// Loads plans for today and hides both buttons whatever date is selected.
		refreshPlan(new Date(DeviceTools.getTodayMills()));
		mBtnAddplan.setVisibility(View.INVISIBLE);
		mBtnDeleteplan.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_deleteplan:
				// mCode is set by refreshPlan for the selected date; the edit screen gets that
				// date's day key, built with getYear() + 1900 because Date.getYear counts from
				// 1900.
				if (mCode == null) {
					Toast.makeText(getApplicationContext(), "您选择日期没有计划,无法进行删除操作", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(this, PlanEditPlanActivity.class);
					String strDate = DateTool.getOneDayMillisecond(mDate.getYear() + 1900, mDate.getMonth(), mDate.getDate());
					intent.putExtra("planDate", strDate);
					startActivity(intent);
				}
				break;
			case R.id.btn_today:
				changeCalendarFillper(true, true);
				break;
			case R.id.btn_addplan:

				// Adding needs a selected cell; the button is only visible for future dates (see
				// refreshBottomUI).
				if (mCurrentMonthSelectedDayPostion == -1) {
					Toast.makeText(getApplicationContext(), "请选择日期", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(this, PlanAddPlanActivity.class);
					String strDate = DateTool.getOneDayMillisecond(mDate.getYear() + 1900, mDate.getMonth(), mDate.getDate());
					intent.putExtra(PlanAddPlanActivity.INTENT_PLAN_DATE, String.valueOf(strDate));
					startActivity(intent);
				}
				break;
			case R.id.top_left_text:
				finish();
				break;
			case R.id.top_right_text:
				startActivity(new Intent(this, PlanRouteActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	public <T> void onHandlerListener(T t) {

	}

	@Override
	public void onScroll(int top) {
		// Pins the week strip like a sticky header: it sits on the selected row until the page
		// scrolls past it, then stays at the scroll top. Example: row top 300 with scroll 100
		// places it at 300 and hides it; scroll 350 places it at 350 and shows it.
		if (isHasOverlayView) {
			if (aimview == null) {
				HLog.e(tag, "onscroll aimview is null");
			} else {
				// 根据滚动位置移动浮动的星期视图
				int aimTop = aimview.getTop();
				int aimHeight = aimview.getHeight();
				int weekCalendarTop = Math.max(top, aimTop);
				mOverLayFlipper.layout(0, weekCalendarTop, mOverLayFlipper.getWidth(), weekCalendarTop + aimHeight
						+ CalendarGridViewBottomPadding);
				if (top >= aimTop) {
					mOverLayFlipper.setVisibility(View.VISIBLE);
				}
				// With the selected row at the very top (aimTop 0) and no scroll, the strip stays
				// hidden because the grid row itself is visible there.
				if ((top < aimTop) || ((aimTop == 0) && (top == aimTop))) {
					mOverLayFlipper.setVisibility(View.INVISIBLE);
				}

				// 根据滚动位置移动浮动的计划标题
				int eventListTitleTop = mEventTitle.getTop();
				// The shadow plan header is pinned just below the strip (scroll plus strip height
				// and padding), but never above the real header's own position.
				int tempScrollY = top + aimHeight + CalendarGridViewBottomPadding;
				int eventListTitle_Shadow_Top = Math.max(tempScrollY, eventListTitleTop);
				mEventTitleShadow.layout(0, eventListTitle_Shadow_Top, mEventTitle.getWidth(),
						mEventTitle.getHeight() + eventListTitle_Shadow_Top);
			}
		}
	}

	/**
	 * 处理上滑到浮动星期数的时候，快速自动滑动到位上
	 */
	@Override
	public void onScrollTo(int deriction) {
		// Snaps the scroll view once a drag ends near a limit, and switches STATE between month
		// and week.
		if (isHasOverlayView) {
			switch (deriction) {
				case AboveLimitDeriction:
					// In week state, released at or below the limit it snaps back to the limit;
					// released above it, it scrolls to the top and returns to month state.
					int tempDistance = mCalendarScrollView.getScrollY() - limitPoint[1];
					if ((STATE == 1) && (tempDistance >= 0)) {
						mCalendarScrollView.onSmoothScrollTo(0, limitPoint[1]);
					} else if ((STATE == 1) && (tempDistance < 0)) {

						mCalendarScrollView.onSmoothScrollTo(0, limitPoint[0]);
						STATE = 0;
					}
					break;
				case BottomLimitDeriction:
					// Entering week state is blocked while a grid reload is in progress
					// (canScrollToWeekCalendar false).
					if ((STATE == 0) && canScrollToWeekCalendar) {
						mCalendarScrollView.onSmoothScrollTo(0, limitPoint[1]);
						STATE = 1;
					}
					break;
				case DockToBottom:
					mCalendarScrollView.onSmoothScrollTo(0, limitPoint[1]);
					break;
				default:
					return;
			}
		}
	}

	private CalendarGridViewAdapter calendarGridViewAdapter;

	/**
	 * 生成月日历的42个日期，并从本地数据库查询这些日期上的计划
	 * 
	 * @return
	 */
	private ArrayList<CalendarItem> getDates_v2() {
		// Builds the 42 cells, one day each, starting at mCalendar; marks today, past and future
		// days; then fills in plans from one range query over the first and last day keys.
		long s = System.currentTimeMillis();
		if (mEventhandler == null) {
			mEventhandler = new PlanEventCustimerHandler(this);
		}
		if (mDataList != null) {
			mDataList.clear();
		} else {
			mDataList = new ArrayList<CalendarItem>();
		}
		HLog.i(tag, "time ago:" + (System.currentTimeMillis() - s));
		Cursor cursor = null;
		ArrayList<String> dateStringList = new ArrayList<String>();
		String tmpTime, firstDateTime = null, lastDateTime = null;
		long currentTime;

		Date realTodayDate = new Date();
		// DateTool returns a numeric string per day, so day keys can be compared as longs; the
		// same strings are matched against the cursor's planDate column.
		long realTodayTime = Long.parseLong(DateTool.getOneDayMillisecond(realTodayDate.getYear() + 1900, realTodayDate.getMonth(),
				realTodayDate.getDate()));// 现实今天的时间

		for (int i = 0; i < mDataListSize; i++) {
			CalendarItem item = new CalendarItem();
			Date tmpDate = mCalendar.getTime();
			item.setDate(tmpDate);
			item.setState(0);
			currentTime = Long.parseLong(DateTool.getOneDayMillisecond(tmpDate.getYear() + 1900, tmpDate.getMonth(),
					tmpDate.getDate()));
			dateStringList.add(String.valueOf(currentTime));

			if (i == 0) {
				firstDateTime = String.valueOf(currentTime);
			} else if (i == 41) {
				lastDateTime = String.valueOf(currentTime);
			}
			// 今天和过去的日期不能添加计划，只有当前月的今天才标记为今天
			if (realTodayTime == currentTime) {
				// Today is only flagged in the real current month; the same date can also appear
				// in a neighbouring month's grid without the flag, and mTodayPostion is then left
				// as it was.
				if (monthIndex == 0) {
					item.setToday(true);
					setTodayPostion(i);
					// 从未点击过日期选择
					if (mCurrentMonthSelectedDayPostion == -1) {
						setmSelectedPostion(i);
					}
				} else {
					item.setToday(false);
				}
				// Today and earlier days cannot take a new plan; only later days get isAddEvent,
				// which controls the add/delete buttons.
				item.setAddEvent(false);
			} else if (realTodayTime > currentTime) {
				// 是否是过去的日子
				item.setToday(false);
				item.setAddEvent(false);
			} else {
				item.setToday(false);
				item.setAddEvent(true);
			}
			mDataList.add(item);
			// The loop moves mCalendar forward 42 days; initCalendar below puts it back on the
			// first cell, or the next load would start 42 days later.
			mCalendar.add(Calendar.DATE, 1);
		}
		initCalendar();
		try {
			cursor = mEventhandler.queryCalendarForDates(firstDateTime, lastDateTime);
			int tmpSize = dateStringList.size();
			// Each cursor row is matched against all 42 keys; a key stored more than once makes
			// setCalendarVO run again on the same cell.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				tmpTime = cursor.getString(cursor.getColumnIndex("planDate"));
				for (int i = 0; i < tmpSize; i++) {
					if (tmpTime.equals(dateStringList.get(i))) {
						mEventhandler.setCalendarVO(cursor, mDataList.get(i));
					}
				}
			}
		} catch (Exception ex) {
			HLog.e(tag, "查询计划出现异常");
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		// 填充周数据集合
		fillUpWeekDataList();
		HLog.i(tag, "tiem end:" + (System.currentTimeMillis() - s));
		return mDataList;
	}

	/**
	 * 计算周视图需要展示的数据
	 */
	private void fillUpWeekDataList() {
		// Six views of mDataList, seven days each; they share its CalendarItem objects. If the
		// list does not hold exactly 42 items, it stays empty and getWeekDataFromCurrentMonthData
		// returns null.
		if (mWeekDataList != null) {
			mWeekDataList.clear();
		} else {
			mWeekDataList = new ArrayList<List<CalendarItem>>();
		}
		if ((mDataList != null) && (mDataList.size() == 42)) {
			mWeekDataList.add(0, mDataList.subList(0, 7));
			mWeekDataList.add(1, mDataList.subList(7, 14));
			mWeekDataList.add(2, mDataList.subList(14, 21));
			mWeekDataList.add(3, mDataList.subList(21, 28));
			mWeekDataList.add(4, mDataList.subList(28, 35));
			mWeekDataList.add(5, mDataList.subList(35, 42));
		}
	}

	/**
	 * 以当前选中的日期在月日历里的位置，计算其所在星期的数据，并更新当前行和周内选中位置
	 * 
	 * @param monthSelectedPosition
	 *            当前选中的日期在月日历数据里的位置
	 * @param defaultWeekSelectedPosition
	 *            周内默认选中的位置，不在0-6之间时按月日历位置计算
	 * @return 当前日程所在星期对应数据的集合，位置无效时返回null
	 */
	private ArrayList<CalendarItem> getWeekDataFromCurrentMonthData(int monthSelectedPosition,
			int defaultWeekSelectedPosition) {
		// The shared week list is cleared even when the position turns out invalid, so callers
		// that ignore the null return see an empty week.
		if (mCurrWeekDataList != null) {
			mCurrWeekDataList.clear();
		} else {
			mCurrWeekDataList = new ArrayList<CalendarItem>();
		}
		if ((monthSelectedPosition < 0) || (monthSelectedPosition >= mDataListSize) || (mWeekDataList.size() != mLineNum)) {
			return null;
		}

		// Row = position / 7: position 23 lands in row 3 (indexes 21–27) with column 23 % 7 = 2.
		if (monthSelectedPosition < 7) {/** 第1周 */
			mCurrWeekDataList.addAll(mWeekDataList.get(0));
			mCurrentLineIndex = 0;
		} else if ((monthSelectedPosition >= 7) && (monthSelectedPosition < 14)) {/** 第2周 */
			mCurrWeekDataList.addAll(mWeekDataList.get(1));
			mCurrentLineIndex = 1;
		} else if ((monthSelectedPosition >= 14) && (monthSelectedPosition < 21)) {/** 第3周 */
			mCurrWeekDataList.addAll(mWeekDataList.get(2));
			mCurrentLineIndex = 2;
		} else if ((monthSelectedPosition >= 21) && (monthSelectedPosition < 28)) {/** 第4周 */
			mCurrWeekDataList.addAll(mWeekDataList.get(3));
			mCurrentLineIndex = 3;
		} else if ((monthSelectedPosition >= 28) && (monthSelectedPosition < 35)) {/** 第5周 */

			mCurrWeekDataList.addAll(mWeekDataList.get(4));
			mCurrentLineIndex = 4;
		} else {/** 第6周 */
			mCurrWeekDataList.addAll(mWeekDataList.get(5));
			mCurrentLineIndex = 5;
		}
		// A valid 0–6 default keeps the column during week swipes; -1 takes it from the grid
		// position.
		if ((defaultWeekSelectedPosition >= 0) && (defaultWeekSelectedPosition <= 6)) {
			mCurrentWeekSelectedDayPosition = defaultWeekSelectedPosition;
		} else {
			mCurrentWeekSelectedDayPosition = monthSelectedPosition % mColumNum;
		}
		return mCurrWeekDataList;
	}

	private Calendar UpdateFirstDay4Month(Calendar mCalendar) {
		// Moves the given Calendar to the Sunday before the Monday of the week holding the 1st,
		// and records that month and year. A 1st on Wednesday (DAY_OF_WEEK 4) gives iDay 2: back
		// to Monday, then one more day to Sunday, so the 1st sits at index 3. A 1st on Sunday
		// gives iDay 6, so row 0 is entirely the previous month and the 1st is at index 7.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCurrentMonth = mCalendar.get(Calendar.MONTH);
		mCurrentYear = mCalendar.get(Calendar.YEAR);
		// 回退到月初所在周的第一天
		int iDay = 0;
		int iFirstDayOfWeek = Calendar.MONDAY;
		int iStartDay = iFirstDayOfWeek;// 设置周一为第一天
		// With iStartDay fixed to Monday, only this branch runs; Sunday (DAY_OF_WEEK 1) gives -1,
		// which is turned into 6.
		if (iStartDay == Calendar.MONDAY) {
			iDay = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		mCalendar.add(Calendar.DAY_OF_WEEK, -iDay);
		mCalendar.add(Calendar.DAY_OF_MONTH, -1);
		return mCalendar;
	}

	private class CalendarGridViewItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Records the tap in the application object, rebuilds the strip for the tapped row,
			// then restyles every grid cell through the adapter's ViewHolder tags before
			// highlighting the tapped one.
			isClick = true;
			((SOSApplication) getApplication()).setSelect(position);
			// 重新设置新的日期点击
			setmSelectedPostion(position);
			getWeekDataFromCurrentMonthData(position, -1);
			buildOverlayFillperBySelectedPosition(position);
			CalendarItem data = mDataList.get(position);
			mDate = data.getDate();
			// Every cell is reset to the plain style (out-of-month grey or today colour) so that
			// only the tapped cell keeps the selection background.
			for (int i = 0; i < parent.getCount(); i++) {
				CalendarGridViewAdapter.ViewHolder vh = (CalendarGridViewAdapter.ViewHolder) parent.getChildAt(i).getTag();
				vh.ivSelection.setBackgroundResource(R.drawable.transparent);
				vh.tvDay.setTextColor(getResources().getColor(R.color.Calendar_textColor));
				vh.ivEvent.setImageResource(R.drawable.icon_calendar_event);
				if (vh.isCurrentMonth) {
					vh.tvDay.setTextColor(getResources().getColor(R.color.calendar_text));
				} else {
					vh.tvDay.setTextColor(getResources().getColor(R.color.calendar_noMonth));
				}
				if (vh.isTodat) {
					vh.tvDay.setTextColor(getResources().getColor(R.color.Calendar_todayColor));
				}
			}

			// 根据日期对象更新计划
			CalendarGridViewAdapter.ViewHolder vHolder = (CalendarGridViewAdapter.ViewHolder) view.getTag();
			if (vHolder.isTodat) {
				vHolder.ivEvent.setImageResource(R.drawable.icon_calendar_event_select);
				vHolder.ivSelection.setBackgroundResource(R.drawable.bg_calendar_date);
				vHolder.tvDay.setTextColor(Color.WHITE);

			} else {
				if (!vHolder.isCurrentMonth) {
					vHolder.tvDay.setTextColor(getResources().getColor(R.color.calendar_noMonth));

				}
				vHolder.ivEvent.setImageResource(R.drawable.icon_calendar_event);
				vHolder.ivSelection.setBackgroundResource(R.drawable.bg_calendar_otherday);
			}
			// In picker mode refreshPlan opens FilterDiaryActivity and finishes this activity,
			// because isClick is now true.
			refreshPlan(mDate);
			refreshBottomUI(data);
		}
	}

	/**
	 * Writes the static today index shared with other classes.
	 */
	private void setTodayPostion(int postion) {
		mTodayPostion = postion;
	}

	/**
	 * Writes the static selected index that most methods read.
	 */
	private void setmSelectedPostion(int postion) {
		mCurrentMonthSelectedDayPostion = postion;
	}

	/**
	 * 界面右下添加计划跟删除计划的两个按钮UI视图显示更新
	 */
	private void refreshBottomUI(CalendarItem data) {
		// Buttons show only for dates after today, following the isAddEvent flag set in
		// getDates_v2; a null item changes nothing.
		if (data != null) {
			if (data.isAddEvent()) {
				mBtnAddplan.setVisibility(View.VISIBLE);
				mBtnDeleteplan.setVisibility(View.VISIBLE);
			} else {
				mBtnAddplan.setVisibility(View.INVISIBLE);
				mBtnDeleteplan.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 根据日期刷新计划列表、标题和日历上的事件图标
	 * 
	 * @param aimDay
	 *            要显示计划的日期
	 */
	private void refreshPlan(Date aimDay) {
		// Queries the day's plans by day key and updates mCode, the list, the headers and the
		// event icons. The icons and hasEvent are written at mCurrentMonthSelectedDayPostion, so
		// the selection must already point at aimDay's cell.
		if (aimDay != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(aimDay);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int date = calendar.get(Calendar.DATE);
			String aimDay12clockMidnight = DateTool.getOneDayMillisecond(year, month, date);
			CalendarItem dataTemp = mEventhandler.queryEventForDate(aimDay12clockMidnight);
			mCode = dataTemp == null ? null : dataTemp.getCode();
			if (mCode == null) {
				mDataList.get(mCurrentMonthSelectedDayPostion).setHasEvent(false);
			} else {
				mDataList.get(mCurrentMonthSelectedDayPostion).setHasEvent(true);
			}
			dataEventList = dataTemp == null ? null : dataTemp.getEventList();
			if (dataEventList == null) {
				dataEventList = new ArrayList<CalendarEvent>();
			}
			int size = dataEventList.size();
			if (size == 0) {
				noPlanImageView.setVisibility(View.VISIBLE);
				eventListContentLayout.setVisibility(View.INVISIBLE);

			} else {
				noPlanImageView.setVisibility(View.GONE);
				eventListContentLayout.setVisibility(View.VISIBLE);
			}
			int tempMonth = month + 1;
			String month_day = tempMonth + "月" + date + "日";
			// Both headers get the same text: the count of plans, or "无计划" when there are none.
			if (size == 0) {
				mEventListTitle.setText(month_day + " - 无计划");
				mEventListTitle_Shadow.setText(month_day + " - 无计划");
				refreshCalendarGridViewEventUI(mCurrentMonthSelectedDayPostion, false);
				refreshWeekCalendarEventUI(mCurrentMonthSelectedDayPostion, false);
			} else {
				mEventListTitle.setText(month_day + " - 计划" + size + "家");
				mEventListTitle_Shadow.setText(month_day + " - 计划" + size + "家");
				refreshCalendarGridViewEventUI(mCurrentMonthSelectedDayPostion, true);
				refreshWeekCalendarEventUI(mCurrentMonthSelectedDayPostion, true);
			}

			// Zero-pads month and day for FilterDiaryActivity: month 3, day 15 gives 03月15日; month
			// 11, day 7 gives 11月07日; when both are one digit the last branch pads both.
			if (isClick && calendars) {
				if (tempMonth < 10) {
					month_day = "0" + tempMonth + "月" + date + "日";
				}
				if (date < 10) {
					month_day = tempMonth + "月" + 0 + date + "日";
				}
				if ((tempMonth < 10) && (date < 10)) {
					month_day = "0" + tempMonth + "月" + 0 + date + "日";
				}
				Intent it = new Intent(this, FilterDiaryActivity.class);
				it.putExtra("time", month_day);
				startActivity(it);
				finish();
			}

			// Runs last so the list height is measured after the empty-state image and headers are
			// set.
			refreshEventListLayout();
		}
	}

	/**
	 * 初始化今天按钮的日期对象
	 */
	private void initTodayBtnText() {
		// Two lines, day then month: the part before the newline is drawn at 8 dp in #999999, the
		// part after at 13 dp in #666666; for a one-digit day the newline is at index 2.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		int date = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;
		String tempString = date + "日" + "\n" + month;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tempString);
		// 日期的颜色设置为#999999,文字size设为8dp;
		// 月份的颜色设置为#666666,文字size设为13dp;
		int index = tempString.indexOf("\n");
		int length = tempString.length();
		CharacterStyle colorStyle1 = new ForegroundColorSpan(Color.parseColor("#999999"));
		CharacterStyle colorStyle2 = new ForegroundColorSpan(Color.parseColor("#666666"));
		CharacterStyle sizeStyle1 = new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm));
		CharacterStyle sizeStyle2 = new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, dm));
		spannableStringBuilder.setSpan(colorStyle1, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(sizeStyle1, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(colorStyle2, index + 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.setSpan(sizeStyle2, index + 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		btn_today_top.setText(spannableStringBuilder);
	}

	/**
	 * 根据有事件为界面上对应的位置添加事件icon
	 */
	private void refreshCalendarGridViewEventUI(int postion, boolean hasEvent) {
		// Only acts on a cell that has a child view; the select-style icon is kept for today's
		// cell in the current month.
		if ((calenderView != null) && (postion >= 0) && (postion < calenderView.getChildCount())) {
			View item = calenderView.getChildAt(postion);
			ImageView ivEvent = (ImageView) item.findViewById(R.id.item_calendar_iv_event);
			if (hasEvent) {
				if ((monthIndex == 0) && (postion == mTodayPostion)) {
					ivEvent.setImageResource(R.drawable.icon_calendar_event_select);
				} else {
					ivEvent.setImageResource(R.drawable.icon_calendar_event);
				}
				ivEvent.setVisibility(View.VISIBLE);
			} else {

				ivEvent.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 根据有无事件为浮动星期视图上对应的位置显示事件icon
	 * 
	 * @param postion
	 *            日期在月日历数据里的位置
	 * @param hasEvent
	 *            是否有计划
	 */
	private void refreshWeekCalendarEventUI(int postion, boolean hasEvent) {
		if (overlayview != null) {
			// Maps a grid index to its strip column (30 % 7 = 2); this assumes the strip currently
			// shows that index's row.
			int tempPosition = postion % mColumNum;
			if ((tempPosition >= 0) && (tempPosition < overlayview.getChildCount())) {
				View item = overlayview.getChildAt(tempPosition);
				ImageView ivEvent = (ImageView) item.findViewById(R.id.item_calendar_iv_event);
				if (hasEvent) {
					if ((monthIndex == 0) && (postion == mTodayPostion)) {
						ivEvent.setImageResource(R.drawable.icon_calendar_event_select);
					} else {
						ivEvent.setImageResource(R.drawable.icon_calendar_event);
					}
					ivEvent.setVisibility(View.VISIBLE);
				} else {
					ivEvent.setVisibility(View.INVISIBLE);
				}
			}

		}
	}

	/**
	 * 根据传入位置参数，返回对应数据的Calendar对象
	 * 
	 * @param monthindex
	 *            当指定月份为前一月的时候，此参数为-1
	 * @return Calendar(指定月)
	 */
	private Calendar getCalendar(int monthindex) {
		Calendar c = Calendar.getInstance();
		// CalendarUtils.setMonthViewItem shifts the current month by monthindex (-1 for the
		// previous month) before the first cell is worked out.
		c = CalendarUtils.setMonthViewItem(c, monthindex);
		return UpdateFirstDay4Month(c);
	}

	private class ScrollViewHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Runs 500 ms after a grid reload: rebuilds the strip for the selection,
				// re-measures the plan list, and allows week snapping again.
				case SHOW_WEEK_OVERLAY:
					buildOverlayFillperBySelectedPosition(mCurrentMonthSelectedDayPostion);
					setEventListLayoutHeight();
					canScrollToWeekCalendar = true;
					break;
				case UPDATE_MONTH_UI:
					int newMonthPostion = msg.getData().getInt("newmonthposiotion");
					// The old cell is the current static selection; the new one was worked out
					// from the strip column.
					updateCalendarGridViewUI(newMonthPostion, mCurrentMonthSelectedDayPostion);
					break;
				default:
					break;
			}
		}
	}

	// 日历适配器数据准备好后的回调，用于初始化或刷新浮动的星期视图
	@Override
	public void transData() {
		// Called back by the grid adapter. The first time (empty flipper) the strip is built at
		// once; after that a rebuild is scheduled 500 ms later. In week state the week list was
		// already set by the swipe, so it is only recomputed from the selection in month state.
		if ((mOverLayFlipper != null) && (mOverLayFlipper.getChildCount() == 0)) {

			getWeekDataFromCurrentMonthData(mCurrentMonthSelectedDayPostion, -1);
			initOverlayFillper();
			setEventListLayoutHeight();
			canScrollToWeekCalendar = true;

		} else if (mOverLayFlipper != null) {
			if (STATE == STATE_MONTH) {
				getWeekDataFromCurrentMonthData(mCurrentMonthSelectedDayPostion, -1);
			}

			mScrollViewHandler.sendEmptyMessageDelayed(SHOW_WEEK_OVERLAY, 500);

		}

	}

	/**
	 * 为临界点数组对象赋值
	 * 
	 * @param top
	 *            距离顶部位置像素
	 * @param bottom
	 *            底部位置像素
	 */
	private void setLimitPointData(int top, int bottom) {
		// Index 0 is the month-state scroll position and index 1 the week-state one; onScrollTo
		// snaps between them.
		limitPoint[0] = top;
		limitPoint[1] = bottom;
	}

	/**
	 * 获取切换动画
	 * 
	 * @param isLtoR
	 *            是否向左切换（新视图从右侧进入）
	 * @param isIn
	 *            true为进入动画，false为退出动画
	 * @return
	 */
	private Animation getAnimation(boolean isLtoR, boolean isIn) {
		// isLtoR slides from right to left: the new view enters from +100 % of its width and the
		// old one leaves to -100 %; otherwise the reverse. The alpha stays at 1, so there is no
		// fade. Both last 500 ms, the same as the delayed handler messages.
		TranslateAnimation ta;
		AlphaAnimation aa;
		AnimationSet as = new AnimationSet(true);
		if (isIn) {
			if (isLtoR) {
				ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			} else {
				ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			}
			aa = new AlphaAnimation(1.0f, 1.0f);
		} else {
			if (isLtoR) {
				ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			} else {
				ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			}
			aa = new AlphaAnimation(1.0f, 1.0f);
		}

		ta.setDuration(500);
		aa.setDuration(500);
		as.addAnimation(ta);
		as.addAnimation(aa);

		return as;
	}

	/**
	 * 通过反射读取系统状态栏高度，失败时返回0
	 */
	private int getStatusBarHeight(Context context) {
		// Reads the status_bar_height dimension id from com.android.internal.R$dimen by
		// reflection; on any exception it returns 0, and the plan list height then leaves out the
		// status bar.
		int statusBarHeight = 0;
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimenInstance = dimenClass.newInstance();
			int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	private class OverlayOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Distances are measured from the drag's down point; only a mostly horizontal drag of
			// more than 30 px changes the week, rightward to the previous week and leftward to the
			// next.
			float e1X = e1.getX();
			float e1Y = e1.getY();
			float e2X = e2.getX();
			float e2Y = e2.getY();
			float xdistance = e2X - e1X;
			float ydistance = e2Y - e1Y;
			if (Math.abs(xdistance) > Math.abs(ydistance)) {
				// 向右滑，切换到上一周
				if (xdistance > 30) {
					Log.i(tag, "changeOverlayViewFlipper");
					changeOverlayViewFlipper(false);
					return true;
				}
				// 向左滑，切换到下一周
				if (xdistance < -30) {
					Log.i(tag, "changeOverlayViewFlipper");
					changeOverlayViewFlipper(true);
					return true;
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	private class CalendarOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Same test as the week strip but with a 120 px threshold: a rightward drag shows the
			// previous month, a leftward one the next.
			float e1X = e1.getX();
			float e1Y = e1.getY();
			float e2X = e2.getX();
			float e2Y = e2.getY();
			float xdistance = e2X - e1X;
			float ydistance = e2Y - e1Y;
			if (Math.abs(xdistance) > Math.abs(ydistance)) {
				// 水平滑动超过120像素时，切换到上一月或者下一月
				if (xdistance > 120) {
					Log.i(tag, "changeCalendarViewFlipper");
					changeCalendarFillper(false, false);
					return true;
				}
				if (xdistance < -120) {
					Log.i(tag, "changeCalendarViewFlipper");
					changeCalendarFillper(true, false);
					return true;
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	private class MyOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Picks a detector by comparing the view with the current overlayview and calenderView
			// fields; a grid that has been replaced matches neither and returns false, so only the
			// current grids react to drags.
			v.performClick();
			if (v == overlayview) {
				return mOverlayGestureDetector.onTouchEvent(event);
			} else if (v == calenderView) {
				return mCalendarGestureDetector.onTouchEvent(event);
			}
			return false;
		}
	}

	/**
	 * 浮动星期视图GridView的Adapter
	 */
	private class OverLayGridViewAdapter extends BaseAdapter {
		/**
		 * Keeps the list passed in, not a copy, so later clear/addAll on mCurrWeekDataList show up
		 * in older adapters; the count is fixed when the adapter is built.
		 */
		private ArrayList<CalendarItem> datalist;
		private int size = 0;
		private int clickPosition;

		public OverLayGridViewAdapter(ArrayList<CalendarItem> mCurrWeekDataList, int weekSelectedPosition) {
			datalist = mCurrWeekDataList;
			size = datalist.size();
			clickPosition = weekSelectedPosition;
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CalendarItem data = datalist.get(position);
			LayoutInflater inflater = LayoutInflater.from(PlanActivity.this);
			// Inflates a fresh cell on every call without using convertView; the strip has seven
			// cells.
			View childView = inflater.inflate(R.layout.item_calendar, null);
			TextView tvDay = (TextView) childView.findViewById(R.id.item_calendar_text_day);
			TextView tvUnderDay = (TextView) childView.findViewById(R.id.item_calendar_under_text_day);
			ImageView ivSelection = (ImageView) childView.findViewById(R.id.item_calendar_selection);
			ImageView ivEvent = (ImageView) childView.findViewById(R.id.item_calendar_iv_event);

			// The event icon is hidden only when the day has neither a plan code nor the hasEvent
			// flag.
			if ((data.getCode() == null) && !data.isHasEvent()) {
				ivEvent.setVisibility(View.INVISIBLE);
			} else {
				ivEvent.setVisibility(View.VISIBLE);
			}
			// clickPosition is the selected strip column; that cell gets the selection background,
			// and today's number is red when not selected.
			if (position == clickPosition) {
				// 当前选中的日期标记为选中状态
				if (data.isToday()) {
					ivEvent.setImageResource(R.drawable.icon_calendar_event_select);
					tvDay.setTextColor(resources.getColor(R.color.white));
					ivSelection.setBackgroundResource(R.drawable.bg_calendar_date);
				} else {
					ivEvent.setImageResource(R.drawable.icon_calendar_event);
					tvDay.setTextColor(resources.getColor(R.color.black));
					ivSelection.setBackgroundResource(R.drawable.bg_calendar_otherday);
				}

			} else {
				if (data.isToday()) {
					tvDay.setTextColor(resources.getColor(R.color.red));
				}
				ivSelection.setBackgroundResource(R.drawable.transparent);
			}

			tvDay.setText("" + data.getDate().getDate());

			if (data.isRestDay()) {
			}

			return childView;
		}
	}

	/**
	 * 用LinearLayout模拟的列表，用于展示计划列表
	 */
	public class LinearLayoutForListView extends LinearLayout {

		private BaseAdapter adapter;

		/**
		 * Used as a non-scrolling list inside the page's scroll view, so every row is a real child
		 * view.
		 */
		public LinearLayoutForListView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
		}

		public LinearLayoutForListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOrientation(LinearLayout.VERTICAL);
		}

		public void setAdapter(BaseAdapter adpater) {
			this.adapter = adpater;
			bindLinearLayout();
		}

		public BaseAdapter getAdpater() {
			return this.adapter;
		}

		/**
		 * Appends count rows from the adapter at indexes 0..count-1 with no parent; it does not
		 * remove old rows, so callers clear the layout first.
		 */
		public void bindLinearLayout() {

			int count = adapter.getCount();

			if (count != 0) {

				for (int i = 0; i < count; i++) {
					View v = adapter.getView(i, null, null);
					addView(v, i);
				}
			}
		}
	}

	public static class CalendarDataStore {
		/**
		 * Static and shared: initCalendarScrollView uses it only when it holds exactly six views
		 * (one per grid row), taking index 5 for the snap limit and the selected row's entry as
		 * aimview; releaseData clears it.
		 */
		public static List<View> firstColumnItemlist = new ArrayList<View>();
		public static int itemHeight = -1;
	}
}
