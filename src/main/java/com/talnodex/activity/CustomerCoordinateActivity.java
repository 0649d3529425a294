/*
 * Shows customers as labelled pins on a map and lets the user filter them to all customers,
 * farmers or dealers. The activity swaps a layout placeholder for a MyMapView and shares one
 * Handler between the map view and CusCoorHandler. Tapping a filter button shows a progress dialog
 * and asks CusCoorHandler for a list. The list comes back as a message on that Handler, which
 * replaces the previous pins and fits the map to their bounding box. When the map reports it has
 * finished initialising, a "type" extra of "agency" or "farmer" triggers the first load
 * automatically.
 */
package com.talnodex.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customwidget.widget.CenteredRadioImageButton;
import com.talnodex.dao.MyOverlayItem;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.server.CusCoorHandler;
import com.talnodex.userdefined.BaseActivity;
import com.talnodex.widget.ShowGuideDialogUtils;
import com.mapbar.map.CalloutStyle;
import com.mapbar.map.MapRenderer;
import com.mapbar.map.Vector2D;

import java.util.ArrayList;
import java.util.List;

/***
 * 客户地图
 * */
public class CustomerCoordinateActivity extends BaseActivity {
	/**
	 * UI组件
	 * */
	public MyMapView mMapView = null;
	private CenteredRadioImageButton allBtn = null;
	private CenteredRadioImageButton agencyBtn = null;
	private CenteredRadioImageButton farmersBtn = null;
	/**
	 * Holds the pins currently on the map, so the next result can remove exactly these before
	 * adding its own.
	 */
	private List<MyOverlayItem> mGeoList = new ArrayList<MyOverlayItem>();

	private boolean isMapComplete;
	/**气泡说明自定义摆放位置*/
	Vector2D mPivot = new Vector2D(0.5f, 1.2f);
	private CusCoorHandler coorHandler;

	/**
	 * Comes from the intent extra "type". "agency" and "farmer" preselect a filter and load after
	 * map init; any other value, or none, loads nothing until a button is tapped.
	 */
	private String type;

	@Override
	public int getLayout() {
		return R.layout.customer_coordinates_layout;
	}

