/*
 * Gives the catalog framework the SAP HANA cataloging bean, looked up by name in the Spring
 * context, together with its application type key and task display name.
 */
package com.seldevel.ecx.serviceprovider.helper.application.saphana.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationFactory;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSupport;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CatalogSapHanaServersFactory implements CatalogApplicationFactory, ApplicationContextAware {

    /**
     * Spring fills this through setApplicationContext; getCatalogApplicationSupport would fail
     * with a NullPointerException if called before that.
     */
    private ApplicationContext context;
    public static final String BEAN_NAME = "catalogSapHanaServers";

    /**
     * Holds the same value as Constants.APPLICATION_TYPE, but as a separate literal.
     */
    public static final String POLICY_SPEC_APP_TYPE_SAPHANA = "saphana";
    public static final String TASK_NAME_CATALOG_SAPHANA = "Application Inventory (SAPHANA)";

    /**
     * Default constructor
     */
    public CatalogSapHanaServersFactory() {

    }

    public String getApplicationType() {
        return POLICY_SPEC_APP_TYPE_SAPHANA;
    }

    @Override
    public CatalogApplicationSupport getCatalogApplicationSupport() {
        // Looks the bean up by name on each call, so the bean's scope decides whether callers
        // share an instance; the cast fails at runtime if that bean does not implement
        // CatalogApplicationSupport.
        return (CatalogApplicationSupport) context.getBean(BEAN_NAME);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    public String getTaskDisplayName() {
        return TASK_NAME_CATALOG_SAPHANA;
    }

} // end of class def
