/*
 * Plain mutable bean describing a cloud storage provider: its identity, an access-key reference,
 * free-form properties, protection and retention settings, feature flags and lists of related ids.
 * Every field is read and written only through its getter and setter, with no validation and no
 * defaults beyond Java's own. Primitive flags therefore start false, while the boxed values and
 * the lists start null. Jackson serializes it through the getters, except the logical-delete
 * property, which the @JsonIgnore on its getter keeps out of JSON.
 */
package com.seldevel.ecx.api.identitymanagement.controller;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.List;
import java.util.Map;

public class CloudProviderInfo {
  private String id;
  private String name;
  private String type;
  private String comment;
  private ObjWithHref accesskey;
  /**
   * Arbitrary extra settings keyed by name; the getter hands back this same map, so changes made
   * through it affect this object.
   */
  private Map<String, Object> properties;
  private String provider;
  private boolean wormProtected;
  private boolean archiveWormProtected;
  private boolean backupEnabled;
  /**
   * Boxed, so it has three states: null means never set, which differs from an explicit false.
   */
  private Boolean logicalDelete;
  /**
   * Null means no retention was supplied, which is distinct from a supplied zero; the units are
   * not fixed by this class.
   */
  private Long defaultRetention;
  /**
   * Same null-versus-zero rule as defaultRetention, kept separately for the archive setting.
   */
  private Long archiveDefaultRetention;
  
  private boolean offloadEnabled;
  private boolean archiveEnabled;
  /**
   * Boxed Boolean, unlike the neighbouring primitive flags, so callers must handle null before
   * unboxing.
   */
  private Boolean ec2ServiceEnabled;
  private boolean deepArchiveEnabled;
  /**
   * Stored as given without copying; null until a setter call, so readers must check for null
   * before iterating.
   */
  private List<Integer> hypervisorIds;
  /**
   * Same rules as hypervisorIds: stored by reference and null until set.
   */
  private List<Integer> storageIds;
  private String hypervisorGroupId;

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


  public String getType() {
    return type;
  }


  public void setType(String type) {
    this.type = type;
  }


  public String getComment() {
    return comment;
  }


  public void setComment(String comment) {
    this.comment = comment;
  }


  public ObjWithHref getAccesskey() {
    return accesskey;
  }


  public void setAccesskey(ObjWithHref accesskey) {
    this.accesskey = accesskey;
  }  
  
  
  public Map<String, Object> getProperties() {
    return properties;
  }


  public void setProperties(Map<String, Object> properties) {
    this.properties = properties;
  }
  
  public String getProvider() {
    return provider;
  }


  public void setProvider(String provider) {
    this.provider = provider;
  }

  @JsonIgnore
  public Boolean getLogicalDelete() {
    return logicalDelete;
  }

  public void setLogicalDelete(Boolean logicalDelete) {
    this.logicalDelete = logicalDelete;
  }

  public boolean isWormProtected() {
    return wormProtected;
  }

  public void setWormProtected(boolean wormProtected) {
    this.wormProtected = wormProtected;
  }

  public Long getDefaultRetention() {
    return defaultRetention;
  }

  public void setDefaultRetention(Long defaultRetention) {
    this.defaultRetention = defaultRetention;
  }

  public boolean isOffloadEnabled() {
    return offloadEnabled;
  }


  public void setOffloadEnabled(boolean offloadEnabled) {
    this.offloadEnabled = offloadEnabled;
  }


  public boolean isArchiveEnabled() {
    return archiveEnabled;
  }


  public void setArchiveEnabled(boolean archiveEnabled) {
    this.archiveEnabled = archiveEnabled;
  }


  public Boolean getEc2ServiceEnabled() {
    return ec2ServiceEnabled;
  }


  public void setEc2ServiceEnabled(Boolean ec2ServiceEnabled) {
    this.ec2ServiceEnabled = ec2ServiceEnabled;
  }


  public boolean isDeepArchiveEnabled() {
    return deepArchiveEnabled;
  }


  public void setDeepArchiveEnabled(boolean deepArchiveEnabled) {
    this.deepArchiveEnabled = deepArchiveEnabled;
  }


  public List<Integer> getHypervisorIds() {
    return hypervisorIds;
  }


  public void setHypervisorIds(List<Integer> hypervisorIds) {
    this.hypervisorIds = hypervisorIds;
  }


  public List<Integer> getStorageIds() {
    return storageIds;
  }


  public void setStorageIds(List<Integer> storageIds) {
    this.storageIds = storageIds;
  }


  public String getHypervisorGroupId() {
    return hypervisorGroupId;
  }


  public void setHypervisorGroupId(String hypervisorGroupId) {
    this.hypervisorGroupId = hypervisorGroupId;
  }


  public boolean isArchiveWormProtected() {
	  return archiveWormProtected;
  }


  public void setArchiveWormProtected(boolean archiveWormProtected) {
	  this.archiveWormProtected = archiveWormProtected;
  }

  public Long getArchiveDefaultRetention() {
    return archiveDefaultRetention;
  }


  public void setArchiveDefaultRetention(Long archiveDefaultRetention) {
    this.archiveDefaultRetention = archiveDefaultRetention;
  }


  public boolean isBackupEnabled() {
	  return backupEnabled;
  }


  public void setBackupEnabled(boolean backupEnabled) {
	  this.backupEnabled = backupEnabled;
  }
}
