/*
 * Maps one row of the QTREE table to a Hibernate entity that belongs to exactly one Node and one
 * Volume and can be the source or destination of Replica records. Lookups run either through the
 * named queries declared on the class or through two static helpers that take a caller-supplied
 * Hibernate Session. The qtreeId key is drawn from a database sequence when the entity is
 * persisted, and getId exposes it to generic code written against HibernateEntity.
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
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

/**
 * Configurable together with ConfigurableObject lets Spring's AspectJ support configure instances
 * even when they are built with new. The node and volume queries compare nodeId.nodeId and
 * volumeId.volumeId because those fields hold whole entities, so the path reaches the associated
 * entity's own id property.
 */
@Configurable
@Entity
@Table(name="QTREE")
@NamedQueries({@NamedQuery(name = "Qtree.findByQtreeName", query = "SELECT n FROM Qtree n WHERE n.qtreeName = :qtreeName"),
        @NamedQuery(name = "Qtree.findByNodeIdAndQtreeName", query = "SELECT n FROM Qtree n WHERE n.nodeId.nodeId = :nodeId AND n.qtreeName = :qtreeName"),
        @NamedQuery(name = "Qtree.findByVolumeIdAndQtreeName", query = "SELECT n FROM Qtree n WHERE n.volumeId.volumeId = :volumeId AND n.qtreeName = :qtreeName"),
        @NamedQuery(name = "Qtree.findObjectCount", query = "SELECT COUNT(n.qtreeId) FROM Qtree n")})
public class Qtree implements HibernateEntity<Qtree,Long>, ConfigurableObject {
    
    // Inverse side of the link: Replica owns the foreign key through srcQtreeId, so adding a
    // Replica here alone writes nothing unless the Replica's srcQtreeId also points to this qtree.
    // Persist and merge cascade to replicas, but removal does not.
    @OneToMany(mappedBy = "srcQtreeId", cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    private Set<Replica> replicas;

    // Same arrangement as replicas, but for replicas whose dstQtreeId points at this qtree.
    @OneToMany(mappedBy = "dstQtreeId", cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    private Set<Replica> replicas1;

    // Despite its name this field holds the Node entity. The join column is not nullable, so a
    // Node must be set before the qtree is inserted or the insert fails.
    @ManyToOne
    @JoinColumn(referencedColumnName = "nodeId", name = "nodeId", nullable = false)
    private Node nodeId;

    // Holds the Volume entity and, like nodeId, must be set before insert because the join column
    // is not nullable.
    @ManyToOne
    @JoinColumn(referencedColumnName = "volumeId", name = "volumeId", nullable = false)
    private Volume volumeId;

    /**
     * The local name of the qtree.
     * 
     */
    @NotNull
    @Column(name="qtreeName", length = 128)
    private String qtreeName;
    // The length of 256 shapes the column when the schema is generated; the mapping itself does
    // not check string length at runtime.
    @Column(name="comment", length = 256)
    private String comment;
    @Column(name="creatorId")
    private Long creatorId;
    /**
     * The creation time of the qtree, set when the object is constructed
     * 
     */
    @Column(name="creationTime")
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime = new Date();
    /**
     * The type of the qtree
     * 
     */
    @Column(name="type", length = 32)
    private String type;
    @Column(name="flags")
    private Long flags;
    /**
     * Owning Node
     * 
     */
    @Column(name="ownerNodeId")
    private Long ownerNodeId;
    /**
     * Owner name
     * 
     */
    @Column(name="ownerName", length = 128)
    private String ownerName;
    @Column(name="securityStyle", length = 32)
    private String securityStyle;
    /**
     * Qtree status
     * 
     */
    @Column(name="status", length = 32)
    private String status;
    // cTime and mTime are stored as full timestamps apart from creationTime. The "M-" style asks
    // Spring formatting for a medium date with the time omitted.
    @Column(name="cTime")
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date ctime;
    @Column(name="mTime")
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date mtime;
    @Column(name="size")
    private Long size;
    @Column(name="properties")
    private String properties;
    // The sequence name is quoted so the database keeps its mixed case. With allocationSize 1 each
    // insert takes the next sequence value directly, so ids equal sequence values. initialValue
    // 1000 only matters when Hibernate creates the sequence, making the first id 1000.
    @Id
    @SequenceGenerator(name = "QTREE_SEQ", sequenceName = "\"Seq_QTREE_qtreeId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "QTREE_SEQ")
    @Column(name="qtreeId")
    private Long qtreeId;

    public Set<Replica> getReplicas() {
        return this.replicas;
    }

    public void setReplicas(final Set<Replica> replicas) {
        this.replicas = replicas;
    }

    public Set<Replica> getReplicas1() {
        return this.replicas1;
    }

    public void setReplicas1(final Set<Replica> replicas1) {
        this.replicas1 = replicas1;
    }

    public Node getNodeId() {
        return this.nodeId;
    }

    public void setNodeId(final Node nodeId) {
        this.nodeId = nodeId;
    }

    public Volume getVolumeId() {
        return this.volumeId;
    }

    public void setVolumeId(final Volume volumeId) {
        this.volumeId = volumeId;
    }

    public String getQtreeName() {
        return this.qtreeName;
    }

    public void setQtreeName(final String qtreeName) {
        this.qtreeName = qtreeName;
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

    public Long getOwnerNodeId() {
        return this.ownerNodeId;
    }

    public void setOwnerNodeId(final Long ownerNodeId) {
        this.ownerNodeId = ownerNodeId;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    public void setOwnerName(final String ownerName) {
        this.ownerName = ownerName;
    }

    public String getSecurityStyle() {
        return this.securityStyle;
    }

    public void setSecurityStyle(final String securityStyle) {
        this.securityStyle = securityStyle;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public Date getCtime() {
        return this.ctime;
    }

    public void setCtime(final Date ctime) {
        this.ctime = ctime;
    }

    public Date getMtime() {
        return this.mtime;
    }

    public void setMtime(final Date mtime) {
        this.mtime = mtime;
    }

    public Long getSize() {
        return this.size;
    }

    public void setSize(final Long size) {
        this.size = size;
    }

    public String getProperties() {
        return this.properties;
    }

    public void setProperties(final String properties) {
        this.properties = properties;
    }

    public Long getQtreeId() {
        return this.qtreeId;
    }

    public void setQtreeId(final Long id) {
        this.qtreeId = id;
    }

    @Transactional
    public static List<Qtree> findAllQtrees(final Session session) {
        // Loads every row at once, without paging or ordering; an empty table yields an empty
        // list.
        return session.createQuery("SELECT o FROM Qtree o", Qtree.class).getResultList();
    }

    @Transactional
    public static Qtree findQtree(final Session session, final Long qtreeId) {
        // JPA's find rejects a null key with IllegalArgumentException, so this guard makes a null
        // id behave like an id with no row.
        if (qtreeId == null) return null;
        // Returns null when no row has this id, and may return the instance the session already
        // holds.
        return session.find(Qtree.class, qtreeId);
    }

    @Override
    public Long getId() {
        // Delegates to getQtreeId so code typed against HibernateEntity reads the same key.
        return getQtreeId();
    }
}
