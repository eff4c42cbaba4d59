/*
 * Maps a chunk type string to a chunk executor bean looked up in the Spring application context,
 * which Spring hands in through setApplicationContext. acceptType answers whether a type is one of
 * the eight strings that getChunkExecutor dispatches on, and both compare case-insensitively.
 * Which snapshot executor is used depends on the protection provider. That provider comes from a
 * property and may be replaced at startup by a stored preference. The native snapshot, replication
 * and CS replication catalog executors each receive the same lock object held by this factory, so
 * they synchronize on one monitor.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.ProtectionReplicationCatalogChunkExecutor;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.ProtectionReplicationChunkExecutorNative;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.ProtectionSnapshotChunkExecutorNative;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware 
{
    private final static Logger logger = LoggerFactory.getLogger(ProtectionChunkExecutorInstanceFactory.class);

    /**
     * One monitor shared by every executor that gets it from this factory; as an instance field,
     * executors from different factory instances would not share it.
     */
    private final Object vadpMetadataLock = new Object(); 
    
    /**
     * Starts from the protection.protectionprovider property; init may replace it with a stored
     * preference.
     */
    @Autowired
    @Value("${protection.protectionprovider}")
    private String protectionProvider;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;
    private ApplicationContext appContext;

    /**
     * Runs once after injection, so preferenceServiceFactory is available. A non-null preference
     * value replaces the property value. A null value, or any exception from the lookup or the
     * String cast, leaves the property value in place.
     */
    @PostConstruct
    private void init() 
    {
        try
        {
            PreferenceService prefService = preferenceServiceFactory.getService();

            String pProvider = (String) prefService.getValue("pref.protection.protectionprovider");

            if (pProvider != null)
            {
                protectionProvider = pProvider;
            }
        }

        catch (Exception ex)
        {
            //do nothing. keep the configured protection provider
        }
    }

    /**
     * Tests type against each known string case-insensitively and returns the bean for the first
     * match. An unrecognised type yields null, and a null type throws NullPointerException from
     * equalsIgnoreCase. appContext must already be set by Spring. Whether a lookup returns a new
     * or a shared instance depends on that bean's scope.
     */
    public ChunkExecutor getChunkExecutor(String type) 
    {
        ChunkExecutor chunkExecutor = null;

        if (type.equalsIgnoreCase("HYPERVISOR_PROTECTION_RESOLVE_CHUNK")) 
        {
            chunkExecutor = appContext.getBean("hypervisorProtectionResolveChunkExecutor", ChunkExecutor.class);

        } 
        else if (type.equalsIgnoreCase("HYPERVISOR_PROTECTION_SNAPSHOT_CHUNK")) 
        {
            chunkExecutor = getSnapshotChunkExecutor();
        }            
        else if (type.equalsIgnoreCase("HYPERVISOR_PROTECTION_REPLICATION_CHUNK")) 
        {
            chunkExecutor = getReplicationChunkExecutor();
        }
        else if (type.equalsIgnoreCase("HYPERVISOR_PROTECTION_SPPOFFLOAD_CHUNK")) 
        {
            chunkExecutor = getSPPOffloadChunkExecutor();
        }
        else if (type.equalsIgnoreCase("HYPERVISOR__PROTECTION_MAINTENANCE_CHUNK")) 
        {
            chunkExecutor = appContext.getBean("hypervisorVMProtectionMaintenanceChunkExecutor", ChunkExecutor.class);

        }
        else if (type.equalsIgnoreCase("HYPERVISOR_PROTECTION_GM_CATALOG_CHUNK")) 
        {
            chunkExecutor = appContext.getBean("hypervisorProtectionGMCatalogChunkExecutorNative", ChunkExecutor.class);
        }
        else if (type.equalsIgnoreCase("HYPERVISOR_PROTECTION_CS_REPL_CATALOG_CHUNK")) 
        {
            chunkExecutor = appContext.getBean("hypervisorProtectionCSReplCatalogChunkExecutorNative", ChunkExecutor.class);
            
            // The lock is injected only when the bean really is this class; a bean of another
            // class under the same name is returned without it.
            if(  chunkExecutor instanceof ProtectionReplicationCatalogChunkExecutor ) 
            {
            	((ProtectionReplicationCatalogChunkExecutor)chunkExecutor).setVadpMetadataLock(vadpMetadataLock);
            }
        }
        else if (type.equalsIgnoreCase("HYPERVISOR_PROTECTION_INVENTORY_CHUNK")) 
        {
            chunkExecutor = appContext.getBean("protectionHypervisorCatalogChunkExecutor", ChunkExecutor.class);
        }

        return chunkExecutor;
    }

    /**
     * Chooses by protectionProvider. For example, a value equal to the tested literal in any
     * letter case selects the SC bean. Null or any other value selects the native bean, which also
     * gets the shared lock.
     */
    private ChunkExecutor getSnapshotChunkExecutor()
    {
        ChunkExecutor chunkExecutor = null;

        if ((protectionProvider != null) && (protectionProvider.equalsIgnoreCase("snapcreator"))) 
        {
            String message = LogUtil.getMessage(null, LogMessages.INFO_PROTECTION_PROVIDER_SNAPCREATOR);

            logger.info(message);
            chunkExecutor = appContext.getBean("hypervisorProtectionSnapshotChunkExecutorSC", ChunkExecutor.class);
        }
        else
        {
            String message = LogUtil.getMessage(null, LogMessages.INFO_PROTECTION_PROVIDER_NATIVE);

            logger.info(message);
            chunkExecutor = appContext.getBean("hypervisorProtectionSnapshotChunkExecutorNative", ChunkExecutor.class);
            if( chunkExecutor instanceof ProtectionSnapshotChunkExecutorNative ) 
            {
                ((ProtectionSnapshotChunkExecutorNative)chunkExecutor).setVadpMetadataLock(vadpMetadataLock);
            }
        }	

        return chunkExecutor;
    }

    /**
     * Always uses the native replication bean, with no provider check, and hands it the shared
     * lock when the bean has the expected class.
     */
    private ChunkExecutor getReplicationChunkExecutor()
    {
        ChunkExecutor chunkExecutor = null;

        String message = LogUtil.getMessage(null, LogMessages.INFO_PROTECTION_PROVIDER_NATIVE);

        logger.info(message);
        chunkExecutor = appContext.getBean("hypervisorProtectionReplicationChunkExecutorNative", ChunkExecutor.class);

        if( chunkExecutor instanceof ProtectionReplicationChunkExecutorNative ) 
        {
        	((ProtectionReplicationChunkExecutorNative)chunkExecutor).setVadpMetadataLock(vadpMetadataLock);
        }

        return chunkExecutor;
    }

    /**
     * Native offload bean only; unlike the other native executors it receives no lock.
     */
    private ChunkExecutor getSPPOffloadChunkExecutor()
    {
        ChunkExecutor chunkExecutor = null;

        String message = LogUtil.getMessage(null, LogMessages.INFO_PROTECTION_PROVIDER_NATIVE);

        logger.info(message);
        chunkExecutor = appContext.getBean("hypervisorProtectionSPPOffloadChunkExecutorNative", ChunkExecutor.class);

        return chunkExecutor;
    }

    /**
     * Lists the same eight strings that getChunkExecutor dispatches on, so an accepted type always
     * leads to a bean lookup rather than null.
     */
    @Override
    public boolean acceptType(String type) 
    {
        return type.equalsIgnoreCase("HYPERVISOR_PROTECTION_RESOLVE_CHUNK")
               || type.equalsIgnoreCase("HYPERVISOR_PROTECTION_SNAPSHOT_CHUNK")
               || type.equalsIgnoreCase("HYPERVISOR_PROTECTION_REPLICATION_CHUNK")
               || type.equalsIgnoreCase("HYPERVISOR_PROTECTION_SPPOFFLOAD_CHUNK")
               || type.equalsIgnoreCase("HYPERVISOR__PROTECTION_MAINTENANCE_CHUNK")
               || type.equalsIgnoreCase("HYPERVISOR_PROTECTION_CS_REPL_CATALOG_CHUNK")
               || type.equalsIgnoreCase("HYPERVISOR_PROTECTION_GM_CATALOG_CHUNK")
               || type.equalsIgnoreCase("HYPERVISOR_PROTECTION_INVENTORY_CHUNK");
    }

    /**
     * Called by Spring during bean initialization; every bean lookup in this class depends on the
     * stored context.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException 
    {
        this.appContext = applicationContext;
    }
}
