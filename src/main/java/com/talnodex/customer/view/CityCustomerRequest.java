/*
 * Sends customer-distribution requests to the downlink server and turns the JSON replies into
 * model lists for a listener. There are two entry points: one fetches the customer list of a
 * single city, and the other fetches per-city customer counts for the whole country. Both build
 * the same request JSON through getCityCustomerJson and send it as the downlinkReqStr parameter of
 * a GET on the shared HTTP client. Each reply is parsed by parseCustomerInfoString or
 * parseCustomerNumberString and handed to the listener. A static MapIdConverter translates between
 * the client (map) city ids and the server city ids in both directions. The mutable state is
 * requestState, the current city id and the last request handle; each new request overwrites all
 * three.
 */
package com.talnodex.customer.view;

import android.content.Context;
import android.graphics.Point;

import com.talnodex.application.SOSApplication;
import com.talnodex.config.Config;
import com.talnodex.config.GlobalConstant;
import com.talnodex.config.sharedconfig.PersistentSharedConfig;
import com.talnodex.customer.dao.BriefCustomerInfo;
import com.talnodex.customer.dao.BriefCustomerInfo.CustomerStatus;
import com.talnodex.customer.dao.CityCustomeNumber;
import com.talnodex.customer.dao.MapIdConverter;
import com.talnodex.customer.utils.Constants;
import com.talnodex.http.AsyncHttpClient;
import com.talnodex.http.TalnodexHttpResponseHandler;
import com.talnodex.http.RequestHandle;
import com.talnodex.http.RequestParams;
import com.talnodex.log.HLog;
import com.talnodex.util.DeviceInfo;
import com.mapbar.mapdal.WmrObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求政区客户信息类
 */
public class CityCustomerRequest {

    private static final String TAG = "CityCustomerRequest";

    /**
     * 请求的到底是全国还是某个城市，全国的请求为-1，某个城市的请求为城市id
     */
    private String mapBarcityId = "-1";
    /**
     * 全国标志定义为:-1
     */
    public static final String QUANGUO_REQUEST_ID = "-1";

    /**
     * 请求状态
     */
    private RequestState requestState = RequestState.INIT;

    /**
     * Fetched lazily from SOSApplication on the first request of either kind, then reused for
     * every later request from this instance.
     */
    private AsyncHttpClient httpClient;

    /**
     * Both response handlers call this without a null check, so it must be non-null before any
     * request is sent.
     */
    private CityCustomerRequestListener listener;
    
    /**
     * Static, so it is created once with the context of the first instance and shared by every
     * later instance. Both the request path (client id to server id) and the count parser (server
     * id to client id) go through it.
     */
    private static MapIdConverter mapIdConverter;

    /**
     * 请求句柄
     */
    private RequestHandle requestHandle;

    /**
     * The lifecycle runs INIT, then REQUESTING when a request is sent, then REQUEST_SUCCESS or
     * REQUEST_FAIL from the response handler, or REQUEST_CANCELED from cancelRequest.
     */
    enum RequestState {
        /**
         * 初始化
         */
        INIT,
        /**
         * 正在请求
         */
        REQUESTING,
        /**
         * 请求成功
         */
        REQUEST_SUCCESS,
        /**
         * 请求失败
         */
        REQUEST_FAIL,
        /**
         * 请求被取消
         */
        REQUEST_CANCELED
    }

    /**
     * For each request, one callback of its pair fires, chosen by the HTTP outcome. Success still
     * fires when the body holds no usable data; in that case the list is empty rather than null.
     */
    interface CityCustomerRequestListener {

        /**
         * 请求城市客户信息成功
         * 
         * @param briefCustomerinfoList
         *            客户信息列表
         */
        void onRequestCityCustomerInfoSuccess(String cityId,
                List<BriefCustomerInfo> briefCustomerinfoList);

        /**
         * 请求城市客户信息失败
         */
        void onRequestCityCustomerInfoFail(String cityId, int statusCode);

        /**
         * 请求全国城市客户数量成功
         * 
         * @param cityCustomerList
         *            全国城市客户列表
         */
        void onRequestCityCustomerNumberSuccess(
                List<CityCustomeNumber> cityCustomerList);

        /**
         * 请求全国城市客户数量失败
         */
        void onRequestCityCustomerNumberFail(int statusCode);
    }

    /**
     * 
     * @param context
     *            context
     * @param listener
     *            请求监听
     */
   public  CityCustomerRequest(Context context, CityCustomerRequestListener listener) {
        // The converter is built only when the shared static field is still null.
        this.listener = listener;
        if(mapIdConverter==null){
        	mapIdConverter = new MapIdConverter(context);
        }
    }

