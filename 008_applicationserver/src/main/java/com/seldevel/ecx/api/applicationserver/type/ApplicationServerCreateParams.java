package com.seldevel.ecx.api.applicationserver.type;

import com.syncsort.dp.xsb.commons.type.KeyWithHref;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.commons.utility.AbstractCreateParams;

import java.util.List;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 * Request body for registering an application server. The annotations only take effect when the
 * object is run through Bean Validation. The setters themselves accept any value.
 */
public class ApplicationServerCreateParams extends AbstractCreateParams {

	/** Display name. */
	private String name;

	/** host address */
	@Size(min = 1)
	private String hostAddress;

	/** The port number on the target server. */
	@Max(65535)
	@Min(0)
	private int portNumber;

	/** An optional comment associated with the application server. */
	@Size(max = 256)
	private String comment;

	/** The ID of the site to which this application server belongs. */
	private String siteId;

	/**
	 * A flag indicating whether this agent is eligible for catalog operations.
	 */
	private Boolean catalogEligible;

	/** The type of hardware server */
	private String serverType;

	/**
	 * The ID of the VSPHERE host configuration of this application
	 * server
	 */
	private String vsphereId;

	/**
	 * The application type.
	 */
	private String applicationType;

	/**
	 * The operating system type on which the agent is
	 * installed on
	 */
	private String osType;
	
	/**
	 * Boolean rather than boolean, so null means the flag was not sent at all.
	 */
	private Boolean useKeyAuthentication;
		
	private KeyWithHref oskey;
	
	private ObjWithHref osuser;
	
	/**
	 * Null when no credentials are sent. Each entry is one ApplicationCredentialCreateParams.
	 */
	private List<ApplicationCredentialCreateParams> appCredentials;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	/**
	 * The range 0 to 65535 is only enforced by validation. An unset port stays 0, which that range
	 * accepts.
	 */
	public void setPortNumber(int port) {
		this.portNumber = port;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public Boolean getCatalogEligible() {
		return catalogEligible;
	}

	public void setCatalogEligible(Boolean catalogEligible) {
		this.catalogEligible = catalogEligible;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}
	
	public Boolean getUseKeyAuthentication() {
		return useKeyAuthentication;
	}

	public void setUseKeyAuthentication(Boolean useKeyAuthentication) {
		this.useKeyAuthentication = useKeyAuthentication;
	}

	public KeyWithHref getOskey() {
		return oskey;
	}

	public void setOskey(KeyWithHref oskey) {
		this.oskey = oskey;
	}

	public ObjWithHref getOsuser() {
		return osuser;
	}

	public void setOsuser(ObjWithHref osuser) {
		this.osuser = osuser;
	}

	public List<ApplicationCredentialCreateParams> getAppCredentials() {
		return appCredentials;
	}

	public void setAppCredentials(
			List<ApplicationCredentialCreateParams> appCredentials) {
		this.appCredentials = appCredentials;
	}	
}
