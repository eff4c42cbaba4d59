/*
 * Maps one row of the PRIVILEGE table to a JPA entity whose key comes from a database sequence.
 * Each new instance is stamped with the current time, the name is required and unique, and the
 * link to role assignments is the inverse side of a one-to-many mapping. getId returns the same
 * key as getPrivilegeId for the HibernateEntity contract.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Configurable
@Table(name = "PRIVILEGE")
public class Privilege implements HibernateEntity<Privilege, Long> {

    /**
     * The escaped double quotes make the sequence name a quoted, case-sensitive identifier in the
     * database. allocationSize 1 makes each insert take one fresh sequence value, and a sequence
     * created from this mapping starts at 1000.
     */
    @Id
    @SequenceGenerator(name = "PRIVILEGE_SEQ", sequenceName = "\"Seq_PRIVILEGE_privilegeId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PRIVILEGE_SEQ")
    @Column(name = "privilegeId")
    private Long privilegeId;

    /**
     * This is the inverse side: the privilegeId property of Roleprivilege owns the foreign key, so
     * adding or removing elements in this set alone writes nothing to the database.
     */
    @OneToMany(mappedBy = "privilegeId")
    private Set<Roleprivilege> roleprivileges;

    /**
     * With unique = true a generated schema gets a unique constraint, so flushing a second
     * privilege with the same name fails.
     */
    @Column(name = "privilegeName", length = 128, unique = true)
    @NotNull
    private String privilegeName;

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

    /**
     * Hibernate also calls this constructor when it loads a row and then writes the stored
     * creationTime over this value, so the current-time default only lasts for new instances.
     */
    public Privilege() {
        this.creationTime = new Date();
    }

    public Long getPrivilegeId() {
        return this.privilegeId;
    }

    public void setPrivilegeId(Long id) {
        this.privilegeId = id;
    }

    public Set<Roleprivilege> getRoleprivileges() {
        return roleprivileges;
    }

    public void setRoleprivileges(Set<Roleprivilege> roleprivileges) {
        this.roleprivileges = roleprivileges;
    }

    public String getPrivilegeName() {
        return this.privilegeName;
    }

    public void setPrivilegeName(String privilegeName) {
        this.privilegeName = privilegeName;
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

    /**
     * The value is null until the entity is persisted and the sequence assigns a key.
     */
    @Override
    public Long getId() {
        return getPrivilegeId();
    }
}
