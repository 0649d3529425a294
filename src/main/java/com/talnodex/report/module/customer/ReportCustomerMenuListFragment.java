/*
 * Shows a sliding sub-menu that lists the customer levels from sift.customerlevels and marks the
 * one equal to sift.customerlevel. The first level stays on top and the rest are sorted with
 * PinyinComparator after filledData has given each a sort letter. Tapping a row sends that
 * CustomerLevel to the target fragment through onActivityResult with RESULT_OK, then dismisses the
 * menu. The back text and the back key also dismiss it, and touches on its root view are consumed.
 */
package com.talnodex.report.module.customer;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.report.model.CustomerLevel;
import com.talnodex.report.module.ReportLocationBaseFragment;
import com.talnodex.util.CharacterParser;
import com.talnodex.util.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportCustomerMenuListFragment extends ReportLocationBaseFragment implements View.OnClickListener,
        View.OnTouchListener {
    /**
     * The Intent extra key for the chosen level; ReportCustomerVisitMenuFragment reads it back
     * with this constant.
     */
    public static final String FRAGMENT_KEY = "ReportCustomerMenuListFragment";
    public static final String FRAGMENT_KEY_NAME = "ReportCustomerMenuListFragment_name";
    public static final String FRAGMENT_KEY_CODE = "ReportCustomerMenuListFragment_code";

    private TextView tv_back;
    /**
     * 客户等级列表
     */
    private ListView lv_child;

    /**
     * Stays null when sift.customerlevels is null or empty, and the list view then gets no
     * adapter.
     */
    private ArrayList<CustomerLevel> list; // 客户等级数据源

    private CharacterParser mCharacterParser;
    private PinyinComparator mPinyinComparator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_list_fragment_customer, container, false);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        lv_child = (ListView) view.findViewById(R.id.lv_child);
        tv_back.setOnClickListener(this);

        // 填充ListView
        fillData();
        lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes the reordered list, which is the same order the adapter shows.
                final CustomerLevel customerLevel = list.get(i);

                Intent intent = new Intent();


                intent.putExtra(FRAGMENT_KEY, customerLevel);
                // The result goes straight to the target fragment rather than through the
                // activity, so whoever opens this must call setTargetFragment first.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                dismissFragment();
            }
        });
        return view;
    }

    private void fillData() {
        // With no levels it returns without setting an adapter, so the list stays empty and has no
        // rows to tap.
        if(sift.customerlevels==null||sift.customerlevels.size()<=0){
            return;
        }
        // At first this is the same list object as in sift; with more than one entry it is
        // replaced by a new list, so sift's own order is left as it was.
        list=sift.customerlevels;

        if (list.size() > 1) {
            mCharacterParser = CharacterParser.getInstance();
            // subList(1, size) leaves out the first entry, and filledData copies the rest into a
            // new ArrayList, so the sort below does not touch sift's list.
            ArrayList<CustomerLevel> filledList = filledData(list.subList(1, list.size()));
            mPinyinComparator = new PinyinComparator();
            Collections.sort(filledList, mPinyinComparator);

            // 第一项保持在最前，其余按拼音排序
            final CustomerLevel topO = list.get(0);
            // For example, with four levels, the old index 0 stays at position 0 and the other
            // three follow in comparator order.
            list = new ArrayList<CustomerLevel>();
            list.add(topO);
            list.addAll(filledList);
        }

        // The adapter keeps a reference to this list, so the click handler and the rows share one
        // order.
        lv_child.setAdapter(new ListAdapter(list));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                dismissFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void setHideAnim(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.animator.short_menu_pop_right_in, R.animator.short_menu_pop_right_out);
    }

    @Override
    public void removeFragment() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, not only the one
        // that showed this menu.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public boolean onBackPressedFragment() {
        dismissFragment();
        // Returning true tells the caller the back press was handled here.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // 防止点击穿透
        return true;
    }

    private class ListAdapter extends BaseAdapter {

        private ArrayList<CustomerLevel> list;

        public ListAdapter(ArrayList<CustomerLevel> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CustomerLevel getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // activity is a field from the base class, used here as the inflation context.
                convertView = View.inflate(activity, R.layout.report_sift_with_letter_item, null);
                viewHolder.rl_letter = (RelativeLayout) convertView.findViewById(R.id.rl_letter);
                viewHolder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
                viewHolder.tv_sift_name = (TextView) convertView.findViewById(R.id.tv_sift_name);
                viewHolder.iv_sift_selected = (ImageView) convertView.findViewById(R.id.iv_sift_selected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final CustomerLevel customerLevel = list.get(position);

            viewHolder.tv_sift_name.setText(customerLevel.getLevel());

            // Only the row whose level text equals sift.customerlevel shows the check. Both
            // branches set visibility because rows are recycled.
            if(customerLevel.getLevel().equals(sift.customerlevel)) {
                viewHolder.iv_sift_selected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_sift_selected.setVisibility(View.GONE);
            }
            return convertView;
        }

        public int getSectionForPosition(int position) {
            // Returns the level's first character as an int. The top entry and levels sorted under
            // "#" keep whatever firstChar they already had, because filledData does not set it for
            // them.
            return list.get(position).getFirstChar();
        }

        /**
         * A linear scan that returns the first position whose first character equals section, or
         * -1 when none matches.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                final char firstChar = list.get(i).getFirstChar();
                if (firstChar == section)
                    return i;
            }
            return -1;
        }

        class ViewHolder {
            RelativeLayout rl_letter; // 显示字母
            TextView tv_letter;
            TextView tv_sift_name; // 筛选条件：客户等级
            ImageView iv_sift_selected; // 选中标记
        }
    }

    /**
     * Gives each level a sort letter from the first character of getSelling's result. A result
     * starting with 'z' gives "Z" and firstChar 'Z'. A non-letter start gives "#" and leaves
     * firstChar unchanged, and an empty result leaves both unchanged. Every level is kept whatever
     * its result, and the same objects are changed in place.
     */
    private ArrayList<CustomerLevel> filledData(List<CustomerLevel> levels) {
        final ArrayList<CustomerLevel> sortList = new ArrayList<CustomerLevel>();

        if (levels != null) {
            for (CustomerLevel level : levels) {
                final String pinyin = mCharacterParser.getSelling(level.getLevel());
                if (!TextUtils.isEmpty(pinyin)) {
                    // substring(0, 1) cannot fail here because the empty case was filtered out
                    // just above.
                    final String sortString = pinyin.substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                        level.setSortLetter(sortString.toUpperCase());
                        level.setFirstChar(sortString.charAt(0));
                    } else {
                        level.setSortLetter("#");
                    }
                }
                sortList.add(level);
            }
        }
        return sortList;
    }
}
