/*
 * Base class for the home-page chart rows, which binds a recycled OpenView row to a subclass's
 * data. getView looks up the row's chart area and three card buttons, registers listeners,
 * restores the saved open and card-panel states, and then calls the subclass's setViewData. Taps
 * and long presses on the top view or on the chart are passed to the ReportListOnClickListener set
 * by the owner. A long press clears any card already open, shows this row's buttons and registers
 * this item through addExistingCard. The switch callbacks write the states back into fields so
 * that a later getView with another recycled view restores them.
 */
package com.talnodex.report.firstpage;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.report.view.ChartHorizontalScrollView;
import com.talnodex.report.view.OpenView;

/** 
* <p>Description: 图表类列表项的基类 </p> 
*/ 
public abstract class ChartItem implements View.OnClickListener{
	// 公共参数，作为 ItemType
	public static final int TYPE_FIRSTPAGE_LOCATION_REPORT = 0; // 首页的区域报表
	public static final int TYPE_FIRSTPAGE_CUSTOMER_VISIT_REPORT = 1; // 首页的跟踪报表
	public static final int TYPE_FIRSTPAGE_NEWCUSTOMER_REPORT = 2; // 首页的新增客户报表
	public static final int TYPE_FIRSTPAGE_CUSTOMER_TOTAL = 3; // 首页的客户总数报表
	
	/**
	 * 统一处理左右滑动的类
	 */
	protected OpenView mView;
	
	protected ViewLongPress.OnViewLongPressListener onViewLongPressListener;
	protected ReportListOnClickListener reportOnClickListener;
	
	protected ChartHorizontalScrollView chartView;
	/**
	 * Open state saved through switchOpenState and handed to setInitialization on every getView,
	 * so a recycled view shows this item's state, not the state of the item it last held.
	 */
	private boolean isFirstOpen = false; // 是否已经是展开状态
	//卡片面板事件
	private RelativeLayout card_move_up;
	private RelativeLayout card_move_down;
	private RelativeLayout card_remove;
	/**
	 * Card-panel state kept the same way as isFirstOpen, updated through switchCardState.
	 */
	private boolean isCardViewVisible = false;
	
	private SubscriptionItem subscriptionItem;
	
	/**
	 * 获取 itemType， 在 subView 中实现（唯一）
	 * @return
	 */
	public abstract int getItemType();
	
	/**
	 * 初始化视图
	 * @param context
	 */
	public abstract void initViews(Context context);
	
	
	/**
	 * convertView must be an OpenView holding openview_bottom and the three card buttons, because
	 * the cast fails for any other type and registListener uses the buttons without a null check.
	 */
	public View getView(View convertView, int position) {
		mView = (OpenView) convertView;
		
		chartView = (ChartHorizontalScrollView) mView.findViewById(R.id.openview_bottom);
		
		//取控制事件
		card_move_up = (RelativeLayout) mView.findViewById(R.id.card_move_up);
		card_move_down = (RelativeLayout) mView.findViewById(R.id.card_move_down);
		card_remove = (RelativeLayout) mView.findViewById(R.id.card_remove);
		
		// 注册事件
		registListener();
		// Runs after registListener and before setViewData, so the view starts in this item's
		// saved state with its listeners already attached.
		mView.setInitialization(isFirstOpen,isCardViewVisible);  // 设置滑动为初始状态
		
		setViewData();
		
		return mView;
	}

