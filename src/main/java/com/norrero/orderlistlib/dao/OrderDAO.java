/*
 * Reads and writes the app's local order database through the db handle inherited from IDao, using
 * xUtils Selector and WhereBuilder queries. Lookups cover invoice headers, salesmen, delivery
 * factories, inventory, price lists, products, customers and unit conversion rules, and writes
 * cover forecast orders and search-history keywords. Each query method catches any exception,
 * prints its stack trace and returns null, false or whatever it had built so far, so callers must
 * handle null. Organization lookups chain together: getDepartment finds the row for the current
 * account and then its parent, and getLocalPreOrder uses getName and getDepartment to decide, code
 * by code, whether to filter by salesman.
 */
package com.norrero.orderlistlib.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils2.db.sqlite.Selector;
import com.lidroid.xutils2.db.sqlite.WhereBuilder;
import com.norrero.orderlistlib.been.CrmDeliveryFactory;
import com.norrero.orderlistlib.been.CrmInventory;
import com.norrero.orderlistlib.been.CrmPriceList;
import com.norrero.orderlistlib.been.CrmProduct;
import com.norrero.orderlistlib.been.CrmRefInvoiceReceipt;
import com.norrero.orderlistlib.been.CrmSalesman;
import com.norrero.orderlistlib.been.CrmUnitConversionGroup;
import com.norrero.orderlistlib.been.Customer;
import com.norrero.orderlistlib.been.ForecastOrder;
import com.norrero.orderlistlib.been.Organization;
import com.norrero.orderlistlib.been.PreOrder;
import com.norrero.orderlistlib.been.SearchKeyword;
import com.norrero.orderlistlib.util.AccoutData;

import java.util.ArrayList;
import java.util.List;

public class OrderDAO extends IDao {

	/**
	 * Kept so getDepartment and getSalesman can read the current account from AccoutData, and so
	 * getLocalPreOrder can build a second OrderDAO.
	 */
	private Context context;

	public OrderDAO(Context context) {
		super(context);
		this.context = context;
	}


