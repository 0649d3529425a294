/*
 * Fills an already-inflated contact detail layout from a JSON string. The constructor only stores
 * the context, callback and JSON. getContactDetailView then binds the section containers by id and
 * parses the JSON into them. Each array entry under a known key becomes one inflated row, built by
 * addCtrl, which picks the target container and the way of reading the entry from the resource id
 * it is given. Phone rows forward their number to the ContactDetailEvent callback. The first_line
 * field passes state from unpackResult into addCtrl, so it must be set before each phone row is
 * added.
 */
package com.talnodex.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.json.JSONArray;
import com.talnodex.util.json.JSONObject;

import java.util.Iterator;

public class ContactsDetailView {
	private Context context;
	private String result;

	private LinearLayout ll_name;
	private TextView nameTv;
	private LinearLayout ll_phone;
	private LinearLayout ll_mail;
	private LinearLayout ll_dep;
	private LinearLayout ll_addr;
	private LinearLayout ll_website;
	private LinearLayout ll_birthday;
	private LinearLayout ll_social;

	private ContactDetailEvent mContactDetailEvent;
	/**
	 * Set by unpackResult just before each phone row is built: true only for index 0, so with
	 * three phones only the first row hides its separator view with id first_line.
	 */
	private boolean first_line = false;

	/**
	 * The passed view must contain every id looked up in initView. Rows are only ever appended
	 * with addView, so calling this twice on the same view adds each row a second time.
	 */
	public View getContactDetailView(View view){
		this.initView(view);
		this.unpackResult(result);
		return view;
	}
	/**
	 * Both methods receive the value text of the tapped phone row, not its label.
	 */
	public interface ContactDetailEvent{
		void sendMsgEvent(String phone);
		void callTelEvent(String phone);
	}
	/**
	 * Nothing is parsed or inflated here; the JSON string is kept until getContactDetailView runs.
	 */
	public ContactsDetailView(Context ctx, ContactDetailEvent event, String rlt){
		context=ctx;
		result=rlt;
		mContactDetailEvent = event;
	}

