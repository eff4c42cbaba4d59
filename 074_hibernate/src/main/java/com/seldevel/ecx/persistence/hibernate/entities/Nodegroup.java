/*
 * Entity for a node group whose static finders take an open Hibernate Session from the caller and
 * never open or close one. A new instance stamps creationTime when it is constructed, and ids come
 * from a quoted sequence when the row is first persisted. The nodes set is read from the Node side
 * of the link. The named query matches on the group name, which has no unique constraint, so it
 * can return several groups.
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

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * Maps the NODEGROUP table: a named group of nodes.
 */
@Entity
@Configurable
@Table(name = "NODEGROUP")
@NamedQueries({ @NamedQuery(name = "Nodegroup.findByNodeGroupName", query = "SELECT n FROM Nodegroup n WHERE n.nodeGroupName = :nodeGroupName") })
public class Nodegroup implements HibernateEntity<Nodegroup, Long> {

    // allocationSize 1 makes each insert fetch one value from the sequence, so ids are not
    // reserved in blocks. The escaped quotes keep the sequence name's mixed case, and initialValue
    // 1000 only matters when the schema generator creates the sequence.
    @Id
    @SequenceGenerator(name = "NODEGROUP_SEQ", sequenceName = "\"Seq_NODEGROUP_nodeGroupId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "NODEGROUP_SEQ")
    @Column(name = "nodeGroupId")
    private Long nodeGroupId;

    @OneToMany(mappedBy = "nodeGroupId")
    private Set<Node> nodes;

    @Column(name = "nodeGroupName", length = 128)
    private String nodeGroupName;

    @Column(name = "comment", length = 256)
    private String comment;

    @Column(name = "creatorId")
    private Long creatorId;

    // Stored with both date and time, but the M- style formats it as a medium date with no time
    // part when Spring binds or prints it.
    @Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime;

    @Column(name = "type", length = 32)
    private String type;

    @Column(name = "flags")
    private Long flags;

    // Hibernate also calls this constructor when loading, then overwrites creationTime from the
    // column, so the current time stays only on new rows.
    public Nodegroup() {
        super();
        creationTime = new Date();
    }

    public static List<Nodegroup> findAllNodegroups(Session session) {
        return session.createQuery("SELECT o FROM Nodegroup o", Nodegroup.class).getResultList();
    }

    // The null guard returns null instead of passing a null key to find, which rejects it; an
    // unknown id also gives null.
    public static Nodegroup findNodegroup(Session session, Long nodeGroupId) {
        if (nodeGroupId == null) {
            return null;
        }
        return session.find(Nodegroup.class, nodeGroupId);
    }

    @Override
    public Long getId() {
        return this.nodeGroupId;
    }

    public Long getNodeGroupId() {
        return this.nodeGroupId;
    }

    public void setNodeGroupId(Long nodeGroupId) {
        this.nodeGroupId = nodeGroupId;
    }

    public Set<Node> getNodes() {
        return this.nodes;
    }

    public void setNodes(Set<Node> nodes) {
        this.nodes = nodes;
    }

    public String getNodeGroupName() {
        return this.nodeGroupName;
    }

    public void setNodeGroupName(String nodeGroupName) {
        this.nodeGroupName = nodeGroupName;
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
}
