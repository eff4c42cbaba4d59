/*
 * Maps the REPLICA table to a Hibernate/JPA entity for one replication pairing between a source
 * and a destination. Each side has optional links to Node, Qtree and Volume rows, plus its own
 * host address, alternate address, volume name and path strings. Named queries find replicas by
 * name, by source identity or by host address, and count all rows. The static finders use a
 * Session that the caller supplies, so the query runs inside whatever transaction that session
 * already has.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

/**
 * In the three source lookups, a row's source matches when srcNodeId equals the given node. Only
 * when srcNodeId is null does the fallback apply: either srcHostAddress or srcAltHostAddress must
 * equal the given address. For example, a row with no node and srcAltHostAddress "h2" matches
 * srcHostAddress = "h2". findSnapVaultQtreeReplica also requires srcVolumeName to be null. The two
 * host-address queries do the reverse and require the node link to be present. findByReplicaName
 * and findByName differ only in their parameter name.
 */
@Configurable
@Entity
@Table(name = "REPLICA")
@NamedQueries({@NamedQuery(name = "Replica.findByReplicaName", query = "SELECT n FROM Replica n WHERE n.replicaName = :replicaName"), 
	@NamedQuery(name = "Replica.findByName", query = "SELECT n FROM Replica n WHERE n.replicaName = :name"),
	@NamedQuery(name = "Replica.findVolumeReplica", query = "SELECT n FROM Replica n WHERE (n.srcNodeId = :srcNodeId OR (n.srcNodeId is null AND (n.srcHostAddress = :srcHostAddress OR n.srcAltHostAddress = :srcHostAddress))) AND n.srcVolumeName = :srcVolumeName AND n.type = :type"), 
	@NamedQuery(name = "Replica.findSnapMirrorQtreeReplica", query = "SELECT n FROM Replica n WHERE (n.srcNodeId = :srcNodeId OR (n.srcNodeId is null AND (n.srcHostAddress = :srcHostAddress OR n.srcAltHostAddress = :srcHostAddress))) AND n.srcVolumeName = :srcVolumeName AND n.srcPath = :srcPath AND n.type = :type"), 
	@NamedQuery(name = "Replica.findSnapVaultQtreeReplica", query = "SELECT n FROM Replica n WHERE (n.srcNodeId = :srcNodeId OR (n.srcNodeId is null AND (n.srcHostAddress = :srcHostAddress OR n.srcAltHostAddress = :srcHostAddress))) AND n.srcVolumeName is null AND n.srcPath = :srcPath AND n.type = :type"),
	@NamedQuery(name = "Replica.findBySrcHostAddress", query = "SELECT n FROM Replica n WHERE n.srcNodeId is not null AND (n.srcHostAddress = :srcHostAddress OR n.srcAltHostAddress = :srcHostAddress)"),
	@NamedQuery(name = "Replica.findByDstHostAddress", query = "SELECT n FROM Replica n WHERE n.dstNodeId is not null AND (n.dstHostAddress = :dstHostAddress OR n.dstAltHostAddress = :dstHostAddress)"),
	@NamedQuery(name = "Replica.findObjectCount", query = "SELECT COUNT(n.replicaId) FROM Replica n")})
public class Replica implements HibernateEntity<Replica, Long> {
    // Although the field names end in Id, the six relation fields hold entity references, not
    // keys. Each one owns its foreign-key column, which points at the primary key of the target
    // entity, so only these fields decide what is written to the join columns.
    @ManyToOne
    @JoinColumn(name = "srcNodeId", referencedColumnName = "nodeId") 
    private Node srcNodeId;
    @ManyToOne
    @JoinColumn(name = "dstNodeId", referencedColumnName = "nodeId") 
    private Node dstNodeId;
    @ManyToOne
    @JoinColumn(name = "srcQtreeId", referencedColumnName = "qtreeId") 
    private Qtree srcQtreeId;
    @ManyToOne
    @JoinColumn(name = "dstQtreeId", referencedColumnName = "qtreeId") 
    private Qtree dstQtreeId;
    @ManyToOne
    @JoinColumn(name = "srcVolumeId", referencedColumnName = "volumeId") 
    private Volume srcVolumeId;
    @ManyToOne
    @JoinColumn(name = "dstVolumeId", referencedColumnName = "volumeId") 
    private Volume dstVolumeId;
    
