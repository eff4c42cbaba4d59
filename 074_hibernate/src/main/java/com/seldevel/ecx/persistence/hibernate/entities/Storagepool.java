package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;
import java.util.Set;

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
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

@Configurable
@Entity
@Table(name = "STORAGEPOOL")
@NamedQueries({
    // The mapping declares no unique constraint on storagePoolName, so this query may return more
    // than one row. Read it as a list rather than expecting a single result.
    @NamedQuery(name = "Storagepool.findByStoragePoolName", query = "SELECT n FROM Storagepool n WHERE n.storagePoolName = :storagePoolName"),
    @NamedQuery(name = "Storagepool.findObjectCount", query = "SELECT COUNT(n.storagePoolId) FROM Storagepool n")})
public class Storagepool implements HibernateEntity<Storagepool, Long>, ConfigurableObject {
    
    /**
     * getId
     * Simply pass through to appropriate getter which should be the same as the primary key
     * 
     * @return java.lang.Long
     */
    @Override
    public Long getId()
    {
        // Must return the primary key, because HibernateEntity callers identify this entity by
        // getId.
        return getStoragePoolId();
            
    }
    
    /**
     * storagePoolId
     * Storage pool identifier. Primary key
    **/   
    @Id
    @SequenceGenerator(initialValue=1000, allocationSize = 1, name = "STORAGEPOOL_SEQ", sequenceName = "\"Seq_STORAGEPOOL_storagePoolId\"")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "STORAGEPOOL_SEQ")  
    @Column(name = "storagePoolId")
    private Long storagePoolId;
    
    /**
     * Collection of volumes currently maintained and tracked by the storage pool
    **/
    @OneToMany(mappedBy = "storagePoolId")
    private Set<Volume> volumes;
    
    /** 
     * External reference to the node object of the host serving this storage pool
     * Mandatory - storage pool must be associated with a node
     **/
    @JoinColumn(name = "nodeId", referencedColumnName = "nodeId", nullable = false)
    @ManyToOne
    private Node nodeId;
     
    /**
     * Logical StoragePool name.
     * Mandatory
    **/
    @NotNull
    @Column(name = "storagePoolName", length = 128)    
    private String storagePoolName;
      
    /**
     * Comment or notes about the logical storagepool
     */
    @Column(name = "comment", length = 256)    
    private String comment;
    
    /**
     * External reference indicating the user who created the logical storage pool
     */
    @Column(name = "creatorId")    
    private Long creatorId;
    
    /**
     * Timestamp reflecting the created entry of the storage pool
     * Set to the current time on construction
    **/
    @DateTimeFormat(style = "M-")    
    @Column(name = "creationTime")
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    private Date creationTime;
      
    /**
     * Type of this storage pool.
    **/
    @Column(name = "type", length = 32)    
    private String type;
        
    /**     
     * StoragePool relevant flags
    **/
    @Column(name = "flags")    
    private Long flags;
   
    /**
     * State the storage pool is listed as
     **/
    @Column(name = "state", length = 32)
    private String state;
     
    /**
     * Number of disks this storage pool currently has associated to it
     */
    @Column(name = "diskCount")    
    private Integer diskCount;
    
    /**
     * Number of volumes this storage pool currently has associated to it
     */
    @Column(name = "volumeCount")    
    private Integer volumeCount;
    
    /**
     * Total space of this storage pool
    **/
    @Column(name = "totalSpace")    
    private Long totalSpace;
       
    /**
     * Space in use by this logical storage pool
    **/
    @Column(name = "usedSpace")    
    private Long usedSpace;
       
    /**
     * Space that is available to be used
    **/
    @Column(name = "freeSpace")    
    private Long freeSpace;
    
    /**
     * Percentage of space used.
    **/
    @Column(name = "pctUsed")    
    private Short pctUsed;
    
    /**
     * Total reserve of this logical storage pool
    **/
    @Column(name = "totalReserve")    
    private Long totalReserve;
    
    /**
     * Used reserve of this logical storage pool
     */
    @Column(name = "usedReserve")    
    private Long usedReserve;
      
    // No length is given, so generated schemas use the JPA default of 255 characters.
    @Column(name = "properties")
    private String properties;
    
    /**
     * findAllStoragepools
     * return a  list of all existing storage pools otherwise empty list
     * 
     * @param session : org.hibernate
    **/
    @Transactional    
     public static List<Storagepool> findAllStoragepools(Session session){        
        //
        // Ask the session to create and return a Query object
        //        
        Class entityClass = Storagepool.class;
        // Declared outside the try block so the query can still be used after it.
        Query query = null;
        try {        
            //
            // The Hibernate will map fields to an instance of object Storagepool
            //                       
            query = session.createQuery("SELECT o FROM Storagepool o", entityClass);            
        } catch (RuntimeException e){
            // Any Hibernate RuntimeException reaches the caller unchanged, without being wrapped
            // or logged here.
            throw e;
        }
        
        // Declared outside the try block so the result can be returned after it.
        List<Storagepool> result = null;
        try {
            //
            // Run the query
            //            
            result = query.getResultList();                  
        } catch (RuntimeException e){
            throw e;
        }
        // getResultList gives an empty list, not null, when the table has no rows.
        return result;
    }
     
    /**
     * findStoragepool
     * Returns an instance of Storagepool linked to the storagePoolId provided
     * 
     * @param session: org.hibernate
     * @param storagePoolId: Long
    **/
    @Transactional
    public static Storagepool findStoragepool(Session session, Long storagePoolId){        
        // A null key returns null here because session.find rejects a null primary key with
        // IllegalArgumentException.
        if (storagePoolId == null ) return null;
        //
        // Tell the session to fetch the Storagepool with the primary key specified.
        //
        Class entityClass = Storagepool.class;
        Storagepool result = null;
        try {
            //
            // The Hibernate will map fields to an instance of object Storagepool
            // linked to the key provided by storagePoolId parameter
            //
            result = (Storagepool) session.find(entityClass,storagePoolId);            
        } catch (RuntimeException e){
            // Lookup failures propagate unchanged to the caller.
            throw e;
        }
        // This is null when no row has the given key.
        return result;
    }
    
    
    public Storagepool(){
        // This constructor is also the no-arg constructor that JPA uses when loading rows, so the
        // stored creationTime then overwrites this value. For a new pool, the time is when the
        // object was built, not when it was persisted.
        creationTime = new Date();
    }
    
    public Long getStoragePoolId() {
        return this.storagePoolId;
    }
    
    public void setStoragePoolId(Long id) {
        this.storagePoolId = id;
    }

    public Set<Volume> getVolumes() {
        return this.volumes;
    }
    
    // The Volume side owns this relation through mappedBy. Replacing or editing this set does not
    // change which pool a volume row points to; set it on each Volume instead.
    public void setVolumes(Set<Volume> volumes) {
        this.volumes = volumes;
    }

    public Node getNodeId() {
        return this.nodeId;
    }

    // The join column is not nullable, so a node must be set before this pool is flushed.
    public void setNodeId(Node nodeId) {
        this.nodeId = nodeId;
    }
    
    public String getStoragePoolName() {
        return this.storagePoolName;
    }
    
    // Must be non-null for bean validation and at most 128 characters to fit the column.
    public void setStoragePoolName(String storagePoolName) {
        this.storagePoolName = storagePoolName;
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
    
    public String getState() {
        return this.state;
    }
 
    public void setState(String state) {
        this.state = state;
    }
    
    public Integer getDiskCount() {
        return this.diskCount;
    }
    
    public void setDiskCount(Integer diskCount) {
        this.diskCount = diskCount;
    }
    
    public Integer getVolumeCount() {
        return this.volumeCount;
    }
    
    public void setVolumeCount(Integer volumeCount) {
        this.volumeCount = volumeCount;
    }
    
    public Long getTotalSpace() {
        return this.totalSpace;
    }
    
    public void setTotalSpace(Long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public Long getUsedSpace() {
        return this.usedSpace;
    }

    public void setUsedSpace(Long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public Long getFreeSpace() {
        return this.freeSpace;
    }

    public void setFreeSpace(Long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public Short getPctUsed() {
        return this.pctUsed;
    }

    public void setPctUsed(Short pctUsed) {
        this.pctUsed = pctUsed;
    }

    public Long getTotalReserve() {
        return this.totalReserve;
    }

    public void setTotalReserve(Long totalReserve) {
        this.totalReserve = totalReserve;
    }

    public Long getUsedReserve() {
        return this.usedReserve;
    }

    public void setUsedReserve(Long usedReserve) {
        this.usedReserve = usedReserve;
    }
    
    public String getProperties() {
        return this.properties;
    }
    
    public void setProperties(String properties) {
        this.properties = properties;
    }
    
}
