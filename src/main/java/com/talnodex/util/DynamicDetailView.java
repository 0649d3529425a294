/*
 * Builds detail views for MyOperatorRecord entries. getDetialView picks one of three shapes:
 * contact records get a contacts layout; records whose request JSON carries tsclientdata get a
 * card drawn by CardDetailView from that XML; records of type "daily" get a report view assembled
 * from JSON fields. The request JSON may wrap its payload under "params" and then inside the
 * string fields "downlinkReqStr" and "uplinkStr", which are unwrapped in that order. Which
 * constructor is used decides whether failure reasons are shown and whether edit and delete
 * buttons work. Unusable data yields null views or an empty name.
 */
package com.talnodex.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.config.Config;
import com.talnodex.dao.MyOperatorRecord;
import com.talnodex.util.json.JSONException;
import com.talnodex.util.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 抽象出来的动态详情View
 */
public class DynamicDetailView {

	public static final String TAG = "DynamicDetailView";
	private LayoutInflater inflater;
	/**
	 * Left null by the two-argument constructor, and passed as-is to CardDetailView.
	 */
	private Activity activity = null;
	/**
	 * When null, card views hide the edit/delete row and its separator line.
	 */
	private EventEditListener editListener = null;
	private Context mContext;
	/**
	 * A failure reason is shown only when this is true, the app is not in demo mode, and the
	 * record status is "1".
	 */
	private boolean isShow;//是否显示失败原因

	public interface EventEditListener {
		public void editEvent(MyOperatorRecord vo);

		public void deleteEvent(MyOperatorRecord vo);
	}

