/*
 * Entity for one membership row linking a user to a user group. It has its own sequence id rather
 * than a composite key, and both links are owning many-to-one associations.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.springframework.beans.factory.annotation.Configurable;

/**
 * Maps the USERMEMBERSHIP table: one row per user in a user group.
 */
@Entity
@Configurable
@Table(name = "USERMEMBERSHIP")
public class Usermembership implements HibernateEntity<Usermembership, Long> {

    @Id
    @SequenceGenerator(name = "USERMEMBERSHIP_SEQ", sequenceName = "\"Seq_USERMEMBERSHIP_userMembershipId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "USERMEMBERSHIP_SEQ")
    @Column(name = "userMembershipId")
    private Long userMembershipId;

    /**
     * Each save of a new membership gets a fresh sequence id, so a repeated user and group pair
     * becomes a second row unless the database forbids it.
     */
    @ManyToOne
    @JoinColumn(name = "userId", referencedColumnName = "userId")
    private User userId;

    /**
     * Owns the userGroupId column, which is nullable because the join column is not marked
     * otherwise.
     */
    @ManyToOne
    @JoinColumn(name = "userGroupId", referencedColumnName = "userGroupId")
    private Usergroup userGroupId;

    @Override
    public Long getId() {
        return this.userMembershipId;
    }

    public User getUserId() {
        return this.userId;
    }

    public void setUserId(User userId) {
        this.userId = userId;
    }

    public Usergroup getUserGroupId() {
        return this.userGroupId;
    }

    public void setUserGroupId(Usergroup userGroupId) {
        this.userGroupId = userGroupId;
    }
}
