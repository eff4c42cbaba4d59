/*
 * Maps one row of the VDISK table to a JPA entity that must belong to a node and may also point to
 * a datastore and a LUN, with name, type, flags, sizes and timestamps stored as plain columns.
 * Rows are keyed by a Long drawn from a database sequence, and the pair of node and name must be
 * unique. Two static helpers read rows through a Hibernate Session the caller supplies: one loads
 * every row, the other loads one row by key. Two named queries, a lookup by name and a row count,
 * are declared on the entity. All other state is held through plain getters and setters.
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
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

/**
 * The unique constraint lets two vdisks share a name only when they belong to different nodes;
 * inserting a second row with the same node and name fails in the database.
 */
@Configurable
@Entity
@Table(name = "VDISK", uniqueConstraints = {@UniqueConstraint(columnNames = {"viNodeId", "vdiskName"}) })
@NamedQueries({
    // This query matches on the name alone, so it can return one row per node that uses the name;
    // a caller that expects a single result must allow for several.
    @NamedQuery(name = "Vdisk.findByVdiskName", query = "SELECT n FROM Vdisk n WHERE n.vdiskName = :vdiskName"),
    @NamedQuery(name = "Vdisk.findObjectCount", query = "SELECT COUNT(n.vdiskId) FROM Vdisk n")
  })
public class Vdisk implements HibernateEntity<Vdisk,Long> {

    // No nullable flag is set here, so the JPA default leaves the datastore link optional and this
    // field may be null, as may the LUN link below.
    @JoinColumn(name= "datastoreId",referencedColumnName = "datastoreId")
    @ManyToOne
    private Datastore datastoreId;


    @JoinColumn(name = "lunId", referencedColumnName = "lunId")
    @ManyToOne
    private Lun lunId;

    // Joins to the node's nodeId column; nullable = false means a vdisk cannot be saved without a
    // node.
    @JoinColumn(name = "viNodeId", referencedColumnName = "nodeId", nullable = false)
    @ManyToOne
    private Node viNodeId;

    // Bean Validation rejects a null name before the row is written, and the length sets the
    // column size when the schema is generated.
    @Column(name = "vdiskName",length = 128)
    @NotNull
    private String  vdiskName; 

    @Column(name = "comment",length = 256)
    private String  comment; 

    @Column(name = "creatorId")
    private Long  creatorId; 

    // Defaults to the moment the object is constructed; when Hibernate loads an existing row it
    // overwrites this with the stored value. The M- style formats a medium date with no time part.
    @Column(name = "creationTime")     
	@Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date  creationTime = new Date(); 

    @Column(name = "type",length = 32)
    private String  type; 

    @Column(name = "flags")
    private Long  flags; 

    @Column(name = "provisionedSize")
    private Long  provisionedSize; 

    @Column(name = "currentSize")
    private Long  currentSize; 

    // Unlike creationTime this has no default, so it stays null until a caller sets it.
    @Column(name = "lastModified")     
	@Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date  lastModified; 

    @Column(name = "properties")
    private String  properties; 

