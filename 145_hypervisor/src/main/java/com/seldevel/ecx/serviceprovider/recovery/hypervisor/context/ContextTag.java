/*
 * Converts a Tag to and from a Jackson-serializable record, storing its category as a nested
 * ContextTagCategory. fromObject copies the name, key, description and category, and toObject
 * rebuilds the Tag through its four-argument constructor.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Tag;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextTag implements ContextObject<Tag> {
    
    @JsonProperty
    private String name;
    
    @JsonProperty
    private String key;
    
    @JsonProperty
    private String desc;
    
    @JsonProperty
    private ContextTagCategory cat;
    

    @Override
    public void fromObject(Tag tag) {
        
        name = tag.getName();
        key = tag.getKey();
        desc = tag.getDescription();
        // The category is converted through ContextUtil so it serializes as a nested
        // ContextTagCategory, and ContextUtil.getObject turns it back in toObject.
        cat = ContextUtil.getContextObject(tag.getCategory(), ContextTagCategory.class);
    }

    @Override
    public Tag toObject() {
        
        // The argument order name, key, description, category must match the Tag constructor; the
        // description is kept under the JSON property desc.
        Tag tag = new Tag(name, key, desc, ContextUtil.getObject(cat));
        return tag;
    }

}
