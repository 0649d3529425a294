package com.lidroid.xutils2.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read, like its namesake in com.lidroid.xutils.db.annotation, by the ORM behind DbUtils.
 * A field stored as a column; the column takes the field's name when none is given.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String column() default "";
}
