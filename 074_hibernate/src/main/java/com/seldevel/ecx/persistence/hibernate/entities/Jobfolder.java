/*
 * Maps one row of the JOBFOLDER table as a JPA entity that groups job definitions. The folder is
 * the inverse side of the link: each Jobdef stores the folder key, and jobdefs is filled from
 * those rows when read. Keys come from a database sequence at persist time, and getId returns them
 * for HibernateEntity callers.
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



@Configurable
@Entity
@Table(name = "JOBFOLDER")
public class Jobfolder implements HibernateEntity<Jobfolder,Long>

// default constructor
{
	/**
	 * Creation time defaults to now; a loaded row replaces it with the stored value.
	 */
	public Jobfolder() {
		this.creationTime = new Date();
	}


	/**
	 * This is the inverse side, mapped by Jobdef.jobFolderId, so adding or removing elements here
	 * writes nothing. To move a definition, call setJobFolderId on the Jobdef itself. On a new
	 * folder the set stays null until setJobdefs is called.
	 */
	@OneToMany(mappedBy = "jobFolderId")
	private Set<Jobdef> jobdefs;

	@Column(name = "jobFolderName", length=128, unique = true)@NotNull
	private String jobFolderName;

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

    /**
     * Each insert takes one sequence value (allocationSize = 1), starting at 1000, and the quoted
     * name preserves its mixed case.
     */
    @Id
    @SequenceGenerator(name = "JOBFOLDER_SEQ", sequenceName = "\"Seq_JOBFOLDER_jobFolderId\"", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JOBFOLDER_SEQ")
    @Column(name = "jobFolderId")
    private Long jobFolderId;


	public Set<Jobdef> getJobdefs() {
		return this.jobdefs;
	}

	public void setJobdefs(Set<Jobdef> jobdefs) {
		this.jobdefs = jobdefs;
	}

	public String getJobFolderName() {
		return this.jobFolderName;
	}

	public void setJobFolderName(String jobFolderName) {
		this.jobFolderName = jobFolderName;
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



	public Long getJobFolderId() {
		return jobFolderId;
	}

	public void setJobFolderId(Long jobFolderId) {
		this.jobFolderId = jobFolderId;
	}

    @Override
    public Long getId() {
        return this.getJobFolderId();
    }

}
