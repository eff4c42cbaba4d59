/*
 * Entity for a role with two inverse collections: the users linked through Userrole rows and the
 * privileges linked through Roleprivilege rows. Neither collection writes anything, so links are
 * made by saving those join entities. Static finders run on a Session the caller supplies and
 * return null for a null or unknown id.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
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

/**
 * Maps the ROLE table. Users are linked to roles by Userrole rows; the permission ids of a role
 * live in its JSON properties.
 */
@Entity
@Configurable
@Table(name = "ROLE")
@NamedQueries({ @NamedQuery(name = "Role.findByRoleName", query = "SELECT r FROM Role r WHERE r.roleName = :roleName") })
public class Role implements HibernateEntity<Role, Long> {

    // One sequence value per insert; the id is null until the role is persisted.
    @Id
    @SequenceGenerator(name = "ROLE_SEQ", sequenceName = "\"Seq_ROLE_roleId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ROLE_SEQ")
    @Column(name = "roleId")
    private Long roleId;

    // Read from Userrole's roleId association. To assign or unassign a role, persist or remove a
    // Userrole rather than editing this set.
    @OneToMany(mappedBy = "roleId")
    private Set<Userrole> userroles;

    @OneToMany(mappedBy = "roleId")
    private Set<Roleprivilege> roleprivileges;

    // The unique flag only shapes generated DDL, and @NotNull is checked by Bean Validation when a
    // validator runs before insert or update. A second role with the same name fails at the
    // database only if the constraint exists there.
    @Column(name = "roleName", length = 128, unique = true)
    @NotNull
    private String roleName;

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

    // Construction stamps creationTime, and a loaded role gets the stored value back over it.
    public Role() {
        super();
        creationTime = new Date();
    }

    // Returns all roles unsorted in one query; the result is empty, not null, when there are none.
    public static List<Role> findAllRoles(Session session) {
        return session.createQuery("SELECT o FROM Role o", Role.class).getResultList();
    }

    // Guards against a null id, which find would reject; otherwise it returns the role, or null
    // when no row has that id.
    public static Role findRole(Session session, Long roleId) {
        if (roleId == null) {
            return null;
        }
        return session.find(Role.class, roleId);
    }

    @Override
    public Long getId() {
        return this.roleId;
    }

    public Long getRoleId() {
        return this.roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Set<Userrole> getUserroles() {
        return this.userroles;
    }

    public void setUserroles(Set<Userrole> userroles) {
        this.userroles = userroles;
    }

    public Set<Roleprivilege> getRoleprivileges() {
        return this.roleprivileges;
    }

    public void setRoleprivileges(Set<Roleprivilege> roleprivileges) {
        this.roleprivileges = roleprivileges;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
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
}
