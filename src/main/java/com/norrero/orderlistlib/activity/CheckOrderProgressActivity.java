/*
 * Shows the stages a pre-order has gone through, read from one server request. initData takes the
 * PreOrder from the "preOrder" extra, binds the list to the adapter and calls sync, which posts
 * the forecast order id from a background thread. The reply reaches handler on the main thread;
 * handler turns each non-empty stage date into an OrderProgress entry with a type code from 0 to
 * 4, sorts the list and refreshes the adapter. handler also sets shipId and finished, which the
 * track action passes on, so these are only filled in once the reply has been handled.
 */
package com.norrero.orderlistlib.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.OrderProgressAdapter;
import com.norrero.orderlistlib.been.OrderProgress;
import com.norrero.orderlistlib.been.PreOrder;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.ToastUtils;
import com.norrero.orderlistlib.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

/**
 * 预订单订单流程
 */
public class CheckOrderProgressActivity extends BaseActivity {

	private PreOrder order;
	
	private XListView listView;
	private ArrayList<OrderProgress> list = null;
	private OrderProgressAdapter adapter;

	private ProgressBar progressBar;

	// 运单ID
	private String shipId;
	// 货物是否已送达
	private boolean finished = false;

	@Override
	public int getLayout() {
		return R.layout.activity_check_order_progress;
	}

	@Override
	public void initView() {
		top_name.setText("订单进度");
		listView = (XListView) findViewById(R.id.listview);
		// Both pull actions are off; the list is loaded only once, by the sync call in initData.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		progressBar = (ProgressBar) findViewById(R.id.loading);
	}

	@Override
	public void initData() {
		// order is read by both sync and handler, so the extra must be present.
		this.order = (PreOrder) getIntent().getSerializableExtra("preOrder");
		list = new ArrayList<OrderProgress>();
		adapter = new OrderProgressAdapter(this, list);
		listView.setAdapter(adapter);
		adapter.setAdapterOperation(new OrderProgressAdapter.AdapterOperation() {

			@Override
			public void onItemTrack(int position) {
				OrderProgress progress = list.get(position);
				Intent intent = new Intent(CheckOrderProgressActivity.this, DeliveryTrackActivity.class);
				// shipId and finished come from the last server reply; before it arrives, shipId
				// is still unset and finished is false.
				intent.putExtra("shipOrderId", shipId);
				intent.putExtra("finished", finished);
				startActivity(intent);
			}

			@Override
			public void onItemClick(int position) {
				OrderProgress orderProgress = list.get(position);
				Intent intent = null;
				// The type code picks the detail screen: 0 opens the pre-order itself, 1 (created,
				// approved, cancelled) opens the order, 2 opens the outbound order by shipId, and
				// 3 and 4 both open the receivable by receiveId.
				switch (list.get(position).getType()) {
				case 0:
					intent = new Intent(CheckOrderProgressActivity.this, PreOrderDetailActivity.class);
					intent.putExtra("preOrder", order);
					break;
					
				case 1:
					intent = new Intent(CheckOrderProgressActivity.this, OrderDetailActivity.class);
					intent.putExtra("orderId", orderProgress.getOrderId());
					break;
					
				case 2:
					intent = new Intent(CheckOrderProgressActivity.this, OutboundOrderDetailActivity.class);
					intent.putExtra("orderId", orderProgress.getOrderId());
					break;
					
				case 3:
					intent = new Intent(CheckOrderProgressActivity.this, ShouldOrderDetailActivity.class);
					intent.putExtra("orderId", orderProgress.getOrderId());
					break;

				case 4:
					intent = new Intent(CheckOrderProgressActivity.this, ShouldOrderDetailActivity.class);
					intent.putExtra("orderId", orderProgress.getOrderId());
					break;
					
				default:
					break;
				}
				startActivity(intent);
			}
		});
		sync();
	}

