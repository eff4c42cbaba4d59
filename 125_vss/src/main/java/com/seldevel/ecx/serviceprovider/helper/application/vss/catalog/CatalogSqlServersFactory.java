/*
 * Catalog factory for the "sql" application type. It reports that type and a task display name,
 * and resolves its catalog support by looking up BEAN_NAME in the Spring application context
 * stored by setApplicationContext. getCatalogApplicationSupport therefore works only after Spring
 * has injected the context.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationFactory;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSupport;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CatalogSqlServersFactory implements CatalogApplicationFactory, ApplicationContextAware {
	private ApplicationContext context;
	public static final String POLICY_SPEC_APP_TYPE_SQL = "sql";
	public static final String BEAN_NAME = "catalogSqlServers";
	public static final String TASK_NAME_CATALOG_SQL = "Application Inventory (SQL)";

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}
	
	@Override
	public String getApplicationType() {
		return POLICY_SPEC_APP_TYPE_SQL;
	}

	@Override
	public CatalogApplicationSupport getCatalogApplicationSupport() {
		// Each call asks the context again, so the lifetime of the returned instance follows the
		// bean's configured scope.
		return (CatalogApplicationSupport) context.getBean(BEAN_NAME);
	}

	@Override
	public String getTaskDisplayName() {
		return TASK_NAME_CATALOG_SQL;
	}
}
