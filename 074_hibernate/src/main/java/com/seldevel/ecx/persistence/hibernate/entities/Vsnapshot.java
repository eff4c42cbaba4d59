/*
 * JPA entity for one row of the VSNAPSHOT table, a named snapshot tied to a Node through the
 * viNodeId foreign key, with audit, state and free-text property columns. The table-level unique
 * constraint lets a name repeat across nodes but not within one node. The static finders take a
 * caller-supplied Hibernate Session, so opening it and managing its transaction is the caller's
 * job. getId exposes the sequence-generated key through the HibernateEntity interface.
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
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Configurable
@Entity
@Table(name = "VSNAPSHOT", uniqueConstraints = { @UniqueConstraint(columnNames = { "viNodeId", "vsnapshotName" }) })
@NamedQueries({
		// Name lookup is not restricted to one node, so it can return several rows when different
		// nodes share a snapshot name.
		@NamedQuery(name = "Vsnapshot.findByVsnapshotName", query = "SELECT n FROM Vsnapshot n WHERE n.vsnapshotName = :vsnapshotName"),
		@NamedQuery(name = "Vsnapshot.findObjectCount", query = "SELECT COUNT(n.vsnapshotId) FROM Vsnapshot n") })
public class Vsnapshot implements HibernateEntity<Vsnapshot, Long> {

	// The escaped quotes make the sequence name a quoted identifier, so the database keeps its
	// mixed case; allocationSize 1 fetches one sequence value per insert instead of reserving a
	// block in memory.
	@SequenceGenerator(name = "VSNAPSHOT_SEQ", sequenceName = "\"Seq_VSNAPSHOT_vsnapshotId\"", initialValue = 1000, allocationSize = 1)
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "VSNAPSHOT_SEQ")
	@Column(name = "vsnapshotId")
	private Long vsnapshotId;
	
	// Holds the whole Node entity despite the Id-style name; the join matches this row's viNodeId
	// column to the node's nodeId column, and nullable false means every snapshot must belong to a
	// node.
	@ManyToOne
	@JoinColumn(name = "viNodeId", nullable = false, referencedColumnName = "nodeId")
	private Node viNodeId;

	@Column(name = "vsnapshotName", length = 128)
	@NotNull
	private String vsnapshotName;

	@Column(name = "comment", length = 256)
	private String comment;

	@Column(name = "creatorId")
	private Long creatorId;

	@Column(name = "creationTime")
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date creationTime = new Date();
	
	@Column(name = "type", length = 32)
	private String type;

	@Column(name = "flags")
	private Long flags;

	@Column(name = "state", length = 32)
	private String state;

	@Column(name = "createDate")
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date createDate;

	@Column(name = "lastIndex")
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date lastIndex;

	@Column(name = "properties")
	private String properties;

	public Vsnapshot() {
		super();
	}

	public Long getVsnapshotId() {
		return this.vsnapshotId;
	}

	public void setVsnapshotId(Long id) {
		this.vsnapshotId = id;
	}

	public Node getViNodeId() {
		return viNodeId;
	}

	public void setViNodeId(Node viNodeId) {
		this.viNodeId = viNodeId;
	}

	public String getVsnapshotName() {
		return vsnapshotName;
	}

	public void setVsnapshotName(String vsnapshotName) {
		this.vsnapshotName = vsnapshotName;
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

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getLastIndex() {
		return lastIndex;
	}

	public void setLastIndex(Date lastIndex) {
		this.lastIndex = lastIndex;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	// Loads every row in one unpaged list, so the result grows with the table.
	public static List<Vsnapshot> findAllVsnapshots(Session session) {
		return session.createQuery("SELECT o FROM Vsnapshot o", Vsnapshot.class)
				.getResultList();
	}

	/**
	 * find vsnapshot with given id
	 */
	public static Vsnapshot findVsnapshot(final Session session,
			final Long vsnapshotId) {
		// A null id returns null without touching the session, since JPA find rejects a null key;
		// a missing row also yields null.
		return (vsnapshotId == null) ? null : session.find(Vsnapshot.class,
				vsnapshotId);
	}

	@Override
	public Long getId() {
		// Delegates to the entity's own key so generic HibernateEntity code sees the same value as
		// vsnapshotId.
		return getVsnapshotId();
	}

}