	public DynamicDetailView(Context context, Activity activity) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.mContext = context;
	}

	/**
	 * @param context
	 * @param activity
	 * @param isShow
	 *            失败原因是否显示
	 * @param editListener
	 *            为null时隐藏编辑删除
	 */
	public DynamicDetailView(Context context, Activity activity, boolean isShow, EventEditListener editListener) {
		this.inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.isShow = isShow;
		this.editListener = editListener;
		this.mContext = context;
	}

	/**
	 * Leaves activity and editListener null, so card views built through this instance never offer
	 * edit or delete.
	 */
	public DynamicDetailView(Context context, boolean isShow) {
		this.inflater = LayoutInflater.from(context);
		this.isShow = isShow;
		this.mContext = context;
	}

	public View getPhotoView(String requestData) {
		View view = null;
		// A null or empty requestData returns null, so callers must handle a missing view.
		if (requestData != null && !"".equals(requestData)) {
			view = inflater.inflate(R.layout.detail_photomessage_layout, null);
			LinearLayout m_llbiz = (LinearLayout) view.findViewById(R.id.detail_parent);
			CardDetailView.drawPhotoView(activity, m_llbiz, mContext, requestData);
		}
		return view;
	}

	public View getXmlDetailView(String requestData) {
		return CardDetailView.drawXmlNoTitle(mContext,activity, requestData);
	}

	public String getDetailName(final MyOperatorRecord vo) {
		String requestData = vo.getRequestData();
		String result = "";
		// The substring test runs on the raw text before parsing; if tsclientdata sits neither at
		// the top level nor under "params", the result stays "".
		if (requestData != null && requestData.contains("tsclientdata")) {
			try {
				JSONObject requestJson = new JSONObject(requestData);
				JSONObject json = null;
				if (requestJson.has("params"))
					json = requestJson.getJSONObject("params");
				else
					json = requestJson;
				if (json.has("tsclientdata")) {
					String xmldata = json.get("tsclientdata").toString();
					result = CardDetailView.getXmlName(xmldata);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			result = vo.getContent();
		}
		return result;
	}

	public View getDetialView(final MyOperatorRecord vo) {
		View view = null;
		if (vo == null) {
			return view;
		}
		String requestData = vo.getRequestData();
		final String reason = vo.getReason();
		// Contact records are recognised by function type first, whatever their request data
		// holds.
		if (vo.getFunctionType() != null && vo.getFunctionType().equals("contacts")) {// 联系人或者联系人动态
			view = drawContactView(requestData, vo.getStatus(), reason);
		} else if (requestData != null && (requestData.contains("tsclientdata") || requestData.contains("daily"))) {
			try {
				JSONObject result = new JSONObject(requestData);
				JSONObject json = null;
				if (result.has("params"))
					json = result.getJSONObject("params");
				else {
					json = result;
				}
				// downlinkReqStr is unwrapped before uplinkStr, so a downlink payload that itself
				// holds uplinkStr is unwrapped twice.
				if (json.has("downlinkReqStr")) {

					json = new JSONObject(json.getString("downlinkReqStr"));
				}
				if (json.has("uplinkStr")) {
					json = new JSONObject(json.getString("uplinkStr"));
				}
				if (json.has("tsclientdata")) {
					String xmldata = json.get("tsclientdata").toString();
					view = CardDetailView.drawXmlViewFunction(mContext,activity, xmldata);
					LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.detail_parent);
					if (editListener == null) {
						((LinearLayout) view.findViewById(R.id.edit_layout)).setVisibility(View.GONE);// 编辑删除隐藏
						view.findViewById(R.id.line).setVisibility(View.GONE);
					} else {
						((Button) view.findViewById(R.id.detail_edit_btn)).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								editListener.editEvent(vo);
							}
						});

						((Button) view.findViewById(R.id.detail_del_btn)).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								editListener.deleteEvent(vo);
							}
						});
					}
					// Status "1" marks a failed record; the reason row is appended after the card
					// content.
					if (isShow && (!Config.isDemo()) && "1".equals(vo.getStatus())) {
						addReasonLayout(linearlayout,"失败原因",reason);
					} 
					return view;

				} else if (json.has("type") && json.getString("type").equals("daily")) {
					view = inflater.inflate(R.layout.detail_view_layout, null, false);
					TextView tv = (TextView) view.findViewById(R.id.textview_title);
					tv.setText("日报");
					LinearLayout m_llbiz = (LinearLayout) view.findViewById(R.id.detail_parent);
					JSONObject data = json.getJSONObject("data");
					// getString throws if renderTime is missing, and a value not in yyyy-MM-dd
					// HH:mm:ss format fails to parse; either way the catch below drops the partly
					// built view and returns null.
					String time = data.getString("renderTime");
					if (time != null && !time.equals("")) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm");
						Date date = sdf.parse(time);
						time = sdf2.format(date);
						addReasonLayout(m_llbiz, "日报时间", time);
					}
					String content = data.getString("content");
					if (content != null && !content.equals("")) {
						addReasonLayout(m_llbiz, "日报内容", content);
					}
					view.findViewById(R.id.edit_layout).setVisibility(View.GONE);
					return view;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Reached after an exception, or when the unwrapped JSON has neither tsclientdata nor
			// type "daily".
			return null;
		} else {
			return null;
		}
		// Reached only from the contacts branch, because every other branch returns earlier.
		return view;
	}

	private View drawContactView(String result, String status, String reason) {
		ContactsDetailView mContactsDetailView = new ContactsDetailView(mContext, null, result);
		View view = View.inflate(mContext, R.layout.contacts_detail_layout, null);
		view = mContactsDetailView.getContactDetailView(view);
		// The failure row is hidden when reasons are off or in demo mode; otherwise it stays
		// visible and shows the reason only for status "1".
		if ((!isShow) || Config.isDemo()) {
			view.findViewById(R.id.ll_fail).setVisibility(View.GONE);
		} else {
			if ("1".equals(status)) {// 显示失败原因
				((TextView) view.findViewById(R.id.label_faild_tv)).setText(reason);
			} else {
				view.findViewById(R.id.ll_fail).setVisibility(View.GONE);
			}

		}
		return view;
	}

	/**
	 * Appends a caption/value row to the given layout; it is used both for failure reasons and for
	 * daily report fields.
	 */
	private void addReasonLayout(LinearLayout linearLayout, String lable, String reason) {
		// This inflates with mContext, since activity may be null.
		LinearLayout ctrl = (LinearLayout) View.inflate(mContext, R.layout.detail_tstextview, null);
		TextView caption = (TextView) ctrl.findViewById(R.id.tstextview_title);
		caption.setText(lable);
		TextView value = (TextView) ctrl.findViewById(R.id.tstextview_content);
		value.setText(reason);
		linearLayout.addView(ctrl);
	}

}
