/*
 * Binds a hypervisor management server record from JSON: id, name, address, port, SSL flag, unique
 * and site ids, RBAC path, type, a user link and nested operational properties. The nested types
 * mirror the JSON shape, and unknown keys are skipped at every level. Properties carries a
 * snapshot concurrency and optional VE server info, which exposes the href of an OS user link.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HypervisorMgmtServer {

	@JsonProperty
	private String id;

	@JsonProperty
	private String name;

	@JsonProperty
	private String hostAddress;

	@JsonProperty
	private User user;

	/**
	 * Primitive fields: an absent sslConnection reads as false and an absent portNumber as 0.
	 */
	@JsonProperty
	private boolean sslConnection;

	@JsonProperty
	private int portNumber;

	@JsonProperty
	private String uniqueId;

	@JsonProperty
	private String siteId;

	@JsonProperty
	private String rbacPath;
	
	@JsonProperty
	private String type;
	
	@JsonProperty
	private Properties opProperties;
	
	/**
	 * Package-private with no accessor, so only code in this package can read the bound vsphere
	 * link.
	 */
	@JsonProperty
	Links links;
	
    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }
    
    

	/**
	 * Holds only a vsphere link; Link's rel and href are package-private fields with no getters,
	 * read directly as getOsUserHref does.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	static class Links {
		@JsonProperty
		Link vsphere;

		@JsonIgnoreProperties(ignoreUnknown=true)
		static class Link {
			@JsonProperty
			String rel;
			@JsonProperty
			String href;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Properties {
		
		/**
		 * Defaults to 1 and keeps that value when the JSON omits the key.
		 */
		private int snapshotConcurrency = 1;
		private VeServerInfo veServerInfo;

		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class VeServerInfo {
			
			@JsonProperty
			private String name;
			
			@JsonProperty
			private String hostAddress;
			
			@JsonProperty
			private String osType;

			/**
			 * Reuses Links.Link, so only rel and href are bound from the osuser object.
			 */
			@JsonProperty
			private Links.Link osuser;

			public String getOsType() {
				return osType;
			}
			public void setOsType(String ostype) {
				this.osType = ostype;
			}

			/**
			 * Returns null when osuser is absent; otherwise returns its href, which is itself null
			 * if the link had no href.
			 */
			public String getOsUserHref() {
				if (osuser != null) {
					return osuser.href;
				}
				return null;
			}
			
			public String getName() {
				return name;
			}
			
			public String getHostAddress() {
				return hostAddress;
			}
		}
		
		public int getSnapshotConcurrency() {
			return snapshotConcurrency;
		}
		public void setSnapshotConcurrency(int snapshotConcurrency) {
			this.snapshotConcurrency = snapshotConcurrency;
		}
		public VeServerInfo getVeServerInfo() {
			return veServerInfo;
		}
		public void setVeServerInfo(VeServerInfo veServerInfo) {
			this.veServerInfo = veServerInfo;
		}
	}
	
	/**
	 * The user is held only as a link href, not as name or password fields.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class User {

		@JsonProperty
		private String href;

		public String getHref() {
			return href;
		}

		public void setHref(String href) {
			this.href = href;
		}
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public boolean getSslConnection() {
		return sslConnection;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getSiteId() {
		return siteId;
	}

	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	public Properties getOpProperties() {
		return opProperties;
	}
	public void setOpProperties(Properties opProperties) {
		this.opProperties = opProperties;
	}

	
}
