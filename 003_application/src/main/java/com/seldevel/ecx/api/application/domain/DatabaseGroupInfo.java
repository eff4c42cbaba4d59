/*
 * Data carrier for a database group built on DTOProviderBase. It holds primary and secondary
 * instance keys, peer host names and addresses, the server type, VM details, server ids, a vSphere
 * id and an optional listener. The setters setEntityId, setPk and setObjType write through to the
 * base class's id, primary key and object type. The nested DbGroupListener does the same and also
 * maps parentPk.
 */
package com.seldevel.ecx.api.application.domain;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;
import java.util.Map;

public class DatabaseGroupInfo extends DTOProviderBase {

	/**
	 * Package-private and null until set, meaning the group has no listener.
	 */
	DbGroupListener dbListener = null;

	private String  primaryInstancePk;
	/**
	 * Collection and array accessors hand out and store the same instances without copying, so
	 * changes a caller makes show through here.
	 */
	private List<String>  secondaryInstancePks;
	private List<String> peerhostnames;
	private Map<String,List<String>> peerAddresses;
	private String servertype;
	private VmInfo[] vmInfos;
	private String[] serverids;
	private String vsphereId;

	public void setEntityId(Long entityId) {
		setId(entityId);
	}

	public void setPk(String pk) {
		setPrimaryKey(pk);
	}
	public void setObjType(String objType){
		setObjectType(objType);
	}

	public List<String> getPeerhostnames() {
		return  peerhostnames;
	}

	public void setPeerhostnames(List<String> peerhostnames) {
		this.peerhostnames = peerhostnames;
	}
	public String getPrimaryInstancePk() {
		return primaryInstancePk;
	}
	public void setPrimaryInstancePk(String primaryInstancePk) {
		this.primaryInstancePk = primaryInstancePk;
	}
	public Map<String,List<String>> getPeerAddresses() {
		return peerAddresses;
	}
	public void setPeerAddresses(Map<String,List<String>> peerAddresses) {
		this.peerAddresses = peerAddresses;
	}
	public String getServertype() {
		return servertype;
	}
	public void setServertype(String servertype) {
		this.servertype = servertype;
	}

	/**
	 * @return the vmInfos
	 */
	public VmInfo[] getVmInfos() {
		return vmInfos;
	}
	/**
	 * @param vmInfos the vmInfos to set
	 */
	public void setVmInfos(VmInfo[] vmInfos) {
		this.vmInfos = vmInfos;
	}
	public String[] getServerids() {
		return serverids;
	}
	public void setServerids(String[] serverids) {
		this.serverids = serverids;
	}
	public DbGroupListener getDbListener() {
		return dbListener;
	}
	public void setDbListener(DbGroupListener dbListener) {
		this.dbListener = dbListener;
	}

	public List<String> getSecondaryInstancePks() {
		return secondaryInstancePks;
	}

	public void setSecondaryInstancePks(List<String> secondaryInstancePks) {
		this.secondaryInstancePks = secondaryInstancePks;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String id) {
		this.vsphereId=id;
	}

	/**
	 * Listener record, itself a DTOProviderBase, carrying a DNS name and IP address, both null by
	 * default.
	 */
	public static class DbGroupListener extends DTOProviderBase{
		String listenerDnsName = null ;
		String ipAddress = null;
		
		public String getListenerDnsName() {
			return listenerDnsName;
		}
		public void setListenerDnsName(String listenerDnsName) {
			this.listenerDnsName = listenerDnsName;
		}
		public String getIpAddress() {
			return ipAddress;
		}
		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}
		

		public void setEntityId(Long entityId) {
			setId(entityId);
		}

		public void setPk(String pk) {
			setPrimaryKey(pk);
		}
		public void setObjType(String objType){
			setObjectType(objType);
		}
		/**
		 * Links the listener to its owning record through the base class's parent primary key.
		 */
		public void setParentPk(String parentPk){
			setParentPrimaryKey(parentPk);
		}
		
		
	}
	
}
