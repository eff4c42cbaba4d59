/*
 * Chooses the chunk executor bean for a chunk type name. The name is matched case-insensitively
 * against the AcceptType constant names, and the matching constant's bean name is looked up in the
 * Spring context stored by setApplicationContext. acceptType performs the same match without
 * fetching a bean, and getChunkExecutor returns null for an unknown type.
 */
package com.seldevel.ecx.serviceprovider.catalog.purestorage;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PureStorageChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {
    ApplicationContext appContext;

    public enum AcceptType {
        PURESTORAGE_RESOLVE_CHUNK("spPureStorageXResolveChunk"),
        PURESTORAGE_CATALOG_CHUNK("spPureStorageCatalogChunk"),
        PURESTORAGE_MAINTENANCE_CHUNK("spPureStorageMaintenanceChunk");

        private String executorBeanName;

        private AcceptType(String bean) {
            executorBeanName = bean;
        }

        public String getExecutorBean() {
            return executorBeanName;
        }
    }

    @Override
    public ChunkExecutor getChunkExecutor(String type) {
        for (AcceptType acceptedType : AcceptType.values()) {
            if (type.equalsIgnoreCase(acceptedType.name())) {
                // That executor bean is prototype-scoped, so each call for the catalog type yields
                // a new instance.
                ChunkExecutor prov = appContext.getBean(acceptedType.getExecutorBean(), ChunkExecutor.class);
                return prov;
            }
        }
        return null;
    }

    @Override
    public boolean acceptType(String type) {
        for (AcceptType acceptedType : AcceptType.values()) {
            if (type.equalsIgnoreCase(acceptedType.name())) {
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
