/*
 * Holds one log entry: message name and parameters, description, operation, user, groups,
 * requester IP, a UUID string, log time, and the paging numbers page and total. All fields pass
 * through accessors unchanged; userId has a setter only.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;
import java.util.List;

public class LogDTO extends DTOBase {
    private String messageName;
    private String description;
    /**
     * Parameters are untyped Objects, kept in the order of the list whose reference is stored
     * here.
     */
    private List<Object> messageParams;
    private String operation;
    /**
     * page and total are boxed Longs, null until set, and are carried on each entry alongside its
     * content.
     */
    private Long page;
    private Long total;
    private String uUID;
    /**
     * Date is mutable and stored by reference, so a later change to the caller's Date shows up
     * here.
     */
    private Date logTime;
    private String user;
    private List<String> groups;
    private String requesterIp;
    /**
     * A primitive long, so an entry whose user id was never set reads 0 rather than null.
     */
    private long userId;

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Object> getMessageParams() {
        return messageParams;
    }

    public void setMessageParams(List<Object> messageParams) {
        this.messageParams = messageParams;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Long getPage() {
        return page;
    }

    public void setPage(Long page) {
        this.page = page;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public String getUUID() {
        return uUID;
    }

    public void setUUID(String uUID) {
        this.uUID = uUID;
    }

    public Date getLogTime() {
        return logTime;
    }

    public void setLogTime(Date logTime) {
        this.logTime = logTime;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public String getRequesterIp() {
        return requesterIp;
    }

    public void setRequesterIp(String requesterIp) {
        this.requesterIp = requesterIp;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
