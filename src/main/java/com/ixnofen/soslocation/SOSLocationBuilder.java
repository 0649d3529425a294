/*
 * Builds a location manager bound to the given context and location configuration.
 */
package com.ixnofen.soslocation;

import android.content.Context;

/**
 * 按定位配置创建定位管理器。
 */
public class SOSLocationBuilder {

    public static SOSLocationManager build(Context context, SOSLocationConfigEntity entity) {
        return new SOSLocationManager(context, entity);
    }
}
