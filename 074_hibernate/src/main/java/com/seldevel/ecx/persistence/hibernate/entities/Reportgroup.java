/*
 * Maps the REPORTGROUP table as a Hibernate entity: a named group of reports with a comment,
 * creator id, creation time, type and flags. The key is drawn from a database sequence. The
 * reports set is the inverse side of the link held by Report. Static finders run on a Session the
 * caller supplies, and a named query looks a group up by name.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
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
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

@Configurable
@Entity
@Table(name = "REPORTGROUP")
@NamedQueries(value = { @NamedQuery(name = "Reportgroup.findByReportGroupName", query = "SELECT n FROM Reportgroup n WHERE n.reportGroupName = :reportGroupName") })
public class Reportgroup implements HibernateEntity<Reportgroup, Long> {

	// Because of mappedBy, changing only this set writes no foreign keys; the Report side's
	// reportGroupId must be set.
	@OneToMany(mappedBy = "reportGroupId")
	private Set<Report> reports;

	// @NotNull is checked on validation, while the unique constraint makes a duplicate name fail
	// at the database on insert.
	@Column(length = 128, unique = true, name = "reportGroupName")
	@NotNull
	private String reportGroupName;

	@Column(length = 256, name = "comment")
	private String comment;

	@Column(name = "creatorId")
	private Long creatorId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "creationTime")
	@DateTimeFormat(style = "M-")
	private Date creationTime;

	@Column(length = 32, name = "type")
	private String type;

	@Column(name = "flags")
	private Long flags;

	// A new instance is stamped with the current time; for loaded rows Hibernate then overwrites
	// it with the stored column value.
	public Reportgroup() {
		creationTime = new Date();
	}

	public Set<Report> getReports() {
		return reports;
	}

	public void setReports(Set<Report> reports) {
		this.reports = reports;
	}

	public String getReportGroupName() {
		return reportGroupName;
	}

	public void setReportGroupName(String reportGroupName) {
		this.reportGroupName = reportGroupName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Long getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(Long creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getFlags() {
		return flags;
	}

	public void setFlags(Long flags) {
		this.flags = flags;
	}

	@Transactional
	public static List<Reportgroup> findAllReportgroups(Session session) {
		Class c = Reportgroup.class;
		return session.createQuery("SELECT o FROM Reportgroup o", c).getResultList();
	}

	@Transactional
	public static Reportgroup findReportgroup(Session session, Long reportGroupId) {
		// A null key returns null here, since EntityManager.find rejects a null primary key with
		// IllegalArgumentException.
		if (null == reportGroupId)
			return null;
		Class c = Reportgroup.class;
		// Returns null when no row has this key.
		return ((Reportgroup) session.find(c, reportGroupId));
	}

	// The quotes keep the sequence name's case, and allocationSize 1 costs one sequence call per
	// insert.
	@Id
	@SequenceGenerator(name = "REPORTGROUP_SEQ", sequenceName = "\"Seq_REPORTGROUP_reportGroupId\"", initialValue = 1000, allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "REPORTGROUP_SEQ")
	@Column(name = "reportGroupId")
	private Long reportGroupId;

	public Long getReportGroupId() {
		return this.reportGroupId;
	}

	public void setReportGroupId(Long id) {
		this.reportGroupId = id;
	}

	// Lets generic HibernateEntity code read the key, which stays null until the entity is
	// persisted.
	@Override
	public Long getId() {
		return this.getReportGroupId();
	}
}