	/**
	 * 系统初始化
	 * */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createIng();// 转圈
		// Results from CusCoorHandler arrive on the same handler the map view uses for its init
		// and zoom messages.
		coorHandler = new CusCoorHandler(this, handler);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
		}
		// Relies on the filter buttons already being assigned by initView at this point; otherwise
		// setChecked would hit a null field.
		if ("agency".equals(type)) {
			this.agencyBtn.setChecked(true);
		} else if ("farmer".equals(type)) {
			this.farmersBtn.setChecked(true);
		}
		if ("agency".equals(type)) {
			ShowGuideDialogUtils newInstancs = new ShowGuideDialogUtils();
			// 经销商显示新手引导
			newInstancs.ShowGuideDialog(this, "guide33", 33, 0);
		}
	}


	@Override
	protected void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	};

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			if (mMapView.getMapRenderer() != null) {
				mMapView.getMapRenderer().removeAllAnnotations();
				mMapView.getMapRenderer().removeAllOverlays();
			}
			mMapView.onDestroy();
		}
		super.onDestroy();
		// Clearing the field lets late handler messages see a null map and skip drawing.
		mMapView = null;
	}

	@Override
	public void initData() {
	}

	/**
	 * 根据经度纬度，地图自动缩放 - 会合地图四周包围的所有rect范围的面积
	 * */
	private void animateTo(int minLat, int maxLat, int minLon, int maxLon,
			int availableCount) {
		// Zero serves as the "no value yet" marker, so an empty result list, which leaves every
		// bound at 0, skips the refit.
		if (minLat == 0 || maxLat == 0 || minLon == 0 || maxLon == 0) {
			return;
		}
		Rect rect = new Rect();
		rect.left = minLon;
		rect.right = maxLon;
		// Top takes the larger latitude and bottom the smaller. For example, points at y 500 and
		// 700 give top 700 and bottom 500.
		rect.top = maxLat;
		rect.bottom = minLat;
		mMapView.getMapRenderer().fitWorldArea(rect);
	}

	/**
	 * UI交互
	 * */
	public void initView() {
		// 返回->主页面
		leftImgBtn = (ImageView) this.findViewById(R.id.top_left_imgBtn);
		leftImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});

		topTitle = (TextView) this.findViewById(R.id.top_activity_name);
		topTitle.setText("客户地图");

		FrameLayout parent = (FrameLayout) findViewById(R.id.framelayout);
		View localView = findViewById(R.id.bmapView);
		// The index and layout params are kept so the map view takes the placeholder's exact
		// position and size inside the FrameLayout.
		int index = parent.indexOfChild(localView);
		mMapView = new MyMapView(this);
		mMapView.setZoomHandler(handler);
		ViewGroup.LayoutParams params = localView.getLayoutParams();

		parent.removeView(localView);
		ViewParent parent1 = localView.getParent();
		if (parent1 != null && parent1 instanceof FrameLayout) {
			((FrameLayout) parent1).removeView(localView);
		}

		parent.addView(mMapView, index, params);

		this.allBtn = (CenteredRadioImageButton) this
				.findViewById(R.id.button_all);
		this.allBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createProgress("请等待", "正在获取坐标信息…");
				coorHandler.getOverlayItemList();
			}
		});

		this.farmersBtn = (CenteredRadioImageButton) this
				.findViewById(R.id.button_farmers);
		farmersBtn.setText("养殖户");
		farmersBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createProgress("请等待", "正在获取坐标信息…");
				coorHandler.getFarmersItemList();
			}
		});

		this.agencyBtn = (CenteredRadioImageButton) this
				.findViewById(R.id.button_agency);
		agencyBtn.setText("经销商");
		agencyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createProgress("请等待", "正在获取坐标信息…");
				coorHandler.getAgencyItemList();
			}
		});

	}

	private Handler handler = new Handler() {
		/**
		 * 绘制地图 获取到经纬度转换
		 * */
		public void handleMessage(Message msg) {
			// Every message dismisses the progress dialog, including the map-initialised one,
			// which may arrive while no dialog is shown.
			dissmissProgress();
			switch (msg.what) {
			case MyMapView.MAPVIEW_INIT_FINISHED:
				if ("agency".equals(type)) {
					coorHandler.getAgencyItemList();
				} else if ("farmer".equals(type)) {
					coorHandler.getFarmersItemList();
				}
				break;
			case CusCoorHandler.GET_CUSTOMER_OVERLAYITEM:
				if (mMapView == null) {
					break;
				}
				// Old pins are removed before mGeoList is overwritten, because after that the
				// previous items can no longer be reached.
				if (mGeoList != null) {
					for (MyOverlayItem item : mGeoList) {
						mMapView.getMapRenderer().removeAnnotation(item);
					}

				}

				// The payload is cast unchecked, so CusCoorHandler must send a List of
				// MyOverlayItem with this what code.
				mGeoList = (List<MyOverlayItem>) msg.obj;

				int minLat = 0;
				int minLon = 0;
				int availableCount = 0;
				int maxLat = 0;
				int maxLon = 0;
				for (int n = 0; n < mGeoList.size(); n++) {
					MyOverlayItem overlayItem = mGeoList.get(n);
					overlayItem.setClickable(true);
					overlayItem.setSelected(true);
					CalloutStyle localCalloutStyle = overlayItem
							.getCalloutStyle();
					localCalloutStyle.anchor.set(0.5f, 0.0f);
					localCalloutStyle.leftIcon = 0;
					localCalloutStyle.rightIcon = 0;

					localCalloutStyle.subtitleSize = 12;
					localCalloutStyle.titleSize = 12;

					overlayItem.setCalloutStyle(localCalloutStyle);

					// Any type other than "agency" is drawn as a farmer, with a green label and
					// farmer name and stock.
					if (overlayItem.getVo().getType().equals("agency")) {
						overlayItem.setIconText(overlayItem.getVo().getA_name(),
								Color.RED, mPivot);
						overlayItem.setTitle("经销商:"
								+ overlayItem.getVo().getA_name());
						overlayItem.setSubtitle(overlayItem.getVo()
								.getA_amountStock());

					} else {

						overlayItem.setIconText(overlayItem.getVo().getF_name(),
								Color.GREEN, mPivot);
						overlayItem.setTitle("养殖户:"
								+ overlayItem.getVo().getF_name());
						overlayItem.setSubtitle(overlayItem.getVo()
								.getF_amountStock());
					}
					MapRenderer mMapRenderer = mMapView.getMapRenderer();
					// Returning here stops the loop, so items added so far stay on the map,
					// mGeoList still holds the whole list, and no refit happens.
					if (mMapRenderer == null) {
						Toast.makeText(getApplicationContext(), "地图初始化未完成。。。。。。。", Toast.LENGTH_SHORT).show();
						return;
					}
					mMapRenderer.addAnnotation(overlayItem);

					Point gp = overlayItem.getPosition();

					// Each minimum takes the first point's value while it is still 0, then keeps
					// the smaller. For example, points (x 1000, y 500) then (x 800, y 700) give
					// minLat 500 and minLon 800.
					if (minLat == 0) {
						minLat = gp.y;
					} else {
						minLat = Math.min(minLat, gp.y);
					}

					if (minLon == 0) {
						minLon = gp.x;
					} else {
						minLon = Math.min(minLon, gp.x);
					}

					// The maxima start at 0, so they track correctly only while coordinates are
					// positive. The example above gives maxLat 700 and maxLon 1000.
					maxLat = Math.max(maxLat, gp.y);
					maxLon = Math.max(maxLon, gp.x);

					availableCount++;
				}
				animateTo(minLat, maxLat, minLon, maxLon, availableCount);
				break;
			default:
				break;
			}
		}
	};
}
