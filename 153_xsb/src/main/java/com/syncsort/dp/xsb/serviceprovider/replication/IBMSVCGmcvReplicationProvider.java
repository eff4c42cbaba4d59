package com.syncsort.dp.xsb.serviceprovider.replication;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirrorStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroupStopParam;
import com.syncsort.dp.xsb.persistence.dto.ReplicationInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Global Mirror with change volumes on an IBM SVC array: a remote copy relationship from the
 * source volume (master, on the source array whose session is the record's source connection) to
 * the destination volume (aux) on the destination array. With a consistency group name the group
 * is started and stopped instead of the single relationship.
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
        return info.getConsistencyGrpName() != null;
    }

    @Override
    public ReplicationInfo createReplica() {
        IBMSVCMirrorCreateParam param = new IBMSVCMirrorCreateParam();
        param.setMaster(info.getSourceVolume());
        param.setAux(info.getDestinationVolume());
        param.setCluster(info.getDestinationNode());
        param.setConsistgrp(info.getConsistencyGrpName());
        param.setGlobal(Boolean.TRUE);
        param.setCyclingmode("multi");
        String name = provider.createMirror(client(), param);
        info.setName(name);
        if (info.getCyclePeriodInSeconds() != null) {
            IBMSVCMirrorChangeParam change = new IBMSVCMirrorChangeParam();
            change.setCyclePeriodSeconds(info.getCyclePeriodInSeconds());
            provider.changeMirror(client(), name, change);
        }
        return getReplica();
    }

    @Override
    public ReplicationInfo getReplica() {
        IBMSVCMirror mirror = provider.getMirror(client(), info.getSourceVolume());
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
        IBMSVCRCConsistGroup group = provider.getRCConsistGroup(client(), info.getConsistencyGrpName(), IBMSVCProvider.LogLevel.INFO);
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

    @Override
    public ReplicationInfo doneReplication() {
        if (isGroup()) {
            provider.stopRCConsistGroup(client(), info.getConsistencyGrpName(), new IBMSVCRCConsistGroupStopParam(), IBMSVCProvider.LogLevel.INFO);
            return getGroupReplica();
        }
        provider.stopMirror(client(), info.getName(), new IBMSVCMirrorStopParam());
        return getReplica();
    }

    @Override
    public void abortTransfer(boolean access, boolean force) {
        if (isGroup()) {
            IBMSVCRCConsistGroupStopParam param = new IBMSVCRCConsistGroupStopParam();
            param.setAccess(access);
            provider.stopRCConsistGroup(client(), info.getConsistencyGrpName(), param, IBMSVCProvider.LogLevel.INFO);
            return;
        }
        IBMSVCMirrorStopParam param = new IBMSVCMirrorStopParam();
        param.setAccess(access);
        provider.stopMirror(client(), info.getName(), param);
    }

    @Override
    public void prepareReplica() {
        // a group in cycling mode must be stopped before a new cycle is started
        IBMSVCRCConsistGroup group = provider.getRCConsistGroup(client(), info.getConsistencyGrpName(), IBMSVCProvider.LogLevel.INFO);
        if (group != null && group.getState() != null && !group.getState().startsWith("consistent_stopped")
                && !group.getState().startsWith("inconsistent_stopped") && !"empty".equals(group.getState())) {
            provider.stopRCConsistGroup(client(), info.getConsistencyGrpName(), new IBMSVCRCConsistGroupStopParam(), IBMSVCProvider.LogLevel.INFO);
        }
    }

    @Override
    public void startReplica() {
        IBMSVCRCConsistGroupStartParam param = new IBMSVCRCConsistGroupStartParam();
        provider.startRCConsistGroup(client(), info.getConsistencyGrpName(), param, IBMSVCProvider.LogLevel.INFO);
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
