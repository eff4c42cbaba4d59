/*
 * Tracks the progress of a multi-VM backup for display. It holds a fixed total, a counter of VMs
 * reached, and one progress string per VM kept in insertion order. The synchronized methods let
 * several backup threads update it while getMessage renders one combined line.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class CbtBackupStatus {
	
	private int totalVms = 0;
	private int currentVm = 0;
	/**
	 * A LinkedHashMap keeps VMs in the order they first reported, so the rendered message lists
	 * them in a stable order.
	 */
	private Map<String,String> inProgressVms;
	
	
	public CbtBackupStatus(int total) {
		this.inProgressVms = new LinkedHashMap<String,String>();
		this.totalVms = total;
	}
	
	public synchronized void incrementCurrentVm(){
		currentVm++;
	}
	
	/**
	 * An incremental result with zero changed bytes leaves any earlier entry unchanged. A null
	 * result resets the VM to 0%.
	 */
	public synchronized void reportProgress(String vmName,HypervisorBackupVmResult backupResult) {
		if (backupResult != null) {
			if (backupResult.isFullBackup()) {
				inProgressVms.put(vmName, "   " + backupResult.getPercentage() + "%");
			} else if (backupResult.getChangedBytes() != 0) {
				inProgressVms.put(vmName, "    " + ByteConversionUtil.byteToSize(backupResult.getProcessedBytes(), 2) + "/" + ByteConversionUtil.byteToSize(backupResult.getChangedBytes(), 2) + "    " + backupResult.getPercentage() + "%");
			}
		} else {
			inProgressVms.put(vmName,"   0%");
		}
	}
	
	public synchronized void removeVm(String vmName) {
		inProgressVms.remove(vmName);
	}
	
	public synchronized String getTotalMessage() {
		return "Total:" + this.currentVm;
	}
	
	/**
	 * Example: current 2, total 5 and one entry vm1 at 40% render "2 of 5 [ vm1:   40% ]".
	 * Brackets appear only when at least one VM is listed.
	 */
	public synchronized String getMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.currentVm + " of " + this.totalVms);
		if (this.inProgressVms.size() > 0) {
			sb.append(" [");
		}
		for (Map.Entry<String, String> entry : this.inProgressVms.entrySet()) {
			sb.append(" ");
			sb.append(entry.getKey());
			sb.append(":");
			sb.append(entry.getValue());
			sb.append(" ");
		}
		if (this.inProgressVms.size() > 0) {
			sb.append("]");
		}
		return sb.toString();
	}
	
	public int getTotalVms() {
		return totalVms;
	}
	
	public synchronized int getCurrentVm() {
		return currentVm;
	}


}
