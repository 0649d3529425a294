/*
 * Shows a dialog-styled screen whose title, message, button labels, listeners and orientation all
 * come from the shared DialogContent instance, which must be filled before this activity starts.
 * Either button closes the activity and then posts its listener to the activity's Handler, so the
 * callback runs after the click handling returns.
 */
package com.talnodex.exreport.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.util.DeviceTools;

public class AlertActivity extends Activity {
	AlertDialogWidget.PopupDialogClick listener1;
	AlertDialogWidget.PopupDialogClick listener2;
	/**
	 * Built with the activity on the main thread, so posted callbacks run on the main message
	 * queue.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_dialog);
        if(DialogContent.getInstances().isLandSpace()){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		String title = DialogContent.getInstances().getTitle();
		String msg = DialogContent.getInstances().getMsg().toString();
		String btn1Msg = DialogContent.getInstances().getBtn1Msg();
		String btn2Msg = DialogContent.getInstances().getBtn2Msg();
		listener1 = DialogContent.getInstances().getListener1();
		listener2 = DialogContent.getInstances().getListener2();

		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) this.findViewById(R.id.tvMessage);
		Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
		Button btnDerButton = (Button) this.findViewById(R.id.btnDetermin);
		View line = findViewById(R.id.line);

		// With no first label every button and the divider are hidden; nothing below makes them
		// visible again, so labels set later have no visible effect.
		if (btn1Msg == null) {
			btnCancel.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			btnDerButton.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		// Single-button mode: only btnDetermin remains, showing btn1Msg and calling listener1.
		if (btn2Msg == null) {

			btnCancel.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			btnDerButton.setText(btn1Msg);
			btnDerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// finish() runs first so the dialog closes even when no listener is set.
					finish();
					if (listener1 == null) {
						return;
					}

					handler.post(new Runnable() {

						@Override
						public void run() {
							listener1.onDialogBottonButtonClick();
						}
					});
				}
			});
		} else {
			// Two-button mode: btnCancel shows btn2Msg and calls listener2, while btnDetermin
			// shows btn1Msg and calls listener1.
			btnCancel.setText(btn2Msg);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					if (listener2 == null) {
						return;
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							listener2.onDialogBottonButtonClick();
						}
					});
				}
			});

			btnDerButton.setText(btn1Msg);
			btnDerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

					if (listener1 == null) {
						return;
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							listener1.onDialogBottonButtonClick();
						}
					});

				}
			});
		}
		if (title == null) {
			this.findViewById(R.id.ll_title).setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		// The message is measured as one unbroken line; wider than 240 dp it will wrap, so it is
		// left-aligned, otherwise centered. If 240 dp comes to 720 px, a 900 px message goes left
		// and a 500 px one is centered. An empty message leaves the layout's text unchanged.
		if (!TextUtils.isEmpty(msg)) {
			if(getTextViewLength(tvMessage,msg)>DeviceTools.dip2px(getApplicationContext(),240f))
			{
				tvMessage.setGravity(Gravity.LEFT);
			}else {
				tvMessage.setGravity(Gravity.CENTER);
			}
			tvMessage.setText(msg);
		}
		

	}
	/**
	 * Width in pixels of the text drawn on a single line with the TextView's current paint, size
	 * and typeface.
	 */
	public float getTextViewLength(TextView textView, String text) {

		TextPaint paint = textView.getPaint();
		// 得到使用该paint写上text的时候,像素为多少
		return paint.measureText(text);
	}

}
