/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no package registry serves: the checked
 * exception of its database layer (DbUtils).
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
