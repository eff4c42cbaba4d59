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

/**
 * One row per recorded snapshot of a storage pool on a node. Rows are identified only by the
 * generated storagePoolHistId, so saving the same pool twice stores two rows.
 */
@Entity
@Table(name = "STORAGEPOOL_HIST")
@Configurable
public class StoragepoolHist implements HibernateEntity<StoragepoolHist, Long> {

	/**
	 * The NotNull check on this field and on nodeName runs only when Bean Validation is active for
	 * the session. The length of 128 is used only for schema generation and is not checked in
	 * Java.
	 */
	@Column(name = "storagePoolName", length = 128)
    @NotNull
    private String storagePoolName;
	@Column(name = "comment", length = 256)
    private String comment;
	@Column(name = "creatorId")
    private Long creatorId;
	/**
	 * TIMESTAMP keeps both date and time in the column. The "M-" style formats only a medium date
	 * with no time when Spring binds or prints the field, so the time part is hidden there.
	 */
	@Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime;
	@Column(name = "type", length = 32)
    private String type;
	@Column(name = "flags")
    private Long flags;
	@Column(name = "nodeName", length = 128)
    @NotNull
    private String nodeName;
	@Column(name = "state", length = 32)
    private String state;
	@Column(name = "diskCount")
    private Integer diskCount;
	@Column(name = "volumeCount")
    private Integer volumeCount;
	@Column(name = "totalSpace")
    private Long totalSpace;
	@Column(name = "usedSpace")
    private Long usedSpace;
	@Column(name = "freeSpace")
    private Long freeSpace;
	@Column(name = "pctUsed")
    private Short pctUsed;
	@Column(name = "totalReserve")
    private Long totalReserve;
	@Column(name = "usedReserve")
    private Long usedReserve;
	/**
	 * allocationSize 1 makes every insert fetch the next value from the database sequence with no
	 * client-side block of ids. The escaped quotes keep the mixed-case sequence name as written
	 * instead of folding its case. initialValue 1000 takes effect only when Hibernate creates the
	 * sequence itself.
	 */
	@Id
    @SequenceGenerator(name="STORAGEPOOLHIST_SEQ", sequenceName = "\"Seq_STORAGEPOOLHIST_storagePoolHistId\"",
    initialValue=1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator="STORAGEPOOLHIST_SEQ")
    @Column(name = "storagePoolHistId")
    private Long storagePoolHistId;
	
	/**
     * Returns the storagePoolName of this StoragepoolHist
     *
     * @return the storagePoolName of this StoragepoolHist.
     */
    public String getStoragePoolName() {
        return this.storagePoolName;
    }

    /**
     * Sets the storagePoolName of this StoragepoolHist
     *
     * @param storagePoolName The new storagePoolName for this StoragepoolHist.
     */
    public void setStoragePoolName(String storagePoolName) {
        this.storagePoolName = storagePoolName;
    }
    /**
     * Returns the comment of this StoragepoolHist
     *
     * @return the comment of this StoragepoolHist.
     */
    public String getComment() {
        return this.comment;
    }

    /**
     * Sets the comment of this StoragepoolHist
     *
     * @param comment The new comment for this StoragepoolHist.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
    /**
     * Returns the creatorId of this StoragepoolHist
     *
     * @return the creatorId of this StoragepoolHist.
     */
    public Long getCreatorId() {
        return this.creatorId;
    }

