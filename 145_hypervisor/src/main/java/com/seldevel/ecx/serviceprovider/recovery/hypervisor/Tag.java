package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

/**
 * Hypervisor tag class
 */
public class Tag {
    /**
     * All fields are final and set once in the constructor; values, including null, are kept as
     * given. TagUtil matches a tag by key on the source server and by name everywhere.
     */
    private final String name;
    private final String key;
    private final String desc;
    private final TagCategory cat;

    /**
     * Constructs a new Tag object
     * @param name Tag name
     * @param key Tag primary key
     * @param desc Tag description
     * @param cat Tag category the tag is associated with
     */
    public Tag(String name, String key, String desc, TagCategory cat) {
        this.name = name;
        this.key = key;
        this.desc = desc;
        this.cat = cat;
    }

    /**
     * @return Tag name
     */
    public String getName() {
        return name;
    }

    /**
     * @return Tag primary key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return Tag description
     */
    public String getDescription() {
        return desc;
    }

    /**
     * @return Tag category the tag is associated with
     */
    public TagCategory getCategory() {
        return cat;
    }
}
