/*
 * Entity for a pool row whose id comes from a database sequence and whose media set is the inverse
 * side of the Media link. The set is filled when a pool is loaded but is never written back.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.springframework.beans.factory.annotation.Configurable;

/**
 * Maps the MEDIAPOOL table: a pool that media belong to.
 */
@Entity
@Configurable
@Table(name = "MEDIAPOOL")
public class Mediapool implements HibernateEntity<Mediapool, Long> {

    @Id
    @SequenceGenerator(name = "MEDIAPOOL_SEQ", sequenceName = "\"Seq_MEDIAPOOL_mediaPoolId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "MEDIAPOOL_SEQ")
    @Column(name = "mediaPoolId")
    private Long mediaPoolId;

    /**
     * Inverse side: Media's mediaPoolId field holds the foreign key, so adding to or removing from
     * this set changes no row.
     */
    @OneToMany(mappedBy = "mediaPoolId")
    private Set<Media> medias;

    @Override
    public Long getId() {
        return this.mediaPoolId;
    }

    public Set<Media> getMedias() {
        return this.medias;
    }

    public void setMedias(Set<Media> medias) {
        this.medias = medias;
    }
}
