/*
 * Maps one row of the JOBMEDIA table, which ties a Job to a Media under a composite key held in
 * JobmediaPK. Unlike Jobdef and Jobfolder, the key is not generated, so it must be assigned with
 * setId before the row is persisted. The job and media associations are read-only views of their
 * columns, and getId returns the embedded key for HibernateEntity callers.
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
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.format.annotation.DateTimeFormat;



@Configurable
@Entity
@Table(name = "JOBMEDIA")
public class Jobmedia implements HibernateEntity<Jobmedia, JobmediaPK>

// default constructor
{
	/**
	 * Creation time defaults to now; stored rows replace it on load.
	 */
	public Jobmedia() {
		this.creationTime = new Date();
	}

    @EmbeddedId
    private JobmediaPK id;

	/**
	 * Because insertable and updatable are false, Hibernate never writes the jobId column from
	 * this field. setJobId changes only the in-memory reference, and the stored link follows
	 * whatever else maps that column.
	 */
	@ManyToOne
	@JoinColumn(name = "jobId", referencedColumnName = "jobId", nullable = false, insertable = false, updatable = false)
	private Job jobId;

	/**
	 * The mediaId column has the same read-only mapping, so setMediaId alone never changes the
	 * stored media link.
	 */
	@ManyToOne
	@JoinColumn(name = "mediaId", referencedColumnName = "mediaId", nullable = false, insertable = false, updatable = false)
	private Media mediaId;

	@Column(name = "jobMediaName",length=128)
	private String jobMediaName;

	@Column(name = "comment",length=256)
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

	@Column(name = "partition")@NotNull
	private Long partition;

	@Column(name = "taskId")
	private Long taskId;

    @Override
    public JobmediaPK getId() {
        return id;
    }

    public void setId(JobmediaPK id) {
        this.id = id;
    }

	public Job getJobId() {
		return this.jobId;
	}

	public void setJobId(Job jobId) {
		this.jobId = jobId;
	}

	public Media getMediaId() {
		return this.mediaId;
	}

	public void setMediaId(Media mediaId) {
		this.mediaId = mediaId;
	}

	public String getJobMediaName() {
		return this.jobMediaName;
	}

	public void setJobMediaName(String jobMediaName) {
		this.jobMediaName = jobMediaName;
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

	public Long getPartition() {
		return this.partition;
	}

	public void setPartition(Long partition) {
		this.partition = partition;
	}

	public Long getTaskId() {
		return this.taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

}
