/*
 * Maps one row of the USERGROUP table to a Hibernate entity that forms a tree of groups: each
 * group may point at a parent, and a parent sees its children through an inverse set. Memberships
 * refer back to a group through their userGroupId column. The key is drawn from a database
 * sequence on insert, and creationTime is set when an instance is built. Name, comment, creator
 * id, type and flags are plain columns with accessors.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Configurable
@Table(name="USERGROUP")
public class Usergroup implements HibernateEntity<Usergroup,Long> {

    /**
     * Each insert takes one value from the quoted sequence name, starting at 1000. The id stays
     * null until the group is persisted.
     */
    @Id
    @SequenceGenerator(name = "USERGROUP_SEQ", sequenceName = "\"Seq_USERGROUP_userGroupId\"", allocationSize = 1, initialValue = 1000)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "USERGROUP_SEQ")
    @Column(name="userGroupId")
    private Long userGroupId;

    /**
     * This is the inverse side of parentGroupId. As the inverse side, changing this set does not
     * move children between groups.
     */
    @javax.persistence.OneToMany(mappedBy="parentGroupId")
    private Set<Usergroup> usergroups;

    /**
     * Inverse side of the userGroupId reference in Usermembership, with no cascade, so saving or
     * deleting a group leaves memberships alone and editing this set does not move them.
     */
    @javax.persistence.OneToMany(mappedBy="userGroupId")
    private Set<Usermembership> usermemberships;


    /**
     * The parent is eagerly loaded, and so is that parent's parent, so reading a group pulls in
     * its whole ancestor chain. setParentGroupId changes the stored parent when the group is
     * saved.
     */
    @javax.persistence.ManyToOne(cascade = {},fetch = javax.persistence.FetchType.EAGER,optional = true)
    @javax.persistence.JoinColumn(name="parentGroupId",referencedColumnName="userGroupId",nullable=true,insertable=true,updatable=true)
    private Usergroup parentGroupId;

    /**
     * Required, unique in the generated schema, and at most 128 characters.
     */
    @javax.validation.constraints.NotNull
    @Column(name="userGroupName",length=128,unique=true)
    private String userGroupName;

    @Column(name="comment",length=256)
    private String comment;

    @Column(name="creatorId")
    private Long creatorId;

    @Temporal(value = TemporalType.TIMESTAMP)
    @Column(name="creationTime")
    @DateTimeFormat(style="M-")
    private Date creationTime;

    @Column(name="type",length=32)
    private String type;

    @Column(name="flags")
    private Long flags;

    public Usergroup() {
        super();
        // Gives new groups a creation time. On load, Hibernate overwrites it from the stored
        // column.
        creationTime = new Date();
    }


    public Long getUserGroupId() {
        return this.userGroupId;
    }

    public void setUserGroupId(final Long userGroupId) {
        this.userGroupId = userGroupId;
    }

    @Override
	public Long getId() {
		// Satisfies HibernateEntity with the sequence key. It is null before the first save.
		return this.getUserGroupId();
	}


    public Set<Usergroup> getUsergroups() {
        return this.usergroups;
    }

    public void setUsergroups(final Set<Usergroup> usergroups) {
        this.usergroups = usergroups;
    }

    public Set<Usermembership> getUsermemberships() {
        return this.usermemberships;
    }

    public void setUsermemberships(final Set<Usermembership> usermemberships) {
        this.usermemberships = usermemberships;
    }

    public Usergroup getParentGroupId() {
        // Returns null for a top-level group, since the join column is nullable and the mapping is
        // optional.
        return this.parentGroupId;
    }

    public void setParentGroupId(final Usergroup parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public String getUserGroupName() {
        return this.userGroupName;
    }

    public void setUserGroupName(final String userGroupName) {
        this.userGroupName = userGroupName;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public Long getCreatorId() {
        return this.creatorId;
    }

    public void setCreatorId(final Long creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreationTime() {
        return this.creationTime;
    }

    public void setCreationTime(final Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public Long getFlags() {
        return this.flags;
    }

    public void setFlags(final Long flags) {
        this.flags = flags;
    }
}
