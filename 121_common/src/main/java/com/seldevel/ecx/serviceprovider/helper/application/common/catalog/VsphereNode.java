/*
 * Binds a node record holding connection settings (host address, port, SSL flag, user name and
 * password), identifiers, a site id, an rbac path, application credentials and a link to the
 * node's vsphere resource. Unknown JSON properties are skipped on the node and on every nested
 * type. Only username, password and rbacPath have setters, so callers can replace just those after
 * the record is read.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * It represents the VSphere node on the REST service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsphereNode {
    
    @JsonProperty
    private String id;
    @JsonProperty
    private String name;
    @JsonProperty
    private String hostAddress;
    @JsonProperty
    private String username;
    @JsonProperty
    private String password;
    /**
     * Primitive, so a JSON record without sslConnection reads as false rather than null.
     */
    @JsonProperty
    private boolean sslConnection;
    /**
     * A missing portNumber binds as 0, and callers cannot tell that apart from an explicit 0.
     */
    @JsonProperty
    private int portNumber;
    @JsonProperty
    private String uniqueId;
    @JsonProperty
    private String siteId;
    @JsonProperty
    private String rbacPath;
    @JsonProperty
    private AppCredentials appCredentials;
    /**
     * Package-private with no getter, this is read through getVsphereURI.
     */
    @JsonProperty
    Links links;
    
    

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
    static class Links {
        @JsonProperty
        Link vsphere;
        
        @JsonIgnoreProperties(ignoreUnknown = true)
        static class Link {
            @JsonProperty
            String rel;
            @JsonProperty
            String href;
        }
    }

	/**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the hostAddress
     */
    public String getHostAddress() {
        return hostAddress;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }
    
    /**
     * @param username
     */
    public void setUsername(String username) {
        this.username = username;
    }
    
    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password
     */
    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * @return the use ssl connection flag
     */
    public boolean getSslConnection() {
        return sslConnection;
    }

    /**
     * @return the port number
     */
    public int getPortNumber() {
        return portNumber;
    }

    /**
     * @return the href of the vsphere link, or null if there is none
     */
    public String getVsphereURI() {
        // Both levels are checked because either the links object or its vsphere entry may be
        // absent from the JSON.
        if(links == null || links.vsphere == null) {
            return null;
        }

        return links.vsphere.href;
    }
    
    public String getUniqueId() {
		return uniqueId;
	}

	public String getSiteId() {
		return siteId;
	}
	
	public AppCredentials getAppCredentials() {
		return appCredentials;
	}

	/**
	 * Holds a flag for reusing the vsphere credentials and a list of user entries, each with a
	 * credential type and an href.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AppCredentials{
		/**
		 * A primitive boolean, so it is false whenever it was never set.
		 */
		private boolean useVsphereCredentials;
		/**
		 * Null, not empty, when it was never set, so callers iterating it must check for null
		 * first.
		 */
		private List<User> user;
		
		public boolean isUseVsphereCredentials() {
			return useVsphereCredentials;
		}
		
		public List<User> getUser() {
			return user;
		}
	}
	
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class User{
		private String credentialType;
		private String href;
		
		public String getCredentialType() {
			return credentialType;
		}
		
		public String getHref() {
			return href;
		}
		
	}
    
}
