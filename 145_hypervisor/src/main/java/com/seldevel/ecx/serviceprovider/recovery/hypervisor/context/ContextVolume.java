/*
 * Serializable copy of a Volume's name, type and storage identifiers. fromObject reads them
 * through getters, and toObject passes them back through the Volume constructor. No constructor is
 * declared, so the implicit no-argument one serves deserialization.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVolume implements ContextObject<Volume>
{
    @JsonProperty private String name;
    @JsonProperty private Volume.Type type;
    @JsonProperty private String storageId;
    @JsonProperty private String storageServerId;
    @JsonProperty private String storageType;
    @JsonProperty private String storageVolumeId;
    @JsonProperty private String storageVolumeType;
    @JsonProperty private String pk;
    @JsonProperty private String targetStorageServerId;
    
    @Override
    public void fromObject(Volume volume)
    {
        name = volume.getName();
        type = volume.getType();
        storageId = volume.getStorageId();
        storageServerId = volume.getStorageServerId();
        storageType = volume.getStorageType();
        storageVolumeId = volume.getStorageVolumeId();
        storageVolumeType = volume.getStorageVolumeType();
        pk = volume.getPk();
        targetStorageServerId = volume.getTargetStorageServerId();
    }

    @Override
    public Volume toObject()
    {
        // The argument order differs from the field order: storageType comes before storageId and
        // storageServerId, and storageVolumeType comes before storageVolumeId. Because these are
        // mostly Strings, a wrong order still compiles but swaps values, so the order must keep
        // matching Volume's constructor.
        Volume volume = new Volume(name, type, storageType, storageId, storageServerId, storageVolumeType, 
                storageVolumeId, pk, targetStorageServerId);
        return volume;
    }
}
