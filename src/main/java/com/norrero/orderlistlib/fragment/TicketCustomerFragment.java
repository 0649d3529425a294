/*
 * Lists the customer accounts for an invoice receipt, parsed from a JSON string passed in the
 * "data" argument, with no network request. jsonFormat turns each invoiceReceiptAccounts entry
 * into a row with the fixed label "客户名称" and the assocAccountName as its value. initData then
 * gives the resulting list to a CustomerManagerAdapter.
 */
package com.norrero.orderlistlib.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norrero.orderlistlib.R;
import com.norrero.orderlistlib.adapter.CustomerManagerAdapter;
import com.norrero.orderlistlib.been.CustomerManager;
import com.norrero.orderlistlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketCustomerFragment extends Fragment {
    private ListView listView;
    private CustomerManagerAdapter adapter;
    private List<CustomerManager> list = new ArrayList<CustomerManager>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_customer, container, false);
        listView = (ListView) view.findViewById(R.id.listview_customer);
        initData();
        return view;
    }

    private void initData() {
        // A missing data argument leaves the list empty, so the adapter shows no rows.
        String data=(String)getArguments().get("data");
        if(data != null)
            jsonFormat(data);
        // Runs after jsonFormat, which replaces the list field, so the adapter is built on the
        // parsed list.
        setDataAdapter(list);
    }

    private void setDataAdapter(List<CustomerManager> list) {
        adapter = new CustomerManagerAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }

    private void jsonFormat(String respon) {
        JSONObject jso = null;
        try {
            jso = new JSONObject(respon).getJSONObject("data");
            // A new list is made before the entries are read, so a bad entry leaves only the rows
            // parsed before it.
            list = new ArrayList<CustomerManager>();
            JSONArray jsa = jso.getJSONArray("invoiceReceiptAccounts");
            for(int i= 0; i < jsa.length(); i++){
                JSONObject jsObj = (JSONObject) jsa.get(i);
                String AccountName = jsObj.getString("assocAccountName");
                CustomerManager cm = new CustomerManager();
                cm.setTitle("客户名称");
                cm.setData(AccountName);
                list.add(cm);
            }
            // There is no header row here, so an empty list means the array had no entries.
            if(list.size() == 0)
                ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_data));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
