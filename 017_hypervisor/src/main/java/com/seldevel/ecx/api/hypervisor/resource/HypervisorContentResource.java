/*
 * Response resource for one hypervisor catalog object. The wrapped DTO's properties are unwrapped
 * into the top level of the JSON, and @ECMixIn names HypervisorObjectDTO together with the ignore
 * mix-in whose getters are suppressed. extData entries are emitted as extra top-level properties.
 * HypervisorContentResourceAssembler fills the resource through the package-private setters.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;
import java.util.Map;

@ECMixIn(classes = { HypervisorObjectDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorContentResource extends BaseResourceSupport {
    @JsonUnwrapped
    private HypervisorObjectDTO content;

    @ECJsonIgnoreNullValue
    private Map<String, Object> extData;

    private String resourceType;
    private List<String> storageProfiles;
    private List<String> childStorageProfiles;

    private String metadataPath;

    public HypervisorObjectDTO getContent() {
        return content;
    }

    void setContent(HypervisorObjectDTO content) {
        this.content = content;
    }

    // Each map entry becomes a top-level JSON property; the assembler stores the VM configuration
    // under the key config, so VM resources gain a config property.
    @JsonAnyGetter
    public Map<String, Object> getExtData() {
        return extData;
    }

    public void setExtData(Map<String, Object> extData) {
        this.extData = extData;
    }

    public String getResourceType() {
        return resourceType;
    }

    void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public List<String> getStorageProfiles() {
        return storageProfiles;
    }

    void setStorageProfiles(List<String> storageProfiles) {
        this.storageProfiles = storageProfiles;
    }

    public List<String> getChildStorageProfiles() {
        return childStorageProfiles;
    }

    public void setChildStorageProfiles(List<String> childStorageProfiles) {
        this.childStorageProfiles = childStorageProfiles;
    }

    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    // Exposes the DTO's primary key as the id, so content must be set before this is called or it
    // throws NullPointerException.
    public String getId() {
        return content.getPrimaryKey();
    }
}
