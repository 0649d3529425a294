/*
 * Binds a list of pre-order records to list rows, reusing row views through a view holder and
 * passing each tap back to a host callback by row position. The constructor decides once whether
 * this is the salesman variant by comparing MetaDataUtils.getAPPVersion with a fixed package-style
 * string. In that variant it also loads the salesman's organization and primary position id for
 * later ownership checks, and it measures the screen diagonal to decide whether long factory names
 * are shortened. For each row, getView fills the texts and derives a display status from the
 * order's ids, stored status, source and the app variant. It writes that status back into the
 * order, then uses it to choose which action buttons appear.
 */
package com.norrero.orderlistlib.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.Organization;
import com.norrero.orderlistlib.been.PreOrder;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.MetaDataUtils;
import com.norrero.orderlistlib.util.NumberUtils;
import com.norrero.orderlistlib.util.OrderSource;
import com.norrero.orderlistlib.util.OrderStatus;

import java.util.List;

/**
 * 预订单适配器
 */
public class PreOrderAdapter extends BaseAdapter {

    /**
     * Held as an Activity because it is both the inflation context for rows and the source of the
     * window service used in the constructor.
     */
    private Activity context;
    /**
     * 数据列表
     */
    private List<PreOrder> list;
    /**
     * 是否业务员版本
     */
    private boolean isSaleManVersion;
    /**
     * Created only in the salesman variant and only read in the constructor, to fetch the
     * salesman's organization.
     */
    private OrderDAO orderDAO;
    /**
     * Stays null outside the salesman variant. It is also null when getSalesman returns nothing,
     * and the subordinate-order check tests for null before use.
     */
    private Organization organization;
    /**
     * The current account's primary position id. A row counts as a subordinate's order when the
     * order's own position id is non-empty and differs from this one.
     */
    private String primaryPositionId;
    /**
     * 客户是否可点击
     */
    private boolean customerClickable = true;
    /**
     * Optional listener. Every click handler checks it for null, so rows stay inert until
     * setAdapterOperation is called.
     */
    private AdapterOperation adapterOperation;
    /**
     * True when the screen diagonal is at least 6 inches. On such screens delivery factory names
     * are shown in full instead of being cut to 10 characters.
     */
    private boolean isPad = false;

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it appear after
     * notifyDataSetChanged. getCount tolerates a null list, but getItem and getView do not.
     */
    public PreOrderAdapter(Activity context, List<PreOrder> list, boolean customerClickable) {
        this.context = context;
        this.list = list;
        this.customerClickable = customerClickable;
        // Chooses the variant by an exact string match, so any other value from getAPPVersion
        // gives the non-salesman behaviour. A null result would throw here.
        this.isSaleManVersion = MetaDataUtils.getAPPVersion(context).equals("cn.talnodex.fuda.salemap");
        // Only the salesman variant needs the organization and position id. The non-salesman
        // branch overrides the customerClickable argument, so customer-name taps are always off
        // there.
        if (isSaleManVersion) {
            orderDAO = new OrderDAO(context);
            organization = orderDAO.getSalesman();
            primaryPositionId = AccoutData.getInstance(context).getPrimary_position_id();
        }else{
            /*非业务员,屏蔽客户跳转*/
            this.customerClickable = false;
        }

        // Computes the physical diagonal as the pixel diagonal divided by 160 × density, which
        // approximates the screen's dots per inch.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        // Example: 1080×1920 at density 3 gives sqrt(1166400 + 3686400) ≈ 2202.9 px, and 2202.9 /
        // 480 ≈ 4.6 inches, so not a pad. 1200×1920 at density 1.5 gives ≈ 2264.1 / 240 ≈ 9.4
        // inches, so it is a pad.
        double screenInches = Math.sqrt(x + y) / (160 * dm.density);// 屏幕尺寸
        if (screenInches >= 6.0) {
            isPad = true;
        }
    }

    /**
     * Can be set or replaced at any time. Click handlers read the field when the click happens,
     * not when the row was bound.
     */
    public void setAdapterOperation(AdapterOperation adapterOperation) {
        this.adapterOperation = adapterOperation;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the PreOrder itself. Callbacks only receive a position, so hosts can use this to
        // get the order back.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list is reordered or
        // changed.
        return position;
    }

