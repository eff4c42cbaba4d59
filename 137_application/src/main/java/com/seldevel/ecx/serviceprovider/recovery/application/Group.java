/*
 * Holds one database group built from a catalog entry, as a Jackson-serializable record of its
 * self link, name, id and member instance ids. The catalog constructor fills it once, and the
 * no-argument constructor lets Jackson rebuild it while ignoring unknown JSON fields.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Group {
    @JsonProperty
    private String uri;

    @JsonProperty
    private String name;

    @JsonProperty
    private String groupId;

    @JsonProperty
    private Set<String> instanceIds = new HashSet<>();

    /* Constructors */
    public Group() {
        // empty constructor for Jackson
    }

    public Group(Catalog.DatabaseGroup catalogGroup) {
        this.uri = catalogGroup.getLinks().getSelf();
        this.name = catalogGroup.getName();
        this.groupId = catalogGroup.getId();
        // Primary and secondary keys go into one set, so repeats collapse: primary "a" with
        // secondaries ["a","b"] gives {"a","b"}, and a null part is skipped.
        if (catalogGroup.getPrimaryInstancePk() != null) {
            this.instanceIds.add(catalogGroup.getPrimaryInstancePk());
        }

        if (catalogGroup.getSecondaryInstancePks() != null) {
            this.instanceIds.addAll(catalogGroup.getSecondaryInstancePks());
        }

    }

    /* Public methods */
    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Returns the live set, so changes made by a caller alter this group.
     */
    public Set<String> getInstanceIds() {
        return instanceIds;
    }

}
