/*
 * Maps one row of the DATASTORE table: a uniquely named datastore with its storage host, paths,
 * capacity and free-space figures, and links to a storage Node and Volume. Two named queries fetch
 * a datastore by name and count all datastores. The Datastorelun and Vinodedatastore collections
 * cascade every entity operation from the datastore, while Vdisk rows are only referenced. Ids
 * come from a database sequence starting at 1000. The constructor stamps the creation time, and
 * getId forwards to getDatastoreId to meet the HibernateEntity contract.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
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
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Configurable
@Entity
@Table(name="DATASTORE")
@NamedQueries({
	// Callers bind the :datastoreName parameter here. Because the name column is unique, this
	// query matches at most one row. The count query counts the primary key, which is never null,
	// so its result equals the row count.
	@NamedQuery(name = "Datastore.findByDatastoreName", 
			query = "SELECT n FROM Datastore n WHERE n.datastoreName = :datastoreName"),
    	@NamedQuery(name = "Datastore.findObjectCount", 
    			query = "SELECT COUNT(n.datastoreId) FROM Datastore n")
	})
public class Datastore implements HibernateEntity<Datastore, Long> {

	// mappedBy makes the datastoreId association on Datastorelun the owning side. Adding a lun to
	// this set alone writes nothing; the child must carry the key. CascadeType.ALL means that
	// persisting, merging or removing this datastore does the same to every lun in the set.
	@OneToMany(mappedBy = "datastoreId", cascade=CascadeType.ALL)
    private Set<Datastorelun> datastoreluns;

    // There is no cascade here, so saving or deleting a Datastore never saves or deletes the Vdisk
    // rows in this set.
    @OneToMany(mappedBy = "datastoreId")
    private Set<Vdisk> vdisks;

    @OneToMany(mappedBy = "datastoreId", cascade=CascadeType.ALL)
    private Set<Vinodedatastore> vinodedatastores;

    // Despite its name, this field holds the Node entity itself. The stgNodeId column joins to
    // Node's nodeId column, and a ManyToOne loads eagerly by default.
    @ManyToOne
    @JoinColumn(name = "stgNodeId", referencedColumnName = "nodeId")
    private Node stgNodeId;

    @ManyToOne
    @JoinColumn(name = "stgVolumeId", referencedColumnName = "volumeId")
    private Volume stgVolumeId;
    
    // @NotNull is checked by bean validation before a write. The unique constraint is enforced by
    // the database, so a duplicate name fails when the insert is flushed.
    @Column(name = "datastoreName", length = 128, unique = true)
    @NotNull
    private String datastoreName;
    
    @Column(name = "comment", length = 256)
    private String comment;

    @Column(name = "creatorId")
    private Long creatorId;

    // TIMESTAMP keeps both date and time in the column. The style "M-" makes Spring formatting
    // render the date in medium style and omit the time.
    @Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime;

    @Column(name = "type", length = 32)
    private String type;

    @Column(name = "flags")
    private Long flags;

    @Column(name = "stgHostAddress", length = 256)
    private String stgHostAddress;

    @Column(name = "stgHostPath", length = 1024)
    private String stgHostPath;

    @Column(name = "urlPath", length = 1024)
    private String urlPath;

    @Column(name = "stgVolumePath", length = 1024)
    private String stgVolumePath;

    @Column(name = "lastUpdatedTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date lastUpdatedTime;

    @Column(name = "capacity")
    private Long capacity;

    @Column(name = "provisionedSpace")
    private Long provisionedSpace;

    @Column(name = "freeSpace")
    private Long freeSpace;

    // No length is given, so the JPA default length of 255 applies when the schema is generated.
    @Column(name = "properties")
    private String properties;

    // allocationSize 1 fetches a fresh sequence value for every insert, so the first datastore
    // gets id 1000 and the next gets 1001. The escaped quotes keep the mixed-case sequence name
    // case-sensitive in SQL.
    @Id
	@SequenceGenerator(name = "DATASTORE_SEQ", sequenceName = "\"Seq_DATASTORE_datastoreId\"", initialValue = 1000, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "DATASTORE_SEQ")
    @Column(name = "datastoreId")
	private Long datastoreId;

	public Set<Datastorelun> getDatastoreluns() {
        return this.datastoreluns;
    }

	public void setDatastoreluns(Set<Datastorelun> datastoreluns) {
        this.datastoreluns = datastoreluns;
    }

	public Set<Vdisk> getVdisks() {
        return this.vdisks;
    }

	public void setVdisks(Set<Vdisk> vdisks) {
        this.vdisks = vdisks;
    }

	public Set<Vinodedatastore> getVinodedatastores() {
        return this.vinodedatastores;
    }

	public void setVinodedatastores(Set<Vinodedatastore> vinodedatastores) {
        this.vinodedatastores = vinodedatastores;
    }

	public Node getStgNodeId() {
        return this.stgNodeId;
    }

	public void setStgNodeId(Node stgNodeId) {
        this.stgNodeId = stgNodeId;
    }

	public Volume getStgVolumeId() {
        return this.stgVolumeId;
    }

	public void setStgVolumeId(Volume stgVolumeId) {
        this.stgVolumeId = stgVolumeId;
    }

	public String getDatastoreName() {
        return this.datastoreName;
    }

	public void setDatastoreName(String datastoreName) {
        this.datastoreName = datastoreName;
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

	public String getStgHostAddress() {
        return this.stgHostAddress;
    }

	public void setStgHostAddress(String stgHostAddress) {
        this.stgHostAddress = stgHostAddress;
    }

	public String getStgHostPath() {
        return this.stgHostPath;
    }

	public void setStgHostPath(String stgHostPath) {
        this.stgHostPath = stgHostPath;
    }

	public String getUrlPath() {
        return this.urlPath;
    }

	public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

	public String getStgVolumePath() {
        return this.stgVolumePath;
    }

	public void setStgVolumePath(String stgVolumePath) {
        this.stgVolumePath = stgVolumePath;
    }

	public Date getLastUpdatedTime() {
        return this.lastUpdatedTime;
    }

	public void setLastUpdatedTime(Date lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

	public Long getCapacity() {
        return this.capacity;
    }

	public void setCapacity(Long capacity) {
        this.capacity = capacity;
    }

	public Long getProvisionedSpace() {
        return this.provisionedSpace;
    }

	public void setProvisionedSpace(Long provisionedSpace) {
        this.provisionedSpace = provisionedSpace;
    }

	public Long getFreeSpace() {
        return this.freeSpace;
    }

	public void setFreeSpace(Long freeSpace) {
        this.freeSpace = freeSpace;
    }

	public String getProperties() {
        return this.properties;
    }

	public void setProperties(String properties) {
        this.properties = properties;
    }

	public Long getDatastoreId() {
        return this.datastoreId;
    }

	public void setDatastoreId(Long id) {
        this.datastoreId = id;
    }

	// Every new instance starts with the current time. When Hibernate loads a row, it sets the
	// fields after construction, so the stored creationTime replaces this default.
	public Datastore() {
		creationTime = new java.util.Date();
	 }

	// Returns null until the entity has been persisted and the sequence has assigned an id.
	@Override
	public Long getId() {
		return this.getDatastoreId();
	}
    
}
