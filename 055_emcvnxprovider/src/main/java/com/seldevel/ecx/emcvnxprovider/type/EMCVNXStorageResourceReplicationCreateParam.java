/*
 * Builds the JSON body for creating a replication session. It holds references to the remote
 * system, the source and destination interfaces and the source storage resource, plus plain id
 * strings for the resource ends, the sync limit, name, auto-initiate flag and member references.
 * Null fields are left out of the output, so a caller sends only what it sets. The int
 * maxTimeOutOfSync is the exception and is always written.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import javax.validation.constraints.NotNull;

@JsonSerialize
@JsonInclude(value = Include.NON_NULL)
public class EMCVNXStorageResourceReplicationCreateParam {

	private ObjectReferenceWithId remoteSystem;
	private ObjectReferenceWithId srcSPAInterface;
	private ObjectReferenceWithId srcSPBInterface;
	private ObjectReferenceWithId dstSPAInterface;
	private ObjectReferenceWithId dstSPBInterface;

	/**
	 * Bean Validation constraint marking the source resource as required. It is checked only when
	 * a javax.validation validator runs on this object, not by Jackson.
	 */
	@NotNull
	private ObjectReferenceWithId srcStorageResource;
	/**
	 * These id strings are kept beside the reference objects above, and the class never fills one
	 * from another.
	 */
	private String srcResourceId;
	private String dstStorageResourceId;
	private String dstResourceId;

	/**
	 * Being an int, this field is sent as 0 when never set, because NON_NULL drops only null
	 * values.
	 */
	@NotNull
	private int maxTimeOutOfSync;

	/**
	 * Boolean wrapper, so leaving it null omits the flag from the request rather than sending
	 * false.
	 */
	private Boolean autoInitiate;

	@NotNull
	private String name;

	private List<ObjectReferenceWithId> members;

	private ObjectReferenceWithId storageResourceReplicationId;

	public ObjectReferenceWithId getRemoteSystem() {
		return remoteSystem;
	}

	public void setRemoteSystem(ObjectReferenceWithId remoteSystem) {
		this.remoteSystem = remoteSystem;
	}

	public ObjectReferenceWithId getSrcSPAInterface() {
		return srcSPAInterface;
	}

	public void setSrcSPAInterface(ObjectReferenceWithId srcSPAInterface) {
		this.srcSPAInterface = srcSPAInterface;
	}

	public ObjectReferenceWithId getSrcSPBInterface() {
		return srcSPBInterface;
	}

	public void setSrcSPBInterface(ObjectReferenceWithId srcSPBInterface) {
		this.srcSPBInterface = srcSPBInterface;
	}

	public ObjectReferenceWithId getDstSPAInterface() {
		return dstSPAInterface;
	}

	public void setDstSPAInterface(ObjectReferenceWithId dstSPAInterface) {
		this.dstSPAInterface = dstSPAInterface;
	}

	public ObjectReferenceWithId getDstSPBInterface() {
		return dstSPBInterface;
	}

	public void setDstSPBInterface(ObjectReferenceWithId dstSPBInterface) {
		this.dstSPBInterface = dstSPBInterface;
	}

	public ObjectReferenceWithId getSrcStorageResource() {
		return srcStorageResource;
	}

	public void setSrcStorageResource(ObjectReferenceWithId srcStorageResource) {
		this.srcStorageResource = srcStorageResource;
	}

	public String getDstStorageResourceId() {
		return dstStorageResourceId;
	}

	public void setDstStorageResourceId(String dstStorageResourceId) {
		this.dstStorageResourceId = dstStorageResourceId;
	}

	public String getSrcResourceId() {
		return srcResourceId;
	}

	public void setSrcResourceId(String srcResourceId) {
		this.srcResourceId = srcResourceId;
	}

	public String getDstResourceId() {
		return dstResourceId;
	}

	public void setDstResourceId(String dstResourceId) {
		this.dstResourceId = dstResourceId;
	}

	public int getMaxTimeOutOfSync() {
		return maxTimeOutOfSync;
	}

	public void setMaxTimeOutOfSync(int maxTimeOutOfSync) {
		this.maxTimeOutOfSync = maxTimeOutOfSync;
	}

	public Boolean isAutoInitiate() {
		return autoInitiate;
	}

	public void setAutoInitiate(Boolean autoInitiate) {
		this.autoInitiate = autoInitiate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ObjectReferenceWithId> getMembers() {
		return members;
	}

	/**
	 * Stores the caller's list directly. A null list is omitted from the output, while an empty
	 * list is written as an empty array.
	 */
	public void setMembers(List<ObjectReferenceWithId> members) {
		this.members = members;
	}

	public ObjectReferenceWithId getStorageResourceReplicationId() {
		return storageResourceReplicationId;
	}

	public void setStorageResourceReplicationId(ObjectReferenceWithId storageResourceReplicationId) {
		this.storageResourceReplicationId = storageResourceReplicationId;
	}

}