    /**
     * 请求某个城市的客户信息
     * 
     * @param context
     *            context
     * @param mapBarcityId
     *            城市客户id
     */
    public void requestCityCustomerInfo(Context context,final String mapBarcityId,
            CustomerStatus status) {

        if (httpClient == null) {
            httpClient = SOSApplication.getGlobalHttpClient();
        }
        
        // The server id goes into the request JSON. The unconverted client id is what the listener
        // receives back.
        final String serverCityId = mapIdConverter.getServerCityId(mapBarcityId);
        JSONObject requestJson = getCityCustomerJson(context, true, serverCityId,status);
        HLog.i(TAG, "请求城市客户信息 clientId:" + mapBarcityId +" serverId:"+serverCityId+"status");
        HLog.i(TAG, "requestJson:"+requestJson);
        // This field keeps only the most recent request's id. The handlers below read the final
        // parameter, not this field, so a callback always reports the id of its own request even
        // if a newer request has since replaced the field.
        this.mapBarcityId = mapBarcityId;
        final CustomerStatus customerStatus = status;
        RequestParams requestParams = new RequestParams();
        requestParams.put("downlinkReqStr", requestJson.toString());
        requestState = RequestState.REQUESTING;
        // The handle is kept so that cancelRequest can stop it. A second request replaces the
        // handle, so cancelRequest can then reach only the latest one.
        requestHandle =  httpClient.get(context, Config.getDownlinkUrl(), requestParams,
                new TalnodexHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String responseString) {
                        HLog.i(TAG, "请求城市客户信息 clientid:" + mapBarcityId+" serverId:"+serverCityId + "成功");
                        HLog.i(TAG, "网络请求返回值:" + statusCode);
                        HLog.i(TAG, "返回字符串:" + responseString); 
                        requestState = RequestState.REQUEST_SUCCESS;
                        // Parsing runs here before the callback, so a reply whose result is not
                        // "1", or that fails to parse, still arrives as a success with an empty
                        // list.
                        listener.onRequestCityCustomerInfoSuccess(mapBarcityId,
                                getCustomerInfoList(mapBarcityId,customerStatus,responseString));
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        HLog.i(TAG, "请求城市客户信息 clientid:" + mapBarcityId+ " serverId:"+serverCityId +"失败");
                        HLog.i(TAG, "网络请求返回值:" + statusCode);
                        HLog.i(TAG, "返回字符串:" + responseString);
                        requestState = RequestState.REQUEST_FAIL;
                        listener.onRequestCityCustomerInfoFail(mapBarcityId, statusCode);
                    }
                });
    }

    /**
     * 请求全国的各个城市客户数量
     * 
     * @param context
     *            context
     */
    public void requestCityCustomerNumber(Context context,
            final CustomerStatus status) {
        if (httpClient == null) {
            httpClient = SOSApplication.getGlobalHttpClient();
        }
        // Passing false gives isInfoList "0", and "-1" is sent as the city, so the server is asked
        // for counts across all cities rather than a customer list.
        JSONObject requestJson = getCityCustomerJson(context, false, QUANGUO_REQUEST_ID, status);

        // getCityId returns "0" after this call, not the "-1" sent to the server.
        mapBarcityId = Constants.QUANGUO_ID;
        RequestParams requestParams = new RequestParams();
        requestParams.put("downlinkReqStr", requestJson.toString());
        requestState = RequestState.REQUESTING;
        HLog.i(TAG, "请求全国城市数量");
        requestHandle = httpClient.get(context, Config.getDownlinkUrl(), requestParams,
                new TalnodexHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String responseString) {
                        HLog.i(TAG, "请求全国城市数量成功");
                        HLog.i(TAG, "网络请求返回值:" + statusCode);
                        HLog.i(TAG, "返回字符串:" + responseString);
                        requestState = RequestState.REQUEST_SUCCESS;
                        // The status is stamped onto each kept city so the listener can tell which
                        // status the counts belong to.
                        List<CityCustomeNumber> cityCustomerList = getCityCustomerList(status,responseString);
                        listener.onRequestCityCustomerNumberSuccess(cityCustomerList);
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        HLog.i(TAG,  "请求全国城市数量失败");
                        HLog.i(TAG, "网络请求返回值:" + statusCode);
                        HLog.i(TAG, "返回字符串:" + responseString);
                        requestState = RequestState.REQUEST_FAIL;
                        listener.onRequestCityCustomerNumberFail(statusCode);
                    }
                });
    }

    /**
     * 获取城市id
     * 
     * @return mapBarcityId
     */
    public String getCityId() {
        return mapBarcityId;
    }

    /**
     * 取消请求
     */
    public void cancelRequest() {
        // Cancelling is skipped when no request has been sent yet or after an earlier cancel. The
        // handle is not cleared when a response arrives, so cancelling after completion still
        // switches the state to REQUEST_CANCELED.
        if (requestHandle != null) {
            requestHandle.cancel(true);
            requestHandle = null;
            requestState = RequestState.REQUEST_CANCELED;
        }
    }

    /**
     * 获取请求状态
     * 
     * @return RequestState
     */
    public RequestState getRequestState() {
        return requestState;
    }

    /**
     * 得到设备ID
     * 
     * @param context
     *            context
     */
    private String getDeviceId(Context context) {
        // The id sent depends on the login mode: normal mode sends the account and terminal mode
        // sends the device id. Any other mode leaves the empty string.
        int loginMode = PersistentSharedConfig.LoginConfig.getLoginMode();
        String deviceId = "";
        if (loginMode == GlobalConstant.LOGIN_MODE_NORMAL) {
            deviceId = PersistentSharedConfig.AccountInfo.getAccount();
        } else if (loginMode == GlobalConstant.LOGIN_MODE_TERMINAL) {
            deviceId = DeviceInfo.getDeviceId(context);
        }
        return deviceId;
    }

    /**
     * 构建城市客户信息请求Json
     * 
     * @param context
     *            context
     * @param getCustomerList
     *            是否是得到城市客户信息列表
     * @param cityNumber
     *            城市编号
     * @param status
     *            客户状态
     * @return Json请求串
     */
    private JSONObject getCityCustomerJson(Context context,
            boolean getCustomerList, String cityNumber, CustomerStatus status) {
        // For example, a city-list request for NEW customers produces
        // {"type":"syncCustomerDistribution","deviceId":…,"city":serverId,"isInfoList":"1","isNew":"1"}.
        JSONObject json = new JSONObject();
        try {
            json.put("type", "syncCustomerDistribution");
            String deviceId = getDeviceId(context);
            json.put("deviceId", deviceId);
            json.put("city", cityNumber);
            if (getCustomerList) {
                json.put("isInfoList", "1");
            } else {
                json.put("isInfoList", "0");
            }
            // Only NEW maps to "1"; every other status, ALL included, sends "0".
            if (status == CustomerStatus.NEW) {
                json.put("isNew", "1");
            } else {
                json.put("isNew", "0");
            }

        } catch (JSONException e) {
        }
        // If put throws, the exception is swallowed and the object is returned with whatever keys
        // were added before the failure.
        return json;
    }

    /**
     * 打桩测试城市客户信息
     * 
     * @return 打桩后的客户信息
     */
    private List<BriefCustomerInfo> getFakeCustomerInfoList(String id) {
        List<BriefCustomerInfo> ret = null;
        if (id.equals("1")) {

            ret = new ArrayList<BriefCustomerInfo>();

            for (int i = 0; i < 10; i++) {
                BriefCustomerInfo info = new BriefCustomerInfo();
                info.name = "name" + i;
                info.code = "" + i;
                info.poiId = "" + i;
                info.latlonPoint = new Point(11668352 - (int) (i * 10000.0),
                        3953792 + (int) (i * 10000.0));
                if (i % 2 == 0) {
                    info.levelCode = "125451483";
                } else {
                    info.levelCode = "125451485";
                }

                info.typeCode = "大商超";
                info.clientCityId = "1";
                if (i % 2 == 0) {
                    info.status = CustomerStatus.ALL;
                } else {
                    info.status = CustomerStatus.NEW;
                }
                ret.add(info);
            }
        }
        return ret;
    }

    /**
     * 打桩测试城市客户数量
     * 
     * @return 打桩后的城市客户数量列表
     */
    private List<CityCustomeNumber> getFakeCityCustomerNumberList() {
        List<CityCustomeNumber> ret = new ArrayList<CityCustomeNumber>();
        CityCustomeNumber city = new CityCustomeNumber();
        city.cityName = "北京市";
        city.clientCityId = "1";
        city.num = "1246";
        city.levelCode = "125451483";
        city.latlon = new Point(11640724, 3990452);
        ret.add(city);

        CityCustomeNumber city1 = new CityCustomeNumber();
        city1.cityName = "北京市";
        city1.clientCityId = "1";
        city1.num = "564";
        city1.levelCode = "125451485";
        city1.latlon = new Point(11640724, 3990452);
        ret.add(city1);

        CityCustomeNumber city2 = new CityCustomeNumber();
        city2.cityName = "天津市";
        city2.clientCityId = "38";
        city2.num = "584";
        city2.levelCode = "125451487";
        city2.latlon = new Point(11720060, 3908364);
        ret.add(city2);

        CityCustomeNumber city3 = new CityCustomeNumber();
        city3.cityName = "天津市";
        city3.clientCityId = "38";
        city3.num = "199";
        city3.levelCode = "125451485";
        city3.latlon = new Point(11720060, 3908364);
        ret.add(city3);

        CityCustomeNumber city4 = new CityCustomeNumber();
        city4.cityName = "廊坊市";
        city4.clientCityId = "265";
        city4.num = "234";
        city4.levelCode = "125451487";
        city4.latlon = new Point(11668352, 3953792);
        ret.add(city4);

        CityCustomeNumber city5 = new CityCustomeNumber();
        city5.cityName = "廊坊市";
        city5.clientCityId = "265";
        city5.num = "86";
        city5.levelCode = "125451483";
        city5.latlon = new Point(11668352, 3953792);
        ret.add(city5);

        for (int i = 1; i < 10; i++) {

            CityCustomeNumber city6 = new CityCustomeNumber();

            city6.cityName = i + "市";
            city6.clientCityId = "" + i;
            city6.num = "" + 86;
            if (i % 2 == 0) {
                city6.levelCode = "125451483";
            } else {
                city6.levelCode = "125451487";
            }

            city6.latlon = new Point(11668352 - (int) (i * 100000.0),
                    3953792 + (int) (i * 100000.0));
            ret.add(city6);
        }
        return ret;
    }

    /**
     * 获取 城市客户数量列表
     * 
     * @return CityCustomeNumberList
     */
    private List<CityCustomeNumber> getCityCustomerList(CustomerStatus status,String resString) {
        // The parser always returns a list, never null, so the toString call is made on an object
        // in every case.
        List<CityCustomeNumber> list = parseCustomerNumberString(status,resString);
        HLog.i(TAG, list.toString());
        return list;
    }

    /**
     * 获取 城市客户列表
     * 
     * @return BriefCustomerInfoList
     */
    private List<BriefCustomerInfo> getCustomerInfoList(String clientCityId,CustomerStatus status,String responseString) {
        // The client city id is passed on so that every parsed customer is tagged with the id the
        // caller used, not the server id.
        List<BriefCustomerInfo> list = parseCustomerInfoString(clientCityId, status, responseString);
        HLog.i(TAG, "BriefCustomerInfoList:" + list.toString());
        return list;
    }
    
    
    /**
     * 解析客户信息
     * @param clientCityId 城市id
     * @param status 客户状态
     * @param responseString 返回字符串
     * @return 客户信息列表
     */
    private List<BriefCustomerInfo> parseCustomerInfoString(String clientCityId,CustomerStatus status,String responseString) {
        // The list is filled in place, so any early exit returns whatever has been added so far.
        List<BriefCustomerInfo> ret = new ArrayList<BriefCustomerInfo>();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // A missing result key throws JSONException and yields an empty list. Any result other
            // than "1" also yields an empty list.
            String result = jsonObject.getString("result");
            if (result.equals("1") && jsonObject.has("data")){
                Object data = jsonObject.get("data");
                // A data value that is present but not an array, such as an object or a string, is
                // ignored and the list stays empty.
                if (data instanceof JSONArray){
                     JSONArray dataArray = jsonObject.getJSONArray("data");
                     for(int i=0;i < dataArray.length();i++){
                         BriefCustomerInfo customerInfo = new BriefCustomerInfo();
                         JSONObject infoObject = dataArray.getJSONObject(i);
                         // Each entry takes the client city id from the request, because the
                         // response entries are not read for a city.
                         customerInfo.clientCityId = clientCityId;
                         if (infoObject.has("CODE")) {
                        	 customerInfo.code = infoObject.getString("CODE");
                         }
                         
                         if (infoObject.has("NAME")) {
                        	 customerInfo.name = infoObject.getString("NAME");
                         }
                         
                         if (infoObject.has("POI_DATAS")){
                        	 String latlonString = infoObject.getString("POI_DATAS");
                        	 // POI_DATAS is "lon,lat" and must split into exactly two numeric parts,
                        	 // or latlonPoint and latlon stay unset. For example, "116.5,39.9" gives
                        	 // Point(11650000, 3990000), rounded to the nearest unit.
                        	 String [] latlon = infoObject.getString("POI_DATAS").split(",");
                        	 if (latlon != null && latlon.length == 2) {
								try {
									int lon = (int) Math.round(Double.valueOf(latlon[0]) * 100000.0);
									int lat = (int) Math.round(Double.valueOf(latlon[1]) * 100000.0);
									Point point = new Point(lon, lat);
									customerInfo.latlonPoint = point;
									customerInfo.latlon = latlonString;
								} catch (NumberFormatException e) {
									// A non-numeric part leaves both position fields unset, but
									// the customer is still added to the list.
									HLog.e(TAG, "解析城市客户信息出现异常", e);
								}
							}
                         }
                         
                         // When LEVELS is absent, levelCode and levelText both get the same fixed
                         // placeholder. When it is present, only levelCode is set here.
                         if (infoObject.has("LEVELS")) {
                        	 customerInfo.levelCode = infoObject.getString("LEVELS");
                         }else{
                        	 customerInfo.levelCode = "未分级";
                        	 customerInfo.levelText = "未分级";
                         }
                         
                         if (infoObject.has("CUS_TYPE")) {
                        	 customerInfo.typeCode = infoObject.getString("CUS_TYPE");
                         }
                         
                         if (infoObject.has("POI_ID")) {
                        	 customerInfo.poiId = infoObject.getString("POI_ID");
                         }
                         
                         // Every entry gets the status of the request, since the response is not
                         // read for one.
                         customerInfo.status = status;
                         ret.add(customerInfo);
                     }
                }
            }
        } catch (JSONException e) {
            // A JSON error in any entry, for example an element that is not an object, stops the
            // loop; customers parsed before it are kept.
            HLog.e(TAG, "解析城市客户信息出现异常", e); 
        }
        return ret;
    }
    
    /**
     * 解析客户数量
     * @param status 客户状态
     * @param responseString 返回字符串
     * @return 城市客户数量列表
     */
    private List<CityCustomeNumber> parseCustomerNumberString(CustomerStatus status,String responseString) {
        // Same envelope rules as the customer-info parser: the result must be "1" and data must be
        // an array, otherwise the list is empty.
        List<CityCustomeNumber> ret = new ArrayList<CityCustomeNumber>();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.getString("result");
            if (result.equals("1") && jsonObject.has("data")){
                Object data = jsonObject.get("data");
                if (data instanceof JSONArray){
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for(int i=0;i < dataArray.length();i++){
                        JSONObject cityNumObject = dataArray.getJSONObject(i);
                        // A missing CITY_CODE, CITY_NAME or CITY_NUM throws JSONException, which
                        // ends the whole loop and keeps only the cities added before it.
                        String serverCityId  = cityNumObject.getString("CITY_CODE");
                        // Entries with the code "-1", the same value this class sends for a
                        // nationwide request, are never turned into cities.
                        if (!serverCityId.equals("-1")) {
                            CityCustomeNumber city = new CityCustomeNumber();
                            city.cityName = cityNumObject.getString("CITY_NAME");
                            // The server code is mapped back to a client id. A city with no
                            // mapping gets null here and is dropped by the check below.
                            city.clientCityId = mapIdConverter.getClientCityId(serverCityId);
                            city.num = cityNumObject.getString("CITY_NUM");
                            if (cityNumObject.has("LEVELS")) {
                                city.levelCode = cityNumObject.getString("LEVELS");
                            }else{
                                // Only levelCode gets the placeholder here; unlike the customer
                                // parser, no levelText is set.
                                city.levelCode = "未分级";
                            }
                            if (city.clientCityId != null) {
                                int id = Integer.valueOf(city.clientCityId);
                                // The client id is parsed as an int to build the map object, whose
                                // pos becomes the city's position. Cities without a position are
                                // logged and left out, so the returned list can be shorter than
                                // the data array.
                                WmrObject cityObject = new WmrObject(id);
                                if (cityObject.pos != null) {
                                    city.latlon = cityObject.pos;
                                    city.customerStatus = status;
                                    ret.add(city);
                                }else{
                                    HLog.i(TAG, "id为"+city.clientCityId+"的城市未获取到经纬度");
                                }
                            }
                          
                        }
                    }
                }
            }
        } catch (JSONException e) {
           // Cities parsed before the failure stay in the returned list.
           HLog.e(TAG, "解析城市客户数出现异常", e);
        }
        return ret;
    }
}
