/*
 * Plugs SAP HANA handling into the generic recovery framework. It hands out SAP HANA catalog
 * loaders, an options helper and SaphanaAppHost instances, and it looks up beans through the
 * Spring application context that is injected via setApplicationContext. createObjectMapper
 * registers the SaphanaAppHost deserializer, so JSON read for the AppHost type comes back as
 * SaphanaAppHost.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostDeserializer;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationOptionsHelper;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.application.InstanceCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.application.Plugin;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * A Plugin implementation for handling SAP HANA databases.
 * 
 */
public class SaphanaPlugin implements Plugin, ApplicationContextAware {
    private ApplicationContext appContext;

    @Override
    public String getType() {
        // This key identifies the plugin as the SAP HANA handler.
        return "saphana";
    }

    @Override
    public DatabaseCatalogLoader getDatabaseCatalogLoader(Catalog.Database catalogDatabaseOlder,
            Catalog.Database catalogDatabaseNewer,
            String sourceHref,
            boolean isPit,
            boolean isTemporaryLog) {
        // Each call returns a new loader built from the older and newer catalog entries and the
        // point-in-time and temporary-log flags.
        return new SaphanaDatabaseCatalogLoader(catalogDatabaseOlder,
                catalogDatabaseNewer,
                sourceHref,
                isPit,
                isTemporaryLog);
    }

    @Override
    public InstanceCatalogLoader getInstanceCatalogLoader(Catalog.ApplicationInstance catalogInstance) {
        return new SaphanaInstanceCatalogLoader(catalogInstance);
    }

    @Override
    public ApplicationOptionsHelper getApplicationOptionsHelper() {
        return new SaphanaApplicationOptionsHelper();
    }

    @Override
    public <T> T getBean(String name, Class<T> requiredType) {
        // Bean lookups depend on setApplicationContext having run first. Before that, appContext
        // is null and this call throws NullPointerException.
        return appContext.getBean(name, requiredType);
    }

    @Override
    public boolean containsBean(String name) {
        return appContext.containsBean(name);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.appContext = applicationContext;
    }

    @Override
    public AppHost createAppHost(Catalog.AppServer appServer,
            Catalog.TargetVM vm,
            InstanceCatalogLoader icl) {
        // Builds a host from catalog data. The no-argument version below creates an empty one.
        return new SaphanaAppHost(appServer, vm, icl);
    }

    @Override
    public AppHost createAppHost() {
        return new SaphanaAppHost();
    }

    @Override
    public JsonDeserializer<? extends AppHost> getAppHostDeserializer() {
        // The raw cast is needed to return the deserializer under the wildcard type. It is always
        // built for SaphanaAppHost with its own ObjectMapper.
        return (JsonDeserializer) new AppHostDeserializer(SaphanaAppHost.class, new ObjectMapper());
    }

    @Override
    public ObjectMapper createObjectMapper() {
        // Keying the deserializer by AppHost.class makes the shared mapper build SaphanaAppHost
        // wherever an AppHost is expected.
        Map<Class, JsonDeserializer> deserializers = new HashMap<Class, JsonDeserializer>();
        deserializers.put(AppHost.class, getAppHostDeserializer());
        return RecoveryContextUtil.createObjectMapper((Map) deserializers);
    }
}
