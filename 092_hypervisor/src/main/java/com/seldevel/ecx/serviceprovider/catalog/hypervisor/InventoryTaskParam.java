/*
 * Carries the parameters of an inventory task: the source node URI and how long to wait on a
 * duplicate task, which defaults to zero.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

public class InventoryTaskParam {
	int duplicateWaitTimeOut;
	String sourceNodeURI;

	public int getDuplicateWaitTimeOut() {
		return duplicateWaitTimeOut;
	}

	public void setDuplicateWaitTimeOut(int duplicateWaitTimeOut) {
		this.duplicateWaitTimeOut = duplicateWaitTimeOut;
	}

	public String getSourceNodeURI() {
		return sourceNodeURI;
	}

	public void setSourceNodeURI(String sourceNodeURI) {
		this.sourceNodeURI = sourceNodeURI;
	}
}
