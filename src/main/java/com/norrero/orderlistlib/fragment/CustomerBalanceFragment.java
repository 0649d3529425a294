/*
 * Shows each factory's balance as a title/value row, under a header row built from string
 * resources, using a JSON string from the "data" argument. initData parses first and binds second,
 * because jsonFormat swaps in a new list that setDataAdapter must then receive. With two balance
 * entries, the list ends up holding three rows.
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

public class CustomerBalanceFragment extends Fragment {

    private ListView listView;
    private CustomerManagerAdapter adapter;

    private List<CustomerManager> list = new ArrayList<CustomerManager>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_customer, container, false);
        listView=(ListView) view.findViewById(R.id.listview_customer);
        initData();
        return view;
    }

    private void initData(){
        String data = (String) getArguments().get("data");
        if (data!=null){
            jsonFormat(data);
        }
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
            // The header is added before the array is read, so it shows even when there are no
            // balances.
            addHeadTitle();
            // optJSONArray returns null when "accountBalances" is absent instead of throwing, and
            // the loop condition then skips all iterations, which leads to the no-data toast.
            JSONArray jsa=jso.optJSONArray("accountBalances");
            for(int i=0;jsa!=null&&i<jsa.length();i++){

                JSONObject jsObj=(JSONObject) jsa.get(i);
                String FactoryName=jsObj.getString("nHFactoryName");
                String Balance=jsObj.getString("nHBalance");
                CustomerManager cm=new CustomerManager();
                cm.setTitle(FactoryName);
                cm.setData(Balance);
                list.add(cm);
            }
            // addHeadTitle already put one row in, so a list holding only the header means no data.
            if(list.size()<=1){
                ToastUtils.showToast(getActivity(),getResources().getString(R.string.no_data));
            }
        } catch (JSONException e) {
            // If the top-level "data" object is missing, this is reached before the list is
            // replaced, so even the header row is absent. A bad entry partway through keeps the
            // header and any rows already added.
            e.printStackTrace();
        }
    }
    /**
     * Appends one row whose title and value are the factory and balance column captions, so the
     * adapter draws it like any data row.
     */
    private void addHeadTitle(){
        CustomerManager cm=new CustomerManager();
        cm.setTitle(getResources().getString(R.string.factory));
        cm.setData(getResources().getString(R.string.balanceNum));
        list.add(cm);
    }
}
