/*
 * Value key for USERROLE made of two ids. Equality and hashing use both, so two keys built from
 * the same ids find the same row.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a USERROLE row: the user and the role it links.
 */
@Embeddable
public final class UserrolePK implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "userId", nullable = false)
    private Long userId;

    @Column(name = "roleId", nullable = false)
    private Long roleId;

    /**
     * Protected no-argument constructor for JPA instantiation; application code builds keys with
     * the two-id constructor.
     */
    protected UserrolePK() {
    }

    public UserrolePK(Long userId, Long roleId) {
        this.userId = userId;
        this.roleId = roleId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getRoleId() {
        return roleId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserrolePK)) {
            return false;
        }
        UserrolePK other = (UserrolePK) obj;
        return Objects.equals(userId, other.userId) && Objects.equals(roleId, other.roleId);
    }

    @Override
    public int hashCode() {
        // For userId 5 and roleId 7 the hash is 31 * (31 + 5) + 7 = 1123.
        return Objects.hash(userId, roleId);
    }
}
