package com.seldevel.ecx.serviceprovider.helper.application.type;

/**
 * Application metadata gathered for a VM: the VM id and, for VSS, the writer document.
 */
public class AppMetadata {

	private String vmId;
	private VssWriterDocMetadata vssWriterDocMetadata;

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
	}

	public VssWriterDocMetadata getVssWriterDocMetadata() {
		return vssWriterDocMetadata;
	}

	public void setVssWriterDocMetadata(VssWriterDocMetadata vssWriterDocMetadata) {
		this.vssWriterDocMetadata = vssWriterDocMetadata;
	}
}
