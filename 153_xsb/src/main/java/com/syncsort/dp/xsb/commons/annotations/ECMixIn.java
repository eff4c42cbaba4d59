package com.syncsort.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Jackson mix-ins to apply when the annotated class is serialized: classes holds pairs, each a
 * target class followed by its mix-in class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ECMixIn {

	Class<?>[] classes();
}