    /**
     * Binds one row. It creates or reuses the row view, fills the texts, works out the display
     * status, sets button visibility from that status, and re-attaches click handlers for this
     * position. Every visibility and text is set on each call because a reused view still carries
     * the previous row's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Taken from the list directly, so position must be within the list's range.
        final PreOrder order = list.get(position);
        ViewHolder viewHolder;
        // Inflates and looks up the child views only for a new row. Reused rows get their holder
        // back from the view tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_pre_order, null);

            viewHolder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.bill = (TextView) convertView.findViewById(R.id.bill);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.compony = (TextView) convertView.findViewById(R.id.compony);
            viewHolder.tv_cong = (TextView) convertView.findViewById(R.id.tv_cong);
            viewHolder.tv_fahuo = (TextView) convertView.findViewById(R.id.tv_fahuo);
            viewHolder.money = (TextView) convertView.findViewById(R.id.money);
            viewHolder.weight = (TextView) convertView.findViewById(R.id.weight);
            viewHolder.tv_refuse = (TextView) convertView.findViewById(R.id.tv_refuse);
            viewHolder.tv_withdraw = (TextView) convertView.findViewById(R.id.tv_withdraw);
            viewHolder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            viewHolder.tv_check_progress = (TextView) convertView.findViewById(R.id.tv_check_progress);
            viewHolder.tv_reorder = (TextView) convertView.findViewById(R.id.tv_reorder);
            viewHolder.tv_confirm = (TextView) convertView.findViewById(R.id.tv_confirm);
            viewHolder.ll_btns = (LinearLayout) convertView.findViewById(R.id.ll_btns);
            viewHolder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // When names are not clickable, the side icons are removed and the view is disabled. When
        // they are clickable, only clickable/enabled are set again and the icons are not put back.
        if (!customerClickable) {
            viewHolder.name.setCompoundDrawables(null, null, null, null);
            viewHolder.name.setClickable(false);
            viewHolder.name.setEnabled(false);
        } else {
            viewHolder.name.setClickable(true);
            viewHolder.name.setEnabled(true);
        }
        // An empty account name hides the name view altogether, so no blank line is left in the
        // row.
        viewHolder.name.setText(order.getAccount());
        if (TextUtils.isEmpty(order.getAccount())) {
            viewHolder.name.setVisibility(View.GONE);
        } else {
            viewHolder.name.setVisibility(View.VISIBLE);
        }
        // An order with no number yet shows the fixed placeholder text instead.
        viewHolder.bill.setText(TextUtils.isEmpty(order.getOrderNumber()) ? "未生成" : order.getOrderNumber());

        if (!TextUtils.isEmpty(order.getOrderDate())) {
            // The first 10 characters are kept, so the date string is expected to be at least that
            // long. An empty date clears the text.
            viewHolder.date.setText(order.getOrderDate().substring(0, 10));
        } else {
            viewHolder.date.setText("");
        }

        // With no delivery factory, the two connecting labels are hidden and a placeholder message
        // takes the factory slot.
        if (TextUtils.isEmpty(order.getDeliveryFactoryName())) {
            viewHolder.tv_cong.setVisibility(View.GONE);
            viewHolder.tv_fahuo.setVisibility(View.GONE);
            viewHolder.compony.setText("未选择发货工厂");
        } else {
            viewHolder.tv_cong.setVisibility(View.VISIBLE);
            viewHolder.tv_fahuo.setVisibility(View.VISIBLE);
            // Names longer than 10 characters are cut on phone-sized screens only. Example: a
            // 12-character name shows its first 10 characters followed by "...".
            if (order.getDeliveryFactoryName().length() > 10 && !isPad) {
                viewHolder.compony.setText(order.getDeliveryFactoryName().substring(0, 10) + "...");
            } else {
                viewHolder.compony.setText(order.getDeliveryFactoryName());
            }
        }

        // The label and unit are always shown. An empty weight yields the label followed directly
        // by "KG", otherwise the value is passed through NumberUtils.round.
        viewHolder.weight.setText("总重: " + (TextUtils.isEmpty(order.getnHComfirmWeightSum()) ? "" : NumberUtils.round(order.getnHComfirmWeightSum())) + "KG");
        // An empty amount shows blank text. A non-empty one is rounded by NumberUtils.round before
        // display.
        viewHolder.money.setText(TextUtils.isEmpty(order.getLineItemNetQtyTotalSum()) ? "" : NumberUtils.round(order.getLineItemNetQtyTotalSum()));

        // Set only in the salesman variant, and later hides every action button for the row.
        boolean isSubordinateOrder = false;
        if (isSaleManVersion) {
            // A row is a subordinate's order when the salesman is an owner (isOwner == 1), both
            // position ids are non-empty, and they differ. Example: own id "P1" and order id "P2"
            // mark the row and label it with the order's salesman name. This check wins over the
            // customer-source label.
            if (organization != null && organization.getIsOwner() == 1 && !TextUtils.isEmpty(order.getPrimaryPositionId()) && !TextUtils.isEmpty(primaryPositionId) && !order.getPrimaryPositionId().equals(primaryPositionId)) {
                isSubordinateOrder = true;
                viewHolder.tv_source.setText(order.getSalesMan() + "下单");
                viewHolder.tv_source.setVisibility(View.VISIBLE);
            } else if (OrderSource.SOURCE_CUSTOMER.equals(order.getForecastSource())) {
                viewHolder.tv_source.setText("客户下单");
                viewHolder.tv_source.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_source.setVisibility(View.GONE);
            }
        } else {
            // Outside the salesman variant, only customer-sourced orders get a source label, and
            // its wording differs from the salesman variant's.
            if (OrderSource.SOURCE_CUSTOMER.equals(order.getForecastSource())) {
                viewHolder.tv_source.setText("自主下单");
                viewHolder.tv_source.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_source.setVisibility(View.GONE);
            }
        }


        // The display status comes from the order's stored status, except for orders with neither
        // a server id nor a guid.
        String status = "";
        // Such orders show an empty status when they also lack a local id. With a local id,
        // submitted and refused statuses are reworded from the viewer's side, and any other status
        // is shown unchanged.
        if (TextUtils.isEmpty(order.getForecastOrderId()) && TextUtils.isEmpty(order.getGuid())) {
            if (TextUtils.isEmpty(order.getForecastLocalId())) {
                status = "";
            } else {// 未成功上传到服务器的订单并且本地数据库有保存
                // Salesman view: for submitted orders, customer-sourced ones wait on the salesman
                // and others wait on the customer. For refused orders, the wording says whether
                // the salesman or the customer refused.
                if (isSaleManVersion) {
                    if (OrderStatus.SUBMITTED.equals(order.getStatus())) {// 已提交
                        if (OrderSource.SOURCE_CUSTOMER.equals(order.getForecastSource())) {
                            status = "待我确认";
                        } else {
                            status = "待客户确认";
                        }
                    } else if (OrderStatus.REFUSED.equals(order.getStatus())) {// 已拒绝
                        if (OrderSource.SOURCE_CUSTOMER.equals(order.getForecastSource())) {
                            status = "我已驳回";
                        } else {
                            status = "客户驳回";
                        }
                    } else if (OrderStatus.CANCELED.equals(order.getStatus())) {
                        status = order.getStatus();
                    } else {
                        status = order.getStatus();
                    }
                } else {
                    // Customer view, the mirror image: customer-sourced orders wait on or were
                    // refused by the salesman, and the rest wait on or were refused by the
                    // customer.
                    if (OrderStatus.SUBMITTED.equals(order.getStatus())) {// 已提交
                        if (OrderSource.SOURCE_CUSTOMER.equals(order.getForecastSource())) {
                            status = "待业务员确认";
                        } else {
                            status = "待我确认";
                        }
                    } else if (OrderStatus.REFUSED.equals(order.getStatus())) {// 已拒绝
                        if (OrderSource.SOURCE_CUSTOMER.equals(order.getForecastSource())) {
                            status = "业务员驳回";
                        } else {
                            status = "我已驳回";
                        }
                    } else if (OrderStatus.CANCELED.equals(order.getStatus())) {
                        status = order.getStatus();
                    } else {
                        status = order.getStatus();
                    }
                }
            }
        } else {
            // Any order with a server id or guid shows its stored status as is.
            status = order.getStatus();
        }
        // After display, the derived label replaces the order's stored status in the list item.
        // Anything that reads getStatus later, including the next bind of this same order, sees
        // the label and not the original value.
        viewHolder.status.setText(status);

        // 将显示的状态写回bean
        order.setStatus(status);

        /* 不同的状态显示不同的按钮
         * 新建：业务员可以编辑、删除；非业务员仅客户自主下单且有订单id时可以编辑、删除，否则没有按钮
         * 已提交：业务员可以撤回、取消；非业务员没有按钮
         * 已拒绝：业务员可以编辑、取消；非业务员没有按钮
         * 已取消：可以重下；业务员查看客户下的本地单、非业务员查看业务员下的单时没有按钮
         * 已完成：可以查进度；业务员都可以重下，非业务员仅客户下的单可以重下
         * 已批准：没有按钮
         * 客户驳回、业务员驳回：可以编辑、取消
         * 待客户确认：可以取消
         * 待业务员确认：可以撤回
         * 待我确认：可以驳回；业务员还可以编辑，非业务员还可以确认
         * 我已驳回：没有按钮
         * 状态为空：没有按钮
         * */

