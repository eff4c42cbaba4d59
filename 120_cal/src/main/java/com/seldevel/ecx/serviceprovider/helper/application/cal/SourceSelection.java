/*
 * JSON-bound description of a selectable source resource with name, type, id, links and metadata.
 * Jackson fills the private fields through @JsonProperty and ignores unknown properties at every
 * nesting level, so extra payload fields do not fail deserialization. Only rbacPath and morVal
 * have setters; the other fields change only through parsing.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SourceSelection {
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
    
    @JsonProperty
    private String id;

    @JsonProperty
    private String morVal;

    @JsonProperty
    private String rbacPath;

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String path) {
        rbacPath = path;
    }

    public String getName() {
        return name;
    }

    public String getResourceType() {
        return resourceType;
    }

    /**
     * Requires links and its datastores entry to have been present in the parsed JSON; otherwise a
     * NullPointerException results.
     */
    public String getDatastoresHRef() {
        return links.datastores.href;
    }

    /**
     * Same precondition as above, for links and its vms entry.
     */
    public String getVMsHRef() {
        return links.vms.href;
    }

    public String getMetadataPath() {
        // Metadata is optional: a missing block gives null instead of an exception.
        if (metadata != null) {
            return metadata.getPath();
        }
        return null;
    }

    public String getParentFolderId() {
        if (metadata != null) {
            return metadata.getParentFolderId();
        }
        return null;
    }

    public String getType() {
        return type;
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

    /**
     * Fields are protected so the outer class can read href directly.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Links {
        @JsonProperty
        protected Link datastores;

        @JsonProperty
        protected Link vms;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Link {
        @JsonProperty
        protected String rel;

        @JsonProperty
        protected String href;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Metadata {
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
