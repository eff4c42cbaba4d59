/*
 * JPA entity for rows of the POLICY table, identified by a sequence-generated id and a required,
 * unique name. It points to one Policygroup and holds the inverse side of relations to jobs, node
 * policies, schedules and report policies, whose own policyId fields carry the foreign keys. The
 * constructor stamps the creation time. The static finders run on a Hibernate Session passed in by
 * the caller, and getId exposes the key through the HibernateEntity interface.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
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
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

@Entity
@Table(name = "POLICY")
@Configurable
@NamedQueries({ @NamedQuery(name = "Policy.findByPolicyName", query = "SELECT n FROM Policy n WHERE n.policyName = :policyName") })
public class Policy implements HibernateEntity<Policy, Long> {

    @Id
    @SequenceGenerator(name = "POLICY_SEQ", sequenceName = "\"Seq_POLICY_policyId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "POLICY_SEQ")
    @Column(name = "policyId")
    private Long policyId;

    // Unlike the three sets below, this relation has no cascade, so persisting or removing a
    // Policy leaves its jobs untouched.
    @OneToMany(mappedBy = "policyId")
    private Set<Job> jobs;

    // CascadeType.ALL carries persist, merge, remove, refresh and detach from the policy down to
    // these child rows.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "policyId")
    private Set<Nodepolicy> nodepolicies;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "policyId")
    private Set<Policyschedule> policyschedules;

    @OneToMany(cascade = CascadeType.ALL, mappedBy = "policyId")
    private Set<Reportpolicy> reportpolicies;

    // Holds the Policygroup entity itself rather than a number, joined on the policyGroupId
    // column.
    @ManyToOne
    @JoinColumn(name = "policyGroupId", referencedColumnName = "policyGroupId")
    private Policygroup policyGroupId;

    @Column(name = "policyName", length = 128, unique = true)
    @NotNull
    private String policyName;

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

    @Column(name = "properties", columnDefinition = "TEXT")
    private String properties;

    public Policy() {
       // New objects default to the current time. When Hibernate loads a row, it writes the stored
       // value over this one.
       this.creationTime = new Date();
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long id) {
        policyId = id;
    }

    public Set<Job> getJobs() {
        return jobs;
    }

    public void setJobs(Set<Job> jobs) {
        this.jobs = jobs;
    }

    public Set<Nodepolicy> getNodepolicies() {
        return nodepolicies;
    }

    public void setNodepolicies(Set<Nodepolicy> nodepolicies) {
        this.nodepolicies = nodepolicies;
    }

    public Set<Policyschedule> getPolicyschedules() {
        return policyschedules;
    }

    public void setPolicyschedules(Set<Policyschedule> policyschedules) {
        this.policyschedules = policyschedules;
    }

    public Set<Reportpolicy> getReportpolicies() {
        return reportpolicies;
    }

    public void setReportpolicies(Set<Reportpolicy> reportpolicies) {
        this.reportpolicies = reportpolicies;
    }

    public Policygroup getPolicyGroupId() {
        return policyGroupId;
    }

    public void setPolicyGroupId(Policygroup policyGroupId) {
        this.policyGroupId = policyGroupId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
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

    @Transactional
    public static List<Policy> findAllPolicys(Session session) {
        // Loads every row in no set order, and an empty table gives an empty list.
        return session.createQuery("SELECT o FROM Policy o", Policy.class).getResultList();
    }

    @Transactional
    public static Policy findPolicy(Session session, Long policyId) {
        // Session.find throws IllegalArgumentException for a null identifier, so this guard
        // returns null instead. An id with no matching row also yields null from find.
        if (policyId == null) {
            return null;
        }
        return session.find(Policy.class, policyId);
    }

    @Override
    public Long getId() {
        return getPolicyId();
    }
}
