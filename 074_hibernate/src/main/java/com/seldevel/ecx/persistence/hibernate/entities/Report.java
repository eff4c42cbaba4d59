/*
 * Entity for a report row, linked upward to an optional parent report and to a report group
 * through foreign key columns it owns. It is linked downward to report policies, which own their
 * side of that link. Static finders run on a Session the caller supplies, and the constructor
 * stamps creationTime, which a load then overwrites. The properties text sits in a TEXT column,
 * while the other strings carry lengths for generated DDL.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * Maps the REPORT table. A report may have a parent report and belongs to a report group.
 */
@Entity
@Configurable
@Table(name = "REPORT")
@NamedQueries({ @NamedQuery(name = "Report.findByReportName", query = "SELECT r FROM Report r WHERE r.reportName = :reportName") })
public class Report implements HibernateEntity<Report, Long> {

    // Generated from the sequence on persist, one value per insert, so the id stays null until
    // then.
    @Id
    @SequenceGenerator(name = "REPORT_SEQ", sequenceName = "\"Seq_REPORT_reportId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "REPORT_SEQ")
    @Column(name = "reportId")
    private Long reportId;

    // Self-reference through the parentReportId column, where null marks a report with no parent.
    // The field holds the whole parent Report, which @ManyToOne loads eagerly by default.
    @ManyToOne
    @JoinColumn(name = "parentReportId", referencedColumnName = "reportId")
    private Report parentReportId;

    // This side owns the reportGroupId column, so setReportGroupId decides which group the row is
    // saved under.
    @ManyToOne
    @JoinColumn(name = "reportGroupId", referencedColumnName = "reportGroupId")
    private Reportgroup reportGroupId;

    // Inverse side, filled from Reportpolicy's reportId field; changing this set writes nothing.
    @OneToMany(mappedBy = "reportId")
    private Set<Reportpolicy> reportpolicies;

    @Column(name = "reportName", length = 128)
    private String reportName;

    @Column(name = "displayName", length = 256)
    private String displayName;

    @Column(name = "description", length = 1024)
    private String description;

    @Column(name = "category", length = 128)
    private String category;

    @Column(name = "designDocName", length = 256)
    private String designDocName;

    @Column(name = "comment", length = 256)
    private String comment;

    @Column(name = "creatorId")
    private Long creatorId;

    @Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime;

    @Column(name = "type", length = 32)
    private String type;

    @Column(name = "flags")
    private Long flags;

    // TEXT is passed to the DDL as written, so the column type depends on the database accepting
    // that type name.
    @Column(name = "properties", columnDefinition = "TEXT")
    private String properties;

    // The current time set here survives only for new reports; a load replaces it with the stored
    // value.
    public Report() {
        super();
        creationTime = new Date();
    }

    // Loads every report in one query with no ORDER BY, so the list order is whatever the database
    // returns; an empty table gives an empty list.
    public static List<Report> findAllReports(Session session) {
        return session.createQuery("SELECT o FROM Report o", Report.class).getResultList();
    }

    // A null id short-circuits to null because find does not accept a null key; a missing row also
    // yields null.
    public static Report findReport(Session session, Long reportId) {
        if (reportId == null) {
            return null;
        }
        return session.find(Report.class, reportId);
    }

    @Override
    public Long getId() {
        return this.reportId;
    }

    public Long getReportId() {
        return this.reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public Report getParentReportId() {
        return this.parentReportId;
    }

    // Passing null detaches a report from its parent, and the parentReportId column is written as
    // null on flush.
    public void setParentReportId(Report parentReportId) {
        this.parentReportId = parentReportId;
    }

    public Reportgroup getReportGroupId() {
        return this.reportGroupId;
    }

    public void setReportGroupId(Reportgroup reportGroupId) {
        this.reportGroupId = reportGroupId;
    }

    public Set<Reportpolicy> getReportpolicies() {
        return this.reportpolicies;
    }

    public void setReportpolicies(Set<Reportpolicy> reportpolicies) {
        this.reportpolicies = reportpolicies;
    }

    public String getReportName() {
        return this.reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDesignDocName() {
        return this.designDocName;
    }

    public void setDesignDocName(String designDocName) {
        this.designDocName = designDocName;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getCreatorId() {
        return this.creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreationTime() {
        return this.creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getFlags() {
        return this.flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getProperties() {
        return this.properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
