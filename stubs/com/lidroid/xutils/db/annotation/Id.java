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
 * The primary key field; without it the field named id, else _id, is the key.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
