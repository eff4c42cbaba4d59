/*
 * Jackson-mapped view of a CIFS server as it is read from and written to JSON. It links to its NAS
 * server and file interfaces through id references, and it holds protocol versions, naming,
 * domain, workgroup and capability flags. Setters store the given values directly, and lists are
 * kept by reference, so later changes a caller makes to a passed list show through the getter.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * With NON_NULL, any field left null is dropped from the output. With ignoreUnknown, extra
 * properties in the input are skipped instead of failing the read.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class EMCVNXCifsServer {
	
	private String id;
	
	 /**
	  * Holds only a reference object, not the full NAS server.
	  */
	 private ObjectReferenceWithId nasServer;    
	 
	 private EMCVNXHealth health;   
	 
	 /**
	  * Read as a JSON array of strings; an absent key leaves this null, not an empty list.
	  */
	 private List<String> smbProtocolVersions;   
	 
	 private List<ObjectReferenceWithId> fileInterfaces; 
	 
	 /**
	  * Boxed, so null (not reported) stays distinct from false, and it is omitted on output.
	  */
	 private Boolean smbcaSupported;
	 
	 private String name;
	 
	 private String netbiosName;
	 
	 private String domain;
	 
	 private String organizationalUnit;
	 
	 private String workgroup;
	 
	 private Boolean smbMultiChannelSupported;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ObjectReferenceWithId getNasServer() {
		return nasServer;
	}

	public void setNasServer(ObjectReferenceWithId nasServer) {
		this.nasServer = nasServer;
	}

	public EMCVNXHealth getHealth() {
		return health;
	}

	public void setHealth(EMCVNXHealth health) {
		this.health = health;
	}

	public List<String> getSmbProtocolVersions() {
		return smbProtocolVersions;
	}

	public void setSmbProtocolVersions(List<String> smbProtocolVersions) {
		this.smbProtocolVersions = smbProtocolVersions;
	}

	/**
	 * Alias setter for the singular "fileInterface" property; stores into <code>fileInterfaces</code>.
	 */
	public void setFileInterface(List<ObjectReferenceWithId> fileInterface) {
		// Both the "fileInterface" and "fileInterfaces" keys write the same field. If both appear
		// in one input, the one read later wins. Only "fileInterfaces" is written back, because
		// there is no matching singular getter.
		this.fileInterfaces = fileInterface;
	}

	public List<ObjectReferenceWithId> getFileInterfaces() {
		return fileInterfaces;
	}

	public void setFileInterfaces(List<ObjectReferenceWithId> fileInterfaces) {
		this.fileInterfaces = fileInterfaces;
	}

	public Boolean getSmbcaSupported() {
		return smbcaSupported;
	}

	public void setSmbcaSupported(Boolean smbcaSupported) {
		this.smbcaSupported = smbcaSupported;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNetbiosName() {
		return netbiosName;
	}

	public void setNetbiosName(String netbiosName) {
		this.netbiosName = netbiosName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getOrganizationalUnit() {
		return organizationalUnit;
	}

	public void setOrganizationalUnit(String organizationalUnit) {
		this.organizationalUnit = organizationalUnit;
	}

	public String getWorkgroup() {
		return workgroup;
	}

	public void setWorkgroup(String workgroup) {
		this.workgroup = workgroup;
	}

	public Boolean getSmbMultiChannelSupported() {
		return smbMultiChannelSupported;
	}

	public void setSmbMultiChannelSupported(Boolean smbMultiChannelSupported) {
		this.smbMultiChannelSupported = smbMultiChannelSupported;
	}

}
