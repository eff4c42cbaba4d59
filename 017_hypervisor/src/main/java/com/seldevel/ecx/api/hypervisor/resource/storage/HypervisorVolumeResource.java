/*
 * Serializable form of one hypervisor volume: the catalog DTO's fields are unwrapped to the top
 * level of the JSON, next to a fixed resource type, an optional list of storage profile names and
 * the links inherited from the base resource.
 */
package com.seldevel.ecx.api.hypervisor.resource.storage;

import com.seldevel.ecx.api.hypervisor.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { HypervisorVolumeDTO.class, DTOProviderBaseIgnoreMixin.class })
public class HypervisorVolumeResource extends BaseResourceSupport {
  @JsonUnwrapped
  private HypervisorVolumeDTO volume;
  // Constant with no setter, so every volume resource reports volume.
  private final String resourceType = "volume";
  // Stays null unless the assembler fills it, which it does only for catalog requests that are not
  // versions.
  private List<String> storageProfiles;

  public HypervisorVolumeDTO getVolume() {
    return volume;
  }

  public void setVolume(HypervisorVolumeDTO volume) {
    this.volume = volume;
  }

  public String getResourceType() {
    return resourceType;
  }

  public List<String> getStorageProfiles() {
    return storageProfiles;
  }

  public void setStorageProfiles(List<String> storageProfiles) {
    this.storageProfiles = storageProfiles;
  }

  // Id comes from the DTO's primary key; calling this before setVolume throws a
  // NullPointerException.
  public String getId() {
    return volume.getPrimaryKey();
  }
}
