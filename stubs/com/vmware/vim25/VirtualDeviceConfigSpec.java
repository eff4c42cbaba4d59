// Stand-in for yavijava 6.0.05's com.vmware.vim25.VirtualDeviceConfigSpec (Maven Central's newest yavijava, vSphere 6.0 API): keeps
// every field and accessor of the jar's class, in the yavijava data-object style (yavijava fills them by
// reflection), and adds the vSphere 6.5 member backing that the jar lacks. Shadows the jar's class.
package com.vmware.vim25;

@SuppressWarnings("all")
public class VirtualDeviceConfigSpec extends DynamicData {
  public VirtualDeviceConfigSpecOperation operation;
  public VirtualDeviceConfigSpecFileOperation fileOperation;
  public VirtualDevice device;
  public VirtualMachineProfileSpec[] profile;
  public VirtualDeviceConfigSpecBackingSpec backing;

  public VirtualDeviceConfigSpecOperation getOperation() {
    return operation;
  }
  public VirtualDeviceConfigSpecFileOperation getFileOperation() {
    return fileOperation;
  }
  public VirtualDevice getDevice() {
    return device;
  }
  public VirtualMachineProfileSpec[] getProfile() {
    return profile;
  }
  public void setOperation(VirtualDeviceConfigSpecOperation operation) {
    this.operation = operation;
  }
  public void setFileOperation(VirtualDeviceConfigSpecFileOperation fileOperation) {
    this.fileOperation = fileOperation;
  }
  public void setDevice(VirtualDevice device) {
    this.device = device;
  }
  public void setProfile(VirtualMachineProfileSpec[] profile) {
    this.profile = profile;
  }
  public VirtualDeviceConfigSpecBackingSpec getBacking() {
    return backing;
  }
  public void setBacking(VirtualDeviceConfigSpecBackingSpec backing) {
    this.backing = backing;
  }
}
