/*
 * Maps a chunk type string to the Spring bean that executes that kind of chunk. acceptType and
 * getChunkExecutor compare the same four type strings, ignoring case, and the executor beans are
 * looked up by name in the application context. Spring injects that context through
 * setApplicationContext, so the setter must have run before any lookup.
 */
package com.seldevel.ecx.serviceprovider.protection.emcvnx;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@SuppressWarnings("serial")
public class ProtectionChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionChunkExecutorInstanceFactory.class);

	@Autowired
	@Value("${protection.protectionprovider}")
	private String protectionProvider;

	@Autowired
	private EnumMessageSource messageSource;

	private ApplicationContext appContext;

	/** This method provides the ChunkExecutor object for the given chunk type */
	public ChunkExecutor getChunkExecutor(String type) {
		// Stays null when the type matches none of the four strings, so an unknown type yields
		// null rather than an exception; a null type throws NullPointerException at the first
		// comparison.
		ChunkExecutor chunkExecutor = null;

		if (type.equalsIgnoreCase("EMC_VNX_RESOLVE_CHUNK")) {
			// Each getBean call throws if the context has no bean of that name assignable to
			// ChunkExecutor.
			chunkExecutor = appContext.getBean("emcVNXResolveChunkExecutor", ChunkExecutor.class);
		} else if (type.equalsIgnoreCase("EMC_VNX_SNAPSHOT_CHUNK")) {
			chunkExecutor = getFlashCopyChunkExecutor();
		} else if (type.equalsIgnoreCase("EMC_VNX_REPLICATION_CHUNK")) {
			chunkExecutor = getReplicationChunkExecutor();
		} else if (type.equalsIgnoreCase("EMC_VNX_MAINTENANCE_CHUNK")) {
			chunkExecutor = getMaintenanceChunkExecutor();
		}
		return chunkExecutor;
	}

	/* Get ChunkExecutor For Replication Type */
	private ChunkExecutor getReplicationChunkExecutor() {
		return appContext.getBean("emcVNXReplicationChunkExecutor", ChunkExecutor.class);
	}

	/* Get ChunkExecutor For SnapShot Type */
	private ChunkExecutor getFlashCopyChunkExecutor() {
		return appContext.getBean("emcVNXSnapshotChunkExecutor", ChunkExecutor.class);
	}

	/* Get ChunkExecutor For Maintenance Type */
	private ChunkExecutor getMaintenanceChunkExecutor() {
		return appContext.getBean("emcVNXMaintenanceChunkExecutor", ChunkExecutor.class);
	}

	public boolean acceptType(String type) {
		// Must stay in step with the branches of getChunkExecutor, or an accepted type would get a
		// null executor.
		return (type.equalsIgnoreCase("EMC_VNX_RESOLVE_CHUNK") || type.equalsIgnoreCase("EMC_VNX_SNAPSHOT_CHUNK")
				|| type.equalsIgnoreCase("EMC_VNX_REPLICATION_CHUNK")
				|| type.equalsIgnoreCase("EMC_VNX_MAINTENANCE_CHUNK"));
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// appContext stays null until Spring calls this during bean initialization.
		appContext = applicationContext;
	}

}
