/*
 * Catalog factory for the "microsoftvmware" application type. It reports that type and a task
 * display name. Once Spring has supplied the application context, it returns the bean named
 * "catalogSqlServers" as its catalog support, which is the same bean name CatalogSqlServersFactory
 * uses, so both types run the same discovery code.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationFactory;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSupport;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CatalogMicrosoftVmwareServersFactory implements CatalogApplicationFactory, ApplicationContextAware {
	private ApplicationContext context;
	public static final String POLICY_SPEC_APP_TYPE_MICROSOFT_VMWARE = "microsoftvmware";
	public static final String TASK_NAME_CATALOG_SQL = "Application Inventory (Microsoft on VMware)";

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}
	
	@Override
	public String getApplicationType() {
		return POLICY_SPEC_APP_TYPE_MICROSOFT_VMWARE;
	}

	@Override
	public CatalogApplicationSupport getCatalogApplicationSupport() {
		// The lookup only works after setApplicationContext has run, and the cast fails at run
		// time if the bean is not a CatalogApplicationSupport.
		return (CatalogApplicationSupport) context.getBean("catalogSqlServers");
	}

	@Override
	public String getTaskDisplayName() {
		return TASK_NAME_CATALOG_SQL;
	}
}
