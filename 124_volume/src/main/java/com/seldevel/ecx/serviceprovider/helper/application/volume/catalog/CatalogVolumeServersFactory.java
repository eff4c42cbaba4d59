/*
 * Supplies the volume application type and the cataloging helper, fetching the helper as a named
 * bean from the Spring context it is given. Spring must call setApplicationContext before
 * getCatalogApplicationSupport, because the lookup reads that stored context.
 */
package com.seldevel.ecx.serviceprovider.helper.application.volume.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationFactory;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSupport;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CatalogVolumeServersFactory implements CatalogApplicationFactory, ApplicationContextAware {
	/**
	 * Null until Spring injects it through setApplicationContext.
	 */
	private ApplicationContext context;
	
	public static final String BEAN_NAME	= "catalogVolumeServers";
	public static final String POLICY_SPEC_APP_TYPE_VOLUME	= "osvolume";
	public static final String POLICY_SPEC_APP_TYPE_SERVER	= "server";

	/* (non-Javadoc)
	 * @see com.seldevel.ecx.serviceprovider.helper.application.
	 *  common.catalog.CatalogApplicationFactory#getApplicationType()
	 */
	@Override
	public String getApplicationType() {
		return POLICY_SPEC_APP_TYPE_VOLUME;
	}

	/* (non-Javadoc)
	 * @see com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationFactory#getCatalogApplicationSupport()
	 */
	@Override
	public CatalogApplicationSupport getCatalogApplicationSupport() {
		// Looks the bean up on every call; whether a fresh instance comes back depends on the
		// bean's scope.
		CatalogApplicationSupport obj = (CatalogApplicationSupport) this.context.getBean(
				BEAN_NAME);
		return obj;
	}

	@Override
	public void setApplicationContext(ApplicationContext context)
			throws BeansException {
		this.context = context;
	}

	@Override
	public String getTaskDisplayName() {
		// Tasks are labelled server even though the application type is osvolume.
		return POLICY_SPEC_APP_TYPE_SERVER;
	}
}
