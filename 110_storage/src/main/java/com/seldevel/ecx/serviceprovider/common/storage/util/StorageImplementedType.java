/*
 * Describes one supported storage type: a type key, name, vendor, list of models, and minimum API
 * and OS version strings. All are set by the constructor and can be changed by setters. Only the
 * model array has null handling: the setter and the getter both replace null with an empty array,
 * so getModels never returns null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

public class StorageImplementedType 
{
private String type; 
private String name; 
private String vendor; 
/**
 * May be null after construction, because the constructor stores its argument as given; getModels
 * fills it in on first read.
 */
private String models[];
/**
 * Versions are kept as plain strings and nothing here compares them.
 */
private String minSupportedAPIVersion; 
private String minSupportedOSVersion;
    
    public StorageImplementedType( String type,
                                    String name,
                                    String vendor,
                                    String[] models, 
                                    String minSupportedAPIVersion,
                                    String minSupportedOSVersion)
        {
            this.type=type; 
            this.name=name;
            this.vendor=vendor; 
            this.models=models; 
            this.minSupportedAPIVersion=minSupportedAPIVersion; 
            this.minSupportedOSVersion=minSupportedOSVersion; 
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
         * The stored array itself is returned, not a copy, so changes a caller makes to it show
         * through this object.
         */
        public String[] getModels() {
            // The field itself is replaced, so later calls return the same empty array instance.
            if(null == models){
              models = new String[0];
            }
            return models;
        }
        public void setModels(String[] models) {
            
            if(null == models){
              this.models = new String[0];
            }
            else{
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
