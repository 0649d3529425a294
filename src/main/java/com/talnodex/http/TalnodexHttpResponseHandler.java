package com.talnodex.http;

import android.util.Log;

import com.talnodex.config.Config;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Used to intercept bytes and if possible parse them according to provided
 * String Charset
 */
public abstract class TalnodexHttpResponseHandler extends AsyncHttpResponseHandler {
    private static final String LOG_TAG = "TextHttpResponseHandler";

    public TalnodexHttpResponseHandler() {
        // Defaults to UTF-8; the response bytes are decoded with whatever charset is set here.
        this("UTF-8");
    }

    public TalnodexHttpResponseHandler(String encoding) {
        super();
        setCharset(encoding);
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        Log.i("Test", "TalnodexHttpResponseHandler onSuccess");
        // Decodes with the handler's charset. The String overload gets null when there are no
        // bytes or the charset name is unsupported.
        onSuccess(statusCode, headers, getResponseString(responseBytes, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
        Log.i("Test", "TalnodexHttpResponseHandler onFailure: " + statusCode + ", " + Log.getStackTraceString(throwable));
        // Failure bodies go through the same decoding. Bytes may be absent on failure, so
        // responseString can be null here.
        onFailure(statusCode, headers, getResponseString(responseBytes, getCharset()), throwable);
    }

    /**
     * Attempts to encode byte array into a String with given charset
     *
     * @param stringBytes byte response by server
     * @param charset     charset to be used to decode
     * @return String or null if decoding failed
     */
    public static String getResponseString(byte[] stringBytes, String charset) {
        try {
            String toReturn = (stringBytes == null ? null : new String(stringBytes, charset));
            if (toReturn != null && toReturn.startsWith("\ufeff")) {
                // strip a leading byte-order-mark found on some
                // String responses
                toReturn = toReturn.substring(1);
            }
            return toReturn;
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Encoding response into string failed", e);
            // An unknown charset name only logs and returns null. Subclasses must accept a null
            // responseString.
            return null;
        }
    }

    @Override
    public boolean isDemo() {
        Log.i("TalnodexHttpResponseHandler", "isDemo=" + Config.isDemo());
        return Config.isDemo();
    }

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);
}
