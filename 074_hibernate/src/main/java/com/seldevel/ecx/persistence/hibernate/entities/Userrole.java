/*
 * Join entity assigning a role to a user, keyed by UserrolePK. The user and role associations are
 * mapped read-only over the key's columns, and one static finder looks up a row by a built key.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Maps the USERROLE table: one row per role assigned to a user.
 */
@Entity
@Configurable
@Table(name = "USERROLE")
public class Userrole implements HibernateEntity<Userrole, UserrolePK> {

    @EmbeddedId
    private UserrolePK id;

    /**
     * Read-only mapping: the userId column is written from id, so set the key before persisting
     * and keep this field matching it.
     */
    @ManyToOne
    @JoinColumn(name = "userId", referencedColumnName = "userId", nullable = false, insertable = false, updatable = false)
    private User userId;

    @ManyToOne
    @JoinColumn(name = "roleId", referencedColumnName = "roleId", nullable = false, insertable = false, updatable = false)
    private Role roleId;

    /**
     * Works with a freshly built UserrolePK because the key compares by value; a null key returns
     * null without calling find.
     */
    public static Userrole findUserrole(Session session, UserrolePK id) {
        if (id == null) {
            return null;
        }
        return session.find(Userrole.class, id);
    }

    @Override
    public UserrolePK getId() {
        return this.id;
    }

    public void setId(UserrolePK id) {
        this.id = id;
    }

    public User getUserId() {
        return this.userId;
    }

    public void setUserId(User userId) {
        this.userId = userId;
    }

    public Role getRoleId() {
        return this.roleId;
    }

    public void setRoleId(Role roleId) {
        this.roleId = roleId;
    }
}
