/*
 * Maps chunk type names to executor beans from the Spring application context. Each AcceptType
 * constant pairs a type name, matched case-insensitively, with a bean name. acceptType reports
 * whether a name matches, and getChunkExecutor fetches the matching bean or returns null for an
 * unknown type.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class EMCVNXChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {
    public enum AcceptType {
    	EMCVNX_RESOLVE_CHUNK("spEMCVNXResolveChunk"),
    	EMCVNX_CATALOG_CHUNK("spEMCVNXCatalogChunk"),
    	EMCVNX_MAINTENANCE_CHUNK("spEMCVNXMaintenanceChunk");


        private String executorBeanName;
        AcceptType(String bean) {
        	this.executorBeanName = bean;
        }
        public String getExecutorBean() { return this.executorBeanName; }
    }

    /**
     * Set by Spring through setApplicationContext; getChunkExecutor needs it set before the first
     * call.
     */
    ApplicationContext appContext;
    @Override
    public ChunkExecutor getChunkExecutor(String type) {
        for (AcceptType atype : AcceptType.values()) {
            // E.g. "emcvnx_catalog_chunk" matches EMCVNX_CATALOG_CHUNK and yields the bean
            // spEMCVNXCatalogChunk.
            if (type.equalsIgnoreCase(atype.name())) {
                return appContext.getBean(atype.getExecutorBean(), ChunkExecutor.class);
            }
        }
        return null;
    }

    @Override
    public boolean acceptType(String type) {
        for (AcceptType atype : AcceptType.values()) {
            if (type.equalsIgnoreCase(atype.name())) {
            	return true;
            }
        }
        return false;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.appContext = context;
    }

}
