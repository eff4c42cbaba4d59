/*
 * Maps chunk type strings to chunk executor beans taken from the Spring application context. The
 * case-insensitive match is against the names of the three enum constants. For example,
 * "ibm_catalog_chunk" matches IBM_CATALOG_CHUNK and returns the bean named spIBMCatalogChunk.
 * Spring must call setApplicationContext before getChunkExecutor can resolve a bean.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IBMChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {
    ApplicationContext appContext;
    
    public enum AcceptType {
        IBM_RESOLVE_CHUNK("spIBMResolveChunk"),
        IBM_CATALOG_CHUNK("spIBMCatalogChunk"),
        IBM_MAINTENANCE_CHUNK("spIBMMaintenanceChunk");
        
        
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
        // type must not be null, because equalsIgnoreCase is called on it. An unknown type returns
        // null.
        for (AcceptType atype : AcceptType.values()) {
            if (type.equalsIgnoreCase(atype.name())) {
                return appContext.getBean(atype.getExecutorBean(), ChunkExecutor.class);
            }
        }
      return null;
    }

    @Override
    public boolean acceptType(String type) {
        // This accepts exactly the names that getChunkExecutor resolves, so the two methods stay
        // consistent as long as both loop over the enum.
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
