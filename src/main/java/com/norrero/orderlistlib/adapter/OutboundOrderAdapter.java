/*
 * Binds OutboundOrder objects to list rows using a ViewHolder stored in each view's tag. The
 * constructor sets the salesman flag, the organization and the clickability the same way for every
 * row. It also measures the screen once to mark small devices, whose order numbers are shortened.
 * Taps on the customer name and on the row body are not handled here; they are forwarded by
 * position to an optional AdapterOperation.
 */
package com.norrero.orderlistlib.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.Organization;
import com.norrero.orderlistlib.been.OutboundOrder;
import com.norrero.orderlistlib.dao.OrderDAO;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.MetaDataUtils;

import java.util.List;

public class OutboundOrderAdapter extends BaseAdapter {

    private Activity context;
    private List<OutboundOrder> list;
    private AdapterOperation adapterOperation;
    private boolean isSaleManVersion;
    private OrderDAO orderDAO;
    private Organization organization;
    /**
     * Starts as true, but the constructor always overwrites it, and non-salesman versions force it
     * to false.
     */
    private boolean customerClickable = true;
    /**
     * Set once in the constructor and never changed afterwards. It stays false if measuring the
     * display fails.
     */
    private boolean smallDevice;
    private String primaryPositionId;

    public OutboundOrderAdapter(Activity context, List<OutboundOrder> list, boolean customerClickable) {
        this.context = context;
        this.list = list;
        isSaleManVersion = MetaDataUtils.getAPPVersion(context).equals("cn.talnodex.fuda.salemap");
        this.customerClickable = customerClickable;
        if (isSaleManVersion) {
            orderDAO = new OrderDAO(context);
            organization = orderDAO.getSalesman();
            primaryPositionId = AccoutData.getInstance(context).getPrimary_position_id();
        } else {
            this.customerClickable = false;
        }

        // The diagonal in inches is the pixel diagonal divided by 160 times the density. For
        // example, 720×1280 at density 2 gives sqrt(518400 + 1638400) ≈ 1468.6 pixels, divided by
        // 320 ≈ 4.59 inches, which is above 4.2, so the device is not small.
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            double x = Math.pow(dm.widthPixels, 2);
            double y = Math.pow(dm.heightPixels, 2);
            double diagonal = Math.sqrt(x + y);
            double screenInches = diagonal / (160.0F * dm.density);
            if (screenInches <= 4.2) {
                smallDevice = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdapterOperation(AdapterOperation adapterOperation) {
        this.adapterOperation = adapterOperation;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView never runs against it.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        OutboundOrder order = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_outbound_order, null);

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

        // The label appears only when every condition holds: salesman version, organization
        // loaded, owner flag equal to 1, both names non-empty and different. The else branch
        // resets visibility for recycled rows.
        if (isSaleManVersion && organization != null && organization.getIsOwner() == 1
                    && !TextUtils.isEmpty(order.getSalesMan()) && !TextUtils.isEmpty(organization.getName())
                && !order.getSalesMan().equals(organization.getName())) {
            viewHolder.tv_source.setText(order.getSalesMan() + "下单");
            viewHolder.tv_source.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_source.setVisibility(View.GONE);
        }

        // Clickable and enabled state is reset on every bind because a recycled row keeps whatever
        // state it had before.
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
        viewHolder.name.setText(order.getAccountName());
        // On small devices the first four characters are replaced with "...". For example,
        // "AB12345678" shows as "...345678". Numbers of four characters or fewer are shown
        // unchanged.
        if(smallDevice && !TextUtils.isEmpty(order.getOrderNum()) && order.getOrderNum().length() > 4) {
            viewHolder.bill.setText("..." + order.getOrderNum().subSequence(4, order.getOrderNum().length()));
        } else {
            viewHolder.bill.setText(order.getOrderNum());
        }
        viewHolder.status.setText(order.getStatus());
        viewHolder.date.setText(order.getSubmitDate());
        viewHolder.compony.setText(order.getDeliveryFactoryName());
        // Price and weight are shown as the strings arrive, without rounding or stripping units.
        viewHolder.money.setText(order.getTotalPrice());
        viewHolder.weight.setText("总重: " + order.getnHTotalShipNum() + "KG");
        // The callback runs only when the name view is enabled, because a disabled view does not
        // perform clicks. In practice that means only the salesman version with customerClickable
        // set.
        viewHolder.name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onCustomer(position);
                }
            }
        });
        viewHolder.rl_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOperation != null) {
                    adapterOperation.onItemClick(position);
                }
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

    /**
     * Lets the host screen open an order or its customer by position, because this adapter starts
     * no activity itself.
     */
    public interface AdapterOperation {
        void onItemClick(int position);

        void onCustomer(int position);
    }
}
