// Stand-in for yavijava 6.0.05's com.vmware.vim25.VirtualDiskFlatVer2BackingInfo (Maven Central's newest yavijava, vSphere 6.0 API): keeps
// every field and accessor of the jar's class, in the yavijava data-object style (yavijava fills them by
// reflection), and adds the vSphere 6.5 member keyId that the jar lacks. Shadows the jar's class.
package com.vmware.vim25;

@SuppressWarnings("all")
public class VirtualDiskFlatVer2BackingInfo extends VirtualDeviceFileBackingInfo {
  public String diskMode;
  public Boolean split;
  public Boolean writeThrough;
  public Boolean thinProvisioned;
  public Boolean eagerlyScrub;
  public String uuid;
  public String contentId;
  public String changeId;
  public VirtualDiskFlatVer2BackingInfo parent;
  public String deltaDiskFormat;
  public Boolean digestEnabled;
  public Integer deltaGrainSize;
  public String deltaDiskFormatVariant;
  public String sharing;
  public CryptoKeyId keyId;

  public String getDiskMode() {
    return diskMode;
  }
  public void setDiskMode(String diskMode) {
    this.diskMode = diskMode;
  }
  public Boolean getSplit() {
    return split;
  }
  public void setSplit(Boolean split) {
    this.split = split;
  }
  public Boolean getWriteThrough() {
    return writeThrough;
  }
  public void setWriteThrough(Boolean writeThrough) {
    this.writeThrough = writeThrough;
  }
  public Boolean getThinProvisioned() {
    return thinProvisioned;
  }
  public void setThinProvisioned(Boolean thinProvisioned) {
    this.thinProvisioned = thinProvisioned;
  }
  public Boolean getEagerlyScrub() {
    return eagerlyScrub;
  }
  public void setEagerlyScrub(Boolean eagerlyScrub) {
    this.eagerlyScrub = eagerlyScrub;
  }
  public String getUuid() {
    return uuid;
  }
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }
  public String getContentId() {
    return contentId;
  }
  public void setContentId(String contentId) {
    this.contentId = contentId;
  }
  public String getChangeId() {
    return changeId;
  }
  public void setChangeId(String changeId) {
    this.changeId = changeId;
  }
  public VirtualDiskFlatVer2BackingInfo getParent() {
    return parent;
  }
  public void setParent(VirtualDiskFlatVer2BackingInfo parent) {
    this.parent = parent;
  }
  public String getDeltaDiskFormat() {
    return deltaDiskFormat;
  }
  public void setDeltaDiskFormat(String deltaDiskFormat) {
    this.deltaDiskFormat = deltaDiskFormat;
  }
  public Boolean getDigestEnabled() {
    return digestEnabled;
  }
  public void setDigestEnabled(Boolean digestEnabled) {
    this.digestEnabled = digestEnabled;
  }
  public Integer getDeltaGrainSize() {
    return deltaGrainSize;
  }
  public void setDeltaGrainSize(Integer deltaGrainSize) {
    this.deltaGrainSize = deltaGrainSize;
  }
  public String getDeltaDiskFormatVariant() {
    return deltaDiskFormatVariant;
  }
  public void setDeltaDiskFormatVariant(String deltaDiskFormatVariant) {
    this.deltaDiskFormatVariant = deltaDiskFormatVariant;
  }
  public String getSharing() {
    return sharing;
  }
  public void setSharing(String sharing) {
    this.sharing = sharing;
  }
  public CryptoKeyId getKeyId() {
    return keyId;
  }
  public void setKeyId(CryptoKeyId keyId) {
    this.keyId = keyId;
  }
}
