/*
 * A JPA entity mapped to the SOFTWARECONFIG table that describes a software configuration attached
 * to one Node. The record holds a server host, port and protocol, a type, flags and a free-form
 * properties string. The id comes from a database sequence, and a version column guards concurrent
 * updates. The constructor stamps the creation time, and getId exposes the sequence id to generic
 * code written against HibernateEntity.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Configurable
@Entity
@Table(name = "SOFTWARECONFIG")
public class Softwareconfig implements HibernateEntity<Softwareconfig,Long>{

	/**
	 * Ids come from the quoted database sequence; allocationSize 1 means each insert fetches one
	 * value, and initialValue 1000 applies when the sequence is generated.
	 */
	@Id
	@SequenceGenerator(name = "SOFTWARECONFIG_SEQ", sequenceName = "\"Seq_SOFTWARECONFIG_softwareConfigId\"", initialValue = 1000, allocationSize = 1)
	@GeneratedValue( strategy = GenerationType.SEQUENCE, generator = "SOFTWARECONFIG_SEQ")
	@Column(name = "softwareConfigId")
	private Long softwareConfigId;

	/**
	 * The JPA provider increments this on each update and rejects an update made from a stale
	 * copy.
	 */
	@Version
	@Column(name = "version")
	private Integer version;

	/**
	 * Despite its name, this field holds the Node entity itself; the nodeId join column is
	 * non-nullable, so a Node must be set before the row is saved.
	 */
	@ManyToOne
	@JoinColumn(name = "nodeId",referencedColumnName = "nodeId",nullable=false)
	private Node nodeId;

	/**
	 * This field is checked by bean validation as non-null, and the column allows up to 128
	 * characters.
	 */
	@Column(name = "softwareConfigName", length = 128)
	@NotNull
	private String softwareConfigName;

	@Column(name = "comment", length = 256)
	private String comment;

	@Column(name = "creatorId")
	private Long creatorId;

	/**
	 * The value is stored as a full timestamp; the Spring "M-" style formats only a medium date
	 * with no time part.
	 */
	@Column(name = "creationTime")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat( style = "M-")
	private Date creationTime;

	@Column(name = "type", length = 32)
	private String type;

	@Column(name = "flags")
	private Long flags;

	@Column(name = "serverHost", length = 256)
	private String serverHost;

	@Column(name = "serverPort")
	private Integer serverPort;

	@Column(name = "protocolType", length = 32)
	private String protocolType;

	@Column(name = "properties")
	private String properties;

	/**
	 * Every new instance starts with the current time; an instance loaded from the database gets
	 * the stored value instead.
	 */
	public Softwareconfig() {
		super();
		this.creationTime=new Date();
	}

	public Long getSoftwareConfigId() {
		return softwareConfigId;
	}

	public void setSoftwareConfigId(Long softwareConfigId) {
		this.softwareConfigId = softwareConfigId;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Node getNodeId() {
		return nodeId;
	}

	public void setNodeId(Node nodeId) {
		this.nodeId = nodeId;
	}

	public String getSoftwareConfigName() {
		return softwareConfigName;
	}

	public void setSoftwareConfigName(String softwareConfigName) {
		this.softwareConfigName = softwareConfigName;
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

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public Integer getServerPort() {
		return serverPort;
	}

	public void setServerPort(Integer serverPort) {
		this.serverPort = serverPort;
	}

	public String getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	/**
	 * The generic id delegates to the sequence id, so it stays null until the entity is persisted.
	 */
	@Override
	public Long getId() {
		return this.getSoftwareConfigId();
	}

}