    /** 
     *     
     * Return current datastoreId 
     *      
     */
    public Datastore getDatastoreId() {
        return this.datastoreId;
    }    
    /** 
     *     
     * Set datastoreId 
     *      
     */
    public void setDatastoreId(Datastore datastoreId) {
        this.datastoreId = datastoreId;
    }
    /** 
     *     
     * Return current lunId 
     *      
     */
    public Lun getLunId() {
        return this.lunId;
    }    
    /** 
     *     
     * Set lunId 
     *      
     */
    public void setLunId(Lun lunId) {
        this.lunId = lunId;
    }
    /** 
     *     
     * Return current viNodeId 
     *      
     */
    public Node getViNodeId() {
        return this.viNodeId;
    }    
    /** 
     *     
     * Set viNodeId 
     *      
     */
    public void setViNodeId(Node viNodeId) {
        this.viNodeId = viNodeId;
    }
    /** 
     *     
     * Return current vdiskName 
     *      
     */
    public String getVdiskName() {
        return this.vdiskName;
    }    
    /** 
     *     
     * Set vdiskName 
     *      
     */
    public void setVdiskName(String vdiskName) {
        this.vdiskName = vdiskName;
    }
    /** 
     *     
     * Return current comment 
     *      
     */
    public String getComment() {
        return this.comment;
    }    
    /** 
     *     
     * Set comment 
     *      
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
    /** 
     *     
     * Return current creatorId 
     *      
     */
    public Long getCreatorId() {
        return this.creatorId;
    }    
    /** 
     *     
     * Set creatorId 
     *      
     */
    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }
    /** 
     *     
     * Return current creationTime 
     *      
     */
    public Date getCreationTime() {
        return this.creationTime;
    }    
    /** 
     *     
     * Set creationTime 
     *      
     */
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
    /** 
     *     
     * Return current type 
     *      
     */
    public String getType() {
        return this.type;
    }    
    /** 
     *     
     * Set type 
     *      
     */
    public void setType(String type) {
        this.type = type;
    }
    /** 
     *     
     * Return current flags 
     *      
     */
    public Long getFlags() {
        return this.flags;
    }    
    /** 
     *     
     * Set flags 
     *      
     */
    public void setFlags(Long flags) {
        this.flags = flags;
    }
    /** 
     *     
     * Return current provisionedSize 
     *      
     */
    public Long getProvisionedSize() {
        return this.provisionedSize;
    }    
    /** 
     *     
     * Set provisionedSize 
     *      
     */
    public void setProvisionedSize(Long provisionedSize) {
        this.provisionedSize = provisionedSize;
    }
    /** 
     *     
     * Return current currentSize 
     *      
     */
    public Long getCurrentSize() {
        return this.currentSize;
    }    
    /** 
     *     
     * Set currentSize 
     *      
     */
    public void setCurrentSize(Long currentSize) {
        this.currentSize = currentSize;
    }
    /** 
     *     
     * Return current lastModified 
     *      
     */
    public Date getLastModified() {
        return this.lastModified;
    }    
    /** 
     *     
     * Set lastModified 
     *      
     */
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
    /** 
     *     
     * Return current properties 
     *      
     */
    public String getProperties() {
        return this.properties;
    }    
    /** 
     *     
     * Set properties 
     *      
     */
    public void setProperties(String properties) {
        this.properties = properties;
    }
    // Runs an unfiltered query and loads every row into memory; the list is empty when the table
    // has no rows.
    @Transactional
     public static List<Vdisk> findAllVdisks(Session session) {
        return session.createQuery("SELECT o FROM Vdisk o",Vdisk.class).getResultList();
     }




     @Transactional
     public static Vdisk findVdisk(Session session,java.lang.Long vdiskId) {
       	// Session.find throws IllegalArgumentException on a null primary key, so a null id returns
       	// null here instead of failing.
       	if (vdiskId == null) 
 		   return null;

     	Class<Vdisk> clazz = Vdisk.class;
     	// Returns null when no row has this id; otherwise the managed instance, which may come
     	// from the session cache without a query.
     	return ( session.find(clazz, vdiskId) );
     }



    // The quoted sequence name keeps its mixed case in the database. allocationSize 1 makes each
    // insert fetch the next value from the sequence, and initialValue applies only when schema
    // generation creates it, so the first two vdisks get ids 1000 and 1001.
    @Id
    @SequenceGenerator(name = "VDISK_SEQ", sequenceName = "\"Seq_VDISK_vdiskId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "VDISK_SEQ")
    @Column(name = "vdiskId")
    private Long vdiskId;

    /**
     * Get the Unique Id value
     *
     * @return Long value
     */
    public Long getVdiskId(){
        return this.vdiskId;
    }
    /**
     * Set the Unique Id value
     *
     */
    public void setVdiskId(Long id){
         this.vdiskId = id;
    }

     /**
      * Get the Unique Id value
      *
      * @return Long value
      */
     @Override
     public Long getId() {
          // Delegates to getVdiskId so code that works through the HibernateEntity interface sees
          // the same key, which is null until the entity is persisted.
          return this.getVdiskId();
     }

}
