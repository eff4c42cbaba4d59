package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;

/**
 * Helper class defining DTO properties to support {@link CopyCatalogBuilder}
 */
public class CopyCatalogBuilderInfo {

  /**
   * Filled by the caller and passed to CopyCatalogBuilder.initalize through
   * CopyCatalogBuilderFactory. Fields have package-private access, so classes in this package can
   * bypass the accessors. None has a default or validation, so each stays null until set.
   */
  String subPolicyType;

  String subPolicySubType;

  String subPolicyName;

  /**
   * subPolicyId, subPolicyName, subPolicyType, subPolicySubType and subPolicyLabel are independent
   * values; setting one never fills another.
   */
  String subPolicyId;

  String policyName;

  String subPolicyLabel;

  /**
   * The offload partner and offload provider fields are likewise separate; nothing here keeps them
   * consistent with each other.
   */
  String offloadPartnerId;

  String offloadPartnerType;

  String offloadProvider;

  String offloadProviderName;

  String offloadProviderId;

  String storageType;

  /**
   * A String here, not the RecoveryPoint type that CopyCatalogBuilder.catalogRecoveryPoint
   * returns.
   */
  String recoveryPoint;

  /**
   * A boxed Long that may be null; unboxing it into a long while unset throws
   * NullPointerException. GroupCopyWorkerInfo keeps swfId as a String, so passing it between the
   * two needs an explicit conversion.
   */
  Long swfId;

  String swName;

  String copySource;

  String replicationTaskId;

  /**
   * Source and destination are held as separate server and storage pairs; nothing here checks that
   * a storage belongs to its node or that the two sides differ.
   */
  StorageServer srcNode;

  StorageServer dstNode;

  StorageCatalogStorage srcStorage;

  StorageCatalogStorage dstStorage;

  /**
   * Stored by reference, not copied; the same TaskContext is shared with whoever set it.
   */
  TaskContext taskContext;

  /**
   * Only the default constructor exists, so the helper, like every field, must be set before a
   * builder reads it.
   */
  ProtectionJobHelper jobHelper;

  /**
   * @return the jobHelper
   */
  public ProtectionJobHelper getJobHelper() {
    return jobHelper;
  }

  /**
   * @param jobHelper the jobHelper to set
   */
  public void setJobHelper(ProtectionJobHelper jobHelper) {
    this.jobHelper = jobHelper;
  }

  /**
   * @return the subPolicyType
   */
  public String getSubPolicyType() {
    return subPolicyType;
  }

  /**
   * @param subPolicyType the subPolicyType to set
   */
  public void setSubPolicyType(String subPolicyType) {
    this.subPolicyType = subPolicyType;
  }

  /**
   * @return the subPolicySubType
   */
  public String getSubPolicySubType() {
    return subPolicySubType;
  }

  /**
   * @param subPolicySubType the subPolicySubType to set
   */
  public void setSubPolicySubType(String subPolicySubType) {
    this.subPolicySubType = subPolicySubType;
  }

  /**
   * @return the policyName
   */
  public String getPolicyName() {
    return policyName;
  }

  /**
   * @param policyName the policyName to set
   */
  public void setPolicyName(String policyName) {
    this.policyName = policyName;
  }

  /**
   * @return the subPolicyLabel
   */
  public String getSubPolicyLabel() {
    return subPolicyLabel;
  }

  /**
   * @param subPolicyLabel the subPolicyLabel to set
   */
  public void setSubPolicyLabel(String subPolicyLabel) {
    this.subPolicyLabel = subPolicyLabel;
  }

  /**
   * @return the taskContext
   */
  public TaskContext getTaskContext() {
    return taskContext;
  }

  /**
   * @param taskContext the taskContext to set
   */
  public void setTaskContext(TaskContext taskContext) {
    this.taskContext = taskContext;
  }

  /**
   * @return the subPolicyName
   */
  public String getSubPolicyName() {
    return subPolicyName;
  }

  /**
   * @param subPolicyName the subPolicyName to set
   */
  public void setSubPolicyName(String subPolicyName) {
    this.subPolicyName = subPolicyName;
  }

  /**
   * @return the offloadPartnerId
   */
  public String getOffloadPartnerId() {
    return offloadPartnerId;
  }

