/*
 * Maps one row of the VOLUME table to a JPA entity that must belong to a Node and may belong to a
 * Storagepool. The entity exposes inverse collections of datastores, jobtasks, qtrees, snapshots
 * and replicas, where the replicas are split by whether this volume is the source or the
 * destination. The two static finders run against a Hibernate Session supplied by the caller, and
 * the remaining methods are plain field accessors. The generic id that HibernateEntity requires
 * comes from the sequence-generated volumeId.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

/**
 * The unique constraint makes a volume name unique only within one node, so two different nodes
 * may each hold a volume with the same name.
 */
@Entity
@Table(name = "VOLUME", uniqueConstraints = {
    @UniqueConstraint(columnNames = {"nodeId", "volumeName"})})
@Configurable
@NamedQueries({
    // The name is matched across every node, and because uniqueness holds only per node, this
    // query can return more than one volume.
    @NamedQuery(name = "Volume.findByVolumeName", query = "SELECT n FROM Volume n WHERE n.volumeName = :volumeName"),
    @NamedQuery(name = "Volume.findByNodeId", query = "SELECT n FROM Volume n WHERE n.nodeId.nodeId = :nodeId"),
    @NamedQuery(name = "Volume.findObjectCount", query = "SELECT COUNT(n.volumeId) FROM Volume n")})
public class Volume implements HibernateEntity <Volume, Long>{

