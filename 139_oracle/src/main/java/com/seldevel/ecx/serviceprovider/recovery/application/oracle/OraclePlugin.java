/*
 * Plugs the "oracle" application type into recovery. It returns that type's catalog loaders,
 * options helper and app host objects. Bean lookups are delegated to the Spring ApplicationContext
 * that is injected through setApplicationContext. The object mapper it builds reads any AppHost in
 * JSON as an OracleAppHost.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.oracle;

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

public class OraclePlugin implements Plugin, ApplicationContextAware {
    private ApplicationContext appContext;

    @Override
    public String getType() {
        // The type key this plugin is registered and looked up under.
        return "oracle";
    }

    @Override
    public DatabaseCatalogLoader getDatabaseCatalogLoader(Catalog.Database catalogDatabaseOlder,
            Catalog.Database catalogDatabaseNewer, String sourceHref, boolean isPit, boolean isTemporaryLog) {
        // Each call builds a new loader over the older and newer catalog records, the source href,
        // and the point-in-time and temporary-log flags.
        return new OracleDatabaseCatalogLoader(catalogDatabaseOlder, catalogDatabaseNewer, sourceHref, isPit, isTemporaryLog);
    }

    @Override
    public InstanceCatalogLoader getInstanceCatalogLoader(Catalog.ApplicationInstance catalogInstance) {
        return new OracleInstanceCatalogLoader(catalogInstance);
    }

    @Override
    public ApplicationOptionsHelper getApplicationOptionsHelper() {
        return new OracleApplicationOptionsHelper();
    }

    @Override
    public <T> T getBean(String name, Class<T> requiredType) {
        // appContext stays null until Spring calls setApplicationContext, so this lookup and
        // containsBean throw NullPointerException if used before that.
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
    public AppHost createAppHost(Catalog.AppServer appServer, Catalog.TargetVM vm, InstanceCatalogLoader icl) {
        // One overload builds a host from catalog server and target VM records. The no-argument
        // overload gives an empty host.
        return new OracleAppHost(appServer, vm, icl);
    }

    @Override
    public AppHost createAppHost() {
        return new OracleAppHost();
    }

    @Override
    public JsonDeserializer<? extends AppHost> getAppHostDeserializer() {
        // The raw cast is needed because AppHostDeserializer is not declared with the wildcard
        // type. Each call gets a new deserializer with its own new ObjectMapper.
        return (JsonDeserializer) new AppHostDeserializer(OracleAppHost.class, new ObjectMapper());
    }

    @Override
    public ObjectMapper createObjectMapper() {
        // Registering the deserializer under AppHost.class is what turns AppHost fields into
        // OracleAppHost instances when JSON is read. The raw Map cast matches the map type
        // RecoveryContextUtil expects.
        Map<Class, JsonDeserializer> deserializers = new HashMap<>();
        deserializers.put(AppHost.class, getAppHostDeserializer());
        return RecoveryContextUtil.createObjectMapper((Map) deserializers);
    }
}
