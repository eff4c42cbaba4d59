package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * Mount volume request.
 */
public class HypervisorMountVolumeRequest {

  private final String oldVolumeMountId;
  private final String scsiDiskKey;
  /**
   * Opaque payload; this class neither inspects nor copies it.
   */
  private final Object obj;

  /**
   * @param oldVolumeMountId volume mount id
   * @param scsiDiskKey scsi disk key
   * @param obj the data object
   */
  public HypervisorMountVolumeRequest(String oldVolumeMountId, String scsiDiskKey, Object obj) {
    // No argument is null-checked; each is stored as given.
    this.oldVolumeMountId = oldVolumeMountId;
    this.scsiDiskKey = scsiDiskKey;
    this.obj = obj;
  }

  /**
   * Get the old volume mount id.
   * @return a {@code String} volume mount id
   */
  public String getOldVolumeMountId() {
    return oldVolumeMountId;
  }

  /**
   * Get the scsi disk key.
   * @return a {@code String} scsi disk key
   */
  public String getScsiDiskKey() {
    return scsiDiskKey;
  }

  /**
   * Get the data object.
   * @return the data object
   */
  public Object getObject() {
    return obj;
  }

}
