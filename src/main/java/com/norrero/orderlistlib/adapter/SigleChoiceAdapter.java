/*
 * Shows each data item as one line of text in layout_single_choice_list_item, implementing the
 * layout, holder-creation and binding hooks of the package's generic BaseAdapter.
 */
package com.norrero.orderlistlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norrero.orderlistlib.R;

import java.util.List;

/**
 *
 * @desc 单行选择适配器
 */
public class SigleChoiceAdapter extends BaseAdapter<SigleChoiceAdapter.KeywordViewHolder, Object> {
    public SigleChoiceAdapter(Context mContext, List mData) {
        super(mContext, mData);
    }

    @Override
    public int getItemLayout() {
        return R.layout.layout_single_choice_list_item;
    }

    @Override
    public KeywordViewHolder onCreateViewHolder(View view) {
        return new KeywordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KeywordViewHolder holder, int position) {
        // Text comes from toString(), so items of any type can be listed.
        Object s = this.mData.get(position);
        holder.tv_title.setText(s.toString());
    }

    public class KeywordViewHolder extends ViewHolder {
        public TextView tv_title;

        /**
         * The title view is looked up once, when the holder is created.
         */
        public KeywordViewHolder(View view) {
            super(view);
            this.tv_title = ((TextView) view.findViewById(R.id.tv_title));
        }
    }
}
