/*
 * Join entity between a role and a privilege, keyed by an embedded composite id, with read-only
 * associations mapped onto the same two columns.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.springframework.beans.factory.annotation.Configurable;

/**
 * Maps the ROLEPRIVILEGE table: one row per privilege granted to a role.
 */
@Entity
@Configurable
@Table(name = "ROLEPRIVILEGE")
public class Roleprivilege implements HibernateEntity<Roleprivilege, RoleprivilegePK> {

    /**
     * There is no generator, so the key must be set before persisting, and it alone supplies the
     * roleId and privilegeId column values.
     */
    @EmbeddedId
    private RoleprivilegePK id;

    /**
     * insertable and updatable false make Hibernate read this link from the column but never write
     * it. setRoleId must therefore agree with the id, or the two diverge in memory.
     */
    @ManyToOne
    @JoinColumn(name = "roleId", referencedColumnName = "roleId", nullable = false, insertable = false, updatable = false)
    private Role roleId;

    @ManyToOne
    @JoinColumn(name = "privilegeId", referencedColumnName = "privilegeId", nullable = false, insertable = false, updatable = false)
    private Privilege privilegeId;

    @Override
    public RoleprivilegePK getId() {
        return this.id;
    }

    public void setId(RoleprivilegePK id) {
        this.id = id;
    }

    public Role getRoleId() {
        return this.roleId;
    }

    public void setRoleId(Role roleId) {
        this.roleId = roleId;
    }

    public Privilege getPrivilegeId() {
        return this.privilegeId;
    }

    public void setPrivilegeId(Privilege privilegeId) {
        this.privilegeId = privilegeId;
    }
}
