/*
 * Collects the counters for one cataloged object type: time spent calling the storage API, time
 * spent persisting, and the number of objects found. The add methods sum repeated measurements.
 * The chunk executor folds every instance into one "All objects" total in the same way.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmsvc;

public class CatalogingStats {

    private String objectName;
    private long apiTime = 0l;
    private long persistTime =0l;
    /**
     * Kept as a double, so the chunk executor's status text shows a total of 14 objects as "14.0".
     */
    private double objectCount = 0;
    
    public CatalogingStats(String name) {
        objectName = name;
    }
    
    public String getObjectName() {
        return objectName;
    }
    
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
    
    public long getApiTime() {
        return apiTime;
    }
    
    public void setApiTime(long apiTime) {
        this.apiTime = apiTime;
    }
    
    public void addApiTime(long apiTime) {
        this.apiTime += apiTime;
    }
    
    public long getPersistTime() {
        return persistTime;
    }
    
    public void setPersistTime(long persistTime) {
        this.persistTime = persistTime;
    }
    
    public void addPersistTime(long persistTime) {
        this.persistTime += persistTime;
    }
    
    public double getObjectCount() {
        return objectCount;
    }
    
    public void setObjectCount(double objectCount) {
        this.objectCount = objectCount;
    }
    
    public void addObjectCount(double objectCount) {
        this.objectCount += objectCount;
    }
}
