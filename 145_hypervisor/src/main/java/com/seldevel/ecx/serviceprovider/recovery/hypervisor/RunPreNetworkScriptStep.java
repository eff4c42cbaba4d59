/*
 * Runs the pre-network script inside the recovered guest and then turns on the target's network
 * interfaces. runScript builds the script path from the deployer configuration, picking a batch
 * file for Windows guests and a shell script otherwise, and only logs errors. runPostScript sets
 * each target NIC's connection flags by destination MAC and applies them with one reconfig call;
 * it is the only hook here that can return false.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.DeployerConfiguration;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_runPreNetworkScriptStep")
@Scope("prototype")
public class RunPreNetworkScriptStep extends RunScriptStep {

	private static final Logger logger = LoggerFactory.getLogger(RunPreNetworkScriptStep.class);
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_RUNPRENETWORKSCRIPT;
	}

	@Override
	boolean runPreScript(VM vm, VM.Target vmTarget) {
		return true;
	}
	
	/**
	 * Windows guests get installDir\company\product\scripts\prenetwork.bat; other guests get /opt/
	 * plus the uppercased tools prefix, e.g. prefix "abc" gives /opt/ABC/scripts/prenetwork.sh. On
	 * a configuration error it logs and returns an empty path, which runScript still runs.
	 */
	private String getScript(VM vm) {
		try {
			//Get the config, find the installdir and add it to the string.
			DeployerConfiguration config = deployer.getConfiguration();
			if (isWindows(vm)) {
				String installDir = config.getInstallDir();
				String company = config.getInstallCompanyName();
				String installProductName = config.getInstallProductName();
				String path = installDir + "\\" + company
						+ "\\" + installProductName + "\\scripts\\prenetwork.bat";
				return path;
			} 
			
			String prefix = config.getEcxToolsPrefix().toUpperCase();
			return "/opt/" + prefix + "/scripts/prenetwork.sh";
			
		} catch (Exception e){
			//if we can't get the VM install path then we won't be able to get the location of the script.
			//in this case we just log.
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_SCRIPT_REASON, e.getMessage());
		}
		return "";
	}
	
	@Override
	boolean runScript(VM vm, VM.Target vmTarget) {
		Map<String,String> xExecuteOpts = new HashMap<>();
		// The useWrapper option set to false goes with the deployer.execute call.
		xExecuteOpts.put("useWrapper", "false");
		HypervisorVirtualMachine hypervisorVm = vm.getMounted().getHypervisorVm(hc);
		try {
			String script = getScript(vm);
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.EXECUTING_SCRIPT, script);
			OperationStatus status = deployer.execute(script, xExecuteOpts);
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PRE_SCRIPT, status.getResultData());
		} catch (Exception e){
			// A missing script, reported as the VMware FileNotFound fault, is only a warning;
			// other errors are logged as deployer errors. Neither makes the step fail.
			if (e.getMessage() != null && e.getMessage().contains("com.vmware.vim25.FileNotFound")){
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SCRIPT_NOT_FOUND, hypervisorVm.getName());
			} else {
				LogUtil.jobLogError(logger, LogMessages.ERROR_VMWARE_GUEST_DEPLOYER, vm.getName(), e.getMessage());
			}
		}
		
		// True even when the script failed or was missing.
		return true;
		
	}

	@Override
	boolean runPostScript(VM vm, VM.Target vmTarget) {
		// The enableNic calls are followed by a single reconfig() call. The first
		// HypervisorException from either returns false at once without logging it, so later NICs
		// are not visited, and if enableNic threw, reconfig() is never called.
		HypervisorVirtualMachine hypervisorVm = vm.getMounted().getHypervisorVm(hc);
		// Enable the target's network interfaces on the VM.
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.ENABLING_NICS_ON, hypervisorVm.getName());
		HypervisorVirtualMachineReconfig reconfigVm = hypervisorVm.reconfig();
		for (VM.Target.Nic nic: vmTarget.getNics()) {
			try {
				reconfigVm.enableNic(nic.getDstMacAddress(), nic.isConnected(), nic.isStartConnected());
			} catch (HypervisorException e) {
				return false;
			}
		}
		// reconfigure VM to enable vNic
		try {
			reconfigVm.reconfig();
		} catch (HypervisorException e) {
			return false;
		}
		
		return true;
	}

	@Override
	StepLogger getStepLogger(StepLoggerFactory slf) {
		return slf.createStepLogger(logger, getStepID());
	}

}
