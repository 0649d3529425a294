/*
 * Shows a fixed table of rebate balances, parsed from a JSON string passed in the "data" argument,
 * with no network request. jsonFormat builds the rows into a new list. The list starts with a
 * header row taken from string resources, followed by one row per accountFunds entry, with
 * factoryName as the title and qDRebateSubTotal as the data. initData then hands that list to a
 * CustomerManagerAdapter.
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

public class RebatePoolFragment extends Fragment{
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
        // Without a data argument the list stays empty and the adapter shows no rows.
        String data=(String)getArguments().get("data");
        if(data != null)
            jsonFormat(data);
        // Must run after jsonFormat, which replaces the list field; the adapter receives whichever
        // list the field holds at this point.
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
            // Replaced before the header row is added, so a parse error after this leaves the
            // header and any rows already added.
            list = new ArrayList<CustomerManager>();
            addHeadTitle();
            JSONArray jsa = jso.getJSONArray("accountFunds");
            for(int i= 0; i < jsa.length(); i++){
                JSONObject jsObj = (JSONObject) jsa.get(i);
                String name = jsObj.getString("factoryName");
                String total = jsObj.getString("qDRebateSubTotal");

                CustomerManager cm = new CustomerManager();
                cm.setTitle(name);
                cm.setData(total);
                list.add(cm);
            }

            // The toast checks the array, not the list, because the list already holds the header
            // row.
            if(jsa.length() == 0)
                ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_data));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addHeadTitle(){
        CustomerManager cm = new CustomerManager();
        cm.setTitle(getResources().getString(R.string.otherCompony));
        cm.setData(getResources().getString(R.string.balanceNum));
        list.add(cm);
    }
}
