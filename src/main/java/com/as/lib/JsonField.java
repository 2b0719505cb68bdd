package com.as.lib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that JsonConverter writes, under name(). format() is the SimpleDateFormat pattern
 * of a Date field, and a non-empty defaultValue() stands in for a null value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField
{
	String name();

	String format() default "dd-MM-yyyy";

	String defaultValue() default "";
}