	private void sync() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// The request runs off the main thread because Android does not allow network calls
			// there; its result comes back through handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject data = null;
					try {
						data = new JSONObject();
						// The request body holds only the forecast order id of the pre-order.
						data.put("Id", order.getForecastOrderId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					new ServerInteractive(CheckOrderProgressActivity.this).sendRequest(ServerInteractive.URL
							+ ServerInteractive.SERVICE_URL_PRE_ORDER_PROGRESS, data, handler, null);
				}
			}).start();
		} else {
			// Without a network, only a toast is shown and the progress bar stays visible.
			ToastUtils.showToast(this, getString(R.string.network_nnavailable));
		}
	}

	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * there and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServerInteractive.GET_DATA_SUCCESS:
				// The loading bar is hidden on both success and failure.
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int result = json.getInt("result");
					// result 0 means success; any other value shows the server's "message" and
					// leaves the list empty.
					if (result == 0) {
						JSONObject data = json.getJSONObject("data");
						String orderId = data.optString("OrderId");
						shipId = data.optString("ShipId");
						String receiveId = data.optString("ReceiveId");
						String forecastDate = data.optString("ForecastDate");
						String orderDate = data.optString("OrderDate");
						String shipDate = data.optString("ShipDate");
						String billDate = data.optString("BillDate");
						String approveDate = data.optString("ApproveDate");
						String cancelDate = data.optString("CancelDate");
						String startDeliveryTime = data.optString("startDeliveryTime");
						String endDeliveryTime = data.optString("endDeliveryTime");
						// optString gives the text "null" for a JSON null, so both that text and
						// an empty value mean no delivery time.
						if (TextUtils.isEmpty(startDeliveryTime) || "null".equals(startDeliveryTime))
							startDeliveryTime = "";
						if (TextUtils.isEmpty(endDeliveryTime) || "null".equals(endDeliveryTime))
							endDeliveryTime = "";
						// Stage dates arrive as MM/dd/yyyy HH:mm:ss and are shown as yyyy-MM-dd
						// HH:mm:ss; the two delivery times are used as sent, without reformatting.
						SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						
						// One try covers all stages, so a date that fails to parse stops the rest,
						// but entries already added are still sorted and shown.
						try {
							if (!TextUtils.isEmpty(forecastDate)) {
								Date date = sdf1.parse(forecastDate);
								forecastDate = sdf2.format(date);
								String content = "";
								if (isSaleManVersion) {
									content = "预报单-已提交";
								} else {
									content = "预报单已提交待审核";
								}
								// The forecast entry carries the pre-order's own id; the order,
								// approve and cancel entries all share OrderId with type 1.
								OrderProgress orderProgress = new OrderProgress(forecastDate,order.getForecastOrderId(),content, 0);
								list.add(orderProgress);
							}
							
							if (!TextUtils.isEmpty(orderDate)) {
								Date date = sdf1.parse(orderDate);
								orderDate = sdf2.format(date);
								String content = "";
								if (isSaleManVersion) {
									content = "订单-已创建";
								} else {
									// The non-salesman text names the delivery factory from the
									// pre-order rather than from the reply.
									content = "预报单已审核，订单已分配到"+order.getDeliveryFactoryName();
								}
								OrderProgress orderProgress = new OrderProgress(orderDate,orderId,content, 1);
								list.add(orderProgress);
							}
							
							if (!TextUtils.isEmpty(approveDate)) {
								Date date = sdf1.parse(approveDate);
								approveDate = sdf2.format(date);
								String content = "";
								if (isSaleManVersion) {
									content = "订单-已审核";
								} else {
									content = "订单在"+ order.getDeliveryFactoryName()+ "已确认";
								}
								OrderProgress orderProgress = new OrderProgress(approveDate,orderId,content, 1);
								list.add(orderProgress);
							}
							
							if (!TextUtils.isEmpty(cancelDate)) {
								Date date = sdf1.parse(cancelDate);
								cancelDate = sdf2.format(date);
								String content = "";
								if (isSaleManVersion) {
									content = "订单-已取消";
								} else {
									content = "订单在"+ order.getDeliveryFactoryName()+ "已取消";
								}
								OrderProgress orderProgress = new OrderProgress(cancelDate, orderId,content, 1);
								list.add(orderProgress);
							}
							
							if (!TextUtils.isEmpty(shipDate)) {
								Date date = sdf1.parse(shipDate);
								shipDate = sdf2.format(date);
								String content = "";
								if (isSaleManVersion) {
									content = "出库单-已出库";
								} else {
									content = "订单在"+ order.getDeliveryFactoryName()+ "已出库";
								}
								OrderProgress orderProgress = new OrderProgress(shipDate,shipId,content, 2);
								list.add(orderProgress);
							}
							if (!TextUtils.isEmpty(billDate)) {
								Date date = sdf1.parse(billDate);
								billDate = sdf2.format(date);
								String content = "";
								if (isSaleManVersion) {
									content = "应收单-已开票";
								} else {
									content = "订单在"+ order.getDeliveryFactoryName()+ "已生成应收，开始配送";
								}
								OrderProgress orderProgress = new OrderProgress(billDate,receiveId,content, 3);
								list.add(orderProgress);
							}
							// Delivery start and end entries exist only outside the salesman
							// build.
							if(!isSaleManVersion) {
								if (!TextUtils.isEmpty(startDeliveryTime)) {
									String content = "货物开始配送";
									OrderProgress orderProgress = new OrderProgress(startDeliveryTime,receiveId,content, 4);
									list.add(orderProgress);
								}
								if (!TextUtils.isEmpty(endDeliveryTime)) {
									String content = "货物已送达";
									OrderProgress orderProgress = new OrderProgress(endDeliveryTime,receiveId,content, 4);
									list.add(orderProgress);
									// The end delivery time marks the goods as delivered, which
									// the tracking screen receives as "finished".
									finished = true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// Sorting uses OrderProgress's own ordering, so the shown order comes
							// from there rather than from the order of the steps above; a failure
							// is only logged and the list is still shown.
							Collections.sort(list);
						} catch (Exception e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
					} else {
						ToastUtils.showToast(CheckOrderProgressActivity.this, json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// A failed request only hides the bar; no message is shown.
			case ServerInteractive.GET_DATA_FAIL:
				progressBar.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back reports RESULT_CANCELED, the same as the top-left button in BaseActivity.
		setResult(RESULT_CANCELED);
		finish();
	}
}
