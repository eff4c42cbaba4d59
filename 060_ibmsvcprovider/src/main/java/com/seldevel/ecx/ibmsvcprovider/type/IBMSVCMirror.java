/*
 * DTO that describes one mirror relationship between a master side and an aux side. Each side is
 * given by a cluster id and name and a vdisk id and name, plus consistency group, primary side,
 * state, status, copy settings, progress and cycling fields. It extends the imported DTO base
 * class and does no conversion or checking of its own: every getter returns exactly what its
 * setter last stored, and all fields start null.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class IBMSVCMirror extends DTOProviderBase {
	private String ibmSvcMirrorId;
	/**
	 * The four master fields and the four aux fields form matching pairs, so code that swaps or
	 * compares sides should treat them as a set; the class itself never relates them.
	 */
	private String masterClusterId;
	private String masterClusterName;
	private String masterVdiskId;
	private String masterVdiskName;
	private String auxClusterId;
	private String auxClusterName;
	private String auxVdiskId;
	private String auxVdiskName;
	/**
	 * The consistency group id and name are both optional, and null in both means no group is
	 * recorded here.
	 */
	private String consistencyGroupId;
	private String consistencyGroupName;
	/**
	 * primary is a plain String with no fixed set of values, so comparing it against a side is
	 * left to callers.
	 */
	private String primary;
	private String state;
	private String status;
	/**
	 * bgCopyPriority, progress and cyclePeriodSeconds are boxed Integers, so null is allowed, and
	 * unboxing an unset value throws NullPointerException.
	 */
	private Integer bgCopyPriority;
	private Integer progress;
	/**
	 * freezeTime is kept as raw text and is not parsed into a date type here.
	 */
	private String freezeTime;
	private String sync;
	private String copyType;
	private String cyclingMode;
	private Integer cyclePeriodSeconds;
	/**
	 * The change vdisks are recorded for both sides by name only, without matching id fields.
	 */
	private String masterChangeVdiskName;
	private String auxChangeVdiskName;

	public String getIbmSvcMirrorId() {
		return ibmSvcMirrorId;
	}

	public void setIbmSvcMirrorId(String ibmSvcMirrorId) {
		this.ibmSvcMirrorId = ibmSvcMirrorId;
	}

	public String getMasterClusterId() {
		return masterClusterId;
	}

	public void setMasterClusterId(String masterClusterId) {
		this.masterClusterId = masterClusterId;
	}

	public String getMasterClusterName() {
		return masterClusterName;
	}

	public void setMasterClusterName(String masterClusterName) {
		this.masterClusterName = masterClusterName;
	}

	public String getMasterVdiskId() {
		return masterVdiskId;
	}

	public void setMasterVdiskId(String masterVdiskId) {
		this.masterVdiskId = masterVdiskId;
	}

	public String getMasterVdiskName() {
		return masterVdiskName;
	}

	public void setMasterVdiskName(String masterVdiskName) {
		this.masterVdiskName = masterVdiskName;
	}

	public String getAuxClusterId() {
		return auxClusterId;
	}

	public void setAuxClusterId(String auxClusterId) {
		this.auxClusterId = auxClusterId;
	}

	public String getAuxClusterName() {
		return auxClusterName;
	}

	public void setAuxClusterName(String auxClusterName) {
		this.auxClusterName = auxClusterName;
	}

	public String getAuxVdiskId() {
		return auxVdiskId;
	}

	public void setAuxVdiskId(String auxVdiskId) {
		this.auxVdiskId = auxVdiskId;
	}

	public String getAuxVdiskName() {
		return auxVdiskName;
	}

	public void setAuxVdiskName(String auxVdiskName) {
		this.auxVdiskName = auxVdiskName;
	}

	public String getConsistencyGroupId() {
		return consistencyGroupId;
	}

	public void setConsistencyGroupId(String consistencyGroupId) {
		this.consistencyGroupId = consistencyGroupId;
	}

	public String getConsistencyGroupName() {
		return consistencyGroupName;
	}

	public void setConsistencyGroupName(String consistencyGroupName) {
		this.consistencyGroupName = consistencyGroupName;
	}

	public String getPrimary() {
		return primary;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getBgCopyPriority() {
		return bgCopyPriority;
	}

	public void setBgCopyPriority(Integer bgCopyPriority) {
		this.bgCopyPriority = bgCopyPriority;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public String getFreezeTime() {
		return freezeTime;
	}

	public void setFreezeTime(String freezeTime) {
		this.freezeTime = freezeTime;
	}

	public String getSync() {
		return sync;
	}

	public void setSync(String sync) {
		this.sync = sync;
	}

	public String getCopyType() {
		return copyType;
	}

	public void setCopyType(String copyType) {
		this.copyType = copyType;
	}

	public String getCyclingMode() {
		return cyclingMode;
	}

	public void setCyclingMode(String cyclingMode) {
		this.cyclingMode = cyclingMode;
	}

	public Integer getCyclePeriodSeconds() {
		return cyclePeriodSeconds;
	}

	public void setCyclePeriodSeconds(Integer cyclePeriodSeconds) {
		this.cyclePeriodSeconds = cyclePeriodSeconds;
	}

	public String getMasterChangeVdiskName() {
		return masterChangeVdiskName;
	}

	public void setMasterChangeVdiskName(String masterChangeVdiskName) {
		this.masterChangeVdiskName = masterChangeVdiskName;
	}

	public String getAuxChangeVdiskName() {
		return auxChangeVdiskName;
	}

	public void setAuxChangeVdiskName(String auxChangeVdiskName) {
		this.auxChangeVdiskName = auxChangeVdiskName;
	}
}
