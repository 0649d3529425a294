/*
 * Sends a JSON body by HTTP POST with Apache's DefaultHttpClient and reports the outcome twice: to
 * an optional ServiceResponse callback and as a Message to an optional Handler. Callers build the
 * target address by joining the static URL or URL2 base to one of the SERVICE_URL_* paths. Before
 * each request, setHttpParam sets the timeouts and calls checkNetInfo, which may set a proxy for
 * some mobile APNs. On a 200 reply, gzipStream reads the body, unzipping it when it is
 * gzip-encoded, and jsonFormat strips its line breaks and tabs. execute blocks until a reply or a
 * timeout, so SyncDataService calls sendRequest from a worker thread.
 */
package com.norrero.orderlistlib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norrero.orderlistlib.util.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ServerInteractive{

    /**
     * isUseProxy and proxyIp are set only by checkNetInfo and never cleared, so a proxy chosen
     * once stays in force for later requests made on the same instance.
     */
    private boolean isUseProxy;
    private Context mContext;
    private String proxyIp;
    /**
     * Values for Message.what: sendRequest sends only GET_DATA_SUCCESS and GET_DATA_FAIL, while
     * SyncDataService's handler also has a case for REFRESH_UI.
     */
    public final static int GET_DATA_SUCCESS = 10;
    public final static int GET_DATA_FAIL = 11;
    public final static int REFRESH_UI = 12;
    private static final String TAG = "ServerInteractive";
    /**
     * Built from Constant.URL when this class is first loaded; setUrl builds them anew.
     */
    public static String URL = Constant.URL + "/cloudsale-0.0.1-SNAPSHOT";
    public static String URL2 = Constant.URL + "/mobile-0.0.1-SNAPSHOT";

    /** 设置服务器地址（如 http://host:port），URL 和 URL2 随之改变 */
    public static void setUrl(String url) {
        Constant.URL = url;
        URL = url + "/cloudsale-0.0.1-SNAPSHOT";
        URL2 = url + "/mobile-0.0.1-SNAPSHOT";
    }


    /**
     * 数据接口 提供查询 对接方法的 版本号
     */
    public static String SERVICE_URL = "/customerserver/api.do?version=1.0.0";


    /** 预约单 查询 预约单过滤的方法*/
    public static String SERVICE_URL_PRE_ORDER = "/customerserver/api.do?version=1.0.0";
    /** 预约单 进度 查询 预约单进度的方法*/
    public static String SERVICE_URL_PRE_ORDER_PROGRESS = "/orderProgress/getInfo.do";



    /** 预约单 查询  预约单提现的方法*/
    public static String SERVICE_URL_PRE_ORDER_WITHDRAW = "/customerserver/api.do";

    /** 预约单 查询  预约单删除的方法*/
    public static String SERVICE_URL_PRE_ORDER_DELETE = "/customerserver/api.do";

    /** 预约单 更新状态的方法*/
    public static String SERVICE_URL_PRE_ORDER_STATUS = "/updateOrderStatus/update.do";

    /** 预约单 取消的方法*/
    public static String SERVICE_URL_PRE_ORDER_CANCEL = "/forecast/cancelForecast.do";

    /** 预约单 确认的方法*/
    public static String SERVICE_URL_PRE_ORDER_CONFIRM = "/customerserver/api.do";

    /** 预约单 查询 本地预约单删除*/
    public static String SERVICE_URL_PRE_ORDER_DELETE_LOCAL = "/deleteLocalOrder/delete.do";

    /** 个人中心 获取客户联系人*/
    public static String SERVICE_URL_GET_USER_INFO = "/accountDetail/getInfo.do";

    /** 预约单 客户 获取下行参数*/
    public static String SERVICE_URL_DOWNLINK = "/downlinkdata/downlink.do";

    //发票回执
    public static String SERVICE_URL_REFINVOICERECEIPTS = "/crm/getCrmRefInvoiceReceiptList.do";
    //业务员
    public static String SERVICE_URL_SALESMAN = "/getQueryYxgjData/getQueryData.do";
    //价格
    public static String SERVICE_URL_PRICE = "/crm/getCrmPriceList.do";
    //下单
    public static String SERVICE_URL_ORDER_CREATE = "/customerserver/api.do";

    public static String SERVICE_URL_DELIVERY_TRACK_INFO = "/customerserver/api.do";

    public static String SERVICE_URL_DELIVERY_BEGIN = "/driverList/insert.do";
    public static String SERVICE_URL_DELIVERY_END = "/driverList/updateEndDate.do";

    /**
     * The context is used only in checkNetInfo, to look up the ConnectivityManager.
     */
    public ServerInteractive(Context context) {
        mContext = context;
    }

    /**
     * 发送数据到服务器
     *
     * @params url 请求服务器的接口地址
     * @params json 需要发送的json数据
     */
    public void sendRequest(String url, JSONObject json, Handler handler, ServiceResponse response) {
        // The parameters are rebuilt on every call, so the proxy check runs again before each
        // request.
        BasicHttpParams params = setHttpParam();

        // Each call gets its own client, and its connection manager is shut down after the
        // request.
        DefaultHttpClient httpclient = new DefaultHttpClient(params);
        HttpPost httpPost = new HttpPost(url);
        String strResult = "";

        Message msg = Message.obtain();
        try {
            // The JSON is sent as a UTF-8 string. Any exception in this try block ends in the
            // catch below and is reported as SERVICE_TIMEOUT. This includes a null json and an
            // exception thrown by the success callback.
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            httpPost.setEntity(entity);
            HttpResponse res = httpclient.execute(httpPost);
            Log.i(TAG, res.getStatusLine().getStatusCode() + "");

            // Only status 200 counts as success. For any other code the body is not read, and a
            // fixed error message goes to the callback.
            if (res.getStatusLine().getStatusCode() == 200) {
                strResult = gzipStream(res);
                // The body is unzipped first and then stripped, which also removes the "\r\n" that
                // gzipStream puts after each line.
                strResult = jsonFormat(strResult);
                Log.i(TAG, strResult);
                // The callback runs on the calling thread before the Message is queued to the
                // handler.
                if (response != null) {
                    response.onResponse(ServiceResponse.SERVICE_SUCCESS, strResult);
                }
                // Only success messages carry the body in obj. Failure messages leave obj null.
                msg.obj = strResult;
                msg.what = GET_DATA_SUCCESS;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }else{

                msg.what = GET_DATA_FAIL;
                if (handler != null) {
                    handler.sendMessage(msg);
                }

                if (response != null) {
                    response.onResponse(ServiceResponse.SERVICE_ERROR, "服务器异常，请稍候重试");
                }

                Log.i(TAG, "服务器异常，请稍候重试");
            }
        } catch (Exception e) {
            msg.what = GET_DATA_FAIL;
            if (handler != null) {
                handler.sendMessage(msg);
            }

            e.printStackTrace();
            if (response != null) {
                response.onResponse(ServiceResponse.SERVICE_TIMEOUT, "连接超时，请稍候重试");
            }

            Log.i(TAG, "连接超时，请稍候重试");
        }
        httpclient.getConnectionManager().shutdown();
    }

    /**
     * @param strResult:请求返回值
     * @return 格式化好的string
     */
    public static String jsonFormat(String strResult) {
        // Removes every tab, CR and LF wherever it appears, e.g. "{\"a\":\n\t1}\r\n" becomes
        // "{\"a\":1}".
        String regEx = "\t|\r|\n";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(strResult);
        return m.replaceAll("");
    }

    /**
     * @return 设置 http参数
     */
    private BasicHttpParams setHttpParam() {
        // The connection timeout is 15 s and the socket read timeout is 150 s, both given in
        // milliseconds.
        BasicHttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
        HttpConnectionParams.setSoTimeout(httpParameters, 150000);

        // checkNetInfo must run first, because isUseProxy and proxyIp are read right after it.
        checkNetInfo();

        if (isUseProxy) {
            // The proxy is always used on port 80, whichever address checkNetInfo picked.
            HttpHost proxy = new HttpHost(proxyIp, 80);
            httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

        }
        return httpParameters;
    }

    private final String PROXY_IP_CM_UNI_WAP = "10.0.0.172";
    private final int PROXY_PORT = 80;
    private final String PROXY_IP_CTWAP = "10.0.0.200";

    /**
     * Only an active mobile network whose APN extra info contains one of the listed markers
     * changes anything. The APN is lowercased, so the match ignores case, and "ctwap" is checked
     * before the others. Wi-Fi, no active network, a null APN or any other APN leaves the earlier
     * state as it was.
     */
    private void checkNetInfo() {
        ConnectivityManager mConnMgr = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();

        if (networkInfo != null) {
            int net_type = networkInfo.getType();
            if (net_type != ConnectivityManager.TYPE_WIFI) {
                if (net_type == ConnectivityManager.TYPE_MOBILE) {
                    String apn = networkInfo.getExtraInfo();
                    if (apn != null) {
                        apn = apn.toLowerCase();
                        if (apn.indexOf("ctwap") != -1) {
                            isUseProxy = true;
                            proxyIp = PROXY_IP_CTWAP;

                        } else {
                            if (apn.indexOf("cmwap") != -1
                                    || apn.indexOf("uniwap") != -1
                                    || apn.indexOf("3gwap") != -1) {

                                isUseProxy = true;
                                proxyIp = PROXY_IP_CM_UNI_WAP;

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 读取响应内容，gzip 编码时先解压
     */
    private String gzipStream(HttpResponse res) {
        // Returns "" when no body could be read. A read failure is thrown on as an unchecked
        // exception.
        String response = "";
        String type = "";
        // The header's toString includes the header name as well as its value, but the contains
        // check below still finds "gzip".
        if (res.getEntity().getContentEncoding() != null) {
            type = res.getEntity().getContentEncoding().toString();
        }
        if (type.toLowerCase(Locale.ENGLISH).contains("gzip")) {
            // readLine drops the original line endings, and "\r\n" is put back after each line, so
            // the result always ends with a line break.
            StringBuffer sb = new StringBuffer();
            try {
                InputStream is = res.getEntity().getContent();
                GZIPInputStream gzin = new GZIPInputStream(is);
                InputStreamReader isr = new InputStreamReader(gzin, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String tempbf;
                while ((tempbf = br.readLine()) != null) {
                    sb.append(tempbf);
                    sb.append("\r\n");
                }
                isr.close();
                gzin.close();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            response = sb.toString();
        } else {
            try {
                // Non-gzip bodies are decoded as UTF-8. A ParseException is only logged, and the
                // method then returns "".
                response = EntityUtils.toString(res.getEntity(), "UTF-8");
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return response;
    }
}
