/*
 * Maps one row of the USER table to a Hibernate entity that holds a user's name, comment, creator
 * id, creation time, type, flags, disabled state, login count and two free-text columns, along
 * with the membership and role rows that point back at it. The key comes from a database sequence
 * on insert, and creationTime is set when an instance is constructed. Two static helpers load all
 * users or one user by id through a Session the caller supplies.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.Set;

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

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Configurable
@Table(name="USER")
@NamedQueries({
    // Both sides are lower-cased, so a lookup for "Alice" also matches a stored "alice".
    @NamedQuery(name="User.findByUserName",query="SELECT n FROM User n WHERE LOWER(n.userName) = LOWER(:userName)")
})
public class User implements HibernateEntity<User,Long> {

 // Required and at most 128 characters.
 @javax.validation.constraints.NotNull
    @Column(name="userName",length=128,unique=true)
    private String userName;

    // Inverse side of the userId reference in Usermembership, so editing this set alone does not
    // change stored memberships. No cascade is set, so saving or deleting a user leaves them
    // untouched.
    @javax.persistence.OneToMany(mappedBy="userId")
    private Set<Usermembership> usermemberships;

    @Column(name="comment",length=256)
    private String comment;

    @Column(name="creatorId")
    private Long creatorId;

    @Temporal(value= TemporalType.TIMESTAMP)
    @Column(name="creationTime")
    @DateTimeFormat(style="M-")
    private Date creationTime;

    @Column(name="type",length=32)
    private String type;

    @Column(name="flags")
    private Long flags;

    @Column(name="accountDisabled")
    private Boolean accountDisabled;

    @Column(name="loginCount")
    private Integer loginCount;

    @Column(name="uiPrefs")
    private String uiPrefs;

    @Column(name="properties")
    private String properties;
    
    // With allocationSize 1, each insert draws one value from the quoted sequence name, starting
    // at 1000.
    @Id
    @SequenceGenerator(name = "USER_SEQ", sequenceName = "\"Seq_USER_userId\"", allocationSize = 1, initialValue = 1000)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "USER_SEQ")
    @Column(name = "userId")
    private Long userId;

    public User() {
    super();
    // Gives new users a creation time without a setter call. When Hibernate loads a row, it uses
    // this constructor and then overwrites the field from the column.
    creationTime = new Date();
}

    public Set<Usermembership> getUsermemberships() {
        return this.usermemberships;
    }

    public void setUsermemberships(final Set<Usermembership> usermemberships) {
        this.usermemberships = usermemberships;
    }

     // Unlike usermemberships, every operation cascades, so persisting, merging or removing a user
     // does the same to each Userrole in this set.
     @javax.persistence.OneToMany(cascade = {javax.persistence.CascadeType.ALL},mappedBy="userId")
    private Set<Userrole> userroles;

    public Set<Userrole> getUserroles() {
        return this.userroles;
    }

    public void setUserroles(final Set<Userrole> userroles) {
        this.userroles = userroles;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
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

    public Boolean getAccountDisabled() {
        return this.accountDisabled;
    }

    public void setAccountDisabled(final Boolean accountDisabled) {
        this.accountDisabled = accountDisabled;
    }

    public Integer getLoginCount() {
        return this.loginCount;
    }

    public void setLoginCount(final Integer loginCount) {
        this.loginCount = loginCount;
    }

    public String getUiPrefs() {
        return this.uiPrefs;
    }

    public void setUiPrefs(final String uiPrefs) {
        this.uiPrefs = uiPrefs;
    }

    public String getProperties() {
        return this.properties;
    }

    public void setProperties(final String properties) {
        this.properties = properties;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
    }

    @org.springframework.transaction.annotation.Transactional
    public static java.util.List<User> findAllUsers(Session session) {
    // Returns rows in no set order, with no paging. An empty table yields an empty list.
    return session.createQuery("SELECT o FROM User o", User.class).getResultList();
}

    @org.springframework.transaction.annotation.Transactional
    public static User findUser(Session session, Long userId) {
    // A null id returns null before Session.find is called, since find rejects a null primary key.
    // An unknown id also yields null.
    return userId == null ? null : session.find(User.class, userId);
}
   
    @Override
	public Long getId() {
		// Exposes the sequence id through HibernateEntity. It is null until the user is persisted.
		return this.getUserId();
	}
}
