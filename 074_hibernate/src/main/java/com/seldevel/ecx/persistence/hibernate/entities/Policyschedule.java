/*
 * Maps one row of POLICYSCHEDULE, linking a Policy to a Schedule under a composite key held in the
 * embedded PolicyschedulePK, plus descriptive columns such as name, comment, creator, type, flags
 * and properties. The key's policyId and scheduleId columns are written through the embedded id,
 * while the two many-to-one references reuse those same columns read-only, so the key and the
 * references have to be set to agree. Static finders read rows through a Hibernate Session the
 * caller supplies, and a named query looks rows up by name.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

/**
 * The named query returns every row whose policyScheduleName equals the :policyScheduleName
 * parameter; the column isn't declared unique, so it can match several rows.
 */
@Configurable
@Entity
@Table(name = "POLICYSCHEDULE")
@NamedQueries({ @NamedQuery(name = "Policyschedule.findByPolicyScheduleName", query = "SELECT n FROM Policyschedule n WHERE n.policyScheduleName = :policyScheduleName") })
public class Policyschedule implements HibernateEntity<Policyschedule, PolicyschedulePK>, ConfigurableObject  {
	
	// Insertable and updatable are false, so Hibernate never writes policyId from this reference;
	// the stored value comes from id.policyId, and setting only this field leaves the key
	// unchanged.
	@ManyToOne
    @JoinColumn(name = "policyId", nullable = false, insertable = false, updatable = false, referencedColumnName = "policyId")
	private Policy policyId;
	
	// Same read-only arrangement as the policy reference: the scheduleId column is written only
	// through id.scheduleId.
	@ManyToOne
    @JoinColumn(name = "scheduleId", nullable = false, insertable = false, updatable = false, referencedColumnName = "scheduleId")
	private Schedule scheduleId;
	
    @Column(name = "policyScheduleName", length = 128)
	private String policyScheduleName;
	
    @Column(name = "comment", length = 256)
	private String comment;
	
	@Column(name = "creatorId")
	private Long creatorId;
	
	// Stored as a full timestamp; the M- style affects only Spring formatting, which renders a
	// medium date and no time.
	@Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    @Column(name = "creationTime")
	private Date creationTime;
	
    @Column(name = "type", length = 32)
	private String type;
	
	@Column(name = "flags")
	private Long flags;
	
	@Column(name = "properties")
	private String properties;
	
	@EmbeddedId
    private PolicyschedulePK id;
	
	// Stamps the current moment at construction; for rows loaded from the database Hibernate then
	// sets the field to the stored value.
	public Policyschedule() {
		creationTime = new Date();
	}
	
    public Policy getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Policy policyId) {
        this.policyId = policyId;
    }

	public Schedule getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(Schedule scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getPolicyScheduleName() {
		return policyScheduleName;
	}

	public void setPolicyScheduleName(String policyScheduleName) {
		this.policyScheduleName = policyScheduleName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getFlags() {
		return flags;
	}

	public void setFlags(Long flags) {
		this.flags = flags;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	@Override
	public PolicyschedulePK getId() {
		return id;
	}

	public void setId(PolicyschedulePK id) {
		this.id = id;
	}

    // Loads every row with no ordering or paging, so the list grows with the table.
    @Transactional
    public static List<Policyschedule> findAllPolicyschedules(final org.hibernate.Session session) {
        return session.createQuery("SELECT o FROM Policyschedule o", Policyschedule.class).getResultList();
    }

    @Transactional
    public static Policyschedule findPolicyschedule(final org.hibernate.Session session, final PolicyschedulePK id) {
        // A null key returns null before Session.find is called; a key with no matching row also
        // yields null.
        if (id == null) return null;
        return session.find(Policyschedule.class, id);
    }

	
}
