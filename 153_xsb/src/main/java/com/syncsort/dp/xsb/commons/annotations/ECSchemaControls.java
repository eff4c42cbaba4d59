package com.syncsort.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Describes the form control of a field in a generated schema; ignored fields are left out. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ECSchemaControls {

	String controlType() default "";

	String key() default "";

	String label() default "";

	String value() default "";

	boolean required() default false;

	int order() default 0;

	boolean ignored() default false;
}
