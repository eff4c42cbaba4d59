/*
 * Entity for a snapshot row tied to one volume through a foreign key it owns. Ids come from the
 * quoted snapshot sequence on persist, and the constructor stamps creationTime for new rows.
 * Static finders load all snapshots or one by id on a Session the caller manages.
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
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * Maps the SNAPSHOT table: a snapshot of a volume. Bit 1 of flags marks a snapshot that must not be deleted.
 */
@Entity
@Configurable
@Table(name = "SNAPSHOT")
public class Snapshot implements HibernateEntity<Snapshot, Long> {

    @Id
    @SequenceGenerator(name = "SNAPSHOT_SEQ", sequenceName = "\"Seq_SNAPSHOT_snapshotId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SNAPSHOT_SEQ")
    @Column(name = "snapshotId")
    private Long snapshotId;

    /**
     * Owning side of the volume link: setVolumeId changes the volumeId column on flush. Null
     * leaves the snapshot without a volume, since the column is not marked non-null.
     */
    @ManyToOne
    @JoinColumn(name = "volumeId", referencedColumnName = "volumeId")
    private Volume volumeId;

    @Column(name = "snapshotName", length = 256)
    private String snapshotName;

    @Column(name = "creatorId")
    private Long creatorId;

    @Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime;

    @Column(name = "type", length = 32)
    private String type;

    /**
     * A boxed Long, so an unset flags column reads back as null rather than 0, and callers testing
     * bits must handle null.
     */
    @Column(name = "flags")
    private Long flags;

    /**
     * Hibernate calls this no-argument constructor on load too, then replaces creationTime with
     * the stored value.
     */
    public Snapshot() {
        super();
        creationTime = new Date();
    }

    /**
     * One unsorted query over the whole table; every row is loaded into memory, and no rows gives
     * an empty list.
     */
    public static List<Snapshot> findAllSnapshots(Session session) {
        return session.createQuery("SELECT o FROM Snapshot o", Snapshot.class).getResultList();
    }

    /**
     * Returns null early for a null id, since find rejects a null key, and also returns null when
     * no snapshot has the id.
     */
    public static Snapshot findSnapshot(Session session, Long snapshotId) {
        if (snapshotId == null) {
            return null;
        }
        return session.find(Snapshot.class, snapshotId);
    }

    @Override
    public Long getId() {
        return this.snapshotId;
    }

    public Long getSnapshotId() {
        return this.snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public Volume getVolumeId() {
        return this.volumeId;
    }

    public void setVolumeId(Volume volumeId) {
        this.volumeId = volumeId;
    }

    public String getSnapshotName() {
        return this.snapshotName;
    }

    public void setSnapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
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
