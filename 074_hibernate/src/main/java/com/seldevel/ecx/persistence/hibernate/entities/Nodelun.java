/*
 * Maps a NODELUN row linking one Node to one Lun under the composite NodelunPK key, with a name,
 * comment, creator, creation time, type, flags and properties. The embedded key owns the nodeId
 * and lunId columns, and the two many-to-one fields only read them, so the key alone decides the
 * link. The static finders use a Hibernate Session supplied by the caller to list all rows or load
 * one by key.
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
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

@Entity
@Table(name = "NODELUN")
@Configurable
@NamedQueries({ @NamedQuery(name = "Nodelun.findByNodeLunName", query = "SELECT n FROM Nodelun n WHERE n.nodeLunName = :nodeLunName") })
public class Nodelun implements HibernateEntity<Nodelun, NodelunPK> {

    // Must be set before persisting, since it is the only mapping through which the nodeId and
    // lunId columns are inserted or updated.
    @EmbeddedId
    private NodelunPK id;

    // With insertable and updatable false, setLunId changes only the object graph, never the
    // stored lunId column.
    @ManyToOne
    @JoinColumn(name = "lunId", referencedColumnName = "lunId", nullable = false, insertable = false, updatable = false)
    private Lun lunId;

    // Same read-only rule as lunId, applied to the nodeId column.
    @ManyToOne
    @JoinColumn(name = "nodeId", referencedColumnName = "nodeId", nullable = false, insertable = false, updatable = false)
    private Node nodeId;

    @Column(name = "nodeLunName", length = 128)
    private String nodeLunName;

    @Column(name = "comment", length = 256)
    private String comment;

    @Column(name = "creatorId")
    private Long creatorId;

    // Defaults to construction time, so new rows get a timestamp without calling the setter while
    // loaded rows overwrite it; style M- formats a medium date with no time part.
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

    @Override
    public NodelunPK getId() {
        return this.id;
    }

    public void setId(NodelunPK id) {
        this.id = id;
    }

    public Lun getLunId() {
        return this.lunId;
    }

    public void setLunId(Lun lunId) {
        this.lunId = lunId;
    }

    public Node getNodeId() {
        return this.nodeId;
    }

    public void setNodeId(Node nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeLunName() {
        return this.nodeLunName;
    }

    public void setNodeLunName(String nodeLunName) {
        this.nodeLunName = nodeLunName;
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

    // Selects the whole table with no filter or paging; an empty table yields an empty list.
    @Transactional
    public static List<Nodelun> findAllNodeluns(Session session) {
        Query createQuery;
        try {
            createQuery = session.createQuery("SELECT o FROM Nodelun o", Nodelun.class);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        try {
            return createQuery.getResultList();
        } catch (RuntimeException runtimeException_2) {
            throw runtimeException_2;
        }
    }

    @Transactional
    public static Nodelun findNodelun(Session session, NodelunPK id) {
        Nodelun nodelun;
        // A null key returns null without touching the session, because find rejects a null
        // primary key.
        if (id == null)
            return null;
        try {
            // Returns null when no row has this key.
            nodelun = session.find(Nodelun.class, id);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        }
        return nodelun;
    }
}