    /**
     * Sets the creatorId of this StoragepoolHist
     *
     * @param creatorId The new creatorId for this StoragepoolHist.
     */
    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }
    /**
     * Returns the creationTime of this StoragepoolHist
     *
     * @return the creationTime of this StoragepoolHist.
     */
    public java.util.Date getCreationTime() {
        return this.creationTime;
    }

    /**
     * Sets the creationTime of this StoragepoolHist
     *
     * @param creationTime The new creationTime for this StoragepoolHist.
     */
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
    /**
     * Returns the type of this StoragepoolHist
     *
     * @return the type of this StoragepoolHist.
     */
    public String getType() {
        return this.type;
    }

    /**
     * Sets the type of this StoragepoolHist
     *
     * @param type The new type for this StoragepoolHist.
     */
    public void setType(String type) {
        this.type = type;
    }
    /**
     * Returns the flags of this StoragepoolHist
     *
     * @return the flags of this StoragepoolHist.
     */
    public Long getFlags() {
        return this.flags;
    }

    /**
     * Sets the flags of this StoragepoolHist
     *
     * @param flags The new flags for this StoragepoolHist.
     */
    public void setFlags(Long flags) {
        this.flags = flags;
    }
    /**
     * Returns the nodeName of this StoragepoolHist
     *
     * @return the nodeName of this StoragepoolHist.
     */
    public String getNodeName() {
        return this.nodeName;
    }

    /**
     * Sets the nodeName of this StoragepoolHist
     *
     * @param nodeName The new nodeName for this StoragepoolHist.
     */
    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
    /**
     * Returns the state of this StoragepoolHist
     *
     * @return the state of this StoragepoolHist.
     */
    public String getState() {
        return this.state;
    }

    /**
     * Sets the state of this StoragepoolHist
     *
     * @param state The new state for this StoragepoolHist.
     */
    public void setState(String state) {
        this.state = state;
    }
    /**
     * Returns the diskCount of this StoragepoolHist
     *
     * @return the diskCount of this StoragepoolHist.
     */
    public Integer getDiskCount() {
        return this.diskCount;
    }

    /**
     * Sets the diskCount of this StoragepoolHist
     *
     * @param diskCount The new diskCount for this StoragepoolHist.
     */
    public void setDiskCount(Integer diskCount) {
        this.diskCount = diskCount;
    }
    /**
     * Returns the volumeCount of this StoragepoolHist
     *
     * @return the volumeCount of this StoragepoolHist.
     */
    public Integer getVolumeCount() {
        return this.volumeCount;
    }

    /**
     * Sets the volumeCount of this StoragepoolHist
     *
     * @param volumeCount The new volumeCount for this StoragepoolHist.
     */
    public void setVolumeCount(Integer volumeCount) {
        this.volumeCount = volumeCount;
    }
    /**
     * Returns the totalSpace of this StoragepoolHist
     *
     * @return the totalSpace of this StoragepoolHist.
     */
    public Long getTotalSpace() {
        return this.totalSpace;
    }

    /**
     * Sets the totalSpace of this StoragepoolHist
     *
     * @param totalSpace The new totalSpace for this StoragepoolHist.
     */
    public void setTotalSpace(Long totalSpace) {
        this.totalSpace = totalSpace;
    }
    /**
     * Returns the usedSpace of this StoragepoolHist
     *
     * @return the usedSpace of this StoragepoolHist.
     */
    public Long getUsedSpace() {
        return this.usedSpace;
    }

    /**
     * Sets the usedSpace of this StoragepoolHist
     *
     * @param usedSpace The new usedSpace for this StoragepoolHist.
     */
    public void setUsedSpace(Long usedSpace) {
        this.usedSpace = usedSpace;
    }
    /**
     * Returns the freeSpace of this StoragepoolHist
     *
     * @return the freeSpace of this StoragepoolHist.
     */
    public Long getFreeSpace() {
        return this.freeSpace;
    }

    /**
     * Sets the freeSpace of this StoragepoolHist
     *
     * @param freeSpace The new freeSpace for this StoragepoolHist.
     */
    public void setFreeSpace(Long freeSpace) {
        this.freeSpace = freeSpace;
    }
    /**
     * Returns the pctUsed of this StoragepoolHist
     *
     * @return the pctUsed of this StoragepoolHist.
     */
    public Short getPctUsed() {
        return this.pctUsed;
    }

    /**
     * Sets the pctUsed of this StoragepoolHist
     *
     * @param pctUsed The new pctUsed for this StoragepoolHist.
     */
    public void setPctUsed(Short pctUsed) {
        this.pctUsed = pctUsed;
    }
    /**
     * Returns the totalReserve of this StoragepoolHist
     *
     * @return the totalReserve of this StoragepoolHist.
     */
    public Long getTotalReserve() {
        return this.totalReserve;
    }

    /**
     * Sets the totalReserve of this StoragepoolHist
     *
     * @param totalReserve The new totalReserve for this StoragepoolHist.
     */
    public void setTotalReserve(Long totalReserve) {
        this.totalReserve = totalReserve;
    }
    /**
     * Returns the usedReserve of this StoragepoolHist
     *
     * @return the usedReserve of this StoragepoolHist.
     */
    public Long getUsedReserve() {
        return this.usedReserve;
    }

    /**
     * Sets the usedReserve of this StoragepoolHist
     *
     * @param usedReserve The new usedReserve for this StoragepoolHist.
     */
    public void setUsedReserve(Long usedReserve) {
        this.usedReserve = usedReserve;
    }
    /**
     * Returns the storagePoolHistId of this StoragepoolHist
     *
     * @return the storagePoolHistId of this StoragepoolHist.
     */
    public Long getStoragePoolHistId() {
        return this.storagePoolHistId;
    }

    /**
     * Sets the storagePoolHistId of this StoragepoolHist
     *
     * @param id The new storagePoolHistId for this StoragepoolHist.
     */
    public void setStoragePoolHistId(Long id) {
        this.storagePoolHistId = id;
    }

    /**
     * Every new instance starts with the current time. Entities loaded from the database have this
     * value replaced by the stored column, so it acts only as a default for new rows.
     */
    public StoragepoolHist() {
        this.creationTime = new java.util.Date();
    }
    @Transactional
    public static long countStoragepoolHists(Session session) {
        // COUNT in HQL yields a Long, which is then unboxed to the primitive return value.
        return session.createQuery("SELECT COUNT(o) FROM StoragepoolHist o", Long.class).getSingleResult();
    }

    @Transactional
    public static List<StoragepoolHist> findAllStoragepoolHists(Session session) {
        // Loads every row of the table in one list, so memory use grows with the size of the
        // history.
        return session.createQuery("SELECT o FROM StoragepoolHist o", StoragepoolHist.class).getResultList();
    }

    @Transactional
    public static StoragepoolHist findStoragepoolHist(Session session, Long storagePoolHistId) {
        // JPA rejects a null primary key in find with an exception, so a null id returns null here
        // instead, just like an id with no row.
        if (storagePoolHistId == null) return null;
        return session.find(StoragepoolHist.class, storagePoolHistId);
    }

    @Transactional
    public static List<StoragepoolHist> findStoragepoolHistEntries(Session session,int firstResult, int maxResults) {
        // firstResult is a zero-based row offset and maxResults caps the page size. For example,
        // 40 and 20 return rows 41 to 60. The query has no ORDER BY, so which rows fall in a page
        // is left to the database.
        return session.createQuery("SELECT o FROM StoragepoolHist o", StoragepoolHist.class).setFirstResult(firstResult).setMaxResults(maxResults).getResultList();
    }

    /**
     * Satisfies the HibernateEntity id contract by exposing storagePoolHistId. It stays null until
     * the entity is persisted.
     */
    @Override
    public Long getId() {
        return this.getStoragePoolHistId();
    }
}
