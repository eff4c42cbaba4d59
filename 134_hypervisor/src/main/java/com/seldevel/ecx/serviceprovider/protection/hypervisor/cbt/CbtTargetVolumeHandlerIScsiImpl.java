/*
 * iSCSI variant of the SAN target handler. getInitiators reads the hypervisor host's iSCSI
 * initiators, and getHost registers them as a host on the storage server. addTarget points the
 * hypervisor host at the array's iSCSI interfaces as dynamic discovery targets. createTargetVolume
 * creates a LUN in the destination pool. The instance is prototype-scoped and uses inherited state
 * (hostId, hypervisorClient, storageServer, sourceVolume, dstSGPool), which must be set before
 * these methods run.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorInitiator;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

public @Component("cbtTargetDatastoreHandlerPureIScsi") @Scope("prototype") class CbtTargetVolumeHandlerIScsiImpl extends CbtTargetVolumeHandlerSan {
    @Autowired
    private EnumMessageSource messageSource;

    @Override
    Collection<HypervisorInitiator> getInitiators() {
        logger.info(LogUtil.getMessage(null, LogMessages.GETTING_INITIATORS_HOSTID, new Object[] { hostId }));
        // This query goes to the hypervisor, not the storage array, for the host identified by the
        // inherited hostId.
        Collection<HypervisorInitiator> initiators = hypervisorClient.getServer().getHost(hostId).getInitiators();

        Collection<HypervisorInitiator> iscsiInitiators = new ArrayList<>();
        for (HypervisorInitiator initiator : initiators) {
            // Entries without an initiator name are dropped here, so getHost never receives an
            // unnamed initiator from this list. If the host has no usable iSCSI initiators, the
            // result is an empty list.
            if ((initiator.isIscsi()) && (initiator.getInitiator() != null)) {
                iscsiInitiators.add(initiator);
            }
        }
        return iscsiInitiators;
    }

    @Override
    HypervisorVADPBackupInfo.StorageProviderType getStorageProvider(String vendorType) {
        return HypervisorVADPBackupInfo.StorageProviderType.ISCSI;
    }
    
    @Override
    public String getTargetVolumeHandlerType(String subPolicySubType) {
        return HypervisorVADPBackupInfo.StorageProviderType.ISCSI.toString();
    }
    
    @Override
    public StorageServer.GetHostResult getHost(Collection<HypervisorInitiator> initiators, String name) {
        Set<String> iscsiInitiators = new HashSet<String>();
        for (HypervisorInitiator initiator : initiators) {
            // The contains check means each distinct initiator name is added and logged once; for
            // example, two entries with the same name produce a single log line and a single set
            // element.
            if ((initiator.isIscsi()) && (!iscsiInitiators.contains(initiator.getInitiator()))) {
                logger.info("Adding initiator " + initiator.getInitiator() + " for host " + name);
                iscsiInitiators.add(initiator.getInitiator());
            }
        }

        StorageServer.GetHostResult hostResult = null;
        try {
            logger.info(LogUtil.getMessage(null, LogMessages.GETTING_HOST, new Object[] { name, iscsiInitiators.toArray(new String[0]) }));

            // The names are passed in the iSCSI slot (second array), with the FC slot and the
            // following argument null, mirroring the FC handler's layout.
            hostResult = this.storageServer.getHost(StorageServer.ProtocolPriority.ISCSI, null, iscsiInitiators.toArray(new String[0]), null, name);
        } catch (StorageConnectionException | StorageHostGetException e) {
            // Failures are job-logged with the host and storage server names, then rethrown with
            // only the message text.
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_CREATE_ISCSI_STORAGE_HOST.toString(), new Object[] { name, this.storageServer.getName(), e.getLocalizedMessage() });
            throw new XSBException(e.getLocalizedMessage());
        }
        return hostResult;
    }

    /**
     * Registers the array's iSCSI interface addresses as dynamic targets for one initiator on one
     * hypervisor host. A null or empty interface list is rejected outright. If interfaces exist
     * but none is iSCSI, an empty address list is still passed to the host.
     */
    void addTarget(String host, String initiator) {
        try {
            StorageNetInterface[] interfaces = this.storageServer.getNetInterfaces();
            if ((interfaces == null) || (interfaces.length == 0)) {
                throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_FIND_INTERFACES_STORAGE_CONTROLLER, new Object[0]));
            }

            List<String> targetAddresses = new ArrayList<>();
            for (StorageNetInterface addr : interfaces) {
                // Only interfaces flagged isIscsi are kept; for example, a management interface
                // plus one iSCSI interface yields a one-element address list.
                if (addr.isIscsi()) {
                    targetAddresses.add(addr.getIpAddress());
                }
            }
            logger.info(LogUtil.getMessage(null, LogMessages.ADDING_DYNAMIC_ISCSI_TARGET_HOSTID_INITIATOR_TARGET_ADDRESS, new Object[] { host, initiator, targetAddresses }));

            this.hypervisorClient.getServer().getHost(host).addDynamicIscsiTarget(initiator, targetAddresses);
        } catch (StorageConnectionException | StorageNetInterfaceGetException e) {
            String message = LogUtil.getMessage(null, LogMessages.ADD_TARGET_STORAGE_EXCEPTION, new Object[] { e.getMessage() });
            logger.error(message);
            throw new XSBException(message);
        } catch (Exception e) {
            String message = LogUtil.getMessage(null, LogMessages.ADD_TARGET_EXCEPTION, new Object[] { e.getMessage() });
            LogUtil.jobLog(logger, LogMessages.ADD_TARGET_EXCEPTION, new Object[] { e.getLocalizedMessage() });
            throw new XSBException(message, e);
        }
    }

    public StorageVolume createTargetVolume(String dstVolName) {
        try {
            logger.info(LogUtil.getMessage(null, LogMessages.CREATING_TARGET_VOLUME, new Object[] { dstVolName }));
            
            // The volume is requested as a LUN in the single destination pool with synchronous
            // write off. The size comes from getSizeforTargetVolume applied to the source volume.
            StorageVolumeCreateParams createParams = new StorageVolumeCreateParams();
            createParams.setName(dstVolName);
            createParams.setVolumeType("LUN");
            createParams.setStoragePoolIds(new String[] { this.dstSGPool.getId() });
            createParams.setSize(getSizeforTargetVolume(this.sourceVolume));
            createParams.setSyncwrite(false);
            
            StorageVolume volume = this.storageServer.createVolume(createParams);
            return volume;
        } catch (StorageVolumeCreateException e) {
            LogUtil.jobLogError(logger, LogMessages.EXCEPTION_OCCURRED_TARGET_VOLUME2, new Object[] { e.getLocalizedMessage() });
            throw new XSBException(e.getLocalizedMessage(), e);
        }
    }

}
