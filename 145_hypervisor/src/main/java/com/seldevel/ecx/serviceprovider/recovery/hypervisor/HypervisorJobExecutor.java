/*
 * Provides the hypervisor flavour of the generic recovery job executor. Action lookups (by name,
 * start, resume, auto-cleanup and the action getter) are forwarded to HypervisorJobAction, and
 * contexts are plain HypervisorJobContext objects. For notifications it reads the first subpolicy
 * of the policy, turns its type and mode options into a context, and builds a start action from
 * that context. It also collects storage server ids from the context's snapshots and proxy
 * addresses from its VMs.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobAction;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobExecutor;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This bean name is the one HypervisorJobExecutorInstanceFactory.getExecutorBeanName returns.
 * Prototype scope makes Spring build a new executor for each lookup, so no instance state is
 * shared between jobs.
 */
@Component("RECOVERY_HYPERVISOR_recoveryJobExecutor")
@Scope("prototype")
public class HypervisorJobExecutor extends RecoveryJobExecutor<HypervisorJobContext> {

    @Override
    public RecoveryJobAction<HypervisorJobContext> getActionByName(String name) {
        return HypervisorJobAction.getActionByName(name);
    }

    @Override
    public RecoveryJobAction<HypervisorJobContext> getStartAction() {
        return HypervisorJobAction.getStartAction();
    }

    @Override
    public RecoveryJobAction<HypervisorJobContext> getAutoCleanupAction(HypervisorJobContext rjc) {
        return HypervisorJobAction.getAutoCleanupAction(rjc);
    }

    @Override
    public RecoveryJobAction<HypervisorJobContext> getResumeAction() {
        return HypervisorJobAction.getResumeAction();
    }

    @Override
    public HypervisorJobContext getNewRecoveryJobContext() {
        return new HypervisorJobContext();
    }

    @Override
    public Class<HypervisorJobContext> getRecoveryJobContextClass() {
        return HypervisorJobContext.class;
    }

    /**
     * Only the first subpolicy is read. Its type is matched without regard to case, so "iv" gives
     * IV and "ldiv" gives LDIV. Any other type leaves jobActions null, and that null is still
     * passed to the inherited getNotifyJobActions(Set). Among the mode flags, the first true one
     * in the order test, recovery, clone, disk replace wins. If options is null, or no flag is
     * set, the mode stays null.
     */
    @Override
    public Set<JobAction> getNotifyJobActions(EndeavourPolicyDTO policy) {
        Set<JobAction> jobActions = null;
        PolicySpec policySpec = PolicySpec.parse(policy);
        String type = policySpec.getSubpolicy().get(0).getType();
        HypervisorJobContext.Type recoveryType = null;
        if (type.equalsIgnoreCase("IV")) {
            recoveryType = HypervisorJobContext.Type.IV;
        } else if (type.equalsIgnoreCase("LDIV")) {
            recoveryType = HypervisorJobContext.Type.LDIV;
        } 
        PolicySpec.Subpolicy.Option options = policySpec.getSubpolicy().get(0).getOption();
        HypervisorJobContext.Mode recoveryMode= null;
        if (options != null) {
            if (options.isModeTest()) {
                recoveryMode= HypervisorJobContext.Mode.TEST;
            } else if (options.isModeRecovery()) {
                recoveryMode= HypervisorJobContext.Mode.RECOVERY;
            } else if (options.isModeClone()) {
                recoveryMode= HypervisorJobContext.Mode.CLONE;
            } else if (options.isModeDiskReplace()) {
                recoveryMode = HypervisorJobContext.Mode.DISKREPLACE;
            }
        }

        if (recoveryType != null) {
            jobActions = new LinkedHashSet<JobAction>();
            HypervisorJobContext vnajc = new HypervisorJobContext();
            vnajc.setType(recoveryType);
            vnajc.setMode(recoveryMode);
            JobAction jobAction = HypervisorJobAction.start(vnajc);
            jobActions.add(jobAction);
        }
        // Runs in every case, including when recoveryType was null and no start action was built.
        jobActions=getNotifyJobActions(jobActions);
        return jobActions;
    }

    /**
     * Returns a new, empty, modifiable map, so this executor declares no extra context key types.
     */
    @Override
    public Map<String, Class<? extends RecoveryContextPersistentObject>> getContextKeyTypes() {
        Map<String, Class<? extends RecoveryContextPersistentObject>> types = new LinkedHashMap<>();
        return types;
    }
    
    @Override
    public RecoveryJobAction.RecoveryJobActionGetter getJobActionGetter(HypervisorJobContext hjc) {
        return new HypervisorJobAction.JobActionGetter(hjc);
    }
    
    @Override
    public StorageSession getStorageSession() {
        return StorageContext.get(getJobsessionContext()).getStorageSession();
    }
    
    /**
     * A HashSet removes duplicates, so two snapshots on one server give a single id. A mounted
     * snapshot contributes only its volume clone's server, and nothing at all when getVolumeClone
     * gives null. An unmounted snapshot contributes every possible target whose isConnectStorage
     * is true.
     */
    @Override
    public Set<String> getUsedStorageServerIds(HypervisorJobContext hjc) {
        StorageContext sc = StorageContext.get(getJobsessionContext());
        Set<String> serverIds = new HashSet<>();
        for (RecoveryPoint.Snapshot snapshot: hjc.getSnapshots()) {
            if (snapshot.getMounted() != null) {
                StorageVolume volume = snapshot.getMounted().getVolumeClone(sc);
                if (volume != null) {
                    serverIds.add(volume.getStorageServerId());
                }
            } else {
                for (RecoveryPoint.Snapshot.Target target: snapshot.getPossibleTargets()) {
                    if (target.isConnectStorage()) {
                        serverIds.add(target.getStorageId());
                    }
                }
            }
        }
        return serverIds;
    }

    /**
     * VMs with a null proxy address are skipped, and repeated addresses are collapsed by the set.
     */
    @Override
    public Set<String> getProxyIpAddresses(HypervisorJobContext hjc) {
        Set<String> proxyIpAddresses = new HashSet<>();
        for (VM vm: hjc.getVMs()) {
            String proxyIpAddress = vm.getProxyIpAddress();
            if (proxyIpAddress != null) {
                proxyIpAddresses.add(proxyIpAddress);
            }
        }
        return proxyIpAddresses;
    }
}
