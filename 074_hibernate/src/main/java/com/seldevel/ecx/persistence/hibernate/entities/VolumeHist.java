/*
 * Maps one row of the VOLUME_HIST table: a snapshot of a named volume on a node, with its space,
 * reserve, file-count and state figures and a sequence-generated key. Callers fill instances
 * through setters. Nothing here computes or checks the figures against each other, so usedSpace,
 * freeSpace and pctUsed are stored exactly as given. The static helpers take an open Hibernate
 * Session from the caller and run HQL on the entity name VolumeHist to count, list, page or look
 * up by key.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

@Entity
@Table(name = "VOLUME_HIST")
@Configurable
public class VolumeHist implements HibernateEntity<VolumeHist, Long> {
	/**
	 * Bean Validation rejects a null volumeName before flush, and the column holds at most 128
	 * characters.
	 */
	@Column(name="volumeName", length = 128)
	@NotNull
	private String volumeName;

	@Column(name="comment", length = 256)
	private String comment;

	@Column(name="creatorId")
	private Long creatorId;
	
	/**
	 * Defaults to the moment the object is constructed, so a row saved without a call to
	 * setCreationTime still gets a timestamp; the format style "M-" renders only the date part.
	 */
	@Column(name="creationTime")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date creationTime = new Date();
	
	@Column(name = "type", length = 32)
	private String type;
	
	@Column(name = "flags")
	private Long flags;
	
	/**
	 * nodeName is the second required field, so both it and volumeName must be set before the
	 * entity is saved.
	 */
	@Column(name = "nodeName", length = 128)
	@NotNull
	private String nodeName;
	
	@Column(name = "storagePoolName", length = 128)
	private String storagePoolName;
	
	@Column(name = "state", length = 32)
	private String state;
	
	@Column(name = "diskCount")
	private Integer diskCount;
	
	@Column(name = "totalSpace")
	private Long totalSpace;
	
	@Column(name = "usedSpace")
	private Long usedSpace;
	
	@Column(name = "freeSpace")
	private Long freeSpace;
	
	/**
	 * A Short column, unlike the Long space columns, so any percentage must fit in 16 bits.
	 */
	@Column(name = "pctUsed")
	private Short pctUsed;
	
	@Column(name = "totalReserve")
	private Long totalReserve;
	
	@Column(name = "usedReserve")
	private Long usedReserve;
	
	@Column(name = "currFileCount")
	private Long currFileCount;
	
	@Column(name = "seState", length = 32)
	private String seState;
	
	@Column(name = "sePctTotalSaved")
	private Short sePctTotalSaved;
	
	@Column(name = "seTotalSaved")
	private Long seTotalSaved;

	/**
	 * The quotes keep the mixed-case sequence name exact in the database. allocationSize 1 draws
	 * one value per insert, and generated keys start at 1000 where the schema is generated from
	 * this mapping.
	 */
	@Id
	@SequenceGenerator(name = "VOLUMEHIST_SEQ", sequenceName = "\"Seq_VOLUMEHIST_volumeHistId\"", initialValue = 1000, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "VOLUMEHIST_SEQ")
	@Column(name = "volumeHistId")
	private Long volumeHistId;

	
	public String getVolumeName() { return volumeName; }
	
	public void setVolumeName(String volumeName) { this.volumeName = volumeName; }

	public String getComment() { return comment; }
	
	public void setComment(String comment) { this.comment = comment; }

	public Long getCreatorId() { return creatorId; }
	
	public void setCreatorId(Long creatorId) { this.creatorId = creatorId; }

	public Date getCreationTime() { return creationTime; }
	
	public void setCreationTime(Date creationTime) { this.creationTime = creationTime; }
	
	public String getType() { return type; }
	
	public void setType(String type) { this.type = type; }
	
	public Long getFlags() { return flags; }
	
	public void setFlags(Long flags) { this.flags = flags; }

	public String getNodeName() { return nodeName; }
	
	public void setNodeName(String nodeName) { this.nodeName = nodeName; }

	public String getStoragePoolName() { return storagePoolName; }
	
	public void setStoragePoolName(String storagePoolName) { this.storagePoolName = storagePoolName; }

	public String getState() { return state; }
	
	public void setState(String state) { this.state = state; }
	
	public Integer getDiskCount() { return diskCount; }
	
	public void setDiskCount(Integer diskCount) { this.diskCount = diskCount; }
	
	public Long getTotalSpace() { return totalSpace; }
	
	public void setTotalSpace(Long totalSpace) { this.totalSpace = totalSpace; }
	
	public Long getUsedSpace() { return usedSpace; }
	
	public void setUsedSpace(Long usedSpace) { this.usedSpace = usedSpace; }
	
	public Long getFreeSpace() { return freeSpace; }
	
	public void setFreeSpace(Long freeSpace) { this.freeSpace = freeSpace; }
	
	public Short getPctUsed() { return pctUsed; }
	
	/**
	 * The parameter name differs from the field, but the value is stored unchanged.
	 */
	public void setPctUsed(Short used) { this.pctUsed = used; }
	
	public Long getTotalReserve() { return totalReserve; }
	
	public void setTotalReserve(Long totalReserve) { this.totalReserve = totalReserve; }
	
	public Long getUsedReserve() { return usedReserve; }
	
	public void setUsedReserve(Long usedReserve) { this.usedReserve = usedReserve; }
	
	public Long getCurrFileCount() { return currFileCount; }
	
	public void setCurrFileCount(Long count) { this.currFileCount = count; }

	public String getSeState() { return seState; }
	
	public void setSeState(String seState) { this.seState = seState; }
	
	public Short getSePctTotalSaved() { return sePctTotalSaved; }
	
	public void setSePctTotalSaved(Short pctSaved) { this.sePctTotalSaved = pctSaved; }
	
	public Long getSeTotalSaved() { return seTotalSaved; }
	
	public void setSeTotalSaved(Long totalSaved) { this.seTotalSaved = totalSaved; }

	public Long getVolumeHistId() {
		return volumeHistId;
	}

	public void setVolumeHistId(Long id) {
		this.volumeHistId = id;
	}
	
	@Transactional
    public static long countVolumeHists(Session session) {
        // COUNT yields a Long, which is unboxed; an empty table gives 0.
        return session.createQuery("SELECT COUNT(o) FROM VolumeHist o", Long.class).getSingleResult().longValue();
    }
	
	@Transactional
    public static List<VolumeHist> findAllVolumeHists(Session session) {
        return session.createQuery("SELECT o FROM VolumeHist o", VolumeHist.class).getResultList();
    }
	
	@Transactional
	public static VolumeHist findVolumeHist(Session session, Long volumeHistId) {
		// A null key returns null without touching the session, because JPA's find rejects a null
		// primary key with an IllegalArgumentException.
		if (volumeHistId == null) { return null; }
		// Returns null when no row has this key; otherwise returns the managed instance from the
		// session's persistence context.
		return session.find(VolumeHist.class, volumeHistId);
	}

	@Transactional
	public static List<VolumeHist> findVolumeHistEntries(Session session, int firstResult, int maxResults) {
		// Zero-based offset; for example firstResult 20 with maxResults 10 returns at most the
		// 21st to 30th rows of the query result.
		return session.createQuery("SELECT o FROM VolumeHist o", VolumeHist.class).setFirstResult(firstResult).setMaxResults(maxResults).getResultList();
	}

	@Override
	public Long getId() {
		// Gives HibernateEntity its generic key; it is null until the entity is persisted and the
		// sequence assigns a value.
		return getVolumeHistId();
	}
}
