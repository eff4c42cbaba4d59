/*
 * Maps a chunk type string to the executor that runs it. acceptType says whether a type is
 * handled, and getChunkExecutor returns its executor; both test the same eight types ignoring
 * case, so a change to one list has to be mirrored in the other. Seven executors are fetched from
 * the Spring ApplicationContext by bean name and expected class. The pre- and post-snapshot
 * executor comes from the injected ProtectionCommonFactory instead. The context has to be stored
 * through setApplicationContext before getChunkExecutor serves any bean-backed type.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.APPLICATION_DATAMASKING_CHUNK_EXECUTOR_BEAN_NAME;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.BEAN_CHUNK_MAINTENANCE;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.CHUNK_TYPE_DATAMASK;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.CHUNK_TYPE_GM_CATALOG;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.CHUNK_TYPE_MAINTENANCE;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.CHUNK_TYPE_PROTECTION;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.CHUNK_TYPE_REPL_CATALOG;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.CHUNK_TYPE_RESOLVE;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.CHUNK_TYPE_SQL_CATALOG;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.PROTECT_APPLICATION_CATALOG_CHUNK_EXECUTOR_BEAN_NAME;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.PROTECT_APPLICATION_GLOBALMIRROR_CHUNK_EXECUTOR_BEAN_NAME;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.PROTECT_APPLICATION_PROTECTION_CHUNK_EXECUTOR_BEAN_NAME;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.PROTECT_APPLICATION_REPLICATION_CHUNK_EXECUTOR_BEAN_NAME;
import static com.seldevel.ecx.serviceprovider.protection.application.ProtectionServiceProviderConstants.PROTECT_APPLICATION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME;

import com.seldevel.ecx.serviceprovider.protection.application.datamasking.DataMaskingChunkExecutor;
import com.seldevel.ecx.serviceprovider.protection.application.globalmirror.GlobalMirrorCatalogChunkExecutor;
import com.seldevel.ecx.serviceprovider.protection.application.maintenance.MaintenanceChunkExecutor;
import com.seldevel.ecx.serviceprovider.protection.application.protection.ProtectionCatalogChunkExecutor;
import com.seldevel.ecx.serviceprovider.protection.application.protection.ProtectionChunkExecutor;
import com.seldevel.ecx.serviceprovider.protection.application.replication.ReplicationCatalogChunkExecutor;
import com.seldevel.ecx.serviceprovider.protection.application.resolve.ResolveChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCommonFactory;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Used to create an object instance of Protection {@link ChunkExecutor} classes.
 */
public class ProtectionChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

    /**
     * Injected by Spring and used for one type only, the pre- and post-snapshot chunk, whose
     * executor is not looked up by bean name here.
     */
    @Autowired
    private ProtectionCommonFactory protectionCommonFactory;

    /**
     * Stays null until setApplicationContext runs, so a getChunkExecutor call for a bean-backed
     * type made before then throws NullPointerException.
     */
    private ApplicationContext appContext;

    @Override
    public ChunkExecutor getChunkExecutor(String type) {

        // Stays null when no branch matches, so an unrecognised type such as "FOO_CHUNK" yields
        // null rather than an exception, the same strings for which acceptType returns false.
        ChunkExecutor chunkExecutor = null;

        // Matching ignores case, so "application_protection_resolve_chunk" selects the resolve
        // executor, and a null type throws NullPointerException here; the eight type strings
        // differ from each other even ignoring case, so the order of the branches does not change
        // which executor is chosen.
        if (type.equalsIgnoreCase(CHUNK_TYPE_RESOLVE)) {
            // getBean(name, class) throws if no bean is registered under this name or if the bean
            // is not of the requested class, so each bean name constant and executor class must
            // stay paired.
            chunkExecutor = appContext.getBean(PROTECT_APPLICATION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME,
                    ResolveChunkExecutor.class);
        } else if (type.equalsIgnoreCase(CHUNK_TYPE_PROTECTION)) {
            chunkExecutor = appContext.getBean(PROTECT_APPLICATION_PROTECTION_CHUNK_EXECUTOR_BEAN_NAME,
                    ProtectionChunkExecutor.class);
        } else if (type.equalsIgnoreCase(CHUNK_TYPE_DATAMASK)) {
            chunkExecutor = appContext.getBean(APPLICATION_DATAMASKING_CHUNK_EXECUTOR_BEAN_NAME,
                    DataMaskingChunkExecutor.class);
        } else if (type.equalsIgnoreCase(CHUNK_TYPE_GM_CATALOG)) {
            chunkExecutor = appContext.getBean(PROTECT_APPLICATION_GLOBALMIRROR_CHUNK_EXECUTOR_BEAN_NAME,
                    GlobalMirrorCatalogChunkExecutor.class);
        } else if (type.equalsIgnoreCase(CHUNK_TYPE_REPL_CATALOG)) {
            chunkExecutor = appContext.getBean(PROTECT_APPLICATION_REPLICATION_CHUNK_EXECUTOR_BEAN_NAME,
                    ReplicationCatalogChunkExecutor.class);
        } else if (type.equalsIgnoreCase(CHUNK_TYPE_MAINTENANCE)) {
            chunkExecutor = appContext.getBean(BEAN_CHUNK_MAINTENANCE, MaintenanceChunkExecutor.class);
        } else if (type.equalsIgnoreCase("PRE_AND_POST_SNAP_CHUNK")) {
            chunkExecutor = protectionCommonFactory.getPreAndPostSnapChunkExecutor();
        } else if (type.equalsIgnoreCase(CHUNK_TYPE_SQL_CATALOG)) {
            chunkExecutor = appContext.getBean(PROTECT_APPLICATION_CATALOG_CHUNK_EXECUTOR_BEAN_NAME,
                    ProtectionCatalogChunkExecutor.class);
        }
        return chunkExecutor;
    }

    @Override
    public boolean acceptType(String type) {

        // Accepts the same eight types that getChunkExecutor handles, comparing them without
        // regard to case and returning at the first match; a null type throws NullPointerException
        // at this first comparison.
        if (type.equalsIgnoreCase(CHUNK_TYPE_RESOLVE)) {
            return true;
        }

        if (type.equalsIgnoreCase(CHUNK_TYPE_PROTECTION)) {
            return true;
        }
        if (type.equalsIgnoreCase(CHUNK_TYPE_DATAMASK)) {
            return true;
        }
        if (type.equalsIgnoreCase(CHUNK_TYPE_GM_CATALOG)) {
            return true;
        }
        if (type.equalsIgnoreCase(CHUNK_TYPE_REPL_CATALOG)) {
            return true;
        }
        if (type.equalsIgnoreCase(CHUNK_TYPE_MAINTENANCE)) {
            return true;
        }

        // Has to use the same literal as getChunkExecutor, since no constant holds this type.
        if (type.equalsIgnoreCase("PRE_AND_POST_SNAP_CHUNK")) {
            return true;
        }

        if (type.equalsIgnoreCase(CHUNK_TYPE_SQL_CATALOG)) {
            return true;
        }
        // Any other string is rejected, which matches getChunkExecutor returning null for it.
        return false;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        // Spring calls this during bean initialization because the class implements
        // ApplicationContextAware; the stored context backs the bean lookups in getChunkExecutor.
        this.appContext = context;

    }
}