    @Id    
    @SequenceGenerator(name = "VOLUME_SEQ",sequenceName = "\"Seq_VOLUME_volumeId\"",  initialValue = 1000, allocationSize = 1)    
    @Column(name = "volumeId")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "VOLUME_SEQ")
    private Long volumeId;
    
    // The mapping is inverse: the Datastore side owns the stgVolumeId foreign key, so editing only
    // this set writes nothing. Unlike the qtree, replica and snapshot sets, no operation cascades
    // to it.
    @OneToMany(mappedBy = "stgVolumeId")
    private Set<Datastore> datastores;    
    @OneToMany(mappedBy = "volumeId")
    private Set<Jobtask> jobtasks;    
    // Because of CascadeType.ALL, persisting, merging or removing a volume applies the same
    // operation to each qtree in this set.
    @OneToMany(mappedBy = "volumeId", cascade = CascadeType.ALL)
    private Set<Qtree> qtrees;    
    // These are replicas whose source is this volume. Replicas whose destination is this volume
    // are held in replicas1, and both sets cascade every operation.
    @OneToMany(mappedBy = "srcVolumeId", cascade = CascadeType.ALL)
    private Set<Replica> replicas;
    // Together with the replicas set, this means removing a volume also removes replicas that
    // reference it on either side.
    @OneToMany(mappedBy = "dstVolumeId", cascade = CascadeType.ALL)
    private Set<Replica> replicas1;
    @OneToMany(mappedBy = "volumeId", cascade = CascadeType.ALL)
    private Set<Snapshot> snapshots;    
    // The foreign key is non-nullable, so a Node must be set before the volume is flushed. This
    // association also forms half of the unique key.
    @JoinColumn(name = "nodeId", referencedColumnName = "nodeId", nullable = false)
    @ManyToOne
    private Node nodeId;
    // This join column has no nullable = false, so a volume may have no storage pool.
    @JoinColumn(name = "storagePoolId", referencedColumnName = "storagePoolId")
    @ManyToOne
    private Storagepool storagePoolId;
    // @NotNull makes bean validation reject a missing name. The column allows at most 128
    // characters.
    @Column(name = "volumeName", length = 128)
    @NotNull
    private String volumeName;
    @Column(name = "comment", length = 256)
    private String comment;
    @Column(name = "creatorId")
    private Long creatorId;    
    // TIMESTAMP keeps both the date and the time of day. The "M-" style formats this value as a
    // medium date with no time when Spring renders it.
    @Column(name = "creationTime")   
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime;
    @Column(name = "type", length = 32)
    private String type;
    @Column(name = "flags")
    private Long flags;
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
    // This value is stored as given. No code here derives it from usedSpace and totalSpace or
    // checks it against them.
    @Column(name = "pctUsed")
    private Short pctUsed;
    @Column(name = "totalReserve")
    private Long totalReserve;
    @Column(name = "usedReserve")
    private Long usedReserve;
    @Column(name = "maxFileCount")
    private Long maxFileCount;
    @Column(name = "currFileCount")
    private Long currFileCount;
    @Column(name = "lastIndex")    
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date lastIndex;
    @Column(name = "seState", length = 32)
    private String seState;
    @Column(name = "sePctTotalSaved")
    private Short sePctTotalSaved;
    @Column(name = "seTotalSaved")
    private Long seTotalSaved;
    @Column(name = "properties")
    private String properties;


    // Every new instance is stamped with the current time. When Hibernate loads a row, this
    // default is replaced by the stored column value.
    public Volume() {
        this.creationTime = new Date();
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(Long volumeId) {
        this.volumeId = volumeId;
    }
    
    @Transactional
    public static Volume findVolume(Session session, Long volumeId)
    {
        // Session.find rejects a null primary key with IllegalArgumentException, so a null id
        // returns null here instead.
        if (volumeId == null) return null;
        // Returns null when no volume has this id.
        Volume v = session.find(Volume.class, volumeId);
        return v;               
    }
    
    @Transactional
    public static List<Volume> findAllVolumes(Session session)
    {               
        // Loads every volume in one list, with no paging or ordering.
        return session.createQuery("SELECT o FROM Volume o", Volume.class).getResultList();      
   }

    public Set<Datastore> getDatastores() {
        return datastores;
    }

    public void setDatastores(Set<Datastore> datastores) {
        this.datastores = datastores;
    }

    public Set<Jobtask> getJobtasks() {
        return jobtasks;
    }

    public void setJobtasks(Set<Jobtask> jobtasks) {
        this.jobtasks = jobtasks;
    }

    public Set<Qtree> getQtrees() {
        return qtrees;
    }

    public void setQtrees(Set<Qtree> qtrees) {
        this.qtrees = qtrees;
    }

    public Set<Replica> getReplicas() {
        return replicas;
    }

    public void setReplicas(Set<Replica> replicas) {
        this.replicas = replicas;
    }

    public Set<Replica> getReplicas1() {
        return replicas1;
    }

    public void setReplicas1(Set<Replica> replicas1) {
        this.replicas1 = replicas1;
    }

    public Set<Snapshot> getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(Set<Snapshot> snapshots) {
        this.snapshots = snapshots;
    }

    public Node getNodeId() {
        return nodeId;
    }

    public void setNodeId(Node nodeId) {
        this.nodeId = nodeId;
    }

    public Storagepool getStoragePoolId() {
        return storagePoolId;
    }

    public void setStoragePoolId(Storagepool storagePoolId) {
        this.storagePoolId = storagePoolId;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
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

    public Integer getDiskCount() {
        return diskCount;
    }

    public void setDiskCount(Integer diskCount) {
        this.diskCount = diskCount;
    }

    public Long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(Long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public Long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(Long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public Long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(Long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public Short getPctUsed() {
        return pctUsed;
    }

    public void setPctUsed(Short pctUsed) {
        this.pctUsed = pctUsed;
    }

    public Long getTotalReserve() {
        return totalReserve;
    }

    public void setTotalReserve(Long totalReserve) {
        this.totalReserve = totalReserve;
    }

    public Long getUsedReserve() {
        return usedReserve;
    }

    public void setUsedReserve(Long usedReserve) {
        this.usedReserve = usedReserve;
    }

    public Long getMaxFileCount() {
        return maxFileCount;
    }

    public void setMaxFileCount(Long maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public Long getCurrFileCount() {
        return currFileCount;
    }

    public void setCurrFileCount(Long currFileCount) {
        this.currFileCount = currFileCount;
    }

    public Date getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(Date lastIndex) {
        this.lastIndex = lastIndex;
    }

    public String getSeState() {
        return seState;
    }

    public void setSeState(String seState) {
        this.seState = seState;
    }

    public Short getSePctTotalSaved() {
        return sePctTotalSaved;
    }

    public void setSePctTotalSaved(Short sePctTotalSaved) {
        this.sePctTotalSaved = sePctTotalSaved;
    }

    public Long getSeTotalSaved() {
        return seTotalSaved;
    }

    public void setSeTotalSaved(Long seTotalSaved) {
        this.seTotalSaved = seTotalSaved;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }



    // Satisfies HibernateEntity by returning volumeId, which is null until the entity has been
    // persisted and given a sequence value.
    @Override
    public Long getId() {
        return getVolumeId();
    }
}
