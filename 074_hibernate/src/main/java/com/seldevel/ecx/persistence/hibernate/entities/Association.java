/*
 * Maps rows of the ASSOCIATION table to a Hibernate entity. It holds a name, comment, creator id,
 * creation time, type, flags, category and value. getId exposes associationId to the
 * HibernateEntity contract, which lets the generic DAO helpers merge, persist and remove it.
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
@Table(name = "ASSOCIATION")
@Configurable
public class Association implements HibernateEntity<Association, Long> {

  /**
   * The key comes from a quoted, case-sensitive database sequence. The first value is 1000 and
   * allocationSize 1 means one sequence call per insert. The key stays null until Hibernate
   * persists the entity.
   */
  @Id
  @SequenceGenerator(name = "ASSOCIATION_SEQ", sequenceName = "\"Seq_ASSOCIATION_associationId\"", initialValue = 1000, allocationSize = 1)
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ASSOCIATION_SEQ")
  @Column(name = "associationId")
  private Long associationId;

  @Column(name = "associationName", length = 128)
  @NotNull
  private String associationName;

  @Column(name = "comment", length = 256)
  private String comment;

  @Column(name = "creatorId")
  private Long creatorId;

  /**
   * Stored as a full timestamp. Spring's style "M-" formats it as a medium date with no time part.
   */
  @Column(name = "creationTime")
  @Temporal(TemporalType.TIMESTAMP)
  @DateTimeFormat(style = "M-")
  private Date creationTime;

  @Column(name = "type", length = 32)
  private String type;

  @Column(name = "flags")
  private Long flags;

  @Column(name = "category", length = 32)
  private String category;

  /**
   * The field is named xvalue but maps to the column xValue, and its accessors are getXvalue and
   * setXvalue.
   */
  @Column(name = "xValue", length = 32)
  private String xvalue;

  /**
   * Each new instance stamps the current time. When a row is loaded, Hibernate then overwrites
   * this with the stored creationTime.
   */
  public Association() {
      this.creationTime = new Date();
  }

  public String getAssociationName() {
    return associationName;
  }

  public void setAssociationName(final String associationName) {
    this.associationName = associationName;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(final String comment) {
    this.comment = comment;
  }

  public Long getCreatorId() {
    return creatorId;
  }

  public void setCreatorId(final Long creatorId) {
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

  public String getCategory() {
    return category;
  }

  public void setCategory(final String category) {
    this.category = category;
  }

  public String getXvalue() {
    return xvalue;
  }

  public void setXvalue(final String xValue) {
    this.xvalue = xValue;
  }

  public Long getAssociationId() {
    return associationId;
  }

  public void setAssociationId(final Long associationId) {
    this.associationId = associationId;
  }

  /**
   * Returns associationId, so it is null for an entity that has not been persisted yet.
   */
  @Override
  public Long getId() {
    return getAssociationId();
  }

}