  /**
   * @param offloadPartnerId the offloadPartnerId to set
   */
  public void setOffloadPartnerId(String offloadPartnerId) {
    this.offloadPartnerId = offloadPartnerId;
  }

  /**
   * @return the offloadPartnerType
   */
  public String getOffloadPartnerType() {
    return offloadPartnerType;
  }

  /**
   * @param offloadPartnerType the offloadPartnerType to set
   */
  public void setOffloadPartnerType(String offloadPartnerType) {
    this.offloadPartnerType = offloadPartnerType;
  }

  /**
   * @return the offloadProvider
   */
  public String getOffloadProvider() {
    return offloadProvider;
  }

  /**
   * @param offloadProvider the offloadProvider to set
   */
  public void setOffloadProvider(String offloadProvider) {
    this.offloadProvider = offloadProvider;
  }

  /**
   * @return the offloadProviderName
   */
  public String getOffloadProviderName() {
    return offloadProviderName;
  }

  /**
   * @param offloadProviderName the offloadProviderName to set
   */
  public void setOffloadProviderName(String offloadProviderName) {
    this.offloadProviderName = offloadProviderName;
  }

  /**
   * @return the offloadProviderId
   */
  public String getOffloadProviderId() {
    return offloadProviderId;
  }

  /**
   * @param offloadProviderId the offloadProviderId to set
   */
  public void setOffloadProviderId(String offloadProviderId) {
    this.offloadProviderId = offloadProviderId;
  }

  /**
   * @return the srcNode
   */
  public StorageServer getSrcNode() {
    return srcNode;
  }

  /**
   * @param srcNode the srcNode to set
   */
  public void setSrcNode(StorageServer srcNode) {
    this.srcNode = srcNode;
  }

  /**
   * @return the srcStorage
   */
  public StorageCatalogStorage getSrcStorage() {
    return srcStorage;
  }

  /**
   * @param srcStorage the srcStorage to set
   */
  public void setSrcStorage(StorageCatalogStorage srcStorage) {
    this.srcStorage = srcStorage;
  }

  /**
   * @return the dstStorage
   */
  public StorageCatalogStorage getDstStorage() {
    return dstStorage;
  }

  /**
   * @param dstStorage the dstStorage to set
   */
  public void setDstStorage(StorageCatalogStorage dstStorage) {
    this.dstStorage = dstStorage;
  }

  /**
   * @return the dstNode
   */
  public StorageServer getDstNode() {
    return dstNode;
  }

  /**
   * @param dstNode the dstNode to set
   */
  public void setDstNode(StorageServer dstNode) {
    this.dstNode = dstNode;
  }

  /**
   * @return the storageType
   */
  public String getStorageType() {
    return storageType;
  }

  /**
   * @param storageType the storageType to set
   */
  public void setStorageType(String storageType) {
    this.storageType = storageType;
  }

  /**
   * @return the swfId
   */
  public Long getSwfId() {
    return swfId;
  }

  /**
   * @param swfId the swfId to set
   */
  public void setSwfId(Long swfId) {
    this.swfId = swfId;
  }

  /**
   * @return the swName
   */
  public String getSwName() {
    return swName;
  }

  /**
   * @param swName the swName to set
   */
  public void setSwName(String swName) {
    this.swName = swName;
  }

  /**
   * @return the copySource
   */
  public String getCopySource() {
    return copySource;
  }

  /**
   * @param copySource the copySource to set
   */
  public void setCopySource(String copySource) {
    this.copySource = copySource;
  }

  /**
   * @return the subPolicyId
   */
  public String getSubPolicyId() {
    return subPolicyId;
  }

  /**
   * @param subPolicyId the subPolicyId to set
   */
  public void setSubPolicyId(String subPolicyId) {
    this.subPolicyId = subPolicyId;
  }

  /**
   * Plain accessor like the others; returns null until setReplicationTaskId is called.
   */
  public String getReplicationTaskId() {
    return replicationTaskId;
  }

  public void setReplicationTaskId(String replicationTaskId) {
    this.replicationTaskId = replicationTaskId;
  }

  /**
   * @return the recoveryPoint
   */
  public String getRecoveryPoint() {
    return recoveryPoint;
  }

  /**
   * @param recoveryPoint the recoveryPoint to set
   */
  public void setRecoveryPoint(String recoveryPoint) {
    this.recoveryPoint = recoveryPoint;
  }
}
