/*
 * Holds summary data for one resource. It covers identity and status strings, vmdk counts and ids,
 * the proxy and vSnap used, transfer totals and throughput, queue and backup times, phase
 * progress, site and partition, and an error code with a message. Values come in through setters;
 * getters exist only for the primary key, summary status, resource name and the protected flag. It
 * extends DTOBase and stores every argument unchanged.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Map;

public class ResourceSummaryDTO extends DTOBase {
    private String primaryKey;
    private String summaryStatus;
    private String resourceName;
    private boolean base;
    /**
     * The two vmdk counts are primitive ints, so they start at 0, and they are stored as given
     * with no relation kept between them.
     */
    private int vmdkCount;
    private int protectedVmdkCount;
    /**
     * Vmdk ids and vmdk name are typed Object, so any value can be stored and its type is not
     * checked here.
     */
    private Object vmdkIds;
    private Object vmdkName;
    private String proxyUsed;
    private String proxyUsedId;
    private boolean success;
    /**
     * The field is named protectedValue because protected is a Java keyword; isProtected and
     * setProtected expose it under the shorter name.
     */
    private boolean protectedValue;
    private String totalDataTransferred;
    private long total;
    private String throughput;
    private String transportMethod;
    /**
     * Queue times, backup times, elapsed time, session id, phase values and the error code are
     * primitive longs, so each reads 0 until set and an unset time can't be told apart from 0.
     */
    private long queueTimeEnd;
    private String name;
    private long queueTimeStart;
    /**
     * Percentage completed is a boxed Integer, so unlike the long phase progress field further
     * down, it can be null.
     */
    private Integer percentageCompleted;
    private String resourcePk;
    private String jobId;
    private String jobPK;
    private long sessionId;
    private String uUID;
    private String objectType;
    /**
     * The vsnap volume map is stored by reference, so later changes to the caller's map show up
     * here too.
     */
    private Map<String,String> vsnapVolumes;
    private String host;
    private String location;
    private String type;
    private String resourcePhaseName;
    private long phaseNumber;
    private long resourcePhaseProgressPercentage;
    private String siteId;
    private String partitionId;
    private long backupStartTime;
    private long backupEndTime;
    private long errorCode;
    private String message;
    private long elapsedTime;
    /**
     * The vSnap fields are set through setvSnapUsed and setvSnapUsedId, which keep the lower-case
     * v right after set.
     */
    private String vSnapUsed;
    private String vSnapUsedId;

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getSummaryStatus() {
        return summaryStatus;
    }

    public void setSummaryStatus(String summaryStatus) {
        this.summaryStatus = summaryStatus;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setBase(boolean base) {
        this.base = base;
    }

    public void setVmdkCount(int vmdkCount) {
        this.vmdkCount = vmdkCount;
    }

    public void setProtectedVmdkCount(int protectedVmdkCount) {
        this.protectedVmdkCount = protectedVmdkCount;
    }

    public void setVmdkIds(Object vmdkIds) {
        this.vmdkIds = vmdkIds;
    }

    public void setVmdkName(Object vmdkName) {
        this.vmdkName = vmdkName;
    }

    public void setProxyUsed(String proxyUsed) {
        this.proxyUsed = proxyUsed;
    }

    public void setProxyUsedId(String proxyUsedId) {
        this.proxyUsedId = proxyUsedId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns protectedValue, which is false until setProtected(true) is called, because booleans
     * default to false.
     */
    public boolean isProtected() {
        return protectedValue;
    }

    public void setProtected(boolean protectedValue) {
        this.protectedValue = protectedValue;
    }

    public void setTotalDataTransferred(String totalDataTransferred) {
        this.totalDataTransferred = totalDataTransferred;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setThroughput(String throughput) {
        this.throughput = throughput;
    }

    public void setTransportMethod(String transportMethod) {
        this.transportMethod = transportMethod;
    }

    public void setQueueTimeEnd(long queueTimeEnd) {
        this.queueTimeEnd = queueTimeEnd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQueueTimeStart(long queueTimeStart) {
        this.queueTimeStart = queueTimeStart;
    }

    public void setPercentageCompleted(Integer percentageCompleted) {
        this.percentageCompleted = percentageCompleted;
    }

    public void setResourcePk(String resourcePk) {
        this.resourcePk = resourcePk;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setJobPK(String jobPK) {
        this.jobPK = jobPK;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Stores into uUID; the method name capitalises all four letters, while the field capitalises
     * only the last three.
     */
    public void setUUID(String uUID) {
        this.uUID = uUID;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setVsnapVolumes(Map<String,String> vsnapVolumes) {
        this.vsnapVolumes = vsnapVolumes;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setResourcePhaseName(String resourcePhaseName) {
        this.resourcePhaseName = resourcePhaseName;
    }

    public void setPhaseNumber(long phaseNumber) {
        this.phaseNumber = phaseNumber;
    }

    public void setResourcePhaseProgressPercentage(long resourcePhaseProgressPercentage) {
        this.resourcePhaseProgressPercentage = resourcePhaseProgressPercentage;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setPartitionId(String partitionId) {
        this.partitionId = partitionId;
    }

    public void setBackupStartTime(long backupStartTime) {
        this.backupStartTime = backupStartTime;
    }

    public void setBackupEndTime(long backupEndTime) {
        this.backupEndTime = backupEndTime;
    }

    /**
     * The error code is stored as given, and this class assigns no meaning to 0 or to any other
     * value.
     */
    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setvSnapUsed(String vSnapUsed) {
        this.vSnapUsed = vSnapUsed;
    }

    public void setvSnapUsedId(String vSnapUsedId) {
        this.vSnapUsedId = vSnapUsedId;
    }
}
