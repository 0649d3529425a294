/*
 * Handles the repeating broadcast scheduled by Statistics.alarm: it loads a location config entity
 * and records a collect event only when Tools.configWorkingDays accepts that entity's week and
 * work time.
 */
package com.talnodex.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnodex.util.Tools;
import com.ixnofen.soslocation.SOSLocationConfigEntity;
import com.ixnofen.soslocation.SOSLocationEntityFactory;

/**
 * 为了自定义一个监听器 实现统计广播的接收。
 */
public class StatisticsReceiver extends BroadcastReceiver {
    public StatisticsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SOSLocationConfigEntity entity = SOSLocationEntityFactory
                .prepareEntity(context, 2);
        boolean isInWorkDays = Tools.configWorkingDays(entity.getWeek(),
            entity.getWorkTime());
        if (isInWorkDays) {
            Statistics.getCollect(context);
        }


    }
}
