/*
 * Maps a chunk type string, compared without regard to case, to the chunk executor that runs it.
 * The resolve, catalog and maintenance types fetch named beans from the Spring application context
 * that was handed over through setApplicationContext. The pass-through type builds a new
 * DoNothingChunkExecutor instead. acceptType recognises the same four strings that
 * getChunkExecutor handles, so a new chunk type must be added to both methods.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal;

import com.seldevel.ecx.serviceprovider.catalog.application.cal.catalog.ApplicationCatalogCatalogChunkExecutor;
import com.seldevel.ecx.serviceprovider.catalog.application.cal.resolve.ApplicationCatalogResolveChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.catalog.DoNothingChunkExecutor;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationCatalogChunkExecutorInstanceFactory
		implements ChunkExecutorInstanceFactory, ApplicationContextAware {
	private ApplicationContext appContext;

	@Override
	public ChunkExecutor getChunkExecutor(String type) {
		// o stays null when the type matches none of the four strings, so the cast at the end
		// returns null instead of throwing; a null type throws NullPointerException on the first
		// comparison.
		Object o = null;

		if (type.equalsIgnoreCase("APPLICATION_CATALOG_CAL_RESOLVE_CHUNK")) {
			o = appContext.getBean("appCatalogCalResolveChunkExecutorBean",
					ApplicationCatalogResolveChunkExecutor.class);
		}

		if (type.equalsIgnoreCase("APPLICATION_CATALOG_CAL_CATALOG_CHUNK")) {
			o = appContext.getBean("appCatalogCalCatalogChunkExecutorBean",
					ApplicationCatalogCatalogChunkExecutor.class);
		}

		if (type.equalsIgnoreCase("APPLICATION_CATALOG_CAL_MAINTENANCE_CHUNK")) {
			// The bean name spells "chunk" in lower case and must match the @Component name on
			// ApplicationCatalogMaintenanceChunkExecutor exactly, because getBean matches names
			// case-sensitively.
			o = appContext.getBean("appCatalogCalMaintenancechunkExecutorBean",
					ApplicationCatalogMaintenanceChunkExecutor.class);
		}

		/*
		 * DO NOTHING PASSTHROUGH EXECUTOR.
		 */
		if (type.equalsIgnoreCase("DEFAULT_CATALOG_DONOTHING")) {
			o = new DoNothingChunkExecutor();
		}

		return (ChunkExecutor) o;
	}

	@Override
	public boolean acceptType(String type) {
		if (type.equalsIgnoreCase("APPLICATION_CATALOG_CAL_RESOLVE_CHUNK"))
			return true;
		if (type.equalsIgnoreCase("APPLICATION_CATALOG_CAL_CATALOG_CHUNK"))
			return true;
		if (type.equalsIgnoreCase("APPLICATION_CATALOG_CAL_MAINTENANCE_CHUNK"))
			return true;
		if (type.equalsIgnoreCase("DEFAULT_CATALOG_DONOTHING"))
			return true;

		return false;
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.appContext = appContext;
	}
}
