/*
 * Decides when and what to fetch for the map's city customer layer, based on the overlay's zoom
 * level. At district level it queues the on-screen city ids that cityCustomerInfos still needs and
 * sends one per-city info request at a time. At city level it asks for the nationwide per-city
 * customer counts when cityCustomerNumbers says they are needed. Both requests report back through
 * the listener callbacks, which store results in the shared holders and post status messages to
 * the outer handler; all but a successful count request then call requestCurrentScreen again, so
 * the queue drains one city per round trip. All setters must run before use, since setContext
 * builds the two request objects and the other collaborators are dereferenced without checks.
 */
package com.talnodex.customer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cytabex.utils.DeviceTool;
import com.talnodex.customer.dao.BriefCustomerInfo;
import com.talnodex.customer.dao.CityCustomeNumber;
import com.talnodex.customer.dao.CityCustomerInfos;
import com.talnodex.customer.dao.CityCustomerNumbers;
import com.talnodex.customer.utils.Constants;
import com.talnodex.log.HLog;
import com.talnodex.mapevent.MyMapView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 此类代表了城市客户请求管理员，在此进行请求管理，根据缩放和地图的移动来判断是否需要请求...
 */
public class CityCustomerRequester implements CityCustomerRequest.CityCustomerRequestListener {
	private static final String TAG = "CityCustomerRequester";
	/**
	 * City ids waiting for an info request; it is cleared whenever a new area or screen is
	 * requested, so only the latest view's ids are pending, and an id is removed as soon as it is
	 * dispatched or skipped.
	 */
	private List<String> requestIdQueue = new ArrayList<String>();
	private BriefCustomerInfo.CustomerStatus customerStatus;
	private PoiOverlay poiOverlay;
	private Context context;
	private Handler outerhandler;
	private CityCustomerInfos cityCustomerInfos;
	private CityCustomerNumbers cityCustomerNumbers;
	private CityCustomerRequest cityCustomerInfoRequest;
	private CityCustomerRequest cityCustomrNumRequest;
	private MyMapView mapView;
	/**
	 * One worker thread runs every database load, so two loadDataFromDb calls never fill the same
	 * holders at the same time.
	 */
	private ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
	
	
	/*
	 * 请求指定的城市用户
	 */
	public void requestCityCustomer(final String needShowAreaId){
		if(needShowAreaId!=null){
			HLog.i(TAG, "请求区域:" + needShowAreaId);
			// "0" is the id this class uses for the nationwide count request (see
			// sendRequestingMessage("0")), so it is never queued as a city info request.
			if (!needShowAreaId.equals("0")) {
				// Drops earlier pending ids; addRequestId then queues this area only if
				// cityCustomerInfos reports it still needs data.
				requestIdQueue.clear();
				addRequestId(needShowAreaId);
				processCityCustomerInfoRequest();
			} 
		}
	}

	/*
	 * CityCustomerInfoRequest要在地图的当前层级为区县时才能使用 CityCustomerNumberRequest只能在地图为全国及市级时用使用
	 * 将城市请求放入到队列中去
	 */
	public void requestCurrentScreen(){
		if (poiOverlay.isQuXianLevel()) { // 处于区县级别，向服务器请求区县级别客户数据
			requestScreenNeedCityCustomerInfo();
		} else if (poiOverlay.isCityLevel()) { // 处于市级级别，检测是否需要更新数据
			if (cityCustomerNumbers.needRequestFromServer()){
				requestQuanguoCityCustomerNumber();
			}
		}
	}
	/*
	 * 取消请求
	 */
	public void cancelRequest() {
		// Both request objects exist only after setContext, so this must not run before it.
		cityCustomerInfoRequest.cancelRequest();
		cityCustomrNumRequest.cancelRequest();
	}

	public void setCustomerStatus(BriefCustomerInfo.CustomerStatus customerStatus) {
		this.customerStatus = customerStatus;
	}

	public void setCityCustomerInfos(CityCustomerInfos cityCustomerInfos) {
		this.cityCustomerInfos = cityCustomerInfos;
	}
	public void setCityCustomerNumbers(CityCustomerNumbers cityCustomerNumbers) {
		this.cityCustomerNumbers = cityCustomerNumbers;
	}
	
	public void setMapView(MyMapView mapView) {
		this.mapView = mapView;
	}

	public void setContext(Context context) {
		this.context = context;
		// Both requests share this object as their listener; the callback method called tells an
		// info result from a count result.
		cityCustomrNumRequest = new CityCustomerRequest(this.context,this);
		cityCustomerInfoRequest = new CityCustomerRequest(this.context,this);
	}
	
