package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import java.util.List;

/**
 * Hypervisor tag category class
 */
public class TagCategory {
    private final String name;
    private final String key;
    private final String desc;
    /**
     * Passed unchanged to the hypervisor when TagUtil creates a missing category.
     */
    private final String cardinality;
    /**
     * The caller's list is stored without a copy, so later changes to it show through
     * getAssociableTypes().
     */
    private final List<String> types;

    /**
     * Constructs a new TagCategory object
     * @param name TagCategory name
     * @param key TagCategory primary key
     * @param desc TagCategory description
     * @param cardinality TagCategory cardinality
     * @param types TagCategory associable types
     */
    public TagCategory(String name, String key, String desc, String cardinality, List<String> types) {
        this.name = name;
        this.key = key;
        this.desc = desc;
        this.cardinality = cardinality;
        this.types = types;
    }

    /**
     * @return TagCategory name
     */
    public String getName() {
        return name;
    }

    /**
     * @return TagCategory primary key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return TagCategory description
     */
    public String getDescription() {
        return desc;
    }

    /**
     * @return TagCategory cardinality
     */
    public String getCardinality() {
        return cardinality;
    }

    /**
     * @return associable types
     */
    public List<String> getAssociableTypes() {
        return types;
    }
}
