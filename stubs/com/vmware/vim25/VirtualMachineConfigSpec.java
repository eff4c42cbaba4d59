// Stand-in for yavijava 6.0.05's com.vmware.vim25.VirtualMachineConfigSpec (Maven Central's newest yavijava, vSphere 6.0 API): keeps
// every field and accessor of the jar's class, in the yavijava data-object style (yavijava fills them by
// reflection), and adds the vSphere 6.5 member crypto that the jar lacks. Shadows the jar's class.
package com.vmware.vim25;

@SuppressWarnings("all")
public class VirtualMachineConfigSpec extends DynamicData {
  public String changeVersion;
  public String name;
  public String version;
  public String uuid;
  public String instanceUuid;
  public long[] npivNodeWorldWideName;
  public long[] npivPortWorldWideName;
  public String npivWorldWideNameType;
  public short npivDesiredNodeWwns;
  public short npivDesiredPortWwns;
  public Boolean npivTemporaryDisabled;
  public Boolean npivOnNonRdmDisks;
  public String npivWorldWideNameOp;
  public String locationId;
  public String guestId;
  public String alternateGuestName;
  public String annotation;
  public VirtualMachineFileInfo files;
  public ToolsConfigInfo tools;
  public VirtualMachineFlagInfo flags;
  public VirtualMachineConsolePreferences consolePreferences;
  public VirtualMachineDefaultPowerOpInfo powerOpInfo;
  public Integer numCPUs;
  public Integer numCoresPerSocket;
  public Long memoryMB;
  public Boolean memoryHotAddEnabled;
  public Boolean cpuHotAddEnabled;
  public Boolean cpuHotRemoveEnabled;
  public Boolean virtualICH7MPresent;
  public Boolean virtualSMCPresent;
  public VirtualDeviceConfigSpec[] deviceChange;
  public ResourceAllocationInfo cpuAllocation;
  public ResourceAllocationInfo memoryAllocation;
  public LatencySensitivity latencySensitivity;
  public VirtualMachineAffinityInfo cpuAffinity;
  public VirtualMachineAffinityInfo memoryAffinity;
  public VirtualMachineNetworkShaperInfo networkShaper;
  public VirtualMachineCpuIdInfoSpec[] cpuFeatureMask;
  public OptionValue[] extraConfig;
  public String swapPlacement;
  public VirtualMachineBootOptions bootOptions;
  public VmConfigSpec vAppConfig;
  public FaultToleranceConfigInfo ftInfo;
  public ReplicationConfigSpec repConfig;
  public Boolean vAppConfigRemoved;
  public Boolean vAssertsEnabled;
  public Boolean changeTrackingEnabled;
  public String firmware;
  public Integer maxMksConnections;
  public Boolean guestAutoLockEnabled;
  public ManagedByInfo managedBy;
  public Boolean memoryReservationLockedToMax;
  public Boolean nestedHVEnabled;
  public Boolean vPMCEnabled;
  public ScheduledHardwareUpgradeInfo scheduledHardwareUpgradeInfo;
  public VirtualMachineProfileSpec[] vmProfile;
  public Boolean messageBusTunnelEnabled;
  public CryptoSpec crypto;

