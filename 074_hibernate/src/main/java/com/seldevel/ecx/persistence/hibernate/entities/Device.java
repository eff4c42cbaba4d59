/*
 * Maps a row of the DEVICE table to a JPA entity with plain accessors. Each device may point to
 * one Devicecluster through the deviceClusterId foreign key, and this side owns that link. getId
 * gives HibernateEntity's default lookup its key, and the constructor stamps a creation time.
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
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "DEVICE")
@Configurable
public class Device implements HibernateEntity<Device, Long> {
	/**
	 * Ids are drawn from the quoted, case-sensitive sequence starting at 1000. With allocationSize
	 * 1, each insert takes its own sequence value rather than one from a preallocated block.
	 */
	@Id
    @SequenceGenerator(name = "DEVICE_SEQ", sequenceName = "\"Seq_DEVICE_deviceId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "DEVICE_SEQ")
    @Column(name = "deviceId")
    private Long deviceId;
	
	/**
	 * Despite its name, this holds the whole Devicecluster; the join column stores that cluster's
	 * deviceClusterId. Setting this field is what writes the link.
	 */
	@ManyToOne
	@JoinColumn(name = "deviceClusterId", referencedColumnName = "deviceClusterId")	
    private Devicecluster deviceClusterId;
	
	/**
	 * The unique flag only shapes generated DDL; a duplicate name then fails at the database.
	 */
	@Column(name = "deviceName", length = 128, unique = true)
	@NotNull
	private String deviceName;
	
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

	
	public Long getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(Long id) {
		this.deviceId = id;
	}

	/**
	 * HibernateEntity.getAttachedEntityWith relies on this, which returns null until the sequence
	 * assigns an id.
	 */
	@Override
	public Long getId() {
		return getDeviceId();
	}

	public Devicecluster getDeviceClusterId() {
		return deviceClusterId;
	}

	public void setDeviceClusterId(Devicecluster deviceClusterId) {
		this.deviceClusterId = deviceClusterId;
	}
	
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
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

	/**
	 * Hibernate also calls this when loading, then overwrites creationTime with the stored value.
	 */
	public Device() {
		super();
		creationTime = new Date();
	}
}
