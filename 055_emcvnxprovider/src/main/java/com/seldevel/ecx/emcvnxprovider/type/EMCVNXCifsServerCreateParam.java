/*
 * Jackson-serialized request body for creating a CIFS server. It names the NAS server and its
 * interfaces by id reference and carries NetBIOS and display names, domain-join details and local
 * workgroup details. Because of NON_NULL, only the fields a caller has set appear in the JSON, so
 * callers fill in just the fields they need.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * Unlike the other mapped classes here, it has no ignoreUnknown setting, so reading JSON with
 * extra keys follows the mapper's default handling.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EMCVNXCifsServerCreateParam {
	
	private ObjectReferenceWithId nasServer;    
	
	private String netbiosName;
	 
	 private String name;
	 
	 private String domain;
	 
	 private String organizationalUnit;
	 
	 /**
	  * domainUsername and domainPassword are plain Strings; when they are set, they are written
	  * into the JSON along with the other fields.
	  */
	 private String domainUsername;
	 
	 private String domainPassword;
	 
	 /**
	  * Boxed, so leaving it null omits the key entirely instead of sending false.
	  */
	 private Boolean reuseComputerAccount;
	 
	 private String workgroup;
	 
	 /**
	  * Written into the output whenever it is non-null, like every other field.
	  */
	 private String localAdminPassword;
	 
	 /**
	  * Stored by reference; a null list drops the key, while an empty list is written as an empty
	  * array.
	  */
	 private List<ObjectReferenceWithId> interfaces;

	public ObjectReferenceWithId getNasServer() {
		return nasServer;
	}

	public void setNasServer(ObjectReferenceWithId nasServer) {
		this.nasServer = nasServer;
	}

	public String getNetbiosName() {
		return netbiosName;
	}

	public void setNetbiosName(String netbiosName) {
		this.netbiosName = netbiosName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getDomainUsername() {
		return domainUsername;
	}

	public void setDomainUsername(String domainUsername) {
		this.domainUsername = domainUsername;
	}

	public String getDomainPassword() {
		return domainPassword;
	}

	public void setDomainPassword(String domainPassword) {
		this.domainPassword = domainPassword;
	}

	public Boolean getReuseComputerAccount() {
		return reuseComputerAccount;
	}

	public void setReuseComputerAccount(Boolean reuseComputerAccount) {
		this.reuseComputerAccount = reuseComputerAccount;
	}

	public String getWorkgroup() {
		return workgroup;
	}

	public void setWorkgroup(String workgroup) {
		this.workgroup = workgroup;
	}

	public String getLocalAdminPassword() {
		return localAdminPassword;
	}

	public void setLocalAdminPassword(String localAdminPassword) {
		this.localAdminPassword = localAdminPassword;
	}

	public List<ObjectReferenceWithId> getInterfaces() {
		return interfaces;
	}

	public void setInterfaces(List<ObjectReferenceWithId> interfaces) {
		this.interfaces = interfaces;
	}

}
