/*
 * Creates virtual machine groups (vApps) on the hypervisor in the order the job context gives. For
 * each group that is not dependency-failed, overwrite first removes any existing hypervisor group,
 * and only if that succeeds does create build the new one. The new group is recorded as a Mounted
 * entry on the VmGroup and added to the HypervisorContext cache. Groups that already have a
 * Mounted entry, or that were already overwritten, are passed over so a retried run does not redo
 * finished work.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupCreate;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmGroup.Mounted;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmGroup.Target;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Create VM groups (vapps).
 * </p>
 */
@Component("RECOVERY_HYPERVISOR_createVappStep")
@Scope("prototype")
public class CreateVAppStep extends HypervisorJobStep {

	private static final Logger logger = LoggerFactory.getLogger(CreateVAppStep.class);

	/**
	 * Both contexts are assigned in run before overwrite or create is called.
	 */
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	
	private StepLogger stepLogger;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_CREATEVAPP;
	}

	/**
	 * Overwrite any existing virtual machine group, if necessary.
	 */
	private boolean overwrite(VmGroup vmGroup) {
		// In test mode no existing group is removed.
		if (hjc.isTestMode()) return true;
		HypervisorVirtualMachineGroup hypervisorVmGroup = vmGroup.getHypervisorVmGroup(hc);
		
		if (hypervisorVmGroup == null) return true;		// target does not exist
	
		// The group was already deleted on an earlier pass; only the cached entry still has to be
		// dropped.
		if (vmGroup.isOverwritten()) {
			hc.removeVmGroup(hypervisorVmGroup);
			return true;	// already overwritten.
		}
		
		try {
			stepLogger.getMessage(
					HypervisorMessage.get(LogMessages.INFO_OVERWRITE_VAPP, hypervisorVmGroup),
					hypervisorVmGroup.getName())
					.toLog().toStatus();
			// After a successful delete, the group is flagged as overwritten so a retry does not
			// try to delete it again, and it is removed from the context cache.
			hypervisorVmGroup.delete(true);
			vmGroup.setOverwritten(true);
			hc.removeVmGroup(hypervisorVmGroup);
			logger.info("Removed VM (" + hypervisorVmGroup.getName() + ") registration with old/failed resources. " +
					"The VApp will be re-registered with the same UUID but using the recovery resources");
			return true;
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(
					HypervisorMessage.get(LogMessages.ERROR_OVERWRITEVAPP, hypervisorVmGroup),
					hypervisorVmGroup.getName(), e.getClass().getSimpleName())
					.error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVmGroup), e.getServerName())
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vmGroup, new HypervisorJobException(e));
		} catch (HypervisorObjectNotFoundException e) {
			vmGroup.setOverwritten(true);
			hc.removeVmGroup(hypervisorVmGroup);
			return true;	// target does not exist
		} catch (HypervisorException e) {
			stepLogger.getMessage(
					HypervisorMessage.get(LogMessages.ERROR_OVERWRITEVAPP, hypervisorVmGroup),
					hypervisorVmGroup.getName(), e.getClass().getSimpleName())
					.error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_DELETEOBJECT, hypervisorVmGroup.getName())
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vmGroup, new HypervisorJobException(e));
		}
		// Reached only after a connection or general hypervisor error, once the group has been
		// marked dependency-failed.
		return false;
	}

	/**
	 * Create virtual machine group.
	 * 
	 * <p>If the virtual machine group is already mounted, just return.</p>
	 */
	private boolean create(VmGroup vmGroup) {
		// Returns true if the group was already mounted or was created now; on a hypervisor error
		// it marks the group failed and returns false.
		Target target = vmGroup.getTarget();
		Mounted mounted = vmGroup.getMounted();
		// The host is resolved before the mounted check because its type selects the log message
		// in both branches.
		HypervisorHost hypervisorHost = target.getHypervisor(hjc).getHypervisorHost(hc);
		
		// retry: already mounted, just skip to next step
		if (mounted != null) {
			LogUtil.jobLogDetail(logger, 
					HypervisorMessage.get(LogMessages.INFO_VAPP_ALREADY_EXISTS, hypervisorHost),
					mounted.getHypervisorVmGroup(hc).getName());
			return true;
		}
		
		String name = target.getNewName(hjc);
		stepLogger.getMessage(
				HypervisorMessage.get(LogMessages.INFO_CREATING_VAPP, hypervisorHost),
				name)
				.toLog().toStatus();

		try {
			HypervisorVirtualMachineGroup parentVmGroup = target.getParentHypervisorVmGroup(hjc, hc);
			HypervisorFolder folder = null;
			HypervisorVirtualDatacenter datacenter = target.getHypervisorDatacenter(hjc, hc);
			String folderPath = target.getVmFolderPath();
			// A folder is created only when both a datacenter and a folder path exist; otherwise
			// the group is created with a null folder.
			if (datacenter != null && folderPath != null)
				folder = datacenter.createVmFolder(folderPath);
			HypervisorResourcePool rp = null;
			// rp is always null at this point, so the host's default resource pool is always used.
			if (rp == null)
				rp = hypervisorHost.getDefaultResourcePool();
			
			// vm group factory
			HypervisorManagementServer managementServer = hypervisorHost.getManagementServer();
			HypervisorVirtualMachineGroupCreate createVmGroup = managementServer.createVirtualMachineGroup();
			createVmGroup.setName(name);
			createVmGroup.setFolder(folder);
			createVmGroup.setResourcePool(rp);
			createVmGroup.setVirtualMachineGroup(parentVmGroup);

			// In recovery mode the new group reuses the VmGroup's unique id, so it is registered
			// under the same id as the group that was overwritten.
			if (hjc.isRecoveryMode())
				createVmGroup.setUniqueId(vmGroup.getUniqueId());

			HypervisorVirtualMachineGroup hypervisorVmGroup = createVmGroup.create();
			hc.addVmGroup(hypervisorVmGroup);
			
			// Storing Mounted on the VmGroup is what later makes create return early for this
			// group on a retry.
			mounted = new Mounted();
			mounted.setHypervisorVmGroupKey(hypervisorVmGroup.getKey());
			// setting the new unique id.
			mounted.setUniqueId(hypervisorVmGroup.getUniqueId());
			mounted.setMovedToClone(hjc.isCloneMode());
			vmGroup.setMounted(mounted);
			return true;
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(
					HypervisorMessage.get(LogMessages.ERROR_CREATEVAPP, hypervisorHost),
					name, e.getClass().getSimpleName())
					.error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorHost), e.getServerName())
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vmGroup, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			stepLogger.getMessage(
					HypervisorMessage.get(LogMessages.ERROR_CREATEVAPP, hypervisorHost),
					name, e.getClass().getSimpleName())
					.error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_CREATEVAPP, hypervisorHost),
					name)
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vmGroup, new HypervisorJobException(e));
		}
		return false;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);
		
		stepLogger = slf.createStepLogger(logger, getStepID());
		int vAppCount = 0;
		try {
			// With no VM groups, begin/end are skipped and only exit runs, with a count of 0.
			if (! hjc.getVmGroups().isEmpty()) {
				stepLogger.begin();
				for (VmGroup vApp : hjc.getVmGroupsInOrder()) {
					// Cancellation is checked before each group; groups already created stay
					// created.
					if (hjc.isCancelling())
						break;

					// Short-circuit order matters: create runs only when the group is not failed
					// and overwrite succeeded.
					if (!hjc.isDependencyFailed(vApp) && overwrite(vApp) && create(vApp))
						vAppCount++;
				}
				stepLogger.end(vAppCount);
			}
		} finally {
			// Always reports the count, even when an exception escapes the loop.
			stepLogger.exit(vAppCount);
		}
	}
}
