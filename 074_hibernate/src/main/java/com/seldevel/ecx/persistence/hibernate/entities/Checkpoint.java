/*
 * Maps rows of the CHECKPOINT table to a Hibernate entity. It holds a name, comment, creator id,
 * creation time, type and flags, and getId exposes checkpointId so the generic DAO helpers can
 * work with it.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "CHECKPOINT")
@Configurable
public class Checkpoint implements HibernateEntity<Checkpoint, Long> {

  /**
   * The key is drawn from a quoted, case-sensitive sequence starting at 1000, one value per insert
   * because allocationSize is 1. It is null until persisted.
   */
  @Id
  @SequenceGenerator(name = "CHECKPOINT_SEQ", sequenceName = "\"Seq_CHECKPOINT_checkpointId\"", initialValue = 1000, allocationSize = 1)
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "CHECKPOINT_SEQ")
  @Column(name = "checkpointId")
  private Long checkpointId;

  /**
   * Limited to 128 characters and required. Bean Validation rejects a null name before the insert.
   */
  @Column(name = "checkpointName", length = 128)
  @NotNull
  private String checkpointName;

  @Column(name = "comment", length = 256)
  private String comment;

  /**
   * Held as an Integer, so values beyond the int range cannot be stored through this field.
   */
  @Column(name = "creatorId")
  private Integer creatorId;

  /**
   * Kept as a timestamp. Spring's "M-" style shows only a medium-style date when it formats the
   * value.
   */
  @Column(name = "creationTime")
  @Temporal(TemporalType.TIMESTAMP)
  @DateTimeFormat(style = "M-")
  private Date creationTime;

  @Column(name = "type", length = 32)
  private String type;

  @Column(name = "flags")
  private Long flags;

  /**
   * Construction sets creationTime to now, and Hibernate replaces it with the column value when a
   * row is loaded.
   */
  public Checkpoint() {
        this.creationTime = new Date();
  }
  
  public Long getCheckpointId() {
    return checkpointId;
  }

  public void setCheckpointId(final Long checkpointId) {
    this.checkpointId = checkpointId;
  }

  public String getCheckpointName() {
    return checkpointName;
  }

  public void setCheckpointName(final String checkpointName) {
    this.checkpointName = checkpointName;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(final String comment) {
    this.comment = comment;
  }

  public Integer getCreatorId() {
    return creatorId;
  }

  public void setCreatorId(final Integer creatorId) {
    this.creatorId = creatorId;
  }

  public Date getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(final Date creationTime) {
    this.creationTime = creationTime;
  }

  public String getType() {
    return type;
  }

  public void setType(final String type) {
    this.type = type;
  }

  public Long getFlags() {
    return flags;
  }

  public void setFlags(final Long flags) {
    this.flags = flags;
  }

  /**
   * Gives HibernateEntity the checkpointId, which is null until the sequence assigns one.
   */
  @Override
  public Long getId() {
    return getCheckpointId();
  }
  
}
