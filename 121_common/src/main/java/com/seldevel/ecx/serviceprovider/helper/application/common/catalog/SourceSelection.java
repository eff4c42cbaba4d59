/*
 * Binds one selectable source entry from JSON, skipping unknown properties at every level. The
 * nested Links and Link types hold datastore and VM hrefs, and Metadata holds a path and a parent
 * folder id. The outer getters flatten these nested values into single strings.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SourceSelection{
    @JsonProperty
    private String name;
    @JsonProperty
    private String resourceType;
    @JsonProperty
    private Links links;
    @JsonProperty
    private Metadata metadata;
    @JsonProperty
    private String type;
    
    
    public String getType() {
		return type;
	}

    @JsonProperty
    private String id;
    @JsonProperty
    private String morVal;
    @JsonProperty
    private String rbacPath;

	/**
	 * rbacPath and morVal have setters, so callers can overwrite them after deserialization, while
	 * the other fields stay as read.
	 */
	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

    public String getName() {
        return name;
    }

    public String getResourceType() {
        return resourceType;
    }

    /**
     * Unlike the metadata getters, this reads links and its datastores entry without a null check,
     * so it expects both to be present in the JSON.
     */
    public String getDatastoresHRef() {
        return links.datastores.href;
    }

    public String getVMsHRef() {
        return links.vms.href;
    }
    
    /**
     * Returns null when the JSON had no metadata object, instead of throwing.
     */
    public String getMetadataPath(){
    	if (metadata != null)
    		return metadata.getPath();
    	return null;
    }

    public String getParentFolderId(){
    	if (metadata != null)
    		return metadata.getParentFolderId();
    	return null;
    }

	public String getId() {
		return id;
	}
    public String getMorVal() {
		return morVal;
	}
	
	public void setMorVal(String morVal) {
		this.morVal = morVal;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class Links{
        @JsonProperty
        protected Link datastores;
        @JsonProperty
        protected Link vms;
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Link{
        @JsonProperty
        protected String rel;
        @JsonProperty
        protected String href;
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Metadata{
    	@JsonProperty
    	private String path;
    	@JsonProperty
    	private String parentFolderId;
    	
    	public String getPath() {
    		return path;
    	}
    	
    	public String getParentFolderId() {
    		return parentFolderId;
    	}
    }
    

}
