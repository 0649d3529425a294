/*
 * Shows customers on a map view in one of two ways, chosen by zoom level: below zoom 9.5 it places
 * one annotation per customer and keeps a Gallery in step with them, and at higher zoom it draws
 * bitmap icons showing a customer count per city. refreshIconsIfNesessary is the entry point and
 * redraws only when the zoom band, the customer level or the data source's changed-flag says so,
 * or when a filter is pending. setFilterData stores filter strings and arms one filter pass, which
 * filterData runs and then disarms; its result stays in filter_list and shapes later refreshes.
 * The gallery, adapter, city data objects and customer list must be set before a refresh, because
 * those paths use them without null checks.
 */
package com.talnodex.customer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Gallery;
import android.widget.Toast;

import cn.talnodex.fuda.salemap.R;

import com.talnodex.customer.dao.CityCustomeNumber;
import com.talnodex.customer.dao.CityCustomerInfos;
import com.talnodex.customer.dao.CityCustomerNumbers;
import com.talnodex.customer.dao.DictInfo;
import com.talnodex.customer.dao.LocationInfo;
import com.talnodex.customer.dao.LocationOverlayItem;
import com.talnodex.customer.dao.MapIdConverter;
import com.talnodex.customer.dao.VisitInfo;
import com.talnodex.customer.utils.Constants;
import com.talnodex.dao.Customer;
import com.talnodex.log.HLog;
import com.talnodex.mapevent.MyMapView;
import com.talnodex.util.Tools;
import com.talnodex.util.db.TsSqliteHelper;
import com.mapbar.map.CalloutStyle;
import com.mapbar.map.IconOverlay;
import com.mapbar.map.MapRenderer;
import com.mapbar.map.Vector2D;
import com.mapbar.mapdal.WmrObject;
import com.mapbar.mapdal.WorldManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PoiOverlay{
	/**
	 * Poi数据、消息相关、计算、监听信息等对象,与之对于方法处理和实现
	 */

	private static final String TAG = "PoiOverlay";

	// 覆盖物对象列表
	private List<LocationOverlayItem> list = new ArrayList<LocationOverlayItem>();

	private OnOverlayListener listener;

	private Context context;

	private MyMapView mMapView;

	private CustomerGalleryAdapter galleryAdapter;

	private Gallery gallery;

	private ArrayList<DictInfo> dictLevels;// 客户分级字典

	private ArrayList<DictInfo> dictTypes;// 客户分类字典

	// 当前显示客户级别
	private int customerLevelIdx = 0;

	private int status = Constants.LOCATION_ALL;// 初次默认
	private CityCustomerInfos cityCustomerInfos;
	private CityCustomerNumbers cityCustomerNumbers;
	/**
	 * Set only by a real change in setCustomerLevelIdx and reset after each refresh, so a level
	 * change forces exactly one redraw.
	 */
	private boolean customerLevelChanged = false;
	/**
	 * Used to format creation and current times as year-month-day strings, which are split on '-'
	 * to compare year and month.
	 */
	private SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
	private List<CityCustomeNumber> list_cityNum;
	private String select_province, select_city, title_area, area, status_filter,
			addCustomer, visitStatus, channel, catogery;
	/**
	 * Null means no filter has run yet, so the full customer list is shown; an empty list means
	 * the last filter matched nothing, and later refreshes keep the map cleared; a non-empty list
	 * replaces list_customer for display and city counts.
	 */
	private List<Customer> filter_list = null;
	/**
	 * Raised by setFilterData and lowered at the end of filterData, so each call to setFilterData
	 * causes one filter pass.
	 */
	private boolean isfilter;
	Bitmap location_green;
	private MapIdConverter mc = null;
	/**
	 * Turns a city code into the id that getPoint uses to place a city-count icon.
	 */
	private MapIdConverter mapIdConverter;
	private List<Customer> list_customer = null;
	/**
	 * Kept across rebuilds while its customer is still in the new list, so the same annotation
	 * object is reused rather than created again.
	 */
	private LocationOverlayItem selectedLocationOverlayItem;
	private List<Customer> infoList;
	private List<String> list_filter;

	/**
	 * @param context
	 * @param location_green
	 * @param myMapView
	 */
	public PoiOverlay(Context context,Bitmap location_green,MyMapView myMapView) {
		this.context =context;
		this.location_green=location_green;
		mMapView=myMapView;
		mc = new MapIdConverter(context);
		mapIdConverter=new MapIdConverter(context);
	}
	//设置城市坐标列表
	public void setCityCustomerInfos(CityCustomerInfos cityCustomerInfos) {
		this.cityCustomerInfos = cityCustomerInfos;
	}
	//设置城市客户分类列表
	public void setCityCustomerNumbers(CityCustomerNumbers cityCustomerNumbers) {
		this.cityCustomerNumbers = cityCustomerNumbers;
	}
	//设置Gallyer控件
	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}
	//设置customeradapter
	public void setGalleryAdapter(CustomerGalleryAdapter galleryAdapter) {
		this.galleryAdapter = galleryAdapter;
	}

	public void setListener(OnOverlayListener listener) {
		this.listener = listener;
	}

	public void setDictLevels(ArrayList<DictInfo> dictLevels) {
		this.dictLevels = dictLevels;
	}

	public void setDictTypes(ArrayList<DictInfo> dictTypes) {
		this.dictTypes = dictTypes;
	}
	//设置客户显示的客户级别
	public void setCustomerLevelIdx(int customerLevelIdx) {
		// Setting the same index again leaves the flag alone, so it does not force a redraw.
		if (this.customerLevelIdx != customerLevelIdx) {
			customerLevelChanged = true;
		}
		this.customerLevelIdx = customerLevelIdx;
	}

	public int getCustomerLevelIdx() {
		return customerLevelIdx;
	}
	//设置搜索状态
	public void setStatus(int status) {
		this.status = status;
	}

	public List<LocationOverlayItem> getList() {
		return list;
	}
	// 设置当前客户列表
	public void setList(List<Customer> list_customer) {
		this.list_customer = list_customer;
	}

	/**
	 * The index refers to list, which is filled in the same order as infoList, so gallery
	 * positions map straight onto annotations; the centre change is animated between
	 * beginAnimations and commitAnimations.
	 */
	public void setSelected(int location) {
		if(list.size()>0){
			// The only guard is that the list is not empty, so the index must still be below
			// list.size().
			LocationOverlayItem item =list.get(location);
			Point pos=item.getPosition();
			if (pos != null) {
				mMapView.getMapRenderer().beginAnimations();
				mMapView.getMapRenderer().setWorldCenter(pos);
				mMapView.getMapRenderer().commitAnimations(500, 0);
				item.setSelected(true);
				item.showCallout(true);
				selectedLocationOverlayItem = item;
			}
		}
	}
	public List<Customer> getInfoList() {
		return infoList;
	}
	/**
	 * Rebuilds the per-customer annotations from infoList and resets the gallery to match; stored
	 * infoList is what galleryItemSelected later reads.
	 */
	private void showCityCustomerInfoAnnotationAndSetGallery(List<Customer> infoList) { // 显示城市拜访信息
		if (mMapView == null || mMapView.getMapRenderer() == null || infoList == null)
			return;
		this.infoList = infoList;
		// Removes the old annotations first, but leaves the selected one on the map if its
		// customer is still in the new list.
		clearWithNewInfoList(infoList);
		// Anchors each marker bitmap at its horizontal centre and 82% of its height.
		Vector2D anchor = new Vector2D(0.5f, 0.82f);
		int k =0;
		for (int i = 0; i < infoList.size(); i++) {
			Customer info = infoList.get(i);
			LocationOverlayItem item;
			// A match with the selected customer reuses that annotation, so the selection survives
			// a refresh.
			if (selectedLocationOverlayItem != null
					&& info.equals(selectedLocationOverlayItem.getInfo()))
				item = selectedLocationOverlayItem;
			else
				item = new LocationOverlayItem(
						2,
						info.getLatlonPoint(), i, anchor, location_green);
			list.add(item);
			item.setInfo(info);
			item.setClickable(true);
			item.setSelected(true);
			item.setTitle(getTitle(info));
			item.setSubtitle(getSubTitle(info,item));
			// The tag equals the item's index in infoList; the gallery selection below adds it to
			// a base position.
			item.setTag(k);//需要实现滑动地图到Item条目，显示出其在地图上展示框信息
			k++;

			CalloutStyle calloutStyle = item.getCalloutStyle();
			// Places the callout anchor at the top centre of the marker.
			calloutStyle.anchor.set(0.5f, 0);//设置是展示在头顶或脚上
			calloutStyle.leftIcon =  0;
			calloutStyle.rightIcon = 0;
			calloutStyle.subtitleSize = 12;
			calloutStyle.titleSize = 12;
			item.setCalloutStyle(calloutStyle);
			mMapView.getMapRenderer().addAnnotation(item);
		}
		// With 3 customers, 1073741823 % 3 is 0, so the selection is 1073741823 plus the tag; the
		// base is always a multiple of the list size, so the position modulo the size equals the
		// tag.
		int totalGalleryNum = infoList.size();
		galleryAdapter.setList(infoList);
		if (selectedLocationOverlayItem != null) {
			// 从列表中间附近的整周期位置开始，便于循环滑动
			gallery.setSelection(1073741823 - 1073741823 % totalGalleryNum
					+ (selectedLocationOverlayItem.getTag()));
		} else {
			// With no selection the gallery is hidden, not positioned.
			gallery.setVisibility(View.GONE);
		}
	}

	/**
	 * Repositions the gallery on the stored infoList; with 4 items, 1073741823 % 4 is 3, so the
	 * base is 1073741820 and itemIdx 2 gives 1073741822, which modulo 4 is 2 again.
	 */
	public void galleryItemSelected(int itemIdx) {
		int totalGalleryNum = getInfoList().size();
		galleryAdapter.setList(getInfoList());//设置缩略信息的地图标灯
		if (totalGalleryNum != 0) {
			gallery.setVisibility(View.VISIBLE);//定位某个要显示的信息
			// A single item goes straight to position 0, and an empty list hides the gallery.
			if (totalGalleryNum == 1) {
				gallery.setSelection(0);
			} else {
				gallery.setSelection(1073741823 - 1073741823 % totalGalleryNum
						+ itemIdx);
			}
		} else {
			gallery.setVisibility(View.GONE);
		}
	}
	public enum MapCityLevel {
		UNKNOWN, CITY, QUXIAN
	};
	// 获取Level
	public MapCityLevel getMapCityLevel() {
		MapRenderer mr = mMapView.getMapRenderer();
		if (mr == null)
			return MapCityLevel.UNKNOWN;
		float cityLevel = Float.valueOf(9.5f);
		float zoomlevel = mr.getZoomLevel();
		if (Float.compare(zoomlevel, cityLevel) < 0)
			return MapCityLevel.QUXIAN;
		return MapCityLevel.CITY;
	}

	public boolean isQuXianLevel() {
		return getMapCityLevel() == MapCityLevel.QUXIAN;
	}

	public boolean isCityLevel() {
		return getMapCityLevel() == MapCityLevel.CITY;
	}

	/**
	 * Level at which icons were last drawn; it starts as UNKNOWN, so the first refresh with a
	 * renderer always counts as a level change.
	 */
	private MapCityLevel showIconMapCityLevel = MapCityLevel.UNKNOWN;

	private boolean showIconMapLevelChanged() {
		MapCityLevel mapCityLevel = getMapCityLevel();
		HLog.i(TAG, "showIconMapLevelChanged:Level=" + mapCityLevel.toString());
		if (mapCityLevel != showIconMapCityLevel)
			return true;
		return false;

	}

	/**
	 * Checks are ordered from cheapest to data-specific: a zoom band change or customer level
	 * change wins, then the changed-flag of the data source for the current band decides.
	 */
	private boolean iconNeedRefresh() {
		if (showIconMapLevelChanged())
			return true;
		if (customerLevelChanged)
			return true;
		if (getMapCityLevel() == MapCityLevel.QUXIAN) {
			return cityCustomerInfos.isDataChanged();
		} else if (getMapCityLevel() == MapCityLevel.CITY) {
			return cityCustomerNumbers.isDataChanged();
		}
		return false;
	}

		/**
		 * Runs either when a refresh is needed or when a filter is pending; afterwards it records
		 * the drawn band and clears the changed-flags so the next call skips work unless something
		 * changes.
		 */
		public void refreshIconsIfNesessary() {// 判断覆盖物是否刷新
			boolean iconNeedRefresh = iconNeedRefresh();
			// 切换瓦片刷新图标
			if(isfilter || iconNeedRefresh){
				HLog.i(TAG, "refrsh icons");
				if (getMapCityLevel() == MapCityLevel.QUXIAN) {// 在区县级别
					// At district level annotations come only from list_customer; an empty or
					// missing list clears the map.
					if(list_customer!=null&&list_customer.size()>0){
						if(isfilter){
							// A pending filter is applied here; an empty result shows a toast and
							// clears the map, otherwise the first match is selected after the
							// rebuild.
							filter_list=filterData(list_customer);
							if(filter_list.size()==0){
								Toast.makeText(context, "无符合条件的客户", Toast.LENGTH_SHORT).show();
								clearAll();
							}else{
								showCityCustomerInfoAnnotationAndSetGallery(filter_list);
								setSelected(0);
							}
						}else{
							// With no pending filter, the result of the last filter is reused:
							// non-empty is shown, empty keeps the map clear, and null falls back
							// to the full list.
							if(filter_list != null && filter_list.size()>0){
								showCityCustomerInfoAnnotationAndSetGallery(filter_list);
							}else if(filter_list != null && filter_list.size()==0){
								clearAll();
							}else{
								showCityCustomerInfoAnnotationAndSetGallery(list_customer);
							}
						}
					}else{
						clearAll();
					}

					// Lowering the flag after drawing stops iconNeedRefresh from reporting the
					// same data change again.
					cityCustomerInfos.setDataChanged(false);
					showIconMapCityLevel = MapCityLevel.QUXIAN;
				} else if (getMapCityLevel() == MapCityLevel.CITY) {
					HLog.i(TAG, "refreshIconsIfNesessary:城市级别");
					// The filter also runs at city level so that filter_list is current for the
					// count grouping; an empty result only toasts here, because
					// showCityCustomerNumberIcons clears the map itself.
					if(isfilter){
						filter_list=filterData(list_customer);
						if(filter_list.size()==0){
							Toast.makeText(context, "无符合条件的客户", Toast.LENGTH_SHORT).show();
						}
					}
					// City counts are loaded from the database on first use and cached for the
					// life of this object.
					if(list_cityNum==null)
						list_cityNum = TsSqliteHelper.getListFromCityNumber(context);
					if (list_cityNum.size()>0) {
						HLog.i(TAG, "refreshIconsIfNesessary:显示客户数");
						showCityCustomerNumberIcons(list_cityNum);
					} else {
						clearAll();
					}
					// The gallery belongs to the per-customer view, so it is hidden whenever city
					// icons are shown.
					gallery.setVisibility(View.GONE);
					cityCustomerNumbers.setDataChanged(false);
					showIconMapCityLevel = MapCityLevel.CITY;
				} else {
					HLog.i(TAG, "refreshIconsIfNesessary:清除图标");
					gallery.setVisibility(View.GONE);
					clearAll();
				}
				// Reset only after a real refresh, so a level change made while nothing is redrawn
				// is still honoured later.
				customerLevelChanged=false;
			}else if(filter_list != null && filter_list.size()==0){
				clearAll();
			}
		}
	/**
	 * @Description:设置条件
	 * @param select_province
	 * @param select_city
	 * @param area
	 * @param addCustomer
	 * @param status
	 * @param visitStatus
	 * @param channel
	 * @param catogery
	 * @param title_area
	 * @Return void
	 */
	public void setFilterData(String select_province, String select_city,
							  String area, String addCustomer, String status, String visitStatus,
							  String channel, String catogery, String title_area) {
		// Stores every condition as given and arms one filter pass; when the area title is the
		// all-country text, province, city and area are dropped so no region check applies.
		this.select_province=select_province;
		this.select_city=select_city;
		this.area=area;
		this.addCustomer=addCustomer;
		this.status_filter=status;
		this.visitStatus=visitStatus;
		this.channel=channel;
		this.catogery=catogery;
		this.title_area=title_area;
		isfilter=true;
		if(context.getString(R.string.all_country).equals(title_area)){
			this.select_province =null;
			this.select_city = null;
			this.area = null;
		}
	}
	/**
	 * @Description:条件匹配
	 * @param list
	 * @Return List<Customer>
	 */
	private List<Customer> filterData(List<Customer> list) {
		// Each check uses continue to drop the customer, in the order region, new-this-month,
		// status, visit, channel, category; a condition equal to its "all" resource string skips
		// that check.
		List<Customer> list_brief= new ArrayList<Customer>();
		for (int i = 0; i < list.size(); i++) {
			Customer info=list.get(i);
			//筛选地址
			if (!(context.getString(R.string.all_country).equals(title_area))) {
				// 省市县
				String province = info.getProvince_code();
				String city = info.getCity_code();
				String country = info.getCounty_code();
				//名字不为空时，比较
				if ((province != null && !province.equals(select_province)) || (select_city != null && city != null && !city.equals(select_city))  || (area!=null && country!=null && !country.equals(area)) || (province==null && city==null && country==null)) {
					continue;
				}
			}
			//新增客户
			if (!(context.getString(R.string.all_data).equals(addCustomer))) {
				Long time = info.getCreateon();
				long time_current = new Date().getTime();
				String[] currentTime_arr = sfd.format(time_current).split("-");
				String[] time_arr = sfd.format(time).split("-");
				// Year and month are compared; the day is ignored.
				if (!currentTime_arr[0].equals(time_arr[0]) || !currentTime_arr[1].equals(time_arr[1])) {
					continue;
				}
			}
			//筛选状态条件
			if (!(context.getString(R.string.all_data).equals(status_filter))) {
				// An empty status code is treated as a fixed default status text instead of being
				// looked up.
				String status_temp_text = null;
				if(!TextUtils.isEmpty(info.getString19())){
					status_temp_text = TsSqliteHelper.getTextFromDic(context, info.getString19());
				}else{
					status_temp_text = "合作客户";
				}
				if (!status_filter.equals(status_temp_text)) {
					continue;
				}
			}

			//当日拜访
			if (!(context.getString(R.string.all_data).equals(visitStatus))) {
				String code=info.getCode();
				// The visit text for the customer code comes from the database and must equal the
				// condition exactly; a null result never matches.
				String text=TsSqliteHelper.selectVisitInfo(context, code);
				if(!visitStatus.equals(text)){
					continue;
				}
			}
			//过滤渠道
			if (!(context.getString(R.string.all_chennel).equals(channel))) {
				//获取客户的渠道
				String text=TsSqliteHelper.getTextFromDic(context, info.getString16());
				// Channels are space-separated. One channel needs exact equality; several use
				// substring matching on the whole condition, so with "A B" a customer channel "A"
				// is kept, and a null channel text is kept too.
				String[]channel_arr=channel.split(" ");
				//一个渠道不用split()方法
				if(channel_arr.length == 1){
					if (!channel_arr[0].equals(text)) {
						continue;
					}
					//多个渠道循环判断
				}else {
					if(text != null) {
						if (!channel.contains(text)) {
							continue;
						}
					}
				}
			}

			//客户类型
			if (!(context.getString(R.string.all_catogery).equals(catogery))) {
				// Category codes in string10 are comma-separated; they are turned into dictionary
				// texts and the customer is kept if any of them is among the space-separated
				// names. For example, names "X Y" and codes whose texts are "Z" and "Y" give a
				// match.
				boolean flag=false;
				String[]catogery_arr=catogery.split(" ");
				String string10 = info.getString10();
				if (string10.contains(",")) {
					String[] string10_arr = string10.split(",");
					string10_arr=getArrFromDic(string10_arr);
					flag=intersect(catogery_arr,string10_arr);
					if(!flag){
						continue;
					}
				}else {
					String[] string10_arr=new String[]{string10};
					string10_arr=getArrFromDic(string10_arr);
					flag=intersect( catogery_arr,string10_arr);
					if(!flag){
						continue;
					}
				}
			}
			list_brief.add(info);
		}
		// Disarms the filter so the next refresh reuses filter_list instead of filtering again.
		isfilter=false;
		return list_brief;
	}
	/**
	 * Maps each code to its dictionary text, keeping the same length and order as the input.
	 */
	private String[] getArrFromDic(String[] arr) {
		String[] arr_temp = new String[arr.length];
		for (int y = 0; y < arr.length; y++) {
			arr_temp[y] = TsSqliteHelper.getTextFromDic(context,arr[y]);
		}
		return arr_temp;
	}
	/**
	 * Puts the toString values of arr1 into a map as false, flips to true those also present in
	 * arr2, and returns true if at least one entry was flipped, meaning the two arrays share an
	 * element.
	 */
	public boolean intersect(Object[] arr1, Object[] arr2) {


		Map<String, Boolean> map = new HashMap<String, Boolean>();
		LinkedList<String> list = new LinkedList<String>();
		for (Object str : arr1) {
			if (!map.containsKey(str)) {
				map.put(str.toString(), false);
			}
		}

		for (Object str : arr2) {
			if (map.containsKey(str)) {
				map.put(str.toString(), true);
			}
		}

		for (Map.Entry<String, Boolean> e : map.entrySet()) {
			if (e.getValue().equals(true))
				list.add(e.getKey());
		}
		if(list.size()>0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns false only when a selection exists and its customer equals one in the new list; with
	 * no selection it returns true.
	 */
	private boolean needRemoveSelectItem(List<Customer> infoList) {
		if (selectedLocationOverlayItem != null) {
			for (Customer info : infoList) {
				if (info.equals(selectedLocationOverlayItem.getInfo()))
					return false;
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Removes every annotation and overlay, drops the selection and empties and hides the gallery,
	 * so the map and gallery stay consistent.
	 */
	private void clearAll() {
		MapRenderer mr = mMapView.getMapRenderer();
		mr.removeAllAnnotations();
		list.clear();
		mr.removeAllOverlays();
		selectedLocationOverlayItem = null;
		galleryAdapter.setList(null);
		gallery.setVisibility(View.GONE);
	}

	/**
	 * Removes every old annotation except the selected one whose customer is still in newInfoList,
	 * then clears list and all overlays; the caller re-adds items.
	 */
	private void clearWithNewInfoList(List<Customer> newInfoList) {
		MapRenderer mr = mMapView.getMapRenderer();
		for (LocationOverlayItem item : list) {
			if (selectedLocationOverlayItem == item) {
				if (needRemoveSelectItem(newInfoList)) {
					mr.removeAnnotation(item);
					selectedLocationOverlayItem = null;
				}
			} else {
				mr.removeAnnotation(item);
			}
		}
		list.clear();
		mr.removeAllOverlays();
	}

	/**
	 * Names longer than 30 characters are cut to 27 plus "...", so a 35-character name becomes a
	 * 30-character title.
	 */
	private String getTitle(Customer info) {
		if (info == null)
			return "";
		if (info.getName() == null)
			return "";
		if (info.getName().length() > 30)
			return info.getName().substring(0, 27) + "...";
		return info.getName();
	}

	/**
	 * Joins province, city, county codes and the street field, treating empty parts as ""; over 17
	 * characters it keeps the first 16 and appends "...", giving 19 characters.
	 */
	private String getSubTitle(Customer customer, LocationOverlayItem item) {
		String mTitle = "";
		if (customer != null) {

			/**
			 * 地址信息街道，城市，国家
			 */
			String street = "";

			String province = customer.getProvince_code();
			if (TextUtils.isEmpty(province)) {
				province = "";
			}
			String cityname = customer.getCity_code();
			if (TextUtils.isEmpty(cityname)) {
				cityname = "";
			}
			String country = customer.getCounty_code();
			if (TextUtils.isEmpty(country)) {
				country = "";
			}
			String streetStr = customer.getString2();

			if (TextUtils.isEmpty(streetStr)) {
				streetStr = "";
			}
			street = province + cityname + country + streetStr;
			if (street.length() > 17) {
				street = street.substring(0, 16) + "...";
			}
			mTitle = street;

		}
		return mTitle;
	}
	/**
	 * ItemContent:
	 * 	客户分级
	 */
	private String getCustLevel(String level) {
		String levelStr = null;
		for (int i = 0; i < dictLevels.size(); i++) {
			if (dictLevels.get(i).getCode() != null&& dictLevels.get(i).getCode().equals(level)) {
				levelStr = dictLevels.get(i).getText();
				break;
			}
		}
		if(levelStr==null)
			levelStr = "未分级";

		return levelStr;
	}
	/**
	 * ItemContent:
	 * 	客户类型
	 */
	private String getCustType(String type) {
		// Same lookup against the type dictionary, with its own default text.
		String typeStr = null;
		for (int i = 0; i < dictTypes.size(); i++) {
			if (dictTypes.get(i).getCode() != null&&dictTypes.get(i).getCode().equals(type)) {
				typeStr = dictTypes.get(i).getText();
				break;
			}
		}
		if(typeStr==null)
			typeStr = "未分类";

		return typeStr;
	}
	public void setVisitInfo(ArrayList<VisitInfo> data) {
	}

	/* *
	 * Description：显示城市覆盖物集合
	 */
	private void showCityCustomerNumberIcons(
			List<CityCustomeNumber> cityCustomerList) {
		// Clears the map first, then picks the icon source: region-limited filter results are
		// grouped by province or city, all-country filter results are counted per city, and no
		// filter shows the raw counts; an all-country filter with no matches draws nothing.
		clearAll();
		if(!context.getString(R.string.all_country).equals(title_area) && filter_list!=null){//判断搜索范围
			List<CityCustomeNumber> list_number=setGroupByProvinceOrCity(cityCustomerList);//对数据进行分组
			addCurrentMapCityNumIcons(list_number);
		}
		else if(filter_list!=null && filter_list.size()>0){
			select_city=null;
			List<CityCustomeNumber> list_num=setDataGroup(cityCustomerList);
			addCurrentMapCityNumIcons(list_num);
		}
		else if(filter_list==null){
			addCurrentMapCityNumIcons(cityCustomerList);
		}
	}
	/**
	 * 切换省后对数据进行分组
	 * @param cityCustomerList
	 * @return
	 */
	private List<CityCustomeNumber> setGroupByProvinceOrCity(
			List<CityCustomeNumber> cityCustomerList) {
		// Empty or missing filter results give an empty list. With only a province chosen, entries
		// whose province code matches are kept; otherwise entries whose city name equals
		// select_city are kept.
		List<CityCustomeNumber> list_num = new ArrayList<CityCustomeNumber>();
		if(filter_list != null && filter_list.size()>0){
			if(select_province!=null && select_city==null){		//只有省
				for (CityCustomeNumber cityCustomer : cityCustomerList) {
					if(cityCustomer.getProvince_code().equals(select_province)){
						list_num.add(cityCustomer);
					}
				}
			}else{
				for (CityCustomeNumber cityCustomer : cityCustomerList) {
					if(cityCustomer.getCityName().equals(select_city)){
						list_num.add(cityCustomer);
					}
				}
			}
		}
		return list_num;
	}

	private List<CityCustomeNumber> setDataGroup(
			List<CityCustomeNumber> cityCustomerList) {
		// Counts filtered customers per city entry, matching customer city code to entry city
		// name. With customer cities A, B, A, entry A ends at index 2 with count 2 and uses that
		// customer's codes and coordinate; entry B is emitted from the else branch with count 1; a
		// city with no match adds nothing.
		List<CityCustomeNumber> list_num = new ArrayList<CityCustomeNumber>();
		for (int y = 0; y < cityCustomerList.size(); y++) {
			int count=0;
			int x=0;
			for (int i = 0; i < filter_list.size(); i++) {
				Customer customer=filter_list.get(i);
				if(customer.getCity_code().equals(cityCustomerList.get(y).getCityName())){
					count++;
					x=i;
					// A match on the last customer must emit here, because the else branch that
					// normally emits at the end will not run.
					if(i==filter_list.size()-1){
						Customer customer_city=filter_list.get(x);
						CityCustomeNumber ccn=new CityCustomeNumber();
						ccn.setNum(""+count);
						ccn.setProvince_code(customer_city.getProvince_code());
						ccn.setCityName(customer_city.getCity_code());
						ccn.setLatlonPoint(customer_city.getCoordinate());
						list_num.add(ccn);
						break;
					}
				}else if(i==filter_list.size()-1){
					if(count>0){
						Customer customer_city=filter_list.get(x);
						CityCustomeNumber ccn=new CityCustomeNumber();
						ccn.setNum(""+count);
						ccn.setProvince_code(customer_city.getProvince_code());
						ccn.setCityName(customer_city.getCity_code());
						ccn.setLatlonPoint(customer_city.getCoordinate());
						list_num.add(ccn);
						break;
					}
				}
			}
		}
		return list_num;
	}

	public void addCurrentMapCityNumIcons(
			List<CityCustomeNumber> cityCustomerList) {
		// Each entry becomes one clickable icon; when a filter is active and the name equals the
		// selected city or province, the label shows the total filtered count instead of the
		// stored number.
		for (CityCustomeNumber cityCustomer : cityCustomerList) {
			String city_num = cityCustomer.getNum();
			String cityName = cityCustomer.getCityName();
			if (filter_list != null) {
				if (cityName.equals(select_city)
						|| cityName.equals(select_province)) {
					city_num = "" + filter_list.size();
				}
			}

			Bitmap bitmap = getCityNumBitmap(city_num, cityName);
			IconOverlay icon =new IconOverlay(bitmap, true);
			// Position is resolved through name, then database code, then client id, then map
			// object position; when any step yields null the icon is added without a position.
			String code=TsSqliteHelper.getCodeByName(context, cityName);
			String clientId = mapIdConverter.getClientCityId(code);
			Point point=getPoint(clientId);
			if(point!=null)
				icon.setPosition(point);
			icon.setClickable(true);
			HLog.i(TAG, "添加icon:" + cityCustomer.toString());
			mMapView.getMapRenderer().addOverlay(icon);
		}
		// Asks the view to redraw once after all icons are added.
		mMapView.onNeedsDisplay();
	}

	/**
	 * Turns a client city id into the map object's position; clientId must be a decimal integer
	 * string, and null gives null.
	 */
	private Point getPoint(String clientId) {
		Point point = null;
		if (clientId != null) {
			int id =  Integer.valueOf(clientId);
			WmrObject cityObject = new WmrObject(id);
			if (cityObject.pos != null) {
				point = cityObject.pos;
			}
		}
		return point;
	}

	/**
	 * Draws a filled, antialiased circle 45 dp across into a new bitmap, with the radius half the
	 * diameter.
	 */
	private Bitmap getCircle() {
		int diameter = Tools.dip2px(context, 45);
		Bitmap outBitmap = Bitmap.createBitmap(diameter, diameter,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(outBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int color = Color.parseColor("#cce15151");
		paint.setColor(color);
		float radius = diameter / 2.0f;
		canvas.drawCircle(radius, radius, radius, paint);
		return outBitmap;
	}

	/**
	 * Centres the number on the circle: with ascent -35 and descent 9, the baseline sits 13 px
	 * below the middle. The text size of 38 px is not scaled by density.
	 */
	private void drawCityNumToCircle(Bitmap bitmap, String num) {
		Canvas canvas = new Canvas(bitmap);
		TextPaint ptext = new TextPaint();// 这里不用Paint而用TextPaint
		ptext.setAntiAlias(true);
		ptext.setFilterBitmap(true);
		int textSize = 38;
		ptext.setTextSize(textSize);
		ptext.setTextAlign(Align.CENTER);
		int textColor = Color.WHITE;
		ptext.setColor(textColor);
		// 居中计算方法
		int baseX = canvas.getWidth() / 2;
		int baseY = (int) (canvas.getHeight() / 2 - ((ptext.descent() + ptext
				.ascent()) / 2));
		canvas.drawText(String.valueOf(num), baseX, baseY, ptext);
	}

	/**
	 * The bitmap is the text width plus 20 px padding wide and the font's bottom-to-top height
	 * tall; sizes are truncated to whole pixels and the text is centred the same way as the
	 * number.
	 */
	private Bitmap getRectWithText(String cityname) {
		TextPaint ptext = new TextPaint();
		ptext.setAntiAlias(true);
		ptext.setFilterBitmap(true);
		int textSize = 30;
		ptext.setTextSize(textSize);
		ptext.setTextAlign(Align.CENTER);
		int textColor = Color.WHITE;
		ptext.setColor(textColor);
		int padding = 20;
		float width = ptext.measureText(cityname) + padding;
		FontMetrics fm = ptext.getFontMetrics();
		float height = fm.bottom - fm.top;
		Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int color = Color.parseColor("#cc836f6f");
		paint.setColor(color);
		canvas.drawRect(0f, 0f, width, height, paint);

		int baseX = (int) (width / 2);
		int baseY = (int) (height / 2 - ((ptext.descent() + ptext.ascent()) / 2));
		canvas.drawText(cityname, baseX, baseY, ptext);
		return bitmap;

	}

	/**
	 * Stacks the number circle above the name label, both centred horizontally; the width is the
	 * wider of the two and the height adds a 1 px gap plus 2 dp. The two parts are recycled once
	 * drawn into the result.
	 */
	private Bitmap getCityNumBitmap(String num, String cityName) {
		// 绘制圆形
		Bitmap circleBitmap = getCircle();
		// 绘制圆形上面的数字文字
		drawCityNumToCircle(circleBitmap, num);
		// 绘制数字下面显示的矩形，其中包含城市名字
		Bitmap labelBitmap = getRectWithText(cityName);

		float bmWidth = Math.max(circleBitmap.getWidth(), labelBitmap.getWidth());
		float bmHeight = circleBitmap.getHeight() + 1 + labelBitmap.getHeight()
				+ Tools.dip2px(context, 2);

		Bitmap finalBitmap = Bitmap.createBitmap((int) bmWidth, (int) bmHeight,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBitmap);
		Paint paint = new Paint();
		canvas.drawBitmap(circleBitmap, (bmWidth - circleBitmap.getWidth()) / 2, 0, paint);
		canvas.drawBitmap(labelBitmap, (bmWidth - labelBitmap.getWidth()) / 2,
				circleBitmap.getHeight() + 1, paint);
		circleBitmap.recycle();
		labelBitmap.recycle();
		return finalBitmap;
	}

	/**
	 * Callback contract stored through setListener.
	 */
	public interface OnOverlayListener {

		void closeProgress();

		void computer(ArrayList<LocationInfo> info);

		void clearCloud();

		void setText(int total);

	}

	/**
	 * 根据cityID 移动地图中心点到城市中心点
	 *
	 * @param cityId
	 */
	public void moveMapToCity(String cityId) {
		if (cityId != null) {
			HLog.i(TAG, "moveMapToCity:" + cityId);
			if (cityId.equals("0")) {
				float zoom = 9.5f;
				WmrObject wmrObject = new WmrObject(WorldManager.getInstance().getRoot());
				Point point = wmrObject.pos;
				mMapView.animateMapTo(zoom,point);
				return;
			}
			else {
				int id = 0;
				try {
					id = Integer.valueOf(cityId);
				} catch (NumberFormatException e) {
					return;
				}
				WmrObject wmrObject = new WmrObject(id);
				Point point = wmrObject.pos;
				if (point != null)
					zoomMapToCityCenter(point);
			}
		}
	}

	/**
	 * Zoom 7.0 is below the 9.5 threshold, so this moves the map into the district band where
	 * customer annotations are shown.
	 */
	public void zoomMapToCityCenter(Point point) {
		if (point != null) {
			float zoom = 7.0f;
			mMapView.animateMapTo(zoom, point);
		}
	}

}
