/*
 * Plugs the iscache application type into recovery. It hands out the cache catalog loaders,
 * options helper and host objects, and looks up beans in the Spring context it is given. It also
 * builds a JSON mapper that reads AppHost values as CacheAppHost. setApplicationContext must run
 * before getBean or containsBean, which read the stored context.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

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
 * Application plug-in point for the "iscache" application type.
 */
public class CachePlugin implements Plugin, ApplicationContextAware {
	/**
	 * Set only through setApplicationContext, and null until Spring calls it.
	 */
	private ApplicationContext appContext;

	@Override
	public String getType() {
		return "iscache";
	}

	@Override
	public DatabaseCatalogLoader getDatabaseCatalogLoader(Catalog.Database catalogDatabaseOlder, Catalog.Database catalogDatabaseNewer, String sourceHref, boolean applIsPitEnabled, boolean isTempLog) {
		return new CacheDatabaseCatalogLoader(catalogDatabaseOlder, catalogDatabaseNewer, sourceHref, applIsPitEnabled, isTempLog);
	}

	@Override
	public InstanceCatalogLoader getInstanceCatalogLoader(Catalog.ApplicationInstance catalogInstance) {
		return new CacheInstanceCatalogLoader(catalogInstance);
	}

	@Override
	public ApplicationOptionsHelper getApplicationOptionsHelper() {
		return new CacheApplicationOptionsHelper();
	}

	@Override
	public <T> T getBean(String s, Class<T> aClass) {
		return appContext.getBean(s, aClass);
	}

	@Override
	public boolean containsBean(String s) {
		return appContext.containsBean(s);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}
	
	/**
	 * Both factory methods return a CacheAppHost, so every host this plugin creates is a cache
	 * host.
	 */
	public AppHost createAppHost(Catalog.AppServer appServer, Catalog.TargetVM vm, InstanceCatalogLoader icl) {
		return new CacheAppHost(appServer, vm, icl);
	}
	
	public AppHost createAppHost() {
		return new CacheAppHost();
	}

	public JsonDeserializer<? extends AppHost> getAppHostDeserializer() {
		// The raw cast lets the AppHostDeserializer, which is bound to CacheAppHost, be returned
		// as a deserializer for AppHost subtypes.
		return (JsonDeserializer) new AppHostDeserializer(CacheAppHost.class, new ObjectMapper());
	}
	public ObjectMapper createObjectMapper() {
		// Registers the CacheAppHost deserializer for AppHost, so any field typed AppHost in
		// recovery JSON comes back as a CacheAppHost; the raw Map cast matches the shared
		// factory's parameter.
		Map<Class, JsonDeserializer> override = new HashMap<>();
		override.put(AppHost.class, getAppHostDeserializer());
		return RecoveryContextUtil.createObjectMapper((Map) override);
	}
}
