/*
 * Promotes mounted test-mode VM groups and standalone VMs to production during a hypervisor
 * recovery job. run first checks whether any group or VM still needs moving. It then handles each
 * group: it deletes the original group, then reconfigures the mounted one with the saved unique id
 * and target name. Each VM that supports test-to-production gets the same treatment, and groups
 * that were running are powered on last. Per-object failures are logged and recorded through
 * hjc.setDependencyFailed, so later loops skip those objects instead of aborting the step. The
 * fields hjc, hc and stepLogger are assigned at the start of run and must be set before any
 * private helper is called.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGroupPowerOffException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMPowerOffException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMPowerOnException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the container hand out a new instance per lookup, so the per-run fields
 * below are not shared between instances obtained that way.
 */
@Component("RECOVERY_HYPERVISOR_moveToProductionStep")
@Scope("prototype")
public class MoveToProductionStep extends HypervisorJobStep {
    private static final Logger logger = LoggerFactory.getLogger(MoveToProductionStep.class);

    /**
     * Job context assigned in run; it supplies the group and VM lists, mode flags, cancellation
     * state and the dependency-failure tracking used by every helper.
     */
    private HypervisorJobContext hjc;
    /**
     * Hypervisor object cache taken from the job session in run; helpers remove deleted objects
     * and add reconfigured ones so later key lookups match the hypervisor.
     */
    private HypervisorContext hc;
    private StepLogger stepLogger;

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_MOVETOPRODUCTION;
    }

    /**
     * Returns false when there is no mounted group or the lookup yields none. run reads this
     * before overwrite and move because move powers top-level groups off, and the saved value
     * decides which groups get powered back on.
     */
    private boolean isPoweredOn(VmGroup vapp) {
        VmGroup.Mounted mounted = vapp.getMounted();
        if (mounted == null) return false;

        HypervisorVirtualMachineGroup vmGroup = mounted.getHypervisorVmGroup(hc);
        if (vmGroup == null) return false;

        return vmGroup.isPoweredOn();
    }

    /**
     * Deletes the original group that the mounted group replaces. Returns true when the move may
     * proceed: in test mode (nothing is deleted), when no original exists, when it was already
     * overwritten, or when the delete succeeds or finds the object gone. Returns false only after
     * a connection or other hypervisor error, which also marks the group failed.
     */
    private boolean overwrite(VmGroup vapp) {
        if (hjc.isTestMode()) return true;

        HypervisorVirtualMachineGroup vmGroup = vapp.getHypervisorVmGroup(hc);
        if (vmGroup == null) return true;

        // Already deleted on an earlier call, so only the cache entry is dropped.
        if (vapp.isOverwritten()) {
            hc.removeVmGroup(vmGroup);
            return true;
        }

        try {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_OVERWRITE_VAPP, vmGroup), vmGroup.getName()).toLog().toStatus();
            vmGroup.delete(true);
            // Setting the flag makes any later call for this group take the early branch above
            // instead of deleting again.
            vapp.setOverwritten(true);
            hc.removeVmGroup(vmGroup);
            logger.info("Removed VM (" + vmGroup.getName() + ") registration with old/failed resources. The VApp will be re-registered with the same UUID but using the recovery resources");
            return true;

        } catch (HypervisorConnectionException ce) {
                stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_OVERWRITEVAPP, vmGroup), vmGroup.getName(), ce.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
                stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, vmGroup), ce.getServerName()).error().exception(ce).toLog();
                hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(ce));

        } catch (HypervisorObjectNotFoundException onfe) {
            vapp.setOverwritten(true);
            hc.removeVmGroup(vmGroup);

            return true;

        } catch (HypervisorException he) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_OVERWRITEVAPP, vmGroup), vmGroup.getName(), he.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_DELETEOBJECT, vmGroup.getName()).error().exception(he).toLog();
            hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(he));
        }

        return false;
    }

    /**
     * Renames the mounted group to the target name and gives it the original group's unique id. It
     * then records the reconfigured group's key and id on the mounted record. Returns false if the
     * group is already relocated, has no hypervisor object, or any hypervisor call fails.
     */
    private boolean move(VmGroup vapp) {
        VmGroup.Target target = vapp.getTarget();
        VmGroup.Mounted mounted = vapp.getMounted();

        if (vapp.isRelocated(hc)) return false;

        HypervisorVirtualMachineGroup vmGroup = mounted.getHypervisorVmGroup(hc);
        if (vmGroup == null) return false;

        try {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_MOVE_TO_PRODCUTION_VAPP, vmGroup), vmGroup.getName()).toLog().toStatus();
            // Only top-level groups (no parent vApp URI) are powered off; nested groups keep their
            // state.
            if (vapp.getParentVAppUri() == null && vmGroup.isPoweredOn()) {
                LogUtil.jobLogDetail(logger, HypervisorMessage.get(LogMessages.INFO_VAPP_POWER_OFF, vmGroup), vmGroup.getName());
                vmGroup.powerOff(true);
            }

            HypervisorVirtualMachineGroupReconfig vmgroupReconfig = vmGroup.reconfig();
            vmgroupReconfig.setUniqueId(vapp.getUniqueId());
            vmgroupReconfig.setName(target.getNewName(hjc));

            // reconfig yields a new group object. The cache and the mounted key are updated from
            // it so that the later powerOn lookup finds the renamed group.
            HypervisorVirtualMachineGroup vmGroupNew = vmgroupReconfig.reconfig();
            hc.addVmGroup(vmGroupNew);
            mounted.setHypervisorVmGroupKey(vmGroupNew.getKey());
            mounted.setUniqueId(vmGroupNew.getUniqueId());
            vapp.setMounted(mounted);

            return true;

        } catch (HypervisorConnectionException ce) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOVEVAPP, vmGroup), vmGroup.getName(), ce.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, vmGroup), ce.getServerName()).error().exception(ce).toLog();
            hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(ce));

        } catch (HypervisorVMGroupPowerOffException vpoe) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOVEVAPP, vmGroup), vmGroup.getName(), vpoe.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_POWEROFFVAPP, vmGroup), vmGroup.getName()).error().exception(vpoe).toLog();
            hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(vpoe));

        } catch (HypervisorException he) {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOVEVAPP, vmGroup), vmGroup.getName(), he.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_RECONFIGVAPP, vmGroup), vmGroup.getName()).error().exception(he).toLog();
            hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(he));
        }

        return false;
    }

    /**
     * Acts only when the group currently reports powered off; a missing group or any other state
     * returns false without a call. A failure marks the group failed but does not stop run from
     * powering on the remaining groups.
     */
    private boolean powerOn(VmGroup vapp) {
        VmGroup.Mounted mounted = vapp.getMounted();
        if (mounted == null) return false;

        HypervisorVirtualMachineGroup vmGroup = mounted.getHypervisorVmGroup(hc);
        if (vmGroup == null || !vmGroup.isPoweredOff()) return false;

        try {
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_VAPP_POWER_ON, vmGroup), vmGroup.getName()).toLog();
            vmGroup.powerOn();

            return true;

        } catch (HypervisorConnectionException ce) {
            stepLogger.getMessage(LogMessages.ERROR_MOVEVAPP, vmGroup.getName(), ce.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, vmGroup), ce.getServerName()).error().exception(ce).toLog();
            hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(ce));

        } catch (HypervisorException he) {
            stepLogger.getMessage(LogMessages.ERROR_MOVEVAPP, vmGroup.getName(), he.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_POWERONVAPP, vmGroup), vmGroup.getName()).error().exception(he).toLog();
            hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(he));
        }

        return false;
    }

    /**
     * True only when the VM and its mounted record exist and the mounted record allows
     * test-to-production.
     */
    private boolean supportsTestToProduction(VM vm) {
        return (vm == null || vm.getMounted() == null || !vm.getMounted().supportsTestToProduction()) ? false : true;
    }

    /**
     * VM counterpart of the group overwrite, with the same return rules.
     */
    private boolean overwrite(VM vm) {
        if (hjc.isTestMode()) return true;

        HypervisorVirtualMachine hvm = vm.getHypervisorVm(hc);
        if (hvm == null) return true;
        // A VM whose target names a vApp URI is treated as already overwritten. It is only dropped
        // from the cache here and never deleted.
        if (vm.getTarget().getVAppUri() != null) vm.setOverwritten(true);

        if (vm.isOverwritten()) {
            hc.removeVm(hvm);
            return true;
        }
        try {
            stepLogger.getMessage(LogMessages.INFO_OVERWRITE_VM, hvm.getName()).toLog().toStatus();
            hvm.delete(true);
            vm.setOverwritten(true);
            hc.removeVm(hvm);
            logger.info("Removed VM (" + hvm.getName() + ") registration with old/failed resources. The VM will be re-registered with the same UUID but using the recovery resources");
            return true;

        } catch (HypervisorConnectionException ce) {
            stepLogger.getMessage(LogMessages.ERROR_OVERWRITEVM, hvm.getName(), ce.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hvm), ce.getServerName()).error().exception(ce).toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(ce));

        } catch (HypervisorObjectNotFoundException onfe) {
            vm.setOverwritten(true);
            hc.removeVm(hvm);

            return true;

        } catch (HypervisorException he) {
            stepLogger.getMessage(LogMessages.ERROR_OVERWRITEVM, hvm.getName(), he.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_DELETEOBJECT, hvm.getName()).error().exception(he).toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(he));
        }

        return false;
    }

    /**
     * True when the job asks for move to production and at least one group is not yet relocated or
     * one mounted VM is not yet moved. run returns before logging the step begin when this is
     * false.
     */
    private boolean isMoveNeeded() {
        if (!hjc.isMoveToProduction()) return false;

        for (VmGroup vapp: hjc.getVmGroups()) {
            if (!vapp.isRelocated(hc)) return true;
        }
        for (VM vm: hjc.getVMs()) {
            VM.Mounted mounted = vm.getMounted();
            if (mounted != null && !mounted.isMovedToProduction()) return true;
        }

        return false;
    }

    /**
     * Promotes one mounted VM in order: power off, template conversion, disk id reassignment,
     * reconfiguration of id, name, mode marker and NICs, CBT disable, then cache and record update
     * and optional power-on. Returns true only if every step succeeds; any hypervisor error marks
     * the VM failed and returns false.
     */
    private boolean move(VM vm) {
        VM.Target target = vm.getTarget();
        VM.Mounted mounted = vm.getMounted();

        if (mounted == null || mounted.isMovedToProduction()) {
            return false;
        }

        HypervisorVirtualMachine vmTest = mounted.getHypervisorVm(hc);
        if (vmTest == null) {
            return false;
        }
        String vmName = vmTest.getName();

        try {
            stepLogger.getMessage(LogMessages.INFO_MOVE_TO_PRODCUTION_VM, vmName).toLog().toStatus();
            // Decides the final power-on. A standalone VM that was running is switched off now and
            // back on at the end. An LDIV job with power-on requested is powered on at the end
            // without a power-off here.
            boolean isPowerOn = false;
            if (vm.getVAppUri() == null && vmTest.getPowerState() == HypervisorVirtualMachine.VmPowerState.ON) {
                LogUtil.jobLogDetail(logger, LogMessages.INFO_VM_POWER_OFF, vmName);
                vmTest.powerOff();
                isPowerOn = true;
            } else if (hjc.isLDIV() && hjc.isPowerOn()) {
                isPowerOn = true;
            }

            // A template is converted to a regular VM first. The converted object replaces it in
            // the cache and is used for all remaining steps.
            if (vmTest.isTemplate()) {
                HypervisorVirtualMachine vmContents = vmTest.markAsVirtualMachine(null);
                hc.removeVm(vmTest);
                hc.addVm(vmContents);
                vmTest = vmContents;
            }

            HypervisorHost host = vmTest.getHost();

            List<VDisk> vdisks = vm.getVDisks(hjc);
            Collection<HypervisorVirtualDisk> hdisks = vmTest.getDisks(true);

            // Each VDisk with a non-empty uuid is matched against the VM's hypervisor disks and
            // has its id set through the host. Disks without a uuid or a match are skipped.
            // postSetVDiskId runs once after the loop.
            for (VDisk vdisk: vdisks) {
                String uuid = vdisk.getUuid();
                if (uuid == null || uuid.isEmpty()) {
                    continue;
                }
                HypervisorVirtualDisk hdisk = vdisk.getHypervisorVdisk(hdisks);
                if (hdisk == null) continue;
                host.setVirtualDiskId(null, hdisk.getBaseFilename(), hdisk.getFilename(), uuid);
            }
            vmTest.postSetVDiskId();

            HypervisorVirtualMachineReconfig vmReconfig = vmTest.reconfig();
            vmReconfig.setUniqueId(vm.getUniqueId());
            vmReconfig.setName(target.getNewName(hjc, false));
            // Marks the VM as production through an extra config entry.
            vmReconfig.setExtraConfig("spp.vm.mode", "production");

            // For FCM VMs no per-NIC network mapping is done; NICs are enabled only when the VM
            // stays on the same vCenter.
            if (vm.isFcm()) {
                if (!vm.isDifferentVCenter(hjc)) {
                    LogUtil.jobLogWarn(logger, LogMessages.INFO_ENABLING_NIC_FCM, vmTest.getName());
                    vmReconfig.enableNics(true);
                }
            } else {
                for (VM.Target.Nic nic: target.getNics()) {
                    Network network = nic.getRecoveryNetwork(hjc);
                    String networkKey = null;
                    if (network != null) networkKey = network.getHypKey();
                    String srcMacAddress = null;
                    Boolean isAutoMacAddress = null;
                    // The source MAC and auto-MAC setting are carried over only when the VM stays
                    // on the same vCenter; otherwise both are passed as null.
                    if (!vm.isDifferentVCenter(hjc)) {
                        srcMacAddress = nic.getSrcMacAddress();
                        isAutoMacAddress = nic.isAutoMacAddress();
                    }

                    // A true result from setNic is logged as an E1000E warning and lowers the task
                    // status to partial, but the move continues.
                    if (vmReconfig.setNic(new HypervisorVirtualMachineReconfig.NicInfo(nic.getVmDeviceId(), networkKey, srcMacAddress, isAutoMacAddress))) {
                        LogUtil.jobLogWarn(logger, LogMessages.ERROR_E1000E, nic.getVmDeviceId(), vmTest.getName());
                        hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
                    }
                }
            }

            // The reconfigured object replaces the test VM in the cache and the mounted record.
            // vmName is refreshed from it so that a power-on failure reports the new name.
            HypervisorVirtualMachine vmNew = vmReconfig.reconfig();
            vmNew.disableCBT(null);

            hc.addVm(vmNew);
            mounted.setUniqueId(vmNew.getUniqueId());
            mounted.setName(vmNew.getName());
            // Makes isMoveNeeded and any later move call treat this VM as done.
            mounted.setMovedToProduction(true);
            vm.setMounted(mounted);
            vmName = vmNew.getName();

            if (isPowerOn) {
                stepLogger.getMessage(LogMessages.INFO_VM_POWER_ON, vmName).toLog();
                vmNew.powerOn();
            }

            return true;

        } catch (HypervisorConnectionException ce) {
            stepLogger.getMessage(LogMessages.ERROR_MOVEVM, vmName, ce.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, vmTest), ce.getServerName()).error().exception(ce).toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(ce));

        } catch (HypervisorVMPowerOnException vpe) {
            stepLogger.getMessage(LogMessages.ERROR_MOVEVM, vmName, vpe.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_POWERON, vmName).error().exception(vpe).toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(vpe));

        } catch (HypervisorVMPowerOffException vpe) {
            stepLogger.getMessage(LogMessages.ERROR_MOVEVM, vmName, vpe.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_POWEROFF, vmName).error().exception(vpe).toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(vpe));

        } catch (HypervisorException he) {
            stepLogger.getMessage(LogMessages.ERROR_MOVEVM, vmName, he.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
            stepLogger.getMessage(LogMessages.ERROR_VMWARE_RECONFIGVM, vmName).error().exception(he).toLog();
            hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(he));
        }

        return false;
    }

    /**
     * Groups are processed before VMs, and group power-on is deferred until all VMs are moved.
     * Cancellation is checked before each group but after each VM, so the VM in progress always
     * finishes. nObjects counts successful moves only. exit runs in the finally block even on the
     * early return that skips begin.
     */
    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
        this.hjc = hjc;
        hc = HypervisorContext.get(jc);
        stepLogger = slf.createStepLogger(logger, this.getStepID());

        int nObjects = 0;
        try {
            if (!isMoveNeeded()) return;
            stepLogger.begin();   // Move required - log step begin

            List<VmGroup> powerOnVApps = new ArrayList<VmGroup>();

            for (VmGroup vapp: hjc.getVmGroups()) {
                if (hjc.isCancelling()) break;
                if (hjc.isDependencyFailed(vapp)) continue;

                // Must be read before overwrite and move, since move may power the group off.
                boolean isPowerOn = isPoweredOn(vapp);
                if (!overwrite(vapp)) continue;
                if (!move(vapp)) continue;
                ++nObjects;

                if (isPowerOn) powerOnVApps.add(vapp);
            }

            for (VM vm: hjc.getVMs()) {
                if (hjc.isDependencyFailed(vm)) continue;
                if (!supportsTestToProduction(vm)) continue;

                if (!overwrite(vm)) continue;
                if (move(vm)) {
                    ++nObjects;
                }
                // Checked after the VM so the current move completes before the loop stops.
                if (hjc.isCancelling()) break;
            }

            // Power-on results are ignored here; powerOn itself logs failures and marks the group
            // failed.
            for (VmGroup vapp: powerOnVApps) {
                powerOn(vapp);
            }

            stepLogger.end(nObjects);
        } finally {
            stepLogger.exit(nObjects);
        }
    }
}