        viewHolder.ll_btns.setVisibility(View.VISIBLE);
        // The branches below match the display status against fixed labels. Each branch sets every
        // button it covers explicitly, since a reused row may have any button shown. The whole
        // button row is made visible first for the same reason.
        if (status.equals("新建")) {
            viewHolder.tv_refuse.setVisibility(View.GONE);
            viewHolder.tv_withdraw.setVisibility(View.GONE);
            viewHolder.tv_cancel.setVisibility(View.GONE);
            viewHolder.tv_check_progress.setVisibility(View.GONE);
            viewHolder.tv_reorder.setVisibility(View.GONE);
            viewHolder.tv_confirm.setVisibility(View.GONE);

            if (isSaleManVersion) {
                viewHolder.tv_edit.setVisibility(View.VISIBLE);
                viewHolder.tv_delete.setVisibility(View.VISIBLE);
            } else {//判断是否客户下单，需要本地状态为新建及有订单id，便是自主下单
                // Outside the salesman variant, a new order can only be edited or deleted when it
                // is customer-sourced and already has a guid. Otherwise the whole button row is
                // hidden.
                if (OrderSource.SOURCE_CUSTOMER.equals(order.getForecastSource()) && !TextUtils.isEmpty(order.getGuid())) {
                    viewHolder.tv_edit.setVisibility(View.VISIBLE);
                    viewHolder.tv_delete.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ll_btns.setVisibility(View.GONE);
                }
            }
        } else if (status.equals("已提交")) {
            viewHolder.tv_refuse.setVisibility(View.GONE);
            viewHolder.tv_edit.setVisibility(View.GONE);
            viewHolder.tv_delete.setVisibility(View.GONE);
            viewHolder.tv_check_progress.setVisibility(View.GONE);
            viewHolder.tv_reorder.setVisibility(View.GONE);
            viewHolder.tv_confirm.setVisibility(View.GONE);

            // Only the salesman variant can withdraw or cancel a submitted order. In the other
            // variant the button row is hidden.
            if (isSaleManVersion) {
                viewHolder.tv_cancel.setVisibility(View.VISIBLE);
                viewHolder.tv_withdraw.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_cancel.setVisibility(View.GONE);
                viewHolder.tv_withdraw.setVisibility(View.GONE);
                viewHolder.ll_btns.setVisibility(View.GONE);
            }
        } else if (status.equals("已拒绝")) {
            viewHolder.tv_refuse.setVisibility(View.GONE);
            viewHolder.tv_withdraw.setVisibility(View.GONE);
            viewHolder.tv_delete.setVisibility(View.GONE);
            viewHolder.tv_check_progress.setVisibility(View.GONE);
            viewHolder.tv_reorder.setVisibility(View.GONE);
            viewHolder.tv_confirm.setVisibility(View.GONE);

            // Only the salesman variant can cancel or edit a refused order. In the other variant
            // the button row is hidden.
            if (isSaleManVersion) {
                viewHolder.tv_cancel.setVisibility(View.VISIBLE);
                viewHolder.tv_edit.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_cancel.setVisibility(View.GONE);
                viewHolder.tv_edit.setVisibility(View.GONE);
                viewHolder.ll_btns.setVisibility(View.GONE);
            }
        } else if (status.equals("已取消")) {
            viewHolder.tv_refuse.setVisibility(View.GONE);
            viewHolder.tv_withdraw.setVisibility(View.GONE);
            viewHolder.tv_edit.setVisibility(View.GONE);
            viewHolder.tv_delete.setVisibility(View.GONE);
            viewHolder.tv_cancel.setVisibility(View.GONE);
            viewHolder.tv_check_progress.setVisibility(View.GONE);
            viewHolder.tv_confirm.setVisibility(View.GONE);
            viewHolder.tv_reorder.setVisibility(View.VISIBLE);
            // Reorder is shown by default for canceled orders, then removed in two cases. In the
            // salesman variant, a customer-sourced order that exists locally loses it. In the
            // other variant, a salesman-sourced order loses it.
            if (isSaleManVersion) {
                if (OrderSource.SOURCE_CUSTOMER.equals(order.getForecastSource()) && !TextUtils.isEmpty(order.getForecastLocalId())) {
                    viewHolder.tv_reorder.setVisibility(View.GONE);
                    viewHolder.ll_btns.setVisibility(View.GONE);
                }
            } else {
                if (OrderSource.SOURCE_SALESMAN.equals(order.getForecastSource())) {
                    viewHolder.tv_reorder.setVisibility(View.GONE);
                    viewHolder.ll_btns.setVisibility(View.GONE);
                }
            }
        } else if (status.equals("已完成")) {
            viewHolder.tv_refuse.setVisibility(View.GONE);
            viewHolder.tv_withdraw.setVisibility(View.GONE);
            viewHolder.tv_edit.setVisibility(View.GONE);
            viewHolder.tv_delete.setVisibility(View.GONE);
            viewHolder.tv_cancel.setVisibility(View.GONE);
            viewHolder.tv_check_progress.setVisibility(View.VISIBLE);
            viewHolder.tv_confirm.setVisibility(View.GONE);
            // Every completed order can show its progress. Reorder is offered to the salesman for
            // every completed order, but to the other variant only for customer-sourced ones.
            if (isSaleManVersion) {
                viewHolder.tv_reorder.setVisibility(View.VISIBLE);
            } else {
                if (OrderSource.SOURCE_CUSTOMER.equals(order.getForecastSource())) {
                    viewHolder.tv_reorder.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_reorder.setVisibility(View.GONE);
                }
            }
        } else if (status.equals("已批准")) {
            // Hiding the container is enough here because the individual buttons are not shown
            // while it is gone.
            viewHolder.ll_btns.setVisibility(View.GONE);
        } else if (status.equals("客户驳回")) {
            viewHolder.tv_refuse.setVisibility(View.GONE);
            viewHolder.tv_withdraw.setVisibility(View.GONE);
            viewHolder.tv_edit.setVisibility(View.VISIBLE);
            viewHolder.tv_delete.setVisibility(View.GONE);
            viewHolder.tv_cancel.setVisibility(View.VISIBLE);
            viewHolder.tv_check_progress.setVisibility(View.GONE);
            viewHolder.tv_reorder.setVisibility(View.GONE);
            viewHolder.tv_confirm.setVisibility(View.GONE);
        } else if (status.equals("待客户确认")) {
            viewHolder.tv_refuse.setVisibility(View.GONE);
            viewHolder.tv_withdraw.setVisibility(View.GONE);
            viewHolder.tv_edit.setVisibility(View.GONE);
            viewHolder.tv_delete.setVisibility(View.GONE);
            viewHolder.tv_cancel.setVisibility(View.VISIBLE);
            viewHolder.tv_check_progress.setVisibility(View.GONE);
            viewHolder.tv_reorder.setVisibility(View.GONE);
            viewHolder.tv_confirm.setVisibility(View.GONE);
        } else if (status.equals("业务员驳回")) {
            viewHolder.tv_refuse.setVisibility(View.GONE);
            viewHolder.tv_withdraw.setVisibility(View.GONE);
            viewHolder.tv_edit.setVisibility(View.VISIBLE);
            viewHolder.tv_delete.setVisibility(View.GONE);
            viewHolder.tv_cancel.setVisibility(View.VISIBLE);
            viewHolder.tv_check_progress.setVisibility(View.GONE);
            viewHolder.tv_reorder.setVisibility(View.GONE);
            viewHolder.tv_confirm.setVisibility(View.GONE);
        } else if (status.equals("待业务员确认")) {
            viewHolder.tv_refuse.setVisibility(View.GONE);
            viewHolder.tv_withdraw.setVisibility(View.VISIBLE);
            viewHolder.tv_edit.setVisibility(View.GONE);
            viewHolder.tv_delete.setVisibility(View.GONE);
            viewHolder.tv_cancel.setVisibility(View.GONE);
            viewHolder.tv_check_progress.setVisibility(View.GONE);
            viewHolder.tv_reorder.setVisibility(View.GONE);
            viewHolder.tv_confirm.setVisibility(View.GONE);
        } else if (status.equals("待我确认")) {
            // Refuse is shown in both variants. The salesman can additionally edit, and the other
            // variant can additionally confirm.
            viewHolder.tv_refuse.setVisibility(View.VISIBLE);
            viewHolder.tv_withdraw.setVisibility(View.GONE);
            viewHolder.tv_delete.setVisibility(View.GONE);
            viewHolder.tv_cancel.setVisibility(View.GONE);
            viewHolder.tv_check_progress.setVisibility(View.GONE);
            viewHolder.tv_reorder.setVisibility(View.GONE);
            if (isSaleManVersion) {//客户下单给我确认的，可编辑
                viewHolder.tv_confirm.setVisibility(View.GONE);
                viewHolder.tv_edit.setVisibility(View.VISIBLE);
            } else {//非业务员订单，可进行确认与驳回
                viewHolder.tv_confirm.setVisibility(View.VISIBLE);
                viewHolder.tv_edit.setVisibility(View.GONE);
            }
        } else if (status.equals("我已驳回")) {
            viewHolder.tv_refuse.setVisibility(View.GONE);
            viewHolder.tv_withdraw.setVisibility(View.GONE);
            viewHolder.tv_edit.setVisibility(View.GONE);
            viewHolder.tv_delete.setVisibility(View.GONE);
            viewHolder.tv_cancel.setVisibility(View.GONE);
            viewHolder.tv_check_progress.setVisibility(View.GONE);
            viewHolder.tv_reorder.setVisibility(View.GONE);
            viewHolder.tv_confirm.setVisibility(View.GONE);
            viewHolder.ll_btns.setVisibility(View.GONE);
        } else {// 状态为空时不显示任何按钮
            // An empty status hides the button row. A non-empty status that matches none of the
            // labels keeps the row visible and does not change the individual buttons.
            if (TextUtils.isEmpty(status)) {
                viewHolder.ll_btns.setVisibility(View.GONE);
            }
        }

