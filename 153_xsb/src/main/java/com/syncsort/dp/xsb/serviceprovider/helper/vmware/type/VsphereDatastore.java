package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DatastoreSummary;

/**
 * A datastore of a vCenter as the catalogs keep it: its vSphere info and summary, the VMs on it and
 * where it was found.
 */
public class VsphereDatastore extends DTOProviderBase {

	private String datacenter;
	private String esxServer;
	private String fcmId;
	private String fcmBackupId;
	private Long rbacPathId;
	private DatastoreInfo info;
	private DatastoreSummary summary;
	private String[] vms;

	public String getDatacenter() {
		return datacenter;
	}

	public void setDatacenter(String datacenter) {
		this.datacenter = datacenter;
	}

	public String getEsxServer() {
		return esxServer;
	}

	public void setEsxServer(String esxServer) {
		this.esxServer = esxServer;
	}

	public String getFcmId() {
		return fcmId;
	}

	public void setFcmId(String fcmId) {
		this.fcmId = fcmId;
	}

	public String getFcmBackupId() {
		return fcmBackupId;
	}

	public void setFcmBackupId(String fcmBackupId) {
		this.fcmBackupId = fcmBackupId;
	}

	public Long getRbacPathId() {
		return rbacPathId;
	}

	public void setRbacPathId(Long rbacPathId) {
		this.rbacPathId = rbacPathId;
	}

	public DatastoreInfo getInfo() {
		return info;
	}

	public void setInfo(DatastoreInfo info) {
		this.info = info;
	}

	public DatastoreSummary getSummary() {
		return summary;
	}

	public void setSummary(DatastoreSummary summary) {
		this.summary = summary;
	}

	public String[] getVms() {
		return vms;
	}

	public void setVms(String[] vms) {
		this.vms = vms;
	}

	/** The datastore's managed object id (e.g. datastore-12), from its summary. */
	public String getMor() {
		return summary == null || summary.getDatastore() == null ? null : summary.getDatastore().getVal();
	}
}
