/*
 * Request body for creating a remote system, serialized to JSON with null members omitted. Strings
 * are written as stored, while the two enum members are written as the Integer from each enum's
 * value() method, because Jackson serializes through the getters.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.RemoteSystemTypeEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.ReplicationCapabilityEnum;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import javax.validation.constraints.Size;

@JsonSerialize
@JsonInclude(Include.NON_NULL)
public class EMCVNXRemoteSystemCreateParam {
	
	private String name;
    private String managementAddress;
    /**
     * The 64-character limits on the user names and the 15-character limit on the passphrase apply
     * only when a Bean Validation validator runs; serialization sends longer strings unchanged.
     */
    @Size(max = 64)
    private String localUsername;
    private String localPassword;
    @Size(max = 64)
    private String remoteUsername;
    private String remotePassword;
    @Size(max = 15)
    private String passphrase;
    private RemoteSystemTypeEnum type;
    private ReplicationCapabilityEnum connectionType;

    
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getManagementAddress() {
		return managementAddress;
	}

	public void setManagementAddress(String managementAddress) {
		this.managementAddress = managementAddress;
	}
	
	public String getLocalUsername() {
		return localUsername;
	}

	public void setLocalUsername(String localUsername) {
		this.localUsername = localUsername;
	}

	public String getLocalPassword() {
		return localPassword;
	}

	public void setLocalPassword(String localPassword) {
		this.localPassword = localPassword;
	}

	public String getRemoteUsername() {
		return remoteUsername;
	}

	public void setRemoteUsername(String remoteUsername) {
		this.remoteUsername = remoteUsername;
	}

	public String getRemotePassword() {
		return remotePassword;
	}

	public void setRemotePassword(String remotePassword) {
		this.remotePassword = remotePassword;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	/**
	 * Turns the enum into its numeric value; an unset type returns null, which Include.NON_NULL
	 * then drops from the JSON instead of failing on type.value().
	 */
	public Integer getType() {
		if (type == null) {
			return null;
		}

		return type.value();
	}

	public void setType(RemoteSystemTypeEnum type) {
		this.type = type;
	}

	/**
	 * Same conversion as getType; the setter takes the enum while this getter hands out an
	 * Integer, so the two accessors do not share a type.
	 */
	public Integer getConnectionType() {
		if (connectionType == null) {
			return null;
		}

		return connectionType.value();
	}

	public void setConnectionType(ReplicationCapabilityEnum connectionType) {
		this.connectionType = connectionType;
	}
  
}
