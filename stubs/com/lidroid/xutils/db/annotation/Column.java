/*
 * Stands in for xUtils 2 (com.lidroid.xutils), which no package registry serves: the annotation
 * read by the small ORM of this stand-in (DbUtils).
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field stored as a column; the column takes the field's name when none is given.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String column() default "";
}
