/*
 * Mutable data holder for one module record: thirteen private fields, each with a plain getter and
 * setter and no other behaviour. Nothing here validates, trims or converts a value, and no method
 * reads anything but its own field, so the object is only as consistent as the code that fills it.
 */
package com.talnodex.userdefined.myachievement;

public class AchievementEntity
{
    /**
     * There is no constructor that assigns fields, so until set the int and double fields read as
     * 0 and 0.0 and every String field reads as null.
     */
    private int moduleId;
    private String moduleDescribtion;
    private String unit;
    private String moudleIcon;
    private String moduleTitle ;
    private String expand1;
    private String expand2;
    /**
     * Held as text; nothing here parses or checks its layout, so a caller that needs a time value
     * must parse it itself.
     */
    private String updatetime;
    private String deviceid;
    private String expand3;
    /**
     * counts and doublecounts are separate fields with separate setters, and setting one never
     * changes the other. A reader must therefore know which of the two the producer filled.
     */
    private int counts;
    private double doublecounts;
    private String showflag;

    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    public String getModuleDescribtion()
    {
        return moduleDescribtion;
    }

    public void setModuleDescribtion(String moduleDescribtion)
    {
        this.moduleDescribtion = moduleDescribtion;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public String getMoudleIcon()
    {
        return moudleIcon;
    }

    public void setMoudleIcon(String moudleIcon)
    {
        this.moudleIcon = moudleIcon;
    }

    public String getModuleTitle()
    {
        return moduleTitle;
    }

    public void setModuleTitle(String moduleTitle)
    {
        this.moduleTitle = moduleTitle;
    }

    public String getExpand1()
    {
        return expand1;
    }

    public void setExpand1(String expand1)
    {
        this.expand1 = expand1;
    }

    public String getExpand2()
    {
        return expand2;
    }

    public void setExpand2(String expand2)
    {
        this.expand2 = expand2;
    }

    public String getUpdatetime()
    {
        return updatetime;
    }

    public void setUpdatetime(String updatetime)
    {
        this.updatetime = updatetime;
    }

    public String getDeviceid()
    {
        return deviceid;
    }

    public void setDeviceid(String deviceid)
    {
        this.deviceid = deviceid;
    }

    public String getExpand3()
    {
        return expand3;
    }

    public void setExpand3(String expand3)
    {
        this.expand3 = expand3;
    }

    public int getCounts()
    {
        return counts;
    }

    public void setCounts(int counts)
    {
        this.counts = counts;
    }

    public double getDoublecounts() {
        return doublecounts;
    }

    public void setDoublecounts(double doublecounts) {
        this.doublecounts = doublecounts;
    }

    public String getShowflag() {
        return showflag;
    }

    public void setShowflag(String showflag) {
        this.showflag = showflag;
    }
}
