/*
 * Base for table managers: syncWhole starts a table sync through a fresh Synchronization and keeps
 * it, so cancelNetSync can stop the most recent one and clear the reference.
 */
package com.talnodex.exreport.manager;

import android.content.Context;

import com.talnodex.sync.Synchronization;
import com.talnodex.sync.SynchronizedListener;

public abstract class BaseManager {

    private Synchronization sync;

    public void syncWhole(String name, SynchronizedListener result, Context ctx) {
        sync = new Synchronization(ctx);
        sync.syncTablesEx(name, result);
    }

    public void cancelNetSync() {
        if (sync != null)
        {
            sync.cancelNetSync();
            sync = null;
        }
    }
}
