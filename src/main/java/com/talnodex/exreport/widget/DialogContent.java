package com.talnodex.exreport.widget;

/**
 * Holds the content of the next dialog that AlertActivity shows. AlertDialogWidget fills it just
 * before starting AlertActivity, which reads it in onCreate.
 */
public class DialogContent {

	private static final DialogContent instance = new DialogContent();

	private String title;
	private CharSequence msg;
	private String btn1Msg;
	private String btn2Msg;
	private AlertDialogWidget.PopupDialogClick listener1;
	private AlertDialogWidget.PopupDialogClick listener2;
	private boolean landSpace;

	private DialogContent() {
	}

	public static DialogContent getInstances() {
		return instance;
	}

	void set(String title, CharSequence msg, String btn1Msg, AlertDialogWidget.PopupDialogClick listener1,
			String btn2Msg, AlertDialogWidget.PopupDialogClick listener2, boolean landSpace) {
		this.title = title;
		this.msg = msg;
		this.btn1Msg = btn1Msg;
		this.listener1 = listener1;
		this.btn2Msg = btn2Msg;
		this.listener2 = listener2;
		this.landSpace = landSpace;
	}

	public String getTitle() {
		return title;
	}

	/** Never null: a missing message reads as empty text. */
	public CharSequence getMsg() {
		return msg == null ? "" : msg;
	}

	public String getBtn1Msg() {
		return btn1Msg;
	}

	public String getBtn2Msg() {
		return btn2Msg;
	}

	public AlertDialogWidget.PopupDialogClick getListener1() {
		return listener1;
	}

	public AlertDialogWidget.PopupDialogClick getListener2() {
		return listener2;
	}

	public boolean isLandSpace() {
		return landSpace;
	}
}
