/*
 * Maps one row of NODEPOLICY, which links a node to a policy and carries a name, comment, creator,
 * type, flags and a properties string. The row is keyed by the embedded NodepolicyPK. Its two
 * columns are the same ones the nodeId and policyId relations join on, and those relations are
 * read-only, so the key object decides what is written. Static finders run HQL or a primary-key
 * lookup against a Hibernate Session that the caller supplies.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

/**
 * The named queries filter either by name or by one half of the composite key through the path
 * n.id, so findByNodeId returns every policy link of a single node.
 */
@Entity
@Table(name = "NODEPOLICY")
@Configurable
@NamedQueries({ @NamedQuery(name = "Nodepolicy.findByNodePolicyName", query = "SELECT n FROM Nodepolicy n WHERE n.nodePolicyName = :nodePolicyName"), @NamedQuery(name = "Nodepolicy.findByPolicyId", query = "SELECT n FROM Nodepolicy n WHERE n.id.policyId = :policyId"), @NamedQuery(name = "Nodepolicy.findByNodeId", query = "SELECT n FROM Nodepolicy n WHERE n.id.nodeId = :nodeId") })
public class Nodepolicy implements HibernateEntity<Nodepolicy, NodepolicyPK>, ConfigurableObject {

    // The join column is neither insertable nor updatable, so setting this relation changes
    // nothing in the database; the nodeId column is written only from id.
    @ManyToOne
    @JoinColumn(name = "nodeId", referencedColumnName = "nodeId", nullable = false, insertable = false, updatable = false)
    private Node nodeId;

    // Read-only in the same way as nodeId; the policyId column value comes from id.
    @ManyToOne
    @JoinColumn(name = "policyId", referencedColumnName = "policyId", nullable = false, insertable = false, updatable = false)
    private Policy policyId;
	
    @Column(name = "nodePolicyName", length = 128)
    private String nodePolicyName;

    @Column(name = "comment", length = 256)
    private String comment;

    @Column(name = "creatorId")
    private Long creatorId;

    // Defaults to the moment the object is constructed, so a new row gets the current time unless
    // setCreationTime is called, while loading a row overwrites it; style M- formats the date at
    // medium length and omits the time.
    @Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime = new Date();

    @Column(name = "type", length = 32)
    private String type;

    @Column(name = "flags")
    private Long flags;

    @Column(name = "properties")
    private String properties;
	
    // Holds both key columns and needs to be set before persisting, since the relation fields
    // cannot supply them.
    @EmbeddedId
    private NodepolicyPK id;

    public Node getNodeId() {
        return nodeId;
    }

    public void setNodeId(Node nodeId) {
        this.nodeId = nodeId;
    }

    public Policy getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Policy policyId) {
        this.policyId = policyId;
    }

    public String getNodePolicyName() {
        return nodePolicyName;
    }

    public void setNodePolicyName(String nodePolicyName) {
        this.nodePolicyName = nodePolicyName;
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

    @Override
    public NodepolicyPK getId() {
        return id;
    }

    public void setId(NodepolicyPK id) {
        this.id = id;
    }
	
	// Loads every row with no ordering or paging; a runtime exception from the query reaches the
	// caller unchanged.
	@Transactional
    public static List<Nodepolicy> findAllNodepolicys(Session session) {
        List<Nodepolicy> list = null;
        try {
        	list = session.createQuery("SELECT o FROM Nodepolicy o", Nodepolicy.class).getResultList();
        } catch (RuntimeException e) {
        	throw e;
        } 
        return list;
    }

    @Transactional
    public static Nodepolicy findNodepolicy(Session session, NodepolicyPK id) {
        // A null key returns null before the session is touched, the same result as a key with no
        // matching row.
        if (id == null) return null;
        Nodepolicy obj = null;
        try {
    	 	// Looks in the session's first-level cache before querying, and returns null when no
    	 	// row has this key.
    	 	obj = session.find(Nodepolicy.class, id);
        } catch (RuntimeException e) {
        	throw e;
        } 
        return obj;
    }
}
