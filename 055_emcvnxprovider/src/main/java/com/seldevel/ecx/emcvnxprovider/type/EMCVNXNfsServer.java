/*
 * Read-side view of an NFS server as Jackson parses it: its id, the NAS server that provides it,
 * its file interfaces and whether NFSv4 is on.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Only ignoreUnknown is set, so extra response keys are skipped. Unlike the request types, it
 * declares no NON_NULL rule of its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXNfsServer {
    // NFS Server identifier.
    private String id;
    // NAS server providing the NFS service.
    private ObjectReferenceWithId nasServer;
    // File interfaces of the NFS server.
    private List<ObjectReferenceWithId> fileInterfaces;
    // Enables or disables the NFSv4 server.
    private Boolean nfsv4Enabled;
    
    public String getId() {
        return this.id;
    }
    
    public void setId(final String id) {
        this.id = id;
    }
    
    public ObjectReferenceWithId getNasServer() {
        return this.nasServer;
    }
    
    public void setNasServer(final ObjectReferenceWithId nasServer) {
        this.nasServer = nasServer;
    }
    
    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object. It
     * stays null when the JSON had no fileInterfaces key.
     */
    public List<ObjectReferenceWithId> getFileInterfaces() {
        return this.fileInterfaces;
    }
    
    public void setFileInterfaces(final List<ObjectReferenceWithId> fileInterfaces) {
        this.fileInterfaces = fileInterfaces;
    }
    
    public Boolean getNfsv4Enabled() {
        return this.nfsv4Enabled;
    }
    
    public void setNfsv4Enabled(final Boolean nfsv4Enabled) {
        this.nfsv4Enabled = nfsv4Enabled;
    }
}
