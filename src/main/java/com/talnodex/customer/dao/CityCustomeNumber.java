/*
 * Carries the customer count of one city at one level, with the city's position as a Point scaled
 * by 100000; CityCustomerNumbers sums num per city.
 */
package com.talnodex.customer.dao;

import android.graphics.Point;

public class CityCustomeNumber {

    public String cityName;
    public String clientCityId;
    public String province_code;
    public BriefCustomerInfo.CustomerStatus customerStatus;

    @Override
	public String toString() {
		return "CityCustomeNumber [cityName=" + cityName + ", clientCityId="
				+ clientCityId + ", num=" + num + ", levelCode=" + levelCode
				+ ", latlon=" + latlon + ", customerStatus=" + customerStatus
				+ "]";
	}

    /**
     * Count as a decimal string; a value that is not an integer is skipped when per-city totals
     * are built.
     */
    public String num;

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getClientCityId() {
		return clientCityId;
	}

	public void setClientCityId(String clientCityId) {
		this.clientCityId = clientCityId;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String levelCode;

    public Point getLatlonPoint() {
        return latlon;
    }

    public void setLatlonPoint(String latlonString) {
        // Same parsing as BriefCustomerInfo: "116.4,39.9" gives Point(11640000, 3990000), and
        // anything but two comma-separated parts leaves latlon unchanged.
        String[] latlon_arr = latlonString.split(",");
        if (latlon_arr.length == 2) {
            int lon =(int)Math.round( 100000.0*Double.valueOf(latlon_arr[0]).doubleValue());
            int lat = (int)Math.round(100000.0*Double.valueOf(latlon_arr[1]).doubleValue());
            latlon = new Point(lon, lat);
        }
    }

    public Point latlon;

}
