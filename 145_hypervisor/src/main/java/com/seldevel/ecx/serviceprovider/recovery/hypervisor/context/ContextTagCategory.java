/*
 * Converts a TagCategory to and from a Jackson-serializable record holding its name, key,
 * description, cardinality and associable type names. fromObject copies each value unchanged and
 * toObject passes them back to the five-argument TagCategory constructor.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.TagCategory;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextTagCategory implements ContextObject<TagCategory> {

    @JsonProperty
    private String name;
    
    @JsonProperty
    private String key;
    
    @JsonProperty
    private String desc;
 
    /**
     * Kept as the string returned by getCardinality, with no parsing or range check here.
     */
    @JsonProperty
    private String cardinality;    // Number of tags it can have
 
    @JsonProperty
    private List<String> types;   // Names of types the category is limited to

    @Override
    public void fromObject(TagCategory cat) {
        
        name = cat.getName();
        key = cat.getKey();
        desc = cat.getDescription();
        cardinality = cat.getCardinality();
        // The list returned by getAssociableTypes is stored as is, without being converted or
        // filtered.
        types = cat.getAssociableTypes();
    }

    @Override
    public TagCategory toObject() {
        
        // The argument order name, key, desc, cardinality, types must match the TagCategory
        // constructor, since all but the last are strings and a swap would still compile.
        TagCategory tag = new TagCategory(name, key, desc, cardinality, types);
        return tag;
    }

}
