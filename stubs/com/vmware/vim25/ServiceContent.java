// Stand-in for yavijava 6.0.05's com.vmware.vim25.ServiceContent (Maven Central's newest yavijava, vSphere 6.0 API): keeps
// every field and accessor of the jar's class, in the yavijava data-object style (yavijava fills them by
// reflection), and adds the vSphere 6.5 member cryptoManager that the jar lacks. Shadows the jar's class.
package com.vmware.vim25;

@SuppressWarnings("all")
public class ServiceContent extends DynamicData {
  public ManagedObjectReference rootFolder;
  public ManagedObjectReference propertyCollector;
  public ManagedObjectReference viewManager;
  public AboutInfo about;
  public ManagedObjectReference setting;
  public ManagedObjectReference userDirectory;
  public ManagedObjectReference sessionManager;
  public ManagedObjectReference authorizationManager;
  public ManagedObjectReference serviceManager;
  public ManagedObjectReference perfManager;
  public ManagedObjectReference scheduledTaskManager;
  public ManagedObjectReference alarmManager;
  public ManagedObjectReference eventManager;
  public ManagedObjectReference taskManager;
  public ManagedObjectReference extensionManager;
  public ManagedObjectReference customizationSpecManager;
  public ManagedObjectReference customFieldsManager;
  public ManagedObjectReference accountManager;
  public ManagedObjectReference diagnosticManager;
  public ManagedObjectReference licenseManager;
  public ManagedObjectReference searchIndex;
  public ManagedObjectReference fileManager;
  public ManagedObjectReference datastoreNamespaceManager;
  public ManagedObjectReference virtualDiskManager;
  public ManagedObjectReference virtualizationManager;
  public ManagedObjectReference snmpSystem;
  public ManagedObjectReference vmProvisioningChecker;
  public ManagedObjectReference vmCompatibilityChecker;
  public ManagedObjectReference ovfManager;
  public ManagedObjectReference ipPoolManager;
  public ManagedObjectReference dvSwitchManager;
  public ManagedObjectReference hostProfileManager;
  public ManagedObjectReference clusterProfileManager;
  public ManagedObjectReference complianceManager;
  public ManagedObjectReference localizationManager;
  public ManagedObjectReference storageResourceManager;
  public ManagedObjectReference guestOperationsManager;
  public ManagedObjectReference overheadMemoryManager;
  public ManagedObjectReference certificateManager;
  public ManagedObjectReference ioFilterManager;
  public ManagedObjectReference cryptoManager;

