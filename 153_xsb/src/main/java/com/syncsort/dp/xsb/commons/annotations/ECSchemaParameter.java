package com.syncsort.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Describes a field as a parameter of a generated schema; ignored fields are left out. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ECSchemaParameter {

	boolean required() default false;

	String promptText() default "";

	String helpText() default "";

	String type() default "";

	boolean ignored() default false;
}
