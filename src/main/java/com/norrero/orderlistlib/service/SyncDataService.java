/*
 * Android service that, each time it is started, posts a JSON body built from the saved account to
 * the pre-order endpoint through ServerInteractive. The post runs on a new thread. The result
 * comes back through two paths: a ServiceResponse callback on that thread, and GET_DATA_* messages
 * posted to the service's handler. Binding is not supported, since onBind returns null.
 */
package com.norrero.orderlistlib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.norrero.orderlistlib.net.ServerInteractive;
import com.norrero.orderlistlib.net.ServiceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataService extends Service {
    /**
     * Made when the service object is constructed, so it uses the looper of that thread, and it
     * receives the messages sendRequest sends from the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int mark = msg.what;
            switch (mark) {
                case ServerInteractive.GET_DATA_SUCCESS:
                    break;
                case ServerInteractive.GET_DATA_FAIL:
                    break;
                case ServerInteractive.REFRESH_UI:

                    break;
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Every start launches a new request thread, so repeated starts can run requests at the
        // same time.
        syncData();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base implementation forwards to onStart, which is where the sync actually begins.
        return super.onStartCommand(intent, flags, startId);
    }

    private JSONObject getJson(){
        // Reads the same AccountInfo preferences and "account" key that AccoutData.getAccount
        // reads. The value is sent as deviceId.
        String user = this.getSharedPreferences("AccountInfo",Context.MODE_PRIVATE).getString("account", "");
        JSONObject jsb = null;
        try {
            jsb = new JSONObject();

            jsb.put("deviceId", user);
            jsb.put("channel", "andriod");
            jsb.put("updateTime", "123233434434234");
            jsb.put("method", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsb;
    }

    private void syncData() {

        // sendRequest blocks until it gets a reply or times out, so it runs off the thread that
        // started the service.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // A new ServerInteractive is made on each run, so proxy detection starts fresh.
                new ServerInteractive(SyncDataService.this.getApplicationContext()).sendRequest(
                        ServerInteractive.URL + ServerInteractive.SERVICE_URL_PRE_ORDER, getJson(),
                        handler, new ServiceResponse() {
                            @Override
                            public void onResponse(int responCode, String respon) {

                                switch (responCode) {
                                    case ServiceResponse.SERVICE_TIMEOUT:
                                        break;
                                    case ServiceResponse.SERVICE_SUCCESS:
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
        }).start();
    }

}
