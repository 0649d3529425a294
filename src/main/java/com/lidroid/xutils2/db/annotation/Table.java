package com.lidroid.xutils2.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read, like its namesake in com.lidroid.xutils.db.annotation, by the ORM behind DbUtils.
 * The table of an entity class; without it the table is named after the class, dots as underscores.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
