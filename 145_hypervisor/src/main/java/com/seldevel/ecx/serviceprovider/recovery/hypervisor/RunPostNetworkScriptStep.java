/*
 * Runs the post-network script inside the recovered guest as a RunScriptStep whose pre and post
 * hooks do nothing and return true. runScript builds the script path from the deployer
 * configuration, picking a batch file for Windows guests and a shell script otherwise, and
 * executes it without the wrapper. Errors are only logged, so the step never reports failure.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.DeployerConfiguration;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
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

@Component("RECOVERY_HYPERVISOR_runPostNetworkScriptStep")
@Scope("prototype")
public class RunPostNetworkScriptStep extends RunScriptStep {
	
	private static final Logger logger = LoggerFactory.getLogger(RunPostNetworkScriptStep.class);
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_RUNPOSTNETWORKSCRIPT;
	}
	
	/**
	 * Windows guests get installDir\company\product\scripts\postnetwork.bat; other guests get
	 * /opt/ plus the uppercased tools prefix, e.g. prefix "abc" gives
	 * /opt/ABC/scripts/postnetwork.sh. On a configuration error it logs and returns an empty path,
	 * which runScript still passes to the deployer.
	 */
	private String getScript(VM vm) {
		try {
			//Get the config, find the install dir and add it to the string.
			DeployerConfiguration config = deployer.getConfiguration();
			if (isWindows(vm)) {
				String installDir = config.getInstallDir();
				String company = config.getInstallCompanyName();
				String installProductName = config.getInstallProductName();
				
				String path = installDir + "\\" + company
						+ "\\" + installProductName + "\\scripts\\postnetwork.bat";
				return path;
			}
			
			String prefix = config.getEcxToolsPrefix().toUpperCase();
			return "/opt/" + prefix + "/scripts/postnetwork.sh";
			
		} catch (Exception e){
			//if we can't get the VM install path then we won't be able to get the location of the script.
			//in this case we just log.
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_SCRIPT_REASON, e.getMessage());
		}
		return "";
	}

	@Override
	boolean runPreScript(VM vm, VM.Target vmTarget) {
		return true;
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
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.POST_SCRIPT, status.getResultData());
		} catch (Exception e){
			// A missing script, reported in the message as the VMware FileNotFound fault, is only
			// a warning; any other error is logged as a deployer error. Both are dropped.
			if (e.getMessage() != null && e.getMessage().contains("com.vmware.vim25.FileNotFound")){
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SCRIPT_NOT_FOUND, hypervisorVm.getName());
			} else {
				LogUtil.jobLogError(logger, LogMessages.ERROR_VMWARE_GUEST_DEPLOYER, vm.getName(), e.getMessage());
			}
		}
		// True in every case, so later steps run whatever the script did.
		return true;
	}

	@Override
	boolean runPostScript(VM vm, VM.Target vmTarget) {
		return true;
	}

	@Override
	StepLogger getStepLogger(StepLoggerFactory slf) {
		return slf.createStepLogger(logger, getStepID());
	}

}
