/*
 * A mutable holder filled by setters with a numeric kind, an arbitrary payload and a string.
 */
package com.talnodex.messages;

/**
 * 申请审批数据变动的事件：type 为事件种类，obj 为随带的数据，strInfo 为随带的编码
 */
public class EventBusObject {
	private int type;
	private Object obj;
	private String strInfo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public void setStrInfo(String strInfo) {
		this.strInfo = strInfo;
	}
}
