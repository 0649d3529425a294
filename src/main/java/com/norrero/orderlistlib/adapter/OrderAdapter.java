/*
 * Binds a list of Order objects to list rows and reuses each row's views through a ViewHolder kept
 * in the view's tag. The constructor checks the app version string once. Only for the salesman
 * version does it load the salesman Organization through OrderDAO; for every other version it
 * forces customerClickable to false. getView uses those fields to decide whether to show the
 * source label and whether the customer name is clickable. It then sends a tap on the name to
 * CustomManagerActivity and a tap on the row body to OrderDetailActivity.
 */
package com.norrero.orderlistlib.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.activity.CustomManagerActivity;
import com.norrero.orderlistlib.activity.OrderDetailActivity;
import com.norrero.orderlistlib.been.Order;
import com.norrero.orderlistlib.been.Organization;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.MetaDataUtils;
import com.norrero.orderlistlib.util.NumberUtils;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private Activity context;
    private List<Order> list;
    private OrderDAO orderDAO;
    private Organization organization;
    private String primaryPositionId;
    private boolean isSaleManVersion;
    /**
     * Starts as true, but the constructor always overwrites it. In non-salesman versions it ends
     * up false whatever argument is passed.
     */
    private boolean customerClickable = true;

    public OrderAdapter(Activity context, List<Order> list, boolean customerClickable) {
        this.context = context;
        this.list = list;
        // This is an exact string match. Any other version value takes the non-salesman path,
        // which skips the DAO lookup and leaves organization null.
        isSaleManVersion = MetaDataUtils.getAPPVersion(context).equals("cn.talnodex.fuda.salemap");
        this.customerClickable = customerClickable;
        if (isSaleManVersion) {
            orderDAO = new OrderDAO(context);
            organization = orderDAO.getSalesman();
            primaryPositionId = AccoutData.getInstance(context).getPrimary_position_id();
        } else {
            // Outside the salesman version the name is never clickable, so getView's
            // customerClickable branch only matters in that version.
            this.customerClickable = false;
        }
    }

    /**
     * Passing null is allowed: getCount then reports zero rows and the list empties on redraw.
     */
    public void setList(List<Order> listData) {
        list = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields no rows, so getView is never called against it.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it is not stable across setList calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        Order order = list.get(position);
        // Views are looked up only when a row is first inflated. Recycled rows reuse the holder
        // from the tag, so every field below must be reset on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_order, null);

            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            viewHolder.bill = (TextView) convertView.findViewById(R.id.bill);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.compony = (TextView) convertView.findViewById(R.id.compony);
            viewHolder.money = (TextView) convertView.findViewById(R.id.money);
            viewHolder.weight = (TextView) convertView.findViewById(R.id.weight);
            viewHolder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The source label appears only if all of these hold: salesman version, organization
        // loaded, owner flag equal to 1, both names non-empty, and the names differ. For example,
        // an owner with name "A" viewing an order whose salesman is "B" sees "B" plus the suffix;
        // if the salesman is also "A" the label is hidden.
        if (isSaleManVersion && organization != null && organization.getIsOwner() == 1
                && !TextUtils.isEmpty(order.getSalesMan()) && !TextUtils.isEmpty(organization.getName())
                    && !order.getSalesMan().equals(organization.getName())) {
            viewHolder.tv_source.setText(order.getSalesMan() + "下单");
            viewHolder.tv_source.setVisibility(View.VISIBLE);
        } else {
            // GONE must be set explicitly because a recycled row may still show a label from an
            // earlier order.
            viewHolder.tv_source.setVisibility(View.GONE);
        }

        // Each branch sets clickable and enabled explicitly, because a recycled row keeps the
        // state from its previous bind.
        if (!isSaleManVersion) {
            viewHolder.name.setCompoundDrawables(null, null, null, null);
            viewHolder.name.setClickable(false);
            viewHolder.name.setEnabled(false);
        } else if(customerClickable){
            viewHolder.name.setClickable(true);
            viewHolder.name.setEnabled(true);
        } else {
            viewHolder.name.setCompoundDrawables(null, null, null, null);
            viewHolder.name.setClickable(false);
            viewHolder.name.setEnabled(false);
        }
        viewHolder.name.setText(order.getAccount());
        // Ellipsizing at the start keeps the end of a long order number visible.
        viewHolder.bill.setEllipsize(TextUtils.TruncateAt.START);
        viewHolder.bill.setText(order.getOrderNumber());
        viewHolder.status.setText(order.getStatus());
        viewHolder.date.setText(order.getOrderDate());
        viewHolder.compony.setText(order.getDeliveryFactoryName());
        viewHolder.money.setText(NumberUtils.round(order.getLineItemNetQtyTotalSum()));
        // The value is lowercased so that a trailing "KG" or "kg" is cut at its first "kg". For
        // example, "12.5KG" becomes "12.5kg", then "12.5", and is then rounded and shown with the
        // fixed prefix and a "KG" suffix.
        String weight = order.getnHComfirmWeightSum().toLowerCase();
        if (!TextUtils.isEmpty(weight) && weight.endsWith("kg")) {
            weight = weight.substring(0, weight.indexOf("kg"));
        }
        viewHolder.weight.setText("总重: " + NumberUtils.round(weight) + "KG");
        // The listener re-reads list at click time with the captured position, so it sees whatever
        // list setList installed most recently.
        viewHolder.name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CustomManagerActivity.class);
                intent.putExtra("accountID", list.get(position).getAccountId());
                intent.putExtra("account", list.get(position).getAccount());
                context.startActivity(intent);
            }
        });
        viewHolder.rl_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Order order = list.get(position);
                Intent it = new Intent(context, OrderDetailActivity.class);
                Bundle bd = new Bundle();
                // The order id travels as a Serializable under the "orderId" key of a Bundle.
                bd.putSerializable("orderId", order.getOrderId());
                it.putExtras(bd);
                context.startActivity(it);
            }
        });

        return convertView;
    }

    final static class ViewHolder {
        RelativeLayout rl_content;
        TextView name;
        TextView tv_source;
        TextView bill;
        TextView status;
        TextView date;
        TextView compony;
        TextView money;
        TextView weight;
    }
}
