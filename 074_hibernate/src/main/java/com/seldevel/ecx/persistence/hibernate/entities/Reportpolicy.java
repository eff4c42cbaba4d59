/*
 * Maps one REPORTPOLICY row, which links a report to a policy and carries a name, comment,
 * creator, creation time, type, flags and a properties string. The row is keyed by the composite
 * ReportpolicyPK, and the two many-to-one associations reuse its reportId and policyId columns in
 * read-only form, so the key alone decides what is stored. The static finders run in whatever
 * Hibernate Session the caller passes in.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA entity class to represent REPORTPOLICY table
 */
@Entity
@Table(name = "REPORTPOLICY")
@Configurable
public class Reportpolicy implements HibernateEntity<Reportpolicy, ReportpolicyPK> {

    /**
     * This shares the policyId column with the embedded key and is neither inserted nor updated,
     * so Hibernate writes the column only from ReportpolicyPK. Setting this association alone
     * never changes the stored link.
     */
    @ManyToOne
    @JoinColumn(name = "policyId", nullable = false, referencedColumnName = "policyId", updatable = false, insertable = false)
    private Policy policyId;

    /**
     * This is read-only like policyId; the stored report link comes only from the key's reportId.
     */
    @ManyToOne
    @JoinColumn(name = "reportId", nullable = false, referencedColumnName = "reportId", updatable = false, insertable = false)
    private Report reportId;



	@Column(name = "reportPolicyName", length = 128)
    private String reportPolicyName;

    @Column(name = "comment", length = 256)
    private String comment;

    @Column(name = "creatorId")
    private Long creatorId;

    /**
     * The style "M-" formats the date part in medium style and leaves out the time part.
     */
    @Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime;

    @Column(name = "type", length = 32)
    private String type;

    @Column(name = "flags")
    private Long flags;

    @Column(name = "properties")
    private String properties;

    /**
     * No generator is declared, so the caller must assign this key before persisting, and it
     * should name the same report and policy as the associations.
     */
    @EmbeddedId
    private ReportpolicyPK id;

    /**
     * New instances default creationTime to the moment of construction. For rows loaded by
     * Hibernate, the stored value replaces it after construction.
     */
    public Reportpolicy() {
        creationTime = new Date();
    }
    
    public Policy getPolicyId() {
		return policyId;
	}
    

	/**
	 * This does not touch the key, so keep it matching id.policyId or the in-memory object will
	 * disagree with the row.
	 */
	public void setPolicyId(Policy policyId) {
		this.policyId = policyId;
	}


	public Report getReportId() {
		return reportId;
	}

	public void setReportId(Report reportId) {
		this.reportId = reportId;
	}


  

    public String getReportPolicyName() {
		return reportPolicyName;
	}

	public void setReportPolicyName(String reportPolicyName) {
		this.reportPolicyName = reportPolicyName;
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

    /**
     * This implements the key accessor from HibernateEntity.
     */
    @Override
    public ReportpolicyPK getId() {
        return this.id;
    }

    public void setId(ReportpolicyPK id) {
        this.id = id;
    }

    @Transactional
    public static List<Reportpolicy> findAllReportpolicys(Session session) {
        // The JPQL query has no filter, ordering or paging, so every row is loaded into memory.
        return session.createQuery("SELECT o FROM Reportpolicy o", Reportpolicy.class).getResultList();
    }

    @Transactional
    public static Reportpolicy findReportpolicy(Session session, ReportpolicyPK id) {
        // A null key returns null early, because JPA find rejects a null primary key with
        // IllegalArgumentException.
        if (id == null) return null;
        // This returns null when no row has this key.
        return session.find(Reportpolicy.class, id);
    }
}
