/*
 * Lists ContactItems grouped by letter and acts as a SectionIndexer whose section is an item's
 * firstChar as an int. getView shows the letter header only on the row where
 * getPositionForSection(getSectionForPosition(position)) equals the position, which is the first
 * row of that letter. If rows of one letter are not adjacent, only the first of them gets a
 * header. Rows reuse the group picker layout with its checkbox hidden. updateListView swaps the
 * list and refreshes in one call.
 */
package com.talnodex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.application.SOSApplication;
import com.talnodex.base.LetterSortable;
import com.talnodex.user.register.SplashUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 通讯录列表: friends (and, when picking a chat, groups) sorted by letter. The letter heads the
 * first row of each letter; the right-hand SideBar jumps through getPositionForSection.
 */
public class IMContactAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    /**
     * Held by reference; the order of this list is the display order and the section order.
     */
    private List<ContactItem> mList;

    /**
     * startMode is ContactActivity's VIEW_MODE_DEFAULT or VIEW_MODE_SELECT; rows look the same in
     * both.
     */
    public IMContactAdapter(Context context, List<ContactItem> list, int startMode) {
        mContext = context;
        mList = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<ContactItem> list) {
        // Refreshes itself, so callers need not call notifyDataSetChanged.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.group_contact_selector, null);
            holder = new ViewHolder();
            holder.letter = (TextView) view.findViewById(R.id.header_of_group_pick);
            holder.name = (TextView) view.findViewById(R.id.name_of_friend);
            holder.desc = (TextView) view.findViewById(R.id.department_of_friend);
            holder.head = (ImageView) view.findViewById(R.id.avatar_of_friend);
            // Hidden once at inflation; recycled rows keep it hidden.
            view.findViewById(R.id.checkbox_of_group_pick).setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ContactItem item = mList.get(position);

        // 该字母首次出现的位置显示字母
        if (position == getPositionForSection(getSectionForPosition(position)) && !TextUtils.isEmpty(item.getSortLetter())) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(item.getSortLetter());
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(item.getName());
        // A null description becomes "" so the recycled row's text is always replaced.
        holder.desc.setText(item.getDesc() == null ? "" : item.getDesc());
        SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(item.getIcon()), holder.head,
                item.getiConOption());
        return view;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The char widens to its code, so 'A' gives section 65.
        return mList.get(position).getFirstChar();
    }

    /**
     * The first row whose letter is the section, or -1.
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan returning the first match; getView runs it once per bound row.
        for (int i = 0; i < getCount(); i++) {
            if (mList.get(i).getFirstChar() == section) {
                return i;
            }
        }
        // -1 never equals a real position, so getView shows no header in that case.
        return -1;
    }

    private static class ViewHolder {
        TextView letter;
        TextView name;
        TextView desc;
        ImageView head;
    }

    /**
     * 一个联系人: a friend (type 0) or a group (type 1).
     */
    public static class ContactItem implements LetterSortable {
        /**
         * Display options for this item's icon, passed straight to the image loader.
         */
        private DisplayImageOptions iConOption;
        private String id;
        private String phone;
        private String name;
        private String desc;
        private String icon;
        /**
         * The text shown as the header.
         */
        private String sortLetter;
        /**
         * Drives sectioning and need not match sortLetter; the header text comes from sortLetter
         * while the grouping comes from this char.
         */
        private char firstChar;
        private int type;

        public DisplayImageOptions getiConOption() {
            return iConOption;
        }

        public void setiConOption(DisplayImageOptions iConOption) {
            this.iConOption = iConOption;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public String getSortLetter() {
            return sortLetter;
        }

        public void setSortLetter(String sortLetter) {
            this.sortLetter = sortLetter;
        }

        @Override
        public char getFirstChar() {
            return firstChar;
        }

        public void setFirstChar(char firstChar) {
            this.firstChar = firstChar;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
