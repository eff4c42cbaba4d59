/*
 * Looks up a per-application-type Plugin through the injected BeanPluginFactory, then has that
 * plugin build the requested object: app hosts, object mappers, database and instance catalog
 * loaders, or options helpers. Each creation method first calls assertPlugin with a type taken
 * from an argument or a catalog entry, then forwards to the plugin. setBeanPluginFactory must run
 * before any other method, because beanPluginFactory starts out null.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.BeanPluginFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationHelperFactory {
	private static final Logger logger = LoggerFactory.getLogger(ApplicationHelperFactory.class);

	private BeanPluginFactory beanPluginFactory;
	
	public void setBeanPluginFactory(BeanPluginFactory beanPluginFactory) {
		this.beanPluginFactory = beanPluginFactory;
	}
	
	public BeanPluginFactory getBeanPluginFactory() {
		return this.beanPluginFactory; 
	}

	/**
	 * The factory's result is cast, so an object registered under this type that is not a Plugin
	 * raises ClassCastException here.
	 */
	public Plugin assertPlugin(String applicationType) {
		return (Plugin) beanPluginFactory.assertPlugin(applicationType);
	}
	
	public <T> T getBean(String beanName, Class<T> requiredType) {
		return beanPluginFactory.getBean(beanName, requiredType);
		
	}

	public <T> T getBean(String applicationType, String beanNameSuffix, Class<T> requiredType) {
		return beanPluginFactory.getBean(applicationType, beanNameSuffix, requiredType);
	}

	public AppHost newAppHost(Catalog.AppServer catalogAppServer, Catalog.TargetVM targetVM, InstanceCatalogLoader icl) {
		// The plugin is chosen only by the app server's application type; targetVM and icl are
		// passed through unchanged.
		Plugin plugin = assertPlugin(catalogAppServer.getApplicationType());
		return plugin.createAppHost(catalogAppServer, targetVM, icl);
	}

	public AppHost newAppHost(String applicationType) {
		Plugin plugin = assertPlugin(applicationType);
		return plugin.createAppHost();
	}
	
    public ObjectMapper createObjectMapper(String applicationType) { 
        Plugin plugin = assertPlugin(applicationType);
        return plugin.createObjectMapper();
    }
    
	public DatabaseCatalogLoader newDatabaseCatalogLoader(Catalog.Database catalogDatabaseOlder, Catalog.Database catalogDatabaseNewer,
			String sourceHref, boolean isPit, boolean isTemporaryLog) {

		// Only the older catalog's type selects the plugin, and catalogDatabaseOlder must be
		// non-null.
		Plugin plugin = assertPlugin(catalogDatabaseOlder.getType());
		return plugin.getDatabaseCatalogLoader(catalogDatabaseOlder, catalogDatabaseNewer, sourceHref, isPit, isTemporaryLog);
	}

	public DatabaseCatalogLoader newDatabaseCatalogLoader(String applicationType) { 
		Plugin plugin = assertPlugin(applicationType);
		// Passes null catalogs, a null href and both flags false, so the plugin gets no catalog
		// data.
		return plugin.getDatabaseCatalogLoader(null, null, null, false, false);
	}

	
	public InstanceCatalogLoader newInstanceCatalogLoader(Catalog.ApplicationInstance catalogInstance) {
		Plugin plugin = assertPlugin(catalogInstance.getType());
		return plugin.getInstanceCatalogLoader(catalogInstance);
	}
	
	public ApplicationOptionsHelper newApplicationOptionsHelper(String applicationType) {
		Plugin plugin = assertPlugin(applicationType);
		return plugin.getApplicationOptionsHelper();
	}

}
