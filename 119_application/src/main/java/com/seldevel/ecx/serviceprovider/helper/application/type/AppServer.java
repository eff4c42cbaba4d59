/*
 * Models an application server record that Jackson reads from and writes to JSON, along with
 * nested types for its linked resources, credential entries and operational properties. Most
 * fields bind through @JsonProperty, and every annotated type skips unknown JSON properties, so
 * extra fields in a payload do not fail deserialization. Credentials arrive either as href links
 * (Osuser, Oskey, AppUser, Certificate) or as AppCredentials entries. AppCredsWithPasswd and
 * AppCredsWithEncryptedPasswd can copy such an entry and extend it with username, password, salt
 * and iv. The password, private key and vSphere VM have no field annotation and are reached only
 * through their plain accessors.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unknown JSON properties are skipped rather than raising an error, so a payload may carry more
 * fields than this class declares.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppServer {

	@JsonProperty
	private String name;
	@JsonProperty
	private String hostAddress;
	@JsonProperty
	private String resourceType;
	@JsonProperty
	private String siteId;
	/**
	 * This is a primitive flag, so it stays false when the JSON omits it.
	 */
	@JsonProperty
	private boolean hasCredentials;
	@JsonProperty
	private String username;
	@JsonProperty
	private String type;
	@JsonProperty
	private String osType;
	@JsonProperty
	private String hostId;
	@JsonProperty
	private boolean useKeyAuthentication;
	@JsonProperty
	private Osuser osuser;
	@JsonProperty
	private Oskey oskey;
	@JsonProperty
	private Certificate certificate;
	@JsonProperty
	private List<AppCredentials> appCredentials;
	@JsonProperty
	private String id;
	@JsonProperty
	private String vsphereId;
	@JsonProperty
	private Links links;
	@JsonProperty
	private String serverType;

	private String applicationSubtype;
	@JsonProperty
	private String applicationType;
	/**
	 * This collection is held apart from the single applicationType value; both are set
	 * independently, and nothing in this class keeps them consistent.
	 */
	@JsonProperty
	private Collection<String> applicationTypes;
	@JsonProperty
	private boolean useCACertificate;
	/**
	 * This is a primitive int, so a payload without a port leaves it at 0 rather than null.
	 */
	@JsonProperty
	private int portNumber;
	/**
	 * The type here is the nested AppServer.Properties, not java.util.Properties, because the
	 * nested class shadows that simple name inside this file.
	 */
	@JsonProperty
	private Properties opProperties;

	private static final Logger logger = LoggerFactory.getLogger(AppServer.class);
	/**
	 * These three fields have no annotation and are read and written through the plain accessors
	 * below.
	 */
	private VSphereVms.VSphereVm vSphereVm;
	private String password;
	private String privateKey;

	public AppServer() {
	}

	/**
	 * Builds a partial server from three caller-supplied values; every other field keeps its
	 * default of null, false or 0.
	 */
	public AppServer(final String hostAddress, final String osType, final String applicationType) {
		this.hostAddress = hostAddress;
		this.osType = osType;
		this.applicationType = applicationType;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int port) {
		this.portNumber = port;
	}

	public String getName() {
		return name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(final String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getSiteId() {
		return siteId;
	}

	public boolean isHasCredentials() {
		return hasCredentials;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setOsType(final String osType) {
		this.osType = osType;
	}

	public String getOsType() {
		return osType;
	}

	public String getHostId() {
		return hostId;
	}

	public boolean isUseKeyAuthentication() {
		return useKeyAuthentication;
	}

	public Osuser getOsuser() {
		return osuser;
	}

	public Oskey getOskey() {
		return oskey;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}

	public boolean isUseCACertificate() {
		return useCACertificate;
	}

	public void setUseCACertificate(boolean useCACertificate) {
		this.useCACertificate = useCACertificate;
	}

	public List<AppCredentials> getAppCredentials() {
		return appCredentials;
	}

	public String getId() {
		return id;
	}

	public Links getLinks() {
		return links;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String id) {
		vsphereId = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(final String privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * Returns the self link's href, or null when links or its self link is absent. It reads the
	 * fields directly and checks both for null, so a server deserialized without links yields null
	 * where Links.getSelf would throw.
	 */
	public String getSelfHRef() {
		return (this.links == null || this.links.self == null) ? null : this.links.self.href;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public VSphereVms.VSphereVm getvSphereVm() {
		return vSphereVm;
	}

	public void setvSphereVm(VSphereVms.VSphereVm vSphereVm) {
		this.vSphereVm = vSphereVm;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public Collection<String> getApplicationTypes() {
		return applicationTypes;
	}

	public void setApplicationTypes(Collection<String> applicationTypes) {
		this.applicationTypes = applicationTypes;
	}

	public Properties getOpProperties() {
		return opProperties;
	}

	public void setOpProperties(final Properties properties) {
		this.opProperties = properties;
	}
	
	/**
	 * Holds a reference to the OS user resource as a single href link.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Osuser {

		@JsonProperty
		private String href;

		public void setHref(final String href) {
			this.href = href;
		}

		public String getHref() {
			return href;
		}
	}

	/**
	 * Holds a reference to an OS key resource: its href plus the username the key applies to.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Oskey {

		@JsonProperty
		private String username;
		@JsonProperty
		private String href;

		public String getUsername() {
			return username;
		}

		public String getHref() {
			return href;
		}

		public void setUsername(final String username) {
			this.username = username;
		}

		public void setHref(final String href) {
			this.href = href;
		}
	}
	/**
	 * Represents one application credential entry for an instance, with appuser pointing to the
	 * user resource by href. useForAllInstances is a boxed Boolean, so it is null when the JSON
	 * omits it, and isUseForAllInstances returns that null unchanged.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AppCredentials {
		@JsonProperty
		protected String instanceName;
		@JsonProperty
		protected AppUser appuser;
		@JsonProperty
		protected String credentialType;
		@JsonProperty
		protected Boolean useForAllInstances;

		public String getInstanceName() {
			return instanceName;
		}

		public AppUser getAppuser() {
			return appuser;
		}

		public String getCredentialType() {
			return credentialType;
		}

		public Boolean isUseForAllInstances() {
			return useForAllInstances;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AppCredsWithPasswd extends AppCredentials {
		@JsonProperty
		private String username;
		@JsonProperty
		private String password;	

		public  AppCredsWithPasswd() {
		}

		/**
		 * Copies only instanceName, credentialType and useForAllInstances from the given entry;
		 * appuser, username and password stay null until set. A null argument throws
		 * NullPointerException on the first field read.
		 */
		public AppCredsWithPasswd(final AppCredentials appCredentials) {
			this.instanceName = appCredentials.instanceName;
			this.credentialType = appCredentials.credentialType;
			this.useForAllInstances = appCredentials.useForAllInstances;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

	}

	/**
	 * Adds salt and iv strings next to the password; this class only stores the values and
	 * performs no encryption or decryption itself.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AppCredsWithEncryptedPasswd extends AppCredentials {
		@JsonProperty
		private String username;
		@JsonProperty
		private String password;	
		@JsonProperty
		private String salt;
		@JsonProperty
		private String iv;

		public AppCredsWithEncryptedPasswd() {
		}

		/**
		 * Makes the same partial copy as AppCredsWithPasswd: only the base identity fields are
		 * taken, and appuser, username, password, salt and iv stay null.
		 */
		public AppCredsWithEncryptedPasswd(final AppCredentials appCredentials) {
			this.instanceName = appCredentials.instanceName;
			this.credentialType = appCredentials.credentialType;
			this.useForAllInstances = appCredentials.useForAllInstances;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
		
		public String getSalt() {
			return salt;
		}

		public void setSalt(String salt) {
			this.salt = salt;
		}
		
		public String getIv() {
			return iv;
		}
		
		public void setIv(String iv) {
			this.iv = iv;
		}	
	}
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AppUser {

		@JsonProperty
		private String href;

		public String getHref() {
			return href;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Certificate {

		@JsonProperty
		private String href;

		public void setHref(final String href) {
			this.href = href;
		}

		public String getHref() {
			return href;
		}
	}

	/**
	 * Holds the server's hypermedia links; only the self and volumes entries are mapped, and any
	 * other link names are ignored.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {

		@JsonProperty
		protected Link self;
		@JsonProperty
		protected Link volumes;

		/**
		 * Reads self without a null check, so it requires the self link to be present;
		 * AppServer.getSelfHRef covers the case where it may be missing.
		 */
		public String getSelf() {
			return this.self.getHref();
		}

		/**
		 * Returns null when no volumes link was supplied, for example for a payload that carries
		 * only a self link.
		 */
		public String getVolumes() {
			return (this.volumes != null) ? this.volumes.getHref() : null;
		}
	}

	/**
	 * The rel value is bound from JSON but has no getter; only href is exposed.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {
		@JsonProperty
		protected String rel;
		@JsonProperty
		protected String href;

		public String getHref() {
			return href;
		}
	}

	public void setOsuser(Osuser osuser) {
		this.osuser = osuser;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOskey(Oskey oskey) {
		this.oskey = oskey;
	}

	/**
	 * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
	 * NullPointerException. Its name does not mirror the getter isUseKeyAuthentication.
	 */
	public void setIsUseKeyAuthentication(Boolean useKeyAuthentication) {
		this.useKeyAuthentication = useKeyAuthentication;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Prints only name, hostAddress and id, so credentials, links and properties stay out of
		// this text.
		return "AppServer [name=" + name + ", hostAddress=" + hostAddress + ", id=" + id + "]";
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class Properties {

		/**
		 * This is a primitive int, so it reads 0 when not supplied.
		 */
		private int maxConcurrency;
		private String keyType;
		private String key;
		private String keyFingerprint;
		private String defaultRegion;
		private String resourcePrefix;

		public int getMaxConcurrency() {
			return maxConcurrency;
		}

		public void setMaxConcurrency(int maxConcurrency) {
			this.maxConcurrency = maxConcurrency;
		}

		public String getKeyType() {
			return keyType;
		}

		public void setKeyType(String keyType) {
			this.keyType = keyType;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getKeyFingerprint() {
			return keyFingerprint;
		}

		public void setKeyFingerprint(String keyFingerprint) {
			this.keyFingerprint = keyFingerprint;
		}

		public String getDefaultRegion() {
			return defaultRegion;
		}

		public void setDefaultRegion(String defaultRegion) {
			this.defaultRegion = defaultRegion;
		}

		public String getResourcePrefix() {
			return resourcePrefix;
		}

		public void setResourcePrefix(String resourcePrefix) { this.resourcePrefix = resourcePrefix; }

	}

	public String getApplicationSubtype() {
		return applicationSubtype;
	}

	public void setApplicationSubtype(String applicationSubtype) {
		this.applicationSubtype = applicationSubtype;
	}
}
