/*
 * Records whether a login attempt succeeded; the flag is final and also public.
 */
package com.talnodex.messages;

public class IMLoginEvent {

    public final boolean mIsSuccess;

    public IMLoginEvent(boolean isSuccess) {
        mIsSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }
}
