/*
 * Maps one row of the PRODUCTCONFIG table to a JPA entity keyed by a database sequence, with a
 * required name, a free-text properties column and a creation time set on construction. Two named
 * JPQL queries select rows by name or by type, and two static helpers read through a Hibernate
 * Session that the caller passes in. getId returns the same key as getProductConfigId for the
 * HibernateEntity contract.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

@Entity
@Configurable
@Table(name = "PRODUCTCONFIG")
@NamedQueries(value = { 
        @NamedQuery(name = "Productconfig.findByProductConfigName", query = "SELECT n FROM Productconfig n WHERE n.productConfigName = :productConfigName"),
        @NamedQuery(name = "Productconfig.findByProductConfigType", query = "SELECT n FROM Productconfig n WHERE n.type = :type") 
})
public class Productconfig implements HibernateEntity<Productconfig, Long> {

    // The key uses the same scheme as Privilege: a quoted, case-sensitive sequence name, one value
    // fetched per insert, and a start at 1000 if the sequence is created from this mapping.
    @Id
    @SequenceGenerator(name = "PRODUCTCONFIG_SEQ", sequenceName = "\"Seq_PRODUCTCONFIG_productConfigId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PRODUCTCONFIG_SEQ")
    @Column(name = "productConfigId")
    private Long productConfigId;
    
    @Column(name = "productConfigName", length = 128)
    @NotNull
    private String productConfigName;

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

    // The column has no length limit set in the mapping, unlike the other string columns here.
    @Column(name = "properties")
    private String properties;
    
    // Sets the current time; for rows that Hibernate loads, the stored creationTime replaces this
    // value.
    public Productconfig() {
        this.creationTime = new Date();
    }
    
    public Long getProductConfigId() {
        return this.productConfigId;
    }
    
    public void setProductConfigId(Long id) {
    	this.productConfigId = id;
    }
    
    public String getProductConfigName() {
        return this.productConfigName;
    }
    
    public void setProductConfigName(String productConfigName) {
        this.productConfigName = productConfigName;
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

	@Override
	public Long getId() {
		return getProductConfigId();
	}
	
	// Loads every row with no paging or ordering; an empty table yields an empty list, not null.
	@Transactional
    public static List<Productconfig> findAllProductconfigs(Session session) {
        return session.createQuery("SELECT o FROM Productconfig o", Productconfig.class).getResultList();
    }
	@Transactional
    public static Productconfig findProductconfig(Session session, Long productConfigId) {
        // A null key returns null here instead of reaching Session.find, which rejects a null
        // identifier. For a key with no matching row, find itself returns null.
        if (productConfigId == null) return null;
        return session.find(Productconfig.class, productConfigId);
    }
}
