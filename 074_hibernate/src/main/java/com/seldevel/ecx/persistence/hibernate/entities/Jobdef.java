/*
 * Maps one row of the JOBDEF table as a JPA entity that belongs to a single Jobfolder, which lists
 * its definitions through its inverse jobdefs set. A new instance stamps its own creation time and
 * gets its key from a database sequence when it is persisted; getId returns that key to code
 * written against HibernateEntity.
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



@Configurable
@Entity
@Table(name = "JOBDEF")
public class Jobdef implements HibernateEntity<Jobdef,Long>

// default constructor
{
	/**
	 * The current time is only a default: rows loaded by Hibernate get the stored value, and new
	 * rows keep it unless setCreationTime is called before persisting.
	 */
	public Jobdef() {
		this.creationTime = new Date();
	}



	/**
	 * This is the owning side of the folder link, so the jobFolderId column is written from the
	 * Jobfolder held here, and nullable = false means a definition cannot be stored without one.
	 * Jobfolder.jobdefs names this field in mappedBy, so renaming it breaks that mapping.
	 */
	@ManyToOne
	@JoinColumn(name = "jobFolderId", referencedColumnName = "jobFolderId", nullable = false)
	private Jobfolder jobFolderId;

	@Column(name = "jobdefName", unique = true,length=128)
	@NotNull
	private String jobdefName;

	@Column(name = "comment", length=256)
	private String comment;

	@Column(name = "creatorId")
	private Long creatorId;

	@Column(name = "creationTime")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date creationTime;

	@Column(name = "type",length=32)
	private String type;

	@Column(name = "flags")
	private Long flags;

    /**
     * With allocationSize = 1, each insert draws exactly one value from the sequence, starting at
     * 1000. The escaped quotes keep the sequence name's mixed case in the database.
     */
    @Id
    @SequenceGenerator(name = "JOBDEF_SEQ", sequenceName = "\"Seq_JOBDEF_jobdefId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JOBDEF_SEQ")
    @Column(name = "jobdefId")
    private Long jobdefId;



	public Jobfolder getJobFolderId() {
		return this.jobFolderId;
	}

	public void setJobFolderId(Jobfolder jobfolder) {
		this.jobFolderId = jobfolder;
	}

	public String getJobdefName() {
		return this.jobdefName;
	}

	public void setJobdefName(String jobdefName) {
		this.jobdefName = jobdefName;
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



	public Long getJobdefId() {
		return jobdefId;
	}

	public void setJobdefId(Long jobdefId) {
		this.jobdefId = jobdefId;
	}

    @Override
    public Long getId() {
        return this.getJobdefId();
    }


}
