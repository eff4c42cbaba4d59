/*
 * Registers the "iscache" type with cataloging and supplies its implementation by looking up the
 * "catalogCacheServers" bean in the Spring context. Spring must call setApplicationContext before
 * getCatalogApplicationSupport runs, because context stays null until then. The type string also
 * serves as the task display name.
 */
package com.seldevel.ecx.application.iscache.impl;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationFactory;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationSupport;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CatalogCacheServersFactory implements CatalogApplicationFactory, ApplicationContextAware {

    @SuppressFBWarnings(value = "UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR", justification = "context is initialized by Spring.")
    private ApplicationContext context;
    public static final String BEAN_NAME = "catalogCacheServers";
    public static final String POLICY_SPEC_APP_TYPE_CACHE = "iscache";

    @Override
    public String getApplicationType() {
        return POLICY_SPEC_APP_TYPE_CACHE;
    }

    @Override
    public CatalogApplicationSupport getCatalogApplicationSupport() {
        // Looks the bean up again on each call. Whether this returns a new instance depends on the
        // bean's scope. The cast requires the bean to implement CatalogApplicationSupport.
        return (CatalogApplicationSupport)context.getBean(BEAN_NAME);
    }

    @Override
    public void setApplicationContext(final ApplicationContext arg0) throws BeansException {
        context = arg0;
    }

    @Override
    public String getTaskDisplayName() {
        return POLICY_SPEC_APP_TYPE_CACHE;
    }
}