	/**
	 * Must run before unpackResult, because the visibility calls there and every case in addCtrl
	 * use the container fields bound here.
	 */
	private void initView(View view){
		nameTv=(TextView)view.findViewById(R.id.label_val_tv);//姓名

		ll_phone = (LinearLayout)view.findViewById(R.id.ll_phone);//电话

		ll_mail = (LinearLayout)view.findViewById(R.id.ll_mail);//邮件

		ll_dep = (LinearLayout)view.findViewById(R.id.ll_dep);//部门

		ll_addr = (LinearLayout)view.findViewById(R.id.ll_addr);//地址

		ll_website = (LinearLayout)view.findViewById(R.id.ll_website);//网址

		ll_birthday = (LinearLayout)view.findViewById(R.id.ll_birthday);//生日

		ll_social = (LinearLayout)view.findViewById(R.id.ll_social);//简介

	}
	/**
	 * One try wraps all sections, so an exception stops every section after the one that threw.
	 * Per-row errors are caught inside addCtrl instead and do not stop the loops.
	 */
	private void unpackResult(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString throws when "name" is absent, which skips every section below.
			String name = jsonObject.getString("name");
			nameTv.setText(name);
			//手机
			if(jsonObject.has("phone")){
			    JSONArray jsonArray = jsonObject.getJSONArray("phone");
			    for (int i=0;i<jsonArray.length();i++){
			    	// Flag must be current before addCtrl reads it for this entry.
			    	if(i==0){
			    		first_line=true;
			    	}else{
			    		first_line=false;
			    	}
			    	JSONObject job = jsonArray.getJSONObject(i);
			    	addCtrl(R.id.add_phone, job);
			    }
			}
			//邮件
			if(jsonObject.has("mail")){
			    JSONArray jsonArray = jsonObject.getJSONArray("mail");	    
			    for (int i=0;i<jsonArray.length();i++){
			    	JSONObject job = jsonArray.getJSONObject(i);
			    	addCtrl(R.id.add_mail, job);
			    }
			}
			//部门
			if(jsonObject.has("dep")){
			    JSONArray jsonArray = jsonObject.getJSONArray("dep");	    
			    for (int i=0;i<jsonArray.length();i++){
			    	JSONObject job = jsonArray.getJSONObject(i);
			    	addCtrl(R.id.add_dep, job);
			    }
			}
			//地址
			if(jsonObject.has("addr")){
			    JSONArray jsonArray = jsonObject.getJSONArray("addr");
			    // An empty array hides the section the same way a missing key does.
			    if(jsonArray.length()>0){
			    	ll_addr.setVisibility(View.VISIBLE);
					for (int i=0;i<jsonArray.length();i++){
						JSONObject job = jsonArray.getJSONObject(i);
						addCtrl(R.id.add_addr, job);
					}
			    }else{
			    	ll_addr.setVisibility(View.GONE);
			    }
			}else{
				ll_addr.setVisibility(View.GONE);
			}			
			//网址
			if(jsonObject.has("website")){
			    JSONArray jsonArray = jsonObject.getJSONArray("website");
			    if(jsonArray.length()>0){
			    	ll_website.setVisibility(View.VISIBLE);
					for (int i=0;i<jsonArray.length();i++){
						JSONObject job = jsonArray.getJSONObject(i);
						addCtrl(R.id.add_website, job);
					}
			    }else{
			    	ll_website.setVisibility(View.GONE);
			    }
			}else{
				ll_website.setVisibility(View.GONE);
			}			
			//生日
			if(jsonObject.has("birthday")){
			    JSONArray jsonArray = jsonObject.getJSONArray("birthday");
			    if(jsonArray.length()>0){
			    	ll_birthday.setVisibility(View.VISIBLE);
					for (int i=0;i<jsonArray.length();i++){
						JSONObject job = jsonArray.getJSONObject(i);
						addCtrl(R.id.add_birthday, job);
					}
			    }else{
			    	ll_birthday.setVisibility(View.GONE);
			    }
			}else{
				ll_birthday.setVisibility(View.GONE);
			}	
			//简介
			if(jsonObject.has("social")){
			    JSONArray jsonArray = jsonObject.getJSONArray("social");
			    if(jsonArray.length()>0){
			    	ll_social.setVisibility(View.VISIBLE);
					for (int i=0;i<jsonArray.length();i++){
						JSONObject job = jsonArray.getJSONObject(i);
						addCtrl(R.id.add_social, job);
					}
			    }else{
			    	ll_social.setVisibility(View.GONE);
			    }
			}else{
				ll_social.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * The resource id selects both the container and how the entry is read. Each case adds the
	 * inflated row to its container before reading any field. If a read then throws, the caught
	 * exception leaves a row showing only the layout's default text.
	 */
	private void addCtrl(int id, JSONObject jsonObject){
		TextView phone_tv;
		TextView phone_edit;
		LinearLayout ctrl;
		switch(id){
			case R.id.add_phone:
				try{
					// Every section reuses the contact_detail_phone row layout, so all cases look
					// up the same label_tv and label_val_tv ids.
					ctrl = (LinearLayout)View.inflate(context,R.layout.contact_detail_phone, null);
					ll_phone.addView(ctrl);
					phone_tv=(TextView) ctrl.findViewById(R.id.label_tv);
					phone_edit=(TextView) ctrl.findViewById(R.id.label_val_tv);
					final TextView msg_tv=(TextView)ctrl.findViewById(R.id.msg_tv);
					final TextView phone_tv1=(TextView)ctrl.findViewById(R.id.phone_tv);
					phone_tv1.setVisibility(View.VISIBLE);
					if(first_line)ctrl.findViewById(R.id.first_line).setVisibility(View.GONE);
					// A generic entry is read as label and value from the first key returned by
					// keys(). For example, {"work":"12345"} shows work as the label and 12345 as
					// the text. Any further keys are ignored, and an empty object makes next()
					// throw, so the row keeps its defaults.
					Iterator it = jsonObject.keys();
					final String label=(String)it.next();
					final String label_val=jsonObject.getString(label);
					phone_tv.setText(label);
					phone_edit.setText(label_val);
					// label_val is final so each listener reports the number of its own row, not
					// the last one built.
					if(mContactDetailEvent!=null){
						msg_tv.setVisibility(View.VISIBLE);
						msg_tv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mContactDetailEvent.sendMsgEvent(label_val);
								
							}
						});
						phone_tv1.setVisibility(View.VISIBLE);
						phone_tv1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mContactDetailEvent.callTelEvent(label_val);
								
							}
						});
					}else{
						msg_tv.setVisibility(View.GONE);
						phone_tv1.setVisibility(View.GONE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.add_mail:
				try{
					ctrl = (LinearLayout)View.inflate(context,R.layout.contact_detail_phone, null);
					ll_mail.addView(ctrl);
					phone_tv=(TextView) ctrl.findViewById(R.id.label_tv);
					phone_edit=(TextView) ctrl.findViewById(R.id.label_val_tv);
					Iterator it = jsonObject.keys();
					String label=(String)it.next();
					String label_val=jsonObject.getString(label);
					phone_tv.setText(label);
					phone_edit.setText(label_val);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				break;
			case R.id.add_dep:
				try{
					ctrl = (LinearLayout)View.inflate(context,R.layout.contact_detail_phone, null);
					ll_dep.addView(ctrl);
					phone_tv=(TextView) ctrl.findViewById(R.id.label_tv);
					phone_edit=(TextView) ctrl.findViewById(R.id.label_val_tv);
					// Department entries use fixed keys instead of the first-key rule. The text is
					// two lines, department then position, and a missing key throws before any
					// text is set.
					String label=jsonObject.getString("label");
					String val_bumen=jsonObject.getString("部门");
					String val_job=jsonObject.getString("职位");
					phone_tv.setText(label);
					phone_edit.setText(val_bumen+"\n"+val_job);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.add_addr:
				try{
					ctrl = (LinearLayout)View.inflate(context,R.layout.contact_detail_phone, null);
					ll_addr.addView(ctrl);
					phone_tv=(TextView) ctrl.findViewById(R.id.label_tv);
					phone_edit=(TextView) ctrl.findViewById(R.id.label_val_tv);
					// Address entries need all six keys. With 省 "A", 市 "B", 街道1 "C", 街道2 "D" and
					// 邮编 "100000", the text becomes three lines: "A  B", "C  D", "100000".
					String label=jsonObject.getString("label");
					String val_sheng=jsonObject.getString("省");
					String val_shi=jsonObject.getString("市");
					String val_street1=jsonObject.getString("街道1");
					String val_street2=jsonObject.getString("街道2");
					String val_code=jsonObject.getString("邮编");
					phone_tv.setText(label);
					phone_edit.setText(val_sheng+"  "+val_shi+"\n"+val_street1+"  "+val_street2+"\n"+val_code);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.add_website:
				try{
					ctrl = (LinearLayout)View.inflate(context,R.layout.contact_detail_phone, null);
					ll_website.addView(ctrl);
					phone_tv=(TextView) ctrl.findViewById(R.id.label_tv);
					phone_edit=(TextView) ctrl.findViewById(R.id.label_val_tv);
					// Website, birthday and social rows use the same first-key rule as mail; they
					// differ only in the container they are added to.
					Iterator it = jsonObject.keys();
					String label=(String)it.next();
					String label_val=jsonObject.getString(label);
					phone_tv.setText(label);
					phone_edit.setText(label_val);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.add_birthday:
				try{
					ctrl = (LinearLayout)View.inflate(context,R.layout.contact_detail_phone, null);
					ll_birthday.addView(ctrl);
					phone_tv=(TextView) ctrl.findViewById(R.id.label_tv);
					phone_edit=(TextView) ctrl.findViewById(R.id.label_val_tv);
					Iterator it = jsonObject.keys();
					String label=(String)it.next();
					String label_val=jsonObject.getString(label);
					phone_tv.setText(label);
					phone_edit.setText(label_val);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.add_social:
				try{
					ctrl = (LinearLayout)View.inflate(context,R.layout.contact_detail_phone, null);
					ll_social.addView(ctrl);
					phone_tv=(TextView) ctrl.findViewById(R.id.label_tv);
					phone_edit=(TextView) ctrl.findViewById(R.id.label_val_tv);
					Iterator it = jsonObject.keys();
					String label=(String)it.next();
					String label_val=jsonObject.getString(label);
					phone_tv.setText(label);
					phone_edit.setText(label_val);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
		}
	}
}
