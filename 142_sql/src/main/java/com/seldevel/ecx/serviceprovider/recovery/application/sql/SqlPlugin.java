/*
 * Supplies the SQL-specific pieces of the recovery framework: catalog loaders, an options helper,
 * SqlAppHost creation, and JSON handling that maps AppHost values to SqlAppHost. Bean lookups go
 * to the Spring ApplicationContext stored by setApplicationContext, so getBean and containsBean
 * need that call first.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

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

public class SqlPlugin implements Plugin, ApplicationContextAware {

  private ApplicationContext appContext;

  public String getType() {
    // The plugin's type key.
    return "sql";
  }

  public DatabaseCatalogLoader getDatabaseCatalogLoader(Catalog.Database catalogDatabaseOlder, Catalog.Database catalogDatabaseNewer, String sourceHref, boolean isPit,
                                                        boolean isTemporaryLog) {
    // Passes every argument straight through to a new SQL database loader, one per call.
    return new SqlDatabaseCatalogLoader(catalogDatabaseOlder, catalogDatabaseNewer, sourceHref, isPit, isTemporaryLog);
  }

  public InstanceCatalogLoader getInstanceCatalogLoader(Catalog.ApplicationInstance catalogInstance) {
    return new SqlInstanceCatalogLoader(catalogInstance);
  }

  public ApplicationOptionsHelper getApplicationOptionsHelper() {
    return new SqlApplicationOptionsHelper();
  }

  @Override
  public <T> T getBean(String name, Class<T> requiredType) {
    return appContext.getBean(name, requiredType);
  }

  @Override
  public boolean containsBean(String name) {
    return appContext.containsBean(name);
  }

  @Override
  public void setApplicationContext(ApplicationContext context) throws BeansException {
    this.appContext = context;
  }

  @Override
  public AppHost createAppHost(Catalog.AppServer appServer, Catalog.TargetVM vm, InstanceCatalogLoader icl) {
    // Builds a SqlAppHost from catalog data; the no-argument overload below gives an empty one,
    // for example to be filled in later.
    return new SqlAppHost(appServer, vm, icl);
  }

  @Override
  public AppHost createAppHost() {
    return new SqlAppHost();
  }

  @Override
  public JsonDeserializer<? extends AppHost> getAppHostDeserializer() {
    // The deserializer is bound to SqlAppHost, so JSON read as AppHost becomes a SqlAppHost; each
    // call makes a new inner ObjectMapper.
    return (JsonDeserializer) new AppHostDeserializer(SqlAppHost.class, new ObjectMapper());
  }

  @Override
  public ObjectMapper createObjectMapper() {
    // Registers the SQL deserializer for AppHost.class, so the mapper from RecoveryContextUtil
    // reads AppHost fields as SqlAppHost.
    Map<Class, JsonDeserializer> deserializers = new HashMap<>();
    deserializers.put(AppHost.class, getAppHostDeserializer());
    return RecoveryContextUtil.createObjectMapper((Map) deserializers);
  }

}
