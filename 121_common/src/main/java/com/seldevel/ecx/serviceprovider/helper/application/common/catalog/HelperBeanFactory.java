/*
 * Generic supplier of a bean instance along with a Class object.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

public interface HelperBeanFactory<T> {
	public T getBeanInstance();
	public Class<?> getClazz();
}
