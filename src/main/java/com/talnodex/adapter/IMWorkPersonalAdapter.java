/*
 * Binds a user's own IMWorkInfo posts to a timeline list whose rows carry a date header in place
 * of an avatar, followed by name, type, optional text, relative age, a card view, a likes line,
 * comments and a picture grid. getView reuses rows through ViewHolder and rebuilds the card,
 * likes, comment and picture sections on every bind. Dates are compared as yyyy-MM-dd strings
 * built from currentTime, which is set at construction and in each notifyDataSetChanged, so every
 * row of one refresh shares the same "today". A row shows its date header only when its date
 * differs from the row above, so posts from one day share a header only if they sit next to each
 * other in the list. Taps go to the listener set through adapterListener.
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

import com.talnodex.dao.IMWorkComment;
import com.talnodex.dao.IMWorkInfo;
import com.talnodex.util.CharTools;
import com.talnodex.util.DateTool;
import com.talnodex.util.ImageOptionsFactory;
import com.talnodex.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IMWorkPersonalAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference, so clear() and setData act on, or replace, the caller's own list object.
     */
    private List<IMWorkInfo> mData;

    private boolean isCheck = true;

    /**
     * The click handlers call this with no null check, so adapterListener must be called before
     * the list can be tapped.
     */
    private IMWorkPersonalAdapterOnclickListener mListener;
    private DisplayImageOptions mOptions;

    /**
     * The instant that defines "now" and "today" for the ages and date headers of one refresh.
     */
    private long currentTime;

    public void adapterListener(IMWorkPersonalAdapterOnclickListener listener) {
        this.mListener = listener;
    }

    public interface IMWorkPersonalAdapterOnclickListener {
        public void onItemPicClick(int index, AdapterView<?> parent, View view, int position, long id);

        public void onItemCardClick(int index, View view);

        public void onItemCommentClick(int index, View view);

        public void onItemCommentItemClick(int index, int position, View view);
    }

    public IMWorkPersonalAdapter(Context context, List<IMWorkInfo> data)
    {
        mContext=context;
        mData=data;
        mOptions= ImageOptionsFactory.getMessageHeadOption();
        currentTime = System.currentTimeMillis();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView never reaches its unchecked read of mData.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public IMWorkInfo getItem(int position) {
        // Throws from List.get when the position is outside the list.
        return mData==null?null:mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids move when rows are added or removed.
        return position;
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

    public void clear()
    {
        // Clears in place and does not notify; notifyDataSetChanged must follow for the list to
        // redraw.
        if(mData!=null)
            mData.clear();
    }

    public void setData(List<IMWorkInfo> data)
    {
        // Only replaces the reference, so notifyDataSetChanged is needed afterwards.
        mData=data;
    }

    @Override
    public void notifyDataSetChanged() {
        // Taken before the base call so the redrawn rows see the new "now" and the new "today".
        currentTime = System.currentTimeMillis();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder vh;
        // First use inflates the row and caches its children in a ViewHolder kept as the row's
        // tag; recycled rows fetch that holder instead.
        if(convertView==null)
        {
            vh=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_im_work_personal,null);

            vh.ivDate = (TextView) convertView.findViewById(R.id.tv_date);
            vh.ivDay = (TextView) convertView.findViewById(R.id.tv_day);
            vh.ivMonth = (TextView) convertView.findViewById(R.id.tv_month);
            vh.tvName=(TextView)convertView.findViewById(R.id.tv_name);
            vh.tvType=(TextView)convertView.findViewById(R.id.tv_type);
            vh.tvMessage=(TextView)convertView.findViewById(R.id.tv_message);
            vh.gvPic=(GridView)convertView.findViewById(R.id.gv_pic);
            vh.tvTime=(TextView)convertView.findViewById(R.id.tv_time);
            vh.btnComment=(ImageView)convertView.findViewById(R.id.btn_comment);
            vh.llMessage=(LinearLayout)convertView.findViewById(R.id.ll_message);
            vh.llComment=(LinearLayout)convertView.findViewById(R.id.ll_comment);
            vh.llFabulous=(LinearLayout)convertView.findViewById(R.id.ll_fabulous);
            vh.tvFabulousName=(TextView)convertView.findViewById(R.id.tv_fabulous_name);
            vh.ivMessageLine=(ImageView)convertView.findViewById(R.id.iv_message_line);
            vh.llCard=(LinearLayout)convertView.findViewById(R.id.ll_card);
            convertView.setTag(vh);
        }
        else
        {
            vh=(ViewHolder)convertView.getTag();
        }
        // Indexed directly, which relies on getCount being 0 whenever mData is null.
        IMWorkInfo data=mData.get(position);

        //姓名
        vh.tvName.setText(data.getNickname());
        //类型
        vh.tvType.setText(""+data.getTypeStr());
        //消息内容
        if(CharTools.isNull(data.getMessage()))
        {
            vh.tvMessage.setVisibility(View.GONE);
        }
        else
        {
            vh.tvMessage.setVisibility(View.VISIBLE);
            vh.tvMessage.setText(data.getMessage());
        }

        //时间
        String strTime = "";
        long time = data.getCreateon();

        // Both the current instant and the post time go through this one formatter, with the
        // device's default time zone, so their date strings compare like for like on local
        // calendar days.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(new Date(currentTime));
        String posDate = sdf.format(new Date(time));

        long minute = DateTool.differMinute(time, currentTime);
        // Under 60 minutes shows minutes, and 60 to 1439 shows hours, e.g. 45 minutes gives
        // "45分钟前" and 200 minutes takes the hour branch.
        if (minute < 60) {
            strTime = String.valueOf(minute) + "分钟前";
        } else if (minute >= 60 && minute < 1440) {
            strTime = String.valueOf(DateTool.differHours(time, currentTime)) + "小时前";
        } else if (minute >= 1440) {
            // From 1440 minutes on, the value comes from DateTool.differDate on the two date
            // strings rather than from elapsed time, and a result of 1 reads 昨天 instead of "1天前".
            int day = DateTool.differDate(currentDate, posDate);
            if (day == 1)
                strTime = "昨天";
            else
                strTime = String.valueOf(day) + "天前";
        }

        vh.tvTime.setText(strTime);

        // -1 stands for "no previous row", so the first row always goes on to show a header.
        int lastOff = -1;
        if (position > 0) {
            String lastDate = sdf.format(new Date(mData.get(position - 1).getCreateon()));
            // The date gap to the row above; 0 means the same day, so the header is suppressed and
            // a run of same-day posts shows only one header.
            lastOff = DateTool.differDate(posDate, lastDate);
        }

        if (lastOff != 0) {
            // The header style depends on the gap to today: 0 shows 今天, 1 shows 昨天, and anything
            // else shows day and month.
            int off = DateTool.differDate(currentDate, posDate);
            if (off == 0) {
                vh.ivDate.setVisibility(View.VISIBLE);
                vh.ivDate.setText("今天");
                vh.ivDay.setVisibility(View.GONE);
                vh.ivMonth.setVisibility(View.GONE);

            } else if (off == 1) {
                vh.ivDate.setVisibility(View.VISIBLE);
                vh.ivDate.setText("昨天");
                vh.ivDay.setVisibility(View.GONE);
                vh.ivMonth.setVisibility(View.GONE);

            } else {
                vh.ivDate.setVisibility(View.GONE);
                vh.ivDay.setVisibility(View.VISIBLE);
                vh.ivMonth.setVisibility(View.VISIBLE);
                // The day of month is padded to two digits and Date's 0-based month is shifted by
                // one, e.g. a post from 5 March gives "05" and "3月".
                vh.ivDay.setText(String.format("%02d", new Date(time).getDate()));
                vh.ivMonth.setText(String.valueOf(new Date(time).getMonth() + 1) + "月");
            }
        } else {
            // All three header views are hidden so a recycled row keeps no stale header.
            vh.ivDate.setVisibility(View.GONE);
            vh.ivDay.setVisibility(View.GONE);
            vh.ivMonth.setVisibility(View.GONE);
        }


        //卡片
        vh.llCard.removeAllViews();
        // Clicks read the position back from the tag, so a recycled row reports the position it
        // now shows.
        vh.llCard.setTag(position);
        vh.llCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemCardClick((Integer) v.getTag(), v);
            }
        });
        // The card view belongs to the data item and a view may have only one parent, so whichever
        // container holds it (perhaps another row) is emptied first, because addView would
        // otherwise throw.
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
        // Evaluates to true only for a non-null, non-empty list.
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
        // Assigned even when hidden, which clears names left over from a recycled row.
        vh.tvFabulousName.setText(fabulousMessage);

        //评论
        vh.llComment.removeAllViews();
        List<IMWorkComment> comment = data.getComment();
        LinearLayout.LayoutParams params = null;

        // The comment container was emptied above, so every comment is inflated anew; the holder's
        // comment fields end up referring to the last comment's views.
        if (comment != null && (comment == null || comment.size() != 0)) {
            vh.ivMessageLine.setVisibility(View.VISIBLE);
            isComment = true;
            for (int i = 0; comment != null && i < comment.size(); i++) {
                IMWorkComment commentData = comment.get(i);
                vh.commentView = LayoutInflater.from(mContext).inflate(R.layout.layout_comment, null);
                // A text tag "row,index", e.g. "0,2" for the third comment of the first row, which
                // the click handler splits on the comma and parses into two ints.
                vh.commentView.setTag(position + "," + i);
                vh.tvCommentName = (TextView) vh.commentView.findViewById(R.id.tv_comment_name);
                vh.tvCommentReplyName = (TextView) vh.commentView.findViewById(R.id.tv_comment_reply_name);
                vh.llCommentReply = (LinearLayout) vh.commentView.findViewById(R.id.ll_comment_reply);
                vh.tvCommentCon = (TextView) vh.commentView.findViewById(R.id.tv_comment_con);

                // An empty reply id hides the reply line; any other value shows it.
                if ("".equals(commentData.getReplyCommentId())) {
                    vh.llCommentReply.setVisibility(View.GONE);
                } else {
                    vh.llCommentReply.setVisibility(View.VISIBLE);
                }
                String commentReplyNick = "";

                // Finds the first comment in this post whose id equals the reply id and uses its
                // nickname, leaving the name empty when none matches.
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

            // Read only when there are comments, so params stays null and the margin changes below
            // are skipped otherwise.
            params = (LinearLayout.LayoutParams) vh.llComment.getLayoutParams();
        }


        // The like and comment block stays visible if either section has entries.
        if (isFabulous || isComment) {
            vh.llMessage.setVisibility(View.VISIBLE);
        } else {
            vh.llMessage.setVisibility(View.GONE);
        }
        // With both sections present, the divider shows and the comment list gets no top margin.
        if (isFabulous && isComment) {
            vh.ivMessageLine.setVisibility(View.VISIBLE);
            if (params != null) {
                params.topMargin = 0;
                vh.llComment.setLayoutParams(params);
            }
        } else {
            vh.ivMessageLine.setVisibility(View.GONE);
            if (params != null) {
                // With only one section, the divider hides and the comments move up 10dp,
                // converted to pixels, and setLayoutParams applies the change.
                params.topMargin = Tools.dip2px(mContext, -10.0F);
                vh.llComment.setLayoutParams(params);
            }
        }
        // The comment button also carries the row position for its click callback.
        vh.btnComment.setTag(position);

        vh.btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemCommentClick((Integer) v.getTag(), v);
            }
        });

        //配图
        List<String> paths = data.getPicPath();
        // Without pictures the grid is hidden; with them a new PicAdapter is created on each bind.
        if (paths != null && paths.size() != 0) {
            vh.gvPic.setVisibility(View.VISIBLE);
            vh.gvPic.setSelector(new ColorDrawable(0)); // 透明的选择器
            PicAdapter adapter = new PicAdapter(mContext, data.getPicPath());
            vh.gvPic.setAdapter(adapter);
            // The grid tag supplies the row index, while the callback's own position is the tapped
            // picture's index.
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
     * Cached child views of one row; the comment fields are overwritten per comment view built in
     * getView, and the three date fields hold the header's text, day and month views.
     */
    public class ViewHolder
    {
        TextView ivDate;
        TextView ivDay;
        TextView ivMonth;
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

        TextView tvCommentName;//评论人姓名
        LinearLayout llCommentReply;//评论回复布局
        TextView tvCommentReplyName;//评论回复姓名
        TextView tvCommentCon;//评论内容

    }

}
