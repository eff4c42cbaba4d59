/*
 * Persists a named keyring in the KEYRING table and exposes the keys that reference it. The keys
 * set is the inverse side of Key's keyRingId mapping, so the foreign key is written only from the
 * Key side. The id is sequence-generated and returned through getId for the HibernateEntity
 * contract.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name="KEYRING")
@Configurable
public class Keyring  implements HibernateEntity<Keyring,Long> {

    /**
     * Because of mappedBy, adding a Key to this set alone does not link it in the database: the
     * Key's keyRingId must point at this keyring. On a newly constructed keyring the set is null
     * until setKeys is called.
     */
    @OneToMany(mappedBy="keyRingId")
    private Set<Key> keys;

    /**
     * Must be non-null and unique across all keyrings, so a duplicate name is rejected by the
     * database on flush.
     */
    @Column(name="keyRingName", length = 128, unique = true)
    @NotNull
    private String keyRingName;

    @Column(name="comment", length = 256)
    private String comment;

    @Column(name="creatorId")
    private Long creatorId;

    /**
     * Defaults to construction time, so a new keyring is stamped without a setter call. A loaded
     * keyring carries the stored timestamp.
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
     * When the provider creates the sequence its first value is 1000, and allocationSize 1 means
     * each insert makes its own sequence call.
     */
    @Id
    @SequenceGenerator(name = "KEYRING_SEQ", sequenceName = "\"Seq_KEYRING_keyRingId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "KEYRING_SEQ")
    @Column(name="keyRingId")
    private Long keyRingId;

    public Set<Key> getKeys() {
        return this.keys;
    }

    public void setKeys(Set<Key> keys) {
        this.keys = keys;
    }

    public String getKeyRingName() {
        return this.keyRingName;
    }

    public void setKeyRingName(String keyRingName) {
        this.keyRingName = keyRingName;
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

    public Long getKeyRingId() {
        return this.keyRingId;
    }

    public void setKeyRingId(Long id) {
        this.keyRingId = id;
    }

    @Override
    public Long getId() {
        return getKeyRingId();
    }
}
