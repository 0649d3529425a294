/*
 * Shows one floating view through the system window manager and removes it later. The constructor
 * resolves the WindowManager from the application context. addFloatView remembers the view so that
 * removeFloatView can detach that same view afterwards.
 */
package com.talnodex.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class WindowManagerTools {
    private WindowManager mWindowManager;
    private Context mContext;
    private View mView;

    public WindowManagerTools(Context context) {
        // The service lookup goes through the application context rather than the passed context.
        mContext = context.getApplicationContext();
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    public void addFloatView(View view, WindowManager.LayoutParams params) {
        this.mView = view;
        // With no params given, the view is laid out full screen, centred at offset 0,0, with a
        // transparent pixel format and the system-alert window type.
        if (params == null) {
            params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.gravity = Gravity.CENTER;
            params.x = 0;
            params.y = 0;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.format = PixelFormat.TRANSPARENT;
        }
        // The view is added only when it has no parent, so a view that is already attached is not
        // added a second time.
        if (mWindowManager != null && mView != null && mView.getParent() == null) {
            mWindowManager.addView(view, params);
        }
    }

    public void removeFloatView() {
        // Only the view passed to the most recent addFloatView call is removed, and only while it
        // is still attached.
        if (mWindowManager != null && mView != null && mView.getParent() != null) {
            mWindowManager.removeView(mView);
        }
    }
}
