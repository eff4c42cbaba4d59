/*
 * Describes one report: its id and name, the parent report and report group it belongs to by id, a
 * properties string, comment, flags, type, category, description, design document name and display
 * name. The parent and group links are held as ids only, so resolving them to objects is left to
 * whoever reads the record. It extends DTOBase, and each setter stores its argument unchanged for
 * the matching getter.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class ReportDTO extends DTOBase {
    private Long id;
    private String reportName;
    /**
     * Parent report id and group id are boxed Longs that stay null until set; nothing here checks
     * that either one points at an existing report or group.
     */
    private Long parentReportId;
    private Long reportGroupId;
    /**
     * Properties is held as one opaque string that this class never parses, so any structure
     * inside it is up to the code that writes and reads it.
     */
    private String properties;
    private String comment;
    private Long flags;
    private String type;
    private String category;
    private String description;
    private String designDocName;
    private String displayName;
    private Date creationTime;
    private Long creatorId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public Long getParentReportId() {
        return parentReportId;
    }

    public void setParentReportId(Long parentReportId) {
        this.parentReportId = parentReportId;
    }

    public Long getReportGroupId() {
        return reportGroupId;
    }

    public void setReportGroupId(Long reportGroupId) {
        this.reportGroupId = reportGroupId;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDesignDocName() {
        return designDocName;
    }

    public void setDesignDocName(String designDocName) {
        this.designDocName = designDocName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }
}
