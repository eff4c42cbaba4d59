/*
 * Applies each VM group's configured child start and stop settings to the matching hypervisor
 * group. For every group not already dependency-failed, getStartOrder resolves each configured
 * child, whether a VM or a nested group, to its mounted hypervisor object. It then copies the
 * start and stop settings under that object's key. Children that are missing, unmounted or
 * dependency-failed are dropped. A hypervisor error marks the group as dependency-failed, and a
 * cancel request stops the loop between groups.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_setVappStartOrderStep")
@Scope("prototype")
public class SetVAppStartOrderStep extends HypervisorJobStep {
	private static final Logger logger = LoggerFactory.getLogger(SetVAppStartOrderStep.class);
	
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StepLogger stepLogger;
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_SETVAPPSTARTORDER;
	}
	
	/**
	 * Returns null to drop a child. Only the key changes from the job's group key to the
	 * hypervisor object's key; the start action, start delay, start order, stop action, stop delay
	 * and waiting-for-guest values are copied unchanged.
	 */
	private HypervisorVirtualMachineGroup.ChildConfig getStartOrder(VmGroup.ChildConfig ec) {
		if (ec == null)
			return null;
		String key;
		HypervisorVirtualMachineGroup.ChildConfig.Type type;
		if (ec.isVM()) {
			VM vm = hjc.getVmByVmGroupKey(ec.getKey());
			if (vm  == null || hjc.isDependencyFailed(vm))
				return null;
			
			VM.Mounted m = vm.getMounted();
			if (m == null)
				return null;
			
			HypervisorVirtualMachine hvm = m.getHypervisorVm(hc);
			if (hvm == null)
				return null;
			
			key = hvm.getKey();
			String hvmName = hvm.getName();
			type = HypervisorVirtualMachineGroup.ChildConfig.Type.VM;
		} else if (ec.isVmGroup()) {
			VmGroup vapp = hjc.getVmGroupByVmGroupKey(ec.getKey());
			if (vapp  == null || hjc.isDependencyFailed(vapp))
				return null;
			
			VmGroup.Mounted m = vapp.getMounted();
			if (m == null)
				return null;
			
			HypervisorVirtualMachineGroup hvmg = m.getHypervisorVmGroup(hc);
			if (hvmg == null)
				return null;
			
			key = hvmg.getKey();
			String hvmgName = hvmg.getName();
			type = HypervisorVirtualMachineGroup.ChildConfig.Type.VMGROUP;
		} else {
			// invalid child config, skip child config
			return null;
		}

		HypervisorVirtualMachineGroup.ChildConfig so = new HypervisorVirtualMachineGroup.ChildConfig
				(key, type, 
				ec.getStartAction(),
				ec.getStartDelay(), 
				ec.getStartOrder(), 
				ec.getStopAction(), 
				ec.getStopDelay(),
				ec.getWaitingForGuest());
		return so;
	}
	
	/**
	 * Returns false without logging when the group has no hypervisor object or no child configs.
	 */
	private boolean setStartOrder(VmGroup vapp) {
		
		HypervisorVirtualMachineGroup hvmg = vapp.getMounted().getHypervisorVmGroup(hc);
		if (hvmg == null)
			return false;
		
		
		if (vapp.getChildConfigs() == null)
			return false;
		
		try {
			List<HypervisorVirtualMachineGroup.ChildConfig> startOrder = new ArrayList<>();
			for (VmGroup.ChildConfig ec : vapp.getChildConfigs()) {
				HypervisorVirtualMachineGroup.ChildConfig so = getStartOrder(ec);
				if (so != null)
					startOrder.add(so);
			}
			// When every child was dropped, nothing is reconfigured but true is still returned, so
			// the group is counted as done.
			if (!startOrder.isEmpty()) {
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.SET_START_ORDER_VAPP, hvmg), hvmg.getName())
					.toLog().toStatus();
				HypervisorVirtualMachineGroupReconfig vapReconfig = hvmg.reconfig();
				vapReconfig.setChildConfigs(startOrder);
				
				vapReconfig.reconfig();
			}
			return true;
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_SETSTARTORDER, hvmg), hvmg.getName(), e.getClass().getSimpleName())
			.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hvmg), e.getServerName())
				.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_SETSTARTORDER, hvmg), hvmg.getName(), e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_RECONFIGVAPP, hvmg), hvmg.getName())
				.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(e));
		} 
		return false;
		
	}
	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);
		this.stepLogger = slf.createStepLogger(logger, getStepID());
		int nVApps = 0;
		try {
			// Returning here still runs the finally block, so exit(0) is logged even though begin
			// never ran.
			if (hjc.getVmGroups().isEmpty()) 
				return;
			
			stepLogger.begin();
			for (VmGroup vapp : hjc.getVmGroups()) {
				if (hjc.isCancelling())
					break;
				// Groups failed by earlier steps are skipped and are not counted.
				if (hjc.isDependencyFailed(vapp))
					continue;
				if (setStartOrder(vapp))
					++nVApps;
			}
			stepLogger.end(nVApps);
		} finally {
			stepLogger.exit(nVApps);
		}
	}
}
