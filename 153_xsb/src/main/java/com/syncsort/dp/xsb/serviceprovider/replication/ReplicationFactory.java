package com.syncsort.dp.xsb.serviceprovider.replication;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.syncsort.dp.xsb.persistence.dto.ReplicationInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands out the replication provider for a replication record by its replication type.
 */
@Component
public class ReplicationFactory {

    @Autowired
    private IBMSVCProvider ibmSvcProvider;

    public ReplicationProvider getProvider(ReplicationInfo replicationInfo) {
        if (replicationInfo.getReplicationType() == ReplicationInfo.ReplicationType.IBMSVC_GMCV) {
            return new IBMSVCGmcvReplicationProvider(ibmSvcProvider, replicationInfo);
        }
        // no provider is written for the other types (EMC replication) yet
        throw new UnsupportedOperationException("No replication provider for type " + replicationInfo.getReplicationType());
    }
}
