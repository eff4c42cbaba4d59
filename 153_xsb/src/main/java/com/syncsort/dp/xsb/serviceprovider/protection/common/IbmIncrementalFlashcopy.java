package com.syncsort.dp.xsb.serviceprovider.protection.common;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.syncsort.dp.xsb.commons.XSBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An incremental FlashCopy of a source volume on an IBM SVC array: a target volume (named by the
 * caller, in the set mdisk group) with an incremental mapping from the source. The mapping whose
 * target name starts with the incremental prefix is reused on later runs, so only changed grains
 * are copied again.
 */
public class IbmIncrementalFlashcopy {

    private static final Logger logger = LoggerFactory.getLogger(IbmIncrementalFlashcopy.class);
    private static final long POLL_MILLIS = 30000;

    private IBMSVCProvider ibmProv;
    private IBMSVCClient client;
    private String storageName;
    private String incSnapPrefix;
    private String mDiskGroupId;
    private String policyConsistencyGroupName;

    public void setIbmProv(IBMSVCProvider ibmProv) {
        this.ibmProv = ibmProv;
    }

    public void setClient(IBMSVCClient client) {
        this.client = client;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public void setIncSnapPrefix(String incSnapPrefix) {
        this.incSnapPrefix = incSnapPrefix;
    }

    public void setmDiskGroupId(String mDiskGroupId) {
        this.mDiskGroupId = mDiskGroupId;
    }

    public void setPolicyConsistencyGroupName(String policyConsistencyGroupName) {
        this.policyConsistencyGroupName = policyConsistencyGroupName;
    }

    /** The incremental mapping of the source (target name starting with the prefix), or null. */
    public IBMSVCFlashCopy getAlreadyExistsFcMapping(IBMSVCVolume source) {
        IBMSVCFlashCopy[] fcs = ibmProv.getFlashCopies(client, source.getName());
        if (fcs != null) {
            for (IBMSVCFlashCopy fc : fcs) {
                if (source.getName().equals(fc.getSourceVolumeName()) && fc.getTargetVolumeName() != null
                        && incSnapPrefix != null && fc.getTargetVolumeName().startsWith(incSnapPrefix)) {
                    return fc;
                }
            }
        }
        return null;
    }

    /** Creates (or reuses) the incremental mapping and copies the source's data into its target. */
    public IBMIncVolumeInfo createIncrementalFlashCopy(IBMSVCVolume source, String targetName, String copyRate, String cleanRate) {
        IBMIncVolumeInfo info = createIncrementalFlashCopyWithouSync(source, targetName, copyRate, cleanRate);
        // a mapping in the policy's consistency group is started with the group
        if (policyConsistencyGroupName == null) {
            syncDataToIncrementalVolume(info.getIncSnapsshotId(), !info.isFreshlyCreated());
        }
        return info;
    }

    /** Creates (or reuses) the incremental mapping without starting it. */
    public IBMIncVolumeInfo createIncrementalFlashCopyWithouSync(IBMSVCVolume source, String targetName, String copyRate, String cleanRate) {
        IBMSVCFlashCopy existing = getAlreadyExistsFcMapping(source);
        if (existing != null) {
            IBMSVCVolume incVolume = ibmProv.getVolumeWithIbmId(client, existing.getTargetVolumeId());
            return new IBMIncVolumeInfo(incVolume, false, existing.getGroupId(), existing.getPrimaryKey());
        }
        IBMSVCVolumeCreateParam volParam = new IBMSVCVolumeCreateParam();
        volParam.setName(targetName);
        volParam.setMdiskgrp(mDiskGroupId);
        volParam.setIogrp(source.getIoGroupName());
        volParam.setSize(source.getCapacity());
        volParam.setUnit("b");
        volParam.setRsize("0%");
        volParam.setAutoexpand(Boolean.TRUE);
        String volumeId = ibmProv.createVolume(client, volParam, false);
        IBMSVCVolume incVolume = ibmProv.getVolumeWithIbmId(client, volumeId);
        logger.info("Incremental volume " + targetName + " created on " + storageName + " for " + source.getName());

        IBMSVCFlashCopyCreateParam fcParam = new IBMSVCFlashCopyCreateParam();
        fcParam.setName(targetName);
        fcParam.setTargetVolumeId(incVolume.getPrimaryKey());
        fcParam.setIncremental(Boolean.TRUE);
        fcParam.setCopyrate(copyRate);
        fcParam.setCleanrate(cleanRate);
        fcParam.setConsistgrp(policyConsistencyGroupName);
        String fcId = ibmProv.mkFCMap(client, source.getPrimaryKey(), fcParam);
        IBMSVCFlashCopy fc = ibmProv.getFlashCopy(client, null, fcId);
        return new IBMIncVolumeInfo(incVolume, true, fc != null ? fc.getGroupId() : null, fc != null ? fc.getPrimaryKey() : fcId);
    }

    /** Starts the incremental mapping and waits until its target holds the source's data. */
    public void syncDataToIncrementalVolume(String fcMappingId, boolean isalreadyExists) {
        startSyncDataToIncrementalVolume(fcMappingId, isalreadyExists);
        isSyncCompleted(fcMappingId, isalreadyExists);
    }

    /** Prepares and starts the incremental mapping. */
    public void startSyncDataToIncrementalVolume(String fcMappingId, boolean isalreadyExists) {
        IBMSVCFlashCopyStartParam startParam = new IBMSVCFlashCopyStartParam();
        startParam.setPrep(Boolean.TRUE);
        ibmProv.startFlashCopy(client, fcMappingId, startParam);
    }

    /** Waits until the mapping has copied everything; true then, an exception when it stopped. */
    public boolean isSyncCompleted(String fcMappingId, boolean isalreadyExists) {
        while (true) {
            IBMSVCFlashCopy fc = ibmProv.getFlashCopy(client, null, fcMappingId);
            if (fc == null) {
                throw new XSBException("Incremental flash copy mapping " + fcMappingId + " not found on " + storageName);
            }
            String status = fc.getStatus();
            if ("idle_or_copied".equalsIgnoreCase(status) || "copied".equalsIgnoreCase(status)
                    || (fc.getProgress() != null && fc.getProgress() >= 100)) {
                return true;
            }
            if ("stopped".equalsIgnoreCase(status)) {
                throw new XSBException("Incremental flash copy mapping " + fcMappingId + " stopped on " + storageName);
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new XSBException("Interrupted while waiting for incremental flash copy " + fcMappingId);
            }
        }
    }
}
