package com.lidroid.xutils2.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read, like its namesake in com.lidroid.xutils.db.annotation, by the ORM behind DbUtils.
 * The primary key field; without it the field named id, else _id, is the key.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
