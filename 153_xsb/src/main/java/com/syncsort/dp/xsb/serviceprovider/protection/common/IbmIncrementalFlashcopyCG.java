package com.syncsort.dp.xsb.serviceprovider.protection.common;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderMdiskGroup;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Incremental flash copies of a group of source volumes on an IBM SVC array, with all their incremental
 * mappings in the policy's FlashCopy consistency group, so the group's targets are copied at one point in
 * time: the group is created on the first run, each volume's mapping made (or reused) in it, and the group
 * then started and waited on until every target holds its source's data.
 */
public class IbmIncrementalFlashcopyCG {

    private static final Logger logger = LoggerFactory.getLogger(IbmIncrementalFlashcopyCG.class);

    private IBMSVCProvider ibmProv;
    private IBMSVCClient client;
    private String incSnapPrefix;
    private String policyConsistencyGroupName;
    private IBMProviderNode sourceNode;
    private TaskContext taskContext;
    private String subPolicyName;
    private IBMSVCSystemInfo srcNodeSystemInfo;
    private IBMProviderMdiskGroup incSgPool;

    public void setIbmProv(IBMSVCProvider ibmProv) {
        this.ibmProv = ibmProv;
    }

    public void setClient(IBMSVCClient client) {
        this.client = client;
    }

    public void setIncSnapPrefix(String incSnapPrefix) {
        this.incSnapPrefix = incSnapPrefix;
    }

    public void setPolicyConsistencyGroupName(String policyConsistencyGroupName) {
        this.policyConsistencyGroupName = policyConsistencyGroupName;
    }

    public void setSourceNode(IBMProviderNode sourceNode) {
        this.sourceNode = sourceNode;
    }

    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    public void setSubPolicyName(String subPolicyName) {
        this.subPolicyName = subPolicyName;
    }

    public void setSrcNodeSystemInfo(IBMSVCSystemInfo srcNodeSystemInfo) {
        this.srcNodeSystemInfo = srcNodeSystemInfo;
    }

    public void setIncSgPool(IBMProviderMdiskGroup incSgPool) {
        this.incSgPool = incSgPool;
    }

    /**
     * Makes (or reuses) the incremental mapping of every volume in the policy's consistency group, starts
     * the group and waits until all targets are copied. The mappings are keyed by the source's IBM SVC id.
     */
    public IBMIncConsistencyGroupInfo getIncrementalFlashCopyCGMappings(Map<String, IBMSVCVolume> volumes, String copyRate,
            String cleanRate) {
        IBMSVCFCConsistGroup group = ibmProv.getFCConsistGroup(client, policyConsistencyGroupName, IBMSVCProvider.LogLevel.INFO);
        boolean existed = group != null;
        if (!existed) {
            IBMSVCFCConsistGroupCreateParam createParam = new IBMSVCFCConsistGroupCreateParam();
            createParam.setName(policyConsistencyGroupName);
            group = ibmProv.createFCConsistGroup(client, createParam, IBMSVCProvider.LogLevel.INFO);
        }
        Map<String, IBMIncVolumeInfo> mappings = new HashMap<String, IBMIncVolumeInfo>();
        for (IBMSVCVolume volume : volumes.values()) {
            IbmIncrementalFlashcopy incFc = new IbmIncrementalFlashcopy();
            incFc.setIbmProv(ibmProv);
            incFc.setClient(client);
            incFc.setIncSnapPrefix(incSnapPrefix);
            incFc.setStorageName(sourceNode.getName());
            incFc.setmDiskGroupId(incSgPool != null ? incSgPool.getId() : volume.getMdiskGrpId());
            incFc.setPolicyConsistencyGroupName(policyConsistencyGroupName);
            IBMIncVolumeInfo info = incFc.createIncrementalFlashCopyWithouSync(volume, incSnapPrefix + volume.getName(), copyRate, cleanRate);
            mappings.put(volume.getIbmSvcVolumeId(), new IBMIncVolumeInfo(info.getIncVolume(), info.isFreshlyCreated(),
                    group.getIbmSvcFCConsistGroupId(), info.getIncSnapsshotId()));
        }
        logger.info("Starting incremental flash copy group " + policyConsistencyGroupName + " of " + sourceNode.getName()
                + " for " + subPolicyName);
        IBMSVCFCConsistGroupStartParam startParam = new IBMSVCFCConsistGroupStartParam();
        startParam.setPrep(Boolean.TRUE);
        ibmProv.startFCConsistGroup(client, policyConsistencyGroupName, startParam, IBMSVCProvider.LogLevel.INFO);
        for (IBMIncVolumeInfo info : mappings.values()) {
            IbmIncrementalFlashcopy incFc = new IbmIncrementalFlashcopy();
            incFc.setIbmProv(ibmProv);
            incFc.setClient(client);
            incFc.setStorageName(sourceNode.getName());
            incFc.isSyncCompleted(info.getIncSnapsshotId(), !info.isFreshlyCreated());
        }
        return new IBMIncConsistencyGroupInfo(existed, mappings);
    }
}
