/*
 * Contract for a bean source selected by a type string, supplying named beans and an ObjectMapper.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.fasterxml.jackson.databind.ObjectMapper;

public interface BeanPlugin 
{
	public String getType();
	
	public ObjectMapper createObjectMapper();

	public <T> T getBean(String name, Class<T> requiredType);
	
	public boolean containsBean(String name);
}
