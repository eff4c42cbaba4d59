/*
 * Mutable result holder for a snapshot operation. It carries a success flag and message, the group
 * time and id as strings, the captured applications and volume maps, and a backup document with
 * string metadata. Fields stay false or null until set, and each setter stores the given reference
 * as is.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;
import java.util.Map;

public class SnapshotResult {

  /**
   * Bean-style tools see the accessor pair isIsSuccess/setIsSuccess, so the derived property name
   * is isSuccess.
   */
  private boolean isSuccess;
  private String message;
  private String snapshotGroupTime;
  private String snapshotGroupId;
  /**
   * The element type is the nested SnapshotApplication type declared in SnapshotInfo, so it is
   * shared with that class.
   */
  private List<SnapshotInfo.SnapshotApplication> applications;
  /**
   * Each volume is a loose string-to-string map, and this class fixes no keys.
   */
  private List<Map<String, String>> volumes;
  private String backupdocument;
  private Map<String, String> backupmetadata;

  /**
   * The no-arg constructor leaves every field at its default, so a result is filled only through
   * the setters.
   */
  public SnapshotResult() {}

  public boolean isIsSuccess() {
    return isSuccess;
  }

  public void setIsSuccess(boolean isSuccess) {
    this.isSuccess = isSuccess;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getSnapshotGroupTime() {
    return snapshotGroupTime;
  }

  public void setSnapshotGroupTime(String snapshotGroupTime) {
    this.snapshotGroupTime = snapshotGroupTime;
  }

  public String getSnapshotGroupId() {
    return snapshotGroupId;
  }

  public void setSnapshotGroupId(String snapshotGroupId) {
    this.snapshotGroupId = snapshotGroupId;
  }

  public List<SnapshotInfo.SnapshotApplication> getApplications() {
    return applications;
  }

  public void setApplications(List<SnapshotInfo.SnapshotApplication> applications) {
    this.applications = applications;
  }

  public List<Map<String, String>> getVolumes() {
    return volumes;
  }

  public void setVolumes(List<Map<String, String>> volumes) {
    this.volumes = volumes;
  }

  public String getBackupdocument() {
    return backupdocument;
  }

  public void setBackupdocument(String backupdocument) {
    this.backupdocument = backupdocument;
  }

  public Map<String, String> getBackupmetadata() {
    return backupmetadata;
  }

  public void setBackupmetadata(Map<String, String> backupmetadata) {
    this.backupmetadata = backupmetadata;
  }
}
