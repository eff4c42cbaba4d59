/*
 * Maps a DATASTORELUN row that links one Datastore to one Lun and adds a name, comment, type,
 * flags and properties to the link. The row's identity is the embedded DatastorelunPK holding the
 * two raw ids. The two ManyToOne fields read the same columns but are marked non-insertable and
 * non-updatable, so the stored foreign keys come only from the key object. The constructor stamps
 * the creation time.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Configurable
@Entity
@Table(name="DATASTORELUN")
public class Datastorelun implements HibernateEntity<Datastorelun, DatastorelunPK> {

    /**
     * Both key columns live in this embedded object. It must be set through setId before
     * persisting, because the entity has no generated value.
     */
    @EmbeddedId
    private DatastorelunPK id;

    /**
     * This association is read-only over the datastoreId column that the key already writes.
     * Changing it with setDatastoreId does not change the stored row; only a different key does.
     * Datastore's datastoreluns set is mapped to this field.
     */
    @ManyToOne
    @JoinColumn(name = "datastoreId", referencedColumnName = "datastoreId", nullable = false, insertable = false, updatable = false)
    private Datastore datastoreId;

    /**
     * This is also read-only, over lunId. Its value is resolved from the key column when the row
     * is loaded.
     */
    @ManyToOne
    @JoinColumn(name = "lunId", referencedColumnName = "lunId", nullable = false, insertable = false, updatable = false)
    private Lun lunId;

    @Column(name = "datastoreLunName", length = 128)
    private String datastoreLunName;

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

    @Column(name = "properties")
    private String properties;

	/**
	 * Returns the composite key, which is null until setId is called.
	 */
	@Override
	public DatastorelunPK getId() {
        return this.id;
    }

	public void setId(DatastorelunPK id) {
        this.id = id;
    }

	public Datastore getDatastoreId() {
        return this.datastoreId;
    }

	public void setDatastoreId(Datastore datastoreId) {
        this.datastoreId = datastoreId;
    }

	public Lun getLunId() {
        return this.lunId;
    }

	public void setLunId(Lun lunId) {
        this.lunId = lunId;
    }

	public String getDatastoreLunName() {
        return this.datastoreLunName;
    }

	public void setDatastoreLunName(String datastoreLunName) {
        this.datastoreLunName = datastoreLunName;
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

	/**
	 * The current time is a default only; loaded rows overwrite it with their stored creationTime.
	 */
	public Datastorelun() {
		creationTime = new java.util.Date();
	 }
}