	/**
	 * 注册监听器
	 */
    private void registListener(){
    	// Without a bound view there is nothing to attach listeners to; getView always sets mView
    	// first.
    	if (null == mView) return;
    	
    	mView.setClickListener(new OpenView.ClickListener(){

			@Override
			public boolean topViewClick() {//点击item的时候检测是否有存在的cardView
				// Returns what removeExistingCard reports, or false when no listener is set, so
				// OpenView learns whether the click dismissed an open card.
				if(null != reportOnClickListener ){
					return reportOnClickListener.removeExistingCard();
				} 
				return false;
			}
			
			@Override
			public void topViewLongClick() {
				// Clears a card left open on another row before this row's buttons are shown and
				// this item is registered as the one holding the open card.
				if(null != reportOnClickListener){
					reportOnClickListener.removeExistingCard();
				}
				if(null!=mView){
					//显示操作按钮
					mView.setCardsVisble();
					if(null != reportOnClickListener ){
						reportOnClickListener.addExistingCard(ChartItem.this);
					} 
				}
			}
			
			@Override
			public void onAnimationFinished() {
				if(null != reportOnClickListener ){
					reportOnClickListener.onAnimationFinished(mView);
				} 
			}
			
			@Override
			public void switchOpenState(boolean isOpen) {
				isFirstOpen = isOpen;
			}
			
			@Override
			public void switchCardState(boolean isCardViewVisible) {
				ChartItem.this.isCardViewVisible = isCardViewVisible;
			}
    		
    	});
    	
    	if(null != chartView){
    		
    		chartView.setInOnclickListener(new ChartHorizontalScrollView.InOnclickListener(){

				@Override
				public void inOnClick() {//未选中到的cardView的时候为点击item,取消cardView
					if(null != reportOnClickListener ){
						// A tap on the chart first dismisses an open card, and it counts as a tap
						// on the item only when removeExistingCard reports that nothing was
						// removed.
						if(!reportOnClickListener.removeExistingCard()){
							reportOnClickListener.itemBottomOnClick(ChartItem.this);
						}
					} 
				}
				
				@Override
				public void inOnLongClick() {
					if(null != reportOnClickListener){
						reportOnClickListener.removeExistingCard();
					}
					if(null!=mView){
						//显示操作按钮
						mView.setCardsVisble();
						if(null != reportOnClickListener ){
							reportOnClickListener.addExistingCard(ChartItem.this);
						} 
					}
				}
    			
    		} );
    	}
    	
    	// Each button carries the row view as its tag, so onCardClick can tell from the clicked
    	// view which row the action is for.
    	card_move_up.setTag(mView);
    	card_move_down.setTag(mView);
    	card_remove.setTag(mView);
    	
    	card_move_up.setOnClickListener(this);
    	card_move_down.setOnClickListener(this);
    	card_remove.setOnClickListener(this);
    }


	@Override
	public void onClick(View v) {
		// The three cases fall through on purpose, so remove, move up and move down all reach
		// onCardClick, which must tell them apart by v.getId().
		switch (v.getId()) {
		case R.id.card_remove:
			
		case R.id.card_move_up:
			
		case R.id.card_move_down:

			if(null != reportOnClickListener ){
				reportOnClickListener.onCardClick(v);
			}
			break;

		default:
			break;
		}
	}
	
	public View getView() {
		return mView;
	}
	
	/**
	 * 设置数据
	 */
	public abstract void setViewData();
	
	/**
	 * 刷新视图并重新设置数据
	 */
	public abstract void refreshView();

	public void setSubscriptionItem(SubscriptionItem subscriptionItem){
		this.subscriptionItem = subscriptionItem;
	}
	
	public SubscriptionItem getSubscriptionItem(){
		return this.subscriptionItem;
	}

	
	public void setOnViewLongPressListener(ViewLongPress.OnViewLongPressListener onViewLongPressListener){
		this.onViewLongPressListener = onViewLongPressListener;
	}
	
	public void setReportOnClickListener(ReportListOnClickListener clickListener){
		this.reportOnClickListener = clickListener;
	}
	
	public interface ReportListOnClickListener{
		public void itemBottomOnClick(ChartItem chartItem);
		public boolean removeExistingCard();
		public void onCardClick(View v);
		public void addExistingCard(ChartItem chartItem);
		public void onAnimationFinished(View v);
	}
	
	
	/**
	 * After this, isCardVisble returns false and setCardsGone does nothing until getView binds a
	 * view again.
	 */
	public void clearMainView(){
		mView = null;
	}
	
	public boolean isCardVisble(){
		if(null != mView ){
			return mView.isCardVisble();
		}
		return false;
	}
	
	public void setCardsGone(){
		if(null!=mView){
			mView.setCardsGone();
		}
	}

}
