/*
 * Builds a forecast order on one form: the user picks an order customer, billing customer,
 * salesman, factory, warehouse, delivery terms and price list, adds product lines through
 * AddProductActivity, and sees bill money, weight and freight kept in step. Behaviour splits by
 * the app variant that MetaDataUtils.getAPPVersion reports, here called the plain variant and the
 * Customer variant after the ids it is compared with. initData sets up adapters and, for an
 * existing order, loads it from OrderDAO by guid or from the server; updateEditUI then copies it
 * into the selection fields and views. Every network call runs on a new Thread and reports through
 * its own Handler field, which updates the shared selection fields and views on the main thread.
 * toCreateOrder is the one place the form is copied into the shared forecastOrder before a local
 * save, a server save or a submit.
 */
package com.norrero.orderlistlib.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.AlertSingleAdapter;
import com.norrero.orderlistlib.adapter.AutoCompleteAdapter;
import com.norrero.orderlistlib.adapter.ProductAdapter;
import com.norrero.orderlistlib.adapter.ProductAdapter.AdapterOperation;
import com.norrero.orderlistlib.been.CrmDeliveryFactory;
import com.norrero.orderlistlib.been.CrmInventory;
import com.norrero.orderlistlib.been.CrmPriceList;
import com.norrero.orderlistlib.been.CrmRefInvoiceReceipt;
import com.norrero.orderlistlib.been.CrmSalesman;
import com.norrero.orderlistlib.been.Customer;
import com.norrero.orderlistlib.been.ForecastOrder;
import com.norrero.orderlistlib.been.ForecastOrderItem;
import com.norrero.orderlistlib.been.PreOrder;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.util.AccoutData;
import com.talnodex.exreport.widget.AlertDialogWidget;
import com.talnodex.exreport.widget.AlertDialogWidget.OnSelectListener;
import com.norrero.orderlistlib.util.DialogUtils;
import com.norrero.orderlistlib.util.DialogUtils.OnClickLister;
import com.norrero.orderlistlib.util.JSONUtil;
import com.norrero.orderlistlib.util.MetaDataUtils;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.NumberUtils;
import com.norrero.orderlistlib.util.OrderSource;
import com.norrero.orderlistlib.util.OrderStatus;
import com.norrero.orderlistlib.util.ToastUtils;
import com.norrero.orderlistlib.util.ViewUtils;
import com.talnodex.widget.MyListView;
import com.norrero.orderlistlib.view.XListView;
import com.norrero.orderlistlib.view.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class CreateOrderActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request code shared by adding and editing a product line; onActivityResult tells the two
	 * apart by editedIndex, not by this code.
	 */
	private static final int requestCode_add_more = 0;
	private TextView add_tv;
	private LinearLayout ll_customer, ll_et_customer, ll_belong_saleman, ll_et_product, ll_price;
	private AutoCompleteTextView et_customer, et_factory;
	/**
	 * Line taken out of orderItems while AddProductActivity edits it; onActivityResult puts it
	 * back at editedIndex when that activity returns without RESULT_OK.
	 */
	private ForecastOrderItem editedForecastOrderItem;
	/**
	 * Attached to et_factory only while that field has focus, so only the user's own typing can
	 * clear the factory and warehouse picks.
	 */
	private TextWatcher textWatcher_factory;
	private ImageView iv_select_customer, iv_select_factory;
	private TextView et_billing_customer, et_belong_to, et_warehouses, et_pickup, et_freight_user, et_freight_bill_method, et_price, et_bill_money,
			et_bill_weight, tv_pay_type;
	private EditText et_rebate_money, et_forecast_freight_rate, et_forecast_freight, et_remark;
	private LinearLayout ll_product_add;
	private MyListView lv_product_add;
	private AutoCompleteAdapter<Customer> crmCustomersAdapter;
	private AutoCompleteAdapter<CrmDeliveryFactory> crmDeliveryFactoryAdapter;
	private ProductAdapter orderItemAdapter;
	/**
	 * The same list instance that ProductAdapter shows, so changes here appear after
	 * notifyDataSetChanged; it is created in initData and must exist before toCreateOrder,
	 * updatePriceAndWeight or the freight watchers run.
	 */
	private ArrayList<ForecastOrderItem> orderItems;

	/**
	 * Each watcher writes into the other field, so each is attached only while its own field has
	 * focus; a setText from one watcher therefore cannot fire the other and loop between rate and
	 * freight.
	 */
	private TextWatcher textWatcher_forecast_freight_rate, textWatcher_forecast_freight;

	/**
	 * Order passed in the intent when editing; null means a new order is being created.
	 */
	private PreOrder preOrder;
	private ForecastOrder forecastOrder;
	private boolean reorder;
	private OrderDAO orderDAO;
	/**
	 * -1 means the next AddProductActivity result is a new line appended at the end; 0 or more is
	 * the slot of the line being edited.
	 */
	private int editedIndex = -1;
	/**
	 * Current picks for each lookup field; toCreateOrder copies their ids and names into the order
	 * and writes an empty string for any pick that is null.
	 */
	private Customer selectedCustomer = null;
	private CrmRefInvoiceReceipt selectedRefInvoiceReceipt = null;
	private CrmSalesman selectedSalesman = null;
	private CrmDeliveryFactory selectedDeliveryFactory = null;
	private CrmInventory selectedInventory = null;
	private CrmPriceList selectedPrice = null;

	/**
	 * Handles the submitOrder reply. It first closes the progress dialog and re-enables commit_tv,
	 * so every outcome leaves the button usable. result 0 is success; any other result is routed
	 * by the text in desc, and the first matching branch wins, so a desc containing both 发货 and
	 * 低于标准价格 takes the 发货 branch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_submmit = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProcessDialog();
			toggleButton(commit_tv, true);
			switch (msg.what) {
			case ServerInteractive.GET_DATA_SUCCESS:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int result = json.getInt("result");
					if (result == 0) {
						// An order with neither local nor server id was stored only through
						// save_to_local or a failed submit, so its local copy is deleted by guid
						// after success. Orders with an id skip the delete; both paths show the
						// same message and finish with RESULT_OK.
						if (TextUtils.isEmpty(forecastOrder.getForecastLocalId()) && TextUtils.isEmpty(forecastOrder.getForecastOrderId())) {
							orderDAO.deleteForecastOrderByGuid(forecastOrder.getGuid());
							String message = "提交成功";
							// When isSaleManVersion is false the message adds that a salesman
							// still has to confirm the order.
							if (!isSaleManVersion) {
								message = "提交成功！请等待业务员确认";
							}
							DialogUtils.showOneBtnComfirmAlert(CreateOrderActivity.this, message, new OnClickLister() {
								@Override
								public void onConfim() {
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onCance() {
								}
							});
						} else {
							String message = "提交成功";
							if (!isSaleManVersion) {
								message = "提交成功！请等待业务员确认";
							}
							DialogUtils.showOneBtnComfirmAlert(CreateOrderActivity.this, message, new OnClickLister() {
								@Override
								public void onConfim() {
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onCance() {
								}
							});
						}
					} else {
						String desc = json.getString("desc");
						// A null or empty desc is turned into "" so the contains tests below can
						// run and the final else handles it.
						if (TextUtils.isEmpty(desc)) {
							desc = "";
						}
						// An insufficient rebate balance is still presented as a successful
						// submit; the shortage is only noted in a toast after the dialog is
						// confirmed.
						if (desc.contains("返利余额不足")) {
							String message = "提交成功!";
							DialogUtils.showOneBtnComfirmAlert(CreateOrderActivity.this, message, new OnClickLister() {
								@Override
								public void onConfim() {
									ToastUtils.showToast(CreateOrderActivity.this, "返利余额不足，请充值!");
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onCance() {
								}
							});
						} else if (desc.contains("发货")) {
							String message = desc + "提交失败!";
							DialogUtils.showOneBtnComfirmAlert(CreateOrderActivity.this, message, new OnClickLister() {
								@Override
								public void onConfim() {
									if (!TextUtils.isEmpty(forecastOrder.getGuid())) {
										orderDAO.deleteForecastOrderByGuid(forecastOrder.getGuid());
									}
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onCance() {
								}
							});
						} else if (desc.contains("下单数量不能为0")) {
							String message = desc;
							DialogUtils.showOneBtnComfirmAlert(CreateOrderActivity.this, message, new OnClickLister() {
								@Override
								public void onConfim() {
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onCance() {
								}
							});
						} else if (desc.contains("低于标准价格")) {
							String message = desc + "提交失败!";
							DialogUtils.showOneBtnComfirmAlert(CreateOrderActivity.this, message, new OnClickLister() {
								@Override
								public void onConfim() {
									try {
										if (TextUtils.isEmpty(forecastOrder.getForecastLocalId())
												&& TextUtils.isEmpty(forecastOrder.getForecastOrderId())) {
											forecastOrder.setStatus(OrderStatus.NEW);
											if (TextUtils.isEmpty(forecastOrder.getGuid())) {
												forecastOrder.setGuid(UUID.randomUUID().toString());
											}
											if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
												forecastOrder.setForecastSource(OrderSource.SOURCE_CUSTOMER);
											} else {
												forecastOrder.setForecastSource(OrderSource.SOURCE_SALESMAN);
											}
											orderDAO.saveOrUpdateForecastOrder(forecastOrder);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onCance() {
								}
							});
						} else {
							// Any other rejection goes to submmitDataToServerFail with the server
							// text, which stores a draft if needed and offers retry or close.
							submmitDataToServerFail(desc + "不能进行下单！预报单已保存，请返回列表查看");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ServerInteractive.GET_DATA_FAIL:
				// A transport failure passes null, so submmitDataToServerFail picks its default
				// wording.
				submmitDataToServerFail(null);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles the saveOrder reply, used only for orders that already have an id; it re-enables
	 * top_right_name first, success closes the screen with RESULT_OK and a failure opens
	 * saveDataToServerFail's retry dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_save = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProcessDialog();
			toggleButton(top_right_name, true);
			switch (msg.what) {
			case ServerInteractive.GET_DATA_SUCCESS:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int result = json.getInt("result");
					if (result == 0) {
						ToastUtils.showToast(CreateOrderActivity.this, "保存成功");
						setResult(RESULT_OK);
						finish();
					} else {
						json.getString("desc");
						saveDataToServerFail();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ServerInteractive.GET_DATA_FAIL:
				saveDataToServerFail();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles the reply to updateOrderStatus; only success closes the screen, a non-zero result
	 * shows desc and keeps it open, and GET_DATA_FAIL only closes the progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_update_status = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProcessDialog();
			switch (msg.what) {
			case ServerInteractive.GET_DATA_SUCCESS:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int result = json.getInt("result");
					if (result == 0) {
						ToastUtils.showToast(CreateOrderActivity.this, "提交成功");
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtils.showToast(CreateOrderActivity.this, json.getString("desc"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles getPersonalCusMsg, requested only outside the plain variant: the signed-in customer
	 * becomes selectedCustomer, built from name, customer_code and crm_payment_type, and
	 * setCustomerSelected then loads that customer's billing list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_customer_info = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServerInteractive.GET_DATA_SUCCESS:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int result = json.getInt("result");
					if (result == 0) {
						String name = json.getJSONObject("data").optString("name");
						String customer_code = json.getJSONObject("data").optString("customer_code");
						String crm_payment_type = json.getJSONObject("data").optString("crm_payment_type");

						selectedCustomer = new Customer();
						selectedCustomer.setName(name);
						selectedCustomer.setCustomer_code(customer_code);
						selectedCustomer.setCrm_payment_type(crm_payment_type);
						setCustomerSelected();
					} else {
						ToastUtils.showToast(CreateOrderActivity.this, json.getString("desc"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Handles getPersonalMsg, requested in the plain variant: the signed-in salesman becomes
	 * selectedSalesman and topDeptName is stored in AccoutData. No price list comes from here,
	 * unlike the salesman picker, which also sets selectedPrice.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_salesman_info = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServerInteractive.GET_DATA_SUCCESS:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int result = json.getInt("result");
					if (result == 0) {
						try {
							String crm_id = json.getJSONObject("data").optString("crm_id");
							String name = json.getJSONObject("data").optString("name");
							String primary_position_id = json.getJSONObject("data").optString("crm_primary_position_id");
							String topDeptName = json.getJSONObject("data").optString("topDeptName");
							selectedSalesman = new CrmSalesman();
							selectedSalesman.setId(crm_id);
							selectedSalesman.setName(name);
							selectedSalesman.setPrimaryPositionId(primary_position_id);
							AccoutData.getInstance(CreateOrderActivity.this).setTopOrgName(topDeptName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ToastUtils.showToast(CreateOrderActivity.this, json.getString("desc"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int getLayout() {
		return R.layout.activity_place_order;
	}

	@Override
	public void initView() {
		// Both header buttons share this activity as click listener; onClick tells them apart by
		// view id.
		top_name.setText("预报单");
		top_right_name.setVisibility(View.VISIBLE);
		commit_tv.setVisibility(View.VISIBLE);
		top_right_name.setText("保存");
		top_right_name.setOnClickListener(this);
		commit_tv.setOnClickListener(this);

		add_tv = (TextView) findViewById(R.id.add_tv);

		ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
		ll_et_customer = (LinearLayout) findViewById(R.id.ll_et_customer);
		et_customer = (AutoCompleteTextView) findViewById(R.id.et_customer);
		// Runs on every layout pass so the suggestion drop-down always matches the width of the
		// row around the field, even when that row's width changes.
		ll_et_customer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				et_customer.setDropDownWidth(ll_et_customer.getWidth());
			}
		});
		iv_select_customer = (ImageView) findViewById(R.id.iv_select_customer);
		et_billing_customer = (TextView) findViewById(R.id.et_billing_customer);
		ll_belong_saleman = (LinearLayout) findViewById(R.id.ll_belong_saleman);
		et_belong_to = (TextView) findViewById(R.id.et_belong_to);
		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);

		ll_et_product = (LinearLayout) findViewById(R.id.ll_et_product);
		et_factory = (AutoCompleteTextView) findViewById(R.id.et_factory);
		ll_et_product.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				et_factory.setDropDownWidth(ll_et_product.getWidth());
			}
		});
		iv_select_factory = (ImageView) findViewById(R.id.iv_select_factory);
		et_warehouses = (TextView) findViewById(R.id.et_warehouses);

		et_pickup = (TextView) findViewById(R.id.et_pickup);
		et_freight_user = (TextView) findViewById(R.id.et_freight_user);
		et_freight_bill_method = (TextView) findViewById(R.id.et_freight_bill_method);

		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		et_price = (TextView) findViewById(R.id.et_price);
		et_rebate_money = (EditText) findViewById(R.id.et_rebate_money);
		et_bill_money = (TextView) findViewById(R.id.et_bill_money);
		et_bill_weight = (TextView) findViewById(R.id.et_bill_weight);
		et_forecast_freight_rate = (EditText) findViewById(R.id.et_forecast_freight_rate);
		et_forecast_freight = (EditText) findViewById(R.id.et_forecast_freight);
		et_remark = (EditText) findViewById(R.id.et_remark);

		ll_product_add = (LinearLayout) findViewById(R.id.ll_product_add);
		lv_product_add = (MyListView) findViewById(R.id.lv_product_add);
		// Keeps the keyboard hidden when the screen opens, so no field raises it on entry.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initEvent();
	}

	private void initEvent() {
		top_left_text.setOnClickListener(this);
		iv_select_customer.setOnClickListener(this);
		et_billing_customer.setOnClickListener(this);
		et_belong_to.setOnClickListener(this);
		iv_select_factory.setOnClickListener(this);
		et_warehouses.setOnClickListener(this);
		et_pickup.setOnClickListener(this);
		et_freight_user.setOnClickListener(this);
		et_freight_bill_method.setOnClickListener(this);
		et_price.setOnClickListener(this);
		add_tv.setOnClickListener(this);
		ViewUtils.moneyInput(et_rebate_money);
		ViewUtils.moneyInput(et_forecast_freight_rate);
		ViewUtils.moneyInput(et_forecast_freight);

		// Picking a suggestion clears the billing customer so that the reload started by
		// setCustomerSelected can auto-select the new customer's own entry.
		et_customer.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedCustomer = crmCustomersAdapter.getData().get(position);
				selectedRefInvoiceReceipt = null;
				setCustomerSelected();
			}
		});
		et_customer.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the field, empty text drops the customer and clears the pay type.
				// Changed text is looked up by exact name in OrderDAO only when a customer was
				// already selected; no match leaves selectedCustomer null and shows a toast, while
				// a match reloads the billing list just as a pick would.
				if (!hasFocus) {
					String txt = et_customer.getText().toString().trim();
					if (TextUtils.isEmpty(txt)) {
						selectedCustomer = null;
						tv_pay_type.setText("");
					} else {
						if (selectedCustomer != null && !txt.equals(selectedCustomer.getName())) {
							Customer customer = orderDAO.getCrmCustomerByName(txt);
							selectedCustomer = customer;
							if (selectedCustomer == null) {
								ToastUtils.showToast(CreateOrderActivity.this, "您输入的下单客户不存在，请重新输入");
							} else {
								selectedRefInvoiceReceipt = null;
								setCustomerSelected();
							}
						}
					}
				}
			}
		});

		// A factory pick clears the warehouse, since warehouses are loaded per factory id in
		// onClick.
		et_factory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedDeliveryFactory = crmDeliveryFactoryAdapter.getData().get(position);
				et_factory.setText(selectedDeliveryFactory.toString());
				selectedInventory = null;
				et_warehouses.setText("");
			}
		});

		textWatcher_factory = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only empty text clears the factory and warehouse; partial edits keep the
				// previous pick until focus leaves.
				String txt = et_factory.getText().toString();
				if (TextUtils.isEmpty(txt)) {
					selectedDeliveryFactory = null;
					selectedInventory = null;
					et_warehouses.setText("");
				}
			}
		};
		et_factory.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// In the Customer variant the field cannot be used until a salesman is chosen: the
				// keyboard is hidden and the watcher is not attached. Losing focus always detaches
				// the watcher, then resolves typed text by name when nothing was picked; an
				// unknown name also clears the warehouse.
				if (hasFocus) {
					if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
						if (selectedSalesman == null) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_factory.getWindowToken(), 0);

							ToastUtils.showToast(CreateOrderActivity.this, "请选择所属业务员");
						} else {
							et_factory.addTextChangedListener(textWatcher_factory);
						}
					} else {
						et_factory.addTextChangedListener(textWatcher_factory);
					}
				} else {
					et_factory.removeTextChangedListener(textWatcher_factory);
					String txt = et_factory.getText().toString();
					if (!TextUtils.isEmpty(txt) && selectedDeliveryFactory == null) {
						CrmDeliveryFactory crmDeliveryFactory = orderDAO.getCrmDeliveryFactoryByName(txt);
						selectedDeliveryFactory = crmDeliveryFactory;
						if (selectedDeliveryFactory == null) {
							ToastUtils.showToast(CreateOrderActivity.this, "您输入的发货工厂不存在，请重新输入");
							selectedInventory = null;
							et_warehouses.setText("");
						}
					}
				}
			}
		});

		textWatcher_forecast_freight_rate = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Sets freight to rate times total main-unit quantity. Example: lines of 500 and
				// 1500 give 2000, and a rate of 0.05 gives freight 100. Missing quantities count
				// as 0; with no lines or an empty rate the freight field is blanked.
				String txt = et_forecast_freight_rate.getText().toString().trim();
				if (!TextUtils.isEmpty(txt)) {
					if (orderItems != null && orderItems.size() > 0) {
						double nhMainUnitQuantity = 0;
						for (ForecastOrderItem item : orderItems) {
							double itemWeight = Double.parseDouble(TextUtils.isEmpty(item.getnHMainUnitQuantity()) ? "0" : item.getnHMainUnitQuantity());
							nhMainUnitQuantity += itemWeight;
						}
						if (TextUtils.isEmpty(txt)) {
							txt = "0";
						}
						double forecast = Double.parseDouble(txt);
						et_forecast_freight.setText(NumberUtils.round(forecast * nhMainUnitQuantity));
					} else {
						et_forecast_freight.setText("");
					}
				} else {
					et_forecast_freight.setText("");
				}
			}
		};
		et_forecast_freight_rate.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_forecast_freight_rate.addTextChangedListener(textWatcher_forecast_freight_rate);
				} else {
					et_forecast_freight_rate.removeTextChangedListener(textWatcher_forecast_freight_rate);
				}
			}
		});

		textWatcher_forecast_freight = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Inverse of the rate watcher: rate is freight divided by total quantity, e.g. 100
				// / 2000 = 0.05. With a total of 0 the freight text is copied into the rate
				// unchanged, so no division by zero happens.
				String txt = et_forecast_freight.getText().toString().trim();
				if (!TextUtils.isEmpty(txt)) {
					if (orderItems != null && orderItems.size() > 0) {
						double nhMainUnitQuantity = 0;
						for (ForecastOrderItem item : orderItems) {
							double itemWeight = Double.parseDouble(TextUtils.isEmpty(item.getnHMainUnitQuantity()) ? "0" : item.getnHMainUnitQuantity());
							nhMainUnitQuantity += itemWeight;
						}
						double forecast = Double.parseDouble(TextUtils.isEmpty(txt) ? "0" : txt);
						if (nhMainUnitQuantity != 0) {
							et_forecast_freight_rate.setText(NumberUtils.round(forecast / nhMainUnitQuantity));
						} else {
							et_forecast_freight_rate.setText(txt);
						}
					} else {
						et_forecast_freight_rate.setText("");
					}
				} else {
					et_forecast_freight_rate.setText("");
				}
			}
		};
		et_forecast_freight.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_forecast_freight.addTextChangedListener(textWatcher_forecast_freight);
				} else {
					et_forecast_freight.removeTextChangedListener(textWatcher_forecast_freight);
				}
			}
		});
	}

	/**
	 * 客户选择
	 */
	private void setCustomerSelected() {
		// Needs a non-null selectedCustomer. Billing entries are fetched per customer code, so the
		// list is cleared and paging restarts at page 1; handler_InvoiceReceipts then auto-selects
		// the entry whose account id equals the customer code only while selectedRefInvoiceReceipt
		// is null, which is why callers clear it first.
		et_customer.setText(selectedCustomer.getName());
		et_customer.dismissDropDown();
		tv_pay_type.setText(selectedCustomer.getCrm_payment_type());

		page_invoiceReceipts = 1;
		data_invoiceReceipts.clear();
		getCrmRefInvoiceReceiptsThread();
	}

	/**
	 * Sets both flags so a disabled button also stops taking clicks; used to block a second save
	 * or submit while one is in flight.
	 */
	private void toggleButton(View view, boolean enable) {
		view.setEnabled(enable);
		view.setClickable(enable);
	}

	/**
	 * Copies the form into forecastOrder, creating it on first use with both confirmations at "0",
	 * and returns that same object, so each call overwrites the last. Only isSave true assigns a
	 * guid; the server paths leave it as it is. Totals and per-line net prices are recomputed from
	 * orderItems on each call, and the order date is set to the current time.
	 */
	private ForecastOrder toCreateOrder(boolean isSave) {
		if (forecastOrder == null) {
			forecastOrder = new ForecastOrder();
			forecastOrder.setSalesmanConfirm("0");
			forecastOrder.setCustomerConfirm("0");
		}
		if (isSave && TextUtils.isEmpty(forecastOrder.getGuid())) {
			forecastOrder.setGuid(UUID.randomUUID().toString());
		}

		forecastOrder.setAccountId(selectedCustomer != null ? selectedCustomer.getCustomer_code() : "");
		forecastOrder.setAccount(selectedCustomer != null ? selectedCustomer.getName() : "");
		forecastOrder.setBillToAccountId(selectedRefInvoiceReceipt != null ? selectedRefInvoiceReceipt.getAssocAccountId() : "");
		forecastOrder.setBillToAccount(selectedRefInvoiceReceipt != null ? selectedRefInvoiceReceipt.getAssocAccountName() : "");
		forecastOrder.setSalesManCrmId(selectedSalesman != null ? selectedSalesman.getId() : "");
		forecastOrder.setSalesMan(selectedSalesman != null ? selectedSalesman.getName() : "");
		forecastOrder.setSalesManPrimaryPositionId(selectedSalesman != null ? selectedSalesman.getPrimaryPositionId() : "");
		forecastOrder.setPrimaryPositionId(selectedSalesman != null ? selectedSalesman.getPrimaryPositionId() : "");
		forecastOrder.setnHPaymentMethod(tv_pay_type.getText().toString());
		forecastOrder.setDeliveryFactoryId(selectedDeliveryFactory != null ? selectedDeliveryFactory.getId() : "");
		forecastOrder.setDeliveryFactoryName(selectedDeliveryFactory != null ? selectedDeliveryFactory.getName() : "");
		forecastOrder.setInventoryId(selectedInventory != null ? selectedInventory.getId() : "");
		forecastOrder.setInventoryName(selectedInventory != null ? selectedInventory.getName() : "");
		forecastOrder.setPickUpType(et_pickup.getText().toString());
		forecastOrder.setFreightForParty(et_freight_user.getText().toString());
		forecastOrder.setCassType(et_freight_bill_method.getText().toString());
		forecastOrder.setPriceListId(selectedPrice != null ? selectedPrice.getId() : "");
		forecastOrder.setPriceListOrg(selectedPrice != null ? selectedPrice.getName() : "");
		forecastOrder.setnHQDRebateAmount(et_rebate_money.getText().toString());
		forecastOrder.setFreightRate(et_forecast_freight_rate.getText().toString().trim());
		forecastOrder.setFreightAmount(et_forecast_freight.getText().toString().trim());
		forecastOrder.setComments(et_remark.getText().toString());
		double total_price = 0;
		double total_weight = 0;
		for (ForecastOrderItem item : orderItems) {
			try {
				// 搭赠单价为0
				if (!"搭赠".equals(item.getnHOrderLineType())) {
					// Line value is unit price times main-unit quantity, e.g. 4.5 × 200 = 900;
					// lines typed 搭赠 add weight but no money.
					total_price += Double.parseDouble(TextUtils.isEmpty(item.getUnitPriceDisplay()) ? "0" : item.getUnitPriceDisplay())
							* Double.parseDouble(TextUtils.isEmpty(item.getnHMainUnitQuantity()) ? "0" : item.getnHMainUnitQuantity());
				}
				total_weight += Double.parseDouble(item.getnHMainUnitQuantity());

				// Every line gets the order-level freight rate as its transport cost, so a rate
				// changed after lines were added still reaches each line here.
				String txtTransportPrice = et_forecast_freight_rate.getText().toString().trim();
				item.setnHTransportCosts(txtTransportPrice);

				double orderPrice = Double.parseDouble(TextUtils.isEmpty(item.getUnitPriceDisplay()) ? "0" : item.getUnitPriceDisplay());
				double transportPrice = Double.parseDouble(TextUtils.isEmpty(txtTransportPrice) ? "0" : txtTransportPrice);
				double returnCost = Double.parseDouble(TextUtils.isEmpty(item.getnHRebateCosts()) ? "0" : item.getnHRebateCosts());
				double otherCost = Double.parseDouble(TextUtils.isEmpty(item.getnHOtherCosts()) ? "0" : item.getnHOtherCosts());
				// Net price takes the per-unit costs off the unit price: 10 − 0.5 freight − 1
				// rebate − 0.2 other = 8.3, rounded by NumberUtils.round; empty values count as 0.
				item.setnHPriceWithoutCosts(NumberUtils.round(orderPrice - transportPrice - returnCost - otherCost));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		forecastOrder.setLineItemNetQtyTotalSum(NumberUtils.round(total_price));
		forecastOrder.setnHComfirmWeightSum(NumberUtils.round(total_weight));
		// The lines are stored as JSON in products, which updateEditUI reads back with
		// JSONUtil.toBeans.
		forecastOrder.setProducts(JSONUtil.toJSONArray(orderItems));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		forecastOrder.setOrderDate(dateFormat.format(Calendar.getInstance().getTime()));
		return forecastOrder;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-enables add_tv, which onClick disabled so the product screen can't open twice. On
		// RESULT_OK the returned lines go in at editedIndex, or at the end for a new line: editing
		// B in [A, B, C] first removed it to give [A, C], and a result [B2] at index 1 gives [A,
		// B2, C]. Otherwise a removed line is put back at its old index; editedIndex returns to -1
		// in both cases.
		if (requestCode == requestCode_add_more) {
			add_tv.setEnabled(true);
			add_tv.setClickable(true);
			if (resultCode == RESULT_OK) {
				orderItems.addAll(editedIndex > -1 ? editedIndex : orderItems.size(), (ArrayList<ForecastOrderItem>) data.getSerializableExtra("products"));
				updatePriceAndWeight();
			} else {
				if (editedForecastOrderItem != null && editedIndex > -1) {
					orderItems.add(editedIndex, editedForecastOrderItem);
					updatePriceAndWeight();
				}
			}
			editedIndex = -1;
		}
	}

	/**
	 * Recomputes the bill money and weight labels from orderItems with the same rules as
	 * toCreateOrder, then derives freight from the rate and the rate back from the freight so both
	 * match the new weight. Example: rate 0.05 and weight 3000 set freight 150, and 150 / 3000
	 * gives 0.05 again. It also locks the price source while any line exists.
	 */
	private void updatePriceAndWeight() {
		double total_weight = 0;
		try {
			double total_price = 0;
			for (ForecastOrderItem item : orderItems) {
				try {
					// 搭赠单价为0
					if (!"搭赠".equals(item.getnHOrderLineType())) {
						total_price += Double.parseDouble(TextUtils.isEmpty(item.getUnitPriceDisplay()) ? "0" : item.getUnitPriceDisplay())
								* Double.parseDouble(TextUtils.isEmpty(item.getnHMainUnitQuantity()) ? "0" : item.getnHMainUnitQuantity());
					}
					total_weight += Double.parseDouble(TextUtils.isEmpty(item.getnHMainUnitQuantity()) ? "0" : item.getnHMainUnitQuantity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			et_bill_money.setText(NumberUtils.round(total_price));
			et_bill_weight.setText(NumberUtils.round(total_weight) + "KG");
			// The watchers are not involved here: the fields are set directly, and a watcher would
			// only fire if its field has focus.
			String txt = et_forecast_freight_rate.getText().toString().trim();
			if (!TextUtils.isEmpty(txt)) {
				double forecast = Double.parseDouble(txt);
				et_forecast_freight.setText(NumberUtils.round(forecast * total_weight));
			}
			String freightText = et_forecast_freight.getText().toString().trim();
			if (!TextUtils.isEmpty(freightText)) {
				if (total_weight != 0) {
					double forecast = Double.parseDouble(freightText);
					et_forecast_freight_rate.setText(NumberUtils.round(forecast / total_weight));
				}
			}
			// With lines present the price source is locked: in the Customer variant the salesman
			// field, whose pick also sets selectedPrice, otherwise the price list field; the row
			// turns transparent and the search icon goes. Removing the last line restores the
			// white row, the icon and the click, and blanks both totals.
			if (orderItems.size() > 0) {
				orderItemAdapter.notifyDataSetChanged();
				ll_product_add.setVisibility(View.VISIBLE);
				if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
					ll_belong_saleman.setBackgroundColor(Color.parseColor("#00000000"));
					et_belong_to.setClickable(false);
					et_belong_to.setEnabled(false);
					et_belong_to.setCompoundDrawables(null, null, null, null);
				} else {
					ll_price.setBackgroundColor(Color.parseColor("#00000000"));
					et_price.setClickable(false);
					et_price.setEnabled(false);
					et_price.setCompoundDrawables(null, null, null, null);
				}
			} else {
				ll_product_add.setVisibility(View.GONE);
				et_bill_money.setText("");
				et_bill_weight.setText("");
				if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
					ll_belong_saleman.setBackgroundColor(Color.parseColor("#ffffff"));
					et_belong_to.setClickable(true);
					et_belong_to.setEnabled(true);
					Drawable drawable1 = getResources().getDrawable(R.drawable.search_edit_bg);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					et_belong_to.setCompoundDrawables(null, null, drawable1, null);
				} else {
					ll_price.setBackgroundColor(Color.parseColor("#ffffff"));
					et_price.setClickable(true);
					et_price.setEnabled(true);
					Drawable drawable1 = getResources().getDrawable(R.drawable.search_edit_bg);
					drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
					et_price.setCompoundDrawables(null, null, drawable1, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click on this screen by view id. The factory, warehouse, pickup,
		// freight party and freight method pickers appear twice, and the Customer variant copy
		// only adds the check that a salesman was chosen first.
		int i = v.getId();
		if (i == R.id.iv_select_customer) {// 选择下单客户
			int selection = -1;
			final List<Customer> customers = orderDAO.getCrmCustomer();
			// 设置默认选择项
			if (selectedCustomer != null) {
				int index = 0;
				for (Customer c : customers) {
					if (c.getCustomer_code().equals(selectedCustomer.getCustomer_code())) {
						selection = index;
						break;
					}
					index++;
				}
			}
			AlertDialogWidget.getInstance(CreateOrderActivity.this).showSingleAlert("请选择", selection, customers, new OnSelectListener() {
				@Override
				public void onSelect(int position) {
					selectedCustomer = customers.get(position);
					selectedRefInvoiceReceipt = null;
					setCustomerSelected();
				}
			});
		} else if (i == R.id.et_billing_customer) {// 开票客户
			// The billing list is fetched per customer code, so an order customer is required
			// first.
			if (selectedCustomer == null) {
				ToastUtils.showToast(CreateOrderActivity.this, "请选择下单客户");
			} else {
				getCrmRefInvoiceReceipts();
			}
		} else if (i == R.id.et_belong_to) {// 所属业务员
			getCrmSalesman();
		} else if (i == R.id.iv_select_factory) {// 选择工厂
			if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
				if (selectedSalesman == null) {
					ToastUtils.showToast(CreateOrderActivity.this, "请选择所属业务员");
				} else {
					final List<CrmDeliveryFactory> data = orderDAO.getCrmDeliveryFactory();
					int selection = -1;
					// 设置默认选择项
					if (selectedDeliveryFactory != null) {
						int index = 0;
						for (CrmDeliveryFactory factory : data) {
							if (factory.getId().equals(selectedDeliveryFactory.getId())) {
								selection = index;
								break;
							}
							index++;
						}
					}
					AlertDialogWidget.getInstance(CreateOrderActivity.this).showSingleAlert("请选择", selection, data, new OnSelectListener() {
						@Override
						public void onSelect(int position) {
							selectedDeliveryFactory = data.get(position);
							et_factory.setText(selectedDeliveryFactory.toString());
							selectedInventory = null;
							et_warehouses.setText("");
						}
					});
				}
			} else {
				final List<CrmDeliveryFactory> data = orderDAO.getCrmDeliveryFactory();
				int selection = -1;
				// 设置默认选择项
				if (selectedDeliveryFactory != null) {
					int index = 0;
					for (CrmDeliveryFactory factory : data) {
						if (factory.getId().equals(selectedDeliveryFactory.getId())) {
							selection = index;
							break;
						}
						index++;
					}
				}
				AlertDialogWidget.getInstance(CreateOrderActivity.this).showSingleAlert("请选择", selection, data, new OnSelectListener() {
					@Override
					public void onSelect(int position) {
						selectedDeliveryFactory = data.get(position);
						et_factory.setText(selectedDeliveryFactory.toString());
						selectedInventory = null;
						et_warehouses.setText("");
					}
				});
			}
		} else if (i == R.id.et_warehouses) {// 仓库
			if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
				if (selectedSalesman == null) {
					ToastUtils.showToast(CreateOrderActivity.this, "请选择所属业务员");
				} else {
					if (selectedDeliveryFactory == null) {
						ToastUtils.showToast(CreateOrderActivity.this, "请选择发货工厂");
					} else {
						// Warehouses come from OrderDAO for the selected factory's id only, so a
						// factory is required first.
						final List<CrmInventory> data = orderDAO.getCrmInventory(selectedDeliveryFactory.getId());
						int selection = -1;
						// 设置默认选择项
						if (selectedInventory != null) {
							int index = 0;
							for (CrmInventory inventory : data) {
								if (inventory.getId().equals(selectedInventory.getId())) {
									selection = index;
									break;
								}
								index++;
							}
						}
						AlertDialogWidget.getInstance(CreateOrderActivity.this).showSingleAlert("请选择", selection, data, new OnSelectListener() {
							@Override
							public void onSelect(int position) {
								selectedInventory = data.get(position);
								et_warehouses.setText(selectedInventory.toString());
							}
						});
					}
				}
			} else {
				if (selectedDeliveryFactory == null) {
					ToastUtils.showToast(CreateOrderActivity.this, "请选择发货工厂");
				} else {
					final List<CrmInventory> data = orderDAO.getCrmInventory(selectedDeliveryFactory.getId());
					int selection = -1;
					// 设置默认选择项
					if (selectedInventory != null) {
						int index = 0;
						for (CrmInventory inventory : data) {
							if (inventory.getId().equals(selectedInventory.getId())) {
								selection = index;
								break;
							}
							index++;
						}
					}
					AlertDialogWidget.getInstance(CreateOrderActivity.this).showSingleAlert("请选择", selection, data, new OnSelectListener() {
						@Override
						public void onSelect(int position) {
							selectedInventory = data.get(position);
							et_warehouses.setText(selectedInventory.toString());
						}
					});
				}
			}
		} else if (i == R.id.et_pickup) {// 提货方式
			if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
				if (selectedSalesman == null) {
					ToastUtils.showToast(CreateOrderActivity.this, "请选择所属业务员");
				} else {
					// Fixed two-option list; the text already in the field preselects its matching
					// option, and any other text leaves none marked.
					final List<String> data = new ArrayList<String>();
					data.add("自提");
					data.add("配送");
					int selection = -1;
					// 设置默认选择项
					String txt = et_pickup.getText().toString().trim();
					if (!TextUtils.isEmpty(txt)) {
						int index = 0;
						for (String item : data) {
							if (item.equals(txt)) {
								selection = index;
								break;
							}
							index++;
						}
					}
					AlertDialogWidget.getInstance(CreateOrderActivity.this).showSingleAlert("请选择", selection, data, new OnSelectListener() {
						@Override
						public void onSelect(int position) {
							et_pickup.setText(data.get(position));
						}
					});
				}
			} else {
				final List<String> data = new ArrayList<String>();
				data.add("自提");
				data.add("配送");
				int selection = -1;
				// 设置默认选择项
				String txt = et_pickup.getText().toString().trim();
				if (!TextUtils.isEmpty(txt)) {
					int index = 0;
					for (String item : data) {
						if (item.equals(txt)) {
							selection = index;
							break;
						}
						index++;
					}
				}
				AlertDialogWidget.getInstance(CreateOrderActivity.this).showSingleAlert("请选择", selection, data, new OnSelectListener() {
					@Override
					public void onSelect(int position) {
						et_pickup.setText(data.get(position));
					}
				});
			}
		} else if (i == R.id.et_freight_user) {// 运费承担方
			if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
				if (selectedSalesman == null) {
					ToastUtils.showToast(CreateOrderActivity.this, "请选择所属业务员");
				} else {
					// Same pattern as the pickup picker, with the two freight-bearing parties as
					// options.
					final List<String> data = new ArrayList<String>();
					data.add("供方");
					data.add("买方");
					int selection = -1;
					// 设置默认选择项
					String txt = et_freight_user.getText().toString().trim();
					if (!TextUtils.isEmpty(txt)) {
						int index = 0;
						for (String item : data) {
							if (item.equals(txt)) {
								selection = index;
								break;
							}
							index++;
						}
					}
					AlertDialogWidget.getInstance(CreateOrderActivity.this).showSingleAlert("请选择", selection, data, new OnSelectListener() {
						@Override
						public void onSelect(int position) {
							et_freight_user.setText(data.get(position));
						}
					});
				}
			} else {
				final List<String> data = new ArrayList<String>();
				data.add("供方");
				data.add("买方");
				int selection = -1;
				// 设置默认选择项
				String txt = et_freight_user.getText().toString().trim();
				if (!TextUtils.isEmpty(txt)) {
					int index = 0;
					for (String item : data) {
						if (item.equals(txt)) {
							selection = index;
							break;
						}
						index++;
					}
				}
				AlertDialogWidget.getInstance(CreateOrderActivity.this).showSingleAlert("请选择", selection, data, new OnSelectListener() {
					@Override
					public void onSelect(int position) {
						et_freight_user.setText(data.get(position));
					}
				});
			}
		} else if (i == R.id.et_freight_bill_method) {// 运费结算方式
			if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
				if (selectedSalesman == null) {
					ToastUtils.showToast(CreateOrderActivity.this, "请选择所属业务员");
				} else {
					// Same pattern again, with the two freight settlement methods as options.
					final List<String> data = new ArrayList<String>();
					data.add("包车");
					data.add("计重");
					int selection = -1;
					// 设置默认选择项
					String txt = et_freight_bill_method.getText().toString().trim();
					if (!TextUtils.isEmpty(txt)) {
						int index = 0;
						for (String item : data) {
							if (item.equals(txt)) {
								selection = index;
								break;
							}
							index++;
						}
					}
					AlertDialogWidget.getInstance(CreateOrderActivity.this).showSingleAlert("请选择", selection, data, new OnSelectListener() {
						@Override
						public void onSelect(int position) {
							et_freight_bill_method.setText(data.get(position));
						}
					});
				}
			} else {
				final List<String> data = new ArrayList<String>();
				data.add("包车");
				data.add("计重");
				int selection = -1;
				// 设置默认选择项
				String txt = et_freight_bill_method.getText().toString().trim();
				if (!TextUtils.isEmpty(txt)) {
					int index = 0;
					for (String item : data) {
						if (item.equals(txt)) {
							selection = index;
							break;
						}
						index++;
					}
				}
				AlertDialogWidget.getInstance(CreateOrderActivity.this).showSingleAlert("请选择", selection, data, new OnSelectListener() {
					@Override
					public void onSelect(int position) {
						et_freight_bill_method.setText(data.get(position));
					}
				});
			}
		} else if (i == R.id.et_price) {// 价格表
			getCrmprices();
		} else if (i == R.id.add_tv) {// 增加+
			// The plain variant needs a price list before lines can be added, the Customer variant
			// a salesman; the price list id and the current freight rate are handed to
			// AddProductActivity.
			if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemap") && selectedPrice == null) {
				ToastUtils.showToast(CreateOrderActivity.this, "请选择价格表");
			} else if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer") && selectedSalesman == null) {
				ToastUtils.showToast(CreateOrderActivity.this, "请选择所属业务员");
			} else {
				// add_tv stays disabled until onActivityResult runs for this request.
				add_tv.setEnabled(false);
				add_tv.setClickable(false);
				try {
					Intent it = new Intent(CreateOrderActivity.this, AddProductActivity.class);
					it.putExtra("forecast_freight_rate", et_forecast_freight_rate.getText().toString().trim());
					it.putExtra("selectedPrice", selectedPrice.getId());
					startActivityForResult(it, requestCode_add_more);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (i == R.id.top_left_text) {// 返回
			this.onBackPressed();
		} else if (i == R.id.top_right_name) {// 保存
			// An order with neither a server id nor a local id is written to OrderDAO only; once
			// either id is set, saving goes to the server through saveDataToServer.
			if (forecastOrder == null || (TextUtils.isEmpty(forecastOrder.getForecastOrderId()) && TextUtils.isEmpty(forecastOrder.getForecastLocalId()))) {
				save_to_local();
			} else {
				// 保存至服务器
				if (forecastOrder != null && (!TextUtils.isEmpty(forecastOrder.getForecastOrderId()) || !TextUtils.isEmpty(forecastOrder.getForecastLocalId()))) {
					toggleButton(top_right_name, false);
					saveDataToServer();
				}
			}
		} else if (i == R.id.commit_tv) {// 提交
			// 下单客户不能为空，开票客户不能为空
			if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemap")) {
				if (selectedCustomer == null || TextUtils.isEmpty(selectedCustomer.getCustomer_code())) {
					ToastUtils.showToast(CreateOrderActivity.this, "下单客户不能为空");
					return;
				}
			}
			if ((selectedRefInvoiceReceipt == null || TextUtils.isEmpty(selectedRefInvoiceReceipt.getAssocAccountId()))) {
				ToastUtils.showToast(CreateOrderActivity.this, "开票客户不能为空");
				return;
			}
			if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
				if (selectedSalesman == null || TextUtils.isEmpty(selectedSalesman.getId())) {
					ToastUtils.showToast(CreateOrderActivity.this, "所属业务员不能为空");
					return;
				}
			}
			if (TextUtils.isEmpty(et_pickup.getText().toString().trim())) {
				ToastUtils.showToast(CreateOrderActivity.this, "提货方式不能为空");
				return;
			}
			if (TextUtils.isEmpty(et_freight_user.getText().toString().trim())) {
				ToastUtils.showToast(CreateOrderActivity.this, "运费承担方不能为空");
				return;
			}
			if (TextUtils.isEmpty(et_freight_bill_method.getText().toString().trim())) {
				ToastUtils.showToast(CreateOrderActivity.this, "运费结算方式不能为空");
				return;
			}
			if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemap")) {
				if (selectedPrice == null || TextUtils.isEmpty(selectedPrice.getId())) {
					ToastUtils.showToast(CreateOrderActivity.this, "价格表不能为空");
					return;
				}
			}
			if (orderItems.size() < 1) {
				ToastUtils.showToast(CreateOrderActivity.this, "产品不能为空");
				return;
			}

			if (isSaleManVersion) {
				for (ForecastOrderItem item : orderItems) {
					double originalPrice = 0;
					double current = 0;
					// Prices that fail to parse stay 0: base 12 with unit 10 needs an OA number,
					// an unparseable base never does, and an unparseable unit price with a valid
					// base always does.
					try {
						originalPrice = Double.parseDouble(item.getBasePrice());
						current = Double.parseDouble(item.getUnitPriceDisplay());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 如果单价<标准价，需要填写OA申请单编号
					if (current < originalPrice && TextUtils.isEmpty(item.getoACode())) {
						ToastUtils.showToast(CreateOrderActivity.this, "OA申请单编号不能为空");
						return;
					}
				}
			}
			// Disabled before the confirm dialog; cancel re-enables it, while confirm leaves it
			// off until handler_submmit answers.
			toggleButton(commit_tv, false);
			DialogUtils.showComfirmAlert(CreateOrderActivity.this, "请点击确定提交数据，或点击取消进一步修改", "确定", "取消", new OnClickLister() {
				@Override
				public void onConfim() {
					submmitDataToServer();
				}

				@Override
				public void onCance() {
					toggleButton(commit_tv, true);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back never leaves at once: it asks whether to discard, and only confirming finishes with
		// RESULT_CANCELED; nothing is saved.
		DialogUtils.showComfirmAlert(CreateOrderActivity.this, "是否舍弃数据?", null, null, new OnClickLister() {
			@Override
			public void onConfim() {
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onCance() {
			}
		});
	}

	private void save_to_local() {
		// toCreateOrder(true) makes sure a guid exists; the order is marked NEW with a source
		// chosen by variant and passed to saveOrUpdateForecastOrder, and the closing message names
		// a different list for each version.
		ForecastOrder forecastOrder = toCreateOrder(true);
		forecastOrder.setStatus(OrderStatus.NEW);
		if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
			forecastOrder.setForecastSource(OrderSource.SOURCE_CUSTOMER);
		} else {
			forecastOrder.setForecastSource(OrderSource.SOURCE_SALESMAN);
		}
		orderDAO.saveOrUpdateForecastOrder(forecastOrder);
		String msg = "保存成功，请返回订单管理查看!";
		if (!isSaleManVersion) {
			msg = "保存成功，请返回我的订单查看!";
		}
		DialogUtils.showOneBtnComfirmAlert(CreateOrderActivity.this, msg, new OnClickLister() {
			@Override
			public void onConfim() {
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onCance() {
			}
		});
	}

	private void submmitDataToServerFail(String message) {
		try {
			// An order with no ids is first stored as a NEW local draft, with a guid and a source
			// by variant, so the form's contents are kept; orders with an id are not stored again.
			// A null or empty message gets a default that says whether a draft was saved. Retry
			// submits again; close finishes with RESULT_OK.
			if (TextUtils.isEmpty(forecastOrder.getForecastLocalId()) && TextUtils.isEmpty(forecastOrder.getForecastOrderId())) {
				forecastOrder.setStatus(OrderStatus.NEW);
				if (TextUtils.isEmpty(forecastOrder.getGuid())) {
					forecastOrder.setGuid(UUID.randomUUID().toString());
				}
				if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemapCustomer")) {
					forecastOrder.setForecastSource(OrderSource.SOURCE_CUSTOMER);
				} else {
					forecastOrder.setForecastSource(OrderSource.SOURCE_SALESMAN);
				}
				orderDAO.saveOrUpdateForecastOrder(forecastOrder);
				if (TextUtils.isEmpty(message)) {
					message = "提交失败！预报单已保存，请尝试重新提交或返回列表查看";
				}
			} else {
				if (TextUtils.isEmpty(message)) {
					message = "提交失败！请尝试重新提交或返回列表查看";
				}
			}
			DialogUtils.showComfirmAlert(CreateOrderActivity.this, message, "重试", "关闭", new OnClickLister() {
				@Override
				public void onConfim() {
					submmitDataToServer();
				}

				@Override
				public void onCance() {
					setResult(RESULT_OK);
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submmitDataToServer() {
		// The order is built from the form on the main thread and turned into JSON on the worker
		// thread. Only an order with a local id is marked SUBMITTED before sending.
		final ForecastOrder forecastOrder = toCreateOrder(false);
		if (forecastOrder != null) {
			showProcessDialog("请稍候...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject data = null;
					try {
						data = new JSONObject();
						data.put("deviceId", AccoutData.getInstance(CreateOrderActivity.this).getAccount());
						data.put("method", "submitOrder");
						if (!TextUtils.isEmpty(forecastOrder.getForecastLocalId())) {
							forecastOrder.setStatus(OrderStatus.SUBMITTED);
						}
						JSONObject order = JSONUtil.toJSONObject(forecastOrder);
						// org.json removes a key put with null, so the guid is left out of the
						// request while forecastOrder keeps it for deleting the local draft later.
						order.put("guid", null);
						data.put("data", order);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The reply is routed to handler_submmit, which runs on the main thread.
					new ServerInteractive(CreateOrderActivity.this).sendRequest(ServerInteractive.URL + ServerInteractive.SERVICE_URL_ORDER_CREATE, data,
							handler_submmit, null);
				}
			}).start();
		} else {
			toggleButton(commit_tv, true);
		}
	}

	private void saveDataToServerFail() {
		// Retry disables the save button again and reposts; close finishes with RESULT_CANCELED,
		// unlike the submit failure dialog, which closes with RESULT_OK.
		DialogUtils.showComfirmAlert(CreateOrderActivity.this, "保存失败！请尝试重新保存或返回列表查看", "重试", "关闭", new OnClickLister() {
			@Override
			public void onConfim() {
				toggleButton(top_right_name, false);
				saveDataToServer();
			}

			@Override
			public void onCance() {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void saveDataToServer() {
		// Same flow as submmitDataToServer but with method saveOrder, no status change and
		// handler_save as receiver; both post to the same order endpoint.
		final ForecastOrder forecastOrder = toCreateOrder(false);
		if (forecastOrder != null) {
			showProcessDialog("请稍候...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject data = null;
					try {
						data = new JSONObject();
						data.put("deviceId", AccoutData.getInstance(CreateOrderActivity.this).getAccount());
						data.put("method", "saveOrder");
						JSONObject order = JSONUtil.toJSONObject(forecastOrder);
						order.put("guid", null);
						data.put("data", order);
					} catch (Exception e) {
						e.printStackTrace();
					}
					new ServerInteractive(CreateOrderActivity.this).sendRequest(ServerInteractive.URL + ServerInteractive.SERVICE_URL_ORDER_CREATE, data,
							handler_save, null);
				}
			}).start();
		} else {
			toggleButton(top_right_name, true);
		}
	}

	/**
	 * Posts a status change keyed by the pre-order's forecastLocalId to the status endpoint on
	 * URL2; without network only a toast is shown. The reply goes to handler_update_status.
	 */
	private void updateOrderStatus(PreOrder preOrder, final String newStatus) {
		final PreOrder useOrder = preOrder;
		if (NetworkUtil.isNetworkAvailable(this)) {
			showProcessDialog("请稍候...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject data = null;
					try {
						data = new JSONObject();
						data.put("deviceId", AccoutData.getInstance(CreateOrderActivity.this).getAccount());
						data.put("type", "updateOrderStatus");
						data.put("status", newStatus);
						data.put("forecastLocalId", useOrder.getForecastLocalId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					new ServerInteractive(CreateOrderActivity.this).sendRequest(
							ServerInteractive.URL2 + ServerInteractive.SERVICE_URL_PRE_ORDER_STATUS, data, handler_update_status, null);
				}
			}).start();
		} else {
			ToastUtils.showToast(this, getString(R.string.network_nnavailable));
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Requests the signed-in customer's details; without network only a toast is shown and
		// selectedCustomer stays unset until the user acts.
		if (NetworkUtil.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject data = null;
					try {
						data = new JSONObject();
						data.put("deviceId", AccoutData.getInstance(CreateOrderActivity.this).getAccount());
						data.put("type", "getPersonalCusMsg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					new ServerInteractive(CreateOrderActivity.this).sendRequest(ServerInteractive.URL2 + ServerInteractive.SERVICE_URL_DOWNLINK, data,
							handler_customer_info, null);
				}
			}).start();
		} else {
			ToastUtils.showToast(this, getString(R.string.network_nnavailable));
		}
	}

	/**
	 * 获取业务员信息
	 */
	private void getSalesmanInfo() {
		// Requests the signed-in salesman's details; the reply fills selectedSalesman through
		// handler_salesman_info.
		if (NetworkUtil.isNetworkAvailable(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject data = null;
					try {
						data = new JSONObject();
						data.put("deviceId", AccoutData.getInstance(CreateOrderActivity.this).getAccount());
						data.put("type", "getPersonalMsg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					new ServerInteractive(CreateOrderActivity.this).sendRequest(ServerInteractive.URL2 + ServerInteractive.SERVICE_URL_DOWNLINK, data,
							handler_salesman_info, null);
				}
			}).start();
		} else {
			ToastUtils.showToast(this, getString(R.string.network_nnavailable));
		}
	}

	/**
	 * 获取开票客户
	 */
	private Dialog invoiceReceiptsDialog = null;
	/**
	 * Paging state for the billing-customer dialog: pages are 1-based with 100 rows each, and
	 * totalPage starts at 1000 as a ceiling that lets the first request go out before the server's
	 * count is known.
	 */
	private AlertSingleAdapter<CrmRefInvoiceReceipt> adapter_invoiceReceipts;
	private XListView listView_invoiceReceipts;
	/**
	 * Shared with adapter_invoiceReceipts, so rows added here show after notifyDataSetChanged;
	 * setCustomerSelected clears it for each new customer.
	 */
	private List<CrmRefInvoiceReceipt> data_invoiceReceipts = new ArrayList<CrmRefInvoiceReceipt>();
	private int page_invoiceReceipts = 0;
	private int pageCount_invoiceReceipts = 100;
	private int totalPage_invoiceReceipts = 1000;
	/**
	 * Row marked when the dialog's adapter is first built and updated after each pick or
	 * auto-selection.
	 */
	private int selection_invoiceReceipts = -1;
	private Handler handler_InvoiceReceipts = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServerInteractive.GET_DATA_SUCCESS:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int result = json.getInt("result");
					if (result == 0) {
						int count = json.optInt("count");
						// Pages are count over page size rounded up: count 250 gives 2 with
						// remainder 50, so 3 pages; count 200 gives exactly 2.
						totalPage_invoiceReceipts = count % pageCount_invoiceReceipts == 0 ? count / pageCount_invoiceReceipts : count
								/ pageCount_invoiceReceipts + 1;
						if (data_invoiceReceipts == null) {
							data_invoiceReceipts = new ArrayList<CrmRefInvoiceReceipt>();
						}
						// New rows are appended, so the list holds every page loaded so far for
						// the current customer.
						data_invoiceReceipts
								.addAll(JSONUtil.toBeans(json.getJSONArray("data"), CrmRefInvoiceReceipt.class));
						int selection = -1;
						int index = 0;
						// Auto-selects the entry whose account id equals the customer code when no
						// billing customer is chosen, then records the index of the chosen entry.
						// The loop stops at the first match, so the earliest duplicate wins;
						// selection stays -1 if the chosen entry is not among the loaded rows.
						for (CrmRefInvoiceReceipt item : data_invoiceReceipts) {
							if (selectedCustomer != null && selectedRefInvoiceReceipt == null
									&& selectedCustomer.getCustomer_code().equals(item.getAssocAccountId())) {
								selectedRefInvoiceReceipt = item;
							}
							if (selectedRefInvoiceReceipt != null
									&& selectedRefInvoiceReceipt.getAssocAccountId().equals(item.getAssocAccountId())) {
								selection = index;
								break;
							}
							index++;
						}
						if (selectedRefInvoiceReceipt != null) {
							et_billing_customer.setText(selectedRefInvoiceReceipt.toString());
							selection_invoiceReceipts = selection;
						}

						// The dialog's list exists only after getCrmRefInvoiceReceipts has run
						// once; before that only the text field is updated. Load-more is disabled
						// once the last page has arrived.
						if (listView_invoiceReceipts != null) {
							if (totalPage_invoiceReceipts == page_invoiceReceipts) {
								listView_invoiceReceipts.setPullLoadEnable(false);
							} else {
								listView_invoiceReceipts.setPullLoadEnable(true);
							}
							adapter_invoiceReceipts.selectPosition(selection);
							adapter_invoiceReceipts.notifyDataSetChanged();
						}
					} else {
						ToastUtils.showToast(CreateOrderActivity.this, json.getString("desc"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private void getCrmRefInvoiceReceipts() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			// The dialog is built once and reused. An empty list resets paging to page 0 with the
			// 1000 ceiling and calls onLoadMore, which moves to page 1 and fetches; a filled list
			// keeps its rows and only sets whether more can be pulled.
			if (invoiceReceiptsDialog == null) {
				invoiceReceiptsDialog = new Dialog(CreateOrderActivity.this, R.style.DialogNoTitle);
				LayoutInflater mInflater = LayoutInflater.from(CreateOrderActivity.this);
				View v = mInflater.inflate(R.layout.pop_single_select_dialog, null);
				invoiceReceiptsDialog.setContentView(v);
				TextView select_title = (TextView) v.findViewById(R.id.tvTitle);
				select_title.setText("请选择");
				listView_invoiceReceipts = (XListView) v.findViewById(R.id.lvData);
				listView_invoiceReceipts.setPullLoadEnable(false);
				listView_invoiceReceipts.setPullRefreshEnable(false);
				adapter_invoiceReceipts = new AlertSingleAdapter<CrmRefInvoiceReceipt>(selection_invoiceReceipts, data_invoiceReceipts,
						mInflater);
				listView_invoiceReceipts.setAdapter(adapter_invoiceReceipts);
				listView_invoiceReceipts.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The list position is one ahead of the data index, so position 1 maps to
						// data_invoiceReceipts.get(0).
						selection_invoiceReceipts = position - 1;
						adapter_invoiceReceipts.selectPosition(position - 1);
						selectedRefInvoiceReceipt = data_invoiceReceipts.get(position - 1);
						et_billing_customer.setText(selectedRefInvoiceReceipt.toString());
						invoiceReceiptsDialog.dismiss();
					}
				});
				listView_invoiceReceipts.setXListViewListener(new IXListViewListener() {
					@Override
					public void onRefresh() {
					}

					@Override
					public void onLoadMore() {
						if (NetworkUtil.isNetworkAvailable(CreateOrderActivity.this)) {
							// Stops at the last known page; the page number is raised before the
							// thread starts, so the request asks for the new page.
							if (page_invoiceReceipts < totalPage_invoiceReceipts) {
								page_invoiceReceipts++;
								getCrmRefInvoiceReceiptsThread();
							}
						} else {
							ToastUtils.showToast(CreateOrderActivity.this, getString(R.string.network_nnavailable));
						}
					}
				});
			}
			if (data_invoiceReceipts != null && data_invoiceReceipts.size() == 0) {
				page_invoiceReceipts = 0;
				totalPage_invoiceReceipts = 1000;
				listView_invoiceReceipts.getXListViewListener().onLoadMore();
			} else if (totalPage_invoiceReceipts == page_invoiceReceipts) {
				listView_invoiceReceipts.setPullLoadEnable(false);
			} else {
				listView_invoiceReceipts.setPullLoadEnable(true);
			}
			invoiceReceiptsDialog.show();
		} else {
			ToastUtils.showToast(CreateOrderActivity.this, getString(R.string.network_nnavailable));
		}
	}

	private void getCrmRefInvoiceReceiptsThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = null;
				try {
					data = new JSONObject();
					data.put("deviceId", AccoutData.getInstance(CreateOrderActivity.this).getAccount());
					// selectedCustomer and the page number are read when the worker thread runs,
					// not when it is created.
					data.put("parent_account_id", selectedCustomer.getCustomer_code());
					data.put("page", page_invoiceReceipts);
					data.put("pageCount", pageCount_invoiceReceipts);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new ServerInteractive(CreateOrderActivity.this).sendRequest(ServerInteractive.URL2 + ServerInteractive.SERVICE_URL_REFINVOICERECEIPTS,
						data, handler_InvoiceReceipts, null);
			}
		}).start();
	}

	/**
	 * 获取业务员
	 */
	private Dialog salesmanDialog = null;
	/**
	 * Paging state for the salesman dialog: 20 rows per page, with 1000 as the starting page
	 * ceiling.
	 */
	private AlertSingleAdapter<CrmSalesman> adapter_Salesman;
	private XListView listView_Salesman;
	private List<CrmSalesman> data_Salesman;
	private int page_Salesman = 0;
	private int pageCount_Salesman = 20;
	private int totalPage_salesman = 1000;
	private Handler handler_salesman = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServerInteractive.GET_DATA_SUCCESS:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int result = json.getInt("result");
					if (result == 0) {
						int count = json.optInt("count");
						// Page count rounds up: count 45 gives 2 with remainder 5, so 3 pages, and
						// load-more turns off once page 3 is loaded.
						totalPage_salesman = count % pageCount_Salesman == 0 ? count / pageCount_Salesman : count / pageCount_Salesman + 1;
						if (totalPage_salesman == page_Salesman) {
							listView_Salesman.setPullLoadEnable(false);
						} else {
							listView_Salesman.setPullLoadEnable(true);
						}
						// Appended, so data_Salesman grows with each page; the current salesman is
						// then marked by id.
						data_Salesman.addAll(JSONUtil.toBeans(json.getJSONArray("data"), CrmSalesman.class));
						int selection = -1;
						if (selectedSalesman != null) {
							int index = 0;
							for (CrmSalesman item : data_Salesman) {
								if (selectedSalesman.getId().equals(item.getId())) {
									selection = index;
									break;
								}
								index++;
							}
						}
						adapter_Salesman.selectPosition(selection);
						adapter_Salesman.notifyDataSetChanged();
					} else {
						ToastUtils.showToast(CreateOrderActivity.this, json.getString("desc"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Unlike the billing dialog, every opening calls onLoadMore, so each open fetches the next
	 * page, if one is left, and appends it; data_Salesman is created once, together with the
	 * dialog.
	 */
	private void getCrmSalesman() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			if (salesmanDialog == null) {
				salesmanDialog = new Dialog(CreateOrderActivity.this, R.style.DialogNoTitle);
				LayoutInflater mInflater = LayoutInflater.from(CreateOrderActivity.this);
				View v = mInflater.inflate(R.layout.pop_single_select_dialog, null);
				salesmanDialog.setContentView(v);
				TextView select_title = (TextView) v.findViewById(R.id.tvTitle);
				select_title.setText("请选择");
				listView_Salesman = (XListView) v.findViewById(R.id.lvData);
				listView_Salesman.setPullLoadEnable(false);
				listView_Salesman.setPullRefreshEnable(false);
				data_Salesman = new ArrayList<CrmSalesman>();
				adapter_Salesman = new AlertSingleAdapter<CrmSalesman>(-1, data_Salesman, mInflater);
				listView_Salesman.setAdapter(adapter_Salesman);
				listView_Salesman.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Choosing a salesman also sets selectedPrice from that salesman's price
						// list id and org name, which the Customer variant hands to
						// AddProductActivity.
						adapter_Salesman.selectPosition(position - 1);
						selectedSalesman = data_Salesman.get(position - 1);
						et_belong_to.setText(selectedSalesman.toString());

						selectedPrice = new CrmPriceList();
						selectedPrice.setId(selectedSalesman.getPriceCrmId());
						selectedPrice.setName(selectedSalesman.getPriceListOrg());
						salesmanDialog.dismiss();
					}
				});
				listView_Salesman.setXListViewListener(new IXListViewListener() {
					@Override
					public void onRefresh() {
					}

					@Override
					public void onLoadMore() {
						if (NetworkUtil.isNetworkAvailable(CreateOrderActivity.this)) {
							if (page_Salesman < totalPage_salesman) {
								page_Salesman++;
								getCrmSalesmanThread();
							}
						} else {
							ToastUtils.showToast(CreateOrderActivity.this, getString(R.string.network_nnavailable));
						}
					}
				});
			}
			listView_Salesman.getXListViewListener().onLoadMore();
			salesmanDialog.show();
		} else {
			ToastUtils.showToast(CreateOrderActivity.this, getString(R.string.network_nnavailable));
		}
	}

	private void getCrmSalesmanThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = null;
				try {
					data = new JSONObject();
					data.put("deviceId", AccoutData.getInstance(CreateOrderActivity.this).getAccount());
					data.put("page", page_Salesman);
					data.put("pageCount", pageCount_Salesman);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new ServerInteractive(CreateOrderActivity.this).sendRequest(ServerInteractive.URL2 + ServerInteractive.SERVICE_URL_SALESMAN, data,
						handler_salesman, null);
			}
		}).start();
	}

	/**
	 * 获取价格表
	 */
	private Dialog pricesDialog = null;
	/**
	 * Paging state for the price list dialog, with the same 20-row pages and 1000 ceiling as the
	 * salesman dialog.
	 */
	private AlertSingleAdapter<CrmPriceList> adapter_prices;
	private XListView listView_prices;
	private List<CrmPriceList> data_prices;
	private int page_prices = 0;
	private int pageCount_prices = 20;
	private int totalPage_prices = 1000;
	private Handler handler_price = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServerInteractive.GET_DATA_SUCCESS:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int result = json.getInt("result");
					if (result == 0) {
						int count = json.optInt("count");
						// Same rounding up as the other lists: count 41 gives 3 pages.
						totalPage_prices = count % pageCount_prices == 0 ? count / pageCount_prices : count / pageCount_prices + 1;
						if (data_prices == null) {
							data_prices = new ArrayList<CrmPriceList>();
						}
						data_prices.addAll(JSONUtil.toBeans(json.getJSONArray("data"), CrmPriceList.class));
						int selection = -1;
						// When the current price list is among the loaded rows it is replaced by
						// the full row, and its name goes to et_price and to forecastOrder, so an
						// id-only pick restored by updateEditUI gets its name.
						if (selectedPrice != null) {
							int index = 0;
							for (CrmPriceList item : data_prices) {
								if (selectedPrice.getId().equals(item.getId())) {
									selection = index;
									break;
								}
								index++;
							}
							if (selection > -1) {
								selectedPrice = data_prices.get(selection);
								if (forecastOrder != null) {
									forecastOrder.setPriceListOrg(selectedPrice.getName());
								}
								et_price.setText(selectedPrice.getName());
							}
						}
						if (listView_prices != null) {
							if (totalPage_prices == page_prices) {
								listView_prices.setPullLoadEnable(false);
							} else {
								listView_prices.setPullLoadEnable(true);
							}
							adapter_prices.selectPosition(selection);
							adapter_prices.notifyDataSetChanged();
						}
					} else {
						ToastUtils.showToast(CreateOrderActivity.this, json.getString("desc"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same lazy dialog as the salesman picker: each opening loads the next page, if any, and
	 * appends it to data_prices.
	 */
	private void getCrmprices() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			if (pricesDialog == null) {
				pricesDialog = new Dialog(CreateOrderActivity.this, R.style.DialogNoTitle);
				LayoutInflater mInflater = LayoutInflater.from(CreateOrderActivity.this);
				View v = mInflater.inflate(R.layout.pop_single_select_dialog, null);
				pricesDialog.setContentView(v);
				TextView select_title = (TextView) v.findViewById(R.id.tvTitle);
				select_title.setText("请选择");
				listView_prices = (XListView) v.findViewById(R.id.lvData);
				listView_prices.setPullLoadEnable(false);
				listView_prices.setPullRefreshEnable(false);
				data_prices = new ArrayList<CrmPriceList>();
				adapter_prices = new AlertSingleAdapter<CrmPriceList>(-1, data_prices, mInflater);
				listView_prices.setAdapter(adapter_prices);
				listView_prices.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						adapter_prices.selectPosition(position - 1);
						selectedPrice = data_prices.get(position - 1);
						et_price.setText(selectedPrice.getName());
						pricesDialog.dismiss();
					}
				});
				listView_prices.setXListViewListener(new IXListViewListener() {
					@Override
					public void onRefresh() {
					}

					@Override
					public void onLoadMore() {
						if (NetworkUtil.isNetworkAvailable(CreateOrderActivity.this)) {
							if (page_prices < totalPage_prices) {
								page_prices++;
								getCrmpricesThread();
							}
						} else {
							ToastUtils.showToast(CreateOrderActivity.this, getString(R.string.network_nnavailable));
						}
					}
				});
			}
			listView_prices.getXListViewListener().onLoadMore();
			pricesDialog.show();
		} else {
			ToastUtils.showToast(CreateOrderActivity.this, getString(R.string.network_nnavailable));
		}
	}

	private void getCrmpricesThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = null;
				try {
					data = new JSONObject();
					data.put("deviceId", AccoutData.getInstance(CreateOrderActivity.this).getAccount());
					data.put("page", page_prices);
					data.put("pageCount", pageCount_prices);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new ServerInteractive(CreateOrderActivity.this).sendRequest(ServerInteractive.URL2 + ServerInteractive.SERVICE_URL_PRICE, data,
						handler_price, null);
			}
		}).start();
	}

	private void initEditUI() {
		// A pre-order with a guid is read from OrderDAO by that guid and shown at once; otherwise
		// its details are requested from the server, and handler_orderDetail calls updateEditUI
		// when they arrive.
		if (!TextUtils.isEmpty(preOrder.getGuid())) {
			forecastOrder = orderDAO.getForecastOrderById(preOrder.getGuid());
			updateEditUI();
		} else {
			getOrderDetail();
		}
	}

	private void updateEditUI() {
		// For a reorder the guid and both ids are cleared and status set NEW, so save_to_local and
		// the submit handlers treat it as a new order that was never sent.
		if (reorder) {
			forecastOrder.setGuid("");
			forecastOrder.setForecastLocalId("");
			forecastOrder.setForecastOrderId("");
			forecastOrder.setStatus(OrderStatus.NEW);
		}
		// client
		selectedCustomer = new Customer();
		selectedCustomer.setName(forecastOrder.getAccount());
		selectedCustomer.setCustomer_code(forecastOrder.getAccountId());
		selectedCustomer.setCrm_payment_type(forecastOrder.getnHPaymentMethod());
		et_customer.setText(forecastOrder.getAccount());
		et_customer.dismissDropDown();
		tv_pay_type.setText(forecastOrder.getnHPaymentMethod());

		// client2
		selectedRefInvoiceReceipt = new CrmRefInvoiceReceipt();
		selectedRefInvoiceReceipt.setAssocAccountId(forecastOrder.getBillToAccountId());
		selectedRefInvoiceReceipt.setAssocAccountName(forecastOrder.getBillToAccount());
		et_billing_customer.setText(forecastOrder.getBillToAccount());

		// salesman
		selectedSalesman = new CrmSalesman();
		selectedSalesman.setId(forecastOrder.getSalesManCrmId());
		selectedSalesman.setName(forecastOrder.getSalesMan());
		selectedSalesman.setPrimaryPositionId(forecastOrder.getPrimaryPositionId());
		selectedSalesman.setPriceCrmId(forecastOrder.getPriceListId());
		et_belong_to.setText(forecastOrder.getSalesMan());

		// factory
		selectedDeliveryFactory = new CrmDeliveryFactory();
		selectedDeliveryFactory.setId(forecastOrder.getDeliveryFactoryId());
		selectedDeliveryFactory.setName(forecastOrder.getDeliveryFactoryName());
		et_factory.setText(forecastOrder.getDeliveryFactoryName());
		et_factory.dismissDropDown();

		// warehouse
		selectedInventory = new CrmInventory();
		selectedInventory.setId(forecastOrder.getInventoryId());
		selectedInventory.setName(forecastOrder.getInventoryName());
		et_warehouses.setText(forecastOrder.getInventoryName());

		// forecastOrder
		et_pickup.setText(forecastOrder.getPickUpType());
		et_freight_user.setText(forecastOrder.getFreightForParty());
		et_freight_bill_method.setText(forecastOrder.getCassType());

		selectedPrice = new CrmPriceList();
		selectedPrice.setId(forecastOrder.getPriceListId());
		selectedPrice.setName(forecastOrder.getPriceListOrg());
		et_price.setText(forecastOrder.getPriceListOrg());

		// Lines are parsed from the stored JSON and the stored totals shown; updatePriceAndWeight
		// then recomputes the totals from the lines and applies the lock on the price source.
		orderItems.clear();
		List<ForecastOrderItem> items = JSONUtil.toBeans(forecastOrder.getProducts(), ForecastOrderItem.class);

		orderItems.addAll(items);
		et_bill_money.setText(NumberUtils.round(forecastOrder.getLineItemNetQtyTotalSum()));
		et_bill_weight.setText(NumberUtils.round(forecastOrder.getnHComfirmWeightSum()) + "KG");
		updatePriceAndWeight();

		// The freight fields are filled after updatePriceAndWeight, and neither watcher is
		// attached since neither field has focus, so the stored rate and amount are shown as saved
		// rather than derived again.
		et_rebate_money.setText(NumberUtils.round(forecastOrder.getnHQDRebateAmount()));
		et_forecast_freight_rate.setText(NumberUtils.round(forecastOrder.getFreightRate()));
		et_forecast_freight.setText(NumberUtils.round(forecastOrder.getFreightAmount()));
		et_remark.setText(forecastOrder.getComments());
	}

	@Override
	public void initData() {
		orderDAO = new OrderDAO(CreateOrderActivity.this);
		List<CrmDeliveryFactory> data = orderDAO.getCrmDeliveryFactory();
		crmDeliveryFactoryAdapter = new AutoCompleteAdapter<CrmDeliveryFactory>(CreateOrderActivity.this, data);
		et_factory.setAdapter(crmDeliveryFactoryAdapter);
		if (MetaDataUtils.getAPPVersion(getApplicationContext()).equals("cn.talnodex.fuda.salemap")) {
			List<Customer> customers = orderDAO.getCrmCustomer();
			crmCustomersAdapter = new AutoCompleteAdapter<Customer>(CreateOrderActivity.this, customers);
			et_customer.setAdapter(crmCustomersAdapter);
			String customerId = getIntent().getStringExtra("customerId");
			if (TextUtils.isEmpty(customerId)) {
				ll_customer.setBackgroundColor(Color.parseColor("#ffffff"));
				et_customer.setHint("请输入关键字...");
				et_customer.setClickable(true);
				et_customer.setEnabled(true);
				iv_select_customer.setVisibility(View.VISIBLE);
			} else {
				et_customer.setClickable(false);
				et_customer.setEnabled(false);
				et_customer.setFocusable(false);
				iv_select_customer.setVisibility(View.GONE);

				// The result of getCrmCustomerByCode is used as is; setCustomerSelected then loads
				// this customer's billing list.
				selectedCustomer = orderDAO.getCrmCustomerByCode(customerId);
				setCustomerSelected();
			}
			ll_belong_saleman.setVisibility(View.GONE);
			ll_price.setVisibility(View.VISIBLE);

			getSalesmanInfo();
		} else {
			et_customer.setClickable(false);
			et_customer.setEnabled(false);
			et_customer.setFocusable(false);
			iv_select_customer.setVisibility(View.GONE);
			ll_belong_saleman.setVisibility(View.VISIBLE);
			ll_price.setVisibility(View.GONE);

			getUserInfo();
		}
		// orderItems and its adapter are created before the edit path below, which fills them from
		// the loaded order.
		orderItems = new ArrayList<ForecastOrderItem>();
		orderItemAdapter = new ProductAdapter(this, orderItems);
		lv_product_add.setAdapter(orderItemAdapter);
		orderItemAdapter.setAdapterOperation(new AdapterOperation() {
			@Override
			public void edit(final int position) {
				try {
					// The line is removed before AddProductActivity opens so its result can be
					// inserted in its place; onActivityResult puts the old line back if the edit
					// is cancelled.
					editedForecastOrderItem = orderItems.remove(position);
					editedIndex = position;
					Intent it = new Intent(CreateOrderActivity.this, AddProductActivity.class);
					it.putExtra("forecast_freight_rate", et_forecast_freight_rate.getText().toString().trim());
					it.putExtra("selectedPrice", selectedPrice.getId());
					it.putExtra("forecastOrderItem", editedForecastOrderItem);
					startActivityForResult(it, requestCode_add_more);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void delete(final int position) {
				// Deletion waits for confirmation, then recomputes the totals, the freight fields
				// and the price-source lock.
				DialogUtils.showComfirmAlert(CreateOrderActivity.this, "确定删除？", null, null, new OnClickLister() {
					@Override
					public void onConfim() {
						orderItems.remove(position);
						updatePriceAndWeight();
					}

					@Override
					public void onCance() {
					}
				});
			}
		});

		// A preOrder extra switches the screen into edit mode; reorder makes updateEditUI strip
		// the ids so the copy is saved as a new order.
		preOrder = getIntent().hasExtra("preOrder") ? (PreOrder) getIntent().getSerializableExtra("preOrder") : null;
		reorder = getIntent().getBooleanExtra("reorder", false);
		if (preOrder != null) {// 编辑
			initEditUI();
		}
	}

	/**
	 * 获取订单详情
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_orderDetail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Turns the forecastDetail reply into forecastOrder and fills the form; a failure
			// reads the message key rather than desc. The progress dialog closes after the switch
			// for every message.
			switch (msg.what) {
			case ServerInteractive.GET_DATA_SUCCESS:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					int result = json.getInt("result");
					if (result == 0) {
						forecastOrder = JSONUtil.toBean(json.getJSONObject("data"), ForecastOrder.class);
						updateEditUI();
					} else {
						ToastUtils.showToast(CreateOrderActivity.this, json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			dismissProcessDialog();
		}
	};

	/**
	 * Sends the pre-order's server id as forecastItemId and its local id as forecastLocalId, with
	 * method forecastDetail; the reply goes to handler_orderDetail.
	 */
	private void getOrderDetail() {
		showProcessDialog("请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = null;
				try {
					data = new JSONObject();
					data.put("deviceId", AccoutData.getInstance(CreateOrderActivity.this).getAccount());
					data.put("channel", "andriod");
					data.put("method", "forecastDetail");
					data.put("forecastItemId", preOrder.getForecastOrderId());// 服务器ID
					data.put("forecastLocalId", preOrder.getForecastLocalId());// 本地ID
				} catch (Exception e) {
					e.printStackTrace();
				}
				new ServerInteractive(CreateOrderActivity.this).sendRequest(ServerInteractive.URL + ServerInteractive.SERVICE_URL, data,
						handler_orderDetail, null);
			}
		}).start();
	}
}
