package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;

/**
 * Collects the statistics for cataloging a set of related objects (generally will
 * catalog a single provider object type).
 * 
 */
public class CatalogingStats {
    private String objectName;
    private String objectType;
    private long apiTime = 0;
    private long persistTime = 0;
    /**
     * Stored as a double although callers add whole item counts; for example an int count of 3
     * widens to 3.0.
     */
    private double objectCount = 0.0;
    /**
     * Starts as COMPLETED; callers lower it to PARTIAL when an object fails or the job is
     * cancelled.
     */
    private XSBStatus objectResult = XSBStatus.COMPLETED;
    
    /**
     * Constructor.
     * @param name - Identifier for the object instance being cataloged.
     * @param type - Type of object being cataloged.
     */
    public CatalogingStats(String name, String type) {
        objectName = name;
        objectType = type;
    }
    
    public String getObjectName() {
        return objectName;
    }
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
    public String getObjectType() {
        return objectType;
    }
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
    public long getApiTime() {
        return apiTime;
    }
    public void setApiTime(long apiTime) {
        this.apiTime = apiTime;
    }
    /**
     * Increment the api time by the amount given. In general, the
     * setter will be used to set the initial value, and this
     * method will be used to increase the time.
     */
    public void addApiTime(long apiTime) {
        this.apiTime += apiTime;
    }
    
    public long getPersistTime() {
        return persistTime;
    }
    
    public void setPersistTime(long persistTime) {
        this.persistTime = persistTime;
    }
    
    /**
     * Only the persist-time and object-count adders are synchronized, so concurrent calls to them
     * do not lose updates. addApiTime and the setters have no locking.
     */
    public synchronized void addPersistTime(long persistTime) {
        this.persistTime += persistTime;
    }
    
    public double getObjectCount() {
        return objectCount;
    }
    
    public void setObjectCount(double objectCount) {
        this.objectCount = objectCount;
    }
    
    public synchronized void addObjectCount(double objectCount) {
        this.objectCount += objectCount;
    }
    
    public XSBStatus getObjectResult() {
        return objectResult;
    }
    
    public void setObjectResult(XSBStatus objectResult) {
        this.objectResult = objectResult;
    }
}
