/*
 * Mutable bean describing one copy of a backup version: identity, session, times, storage profile,
 * site, recovery point, primary flag, protection details and mappings.
 * VersionCopyResourceAssembler reads it to build REST resources, taking policy name and copy time
 * for the resource name, the download path and first mapping to decide on a download link, and
 * versionSessionId for composite version ids. No field is validated.
 */
package com.seldevel.ecx.api.application.versioncopy;

import java.util.List;

public class VersionCopy {
  private String id;
  private String name;
  private String sessionId;
  /**
   * Boxed, so it can be null when unset, unlike the primitive copy time inside ProtectionInfo,
   * which defaults to 0.
   */
  private Long copyTime;
  private Long storageProfileId;
  private String storageProfileName;
  private String siteId;
  private String recoveryPoint;
  /**
   * Primitive, so it reads false until set.
   */
  private boolean primary;
  private ProtectionInfo protectionInfo;
  /**
   * Joined as objType.objId.versionSessionId by the assembler when an object type is given; a null
   * value prints as the text null.
   */
  private Long versionSessionId;
  /**
   * The assembler casts the first element to ApplicationVersionCopy.CopyInfo when deciding on a
   * download link, so another type in that position fails the cast.
   */
  private List<Object> mappings;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public Long getCopyTime() {
    return copyTime;
  }

  public void setCopyTime(Long copyTime) {
    this.copyTime = copyTime;
  }

  public Long getStorageProfileId() {
    return storageProfileId;
  }

  public void setStorageProfileId(Long storageProfileId) {
    this.storageProfileId = storageProfileId;
  }

  public String getStorageProfileName() {
    return storageProfileName;
  }

  public void setStorageProfileName(String storageProfileName) {
    this.storageProfileName = storageProfileName;
  }

  public String getSiteId() {
    return siteId;
  }

  public void setSiteId(String siteId) {
    this.siteId = siteId;
  }

  public String getRecoveryPoint() {
    return recoveryPoint;
  }

  public void setRecoveryPoint(String recoveryPoint) {
    this.recoveryPoint = recoveryPoint;
  }

  public boolean isPrimary() {
    return primary;
  }

  public void setPrimary(boolean primary) {
    this.primary = primary;
  }

  public ProtectionInfo getProtectionInfo() {
    return protectionInfo;
  }

  public void setProtectionInfo(ProtectionInfo protectionInfo) {
    this.protectionInfo = protectionInfo;
  }

  public Long getVersionSessionId() {
    return versionSessionId;
  }

  public void setVersionSessionId(Long versionSessionId) {
    this.versionSessionId = versionSessionId;
  }

  public List<Object> getMappings() {
    return mappings;
  }

  public void setMappings(List<Object> mappings) {
    this.mappings = mappings;
  }

  /**
   * Prints only the label and the mappings list with no separator, e.g. Version Copy:Mappings:null
   * when mappings is unset.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Version Copy:");
    sb.append("Mappings:" + mappings);
    return sb.toString();
  }

  /**
   * Protection details of the copy; the assembler reads policyName, copyTime and downloadFilePath
   * from it.
   */
  public static class ProtectionInfo {
    private String policyName;
    private String subPolicyName;
    private String subPolicyType;
    private com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.OffloadInfo offloadInfo;
    private Long protectionTime;
    /**
     * Reads 0 when never set, so the assembler builds names such as daily.0 in that case.
     */
    private long copyTime;
    private String protectionMethod;
    /**
     * A non-null value is the first condition for the assembler to try building a download link.
     */
    private String downloadFilePath;

    public String getPolicyName() {
      return policyName;
    }

    public void setPolicyName(String policyName) {
      this.policyName = policyName;
    }

    public String getSubPolicyName() {
      return subPolicyName;
    }

    public void setSubPolicyName(String subPolicyName) {
      this.subPolicyName = subPolicyName;
    }

    public String getSubPolicyType() {
      return subPolicyType;
    }

    public void setSubPolicyType(String subPolicyType) {
      this.subPolicyType = subPolicyType;
    }

    public com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.OffloadInfo getOffloadInfo() {
      return offloadInfo;
    }

    public void setOffloadInfo(com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.OffloadInfo offloadInfo) {
      this.offloadInfo = offloadInfo;
    }

    public Long getProtectionTime() {
      return protectionTime;
    }

    public void setProtectionTime(Long protectionTime) {
      this.protectionTime = protectionTime;
    }

    public long getCopyTime() {
      return copyTime;
    }

    public void setCopyTime(long copyTime) {
      this.copyTime = copyTime;
    }

    public String getProtectionMethod() {
      return protectionMethod;
    }

    public void setProtectionMethod(String protectionMethod) {
      this.protectionMethod = protectionMethod;
    }

    public String getDownloadFilePath() {
      return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
      this.downloadFilePath = downloadFilePath;
    }
  }
}