	public void setPoiOverlay(PoiOverlay poiOverlay) {
		this.poiOverlay = poiOverlay;
	}

	public void setOuterhandler(Handler outerhandler) {
		this.outerhandler = outerhandler;
	}

	public void loadDataFromDb(){
		// Records whether a background load was scheduled; when none is, the finished message is
		// sent directly, so the caller gets one completion message in each branch.
		boolean needLoad = false;
		if (poiOverlay.isQuXianLevel()) {
			final List<String> cityIdList = mapView.getCurrentScreenCityIdList();
			if(cityIdList!=null){
				// This pass only checks whether any city needs loading; the loading itself runs on
				// the worker.
				for(String cityId:cityIdList){
					if(cityCustomerInfos.needLoadFromDb(cityId)){
						needLoad = true;
						break;
					}
				}
				if(needLoad){
					final Runnable loadDataRunable = new Runnable() {
						@Override
						public void run() {
							for (String cityId : cityIdList) {
								// Re-checked on the worker, so a city already loaded by an earlier
								// queued task is skipped.
								if(cityCustomerInfos.needLoadFromDb(cityId)){
									cityCustomerInfos.loadFromDb(cityId);
								}
							}
							// 数据库读取完成
							outerhandler.sendEmptyMessage(Constants.CITY_CUSTOMER_LOAD_DB_DATA_FINISHED);
						}
					};
					singleExecutor.execute(loadDataRunable);
				}
			}
		} else if(poiOverlay.isCityLevel()){
			if(cityCustomerNumbers.needLoadFromDb()) {
				needLoad = true;
				final Runnable loadDataRunable = new Runnable() {
					@Override
					public void run() {
						cityCustomerNumbers.loadFromDb();
						outerhandler
								.sendEmptyMessage(Constants.CITY_CUSTOMER_LOAD_DB_DATA_FINISHED);
					}
				};
				singleExecutor.execute(loadDataRunable);
			}
		}
		
		// Sent from the calling thread when nothing is cached to load, including the case where
		// the screen city list is null.
		if(!needLoad){
			HLog.i(TAG, "不需要从数据库读取数据");
			outerhandler
			.sendEmptyMessage(Constants.CITY_CUSTOMER_LOAD_DB_DATA_FINISHED);
		}
	}
	
	
	private void requestQuanguoCityCustomerNumber(){
		// Counts have no queue: a call made while a count request is in flight is dropped without
		// any message.
		if (cityCustomrNumRequest.getRequestState() != CityCustomerRequest.RequestState.REQUESTING) {
			if (DeviceTool.isNetworkAvailable(context)) {
				sendRequestingMessage("0");
				cityCustomrNumRequest.requestCityCustomerNumber(context,customerStatus);
			} else {
				// 网络不可用
				outerhandler.sendEmptyMessage(Constants.REQUEST_CITY_CUSTOMER_NO_NETWORK);
			}
		}
	}
	
	/*
	 * 内部方法
	 * 处于区县级别的时候执行
	 */
	private void requestScreenNeedCityCustomerInfo() {
		HLog.i(TAG, "requestScreenNeedCityCustomerInfo");
		this.requestIdQueue.clear();
		// Rebuilds the queue from the cities on screen, then dispatches its next entry.
		addRequestIdList(mapView.getCurrentScreenCityIdList());
		processCityCustomerInfoRequest();
	}

	private void addRequestId(String id){
		if (cityCustomerInfos.needRequestCityInfo(id)) {
			HLog.i(TAG, "addRequestId:" + id);
			requestIdQueue.add(id);
		}
	}
	
	private void addRequestIdList(List<String> idList) {
		// Only ids the holder reports as needing a request are appended; the log line prints the
		// whole input list.
		List<String> newRequestIdList = cityCustomerInfos.getNeedRequestCityInfoIdList(idList);
		HLog.i(TAG, "addRequestIdList:" + idList.toString());
		this.requestIdQueue.addAll(newRequestIdList);
	}

	/**
	 * Prefers the city the info request is already handling if it is still queued, so an in-flight
	 * request is not cancelled in favour of another city. Example: queue [A, B] while the request
	 * is busy with B returns B; processCityCustomerInfoRequest then removes B and sends nothing,
	 * and A waits until the next callback rebuilds the queue.
	 */
	private String getNeedRequestCityId(){
		String cityId = null;
		if(requestIdQueue.size()==0){
			return null;
		}
		if(requestIdQueue.contains(cityCustomerInfoRequest.getCityId())){
			cityId = cityCustomerInfoRequest.getCityId();
		}else{
			cityId = requestIdQueue.get(0);
		}
		return cityId;
	}
	
