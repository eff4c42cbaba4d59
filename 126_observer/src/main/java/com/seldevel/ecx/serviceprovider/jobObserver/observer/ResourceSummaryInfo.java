/*
 * Holds one resource's progress summary within a job: status, proxy and snapshot use, disk lists,
 * transfer figures, phase progress and timing. Every field is public and also has accessors, so
 * values can be set either way, and nothing validates or relates them. from() builds a new
 * instance carrying a subset of the fields, with the two disk lists copied into new ArrayLists.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceSummaryInfo {
  /**
   * Status values with lowercase text; toString returns that text, not the constant name.
   */
  public static enum ResourceStatusType {
    RUNNING("running"), FAILED("failed"), COMPLETE("complete"),PARTIAL("partial"),PENDING("pending"),SKIPPED("skipped");

    private String value;

    ResourceStatusType(String value) {
      this.value = value;
    }

    public String toString() {
      return value;
    }

    /**
     * Looks up by text ignoring case, so "Running" and "RUNNING" both give RUNNING; an unknown or
     * null string matches nothing and throws IllegalArgumentException.
     */
    public static ResourceStatusType getEnum(String s) {
      for (ResourceStatusType item : values()) {
        if (item.value.equalsIgnoreCase(s)) {
          return item;
        }
      }
      throw new IllegalArgumentException("Unknow enum value: " + s);
    }
  };

  public String resourceName;
  public String resourcePk;
  public String proxyUsed;
  public String proxyUsedId;
  /**
   * Plain flags, false until set; from() copies isBase and isSuccess but not isProtected.
   */
  public boolean isBase;
  public List<String> vmdkIds;
  public List<String> vmdkName;
  public String transportMethod;
  /**
   * vmdkCount and protectedVmdkCount are separate counters; nothing here keeps the second at or
   * below the first.
   */
  public int vmdkCount;
  public int protectedVmdkCount;
  public String totalDataTransferred;
  /**
   * total is a long kept apart from the string totalDataTransferred; neither is derived from the
   * other.
   */
  public long total;
  public String throughPut;
  /**
   * Raw longs, 0 until set, with no unit or ordering enforced here.
   */
  public long queueTimeStart;
  public long queueTimeEnd;
  public boolean isSuccess;
  public boolean isProtected;
  /**
   * Null until set; getEnum turns a text status into a value for this field.
   */
  public ResourceStatusType summaryStatus;
  public ResourceReasonCode statusReasonCode;
  public String vSnapUsed;
  public String vSnapUsedId;
  /**
   * Boxed Integer, so it stays null until set, unlike the long progress fields below, which start
   * at 0.
   */
  public Integer percentageCompleted;
  public String location;
  /**
   * Stored by reference through setVsnapVolumes and not carried over by from().
   */
  public Map<String, String> vsnapVolumes;
  public String host;
  public String type;
  /**
   * Both group fields are copied by from(), so a copy keeps the same groupParentPk.
   */
  public String groupParentPk;
  public long groupPercentageCompleted;
  /**
   * Independent longs; nothing checks phaseNumber against totalPhases or keeps the percentage
   * within 0 to 100.
   */
  public String resourcePhaseName;
  public long resourcePhaseProgressPercentage;
  public long phaseNumber;
  public long totalPhases;
  
  public String partitionId;
  public String siteId;
  public String objectType;
  /**
   * startTime, endTime and elapsedTime are stored separately; elapsedTime is not computed from the
   * other two.
   */
  public long startTime;
  public long endTime;
  public long elapsedTime;
  public String message;
  public long errorCode;

  public String getResourceName() {
    return resourceName;
  }

  public void setResourceName(String vmName) {
    this.resourceName = vmName;
  }

  public String getResourcePk() {
    return resourcePk;
  }

  public void setResourcePk(String vmPk) {
    this.resourcePk = vmPk;
  }

  public String getProxyUsed() {
    return proxyUsed;
  }

  public void setProxyUsed(String proxyUsed) {
    this.proxyUsed = proxyUsed;
  }

  public String getProxyUsedId() {
    return proxyUsedId;
  }

  /**
   * Sets the same field as setProxyUsedId further down; either name works.
   */
  public void setProyUsedId(String proyUsedId) {
    this.proxyUsedId = proyUsedId;
  }

  public boolean isBase() {
    return isBase;
  }

  public void setBase(boolean isBase) {
    this.isBase = isBase;
  }

  public List<String> getVmdkIds() {
    return vmdkIds;
  }

  /**
   * Keeps the caller's list itself, so later changes to that list show here; from() is where a
   * separate copy is made.
   */
  public void setVmdkIds(List<String> vmdkIds) {
    this.vmdkIds = vmdkIds;
  }

  public List<String> getVmdkName() {
    return vmdkName;
  }

  public void setVmdkName(List<String> vmdkName) {
    this.vmdkName = vmdkName;
  }

  public String getTransportMethod() {
    return transportMethod;
  }

  public void setTransportMethod(String transportMethod) {
    this.transportMethod = transportMethod;
  }

  public int getVmdkCount() {
    return vmdkCount;
  }

  public void setVmdkCount(int vmdkCount) {
    this.vmdkCount = vmdkCount;
  }

  public String getTotalDataTransferred() {
    return totalDataTransferred;
  }

  public void setTotalDataTransferred(String totalDataTransferred) {
    this.totalDataTransferred = totalDataTransferred;
  }

  public String getThroughPut() {
    return throughPut;
  }

  public void setThroughPut(String throughPut) {
    this.throughPut = throughPut;
  }

  public boolean isSuccess() {
    return isSuccess;
  }

  public void setSuccess(boolean isSuccess) {
    this.isSuccess = isSuccess;
  }

  public long getQueueTimeStart() {
    return queueTimeStart;
  }

  public void setQueueTimeStart(long queueTimeStart) {
    this.queueTimeStart = queueTimeStart;
  }

  public long getQueueTimeEnd() {
    return queueTimeEnd;
  }

  public void setQueueTimeEnd(long queueTimeEnd) {
    this.queueTimeEnd = queueTimeEnd;
  }

  public ResourceStatusType getSummaryStatus() {
    return summaryStatus;
  }

  public void setSummaryStatus(ResourceStatusType summaryStatus) {
    this.summaryStatus = summaryStatus;
  }

  public ResourceReasonCode getStatusReasonCode() {
    return statusReasonCode;
  }

  public void setStatusReasonCode(ResourceReasonCode statusReasonCode) {
    this.statusReasonCode = statusReasonCode;
  }

  public String getvSnapUsed() {
    return vSnapUsed;
  }

  public void setvSnapUsed(String vSnapUsed) {
    this.vSnapUsed = vSnapUsed;
  }

  public String getvSnapUsedId() {
    return vSnapUsedId;
  }

  public void setvSnapUsedId(String vSnapUsedId) {
    this.vSnapUsedId = vSnapUsedId;
  }

  public int getProtectedVmdkCount() {
    return protectedVmdkCount;
  }

  public void setProtectedVmdkCount(int protectedVmdkCount) {
    this.protectedVmdkCount = protectedVmdkCount;
  }

  public Integer getPercentageCompleted() {
    return percentageCompleted;
  }

  public void setPercentageCompleted(Integer percentageCompleted) {
    this.percentageCompleted = percentageCompleted;
  }

  public String getLocation() {
    return location;
  }

  public String getHost() {
    return host;
  }

  public void setProxyUsedId(String proxyUsedId) {
    this.proxyUsedId = proxyUsedId;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public Map<String, String> getVsnapVolumes() {
    return vsnapVolumes;
  }

  public void setVsnapVolumes(Map<String, String> vsnapVolumes) {
    this.vsnapVolumes = vsnapVolumes;
  }

  public String getType() {
    return this.type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getGroupParentPk() {
    return groupParentPk;
  }

  public void setGroupParentPk(String groupParentPk) {
    this.groupParentPk = groupParentPk;
  }

  public String getResourcePhaseName() {
    return resourcePhaseName;
  }

  public long getResourcePhaseProgressPercentage() {
    return resourcePhaseProgressPercentage;
  }

  public long getPhaseNumber() {
    return phaseNumber;
  }

  public long getTotalPhases() {
    return totalPhases;
  }

  public void setResourcePhaseName(String resourcePhaseName) {
    this.resourcePhaseName = resourcePhaseName;
  }

  public void setResourcePhaseProgressPercentage(long resourcePhaseProgressPercentage) {
    this.resourcePhaseProgressPercentage = resourcePhaseProgressPercentage;
  }

  public void setPhaseNumber(long phaseNumber) {
    this.phaseNumber = phaseNumber;
  }

  public void setTotalPhases(long totalPhases) {
    this.totalPhases = totalPhases;
  }

  public long getGroupPercentageCompleted() {
    return groupPercentageCompleted;
  }

  public void setGroupPercentageCompleted(long groupPercentageCompleted) {
    this.groupPercentageCompleted = groupPercentageCompleted;
  }

  public boolean isProtected() {
    return isProtected;
  }

  public void setProtected(boolean isProtected) {
    this.isProtected = isProtected;
  }

  /**
   * Returns a new instance with the listed fields copied. The two lists are copied into new
   * ArrayLists, so adding or removing entries on the copy leaves this one unchanged, while the
   * strings inside and other objects are shared. Fields not set here keep Java defaults in the
   * copy: resourcePk, proxyUsedId, vmdkCount, total, isProtected, statusReasonCode, location,
   * vsnapVolumes, host, type, siteId, objectType, startTime, endTime, elapsedTime, message and
   * errorCode.
   */
  public ResourceSummaryInfo from() {
    ResourceSummaryInfo newResourceSummaryInfo = new ResourceSummaryInfo();
    newResourceSummaryInfo.setBase(this.isBase());
    newResourceSummaryInfo.setProtectedVmdkCount(this.getProtectedVmdkCount());
    // A null list stays null rather than becoming empty.
    newResourceSummaryInfo.setVmdkIds(this.getVmdkIds() != null ? new ArrayList<String>(this.getVmdkIds()) : null);
    newResourceSummaryInfo.setVmdkName(this.getVmdkName() != null ? new ArrayList<String>(this.getVmdkName()) : null);
    newResourceSummaryInfo.setProxyUsed(this.getProxyUsed());
    newResourceSummaryInfo.setvSnapUsed(this.getvSnapUsed());
    newResourceSummaryInfo.setvSnapUsedId(this.getvSnapUsedId());
    newResourceSummaryInfo.setSuccess(this.isSuccess());
    newResourceSummaryInfo.setSummaryStatus(this.getSummaryStatus());
    newResourceSummaryInfo.setTotalDataTransferred(this.getTotalDataTransferred());
    newResourceSummaryInfo.setThroughPut(this.getThroughPut());
    newResourceSummaryInfo.setTransportMethod(this.getTransportMethod());
    newResourceSummaryInfo.setQueueTimeEnd(this.getQueueTimeEnd());
    newResourceSummaryInfo.setResourceName(this.getResourceName());
    newResourceSummaryInfo.setQueueTimeStart(this.getQueueTimeStart());
    newResourceSummaryInfo.setPercentageCompleted(this.getPercentageCompleted());
    newResourceSummaryInfo.setGroupParentPk(this.getGroupParentPk());
    newResourceSummaryInfo.setGroupPercentageCompleted(this.getGroupPercentageCompleted());
    newResourceSummaryInfo.setPhaseNumber(this.getPhaseNumber());
    newResourceSummaryInfo.setResourcePhaseName(this.getResourcePhaseName());
    newResourceSummaryInfo.setResourcePhaseProgressPercentage(this.getResourcePhaseProgressPercentage());
    newResourceSummaryInfo.setTotalPhases(this.totalPhases);
    newResourceSummaryInfo.setPartitionId(this.getPartitionId());
    return newResourceSummaryInfo;
  }

  /**
   * @return the total
   */
  public long getTotal() {
    return total;
  }

  /** @param total the total to set */
  public void setTotal(long total) {
    this.total = total;
  }

  /**
   * Reads siteId; getSetId and setSetId are the only accessors for that field.
   */
  public String getSetId() {
    return this.siteId;
  }
  
  public void setSetId(String setId) {
    this.siteId = setId;
  }

  public String getObjectType() {
    return objectType;
  }

  public void setObjectType(String objectType) {
    this.objectType = objectType;
  }

  public String getPartitionId() {
    return partitionId;
  }

  public void setPartitionId(String partitionId) {
    this.partitionId = partitionId;
  }

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * A long that is 0 until set; message and errorCode travel together, and from() copies neither.
   */
  public long getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(long errorCode) {
    this.errorCode = errorCode;
  }

  public long getElapsedTime() {
    return elapsedTime;
  }

  public void setElapsedTime(long elapsedTime) {
    this.elapsedTime = elapsedTime;
  }
}