  public String getChangeVersion() {
    return changeVersion;
  }
  public void setChangeVersion(String changeVersion) {
    this.changeVersion = changeVersion;
  }
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getVersion() {
    return version;
  }
  public void setVersion(String version) {
    this.version = version;
  }
  public String getUuid() {
    return uuid;
  }
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }
  public String getInstanceUuid() {
    return instanceUuid;
  }
  public void setInstanceUuid(String instanceUuid) {
    this.instanceUuid = instanceUuid;
  }
  public long[] getNpivNodeWorldWideName() {
    return npivNodeWorldWideName;
  }
  public void setNpivNodeWorldWideName(long[] npivNodeWorldWideName) {
    this.npivNodeWorldWideName = npivNodeWorldWideName;
  }
  public long[] getNpivPortWorldWideName() {
    return npivPortWorldWideName;
  }
  public void setNpivPortWorldWideName(long[] npivPortWorldWideName) {
    this.npivPortWorldWideName = npivPortWorldWideName;
  }
  public String getNpivWorldWideNameType() {
    return npivWorldWideNameType;
  }
  public void setNpivWorldWideNameType(String npivWorldWideNameType) {
    this.npivWorldWideNameType = npivWorldWideNameType;
  }
  public short getNpivDesiredNodeWwns() {
    return npivDesiredNodeWwns;
  }
  public void setNpivDesiredNodeWwns(short npivDesiredNodeWwns) {
    this.npivDesiredNodeWwns = npivDesiredNodeWwns;
  }
  public short getNpivDesiredPortWwns() {
    return npivDesiredPortWwns;
  }
  public void setNpivDesiredPortWwns(short npivDesiredPortWwns) {
    this.npivDesiredPortWwns = npivDesiredPortWwns;
  }
  public Boolean getNpivTemporaryDisabled() {
    return npivTemporaryDisabled;
  }
  public void setNpivTemporaryDisabled(Boolean npivTemporaryDisabled) {
    this.npivTemporaryDisabled = npivTemporaryDisabled;
  }
  public Boolean getNpivOnNonRdmDisks() {
    return npivOnNonRdmDisks;
  }
  public void setNpivOnNonRdmDisks(Boolean npivOnNonRdmDisks) {
    this.npivOnNonRdmDisks = npivOnNonRdmDisks;
  }
  public String getNpivWorldWideNameOp() {
    return npivWorldWideNameOp;
  }
  public void setNpivWorldWideNameOp(String npivWorldWideNameOp) {
    this.npivWorldWideNameOp = npivWorldWideNameOp;
  }
  public String getLocationId() {
    return locationId;
  }
  public void setLocationId(String locationId) {
    this.locationId = locationId;
  }
  public String getGuestId() {
    return guestId;
  }
  public void setGuestId(String guestId) {
    this.guestId = guestId;
  }
  public String getAlternateGuestName() {
    return alternateGuestName;
  }
  public void setAlternateGuestName(String alternateGuestName) {
    this.alternateGuestName = alternateGuestName;
  }
  public String getAnnotation() {
    return annotation;
  }
  public void setAnnotation(String annotation) {
    this.annotation = annotation;
  }
  public VirtualMachineFileInfo getFiles() {
    return files;
  }
  public void setFiles(VirtualMachineFileInfo files) {
    this.files = files;
  }
  public ToolsConfigInfo getTools() {
    return tools;
  }
  public void setTools(ToolsConfigInfo tools) {
    this.tools = tools;
  }
  public VirtualMachineFlagInfo getFlags() {
    return flags;
  }
  public void setFlags(VirtualMachineFlagInfo flags) {
    this.flags = flags;
  }
  public VirtualMachineConsolePreferences getConsolePreferences() {
    return consolePreferences;
  }
  public void setConsolePreferences(VirtualMachineConsolePreferences consolePreferences) {
    this.consolePreferences = consolePreferences;
  }
  public VirtualMachineDefaultPowerOpInfo getPowerOpInfo() {
    return powerOpInfo;
  }
  public void setPowerOpInfo(VirtualMachineDefaultPowerOpInfo powerOpInfo) {
    this.powerOpInfo = powerOpInfo;
  }
  public Integer getNumCPUs() {
    return numCPUs;
  }
  public void setNumCPUs(Integer numCPUs) {
    this.numCPUs = numCPUs;
  }
  public Integer getNumCoresPerSocket() {
    return numCoresPerSocket;
  }
  public void setNumCoresPerSocket(Integer numCoresPerSocket) {
    this.numCoresPerSocket = numCoresPerSocket;
  }
  public Long getMemoryMB() {
    return memoryMB;
  }
  public void setMemoryMB(Long memoryMB) {
    this.memoryMB = memoryMB;
  }
  public Boolean getMemoryHotAddEnabled() {
    return memoryHotAddEnabled;
  }
  public void setMemoryHotAddEnabled(Boolean memoryHotAddEnabled) {
    this.memoryHotAddEnabled = memoryHotAddEnabled;
  }
  public Boolean getCpuHotAddEnabled() {
    return cpuHotAddEnabled;
  }
  public void setCpuHotAddEnabled(Boolean cpuHotAddEnabled) {
    this.cpuHotAddEnabled = cpuHotAddEnabled;
  }
  public Boolean getCpuHotRemoveEnabled() {
    return cpuHotRemoveEnabled;
  }
  public void setCpuHotRemoveEnabled(Boolean cpuHotRemoveEnabled) {
    this.cpuHotRemoveEnabled = cpuHotRemoveEnabled;
  }
  public Boolean getVirtualICH7MPresent() {
    return virtualICH7MPresent;
  }
  public void setVirtualICH7MPresent(Boolean virtualICH7MPresent) {
    this.virtualICH7MPresent = virtualICH7MPresent;
  }
  public Boolean getVirtualSMCPresent() {
    return virtualSMCPresent;
  }
  public void setVirtualSMCPresent(Boolean virtualSMCPresent) {
    this.virtualSMCPresent = virtualSMCPresent;
  }
  public VirtualDeviceConfigSpec[] getDeviceChange() {
    return deviceChange;
  }
  public void setDeviceChange(VirtualDeviceConfigSpec[] deviceChange) {
    this.deviceChange = deviceChange;
  }
  public ResourceAllocationInfo getCpuAllocation() {
    return cpuAllocation;
  }
  public void setCpuAllocation(ResourceAllocationInfo cpuAllocation) {
    this.cpuAllocation = cpuAllocation;
  }
  public ResourceAllocationInfo getMemoryAllocation() {
    return memoryAllocation;
  }
  public void setMemoryAllocation(ResourceAllocationInfo memoryAllocation) {
    this.memoryAllocation = memoryAllocation;
  }
  public LatencySensitivity getLatencySensitivity() {
    return latencySensitivity;
  }
  public void setLatencySensitivity(LatencySensitivity latencySensitivity) {
    this.latencySensitivity = latencySensitivity;
  }
  public VirtualMachineAffinityInfo getCpuAffinity() {
    return cpuAffinity;
  }
  public void setCpuAffinity(VirtualMachineAffinityInfo cpuAffinity) {
    this.cpuAffinity = cpuAffinity;
  }
  public VirtualMachineAffinityInfo getMemoryAffinity() {
    return memoryAffinity;
  }
  public void setMemoryAffinity(VirtualMachineAffinityInfo memoryAffinity) {
    this.memoryAffinity = memoryAffinity;
  }
  public VirtualMachineNetworkShaperInfo getNetworkShaper() {
    return networkShaper;
  }
  public void setNetworkShaper(VirtualMachineNetworkShaperInfo networkShaper) {
    this.networkShaper = networkShaper;
  }
  public VirtualMachineCpuIdInfoSpec[] getCpuFeatureMask() {
    return cpuFeatureMask;
  }
  public void setCpuFeatureMask(VirtualMachineCpuIdInfoSpec[] cpuFeatureMask) {
    this.cpuFeatureMask = cpuFeatureMask;
  }
  public OptionValue[] getExtraConfig() {
    return extraConfig;
  }
  public void setExtraConfig(OptionValue[] extraConfig) {
    this.extraConfig = extraConfig;
  }
  public String getSwapPlacement() {
    return swapPlacement;
  }
  public void setSwapPlacement(String swapPlacement) {
    this.swapPlacement = swapPlacement;
  }
  public VirtualMachineBootOptions getBootOptions() {
    return bootOptions;
  }
  public void setBootOptions(VirtualMachineBootOptions bootOptions) {
    this.bootOptions = bootOptions;
  }
  public VmConfigSpec getVAppConfig() {
    return vAppConfig;
  }
  public void setVAppConfig(VmConfigSpec vAppConfig) {
    this.vAppConfig = vAppConfig;
  }
  public FaultToleranceConfigInfo getFtInfo() {
    return ftInfo;
  }
  public void setFtInfo(FaultToleranceConfigInfo ftInfo) {
    this.ftInfo = ftInfo;
  }
  public ReplicationConfigSpec getRepConfig() {
    return repConfig;
  }
  public void setRepConfig(ReplicationConfigSpec repConfig) {
    this.repConfig = repConfig;
  }
  public Boolean getVAppConfigRemoved() {
    return vAppConfigRemoved;
  }
  public void setVAppConfigRemoved(Boolean vAppConfigRemoved) {
    this.vAppConfigRemoved = vAppConfigRemoved;
  }
  public Boolean getVAssertsEnabled() {
    return vAssertsEnabled;
  }
  public void setVAssertsEnabled(Boolean vAssertsEnabled) {
    this.vAssertsEnabled = vAssertsEnabled;
  }
  public Boolean getChangeTrackingEnabled() {
    return changeTrackingEnabled;
  }
  public void setChangeTrackingEnabled(Boolean changeTrackingEnabled) {
    this.changeTrackingEnabled = changeTrackingEnabled;
  }
  public String getFirmware() {
    return firmware;
  }
  public void setFirmware(String firmware) {
    this.firmware = firmware;
  }
  public Integer getMaxMksConnections() {
    return maxMksConnections;
  }
  public void setMaxMksConnections(Integer maxMksConnections) {
    this.maxMksConnections = maxMksConnections;
  }
  public Boolean getGuestAutoLockEnabled() {
    return guestAutoLockEnabled;
  }
  public void setGuestAutoLockEnabled(Boolean guestAutoLockEnabled) {
    this.guestAutoLockEnabled = guestAutoLockEnabled;
  }
  public ManagedByInfo getManagedBy() {
    return managedBy;
  }
  public void setManagedBy(ManagedByInfo managedBy) {
    this.managedBy = managedBy;
  }
  public Boolean getMemoryReservationLockedToMax() {
    return memoryReservationLockedToMax;
  }
  public void setMemoryReservationLockedToMax(Boolean memoryReservationLockedToMax) {
    this.memoryReservationLockedToMax = memoryReservationLockedToMax;
  }
  public Boolean getNestedHVEnabled() {
    return nestedHVEnabled;
  }
  public void setNestedHVEnabled(Boolean nestedHVEnabled) {
    this.nestedHVEnabled = nestedHVEnabled;
  }
  public Boolean getVPMCEnabled() {
    return vPMCEnabled;
  }
  public void setVPMCEnabled(Boolean vPMCEnabled) {
    this.vPMCEnabled = vPMCEnabled;
  }
  public ScheduledHardwareUpgradeInfo getScheduledHardwareUpgradeInfo() {
    return scheduledHardwareUpgradeInfo;
  }
  public void setScheduledHardwareUpgradeInfo(ScheduledHardwareUpgradeInfo scheduledHardwareUpgradeInfo) {
    this.scheduledHardwareUpgradeInfo = scheduledHardwareUpgradeInfo;
  }
  public VirtualMachineProfileSpec[] getVmProfile() {
    return vmProfile;
  }
  public void setVmProfile(VirtualMachineProfileSpec[] vmProfile) {
    this.vmProfile = vmProfile;
  }
  public Boolean getMessageBusTunnelEnabled() {
    return messageBusTunnelEnabled;
  }
  public void setMessageBusTunnelEnabled(Boolean messageBusTunnelEnabled) {
    this.messageBusTunnelEnabled = messageBusTunnelEnabled;
  }
  public CryptoSpec getCrypto() {
    return crypto;
  }
  public void setCrypto(CryptoSpec crypto) {
    this.crypto = crypto;
  }
}
