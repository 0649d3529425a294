package com.talnodex.dao.config;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 配置文件值的guard
 * 
 */
public class ConfigConstant
{
    /**
     * All settings are process-wide statics. setDefaultValues must assign the same values as these
     * initialisers, so a new field or a changed default goes in both places.
     */
    private static String configData = null;

    private static int shakeInterval = 15;

    private static int offlineInterval = 600;

    private static int spaceLimit = 10;

    /**
     * Kept as a String, unlike the other numeric settings.
     */
    private static String planPeriod = "3";

    private static int syncInterval = 720;

    private static int monitorInterval = 0;

    private static int offlineDataTime = 5184000;

    private static boolean isSales = true;
    private static int reportSyncInterval = 10;

    private static int accompanyVist = -1;

    /**
     * The list settings start as null, not empty, while every location setting starts as its own
     * object; callers of the list getters must handle null.
     */
    private static ArrayList<PhotoConfig> photoConfig = null;

    private static List<VisitItem> visitItem = null;

    private static List<WorkSub> workSub = null;

    private static LocationConfig addLocation = new LocationConfig();

    private static LocationConfig autoLocation = new LocationConfig();

    private static LocationConfig visitLocation = new LocationConfig();

    private static LocationConfig travelLocation = new LocationConfig();

    private static LocationConfig attendLocation = new LocationConfig();
    /**
     * Puts back the initial values. The location settings get new objects rather than being reset
     * in place, so a LocationConfig fetched earlier keeps whatever it held.
     */
    public static void setDefaultValues() {
        configData = null;
        shakeInterval = 15;
        offlineInterval = 600;
        spaceLimit = 10;
        planPeriod = "3";
        syncInterval = 720;
        monitorInterval = 0;
        offlineDataTime = 5184000;
        isSales = true;
        reportSyncInterval = 10;
        accompanyVist = -1;
        photoConfig = null;
        visitItem = null;
        workSub = null;
        addLocation = new LocationConfig();
        autoLocation = new LocationConfig();
        visitLocation = new LocationConfig();
        travelLocation = new LocationConfig();
        attendLocation = new LocationConfig();
    }
    /**
     * @return the shakeInterval
     */
    public static int getShakeInterval() {
        return shakeInterval;
    }

    /**
     * @param shakeInterval the shakeInterval to set
     */
    public static void setShakeInterval(int shakeInterval) {
        ConfigConstant.shakeInterval = shakeInterval;
    }

    /**
     * @return the offlineInterval
     */
    public static int getOfflineInterval() {
        return offlineInterval;
    }

    /**
     * @param offlineInterval the offlineInterval to set
     */
    public static void setOfflineInterval(int offlineInterval) {
        ConfigConstant.offlineInterval = offlineInterval;
    }

    /**
     * @return the spaceLimit
     */
    public static int getSpaceLimit() {
        return spaceLimit;
    }

    /**
     * @param spaceLimit the spaceLimit to set
     */
    public static void setSpaceLimit(int spaceLimit) {
        ConfigConstant.spaceLimit = spaceLimit;
    }

    /**
     * @return the planPeriod
     */
    public static String getPlanPeriod() {
        return planPeriod;
    }

    /**
     * @param planPeriod the planPeriod to set
     */
    public static void setPlanPeriod(String planPeriod) {
        ConfigConstant.planPeriod = planPeriod;
    }

    /**
     * @return the syncInterval
     */
    public static int getSyncInterval() {
        return syncInterval;
    }

    /**
     * @param syncInterval the syncInterval to set
     */
    public static void setSyncInterval(int syncInterval) {
        ConfigConstant.syncInterval = syncInterval;
    }

    public static int getMonitorInterval() {
        return monitorInterval;
    }

    public static void setMonitorInterval(int monitorInterval) {
        ConfigConstant.monitorInterval = monitorInterval;
    }

