/*
 * Resolves chunk-type strings to ChunkExecutor beans held in the Spring application context. Each
 * AcceptType constant pairs an accepted type name with a bean name, and both lookup methods match
 * the incoming string case-insensitively against the constant names, not the bean names.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class GenericStorageChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

    /**
     * The constant names are the accepted type strings; the bean names are only used for the
     * context lookup.
     */
    public static enum AcceptType {
        GENERICSTORAGE_RESOLVE_CHUNK("spGenericStorageXResolveChunk"),
        GENERICSTORAGE_CATALOG_CHUNK("spGenericStorageCatalogChunk"),
        GENERICSTORAGE_MAINTENANCE_CHUNK("spGenericStorageMaintenanceChunk");

        private String executorBeanName;

        private AcceptType(String beanName) {
            this.executorBeanName = beanName;
        }

        public String getExecutorBean() {
            return executorBeanName;
        }

    };

    /**
     * Set by Spring through setApplicationContext; getChunkExecutor cannot work before that.
     */
    ApplicationContext appContext;


    /* (non-Javadoc)
     * @see ChunkExecutorInstanceFactory#getChunkExecutor(java.lang.String)
     */
    @Override
    public ChunkExecutor getChunkExecutor(String type) {
        for (AcceptType atype : AcceptType.values()) {
            // E.g. "genericstorage_catalog_chunk" matches GENERICSTORAGE_CATALOG_CHUNK and fetches
            // bean "spGenericStorageCatalogChunk", the name on GenericStorageIndexChunkExecutor's
            // @Component.
            if (type.equalsIgnoreCase(atype.name())) {
                return appContext.getBean(atype.getExecutorBean(), ChunkExecutor.class);
            }
        }
        // Unmatched types return null; a null type throws NullPointerException at
        // equalsIgnoreCase.
        return null;
    }

    /* (non-Javadoc)
     * @see ChunkExecutorInstanceFactory#acceptType(java.lang.String)
     */
    @Override
    public boolean acceptType(String type) {
        // Same matching as getChunkExecutor, so true here means that method will look up a bean.
        for (AcceptType atype : AcceptType.values()) {
            if (type.equalsIgnoreCase(atype.name())) {
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.appContext = applicationContext;
    }

}
