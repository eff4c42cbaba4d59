/*
 * Picks the storage handler that receives a backup's target volumes, either from the backup
 * options or from a stored provider name. Handler beans come from the Spring application context
 * on every call. The FC and iSCSI handlers are prototype-scoped, so each call to one of them gets
 * a new instance. Spring must inject the context before any getter runs. For VMware, the storage
 * type (NFS, CIFS) is checked before the protocol (FC, iSCSI), and anything unrecognised falls
 * back to NFS. Hyper-V only distinguishes FC from everything else, which goes to iSCSI.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

public @Component class CbtTargetVolumeHandlerFactory implements ApplicationContextAware {
    private static final Logger logger = LoggerFactory.getLogger(CbtTargetVolumeHandlerFactory.class);
    /**
     * Null until Spring calls setApplicationContext; every getter dereferences it, so calling a
     * getter before injection throws NullPointerException.
     */
    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.applicationContext = context;
    }

    /**
     * Matching is case-insensitive, and storage type wins over protocol: storage type "cifs" with
     * protocol "FC" yields the CIFS handler. When both values are null, or unknown (for example
     * protocol "SAS"), the final branch returns the NFS handler.
     */
    public CbtTargetVolumeHandler getVMwareVolumeHandler(CbtBackupHandler.CbtBackupOptions backupOptions) {
        CbtTargetVolumeHandler targetVolumeHandler = null;

        String subPolicySubType = backupOptions.getSubPolicySubType();

        String destHypervisorVolumeProtocol = backupOptions.getDestinationHypervisorVolumeProtocol();
        String destHypervisorVolumeStorageType = backupOptions .getDestinationHypervisorVolumeStorageType();

        String message;
        if ((destHypervisorVolumeStorageType != null) && (destHypervisorVolumeStorageType.equalsIgnoreCase("NFS"))) {
            // The explicit NFS case uses a message key whose only argument is the protocol name,
            // while every other branch also logs the sub-policy subtype.
            message = LogUtil.getMessage(null, LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL_NFS, new Object[] { "NFS" });
            logger.info(message);
            targetVolumeHandler = applicationContext.getBean(CbtTargetVolumeHandlerNfs.class);
        } else if ((destHypervisorVolumeStorageType != null) && (destHypervisorVolumeStorageType.equalsIgnoreCase("CIFS"))) {
            message = LogUtil.getMessage(null, LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL, new Object[] { subPolicySubType, "CIFS" });
            logger.info(message);
            targetVolumeHandler = applicationContext.getBean(CbtTargetVolumeHandlerCifs.class);
        } else if ((destHypervisorVolumeProtocol != null) && (destHypervisorVolumeProtocol.equalsIgnoreCase("FC"))) {
            message = LogUtil.getMessage(null, LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL, new Object[] { subPolicySubType, "Fiber Channel" });
            logger.info(message);
            targetVolumeHandler = applicationContext .getBean(CbtTargetVolumeHandlerFiberChannelImpl.class);
        } else if ((destHypervisorVolumeProtocol != null) && (destHypervisorVolumeProtocol.equalsIgnoreCase("iSCSI"))) {
            message = LogUtil.getMessage(null, LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL, new Object[] { subPolicySubType, "iSCSI" });
            logger.info(message);
            targetVolumeHandler = applicationContext.getBean(CbtTargetVolumeHandlerIScsiImpl.class);
        } else { // by default, if we dont know the requested protocol, default to NFS
            message = LogUtil.getMessage(null, LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL, new Object[] { subPolicySubType, "NFS" });
            logger.info(message);
            targetVolumeHandler = applicationContext.getBean(CbtTargetVolumeHandlerNfs.class);
        }
        return targetVolumeHandler;
    }

    /**
     * The destination storage type is never read here, so only the protocol matters. "FC" in any
     * case selects Fibre Channel; null or anything else, including "NFS", selects iSCSI.
     */
    public CbtTargetVolumeHandler getHypervVolumeHandler(CbtBackupHandler.CbtBackupOptions backupOptions) {
        CbtTargetVolumeHandler targetVolumeHandler = null;

        String subPolicySubType = backupOptions.getSubPolicySubType();
        String destHypervisorVolumeProtocol = backupOptions.getDestinationHypervisorVolumeProtocol();
        String message;

        if ((destHypervisorVolumeProtocol != null) && (destHypervisorVolumeProtocol.equalsIgnoreCase("FC"))) {
            message = LogUtil.getMessage(null, LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL, new Object[] { subPolicySubType, "Fiber Channel" });
            logger.info(message);
            targetVolumeHandler = applicationContext .getBean(CbtTargetVolumeHandlerFiberChannelImpl.class);
        } else { // by default, if we dont know the requested protocol, default to iSCSI
            message = LogUtil.getMessage(null, LogMessages.INFO_VMCOPY_STORAGE_PROTOCOL, new Object[] { subPolicySubType, "iSCSI" });
            logger.info(message);
            targetVolumeHandler = applicationContext.getBean(CbtTargetVolumeHandlerIScsiImpl.class);
        }
        return targetVolumeHandler;
    }

    /**
     * "vmware" in any case goes to the VMware selection, and any other value goes to the Hyper-V
     * selection. A null hypervisor type throws NullPointerException, because equalsIgnoreCase is
     * called on it.
     */
    public CbtTargetVolumeHandler getTargetVolumeHandler(CbtBackupHandler.CbtBackupOptions backupOptions) {
        return (backupOptions.getHypervisorType().equalsIgnoreCase("vmware") ? getVMwareVolumeHandler(backupOptions) : getHypervVolumeHandler(backupOptions) );
    }

    /**
     * Unlike the options-based overload, this compares case-sensitively against the provider
     * enum's toString and logs nothing. Null or empty input maps to NFS. A value matching none of
     * the four providers leaves the handler null, so callers receive null.
     */
    public CbtTargetVolumeHandler getTargetVolumeHandler(String dsStorageProvider) {
        CbtTargetVolumeHandler targetVolumeHandler = null;

        if ((dsStorageProvider == null) || (dsStorageProvider.isEmpty()) || (HypervisorVADPBackupInfo.StorageProviderType.NFS.toString().equals(dsStorageProvider))) {
            targetVolumeHandler = applicationContext.getBean(CbtTargetVolumeHandlerNfs.class);
        } else if (HypervisorVADPBackupInfo.StorageProviderType.CIFS.toString().equals(dsStorageProvider)) {
            targetVolumeHandler = applicationContext.getBean(CbtTargetVolumeHandlerCifs.class);
        } else if (HypervisorVADPBackupInfo.StorageProviderType.ISCSI.toString().equals(dsStorageProvider)) {
            targetVolumeHandler = applicationContext.getBean(CbtTargetVolumeHandlerIScsiImpl.class);
        } else if (HypervisorVADPBackupInfo.StorageProviderType.FC.toString().equals(dsStorageProvider)) {
            targetVolumeHandler = applicationContext .getBean(CbtTargetVolumeHandlerFiberChannelImpl.class);
        }
        return targetVolumeHandler;
    }
}
