/*
 * Picks the ChunkExecutor for a chunk type string, comparing without regard to case. Most types
 * map to a named bean fetched from the Spring application context, while the pre-and-post-snap
 * type comes from the injected common factory instead. acceptType checks the same nine strings, so
 * the job framework can ask whether this factory handles a type before asking for its executor.
 * The context is stored by setApplicationContext, which Spring calls while initializing the bean,
 * so getChunkExecutor only works after that.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCommonFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionChunkExecutorInstanceFactory.class);

	@Autowired
	private ProtectionCommonFactory protectionCommonFactory;

	@Autowired
	@Value("${protection.protectionprovider}")
	private String protectionProvider;

	private ApplicationContext appContext;

	@Override
	public ChunkExecutor getChunkExecutor(String type) {

		// Unknown chunk types yield null
		ChunkExecutor chunkExecutor = null;

		if (type.equalsIgnoreCase("IBM_SVC_RESOLVE_CHUNK")) {

			chunkExecutor = appContext.getBean("ibmSvcResolveChunkExecutor", ChunkExecutor.class);

		} else if (type.equalsIgnoreCase("IBM_SVC_RESOLVE_CHUNK20")) {

			chunkExecutor = appContext.getBean("ibmSvcResolveChunkExecutor20", ChunkExecutor.class);

		} else if (type.equalsIgnoreCase("PRE_AND_POST_SNAP_CHUNK")) {

			// This type is shared with other providers, so it is served by the common factory
			// rather than by a bean of this module.
			chunkExecutor = protectionCommonFactory.getPreAndPostSnapChunkExecutor();

		} else if (type.equalsIgnoreCase("IBM_SVC_FLASHCOPY_CHUNK")) {

			chunkExecutor = getFlashCopyChunkExecutor();

		} else if (type.equalsIgnoreCase("IBM_SVC_SAFEGURAD_CHUNK")) {

			chunkExecutor = getSafeGuardChunkExecutor();

		} else if (type.equalsIgnoreCase("IBM_SVC_REPLICATION_CHUNK")) {

			chunkExecutor = getReplicationChunkExecutor();

		} else if (type.equalsIgnoreCase("IBM_SVC_REPLICATION_CHUNK_CG")) {

			chunkExecutor = getReplicationChunkExecutorCG();

		} else if (type.equalsIgnoreCase("IBM_SVC_MAINTENANCE_CHUNK")) {

			chunkExecutor = getMaintenanceChunkExecutor();

		} else if (type.equalsIgnoreCase("IBM_SVC_CATALOGCONDENSE_CHUNK")) {

			chunkExecutor = getCatalogCondenseChunkExecutor();

		}

		return chunkExecutor;
	}

	/**
	 * Each helper fetches one fixed bean name, typed as ChunkExecutor, so a bean of another type
	 * fails at lookup instead of at use.
	 */
	private ChunkExecutor getCatalogCondenseChunkExecutor() {

		return appContext.getBean("ibmSvcCatalogCondenseExecutor", ChunkExecutor.class);
	}

	private ChunkExecutor getReplicationChunkExecutor() {

		return appContext.getBean("ibmSvcReplicationChunkExecutor", ChunkExecutor.class);

	}

	private ChunkExecutor getReplicationChunkExecutorCG() {

		return appContext.getBean("ibmSvcReplicationChunkExecutorCG", ChunkExecutor.class);

	}

	private ChunkExecutor getFlashCopyChunkExecutor() {

		return appContext.getBean("ibmSvcFlashCopyChunkExecutor", ChunkExecutor.class);

	}

	private ChunkExecutor getSafeGuardChunkExecutor() {

		return appContext.getBean("ibmSvcSafeGuardChunkExecutor", ChunkExecutor.class);

	}

	private ChunkExecutor getMaintenanceChunkExecutor() {

		return appContext.getBean("ibmSvcMaintenanceChunkExecutor", ChunkExecutor.class);
	}

	@Override
	public boolean acceptType(String type) {

		if ((type.equalsIgnoreCase("IBM_SVC_RESOLVE_CHUNK") ||

				type.equalsIgnoreCase("IBM_SVC_RESOLVE_CHUNK20") ||

				type.equalsIgnoreCase("PRE_AND_POST_SNAP_CHUNK") ||

				type.equalsIgnoreCase("IBM_SVC_FLASHCOPY_CHUNK") ||

				type.equalsIgnoreCase("IBM_SVC_SAFEGURAD_CHUNK") ||

				type.equalsIgnoreCase("IBM_SVC_REPLICATION_CHUNK") ||
				type.equalsIgnoreCase("IBM_SVC_REPLICATION_CHUNK_CG") ||
				type.equalsIgnoreCase("IBM_SVC_CATALOGCONDENSE_CHUNK") ||

				type.equalsIgnoreCase("IBM_SVC_MAINTENANCE_CHUNK"))) {

			return true;
		}

		return false;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}
}
