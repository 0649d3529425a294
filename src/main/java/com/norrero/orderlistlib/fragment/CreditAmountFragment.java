/*
 * Shows a customer's total credit line and available credit as two title/value rows, built from a
 * JSON string passed in the "data" argument. onCreateView inflates the layout, then initData
 * parses the string with jsonFormat and only after that hands the list field to a new
 * CustomerManagerAdapter. A missing or unparsable payload leaves the list empty, so the screen is
 * blank.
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

public class CreditAmountFragment extends Fragment {

    private ListView listView;
    private CustomerManagerAdapter adapter;

    /**
     * jsonFormat replaces this list, so the adapter must be created after parsing to receive the
     * filled list rather than the initial empty one.
     */
    private List<CustomerManager> list = new ArrayList<CustomerManager>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_customer, container, false);
        listView=(ListView) view.findViewById(R.id.listview_customer);
        initData();
        return view;
    }

    /**
     * 初始化数据
     */
    private void initData(){
        String data = (String) getArguments().get("data");
        if (data!=null){
            jsonFormat(data);
        }
        // Runs even when no "data" was passed, binding an empty list so the ListView still gets an
        // adapter.
        setDataAdapter(list);
    }

    /**
     * 设置adapter
     * @param list
     */
    private void setDataAdapter(List<CustomerManager>list){
        adapter=new CustomerManagerAdapter(getActivity(),list);
        listView.setAdapter(adapter);
    }

    /**
     * 解析数据
     * @param respon
     */
    private void jsonFormat(String respon){
        try {
            JSONObject jso=new JSONObject(respon).getJSONObject("data");
            list=new ArrayList<CustomerManager>();
            JSONArray jsa=jso.getJSONArray("accountsCredits");
            String quota = null;
            String balance = null;
            // Each pass overwrites quota and balance, so only the last array element is shown.
            // With three credit entries, the rows carry the values at index 2.
            for (int i = 0; i < jsa.length(); i++) {
                JSONObject jsObj = (JSONObject) jsa.get(i);
                quota=jsObj.getString("creditLine");
                balance=jsObj.getString("availableCredit");
            }
            CustomerManager quotaItem=new CustomerManager();
            quotaItem.setTitle("总授信额度");
            quotaItem.setData(quota);
            CustomerManager balanceItem=new CustomerManager();
            balanceItem.setTitle("可用余额");
            balanceItem.setData(balance);
            // Both rows are added together and only when the array has at least one entry, so the
            // list holds either zero or two items.
            if (jsa.length()>0){
                list.add(quotaItem);
                list.add(balanceItem);
            }

            // The list stays empty only when the credit array is empty.
            if(list.size()==0){
                ToastUtils.showToast(getActivity(),getResources().getString(R.string.no_data));
            }


        } catch (JSONException e) {
            // A missing "data", "accountsCredits", "creditLine" or "availableCredit" field ends
            // parsing here without the no-data toast, leaving the list empty.
            e.printStackTrace();
        }
    }
}
