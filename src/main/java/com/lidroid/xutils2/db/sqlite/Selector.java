package com.lidroid.xutils2.db.sqlite;

/**
 * The order module's Selector: the query of com.lidroid.xutils.db.sqlite.Selector.
 */
public class Selector extends com.lidroid.xutils.db.sqlite.Selector {

    private Selector(Class<?> entityType) {
        super(entityType);
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }
}
