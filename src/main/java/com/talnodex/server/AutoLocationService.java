/*
 * Bound-service stub: onBind returns null, so binding clients get no interface.
 */
package com.talnodex.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AutoLocationService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
