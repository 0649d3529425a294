/*
 * Binds a list of IMWorkInfo posts to the rows of a feed list. Each row shows the poster's avatar,
 * name, type, optional text, relative age, an optional card view, a likes line, a stack of comment
 * views and a picture grid. getView reuses row views through ViewHolder, but it rebuilds the card,
 * comment and picture sections on every bind because a recycled row may still hold another post's
 * content. Every age in one refresh is measured against currentTime, which is taken at
 * construction and again in notifyDataSetChanged. Taps on the avatar, card, comment button, a
 * single comment or a picture are forwarded to the listener set through adapterListener.
 */
package com.talnodex.adapter;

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

import com.talnodex.application.SOSApplication;
import com.talnodex.dao.IMWorkComment;
import com.talnodex.dao.IMWorkInfo;
import com.talnodex.user.register.SplashUtils;
import com.talnodex.util.CharTools;
import com.talnodex.util.DateTool;
import com.talnodex.util.ImTools;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class IMWorkAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stored by reference, not copied, so clear() empties the very list object the caller passed
     * in.
     */
    private List<IMWorkInfo> mData;

    private boolean isCheck = true;

    /**
     * Every click handler in getView calls this without a null check, so adapterListener has to
     * run before rows can be tapped.
     */
    private IMWorkAdapterOnclickListener mListener;
    /**
     * One entry is picked per row by taking the user identifier modulo 6, so a given identifier
     * always maps to the same entry.
     */
    private List<DisplayImageOptions> mOptions;

    /**
     * The shared reference instant for relative ages, so rows drawn in one refresh agree with each
     * other no matter when scrolling brings them on screen.
     */
    private long currentTime;

    public void adapterListener(IMWorkAdapterOnclickListener listener) {
        this.mListener = listener;
    }

    public interface IMWorkAdapterOnclickListener {
        public void onItemPicClick(int index, AdapterView<?> parent, View view, int position, long id);

        public void onItemCardClick(int index, View view);

        public void onItemCommentClick(int index, View view);

        public void onItemUserClick(int index, View view);

        public void onItemCommentItemClick(int index, int position, View view);
    }

    public IMWorkAdapter(Context context, List<IMWorkInfo> data) {
        mContext = context;
        mData = data;
        mOptions = ImageOptionsFactory.getMessageHeadOptions(6);
        currentTime = System.currentTimeMillis();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which keeps getView, which reads mData with no check, from
        // being called.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public IMWorkInfo getItem(int position) {
        // List.get throws for a position outside the list.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshed before the base call so the rows redrawn by this notification compute their
        // age against the new instant.
        currentTime = System.currentTimeMillis();
        super.notifyDataSetChanged();
    }

    public List<IMWorkInfo> getData() {
        return mData;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Empties the shared list in place and does not notify, so the caller must call
     * notifyDataSetChanged for the rows to go away.
     */
    public void clear() {
        if (mData != null)
            mData.clear();
    }

    /**
     * Swaps the list reference without notifying, under the same rule as clear().
     */
    public void setData(List<IMWorkInfo> data) {
        mData = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        // New rows inflate the layout and cache each child lookup in a ViewHolder stored as the
        // row's tag, while recycled rows read that holder back.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_im_work, null);
            vh.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvType = (TextView) convertView.findViewById(R.id.tv_type);
            vh.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
            vh.gvPic = (GridView) convertView.findViewById(R.id.gv_pic);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.btnComment = (ImageView) convertView.findViewById(R.id.btn_comment);
            vh.llMessage = (LinearLayout) convertView.findViewById(R.id.ll_message);
            vh.llComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
            vh.llFabulous = (LinearLayout) convertView.findViewById(R.id.ll_fabulous);
            vh.tvFabulousName = (TextView) convertView.findViewById(R.id.tv_fabulous_name);
            vh.ivMessageLine = (ImageView) convertView.findViewById(R.id.iv_message_line);
            vh.llCard = (LinearLayout) convertView.findViewById(R.id.ll_card);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Safe to read without a null check because getCount is 0 when mData is null.
        IMWorkInfo data = mData.get(position);
        //显示用户头像
        SOSApplication.getGlobalImageLoader().displayImage(SplashUtils.getImageUrl(data.getIconPath()), vh.ivIcon,
                mOptions.get(ImTools.getIdentifier(data.getUserId()) % 6));
        // The position is kept in the view tag and read back on click, so a recycled row reports
        // the position it currently shows.
        vh.ivIcon.setTag(position);
        vh.ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemUserClick((Integer) v.getTag(), v);
            }
        });
        //姓名
        vh.tvName.setText(data.getNickname());
        //类型
        vh.tvType.setText("" + data.getTypeStr());
        //消息内容
        if (CharTools.isNull(data.getMessage())) {
            vh.tvMessage.setVisibility(View.GONE);
        } else {
            vh.tvMessage.setVisibility(View.VISIBLE);
            vh.tvMessage.setText(data.getMessage());
        }

        //时间
        String strTime = "";
        long time = data.getCreateon();
        long minute = DateTool.differMinute(time, currentTime);
        // Whole minutes pick the unit: under 60 gives minutes, 60 to 1439 gives hours, and 1440 or
        // more gives days, e.g. 90 minutes takes the hour branch and 1500 the day branch.
        if (minute < 60) {
            strTime = String.valueOf(minute) + "分钟前";
        } else if (minute >= 60 && minute < 1440) {
            strTime = String.valueOf(DateTool.differHours(time, currentTime)) + "小时前";
        } else if (minute >= 1440) {
            int day = DateTool.differDay(time, currentTime);
            strTime = String.valueOf(day) + "天前";
        }
        vh.tvTime.setText(strTime);

        //卡片
        vh.llCard.removeAllViews();
        vh.llCard.setTag(position);
        vh.llCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemCardClick((Integer) v.getTag(), v);
            }
        });
        // A view can have only one parent and this card view belongs to the data item, so the
        // container now holding it (possibly another row's card area) is emptied first, since
        // addView would throw on a view that still has a parent.
        if (data.getllCardTitle() != null) {
            if (((LinearLayout) data.getllCardTitle().getParent()) != null)
                ((LinearLayout) data.getllCardTitle().getParent()).removeAllViews();
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vh.llCard.addView(data.getllCardTitle(), layoutParams);
        }
        boolean isFabulous = false;
        boolean isComment = false;
        String fabulousMessage = "";
        List<IMWorkComment> fabulous = data.getFabulous();
        // This reduces to non-null and non-empty.
        if (fabulous != null && (fabulous == null || fabulous.size() != 0)) {
            vh.llFabulous.setVisibility(View.VISIBLE);
            isFabulous = true;
            //点赞
            for (int i = 0; fabulous != null && i < fabulous.size(); i++) {
                if (i == fabulous.size() - 1) {
                    fabulousMessage += fabulous.get(i).getNickname();
                } else {
                    fabulousMessage += fabulous.get(i).getNickname() + "，";
                }
            }
        } else {
            vh.llFabulous.setVisibility(View.GONE);
        }
        // Set even when the section is hidden, so a recycled row never keeps the previous post's
        // names.
        vh.tvFabulousName.setText(fabulousMessage);

        //评论
        vh.llComment.removeAllViews();
        List<IMWorkComment> comment = data.getComment();
        LinearLayout.LayoutParams params = null;

        // Each comment gets a freshly inflated view because llComment was emptied just above; the
        // holder's comment fields are overwritten for each one and end up pointing at the last.
        if (comment != null && (comment == null || comment.size() != 0)) {
            vh.ivMessageLine.setVisibility(View.VISIBLE);
            isComment = true;
            for (int i = 0; comment != null && i < comment.size(); i++) {
                IMWorkComment commentData = comment.get(i);
                vh.commentView = LayoutInflater.from(mContext).inflate(R.layout.layout_comment, null);
                // Encodes "row,commentIndex" as text, e.g. "3,1" for the second comment of row 3,
                // which the click handler splits and parses back into two ints.
                vh.commentView.setTag(position + "," + i);
                vh.tvCommentName = (TextView) vh.commentView.findViewById(R.id.tv_comment_name);
                vh.tvCommentReplyName = (TextView) vh.commentView.findViewById(R.id.tv_comment_reply_name);
                vh.llCommentReply = (LinearLayout) vh.commentView.findViewById(R.id.ll_comment_reply);
                vh.tvCommentCon = (TextView) vh.commentView.findViewById(R.id.tv_comment_con);

                // The reply line appears only when the comment carries a non-empty reply id.
                if ("".equals(commentData.getReplyCommentId())) {
                    vh.llCommentReply.setVisibility(View.GONE);
                } else {
                    vh.llCommentReply.setVisibility(View.VISIBLE);
                }
                String commentReplyNick = "";

                // A linear search over this post's comments for the one being replied to, where
                // the first match supplies the nickname and no match leaves it empty.
                for (int j = 0; j < comment.size(); j++) {
                    if (commentData.getReplyCommentId().equals(comment.get(j).getId())) {
                        commentReplyNick = comment.get(j).getNickname();
                        break;
                    }
                }

                vh.tvCommentReplyName.setText(commentReplyNick);
                vh.tvCommentName.setText(commentData.getNickname());
                vh.tvCommentCon.setText(commentData.getMessage());
                //获得哪个评论的那个项
                vh.commentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] str = ((String) v.getTag()).split(",");
                        mListener.onItemCommentItemClick(Integer.parseInt(str[0]), Integer.parseInt(str[1]), v);
                    }
                });
                vh.llComment.addView(vh.commentView);
            }
            // The params are fetched only when comments exist, so the margin changes below are
            // skipped for posts without comments.
            params = (LinearLayout.LayoutParams) vh.llComment.getLayoutParams();
        }

        // The combined like and comment block shows when either part has content, while the
        // divider shows only when both do.
        if (isFabulous || isComment) {
            vh.llMessage.setVisibility(View.VISIBLE);
        } else {
            vh.llMessage.setVisibility(View.GONE);
        }
        if (isFabulous && isComment) {
            vh.ivMessageLine.setVisibility(View.VISIBLE);
            if (params != null) {
                params.topMargin = 0;
                vh.llComment.setLayoutParams(params);
            }
        } else {
            vh.ivMessageLine.setVisibility(View.GONE);
            if (params != null) {
                // Without a likes line above it, the comment list moves up by 10dp converted to
                // pixels, and reassigning the params makes the change take effect.
                params.topMargin = Tools.dip2px(mContext, -10.0F);
                vh.llComment.setLayoutParams(params);
            }
        }
        vh.btnComment.setTag(position);
        vh.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemCommentClick((Integer) v.getTag(), v);
            }
        });
        //配图
        List<String> paths = data.getPicPath();
        // A null or empty picture list hides the grid; otherwise a new PicAdapter is built on each
        // bind.
        if (paths != null && paths.size() != 0) {
            vh.gvPic.setVisibility(View.VISIBLE);
            vh.gvPic.setSelector(new ColorDrawable(0)); // 透明的选择器
            PicAdapter adapter = new PicAdapter(mContext, data.getPicPath());
            vh.gvPic.setAdapter(adapter);
            // The row position goes on the grid tag because the item-click callback's own position
            // argument is the picture's index within the grid.
            vh.gvPic.setTag(position);
            vh.gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onItemPicClick((Integer) parent.getTag(), parent, view, position, id);
                }
            });
        } else {
            vh.gvPic.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached child views of one row; the comment fields are reassigned for every comment view
     * built in getView rather than once per row.
     */
    public class ViewHolder {
        ImageView ivIcon;//用户头像
        TextView tvName;//用户名
        TextView tvType;//类型
        TextView tvTime;//时间
        GridView gvPic;//配图
        TextView tvMessage;//消息
        ImageView btnComment;//评论按钮
        LinearLayout llCard;

        View commentView;//评论项
        LinearLayout llComment;//评论列表

        LinearLayout llFabulous;//点赞布局
        TextView tvFabulousName;//点赞人姓名

        LinearLayout llMessage;//点赞和评论Layout
        ImageView ivMessageLine;//点赞  评论分隔线

        LinearLayout llCardDetails;//卡片中的详情布局
        TextView tvCommentName;//评论人姓名
        LinearLayout llCommentReply;//评论回复布局
        TextView tvCommentReplyName;//评论回复姓名
        TextView tvCommentCon;//评论内容

    }


}
