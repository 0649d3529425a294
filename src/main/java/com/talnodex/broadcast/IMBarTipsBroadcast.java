/*
 * Relays two broadcast actions that show or hide the IM tab bar. Each stores the matching flag
 * under "im_tabbar_statu" in shared preferences, then posts an empty message to the handler given
 * at construction: 1 for show, 0 for hide.
 */
package com.talnodex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.talnodex.util.db.SharedPreferenceTools;

public class IMBarTipsBroadcast extends BroadcastReceiver {

    public Handler mHandler;

    public IMBarTipsBroadcast(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored, so neither the stored flag nor the handler is
        // touched.
        if (intent != null && (intent.getAction().equals("com.talnodex.im.TABBAR_SHOW_ACTION"))) {
            SharedPreferenceTools.getInstance(context).setBoolean("im_tabbar_statu", true);
            mHandler.sendEmptyMessage(1);
        } else if (intent != null && (intent.getAction().equals("com.talnodex.im.TABBAR_HIDE_ACTION"))) {
            SharedPreferenceTools.getInstance(context).setBoolean("im_tabbar_statu", false);
            mHandler.sendEmptyMessage(0);
        }

    }

}
