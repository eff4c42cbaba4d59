// Stand-in for yavijava 6.0.05's com.vmware.vim25.FileInfo (Maven Central's newest yavijava, vSphere 6.0 API): keeps
// every field and accessor of the jar's class, in the yavijava data-object style (yavijava fills them by
// reflection), and adds the vSphere 6.5 member friendlyName that the jar lacks. Shadows the jar's class.
package com.vmware.vim25;

@SuppressWarnings("all")
public class FileInfo extends DynamicData {
  public String path;
  public Long fileSize;
  public java.util.Calendar modification;
  public String owner;
  public String friendlyName;

  public String getPath() {
    return path;
  }
  public Long getFileSize() {
    return fileSize;
  }
  public java.util.Calendar getModification() {
    return modification;
  }
  public String getOwner() {
    return owner;
  }
  public void setPath(String path) {
    this.path = path;
  }
  public void setFileSize(Long fileSize) {
    this.fileSize = fileSize;
  }
  public void setModification(java.util.Calendar modification) {
    this.modification = modification;
  }
  public void setOwner(String owner) {
    this.owner = owner;
  }
  public String getFriendlyName() {
    return friendlyName;
  }
  public void setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
  }
}
