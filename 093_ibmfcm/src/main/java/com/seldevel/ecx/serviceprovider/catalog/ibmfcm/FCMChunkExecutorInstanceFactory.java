/*
 * Resolves chunk task type strings to executor beans: each AcceptType constant names a Spring
 * bean, and a type matches when it equals a constant's name ignoring case. The application context
 * saved by setApplicationContext must be set before getChunkExecutor runs, while acceptType uses
 * the same match without touching it.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * This factory will decide what executor instance to return based on the
 * task string passed to it.
 * 
 *
 */
public class FCMChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

    ApplicationContext appContext;
    /**
     * Constant names are what callers send, e.g. ibm_fcm_catalog_chunk matches
     * IBM_FCM_CATALOG_CHUNK and yields bean spFCMCatalogChunk.
     */
    public enum AcceptType { 
        IBM_FCM_RESOLVE_CHUNK ("spFCMResolveChunk"),
        IBM_FCM_CATALOG_CHUNK ("spFCMCatalogChunk"),
        IBM_FCM_MAINTENANCE_CHUNK ("spMaintenanceChunk");

        private String executorBeanName;
        AcceptType(String bean) {
            this.executorBeanName = bean;
        }
        public String getExecutorBean() {
            return this.executorBeanName;
        }
    }   
    
    @Override
    public ChunkExecutor getChunkExecutor(String type) {
        // Returns null when the type is not accepted.
        AcceptType[] atypes = AcceptType.values();
        for (AcceptType atype : atypes) {
            if (type.equalsIgnoreCase(atype.name())) {
                // Fetches the bean by name and requires it to be a ChunkExecutor; a null type
                // throws NullPointerException before any lookup.
                return appContext.getBean(atype.getExecutorBean(), ChunkExecutor.class);
            }
        }
        return null;
    }

    @Override
    public boolean acceptType(String type) {
        AcceptType[] atypes = AcceptType.values();
        for (AcceptType atype : atypes) {
            if (type.equalsIgnoreCase(atype.name())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        appContext = context;
    }

}
