/*
 * Holds one job session: its id, job and service references, type and subtypes, status, start
 * time, policy snapshot, retention, WORM and catalog markers, parameter and property maps, the run
 * user's context, and scan results. There are two sets of writers, bean setters and update
 * methods, and several pairs write the same field; for example, updateStatus and setStatus are
 * interchangeable, as are updateScanStatus and setScanStatus. Some fields, such as expiration
 * time, scan info, retention and the previous and new threat markers, have only an update method
 * and no getter here. Boolean state mixes boxed and primitive types, so whether a field can be
 * null differs from field to field.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.syncsort.dp.xsb.commons.UserContext;
import java.util.List;
import java.util.Map;

public class JobsessionDTO extends DTOBase {
    /**
     * Boxed Boolean, null until set, unlike the primitive markers further down, which start false.
     */
    private Boolean scanStarted;
    private String scanStatus;
    private Boolean threatsDetected;
    private String id;
    private String type;
    private String serviceId;
    private String jobId;
    private String jobName;
    private String subType;
    private EndeavourPolicyDTO policySnapshot;
    private Boolean wormProtected;
    private String expiresAt;
    private Long start;
    private String subPolicyType;
    private Long sessionId;
    private String status;
    /**
     * The three maps are stored and returned by reference with no copy, so changes made through a
     * getter's result alter this session's state.
     */
    private Map<String, Object> params;
    private Map<String, Object> contextProperties;
    private Map<String, Object> properties;
    private UserContext runUserCtx;
    private Long expirationTime;
    /**
     * Primitive, so a fresh session reports false from hasCatalog() until updateHasCatalog runs.
     */
    private boolean hasCatalog;
    private List<JobsessionScan> scanInfo;
    private boolean previousThreatsDetected;
    private boolean newThreatsDetected;
    private String retentionUnit;
    /**
     * A primitive long that starts at 0, while retentionUnit stays null, so the pair reads 0 and
     * null until both update methods run.
     */
    private long retention;
    /**
     * Boxed and possibly null; hasCondensed() gives the null-as-false view and getHasCondensed()
     * the raw value.
     */
    private Boolean hasCondensed;

    public Boolean getScanStarted() {
        return scanStarted;
    }

    public void setScanStarted(Boolean scanStarted) {
        this.scanStarted = scanStarted;
    }

    public String getScanStatus() {
        return scanStatus;
    }

    public void setScanStatus(String scanStatus) {
        this.scanStatus = scanStatus;
    }

    public Boolean getThreatsDetected() {
        return threatsDetected;
    }

    public void setThreatsDetected(Boolean threatsDetected) {
        this.threatsDetected = threatsDetected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public EndeavourPolicyDTO getPolicySnapshot() {
        return policySnapshot;
    }

    public void setPolicySnapshot(EndeavourPolicyDTO policySnapshot) {
        this.policySnapshot = policySnapshot;
    }

    public Boolean getWormProtected() {
        return wormProtected;
    }

    public void setWormProtected(Boolean wormProtected) {
        this.wormProtected = wormProtected;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public String getSubPolicyType() {
        return subPolicyType;
    }

    public void setSubPolicyType(String subPolicyType) {
        this.subPolicyType = subPolicyType;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> getContextProperties() {
        return contextProperties;
    }

    public void setContextProperties(Map<String, Object> contextProperties) {
        this.contextProperties = contextProperties;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public void setRunUserCtx(UserContext runUserCtx) {
        this.runUserCtx = runUserCtx;
    }

    public Boolean getHasCondensed() {
        return hasCondensed;
    }

    public void setHasCondensed(Boolean hasCondensed) {
        this.hasCondensed = hasCondensed;
    }

    /**
     * The only writer of expirationTime, which is separate from the String expiresAt that
     * setExpiresAt fills; neither method updates the other.
     */
    public void updateExpirationTime(Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * Reads the field that updateHasCatalog writes; there is no setter for it.
     */
    public boolean hasCatalog() {
        return hasCatalog;
    }

    public void updateHasCatalog(boolean hasCatalog) {
        this.hasCatalog = hasCatalog;
    }

    /**
     * Boolean.TRUE.equals maps both null and FALSE to false, so this never throws when the field
     * is unset, unlike unboxing getHasCondensed().
     */
    public boolean hasCondensed() {
        return Boolean.TRUE.equals(hasCondensed);
    }

    /**
     * Writes the same field as setStatus; getStatus() reads back whichever ran last.
     */
    public void updateStatus(String status) {
        this.status = status;
    }

    public void updateScanStatus(String scanStatus) {
        this.scanStatus = scanStatus;
    }

    public void updateScanInfo(List<JobsessionScan> scanInfo) {
        this.scanInfo = scanInfo;
    }

    public void updatePreviousThreatsDetected(boolean previousThreatsDetected) {
        this.previousThreatsDetected = previousThreatsDetected;
    }

    /**
     * Boxes the primitive into the Boolean field, so getThreatsDetected() returns non-null until a
     * setter writes null.
     */
    public void updateThreatsDetected(boolean threatsDetected) {
        this.threatsDetected = threatsDetected;
    }

    public void updateNewThreatsDetected(boolean newThreatsDetected) {
        this.newThreatsDetected = newThreatsDetected;
    }

    /**
     * Boxes into the field that setScanStarted also writes, so getScanStarted() then returns a
     * non-null value.
     */
    public void updateScanStarted(boolean scanStarted) {
        this.scanStarted = scanStarted;
    }

    public void updateRetentionUnit(String retentionUnit) {
        this.retentionUnit = retentionUnit;
    }

    public void updateRetention(long retention) {
        this.retention = retention;
    }

    /**
     * Writes the same field as setSubPolicyType.
     */
    public void updateSubPolicyType(String subPolicyType) {
        this.subPolicyType = subPolicyType;
    }
}
