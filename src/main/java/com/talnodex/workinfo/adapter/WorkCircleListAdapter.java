/*
 * Binds a list of WorkInfo posts to recycled "workcircle_item" rows for a list view. Each row
 * shows the avatar, name, type, optional message, relative time, an optional embedded card view, a
 * list of likers, inline comments and a picture grid. getView works through each part in turn and
 * sets every view both ways, because a recycled row still holds the previous post's content. All
 * clicks on avatar, comment button, picture or card go to one IWorkAdapterOnclickListener, which
 * must be registered through adapterListener before rows are clicked.
 */
package com.talnodex.workinfo.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.adapter.PicAdapter;
import com.talnodex.application.SOSApplication;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.CharTools;
import com.talnodex.util.DateTool;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.dao.IMWorkComment;
import com.talnodex.workinfo.entity.WorkInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 动态界面List Adapter
 */
public class WorkCircleListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list by reference, not a copy, so clear() also empties the caller's list.
     */
    private List<WorkInfo> mData;
    private boolean isCheck = true;
    private IWorkAdapterOnclickListener mListener;
    /**
     * Display options for the avatar image, obtained once in the constructor and reused for every
     * row.
     */
    private DisplayImageOptions mOptions;

    public WorkCircleListAdapter(Context context, List<WorkInfo> data) {
        mContext = context;
        mData = data;
        mOptions = ImageOptionsFactory.getMessageHeadOption();
    }

    /**
     * set Listener
     */
    public void adapterListener(IWorkAdapterOnclickListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks for row clicks; each receives the row position so the host can look up the
     * WorkInfo.
     */
    public interface IWorkAdapterOnclickListener {
        public void onItemUserClick(int position, View view);

        public void onItemCommentClick(int position, View view);

        /**
         * position is the post's row, itemPosition is the picture's index inside that post's grid.
         */
        public void onItemPicClick(int position, AdapterView<?> parent, View view, int itemPosition, long id);

        public void showDetail(int position);
    }

    public int getCount() {
        // Returns 0 for a null or empty list, so the list view draws no rows.
        return (mData != null && !mData.isEmpty()) ? mData.size() : 0;
    }

    public WorkInfo getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public List<WorkInfo> getData() {
        return mData;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void clear() {
        if (mData != null) mData.clear();
    }

    public void setData(List<WorkInfo> data) {
        // Only swaps the reference; the list view redraws only after notifyDataSetChanged.
        this.mData = data;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View mView, ViewGroup parentGroup) {
        ViewHolder mHolder;
        // A new row is inflated and its child views looked up once, then stored as the tag; a
        // recycled row reuses that holder.
        if (mView == null) {
            mHolder = new ViewHolder();
            mView = LayoutInflater.from(mContext).inflate(R.layout.workcircle_item, null);
            mHolder.ivIcon = (ImageView) mView.findViewById(R.id.iv_icon);
            mHolder.tvName = (TextView) mView.findViewById(R.id.tv_name);
            mHolder.tvType = (TextView) mView.findViewById(R.id.tv_type);
            mHolder.tvMessage = (TextView) mView.findViewById(R.id.tv_message);
            mHolder.gvPic = (GridView) mView.findViewById(R.id.gv_pic);
            mHolder.tvTime = (TextView) mView.findViewById(R.id.tv_time);
            mHolder.btnComment = (ImageView) mView.findViewById(R.id.btn_comment);
            mHolder.llMessage = (LinearLayout) mView.findViewById(R.id.ll_message);
            mHolder.llComment = (LinearLayout) mView.findViewById(R.id.ll_comment);
            mHolder.llFabulous = (LinearLayout) mView.findViewById(R.id.ll_fabulous);
            mHolder.tvFabulousName = (TextView) mView.findViewById(R.id.tv_fabulous_name);
            mHolder.ivMessageLine = (ImageView) mView.findViewById(R.id.iv_message_line);
            mHolder.llCard = (LinearLayout) mView.findViewById(R.id.ll_card);
            mView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) mView.getTag();
        }
        WorkInfo itemData = mData.get(position);
        SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(itemData.avatar),
                mHolder.ivIcon, mOptions);
        // The click handler reads the position back from the tag rather than capturing it.
        mHolder.ivIcon.setTag(position);
        mHolder.ivIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mListener.onItemUserClick((Integer) view.getTag(), view);
            }
        });
        mHolder.tvName.setText(itemData.nickname);
        mHolder.tvType.setText(itemData.getType() + "");
        String message = itemData.message;
        if (CharTools.isNull(message)) {
            mHolder.tvMessage.setVisibility(View.GONE);
        } else {
            mHolder.tvMessage.setVisibility(View.VISIBLE);
            mHolder.tvMessage.setText(message);
        }
        long now = System.currentTimeMillis();
        long createTime = itemData.createTime;
        String timeMinute = getTime(now, createTime);
        mHolder.tvTime.setText(timeMinute);
        // The container is emptied on every bind so a recycled row never keeps the previous post's
        // card.
        mHolder.llCard.removeAllViews();
        if (itemData.cardView != null) {
        	mHolder.llCard.setVisibility(View.VISIBLE);
        	// A view can have only one parent, and addView throws if the card is still attached to
        	// another row, so it is first detached from that parent.
        	if(itemData.cardView.getParent() != null){
            	((ViewGroup)itemData.cardView.getParent()).removeAllViews();
            }
            mHolder.llCard.addView(itemData.cardView);
        }else{
        	mHolder.llCard.setVisibility(View.GONE);
        }
        boolean isFabulous = false;
        boolean isComment = false;
        String fabulous = "";
        List<IMWorkComment> fabulousList = itemData.fabulous;
        if (fabulousList != null && !fabulousList.isEmpty()) {
            mHolder.llFabulous.setVisibility(View.VISIBLE);
            isFabulous = true;
            int len = fabulousList.size();
            // Joins liker nicknames with a full-width comma and none after the last; for A, B, C
            // the text is "A，B，C".
            for (int i = 0; i < len; i++) {
                if (i == fabulousList.size() - 1) {
                    fabulous += fabulousList.get(i).getNickname();
                } else {
                    fabulous += fabulousList.get(i).getNickname() + "，";
                }
            }
        } else
            mHolder.llFabulous.setVisibility(View.GONE);
        mHolder.tvFabulousName.setText(fabulous);
        // Comment rows are rebuilt from scratch on every bind; with three comments the container
        // ends up with three inflated layout_comment views.
        mHolder.llComment.removeAllViews();
        List<IMWorkComment> commentList = itemData.comment;
        if (commentList != null && !commentList.isEmpty()) {
            isComment = true;
            int len = commentList.size();
            for (int i = 0; i < len; i++) {
                // Inflated with the container as parent but not attached, so layout params apply
                // before addView.
                View mCommentView = LayoutInflater.from(mContext).inflate(R.layout.layout_comment,
                        mHolder.llComment, false);
                // The holder's comment fields are overwritten each pass and end up pointing at the
                // last comment only.
                mHolder.commentView = mCommentView;
                mHolder.tvCommentName = (TextView) mHolder.commentView.findViewById(R.id.tv_comment_name);
                mHolder.tvCommentCon = (TextView) mHolder.commentView.findViewById(R.id.tv_comment_con);
                mHolder.tvCommentName.setText(commentList.get(i).getNickname() + "：");
                mHolder.tvCommentCon.setText(commentList.get(i).getMessage());
                mHolder.llComment.addView(mHolder.commentView);
            }
        }
        // The likes-and-comments block is hidden only when both are absent; the divider line shows
        // only when both are present.
        if (!isFabulous && !isComment)
            mHolder.llMessage.setVisibility(View.GONE);
        else
            mHolder.llMessage.setVisibility(View.VISIBLE);

        if (isFabulous && isComment) {
            mHolder.ivMessageLine.setVisibility(View.VISIBLE);
        } else {
            mHolder.ivMessageLine.setVisibility(View.GONE);
        }

        mHolder.btnComment.setTag(position);
        mHolder.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemCommentClick(position, view);
            }
        });
        List<String> picList = itemData.picPath;
        if (picList != null && picList.size() != 0) {
            mHolder.gvPic.setVisibility(View.VISIBLE);
            // A transparent selector keeps the grid from drawing a highlight on tapped pictures.
            mHolder.gvPic.setSelector(new ColorDrawable(0));
            PicAdapter picadapter = new PicAdapter(mContext, itemData.picPath);
            mHolder.gvPic.setAdapter(picadapter);
            mHolder.gvPic.setTag(position);
            mHolder.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The inner position is the picture index; the post's row position comes from the
                // grid's tag.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onItemPicClick((Integer) parent.getTag(), parent, view, position, id);
                }
            });
        } else {
            mHolder.gvPic.setVisibility(View.GONE);
        }
 
        // The card listener is set or cleared on every bind so a recycled row does not keep
        // another post's click behaviour.
        if(itemData.startNext){
        	mHolder.llCard.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	if(mListener != null){
                		mListener.showDetail(position);
                	}
                }
            });
        }else{
        	mHolder.llCard.setOnClickListener(null);
        }
        return mView;
    }

    /**
     * Builds a relative time label from the minute difference reported by DateTool. Under 60
     * minutes gives "刚刚" for 0 or, for example, "45分钟前"; 60 to 1439 minutes uses the hour
     * difference, so 90 minutes gives the hours DateTool returns plus "小时前"; 1440 minutes or more
     * uses the day difference, with 1 giving "昨天" and 3 giving "3天前".
     */
    private String getTime(long now, long createTime) {
        String time = "";
        long diffMinute = DateTool.differMinute(createTime, now);
        if (diffMinute < 60) {
            if (diffMinute == 0)
                time = "刚刚";
            else
                time = diffMinute + "分钟前";
        } else if (diffMinute >= 60 && diffMinute < 1440) {
            time = "" + DateTool.differHours(createTime, now) + "小时前";
        } else if (diffMinute >= 1440) {
            int diffDay = DateTool.differDay(createTime, now);
            if (diffDay == 1)
                time = "昨天";
            else
                time = diffDay + "天前";
        }
        return time;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated.
     */
    public class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvType;
        TextView tvMessage;
        GridView gvPic;
        TextView tvTime;
        ImageView btnComment;
        LinearLayout llMessage;
        LinearLayout llComment;
        LinearLayout llFabulous;
        TextView tvFabulousName;
        ImageView ivMessageLine;
        View commentView;
        TextView tvCommentName;
        TextView tvCommentCon;
        LinearLayout llCard;
    }
}