    /**
     * @return the offlineDataTime
     */
    public static int getOfflineDataTime() {
        return offlineDataTime;
    }

    /**
     * @param offlineDataTime the offlineDataTime to set
     */
    public static void setOfflineDataTime(int offlineDataTime) {
        ConfigConstant.offlineDataTime = offlineDataTime;
    }

    /**
     * Answers from whether the directory talnodex/config/sales exists on external storage, checked on
     * every call.
     */
    public static boolean isSales() {
        File f = new File(Environment.getExternalStorageDirectory()+"/talnodex/config/sales/");
        return f.exists();
    }

    public static void setSales(boolean isSales) {
        ConfigConstant.isSales = isSales;
    }

    /**
     * @return the reportSyncInterval
     */
    public static int getReportSyncInterval() {
        return reportSyncInterval;
    }

    /**
     * @param reportSyncInterval the reportSyncInterval to set
     */
    public static void setReportSyncInterval(int reportSyncInterval) {
        ConfigConstant.reportSyncInterval = reportSyncInterval;
    }

    /**
     * Returns the stored list itself, so any change a caller makes is seen by every later reader
     * until the list is replaced.
     */
    public static ArrayList<PhotoConfig> getPhotoConfig() {
        return photoConfig;
    }

    public static void setPhotoConfig(ArrayList<PhotoConfig> photoConfig) {
        ConfigConstant.photoConfig = photoConfig;
    }

    /**
     * @return the visitItem
     */
    public static List<VisitItem> getVisitItem() {
        return visitItem;
    }

    /**
     * @param visitItem the visitItem to set
     */
    public static void setVisitItem(List<VisitItem> visitItem) {
        ConfigConstant.visitItem = visitItem;
    }

    /**
     * @return the workSub
     */
    public static List<WorkSub> getWorkSub() {
        return workSub;
    }

    /**
     * @param workSub the workSub to set
     */
    public static void setWorkSub(List<WorkSub> workSub) {
        ConfigConstant.workSub = workSub;
    }

    /**
     * @return the addLocation
     */
    public static LocationConfig getAddLocation() {
        return addLocation;
    }

    /**
     * @param addLocation the addLocation to set
     */
    public static void setAddLocation(LocationConfig addLocation) {
        ConfigConstant.addLocation = addLocation;
    }

    /**
     * @return the autoLocation
     */
    public static LocationConfig getAutoLocation() {
        return autoLocation;
    }

    /**
     * @param autoLocation the autoLocation to set
     */
    public static void setAutoLocation(LocationConfig autoLocation) {
        ConfigConstant.autoLocation = autoLocation;
    }

    /**
     * @return the visitLocation
     */
    public static LocationConfig getVisitLocation() {
        return visitLocation;
    }

    /**
     * @param visitLocation the visitLocation to set
     */
    public static void setVisitLocation(LocationConfig visitLocation) {
        ConfigConstant.visitLocation = visitLocation;
    }

    /**
     * @return the travelLocation
     */
    public static LocationConfig getTravelLocation() {
        return travelLocation;
    }

    /**
     * @param travelLocation the travelLocation to set
     */
    public static void setTravelLocation(LocationConfig travelLocation) {
        ConfigConstant.travelLocation = travelLocation;
    }

    /**
     * @return the attendLocation
     */
    public static LocationConfig getAttendLocation() {
        return attendLocation;
    }

    /**
     * @param attendLocation the attendLocation to set
     */
    public static void setAttendLocation(LocationConfig attendLocation) {
        ConfigConstant.attendLocation = attendLocation;
    }

    public static int getAccompanyVist() {
        return accompanyVist;
    }

    public static void setAccompanyVist(int accompanyVist) {
        ConfigConstant.accompanyVist = accompanyVist;
    }

    /**
     * Null until set, and null again after setDefaultValues.
     */
    public static String getConfigData() {
        return configData;
    }

    public static void setConfigData(String configData) {
        ConfigConstant.configData = configData;
    }
}
