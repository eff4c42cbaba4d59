package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * Mount volume result.
 */
public class HypervisorMountVolumeResult {

  private final Object obj;
  private final HypervisorScsiDisk scsiDisk;
  private final HypervisorVolume volume;
  private final String message;

  /**
   * Constructor.
   *
   * @param obj data object
   * @param scsiDisk a scsi disk
   * @param volume a volume
   */
  public HypervisorMountVolumeResult(Object obj, HypervisorScsiDisk scsiDisk, HypervisorVolume volume) {
    this.obj = obj;
    this.scsiDisk = scsiDisk;
    this.volume = volume;
    // Success results always carry a null message.
    this.message = null;
  }

  /**
   * Constructor for error result.
   *
   * @param obj data object
   * @param scsiDisk a scsi disk
   * @param message a message
   */
  public HypervisorMountVolumeResult(Object obj, HypervisorScsiDisk scsiDisk, String message) {
    this.obj = obj;
    this.scsiDisk = scsiDisk;
    // Error results always have a null volume, which is what makes isFailed return true.
    this.volume = null;
    this.message = message;
  }

  /**
   * Get the {@code HypervisorScsiDisk}.
   * @return a {@code HypervisorScsiDisk}
   */
  public HypervisorScsiDisk getScsiDisk() {
    return scsiDisk;
  }

  /**
   * Get the {@code HypervisorVolume}.
   * @return a {@code HypervisorVolume}
   */
  public HypervisorVolume getVolume() {
    return volume;
  }

  /**
   * Get the data object.
   * @return the data object
   */
  public Object getObject() {
    return obj;
  }

  /**
   * Get the message string value.  Only valid on error.
   * @return a message
   */
  public String getMessage() {
    return this.message;
  }

  /**
   * Did the mount fail?
   * @return true if failed
   */
  public boolean isFailed() {
    // Failure is judged only by the volume being null. A result built with the success constructor
    // and a null volume therefore also reports failed, with a null message.
    return volume == null;
  }
}
