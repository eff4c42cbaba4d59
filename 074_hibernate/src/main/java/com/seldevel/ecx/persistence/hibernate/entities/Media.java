/*
 * Maps one row of the MEDIA table to a Hibernate entity that belongs to a Mediapool and is
 * referenced by Jobmedia rows. Its key comes from its own database sequence, its name must be
 * present and is declared unique, and creationTime starts as the moment of construction. Unlike
 * Lun, it has no named queries or lookup helpers, so callers query it through a Session
 * themselves.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "MEDIA")
@Configurable
public class Media implements HibernateEntity<Media, Long> {

    /**
     * Keys are generated the same way as Lun's, from the sequence Seq_MEDIA_mediaId. One value is
     * fetched per insert, and the start value of 1000 applies only if Hibernate creates the
     * sequence.
     */
    @Id
    @SequenceGenerator(name = "MEDIA_SEQ", sequenceName = "\"Seq_MEDIA_mediaId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "MEDIA_SEQ")
    @Column(name = "mediaId")
    private Long mediaId;

    /**
     * This is the inverse side: the mediaId field of Jobmedia owns the link. With no cascade,
     * Jobmedia rows are saved and removed separately from their Media.
     */
    @OneToMany(mappedBy = "mediaId")
    private Set<Jobmedia> jobmedias;

    /**
     * Holds the Mediapool object, while the MEDIA.mediaPoolId column stores that pool's
     * mediaPoolId key.
     */
    @ManyToOne
    @JoinColumn(name = "mediaPoolId", referencedColumnName = "mediaPoolId")
    private Mediapool mediaPoolId;

    /**
     * Bean Validation requires a value before insert or update, and the column mapping declares it
     * unique.
     */
    @Column(name = "mediaName", length = 128, unique = true)
    @NotNull
    private String mediaName;

    @Column(name = "comment", length = 256)
    private String comment;

    @Column(name = "creatorId")
    private Long creatorId;

    /**
     * Defaults to the construction time and is replaced by the stored value when the row is
     * loaded.
     */
    @Column(name = "creationTime")
    @Temporal(javax.persistence.TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
    private Date creationTime = new Date();

    @Column(name = "type", length = 32)
    private String type;

    @Column(name = "flags")
    private Long flags;

    public Long getMediaId() {
        return mediaId;
    }

    public void setMediaId(Long id) {
        this.mediaId = id;
    }

	public Set<Jobmedia> getJobmedias() {
        return this.jobmedias;
    }

	public void setJobmedias(Set<Jobmedia> jobmedias) {
        this.jobmedias = jobmedias;
    }

	public Mediapool getMediaPoolId() {
        return this.mediaPoolId;
    }

	public void setMediaPoolId(Mediapool mediaPoolId) {
        this.mediaPoolId = mediaPoolId;
    }

	public String getMediaName() {
        return this.mediaName;
    }

	public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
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

    /**
     * Delegates to mediaId, which stays null until the first persist assigns a sequence value.
     */
    @Override
    public Long getId() {
        return getMediaId();
    }
}
