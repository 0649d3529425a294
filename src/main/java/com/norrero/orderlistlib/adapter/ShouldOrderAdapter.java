/*
 * Lists receivable bills in a ListView, one recycled row per ShouldOrder. The constructor fixes
 * two flags once: whether the app version value matches a fixed string, which enables the name
 * field, and whether the screen diagonal is at most 4.2 inches, which shortens bill numbers.
 * getView shows a confirm button when isNeedConfirm is "Y" and the receipt is "N" or empty.
 * Tapping it asks for confirmation, posts a confirmReceipt request on a background thread, and
 * records the bill id so later binds keep showing the row as received.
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
import android.widget.TextView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.been.ShouldOrder;
import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.util.AccoutData;
import com.norrero.orderlistlib.util.DialogUtils;
import com.norrero.orderlistlib.util.MetaDataUtils;
import com.norrero.orderlistlib.util.NetworkUtil;
import com.norrero.orderlistlib.util.ToastUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：应收账款的adapter
 */

public class ShouldOrderAdapter extends android.widget.BaseAdapter {
    private Activity context;
    private boolean isSaleManVersion;
    private List<ShouldOrder> list;
    private boolean smallDevice;
    /**
     * Bill ids confirmed during this adapter's lifetime; getView treats them as received whatever
     * the order's own confirmReceipt says, and the set outlives setList.
     */
    private final Set<String> confirmedBillIds = new HashSet<String>();

