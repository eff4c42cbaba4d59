/*
 * Supplies HttpResponseCatalogProvider instances by looking up the implementation bean in the
 * Spring context and binding it to the caller's controller info; Spring must inject the context
 * before getInstance is called.
 */
package com.seldevel.ecx.api.application.httpprovider;

import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class HttpResponseCatalogProviderFactory
			implements ApplicationContextAware, ProviderFactory<HttpResponseCatalogProvider> {

	/**
	 * Null until Spring calls setApplicationContext, so calling getInstance earlier throws
	 * NullPointerException.
	 */
	private ApplicationContext context;
	
	@Override
	public HttpResponseCatalogProvider getInstance(ApplicationControllerInfo info) {
		HttpResponseCatalogProviderImpl retVal = context.getBean(HttpResponseCatalogProviderImpl.class);
		retVal.setApplicationControllerInfo(info);
		return retVal;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContent) throws BeansException {
		this.context = applicationContent;
		
	}
}