	/**
	 * 获取公司抬头
	 */
	public List<CrmRefInvoiceReceipt> getCrmRefInvoiceReceipt(
			String parent_account_id) {
		List<CrmRefInvoiceReceipt> invoice_list = null;
		try {
			invoice_list = db.findAll(Selector.from(CrmRefInvoiceReceipt.class)
					.where("parent_account_id", "=", parent_account_id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return invoice_list;
	}

	/***
	 * 集团业务员
	 */
	public List<CrmSalesman> getCrmSalesman() {
		List<CrmSalesman> list = null;
		try {
			list = db.findAll(CrmSalesman.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * 获取交货工厂
	 */
	public List<CrmDeliveryFactory> getCrmDeliveryFactory() {
		List<CrmDeliveryFactory> delivery_factory_list = null;
		try {
			delivery_factory_list = db.findAll(CrmDeliveryFactory.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return delivery_factory_list;
	}

	/**
	 * Substring match: the name is wrapped in % wildcards and only the first matching row is
	 * returned, so a short name can match a different factory, and a null name becomes the pattern
	 * %null%.
	 */
	public CrmDeliveryFactory getCrmDeliveryFactoryByName(String name) {
		CrmDeliveryFactory crmDeliveryFactory = null;
		try {
			crmDeliveryFactory = db.findFirst(Selector.from(
					CrmDeliveryFactory.class).where("name", "LIKE",
					"%" + name + "%"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crmDeliveryFactory;
	}


	/**
	 * 获取产品信息中交货工厂信息
	 */
	public List<CrmInventory> getCrmInventory(String crm_delivery_factory_id) {
		List<CrmInventory> crm_inventory_list = null;
		try {
			// Exact match on the factory id; the result is null when the query fails.
			crm_inventory_list = db.findAll(Selector.from(CrmInventory.class)
					.where("crm_delivery_factory_id", "=",
							crm_delivery_factory_id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crm_inventory_list;
	}

	public List<CrmPriceList> getCrmPriceList() {
		List<CrmPriceList> crmPriceListList = null;
		try {
			crmPriceListList = db.findAll(CrmPriceList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crmPriceListList;
	}

	/**
	 * 获取商品
	 */
	public List<CrmProduct> getCrmProduct() {
		List<CrmProduct> product_list = null;
		try {
			product_list = db.findAll(CrmProduct.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return product_list;
	}

	/**
	 * Exact match on crm_id, returning null when no row matches or the query fails.
	 */
	public CrmProduct getCrmProduct(String crm_id) {
		CrmProduct product = null;
		try {
			product = db.findFirst(Selector.from(CrmProduct.class).where(
					"crm_id", "=", crm_id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return product;
	}

	public CrmProduct getCrmProductByName(String productName) {
		CrmProduct product = null;
		try {
			product = db.findFirst(Selector.from(CrmProduct.class).where(
					"name", "LIKE", "%" + productName + "%"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return product;
	}

	/**
	 * 根据名称分页查询客户; totalPage[0] receives the number of pages (at least 1)
	 */
	public List<Customer> getCrmCustomer(int page, int pageCount, String name,
										 int[] totalPage) {
		List<Customer> customer_list = null;
		try {
			// The same name filter is used for the count and the page, so the page total agrees
			// with the rows fetched.
			Long totalCount = db.count(Selector.from(Customer.class).where(
					"name", "LIKE", "%" + name + "%"));
			// Ceiling division with a floor of 1: 25 rows with pageCount 10 give (24/10)+1 = 3,
			// and 0 rows give (-1/10)+1 = 1 because integer division truncates toward zero. A
			// pageCount of 0 throws, which is caught, leaving totalPage[0] unchanged and the
			// result null.
			totalPage[0] = (int) ((totalCount - 1) / pageCount + 1);

			// 分页查询
			customer_list = db.findAll(Selector.from(Customer.class).where(
					"name", "LIKE", "%" + name + "%").limit(pageCount).offset(
					(page - 1) * pageCount));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return customer_list;
	}

	/**
	 * 获取直供客户
	 */
	public List<Customer> getCrmCustomer() {
		List<Customer> customer_list = null;
		try {
			// Only customers whose crm_cus_manage_attr equals this literal value are returned,
			// which are the direct-supply customers of the doc comment.
			customer_list = db.findAll(Selector.from(Customer.class).where(
					"crm_cus_manage_attr", "=", "直供"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return customer_list;
	}

	/**
	 * 根据编号获取客户
	 */
	public Customer getCrmCustomerByCode(String customerCode) {
		Customer customer = null;
		try {
			// Exact match on code; getCrmCustomerByName below is exact too, unlike the paged
			// search, which matches any name containing the text.
			customer = db.findFirst(Selector.from(Customer.class).where("code",
					"=", customerCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return customer;
	}

	public Customer getCrmCustomerByName(String name) {
		Customer customer = null;
		try {
			customer = db.findFirst(Selector.from(Customer.class).where("name",
					"=", name));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return customer;
	}

	/**
	 * 获取单位换算规则
	 */
	public CrmUnitConversionGroup getCrmUnitConversionGroup(
			String crm_unit_conversion_group_id, String main_unit_name) {
		CrmUnitConversionGroup crmUnitConversionGroup = null;
		try {
			// Both the group id and the main unit name must match, and the first such row is
			// returned.
			crmUnitConversionGroup = db
					.findFirst(Selector.from(CrmUnitConversionGroup.class)
							.where("id", "=", crm_unit_conversion_group_id)
							.and("main_unit_name", "=", main_unit_name));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crmUnitConversionGroup;
	}

	public CrmPriceList getCrmPriceListItem(String organ_id) {
		CrmPriceList crmPriceList = null;
		try {
			crmPriceList = db.findFirst(Selector.from(CrmPriceList.class)
					.where("organ_id", "=", organ_id));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crmPriceList;
	}


	/**
	 * 保存或修改订单
	 */
	public void saveOrUpdateForecastOrder(ForecastOrder forecastOrder) {
		try {
			// Failures are only printed, so the caller gets no sign that the order was not stored.
			db.saveOrUpdate(forecastOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据guid删除订单
	 */
	public void deleteForecastOrderByGuid(String guid) {
		try {
			// Deletes every ForecastOrder row whose guid matches, not just the first.
			db.delete(ForecastOrder.class, WhereBuilder.b("guid", "=", guid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从数据表中获取订单
	 */
	public ForecastOrder getForecastOrderById(String guid) {
		ForecastOrder forecastOrder = null;
		try {
			forecastOrder = db.findFirst(Selector.from(ForecastOrder.class)
					.where("guid", "=", guid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return forecastOrder;
	}

	/**
	 * 获取本地预测列表
	 */
	public ArrayList<PreOrder> getLocalPreOrder() {
		ArrayList<PreOrder> orders = new ArrayList<PreOrder>();
		try {
			// Sorted on orderDate with the descending flag set, and that order carries into the
			// result because rows are copied in sequence.
			List<ForecastOrder> localOrders = db.findAll(Selector.from(ForecastOrder.class).orderBy("orderDate", true));
			for (ForecastOrder localOrder : localOrders) {
				// The per-row try lets one bad row be skipped without losing the rest of the list.
				try {
					PreOrder order = new PreOrder();
					order.setComments(localOrder.getComments());
					order.setDeliveryFactoryName(localOrder.getDeliveryFactoryName());
					order.setLineItemNetQtyTotalSum(localOrder.getLineItemNetQtyTotalSum());
					order.setnHComfirmWeightSum(localOrder.getnHComfirmWeightSum());
					order.setAccount(localOrder.getAccount());
					// Keeps the first 10 characters, the date part of a "yyyy-MM-dd HH:mm:ss"
					// value; a null or empty date becomes "", and a non-empty value shorter than
					// 10 characters throws, which drops that row.
					order.setOrderDate(TextUtils.isEmpty(localOrder
							.getOrderDate()) ? "" : localOrder.getOrderDate()
							.substring(0, 10));
					order.setStatus(localOrder.getStatus());
					order.setSalesMan(localOrder.getSalesMan());
					order.setForecastSource(localOrder.getForecastSource());
					order.setAccountId(localOrder.getAccountId());
					order.setGuid(localOrder.getGuid());
					order.setForecastLocalId(localOrder.getForecastLocalId());
					order.setForecastOrderId(localOrder.getForecastOrderId());
					orders.add(order);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orders;
	}

	/**
	 * Filters local forecast orders by a date range plus either accountID or an account-name
	 * keyword, and narrows them further by a comma-separated list of organization codes.
	 */
	public ArrayList<PreOrder> getLocalPreOrder(String accountID,
												String keyword, String beginTime, String endTime, String code) {

		ArrayList<PreOrder> orders = new ArrayList<PreOrder>();
		// A second DAO over the same context, used only to look up the current department.
		OrderDAO oda = new OrderDAO(context);
		try {
			List<ForecastOrder> localOrders = new ArrayList<ForecastOrder>();
			// With an accountID the code list is optional; without one it is required, since a
			// null code makes split throw and the method returns an empty list.
			if (accountID != null) {
				if (code != null) {
					String[] arrCode = code.split(",");
					for (String s : arrCode) {
						// Codes that have no Organization row make getName return null and are
						// skipped.
						String name = getName(s);
						if (name == null) {
							continue;
						}
						// Looked up again for every code; when the code names the current
						// account's department, the salesman filter is dropped so all orders in
						// the range are returned.
						Organization department = oda.getDepartment();
						List<ForecastOrder> forecastOrders = null;
						if (department != null && name.equals(department.getName())) {
							// endTime gets " 23:59:59" appended so that, in the text comparison,
							// any time on the end date still compares as <= the bound.
							forecastOrders = db.findAll(Selector.from(
									ForecastOrder.class).where("accountID", "=",
									accountID).and("orderDate", ">=", beginTime)
									.and("orderDate", "<=",
											endTime + " 23:59:59")
									.orderBy("orderDate", true));
						} else {
							forecastOrders = db.findAll(Selector.from(
									ForecastOrder.class).where("accountID", "=",
									accountID).and("salesMan", "=", name)
									.and("orderDate", ">=", beginTime)
									.and("orderDate", "<=",
											endTime + " 23:59:59")
									.orderBy("orderDate", true));
						}
						// Results are appended per code, so an order matched by both the
						// department code and a salesman code appears twice, and the combined list
						// is only sorted within each code's block.
						localOrders.addAll(forecastOrders);
					}
				} else {
					List<ForecastOrder> forecastOrders = db.findAll(Selector
							.from(ForecastOrder.class).where("accountID", "=",
									accountID).and("orderDate", ">=", beginTime)
							.and("orderDate", "<=", endTime + " 23:59:59")
							.orderBy("orderDate", true));
					localOrders.addAll(forecastOrders);
				}
			} else {
				// Without an accountID, orders match when their account contains keyword; a null
				// keyword becomes the pattern %null%.
				String[] arrCode = code.split(",");
				for (String s : arrCode) {
					String name = getName(s);
					if (name == null) {
						continue;
					}
					Organization department = oda.getDepartment();
					List<ForecastOrder> forecastOrders = null;
					if (department != null && name.equals(department.getName())) {
						forecastOrders = db.findAll(Selector.from(
								ForecastOrder.class).where("account", "LIKE",
								"%" + keyword + "%")
								.and("orderDate", ">=", beginTime)
								.and("orderDate", "<=", endTime + " 23:59:59")
								.orderBy("orderDate", true));
					} else {
						forecastOrders = db.findAll(Selector
								.from(ForecastOrder.class)
								.where("account", "LIKE", "%" + keyword + "%")
								.and("salesMan", "=", name)
								.and("orderDate", ">=", beginTime)
								.and("orderDate", "<=", endTime + " 23:59:59")
								.orderBy("orderDate", true));
					}
					localOrders.addAll(forecastOrders);
				}
			}
			// Same field copy as the no-argument overload, including the 10-character date cut.
			for (ForecastOrder localOrder : localOrders) {
				try {
					PreOrder order = new PreOrder();
					order.setComments(localOrder.getComments());
					order.setDeliveryFactoryName(localOrder
							.getDeliveryFactoryName());
					order.setLineItemNetQtyTotalSum(localOrder
							.getLineItemNetQtyTotalSum());
					order.setnHComfirmWeightSum(localOrder
							.getnHComfirmWeightSum());
					order.setAccount(localOrder.getAccount());
					order.setOrderDate(TextUtils.isEmpty(localOrder
							.getOrderDate()) ? "" : localOrder.getOrderDate()
							.substring(0, 10));
					order.setStatus(localOrder.getStatus());
					order.setSalesMan(localOrder.getSalesMan());
					order.setForecastSource(localOrder.getForecastSource());
					order.setAccountId(localOrder.getAccountId());
					order.setGuid(localOrder.getGuid());
					order.setForecastLocalId(localOrder.getForecastLocalId());
					order.setForecastOrderId(localOrder.getForecastOrderId());
					orders.add(order);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orders;
	}

	/**
	 * 获取历史记录
	 */
	public List<SearchKeyword> getHistoryInput(String context) {
		List<SearchKeyword> histroyInputs = null;
		try {
			// Ordered on inputTime with the descending flag set.
			histroyInputs = db.findAll(Selector.from(SearchKeyword.class)
					.where("context", "=", context)
					.orderBy("inputTime", true));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return histroyInputs;
	}

	/**
	 * 保存或更新历史记录关键字
	 */
	public void saveOrUpdateHistoryKeyword(SearchKeyword inputKeyword) {
		try {
			// History entries are kept unique per pair of context and keywordId.
			SearchKeyword historyKeyword = db.findFirst(Selector.from(
					SearchKeyword.class)
					.where("context", "=", inputKeyword.getContext())
					.and("keywordId", "=", inputKeyword.getKeywordId()));
			if (historyKeyword != null) {
				// An existing entry keeps its stored fields and only takes the new input time,
				// which moves it within getHistoryInput's inputTime order.
				historyKeyword.setInputTime(inputKeyword.getInputTime());
			} else {
				historyKeyword = inputKeyword;
			}
			db.saveOrUpdate(historyKeyword);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Organization getDepartment() {
		Organization organ = null;
		try {
			// Two-step lookup: first the Organization whose deviceId equals the stored account,
			// then that row's parent by code. If the first row is missing, organization is null,
			// the dereference throws and null is returned.
			String account = AccoutData.getInstance(context).getAccount();
			Organization organization = db.findFirst(Selector.from(Organization.class).where("deviceId", "=", account));
			organ = db.findFirst(Selector.from(Organization.class).where("code", "=", organization.getParentCode()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return organ;
	}

	public List<Organization> getEmployees() {
		List<Organization> organList = null;
		try {
			// Children of the department; a null department throws inside the try, and the method
			// returns null.
			Organization organ = getDepartment();
			organList = db.findAll(Selector.from(Organization.class).where("parentCode", "=", organ.getCode()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return organList;
	}

	public Organization getSalesman() {
		Organization organ = null;
		try {
			String account = AccoutData.getInstance(context).getAccount();
			// The single first step of getDepartment: the account's own Organization row, not its
			// parent.
			organ = db.findFirst(Selector.from(Organization.class).where("deviceId", "=", account));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return organ;
	}

	public boolean getEmployees(String code){
		List<Organization> org_list = null;
		try {
			org_list = db.findAll(Selector.from(Organization.class).where("parentCode","=",code));
		}catch (Exception e) {
			e.printStackTrace();
		}

		// True only when the query succeeded and found at least one child, so a failed query
		// yields false.
		return org_list != null && org_list.size() > 0;
	}

	public List<Organization> getEmployeesOther(String code){
		List<Organization> org_list = null;
		try {
			org_list = db.findAll(Selector.from(Organization.class).where("parentCode","=",code));
		}catch (Exception e) {
			e.printStackTrace();
		}

		return org_list;
	}

	public String getName(String code){
		String name = null;
		try {
			// When no row has this code the null dereference is caught and null is returned;
			// getLocalPreOrder relies on that null to skip unknown codes.
			Organization org = db.findFirst(Selector.from(Organization.class).where("code","=",code));
			name = org.getName();
		}catch (Exception e){
			e.printStackTrace();
		}
		return name;
	}
}
