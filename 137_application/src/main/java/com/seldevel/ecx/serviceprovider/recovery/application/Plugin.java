/*
 * Declares what each application plugin supplies to the recovery service: catalog loaders for
 * databases and instances, and app hosts created from catalog entries or empty. It also supplies
 * an options helper and a JSON deserializer for its own AppHost type.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.BeanPlugin;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.fasterxml.jackson.databind.JsonDeserializer;

public interface Plugin extends BeanPlugin{

	public DatabaseCatalogLoader getDatabaseCatalogLoader(Catalog.Database db, Catalog.Database clone,
			String elementUrn, boolean isPeek, boolean isLogOnly);
	
	public InstanceCatalogLoader getInstanceCatalogLoader(Catalog.ApplicationInstance appInstance);
	
	public AppHost createAppHost(Catalog.AppServer appServer, Catalog.TargetVM targetVM, InstanceCatalogLoader instanceCatalogLoader);
	
	public AppHost createAppHost();
	
	public ApplicationOptionsHelper getApplicationOptionsHelper();

	public JsonDeserializer<? extends AppHost> getAppHostDeserializer();
}
