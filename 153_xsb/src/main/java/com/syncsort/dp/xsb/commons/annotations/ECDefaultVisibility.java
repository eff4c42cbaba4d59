package com.syncsort.dp.xsb.commons.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * The annotated class is (de)serialized with Jackson's default visibility, whatever the mapper's
 * settings: public getters and fields, setters and creators of any visibility.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@JacksonAnnotationsInside
@JsonAutoDetect(getterVisibility = Visibility.PUBLIC_ONLY, isGetterVisibility = Visibility.PUBLIC_ONLY,
		fieldVisibility = Visibility.PUBLIC_ONLY, setterVisibility = Visibility.ANY, creatorVisibility = Visibility.ANY)
public @interface ECDefaultVisibility {
}
