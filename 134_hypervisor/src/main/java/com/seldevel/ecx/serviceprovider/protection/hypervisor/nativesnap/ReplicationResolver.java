/*
 * Prototype Spring bean that holds a replication context for one task. initReplicationResolver
 * must be called first: it stores the partner type, the source and target servers, the cloud
 * provider and the task context, and fetches the job's storage cache through the injected
 * JobStorageServerLoader. checkLatestSnapshotReplicatedForVm then asks CommonProtectionUtils for
 * the snapshot difference between the stored source and target servers.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCache;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CloudProvider;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("replicationResolver")
@Scope("prototype")
public class ReplicationResolver 
{
    @SuppressWarnings("unused")
    private String partnerType;
    @SuppressWarnings("unused")
    private StorageCache cache;
    @SuppressWarnings("unused")
    private StorageServer sourceServer;
    @SuppressWarnings("unused")
    private StorageServer targetServer;
    @SuppressWarnings("unused")
    private CloudProvider provider;
    @SuppressWarnings("unused")
    private TaskContext taskContext;
    
    @Autowired
    private CommonProtectionUtils commonProtectionUtils;
    
    @Autowired
    private JobStorageServerLoader jobStorageServerLoader;

    @SuppressWarnings("unused")
    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

    /**
     * Only works on a container-created instance, because jobStorageServerLoader is injected; on a
     * bean built with new it fails with NullPointerException.
     */
    public void initReplicationResolver(String partnerType, StorageServer sourceServer, StorageServer targetServer, CloudProvider provider, TaskContext taskContext)
    {
        this.partnerType = partnerType;
        this.cache = jobStorageServerLoader.getJobStorageCache(taskContext);
        this.sourceServer = sourceServer;
        this.targetServer = targetServer;
        this.provider = provider;
        this.taskContext = taskContext;
    }
    
    /**
     * Looks up the snapshot difference between the source and target servers;
     * always reports the latest snapshot as not replicated.
     */
    public boolean checkLatestSnapshotReplicatedForVm(HypervisorVirtualMachineDTO vm, String jobId, String policyName, String source,
            String jobSubPolicyType, ProtectionCatalogProviderContext protectionCatalogProvider,
            Map<String, HypervisorVirtualMachineDTO> volumeToVmNothingToReplicateMap)
    {
        StorageVolume volume = null;
        // The result is discarded, and the return value below does not depend on it.
        commonProtectionUtils.getSnapshotDiffToReplicate(sourceServer, targetServer, volume);
        
        return false;
    }
    
    /**
     * Always returns null.
     */
    @SuppressWarnings("unused")
    private String getTargetStorageId()
    {
        String targetStorageId = null;
        
        return targetStorageId;
    }
}
