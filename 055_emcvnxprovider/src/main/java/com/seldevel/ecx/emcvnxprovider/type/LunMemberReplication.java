/*
 * Holds the state of a replication session for one LUN pair as read from JSON: a name, source and
 * destination status, network status, the LUN ids and interfaces on both ends, data ports, figures
 * for the current transfer, and the source LUN itself. Unknown JSON properties are skipped rather
 * than failing deserialization, so extra fields in a response do no harm. The class only stores
 * values; no member computes or checks anything.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LunMemberReplication {
	private String name;
	/**
	 * Primitive int, so an absent value reads as 0 and can't be told apart from a reported 0.
	 */
	private int maxTimeOutOfSync;
	/**
	 * srcStatus and dstStatus share one enum type, so the two ends can be compared directly, for
	 * example srcStatus == dstStatus.
	 */
	private EMCVNXGlobalEnum.ReplicationSessionStatusEnum srcStatus;
	private EMCVNXGlobalEnum.ReplicationSessionNetworkStatusEnum networkStatus;
	private EMCVNXGlobalEnum.ReplicationSessionStatusEnum dstStatus;
	/**
	 * The source LUN appears twice, as this id string and as the srcLun object; nothing here keeps
	 * the two in step, and setting one leaves the other unchanged.
	 */
	private String srcLunId;
	private RemoteInterface srcInterface;
	private String dstLunId;
	private RemoteInterface dstInterface;
	/**
	 * These eight counters are primitive long fields: any missing from the JSON stay 0, so a 0 may
	 * mean either absent or a reported zero.
	 */
	private long srcDataPort;
	private long dstDataPort;
	private long currentTransferSize;
	private long currentTransferRemain;
	private long currentTransferEstRemainTime;
	private long currentTransferRate;
	private long currentReadRate;
	private long currentWriteRate;
	/**
	 * Full LUN object for the source side only; the destination side has just its id string, with
	 * no matching object.
	 */
	private EMCVNXLun srcLun;
	

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMaxTimeOutOfSync() {
		return maxTimeOutOfSync;
	}

	public void setMaxTimeOutOfSync(int maxTimeOutOfSync) {
		this.maxTimeOutOfSync = maxTimeOutOfSync;
	}

	public EMCVNXGlobalEnum.ReplicationSessionStatusEnum getSrcStatus() {
		return srcStatus;
	}

	public void setSrcStatus(EMCVNXGlobalEnum.ReplicationSessionStatusEnum srcStatus) {
		this.srcStatus = srcStatus;
	}

	public EMCVNXGlobalEnum.ReplicationSessionNetworkStatusEnum getNetworkStatus() {
		return networkStatus;
	}

	public void setNetworkStatus(EMCVNXGlobalEnum.ReplicationSessionNetworkStatusEnum networkStatus) {
		this.networkStatus = networkStatus;
	}

	public EMCVNXGlobalEnum.ReplicationSessionStatusEnum getDstStatus() {
		return dstStatus;
	}

	public void setDstStatus(EMCVNXGlobalEnum.ReplicationSessionStatusEnum dstStatus) {
		this.dstStatus = dstStatus;
	}

	public String getSrcLunId() {
		return srcLunId;
	}

	public void setSrcLunId(String srcLunId) {
		this.srcLunId = srcLunId;
	}

	public RemoteInterface getSrcInterface() {
		return srcInterface;
	}

	public void setSrcInterface(RemoteInterface srcInterface) {
		this.srcInterface = srcInterface;
	}

	public String getDstLunId() {
		return dstLunId;
	}

	public void setDstLunId(String dstLunId) {
		this.dstLunId = dstLunId;
	}

	public RemoteInterface getDstInterface() {
		return dstInterface;
	}

	public void setDstInterface(RemoteInterface dstInterface) {
		this.dstInterface = dstInterface;
	}

	public long getSrcDataPort() {
		return srcDataPort;
	}

	public void setSrcDataPort(long srcDataPort) {
		this.srcDataPort = srcDataPort;
	}

	public long getDstDataPort() {
		return dstDataPort;
	}

	public void setDstDataPort(long dstDataPort) {
		this.dstDataPort = dstDataPort;
	}

	public long getCurrentTransferSize() {
		return currentTransferSize;
	}

	public void setCurrentTransferSize(long currentTransferSize) {
		this.currentTransferSize = currentTransferSize;
	}

	public long getCurrentTransferRemain() {
		return currentTransferRemain;
	}

	public void setCurrentTransferRemain(long currentTransferRemain) {
		this.currentTransferRemain = currentTransferRemain;
	}

	public long getCurrentTransferEstRemainTime() {
		return currentTransferEstRemainTime;
	}

	public void setCurrentTransferEstRemainTime(long currentTransferEstRemainTime) {
		this.currentTransferEstRemainTime = currentTransferEstRemainTime;
	}

	public long getCurrentTransferRate() {
		return currentTransferRate;
	}

	public void setCurrentTransferRate(long currentTransferRate) {
		this.currentTransferRate = currentTransferRate;
	}

	public long getCurrentReadRate() {
		return currentReadRate;
	}

	public void setCurrentReadRate(long currentReadRate) {
		this.currentReadRate = currentReadRate;
	}

	public long getCurrentWriteRate() {
		return currentWriteRate;
	}

	public void setCurrentWriteRate(long currentWriteRate) {
		this.currentWriteRate = currentWriteRate;
	}

	public EMCVNXLun getSrcLun() {
		return srcLun;
	}

	public void setSrcLun(EMCVNXLun srcLun) {
		this.srcLun = srcLun;
	}
}
