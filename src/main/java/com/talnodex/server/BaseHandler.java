/*
 * Base for data handlers: the constructors keep a Context, get a DbOperator for it, create a
 * MyOperatorRecordHandler, and optionally store an IHandlerListener that subclasses call with
 * their results. The listener can be set at construction or later.
 */
package com.talnodex.server;

import android.content.Context;

import com.talnodex.util.db.DbOperator;

/**
 * 业务句柄的基类：持有 Context、本地库与结果监听。
 * 子类在工作线程中查询或同步，把结果(多为 Message)交给 mHandlerListener。
 */
public class BaseHandler {

	/**
	 * 结果监听：结果可能在工作线程中回调
	 */
	public interface IHandlerListener {
		/**
		 * Generic per call, so each subclass passes its own result type through the one interface.
		 */
		public <T> void onHandlerListener(T t);
	}

	protected Context mContext;
	protected DbOperator mDbOperator;
	protected IHandlerListener mHandlerListener;
	/** 操作记录(我的历史记录) */
	protected MyOperatorRecordHandler operatorHandler;

	public BaseHandler(Context context) {
		this.mContext = context;
		this.mDbOperator = DbOperator.getInstance(context);
		this.operatorHandler = new MyOperatorRecordHandler(context);
	}

	public BaseHandler(Context context, IHandlerListener listener) {
		// Runs the one-argument constructor first, so both constructors set up the same database
		// and record handler.
		this(context);
		this.mHandlerListener = listener;
	}

	public void setmHandlerListener(IHandlerListener listener) {
		this.mHandlerListener = listener;
	}
}
