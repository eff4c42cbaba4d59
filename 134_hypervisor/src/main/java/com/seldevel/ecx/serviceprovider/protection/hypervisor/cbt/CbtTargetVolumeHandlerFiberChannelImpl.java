/*
 * Fibre Channel variant of the SAN target handler. It reports FC as its provider, registers the
 * host's FC initiators as a host on the storage server, and creates the destination volume in the
 * chosen pool, sized from the source volume. The instance is prototype-scoped, and storageServer,
 * sourceVolume and dstSGPool are read from inherited state. That state must be populated before
 * getHost or createTargetVolume is called.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorInitiator;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

public @Component("cbtTargetDatastoreHandlerPureFiberChannel") @Scope("prototype") class CbtTargetVolumeHandlerFiberChannelImpl extends CbtTargetVolumeHandlerSan {
    @Autowired
    private EnumMessageSource messageSource;
    private static final Logger logger = LoggerFactory.getLogger(CbtTargetVolumeHandlerFiberChannelImpl.class);

    @Override
    Collection<HypervisorInitiator> getInitiators() {
        throw new XSBException(LogUtil.getMessage(null, LogMessages.FC_GETINITIATORS_IMPLEMENTED, new Object[0]));
    }

    /**
     * vendorType is ignored; the provider is FC regardless of vendor.
     */
    @Override
    HypervisorVADPBackupInfo.StorageProviderType getStorageProvider(String vendorType) {
        return HypervisorVADPBackupInfo.StorageProviderType.FC;
    }
    
    @Override
    public String getTargetVolumeHandlerType(String subPolicySubType) {
        return HypervisorVADPBackupInfo.StorageProviderType.FC.toString();
    }
    
    /**
     * Only initiators flagged isFc contribute, and the set collapses repeated names. The names go
     * into the FC slot of the storage server's getHost, with the iSCSI slot null. An empty
     * collection passes an empty array. Connection or host-lookup failures are written to the job
     * log with the host and server names. They are then rethrown as XSBException carrying only the
     * message, so the original cause is dropped.
     */
    @Override
    public StorageServer.GetHostResult getHost(Collection<HypervisorInitiator> initiators, String name) {
        Set<String> fcInitiators = new HashSet<String>();
        for (HypervisorInitiator initiator : initiators) {
            if (initiator.isFc())
                fcInitiators.add(initiator.getInitiator());
        }

        StorageServer.GetHostResult hostResult = null;
        try {
            hostResult = this.storageServer.getHost(StorageServer.ProtocolPriority.FC, fcInitiators.toArray(new String[0]), null, null, name);
        } catch (StorageConnectionException | StorageHostGetException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_CREATE_FC_STORAGE_HOST.toString(), new Object[] { name, this.storageServer.getName(), e.getLocalizedMessage() });
            throw new XSBException(e.getLocalizedMessage());
        }
        return hostResult;
    }

    public void addTarget(String host, String initiator) {
    }

    public StorageVolume createTargetVolume(String dstVolName) {
        try {
            logger.info(LogUtil.getMessage(null, LogMessages.CREATING_TARGET_VOLUME, new Object[] { dstVolName }));
            
            // Size comes from the inherited getTargetVolumeSize, whereas the iSCSI handler uses
            // getSizeforTargetVolume.
            long size = getTargetVolumeSize(this.sourceVolume);
            // The volume is placed in a single pool, the destination pool's id; a null dstSGPool
            // fails here with NullPointerException.
            StorageVolume volume = this.storageServer.createVolume(dstVolName, size, new String[] { this.dstSGPool.getId() });
            return volume;
        } catch (StorageConnectionException | StorageVolumeCreateException | StoragePoolGetException e) {
            // All three storage exceptions become one XSBException with a formatted message; the
            // cause is not attached.
            throw new XSBException(LogUtil.getMessage(null, LogMessages.UNABLE_CREATE, new Object[] { e.getLocalizedMessage() }));
        }
    }
}