    // Bean Validation rejects a null name before insert or update; the column also limits the
    // value to 128 characters.
    @Column(name = "replicaName", length = 128)
    @NotNull
    private String replicaName;
    @Column(name = "comment", length = 256)
    private String comment;
    @Column(name = "creatorId")
    private Long creatorId;
    @Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime = new Date();
    @Column(name = "type", length = 32)
    private String type;
    @Column(name = "flags")
    private Long flags;
    @Column(name = "state", length = 32)
    private String state;
    @Column(name = "status", length = 32)
    private String status;
    @Column(name = "srcHostAddress", length = 256)
    private String srcHostAddress;
    @Column(name = "srcAltHostAddress", length = 256)
    private String srcAltHostAddress;
    @Column(name = "srcVolumeName", length = 128)
    private String srcVolumeName;
    @Column(name = "srcPath", length = 1024)
    private String srcPath;
    @Column(name = "srcQtreeSize")
    private Long srcQtreeSize;
    @Column(name = "dstHostAddress", length = 256)
    private String dstHostAddress;
    @Column(name = "dstAltHostAddress", length = 256)
    private String dstAltHostAddress;
    @Column(name = "dstVolumeName", length = 128)
    private String dstVolumeName;
    @Column(name = "dstPath", length = 1024)
    private String dstPath;
    @Column(name = "dstQtreeSize")
    private Long dstQtreeSize;
    @Column(name = "lagTime")
    private Integer lagTime;
    @Column(name = "srcLastXferStatus", length = 256)
    private String srcLastXferStatus;
    @Column(name = "dstLastXferStatus", length = 256)
    private String dstLastXferStatus;
    @Column(name = "lastXferDuration")
    private Integer lastXferDuration;
    @Column(name = "lastXferSize")
    private Long lastXferSize;
    // With no length given, JPA's default of 255 applies when the schema is generated from this
    // mapping.
    @Column(name = "properties")
    private String properties;
    @Id
    @SequenceGenerator(name = "REPLICA_SEQ", sequenceName = "\"Seq_REPLICA_replicaId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "REPLICA_SEQ")
    @Column(name = "replicaId")
    private Long replicaId;


	public Node getSrcNodeId() {
		return srcNodeId;
	}
	// Replacing a relation here only changes the stored foreign key when the session flushes; the
	// Node row itself is not altered.
	public void setSrcNodeId(Node srcNodeId) {
		this.srcNodeId = srcNodeId;
	}
	public Node getDstNodeId() {
		return dstNodeId;
	}
	public void setDstNodeId(Node dstNodeId) {
		this.dstNodeId = dstNodeId;
	}
	public Qtree getSrcQtreeId() {
		return srcQtreeId;
	}
	public void setSrcQtreeId(Qtree srcQtreeId) {
		this.srcQtreeId = srcQtreeId;
	}
	public Qtree getDstQtreeId() {
		return dstQtreeId;
	}
	public void setDstQtreeId(Qtree dstQtreeId) {
		this.dstQtreeId = dstQtreeId;
	}
	public Volume getSrcVolumeId() {
		return srcVolumeId;
	}
	public void setSrcVolumeId(Volume srcVolumeId) {
		this.srcVolumeId = srcVolumeId;
	}
	public Volume getDstVolumeId() {
		return dstVolumeId;
	}
	public void setDstVolumeId(Volume dstVolumeId) {
		this.dstVolumeId = dstVolumeId;
	}
	public String getReplicaName() {
		return replicaName;
	}
	public void setReplicaName(String replicaName) {
		this.replicaName = replicaName;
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
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSrcHostAddress() {
		return srcHostAddress;
	}
	public void setSrcHostAddress(String srcHostAddress) {
		this.srcHostAddress = srcHostAddress;
	}
	public String getSrcAltHostAddress() {
		return srcAltHostAddress;
	}
	public void setSrcAltHostAddress(String srcAltHostAddress) {
		this.srcAltHostAddress = srcAltHostAddress;
	}
	public String getSrcVolumeName() {
		return srcVolumeName;
	}
	public void setSrcVolumeName(String srcVolumeName) {
		this.srcVolumeName = srcVolumeName;
	}
	public String getSrcPath() {
		return srcPath;
	}
	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}
	public Long getSrcQtreeSize() {
		return srcQtreeSize;
	}
	public void setSrcQtreeSize(Long srcQtreeSize) {
		this.srcQtreeSize = srcQtreeSize;
	}
	public String getDstHostAddress() {
		return dstHostAddress;
	}
	public void setDstHostAddress(String dstHostAddress) {
		this.dstHostAddress = dstHostAddress;
	}
	public String getDstAltHostAddress() {
		return dstAltHostAddress;
	}
	public void setDstAltHostAddress(String dstAltHostAddress) {
		this.dstAltHostAddress = dstAltHostAddress;
	}
	public String getDstVolumeName() {
		return dstVolumeName;
	}
	public void setDstVolumeName(String dstVolumeName) {
		this.dstVolumeName = dstVolumeName;
	}
	public String getDstPath() {
		return dstPath;
	}
	public void setDstPath(String dstPath) {
		this.dstPath = dstPath;
	}
	public Long getDstQtreeSize() {
		return dstQtreeSize;
	}
	public void setDstQtreeSize(Long dstQtreeSize) {
		this.dstQtreeSize = dstQtreeSize;
	}
	public Integer getLagTime() {
		return lagTime;
	}
	public void setLagTime(Integer lagTime) {
		this.lagTime = lagTime;
	}
	public String getSrcLastXferStatus() {
		return srcLastXferStatus;
	}
	public void setSrcLastXferStatus(String srcLastXferStatus) {
		this.srcLastXferStatus = srcLastXferStatus;
	}
	public String getDstLastXferStatus() {
		return dstLastXferStatus;
	}
	public void setDstLastXferStatus(String dstLastXferStatus) {
		this.dstLastXferStatus = dstLastXferStatus;
	}
	public Integer getLastXferDuration() {
		return lastXferDuration;
	}
	public void setLastXferDuration(Integer lastXferDuration) {
		this.lastXferDuration = lastXferDuration;
	}
	public Long getLastXferSize() {
		return lastXferSize;
	}
	public void setLastXferSize(Long lastXferSize) {
		this.lastXferSize = lastXferSize;
	}
	public String getProperties() {
		return properties;
	}
	public void setProperties(String properties) {
		this.properties = properties;
	}

	
	// Loads every row in no particular order, with no paging, so the whole list is held in memory
	// at once.
	@Transactional
	public static List<Replica> findAllReplicas(Session session) {
		// The typed query returns Replica instances directly, so callers need no cast. The HQL
		// refers to the entity name, not the table name.
		return session.createQuery("SELECT o FROM Replica o", Replica.class).getResultList();
	}
	
	@Transactional
	public static Replica findReplica(Session session, Long replicaId) {
		// A null id returns null here, because Session.find, like EntityManager.find, throws
		// IllegalArgumentException for a null primary key.
		if (replicaId == null) return null;
		// Returns null when no row has this id. If the session already manages that row, it
		// returns the same cached instance without a new select.
		return session.find(Replica.class, replicaId);
	}
	public Long getReplicaId() {
		return this.replicaId;
	}
	// Ids normally come from the REPLICA_SEQ sequence at persist time, so this setter is only for
	// setting up an object whose row already exists.
	public void setReplicaId(Long id) {
		this.replicaId = id;
	}

	@Override
	public Long getId() {
        return this.getReplicaId();
    }

}
