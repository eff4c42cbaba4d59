package com.syncsort.dp.xsb.serviceprovider.replication;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.syncsort.dp.xsb.persistence.dto.ReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils.StorageTypeForUniquetId;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Global Mirror with change volumes on an IBM SVC array: a remote copy relationship from the
 * source volume (master, on the source array whose session is the record's source connection) to
 * the destination volume (aux) on the destination array. With a consistency group (the record's
 * group id, the unique id the array's calls take) the group is started and stopped instead of the
 * single relationship; a record without a source volume stands for the group itself. When a cycle is done,
 * the destination volume of a relationship is copied by a FlashCopy on the destination array (the
 * record's destination connection), whose id the record then holds.
 */
public class IBMSVCGmcvReplicationProvider implements ReplicationProvider {

    private static final String FREEZE_TIME_FORMAT = "yyyy/MM/dd/HH/mm";

    private final IBMSVCProvider provider;
    private ReplicationInfo info;

    public IBMSVCGmcvReplicationProvider(IBMSVCProvider provider, ReplicationInfo info) {
        this.provider = provider;
        this.info = info;
    }

    private IBMSVCClient client() {
        return (IBMSVCClient) info.getSourceConnection();
    }

    private boolean isGroup() {
        return info.getConsistencyGrpId() != null;
    }

    @Override
    public ReplicationInfo createReplica() {
        if (info.getSourceVolume() == null) {
            IBMSVCRCConsistGroupCreateParam group = new IBMSVCRCConsistGroupCreateParam();
            group.setName(info.getConsistencyGrpName());
            group.setClusterIdOrName(info.getDestinationNode());
            IBMSVCRCConsistGroup created = provider.createRCConsistGroup(client(), group, IBMSVCProvider.LogLevel.INFO);
            info.setConsistencyGrpId(created.getPrimaryKey());
            info.setConsistencyGrpName(created.getName());
            return info;
        }
        IBMSVCMirrorCreateParam param = new IBMSVCMirrorCreateParam();
        param.setMaster(info.getSourceVolume());
        param.setAux(info.getDestinationVolume());
        param.setCluster(info.getDestinationNode());
        param.setConsistgrp(info.getConsistencyGrpId());
        param.setGlobal(Boolean.TRUE);
        param.setCyclingmode("multi");
        String name = provider.createMirror(client(), param);
        info.setName(name);
        if (info.getCyclePeriodInSeconds() != null) {
            IBMSVCMirrorChangeParam change = new IBMSVCMirrorChangeParam();
            change.setCyclePeriodSeconds(info.getCyclePeriodInSeconds());
            provider.changeMirrorWithIbmId(client(), name, change); // createMirror gives the array's own id
        }
        return getReplica();
    }

    @Override
    public ReplicationInfo getReplica() {
        if (info.getSourceVolume() == null) {
            return getGroupReplica();
        }
        // the array finds a relationship by its unique id; the record knows its master volume's name
        IBMSVCMirror mirror = null;
        IBMSVCMirror[] mirrors = provider.getMirrors(client());
        for (int i = 0; mirrors != null && i < mirrors.length && mirror == null; i++) {
            mirror = info.getSourceVolume().equals(mirrors[i].getMasterVdiskName()) ? mirrors[i] : null;
        }
        if (mirror == null) {
            return null;
        }
        info.setName(mirror.getName());
        info.setState(mirror.getState());
        info.setTransferProgress(mirror.getProgress() == null ? null : mirror.getProgress().longValue());
        info.setFreezeTime(toMillis(mirror.getFreezeTime()));
        return info;
    }

    private ReplicationInfo getGroupReplica() {
        IBMSVCRCConsistGroup group = provider.getRCConsistGroup(client(), info.getConsistencyGrpId(), IBMSVCProvider.LogLevel.INFO);
        if (group != null) {
            info.setState(group.getState());
            info.setFreezeTime(toMillis(group.getFreezeTime()));
        }
        return info;
    }

    @Override
    public ReplicationInfo updateReplica() {
        if (isGroup()) {
            startReplica();
            return getGroupReplica();
        }
        IBMSVCMirrorStartParam param = new IBMSVCMirrorStartParam();
        provider.startMirror(client(), info.getName(), param);
        return getReplica();
    }

    /**
     * Ends the cycle: stops the group (or the single relationship); for a relationship it then takes a
     * FlashCopy of its destination volume on the destination array, whose id the record then holds.
     */
    @Override
    public ReplicationInfo doneReplication() {
        if (isGroup()) {
            provider.stopRCConsistGroup(client(), info.getConsistencyGrpId(), new IBMSVCRCConsistGroupStopParam(), IBMSVCProvider.LogLevel.INFO);
            if (info.getSourceVolume() == null) {
                return getGroupReplica();
            }
        } else {
            provider.stopMirror(client(), info.getName(), new IBMSVCMirrorStopParam());
        }
        takeDestinationFlashCopy();
        return getReplica();
    }

    /**
     * A FlashCopy (started, with prep) of the destination volume into a new thin volume of its size, in the
     * record's flash copy pool (else the destination volume's pool); target and mapping are named by the
     * record's flash copy prefix.
     */
    private void takeDestinationFlashCopy() {
        IBMSVCClient target = (IBMSVCClient) info.getDestinationConnection();
        IBMSVCVolume aux = provider.getVolume(target, info.getDestinationVolumeUUID());
        String name = ProtectionServiceProviderUtils.getSnapshotName(info.getDestinationFlashCopyPrefix(), StorageTypeForUniquetId.ibmsvc);
        IBMSVCVolumeCreateParam volume = new IBMSVCVolumeCreateParam();
        volume.setName(name);
        volume.setMdiskgrp(info.getDestinationFlashCopyTargetId() != null ? info.getDestinationFlashCopyTargetId() : aux.getMdiskGrpId());
        volume.setIogrp(aux.getIoGroupName());
        volume.setSize(aux.getCapacity());
        volume.setUnit("b");
        volume.setRsize("0%");
        volume.setAutoexpand(Boolean.TRUE);
        IBMSVCVolume copy = provider.getVolumeWithIbmId(target, provider.createVolume(target, volume, false));
        IBMSVCFlashCopyCreateParam param = new IBMSVCFlashCopyCreateParam();
        param.setName(name);
        param.setTargetVolumeId(copy.getPrimaryKey());
        info.setDestinationFlashCopyId(provider.createFlashCopy(target, aux.getPrimaryKey(), param));
    }

    @Override
    public void abortTransfer(boolean access, boolean force) {
        if (isGroup()) {
            IBMSVCRCConsistGroupStopParam param = new IBMSVCRCConsistGroupStopParam();
            param.setAccess(access);
            provider.stopRCConsistGroup(client(), info.getConsistencyGrpId(), param, IBMSVCProvider.LogLevel.INFO);
            return;
        }
        IBMSVCMirrorStopParam param = new IBMSVCMirrorStopParam();
        param.setAccess(access);
        provider.stopMirror(client(), info.getName(), param);
    }

    @Override
    public void prepareReplica() {
        // a group in cycling mode must be stopped before a new cycle is started
        IBMSVCRCConsistGroup group = provider.getRCConsistGroup(client(), info.getConsistencyGrpId(), IBMSVCProvider.LogLevel.INFO);
        if (group != null && group.getState() != null && !group.getState().startsWith("consistent_stopped")
                && !group.getState().startsWith("inconsistent_stopped") && !"empty".equals(group.getState())) {
            provider.stopRCConsistGroup(client(), info.getConsistencyGrpId(), new IBMSVCRCConsistGroupStopParam(), IBMSVCProvider.LogLevel.INFO);
        }
    }

    @Override
    public void startReplica() {
        IBMSVCRCConsistGroupStartParam param = new IBMSVCRCConsistGroupStartParam();
        provider.startRCConsistGroup(client(), info.getConsistencyGrpId(), param, IBMSVCProvider.LogLevel.INFO);
        // a cycle whose freeze time is not before this start holds the data of this run
        info.setStartTime(provider.getSystemTime(client()));
    }

    @Override
    public void updateReplicataInfo(ReplicationInfo replicationInfo) {
        this.info = replicationInfo;
    }

    private static Long toMillis(String freezeTime) {
        if (freezeTime == null || freezeTime.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(FREEZE_TIME_FORMAT).parse(freezeTime).getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
