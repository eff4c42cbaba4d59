/*
 * Collects provider description values through chained setters and turns them into a description
 * in build. Models accumulate in a list in the order added, and the builder can be reused to build
 * further descriptions.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import java.util.ArrayList;
import java.util.List;

public class StorageProviderFactoryDescriptionBuilder {

    private String type;
    private String name;
    private String vendor;
    private List<String> models = new ArrayList<>();
    private String minSupportedAPIVersion;
    private String minSupportedOSVersion;

    /**
     * With nothing set, the result has null type, name, vendor and versions and an empty model
     * array.
     */
    public static StorageProviderFactoryDescription createDefaultType(){
        return new StorageProviderFactoryDescriptionBuilder().build();
    }

    public StorageProviderFactoryDescriptionBuilder(){}

    public StorageProviderFactoryDescriptionBuilder setType(String type){
        this.type = type;
        return this;
    }

    public StorageProviderFactoryDescriptionBuilder setName(String name){
        this.name = name;
        return this;
    }

    public StorageProviderFactoryDescriptionBuilder setVendor(String vendor){
        this.vendor = vendor;
        return this;
    }

    public StorageProviderFactoryDescriptionBuilder setMinSupportedAPIVersion(String minSupportedAPIVersion){
        this.minSupportedAPIVersion = minSupportedAPIVersion;
        return this;
    }


    public StorageProviderFactoryDescriptionBuilder setMinSupportedOSVersion(String minSupportedOSVersion){
        this.minSupportedOSVersion = minSupportedOSVersion;
        return this;
    }

    /**
     * Duplicates are kept: adding "a" twice gives two entries.
     */
    public StorageProviderFactoryDescriptionBuilder addModel(String model){
        models.add(model);
        return this;
    }

    public StorageProviderFactoryDescription build(){
        // A new array is made on each call, so descriptions built earlier do not change when more
        // models are added later.
        return new StorageProviderFactoryDescription(this.type, this.name, this.vendor, this.models.toArray(new String[this.models.size()]),
                                                     this.minSupportedAPIVersion, this.minSupportedOSVersion
                                                     );
    }
}
