/*
 * Builds the catalog record for a hypervisor tag category: HypervisorCatalogUtil fills the shared
 * fields, and the description, cardinality and associable types are copied from the source
 * category. The record declares tags as its only content, both through hasContents and through the
 * child-type set it returns.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class HypervisorTagCategoryDTO extends HypervisorObjectDTO {
    private String description;

    private String cardinality;

    private List<String> associableTypes;

    public static HypervisorTagCategoryDTO from(HypervisorTagCategory category, HypervisorCommon hypervisor, HypervisorManagementServer server) {
        HypervisorTagCategoryDTO catalogCategory = new HypervisorTagCategoryDTO();
        HypervisorCatalogUtil.setCommonProperties(category, catalogCategory, hypervisor, server);

        catalogCategory.setDescription(category.getDescription());
        catalogCategory.setCardinality(category.getCardinality());
        // The setter keeps the list it is given instead of copying it, so the record shares the
        // list that getAssociableTypes returned.
        catalogCategory.setAssociableTypes(category.getAssociableTypes());

        return catalogCategory;
    }

    /**
     * Builds the record with the three-argument from, then adds paths computed from the category
     * itself and returns the record that addPaths hands back.
     */
    public static HypervisorTagCategoryDTO from(HypervisorTagCategory category, HypervisorCommon hypervisor, HypervisorManagementServer server,
            HypervisorPathBuilder pathBuilder) {
        return HypervisorCatalogUtil.addPaths(category, from(category, hypervisor, server), pathBuilder);
    }

    /**
     * True only for TAG. The type must not be null, since a switch on a null enum throws
     * NullPointerException.
     */
    public boolean hasContents(ContentType type) {
        switch (type) {
            case TAG:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns a new mutable one-element set holding "TAG" on every call, so a caller may change it
     * without affecting later results.
     */
    public Collection<String> getTagContentChildTypes() {
        return new HashSet<>(Arrays.asList(ContentType.TAG.name()));
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCardinality() {
        return cardinality;
    }

    public void setCardinality(String cardinality) {
        this.cardinality = cardinality;
    }

    public List<String> getAssociableTypes() {
        return associableTypes;
    }

    public void setAssociableTypes(List<String> associableTypes) {
        this.associableTypes = associableTypes;
    }
}
