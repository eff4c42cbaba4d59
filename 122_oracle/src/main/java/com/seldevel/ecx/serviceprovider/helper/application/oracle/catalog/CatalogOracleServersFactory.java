/*
 * Ties the Oracle application type to its catalog support and its task display name. Spring
 * injects the application context first, and each later getCatalogApplicationSupport call asks
 * that context for the bean named catalogOracleServers.
 */
package com.seldevel.ecx.serviceprovider.helper.application.oracle.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationFactory;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSupport;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CatalogOracleServersFactory implements
		CatalogApplicationFactory, ApplicationContextAware {

	private ApplicationContext context;
	
	/**
	 * Must match the id of the catalog support bean in the context, or the lookup fails.
	 */
	public static final String BEAN_NAME = "catalogOracleServers";
	
	public static final String POLICY_SPEC_APP_TYPE_ORACLE = "oracle";
	
	public static final String TASK_NAME_CATALOG_ORACLE = "Application Inventory (Oracle)";

	@Override
	public String getApplicationType() {
		return POLICY_SPEC_APP_TYPE_ORACLE;
	}

	@Override
	public CatalogApplicationSupport getCatalogApplicationSupport() {
		// Before setApplicationContext runs, context is null and this throws; a bean of another
		// type fails the cast.
		return (CatalogApplicationSupport)context.getBean(CatalogOracleServersFactory.BEAN_NAME);
	}

	@Override
	public void setApplicationContext(ApplicationContext arg0)
			throws BeansException {
		context = arg0;
	}

	@Override
	public String getTaskDisplayName() {
		return TASK_NAME_CATALOG_ORACLE;
	}

}