        // Applied after the status branches, so a subordinate's order never shows buttons,
        // whatever its status.
        if (isSaleManVersion && isSubordinateOrder) {
            viewHolder.ll_btns.setVisibility(View.GONE);
        }

        // Handlers are re-attached on every bind because each one captures this call's position. A
        // reused view would otherwise report the row it showed before. Each handler forwards to
        // the listener only when one is set.
        viewHolder.name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onCustomer(position);
                }
            }
        });

        // A tap on the row body reports the row as a whole, separate from the customer-name and
        // button taps.
        viewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemClick(position);
                }
            }
        });

        viewHolder.tv_check_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemCheckProgress(position);
                }
            }
        });

        viewHolder.tv_reorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemReorder(position);
                }
            }
        });

        viewHolder.tv_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemWithdraw(position);
                }
            }
        });

        viewHolder.tv_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemRefuse(position);
                }
            }
        });

        viewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemEdit(position);
                }
            }
        });

        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemDelete(position);
                }
            }
        });

        viewHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemCancel(position);
                }
            }
        });

        viewHolder.tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemConfirm(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the child views of one inflated row. It is stored as the row's tag so reused rows
     * skip the view lookups.
     */
    private class ViewHolder {
        TextView name;
        TextView bill;//单据编号
        TextView date;
        TextView status;
        TextView compony;//发货工厂名称
        TextView tv_cong;
        TextView tv_fahuo;
        TextView money;//金额
        TextView weight;
        TextView tv_refuse;//驳回
        TextView tv_withdraw;//撤回
        TextView tv_edit;//修改
        TextView tv_delete;//删除
        TextView tv_cancel;//取消
        TextView tv_check_progress;
        TextView tv_reorder;
        TextView tv_confirm;//确认
        RelativeLayout rl_content;
        LinearLayout ll_btns;
        TextView tv_source;
    }

    /**
     * Callbacks for the host, one per tappable element in a row. Each receives the adapter
     * position, and the host can resolve it to a PreOrder with getItem.
     */
    public interface AdapterOperation {
        void onItemCheckProgress(int position);

        void onItemClick(int position);

        void onItemReorder(int position);

        void onItemWithdraw(int position);

        void onItemRefuse(int position);

        void onItemEdit(int position);

        void onItemDelete(int position);

        void onItemCancel(int position);

        void onItemConfirm(int position);

        /**
         * Fired by taps on the customer name. Those taps only happen when the name view is
         * enabled, which is never the case outside the salesman variant.
         */
        void onCustomer(int position);
    }

}