  public ManagedObjectReference getRootFolder() {
    return rootFolder;
  }
  public void setRootFolder(ManagedObjectReference rootFolder) {
    this.rootFolder = rootFolder;
  }
  public ManagedObjectReference getPropertyCollector() {
    return propertyCollector;
  }
  public void setPropertyCollector(ManagedObjectReference propertyCollector) {
    this.propertyCollector = propertyCollector;
  }
  public ManagedObjectReference getViewManager() {
    return viewManager;
  }
  public void setViewManager(ManagedObjectReference viewManager) {
    this.viewManager = viewManager;
  }
  public AboutInfo getAbout() {
    return about;
  }
  public void setAbout(AboutInfo about) {
    this.about = about;
  }
  public ManagedObjectReference getSetting() {
    return setting;
  }
  public void setSetting(ManagedObjectReference setting) {
    this.setting = setting;
  }
  public ManagedObjectReference getUserDirectory() {
    return userDirectory;
  }
  public void setUserDirectory(ManagedObjectReference userDirectory) {
    this.userDirectory = userDirectory;
  }
  public ManagedObjectReference getSessionManager() {
    return sessionManager;
  }
  public void setSessionManager(ManagedObjectReference sessionManager) {
    this.sessionManager = sessionManager;
  }
  public ManagedObjectReference getAuthorizationManager() {
    return authorizationManager;
  }
  public void setAuthorizationManager(ManagedObjectReference authorizationManager) {
    this.authorizationManager = authorizationManager;
  }
  public ManagedObjectReference getServiceManager() {
    return serviceManager;
  }
  public void setServiceManager(ManagedObjectReference serviceManager) {
    this.serviceManager = serviceManager;
  }
  public ManagedObjectReference getPerfManager() {
    return perfManager;
  }
  public void setPerfManager(ManagedObjectReference perfManager) {
    this.perfManager = perfManager;
  }
  public ManagedObjectReference getScheduledTaskManager() {
    return scheduledTaskManager;
  }
  public void setScheduledTaskManager(ManagedObjectReference scheduledTaskManager) {
    this.scheduledTaskManager = scheduledTaskManager;
  }
  public ManagedObjectReference getAlarmManager() {
    return alarmManager;
  }
  public void setAlarmManager(ManagedObjectReference alarmManager) {
    this.alarmManager = alarmManager;
  }
  public ManagedObjectReference getEventManager() {
    return eventManager;
  }
  public void setEventManager(ManagedObjectReference eventManager) {
    this.eventManager = eventManager;
  }
  public ManagedObjectReference getTaskManager() {
    return taskManager;
  }
  public void setTaskManager(ManagedObjectReference taskManager) {
    this.taskManager = taskManager;
  }
  public ManagedObjectReference getExtensionManager() {
    return extensionManager;
  }
  public void setExtensionManager(ManagedObjectReference extensionManager) {
    this.extensionManager = extensionManager;
  }
  public ManagedObjectReference getCustomizationSpecManager() {
    return customizationSpecManager;
  }
  public void setCustomizationSpecManager(ManagedObjectReference customizationSpecManager) {
    this.customizationSpecManager = customizationSpecManager;
  }
  public ManagedObjectReference getCustomFieldsManager() {
    return customFieldsManager;
  }
  public void setCustomFieldsManager(ManagedObjectReference customFieldsManager) {
    this.customFieldsManager = customFieldsManager;
  }
  public ManagedObjectReference getAccountManager() {
    return accountManager;
  }
  public void setAccountManager(ManagedObjectReference accountManager) {
    this.accountManager = accountManager;
  }
  public ManagedObjectReference getDiagnosticManager() {
    return diagnosticManager;
  }
  public void setDiagnosticManager(ManagedObjectReference diagnosticManager) {
    this.diagnosticManager = diagnosticManager;
  }
  public ManagedObjectReference getLicenseManager() {
    return licenseManager;
  }
  public void setLicenseManager(ManagedObjectReference licenseManager) {
    this.licenseManager = licenseManager;
  }
  public ManagedObjectReference getSearchIndex() {
    return searchIndex;
  }
  public void setSearchIndex(ManagedObjectReference searchIndex) {
    this.searchIndex = searchIndex;
  }
  public ManagedObjectReference getFileManager() {
    return fileManager;
  }
  public void setFileManager(ManagedObjectReference fileManager) {
    this.fileManager = fileManager;
  }
  public ManagedObjectReference getDatastoreNamespaceManager() {
    return datastoreNamespaceManager;
  }
  public void setDatastoreNamespaceManager(ManagedObjectReference datastoreNamespaceManager) {
    this.datastoreNamespaceManager = datastoreNamespaceManager;
  }
  public ManagedObjectReference getVirtualDiskManager() {
    return virtualDiskManager;
  }
  public void setVirtualDiskManager(ManagedObjectReference virtualDiskManager) {
    this.virtualDiskManager = virtualDiskManager;
  }
  public ManagedObjectReference getVirtualizationManager() {
    return virtualizationManager;
  }
  public void setVirtualizationManager(ManagedObjectReference virtualizationManager) {
    this.virtualizationManager = virtualizationManager;
  }
  public ManagedObjectReference getSnmpSystem() {
    return snmpSystem;
  }
  public void setSnmpSystem(ManagedObjectReference snmpSystem) {
    this.snmpSystem = snmpSystem;
  }
  public ManagedObjectReference getVmProvisioningChecker() {
    return vmProvisioningChecker;
  }
  public void setVmProvisioningChecker(ManagedObjectReference vmProvisioningChecker) {
    this.vmProvisioningChecker = vmProvisioningChecker;
  }
  public ManagedObjectReference getVmCompatibilityChecker() {
    return vmCompatibilityChecker;
  }
  public void setVmCompatibilityChecker(ManagedObjectReference vmCompatibilityChecker) {
    this.vmCompatibilityChecker = vmCompatibilityChecker;
  }
  public ManagedObjectReference getOvfManager() {
    return ovfManager;
  }
  public void setOvfManager(ManagedObjectReference ovfManager) {
    this.ovfManager = ovfManager;
  }
  public ManagedObjectReference getIpPoolManager() {
    return ipPoolManager;
  }
  public void setIpPoolManager(ManagedObjectReference ipPoolManager) {
    this.ipPoolManager = ipPoolManager;
  }
  public ManagedObjectReference getDvSwitchManager() {
    return dvSwitchManager;
  }
  public void setDvSwitchManager(ManagedObjectReference dvSwitchManager) {
    this.dvSwitchManager = dvSwitchManager;
  }
  public ManagedObjectReference getHostProfileManager() {
    return hostProfileManager;
  }
  public void setHostProfileManager(ManagedObjectReference hostProfileManager) {
    this.hostProfileManager = hostProfileManager;
  }
  public ManagedObjectReference getClusterProfileManager() {
    return clusterProfileManager;
  }
  public void setClusterProfileManager(ManagedObjectReference clusterProfileManager) {
    this.clusterProfileManager = clusterProfileManager;
  }
  public ManagedObjectReference getComplianceManager() {
    return complianceManager;
  }
  public void setComplianceManager(ManagedObjectReference complianceManager) {
    this.complianceManager = complianceManager;
  }
  public ManagedObjectReference getLocalizationManager() {
    return localizationManager;
  }
  public void setLocalizationManager(ManagedObjectReference localizationManager) {
    this.localizationManager = localizationManager;
  }
  public ManagedObjectReference getStorageResourceManager() {
    return storageResourceManager;
  }
  public void setStorageResourceManager(ManagedObjectReference storageResourceManager) {
    this.storageResourceManager = storageResourceManager;
  }
  public ManagedObjectReference getGuestOperationsManager() {
    return guestOperationsManager;
  }
  public void setGuestOperationsManager(ManagedObjectReference guestOperationsManager) {
    this.guestOperationsManager = guestOperationsManager;
  }
  public ManagedObjectReference getOverheadMemoryManager() {
    return overheadMemoryManager;
  }
  public void setOverheadMemoryManager(ManagedObjectReference overheadMemoryManager) {
    this.overheadMemoryManager = overheadMemoryManager;
  }
  public ManagedObjectReference getCertificateManager() {
    return certificateManager;
  }
  public void setCertificateManager(ManagedObjectReference certificateManager) {
    this.certificateManager = certificateManager;
  }
  public ManagedObjectReference getIoFilterManager() {
    return ioFilterManager;
  }
  public void setIoFilterManager(ManagedObjectReference ioFilterManager) {
    this.ioFilterManager = ioFilterManager;
  }
  public ManagedObjectReference getCryptoManager() {
    return cryptoManager;
  }
  public void setCryptoManager(ManagedObjectReference cryptoManager) {
    this.cryptoManager = cryptoManager;
  }
}
