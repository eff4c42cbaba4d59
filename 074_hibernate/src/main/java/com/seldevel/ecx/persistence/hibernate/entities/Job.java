/*
 * Maps one row of the JOB table to a Hibernate entity that holds a job's name, status, timing,
 * size and tracking fields, along with links to its media, tasks and policy. Three named JPQL
 * queries select jobs by exact name, by exact status, or by a start time that lies inside a range.
 * Two static helpers take an open Session from the caller, and either list every job or load one
 * job by its key. The key is normally filled from a database sequence when the job is persisted,
 * so it stays null on a new instance until then.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

/**
 * Both bounds of Job.findByStartTime are exclusive, so a job that started exactly at fromTime or
 * toTime is not returned.
 */
@Configurable
@Entity
@Table(name = "JOB")
@NamedQueries(value = { @NamedQuery(name = "Job.findByJobName", query = "SELECT n FROM Job n WHERE n.jobName = :jobName"),
	@NamedQuery(name = "Job.findByJobStatus", query = "SELECT n FROM Job n WHERE n.jobStatus = :jobStatus"),
	@NamedQuery(name = "Job.findByStartTime", query = "SELECT n FROM Job n WHERE n.startTime > :fromTime AND n.startTime < :toTime") })
public class Job implements HibernateEntity<Job, Long>, ConfigurableObject {

	// Jobmedia.jobId owns this link, so changing only this set does not change any foreign key.
	// With no cascade, saving a job does not save its media either.
	@OneToMany(mappedBy = "jobId")
	private Set<Jobmedia> jobmedias;

	// Persist, merge and remove operations on a Job cascade to every Jobtask in this set.
	// Jobtask.jobId still owns the foreign key, though.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "jobId")
	private Set<Jobtask> jobtasks;

	// Despite its name, this field holds the whole Policy entity, joined through the policyId
	// column of JOB.
	@ManyToOne
	@JoinColumn(name = "policyId", referencedColumnName = "policyId")
	private Policy policyId;

	// When Bean Validation is active, a null name is rejected before the insert or update.
	@Column(name = "jobName", length = 128)
	@NotNull
	private String jobName;

	@Column(name = "comment", length = 256)
	private String comment;

	@Column(name = "creatorId")
	private Long creatorId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "creationTime")
	@DateTimeFormat(style = "M-")
	private Date creationTime;

	@Column(name = "type", length = 32)
	private String type;

	@Column(name = "flags")
	private Long flags;

	@Column(name = "trackingId", length = 32)
	private String trackingId;

	@Column(name = "trackingName", length = 128)
	private String trackingName;

	@Column(name = "jobStatus", length = 32)
	private String jobStatus;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "startTime")
	@DateTimeFormat(style = "M-")
	private Date startTime;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "endTime")
	@DateTimeFormat(style = "M-")
	private Date endTime;

	@Column(name = "dataSize")
	private Long dataSize;

	@Column(name = "scaleFactor")
	private Short scaleFactor;

	@Column(name = "statusLog")
	private String statusLog;

	// The quotes keep the sequence name's mixed case in the SQL. With an allocation size of 1,
	// each new id costs one sequence call.
	@Id
	@SequenceGenerator(name = "JOB_SEQ", sequenceName = "\"Seq_JOB_jobId\"", initialValue = 1000, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JOB_SEQ")
	@Column(name = "jobId")
	private Long jobId;

	public Job() {
		// Hibernate also calls this constructor when it loads a row, and then overwrites the stamp
		// with the stored value.
		this.creationTime = new Date();
	}

	public Set<Jobmedia> getJobmedias() {
        return this.jobmedias;
    }

	public void setJobmedias(Set<Jobmedia> jobmedias) {
        this.jobmedias = jobmedias;
    }

	public Set<Jobtask> getJobtasks() {
        return this.jobtasks;
    }

	public void setJobtasks(Set<Jobtask> jobtasks) {
        this.jobtasks = jobtasks;
    }

	public Policy getPolicyId() {
        return this.policyId;
    }

	public void setPolicyId(Policy policyId) {
        this.policyId = policyId;
    }

	public String getJobName() {
        return this.jobName;
    }

	public void setJobName(String jobName) {
        this.jobName = jobName;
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

	public String getTrackingId() {
        return this.trackingId;
    }

	public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

	public String getTrackingName() {
        return this.trackingName;
    }

	public void setTrackingName(String trackingName) {
        this.trackingName = trackingName;
    }

	public String getJobStatus() {
        return this.jobStatus;
    }

	public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

	public Date getStartTime() {
        return this.startTime;
    }

	public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

	public Date getEndTime() {
        return this.endTime;
    }

	public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

	public Long getDataSize() {
        return this.dataSize;
    }

	public void setDataSize(Long dataSize) {
        this.dataSize = dataSize;
    }

	public Short getScaleFactor() {
        return this.scaleFactor;
    }

	public void setScaleFactor(Short scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

	public String getStatusLog() {
        return this.statusLog;
    }

	public void setStatusLog(String statusLog) {
        this.statusLog = statusLog;
    }

	public Long getJobId() {
        return this.jobId;
    }

	public void setJobId(Long id) {
        this.jobId = id;
    }

	@Transactional
public static List<Job> findAllJobs(Session session)
{
	// Loads every row of the table at once, with no paging.
	return session.createQuery("SELECT o FROM Job o", Job.class).getResultList();
}

@Transactional
public static Job findJob(Session session, Long jobId)
{
	// A null key is answered here with null because Session.find rejects a null id with an
	// IllegalArgumentException. An id that matches no row also yields null, from find itself.
	if (jobId == null) return null; 
    return session.find(Job.class, jobId);
}

@Override
public Long getId() {
	// Exposes jobId as the generic id that HibernateEntity callers see.
	return this.getJobId();
}

}
