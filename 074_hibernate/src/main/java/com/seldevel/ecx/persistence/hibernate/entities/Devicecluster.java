/*
 * Maps a row of the DEVICECLUSTER table to a JPA entity holding a named group of devices. The
 * devices set is the inverse side of Device.deviceClusterId, so membership is written only through
 * each Device. getId feeds HibernateEntity's default lookup, and the constructor stamps a creation
 * time.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "DEVICECLUSTER")
@Configurable
public class Devicecluster implements HibernateEntity<Devicecluster, Long> {
	/**
	 * Ids start at 1000 from the quoted, case-sensitive sequence; allocationSize 1 makes each
	 * insert fetch exactly one value.
	 */
	@Id
    @SequenceGenerator(name = "DEVICECLUSTER_SEQ", sequenceName = "\"Seq_DEVICECLUSTER_deviceClusterId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "DEVICECLUSTER_SEQ")
    @Column(name = "deviceClusterId")
    private Long deviceClusterId;
	
	/**
	 * Because of mappedBy, changing only this set writes nothing; each Device's deviceClusterId
	 * must be set too. It is lazy by default, so reading it outside an open session can fail, and
	 * it is null on a new cluster until assigned.
	 */
	@OneToMany(mappedBy = "deviceClusterId")
    private Set<Device> devices;
	
	@Column(name = "deviceClusterName", length = 128, unique = true)
	@NotNull
	private String deviceClusterName;
	
	@Column(name = "comment", length = 256)
    private String comment;
	
	@Column(name = "creatorId")
    private Long creatorId;
	
	/**
	 * Stored as a full timestamp. Spring's M- style formats it as a medium date without the time
	 * part.
	 */
	@Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
	private Date creationTime;
	
	@Column(name = "type", length = 32)
    private String type;
	
	@Column(name = "flags")
    private Long flags;

	
	public Long getDeviceClusterId() {
		return deviceClusterId;
	}
	
	public void setDeviceClusterId(Long id) {
		this.deviceClusterId = id;
	}

	/**
	 * Returns null before the first save, so getAttachedEntityWith then returns null without
	 * querying.
	 */
	@Override
	public Long getId() {
		return getDeviceClusterId();
	}

	public Set<Device> getDevices() {
		return devices;
	}

	public void setDevices(Set<Device> devices) {
		this.devices = devices;
	}
	
	public String getDeviceClusterName() {
		return deviceClusterName;
	}

	public void setDeviceClusterName(String deviceClusterName) {
		this.deviceClusterName = deviceClusterName;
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
	 * The current time applies only to new objects; loading a row replaces it with the stored
	 * value.
	 */
	public Devicecluster() {
		super();
		creationTime = new Date();
	}
}
