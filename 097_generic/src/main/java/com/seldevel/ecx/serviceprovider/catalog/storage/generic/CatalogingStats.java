/*
 * Holds the cataloging totals for one object type: a name plus accumulated API time, persistence
 * time and object count, all starting at zero. Callers can overwrite a value with a setter or add
 * to it with an add method, so one instance can sum many measurements.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage.generic;

public class CatalogingStats {
    private String objectName;
    private long apiTime;
    private long persistTime;
    /**
     * Kept as a double, so counts are summed and reported as floating-point values.
     */
    private double objectCount;

    public CatalogingStats(String objectName) {
        this.apiTime = 0;
        this.persistTime = 0;
        this.objectCount = (double)0;
        this.objectName = objectName;
    }

    public String getObjectName()
    {
        return objectName;
    }

    public void setObjectName(String objectName)
    {
        this.objectName = objectName;
    }

    public long getApiTime()
    {
        return apiTime;
    }

    public void setApiTime(long apiTime)
    {
        this.apiTime = apiTime;
    }
    /**
     * Adds to the running total rather than replacing it; e.g. apiTime 5 followed by addApiTime(3)
     * leaves 8.
     */
    public void addApiTime(long val)
    {
        this.apiTime = this.apiTime + val;
    }

    public long getPersistTime()
    {
        return persistTime;
    }

    public void setPersistTime(long persistTime)
    {
        this.persistTime = persistTime;
    }

    public void addPersistTime(long val)
    {
        this.persistTime = this.persistTime + val;
    }

    public double getObjectCount()
    {
        return objectCount;
    }

    public void setObjectCount(double objectCount)
    {
        this.objectCount = objectCount;
    }

    public void addObjectCount(double val)
    {
        this.objectCount = this.objectCount + val;
    }

}
