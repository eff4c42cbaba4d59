/*
 * Maps one VINODEDATASTORE row, which ties a node to a datastore under a per-node name, as a JPA
 * entity keyed by the two-column VinodedatastorePK. The node and datastore id columns are written
 * only through that key, and the Node and Datastore associations read the same columns. The static
 * finders use a Hibernate Session supplied by the caller, and two named queries look rows up by
 * name, one of them within a single node.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

/**
 * Information about the datastore for this node<br/>
 */
@Entity @Table(name =
"VINODEDATASTORE") @Configurable @NamedQueries({@NamedQuery(name =
"ViNodeDatastore.findByViNodeDatastoreName", query =
"SELECT n FROM Vinodedatastore n WHERE n.viNodeDatastoreName = :viNodeDatastoreName"), @NamedQuery(name =
"Vinodedatastore.findByVinodeIdAndVinodeDatastoreName", query =
"SELECT n FROM Vinodedatastore n WHERE n.nodeId.nodeId = :vinodeId AND n.viNodeDatastoreName = :viNodeDatastoreName")})
public class Vinodedatastore implements HibernateEntity <Vinodedatastore, VinodedatastorePK>, ConfigurableObject{

    // Sets creationTime to the moment of construction, so a new row records when it was built
    // unless setCreationTime replaces it; when Hibernate loads a row, the stored value overwrites
    // it.
    public Vinodedatastore(){

	this.creationTime = new Date();
    }

    // The only mapping that writes the nodeId and datastoreId columns, so it must be set before
    // persisting.
    @EmbeddedId
    private VinodedatastorePK id;

    /**
     * Referenced datastore
     */
    @ManyToOne @JoinColumn (name =
	"datastoreId", referencedColumnName = "datastoreId", nullable = false, insertable = false, updatable = false)
    private Datastore datastoreId;

    /**
     * Referenced node
     */
    @ManyToOne @JoinColumn (name =
	"nodeId", referencedColumnName = "nodeId", nullable = false, insertable = false, updatable = false)
    private Node nodeId;

    // Both named queries match this value exactly.
    @Column (name =
	"viNodeDatastoreName", length = 128)
    private String viNodeDatastoreName;

    /**
     * Free-text comment
     */
    @Column (name =
	"comment", length = 256)
    private String comment;

    @Column (name =
	"creatorId")
    private Long creatorId;

    // Stored with both date and time; the M- style makes Spring formatting show a medium-length
    // date with no time part.
    @Column (name =
	"creationTime")
    @Temporal (TemporalType.TIMESTAMP)
    @DateTimeFormat (style =
	"M-")
    private Date creationTime;

    @Column (name =
	"type", length = 32)
    private String type;

    @Column (name =
	"flags")
    private Long flags;

    @Column (name =
	"properties")
    private String properties;

    /**
     * return unique identifier for entity
     */
    @Override
    public VinodedatastorePK getId() {
	return id;
    }

    // The stored node and datastore ids come from this key, not from setNodeId or setDatastoreId.
    public void setId(VinodedatastorePK vinodedatastorePK) {
	this.id = vinodedatastorePK;
    }

    /**
     * Get all objects of current class from database.
     *
     * @return list of all objects of current class from database.
     */
    @Transactional
    public static List <Vinodedatastore> findAllVinodedatastores(Session session){

	// Unfiltered and unpaged; returns an empty list when the table has no rows.
	return session.createQuery("SELECT o FROM Vinodedatastore o", Vinodedatastore.class).
	    getResultList();
    }

    /**
     * Find entity by id.
     *
     * @return entity from database with specified id
     */
    @Transactional
    public static Vinodedatastore findVinodedatastore(Session session, VinodedatastorePK vinodedatastorePK){

	// Returns null before calling the session, since JPA's find rejects a null primary key with
	// IllegalArgumentException.
	if (vinodedatastorePK == null){
	    return null;
	}

	// Returns null when no row matches; an instance already loaded in this session is returned
	// without a new query.
	return session.find(Vinodedatastore.class, vinodedatastorePK);
    }

    public Datastore getDatastoreId() {
	return this.datastoreId;
    }

    // Changes only the in-memory association; the stored column follows the embedded key, so keep
    // the two consistent.
    public void setDatastoreId(Datastore datastoreId) {
	this.datastoreId = datastoreId;
    }

    public Node getNodeId() {
	return this.nodeId;
    }

    // As with setDatastoreId, the stored nodeId still comes from the key.
    public void setNodeId(Node nodeId) {
	this.nodeId = nodeId;
    }

    public String getViNodeDatastoreName() {
	return this.viNodeDatastoreName;
    }

    public void setViNodeDatastoreName(String viNodeDatastoreName) {
	this.viNodeDatastoreName = viNodeDatastoreName;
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

    public String getProperties() {
	return this.properties;
    }

    public void setProperties(String properties) {
	this.properties = properties;
    }
}
