/*
 * Describes a storage provider factory by type, name, vendor, models and minimum supported
 * versions, and answers whether a given type string matches its type, either ignoring case or
 * exactly. Values come from the constructor and can be replaced by setters.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

public class StorageProviderFactoryDescription {
    private String type;
    private String name;
    private String vendor;
    private String[] models;
    private String minSupportedAPIVersion;
    private String minSupportedOSVersion;

    public StorageProviderFactoryDescription(String type, String name, String vendor, String[] models, String minSupportedAPIVersion, String minSupportedOSVersion) {
        this.type = type;
        this.name = name;
        this.vendor = vendor;
        // The array is kept as passed, so later changes to the caller's array show through here.
        this.models = models;
        this.minSupportedAPIVersion = minSupportedAPIVersion;
        this.minSupportedOSVersion = minSupportedOSVersion;
    }

    /**
     * Ignores case, so a description of type "netapp" matches "NetApp"; the exact-case variant
     * below would not.
     */
    public boolean matchesStorageType(String type){
        return this.type.equalsIgnoreCase(type);
    }

    public boolean matchesStorageTypeExactCase(String type){
        return this.type.equals(type);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * A null models field is replaced by an empty array on read and the replacement is kept, so
     * this never returns null.
     */
    public String[] getModels() {
        if(models == null){
            models = new String[0];
        }
        return models;
    }

    public void setModels(String[] models) {
        // Null is stored as an empty array, keeping the same non-null rule as the getter.
        if(models == null){
            this.models = new String[0];
        }else{
            this.models = models;
        }
    }

    public String getMinSupportedAPIVersion() {
        return minSupportedAPIVersion;
    }

    public void setMinSupportedAPIVersion(String minSupportedAPIVersion) {
        this.minSupportedAPIVersion = minSupportedAPIVersion;
    }

    public String getMinSupportedOSVersion() {
        return minSupportedOSVersion;
    }

    public void setMinSupportedOSVersion(String minSupportedOSVersion) {
        this.minSupportedOSVersion = minSupportedOSVersion;
    }
}
