/*
 * Keeps five separate lookup tables of discovery metadata, for instances, database groups,
 * databases, folders and labels, each keyed by a string pk. Each kind has its own add and get pair
 * that touches only its own map, so the same pk can map to different values in different kinds. A
 * get for an unknown pk returns null.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryMetadata {
    /**
     * Plain HashMap with no synchronization, so concurrent adds from several threads need outside
     * locking.
     */
    private Map<String, Object> instanceDiscoveryMetadata = new HashMap<String, Object>();
    
    private Map<String, Object> databaseGroupDiscoveryMetadata = new HashMap<String, Object>();

    private Map<String, Object> databaseDiscoveryMetadata = new HashMap<String, Object>();

    private Map<String, Object> folderDiscoveryMetadata = new HashMap<String, Object>();

    private Map<String, Object> labelDiscoveryMetadata = new HashMap<String, Object>();
    
    public void addToInstanceMetadata(String pk, Object metadata) {
        // A null pk or value is dropped instead of stored, so a null from the getter means nothing
        // was stored for that pk. A repeated pk replaces the earlier value.
        if((pk == null) || (metadata == null)) return;
        instanceDiscoveryMetadata.put(pk, metadata);     
    }
    
    public Object getInstanceMetadata(String pk) {
        return instanceDiscoveryMetadata.get(pk);
    }
    
    public void addToDatabaseGroupMetadata(String pk, Object metadata) {
        if((pk == null) || (metadata == null)) return;
        databaseGroupDiscoveryMetadata.put(pk, metadata);     
    }
    
    public Object getDatabaseGroupMetadata(String pk) {
        return databaseGroupDiscoveryMetadata.get(pk);
    }  
    
    public void addToDatabaseMetadata(String pk, Object metadata) {
        if((pk == null) || (metadata == null)) return;
        databaseDiscoveryMetadata.put(pk, metadata);
    }
    
    public Object getDatabaseMetadata(String pk) {
        return databaseDiscoveryMetadata.get(pk);
    }
    
    public void addToFolderMetadata(String pk, Object metadata) {
        if((pk == null) || (metadata == null)) return;
        folderDiscoveryMetadata.put(pk, metadata);
    }
    
    public Object getFolderMetadata(String pk) {
        return folderDiscoveryMetadata.get(pk);
    }
    
    public void addToLabelMetadata(String pk, Object metadata) {
        if((pk == null) || (metadata == null)) return;
        labelDiscoveryMetadata.put(pk, metadata);
    }
    
    public Object getLabelMetadata(String pk) {
        return labelDiscoveryMetadata.get(pk);
    }
}