    public ShouldOrderAdapter(Activity context, List<ShouldOrder> list) {
        super();
        this.context = context;
        this.list = list;
        // Compares the value from MetaDataUtils.getAPPVersion with one fixed string; only a match
        // leaves the name field enabled in getView.
        isSaleManVersion = MetaDataUtils.getAPPVersion(context).equals("cn.talnodex.fuda.salemap") ? true : false;




        // Any failure here leaves smallDevice false, so bill numbers are shown in full.
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            double x = Math.pow(dm.widthPixels, 2);
            double y = Math.pow(dm.heightPixels, 2);
            double diagonal = Math.sqrt(x + y);// 屏幕对角线像素数
            // Uses 160 * density as pixels per inch; for example 720 x 1280 at density 2.0 gives a
            // diagonal of about 1468.6 px, and 1468.6 / 320 ≈ 4.59 inches, so the device is not
            // small.
            double screenInches = diagonal / (160 * dm.density);// 换算为英寸
            if (screenInches <= 4.2) {
                smallDevice = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list reference and redraws; confirmedBillIds is kept, so bills confirmed
     * earlier still show as received.
     */
    public void setList(List<ShouldOrder> listData) {
        this.list = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShouldOrder order = list.get(position);

        ViewHolder holder;
        // Rows are recycled through the ViewHolder tag, so every branch below sets each view's
        // state explicitly instead of relying on the inflated defaults.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_should_order, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.bill = (TextView) convertView.findViewById(R.id.bill);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.compony = (TextView) convertView.findViewById(R.id.compony);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.sure_tv = (TextView) convertView.findViewById(R.id.sure_tv);
            holder.view_bottom = convertView.findViewById(R.id.view_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (!isSaleManVersion) {
            holder.name.setCompoundDrawables(null, null, null, null);
            holder.name.setClickable(false);
            holder.name.setEnabled(false);
        } else {
            holder.name.setClickable(true);
            holder.name.setEnabled(true);
        }

        holder.name.setText(order.getAccountName());
        //显示的账单编号做处理
        if (smallDevice && !TextUtils.isEmpty(order.getNum()) && order.getNum().length() > 4) {
            holder.bill.setText("..." + order.getNum().subSequence(4, order.getNum().length()));
        } else {
            holder.bill.setText(order.getNum());

        }
        // A locally confirmed bill counts as "Y" even if the list still holds the server's old
        // value.
        String receipt = confirmedBillIds.contains(order.getBillId()) ? "Y" : order.getConfirmReceipt();
        String isNeed = order.getIsNeedConfirm();
        //默认都不显示“确认收到按钮”
        if ("Y".equals(isNeed) && "N".equals(receipt)) {
            //confirmReceipt为【N】并且 isNeedConfirm为【Y】时显示“确认收到按钮”
            setSureButtonVisible(holder, order);
        } else if ("Y".equals(isNeed) && TextUtils.isEmpty(receipt)) {
            //没有confirmReceipt时也显示按钮
            setSureButtonVisible(holder, order);
        } else {
            // Hiding is needed because a recycled row may have shown the button for an earlier
            // order.
            holder.view_bottom.setVisibility(View.GONE);
            holder.sure_tv.setVisibility(View.GONE);

        }
        if ("Y".equals(receipt)) {
            holder.status.setText("已收货");
        } else {
            holder.status.setText(order.getStatus());
        }
        holder.date.setText(order.getBillDate());
        holder.compony.setText(order.getFactoryName());
        holder.money.setText(order.getTotalPrice());
        return convertView;
    }

    private void setSureButtonVisible(ViewHolder holder, ShouldOrder order) {
        holder.view_bottom.setVisibility(View.VISIBLE);
        holder.sure_tv.setVisibility(View.VISIBLE);
        // A fresh listener per bind ties the button to the order now shown in this row.
        holder.sure_tv.setOnClickListener(new MyCLickListner(order, holder.view_bottom, holder.sure_tv, holder.status));
    }

    private class MyCLickListner implements View.OnClickListener {


        private ShouldOrder order;
        private View view_bottom;
        private TextView sure_tv, status;

        public MyCLickListner(ShouldOrder order, View view_bottom, TextView sure_tv, TextView status) {
            this.order = order;
            this.view_bottom = view_bottom;
            this.sure_tv = sure_tv;
            this.status = status;
        }

        @Override
        public void onClick(View v) {
            // Connectivity is checked before the dialog and again on confirm, because it may
            // change while the dialog is open.
            if (NetworkUtil.isNetworkAvailable(context)) {
                DialogUtils.showPhoneAlert(context, "确认已经收到货?", "确认",
                        "取消", new DialogUtils.OnClickLister() {
                            @Override
                            public void onConfim() {
                                if (NetworkUtil.isNetworkAvailable(context)) {
                                    // The request runs in the background and the row is marked
                                    // received right away, without waiting for the server.
                                    sync(order);
                                    confirmedBillIds.add(order.getBillId());
                                    view_bottom.setVisibility(View.GONE);
                                    sure_tv.setVisibility(View.GONE);
                                    status.setText("已收货");
                                } else {
                                    ToastUtils.showToast(context, context.getString(R.string.network_nnavailable));
                                }
                            }

                            @Override
                            public void onCance() {

                            }
                        });
            } else {
                ToastUtils.showToast(context, context.getString(R.string.network_nnavailable));
            }
        }
    }


    /**
     * Starts a new thread per confirmation so the network call stays off the main thread.
     */
    private void sync(final ShouldOrder order) {
        new Thread(new Runnable() {

            public void run() {
                ServerInteractive si = new ServerInteractive(context);
                si.sendRequest(ServerInteractive.URL
                        + ServerInteractive.SERVICE_URL, getJson(order),
                        null, null);
            }
        }).start();
    }

    /**
     * Builds the confirmReceipt request body; jsb is created before the puts, so on JSONException
     * a partly filled object is returned.
     */
    private JSONObject getJson(ShouldOrder order) {
        JSONObject jsb = null;
        try {
            jsb = new JSONObject();
            jsb.put("deviceId", AccoutData.getInstance(context).getAccount());
            jsb.put("channel", "andriod");
            jsb.put("confirm", "Y");
            jsb.put("billId", order.getBillId());
            jsb.put("method", "confirmReceipt");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsb;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static final class ViewHolder {
        TextView name;
        TextView bill;
        TextView status;
        TextView date;
        TextView compony;
        TextView money;
        TextView sure_tv;
        View view_bottom;
    }
}
