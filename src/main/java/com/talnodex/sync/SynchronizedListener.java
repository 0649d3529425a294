/*
 * Callbacks a sync caller passes in: syncSuccess once a reply is stored, syncFailure on request,
 * network or JSON errors.
 */
package com.talnodex.sync;

public interface SynchronizedListener {

    void syncSuccess();

    void syncFailure();

}
