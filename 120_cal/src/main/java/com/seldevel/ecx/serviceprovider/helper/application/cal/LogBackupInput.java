/*
 * Request for the logbackup command: the instances plus one flag for the case where the log backup
 * chain is broken.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandInput;

import java.util.List;

public class LogBackupInput extends CommandInput {
	
	private List<InstanceInputInfo> instances;
	/**
	 * False unless set. EnableLogBackupInput has a flag with the same name, but the two classes
	 * hold their flags separately.
	 */
	private boolean performBackupIfLogBackupChainBroken;
	
	public LogBackupInput() {
		super();
		command = "logbackup";
	}
	
	@Override
	public String getCommand() {
		return command;
	}
	
	public void setInstances(List<InstanceInputInfo> instances) {
		this.instances = instances;
	}
	
	public List<InstanceInputInfo> getInstances() {
		return instances;
	}

	public boolean isPerformBackupIfLogBackupChainBroken() {
		return performBackupIfLogBackupChainBroken;
	}

	public void setPerformBackupIfLogBackupChainBroken(boolean performBackupIfLogBackupChainBroken) {
		this.performBackupIfLogBackupChainBroken = performBackupIfLogBackupChainBroken;
	}
}
