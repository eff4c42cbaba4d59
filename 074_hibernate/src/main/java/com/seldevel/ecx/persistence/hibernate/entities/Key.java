/*
 * Persists one key row in the KEY table, tied by a required foreign key to the Keyring that owns
 * it. Its id comes from a database sequence and is returned through getId for the HibernateEntity
 * contract. The other fields are plain mapped columns read and written through accessors.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;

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
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name="KEY")
@Configurable
public class Key  implements HibernateEntity<Key,Long>  {

    /**
     * Holds the owning Keyring object, not a number. The keyRingId join column refers to the
     * Keyring's keyRingId column and is not nullable, so it must be set before the key is
     * inserted.
     */
    @ManyToOne
    @JoinColumn(name="keyRingId", referencedColumnName = "keyRingId", nullable = false)
    private Keyring keyRingId;

    /**
     * Must be non-null and unique across all keys, so a duplicate name is rejected by the database
     * when the insert is flushed.
     */
    @Column(name="keyName", length = 128, unique = true)
    @NotNull
    private String keyName;

    @Column(name="comment", length = 256)
    private String comment;

    @Column(name="creatorId")
    private Long creatorId;

    /**
     * Defaults to the moment the object is constructed, so a new key gets a timestamp without a
     * setter call. A key loaded from the database carries the stored value instead.
     */
    @Column(name="creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style="M-")
    private Date creationTime = new Date();

    @Column(name="type", length = 32)
    private String type;

    @Column(name="flags")
    private Long flags;

    /**
     * The sequence name is quoted, so the database keeps its exact case. When the provider creates
     * the sequence it starts at 1000, and allocationSize 1 means one sequence call for each
     * insert.
     */
    @Id
    @SequenceGenerator(name = "KEY_SEQ", sequenceName = "\"Seq_KEY_keyId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "KEY_SEQ")
    @Column(name="keyId")
    private Long keyId;

    public Keyring getKeyRingId() {
        return this.keyRingId;
    }

    public void setKeyRingId(Keyring keyRingId) {
        this.keyRingId = keyRingId;
    }

    public String getKeyName() {
        return this.keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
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

    public Long getKeyId() {
        return this.keyId;
    }

    public void setKeyId(Long id) {
        this.keyId = id;
    }
    
    @Override
    public Long getId() {
        return getKeyId();
    }
		
}