	private void processCityCustomerInfoRequest() {
		String requestCityId = getNeedRequestCityId();
		if (requestCityId != null) {
			// Same city already in flight: no second request is sent, only the queue entry is
			// dropped.
			if (requestCityId.equals(cityCustomerInfoRequest.getCityId())
					&& cityCustomerInfoRequest.getRequestState() == CityCustomerRequest.RequestState.REQUESTING) {
				HLog.i(TAG,
						"processCityCustomerInfoRequest 城市" + requestCityId +"正在请求中，不进行请求，直接返回");
				requestIdQueue.remove(requestCityId);
				return;
			} else {
				// A single request object serves every city, so an in-flight request for another
				// city is cancelled before it is reused.
				if (!requestCityId.equals(cityCustomerInfoRequest.getCityId()) && cityCustomerInfoRequest.getRequestState() == CityCustomerRequest.RequestState.REQUESTING) {
					cityCustomerInfoRequest.cancelRequest();
				}
				if (DeviceTool.isNetworkAvailable(context)) {
					cityCustomerInfoRequest.requestCityCustomerInfo(context,requestCityId,customerStatus);
					sendRequestingMessage(requestCityId);
				} else {
					outerhandler.sendEmptyMessage(Constants.REQUEST_CITY_CUSTOMER_NO_NETWORK);
				}
				// Removed even when there is no network, so this id is tried again only after the
				// queue is rebuilt.
				requestIdQueue.remove(requestCityId);
			}
		}
	}

	private void sendRequestingMessage(String requestId){
		Message msg = Message.obtain();
		// 正在请求
		msg.what = Constants.REQUESTING_CITY_CUSTOMER;
		// obj carries the city id, or "0" for the count request, so the handler can tell which
		// request started.
		msg.obj = requestId;
		this.outerhandler.sendMessage(msg);
	}
	
	private void sendRequestFinishedMessage(String requestId,boolean succeed){
		Message msg = Message.obtain();
		// 请求结束，arg1 为 1 表示成功
		msg.what = Constants.REQUESTING_CITY_CUSTOMER_FINISHED;
		if (succeed) {
			msg.arg1 = 1;
		} else {
			msg.arg1 = 0;
		}
		msg.obj = requestId;
		this.outerhandler.sendMessage(msg);
	}
	
	public boolean isRequesting(){
		// True while either the info request or the count request is in flight.
		return this.cityCustomerInfoRequest.getRequestState()==CityCustomerRequest.RequestState.REQUESTING
				||this.cityCustomrNumRequest.getRequestState()==CityCustomerRequest.RequestState.REQUESTING;
	}
	
	
	
	/********************************************************************************************
	 * 进行数据的处理
	 *********************************************************************************************/
	@Override
	public void onRequestCityCustomerInfoSuccess(String requestId,
			List<BriefCustomerInfo> resultData) {
		HLog.i(TAG, "onRequestCityCustomerInfoSuccess");
		// Stored before the finished message is posted, so a handler that reads the holder on that
		// message sees the new data.
		this.cityCustomerInfos.addBriefCityCustomerList(requestId, resultData);
		sendRequestFinishedMessage(requestId,true);
		// Chains the next request: the queue is rebuilt from the current screen and its next city
		// is sent.
		requestCurrentScreen();
	}

	@Override
	public void onRequestCityCustomerInfoFail(String requestId,
			int statusCode) {
		HLog.i(TAG, "onRequestCityCustomerInfoFail:"+statusCode);
		sendRequestFinishedMessage(requestId,false);
		requestCurrentScreen();
	}

	@Override
	public void onRequestCityCustomerNumberSuccess(List<CityCustomeNumber> resultData) {
		HLog.i(TAG, "onRequestCityCustomerNumberSuccess"+resultData.toString());
		cityCustomerNumbers.addCityCustomerNumberList(resultData);
		// Unlike the other callbacks, no follow-up requestCurrentScreen is made after counts
		// arrive.
		sendRequestFinishedMessage("0",true);
	}

	@Override
	public void onRequestCityCustomerNumberFail(int statusCode) {
		sendRequestFinishedMessage("0",false);
		HLog.i(TAG, "onRequestCityCustomerNumberFail:"+statusCode);
		requestCurrentScreen();
	}

	
}
