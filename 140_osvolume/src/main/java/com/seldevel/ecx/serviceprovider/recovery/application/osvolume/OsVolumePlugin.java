/*
 * Registers the osvolume application type as a Plugin that supplies an options helper, app hosts
 * and JSON handling, but no catalog loaders. Spring injects the ApplicationContext, which getBean
 * and containsBean use to resolve named beans. Host creation and deserialization both use
 * GenericAppHost, and createObjectMapper registers that deserializer for AppHost.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.osvolume;

import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostDeserializer;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobException;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationOptionsHelper;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.application.GenericAppHost;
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

public class OsVolumePlugin  implements Plugin, ApplicationContextAware {
	private ApplicationContext appContext;
	
	@Override
	public String getType() {
		return "osvolume";
	}
	
	@Override
	public DatabaseCatalogLoader getDatabaseCatalogLoader(
			Catalog.Database catalogDatabaseOlder, Catalog.Database catalogDatabaseNewer,
			String sourceHref, boolean isPit, boolean isTemporaryLog) {
		// This type has no database catalog, so asking for a loader always throws, with the type
		// name in the message.
		throw new ApplicationJobException(
				new RuntimeException("Unsupported application type: "+getType()));
	}

	@Override
	public InstanceCatalogLoader getInstanceCatalogLoader(
			final Catalog.ApplicationInstance catalogInstance) {
		// Instance catalog loading is likewise not supported for this type.
		throw new ApplicationJobException(
				new RuntimeException("Unsupported application type: "+getType()));
	}

	@Override
	public ApplicationOptionsHelper getApplicationOptionsHelper() {
		return new OsVolumeApplicationOptionsHelper();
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
	public void setApplicationContext(ApplicationContext arg0)
			throws BeansException {
		// appContext stays null until Spring calls this method, so getBean and containsBean depend
		// on the plugin being created as a Spring bean.
		this.appContext = arg0;
	}

	@Override
	public AppHost createAppHost(Catalog.AppServer appServer, Catalog.TargetVM vm,
			InstanceCatalogLoader icl) {
		return new GenericAppHost(appServer, vm, icl);
	}
	
	@Override
	public AppHost createAppHost() {
		return new GenericAppHost();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public JsonDeserializer<? extends AppHost> getAppHostDeserializer() {
		// The raw cast adapts the AppHostDeserializer to the wildcard return type; it is built for
		// GenericAppHost with its own new ObjectMapper.
		return (JsonDeserializer) new AppHostDeserializer(GenericAppHost.class, new ObjectMapper());  
	}

	@SuppressWarnings("rawtypes")
	@Override
	public ObjectMapper createObjectMapper() {
		Map<Class, JsonDeserializer> deserializers = new HashMap<Class, JsonDeserializer>(); 
		// Only AppHost gets a custom deserializer; RecoveryContextUtil builds the mapper around
		// this map.
		deserializers.put(AppHost.class, getAppHostDeserializer());
		return RecoveryContextUtil.createObjectMapper(deserializers);
	}
	
}
