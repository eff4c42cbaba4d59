/*
 * Maps the JOBTASK table as a JPA entity keyed by an embedded JobtaskPK. It links many-to-one to
 * Job, Node, Report, Snapshot and Volume, and adds columns for names, status, timing and size. Two
 * static @Transactional finders take a Hibernate Session and build a join point for the call. When
 * AnnotationDrivenStaticEntityMockingControl is active, the call is answered by recorded
 * expectations instead of the database. Otherwise the query body runs, and any runtime exception
 * is passed to JpaExceptionTranslatorAspect before being rethrown. The constructor stamps
 * creationTime and runs Spring's @Configurable injection hooks.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.AbstractDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.AnnotationBeanConfigurerAspect;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.mock.staticmock.AbstractMethodMockingControl;
import org.springframework.mock.staticmock.AnnotationDrivenStaticEntityMockingControl;
import org.springframework.orm.jpa.aspectj.JpaExceptionTranslatorAspect;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each named query filters on one column through a JPQL parameter with the same name, for example
 * :taskStatus.
 */
@Entity
@Table(name = "JOBTASK")
@NamedQueries({ @NamedQuery(name = "Jobtask.findByJobId", query = "SELECT n FROM Jobtask n WHERE n.jobId = :jobId"),
		@NamedQuery(name = "Jobtask.findByTaskStatus", query = "SELECT n FROM Jobtask n WHERE n.taskStatus = :taskStatus"),
		@NamedQuery(name = "Jobtask.findByTrackingId", query = "SELECT n FROM Jobtask n WHERE n.trackingId = :trackingId"),
		@NamedQuery(name = "Jobtask.findByTrackingName", query = "SELECT n FROM Jobtask n WHERE n.trackingName = :trackingName") })
@Configurable
public class Jobtask implements HibernateEntity<Jobtask, JobtaskPK>, ConfigurableObject {

	// The composite key is embedded, so its columns live in this table and its equality decides
	// entity identity.
	@EmbeddedId
	private JobtaskPK id;

	// With insertable and updatable false, Hibernate never writes the jobId column from this
	// association; setJobId changes only the in-memory reference.
	@ManyToOne
	@JoinColumn(name = "jobId", referencedColumnName = "jobId", nullable = false, insertable = false, updatable = false)
	private Job jobId;

	// The node, report, snapshot and volume links use the default nullable join columns, so a task
	// may lack any of them.
	@ManyToOne
	@JoinColumn(name = "nodeId", referencedColumnName = "nodeId")
	private Node nodeId;

	@ManyToOne
	@JoinColumn(name = "reportId", referencedColumnName = "reportId")
	private Report reportId;

	@ManyToOne
	@JoinColumn(name = "snapshotId", referencedColumnName = "snapshotId")
	private Snapshot snapshotId;

	@ManyToOne
	@JoinColumn(name = "volumeId", referencedColumnName = "volumeId")
	private Volume volumeId;

	@Column(name = "jobTaskName", length = 128)
	private String jobTaskName;

	@Column(name = "comment", length = 256)
	private String comment;

	@Column(name = "creatorId")
	private Long creatorId;

	// Stored as a full timestamp. Spring's "M-" style formats it as a medium date with no time
	// part.
	@Column(name = "creationTime")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date creationTime;

	@Column(name = "type", length = 32)
	private String type;

	@Column(name = "flags")
	private Long flags;

	@Column(name = "mediaId")
	private Long mediaId;

	@Column(name = "partition")
	private Integer partition;

	@Column(name = "trackingId", length = 32)
	private String trackingId;

	// @NotNull makes bean validation reject a task without a tracking name, and unique rejects
	// duplicates in the database. So Jobtask.findByTrackingName matches at most one row.
	@Column(name = "trackingName", length = 128, unique = true)
	@NotNull
	private String trackingName;

	@Column(name = "taskStatus", length = 32)
	private String taskStatus;

	@Column(name = "startTime")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date startTime;

	@Column(name = "endTime")
	@Temporal(TemporalType.TIMESTAMP)
	@DateTimeFormat(style = "M-")
	private Date endTime;

	@Column(name = "dataSize")
	private Long dataSize;

	@Column(name = "scaleFactor")
	private Short scaleFactor;

	@Column(name = "statusLog")
	private String statusLog;

	// Static part 0 is ConfigurableObject initialization, 1 is the findAllJobtasks execution, 2 is
	// the findJobtask execution and 3 is this class's constructor initialization.
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;

	static {
		// Runs at class load so that both the finders and the constructor get non-null static
		// parts.
		ajc$preClinit();
	}

	// The public no-arg constructor lets JPA create instances as well as application code.
	public Jobtask() {
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
		JoinPoint point1 = Factory.makeJP(ajc$tjp_0, this, this);
		// @Configurable dependency injection, woven by AspectJ
		if (this != null && ((Object) this).getClass().isAnnotationPresent(Configurable.class)
				&& AnnotationBeanConfigurerAspect.ajc$if$bb0(((Object) this).getClass()
				.getAnnotation(Configurable.class))) {
			((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
					.ajc$before$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$1$e854fa65(this);
		}
		if (this != null && ((Object) this).getClass().isAnnotationPresent(Configurable.class) && (this == null
				|| !((Object) this).getClass().isAnnotationPresent(Configurable.class)
				|| !AnnotationBeanConfigurerAspect.ajc$if$bb0(((Object) this).getClass()
				.getAnnotation(Configurable.class))) && AbstractDependencyInjectionAspect.ajc$if$6f1(point1)) {
			((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
					.ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
		}
		// Every new instance starts with the current time. For rows Hibernate loads, the stored
		// column value then replaces this stamp.
		this.creationTime = new Date();
		if (!AnnotationBeanConfigurerAspect.ajc$if$bb0(((Object) this).getClass().getAnnotation(Configurable.class))
				&& AbstractDependencyInjectionAspect.ajc$if$6f1(point)) {
			((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
					.ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
		}
	}

	/**
	 * @param session
	 * @return List<Jobtask>
	 */
	@Transactional
	public static List<Jobtask> findAllJobtasks(Session session) {
		Session session1 = session;
		// The join point carries the session argument so the mocking control can match a call by
		// its arguments.
		JoinPoint point = Factory.makeJP(ajc$tjp_1, null, null, session1);
		// static entity mocking support, woven by AspectJ
		if (StaticMockingAccess.cflowValid()
				&& AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
			// In mocking mode the database is never touched. The call is either recorded as an
			// expectation and returns null, or answered with a recorded response.
			return (List) findAllJobtasks_aroundBody1$advice(session1, point,
					AnnotationDrivenStaticEntityMockingControl.aspectOf(), null, ajc$tjp_1, point);
		}
		// Outside mocking mode the real query body runs.
		return findAllJobtasks_aroundBody0(session1, point);
	}

	/**
	 * @param session
	 * @param id
	 * @return Jobtask
	 */
	@Transactional
	public static Jobtask findJobtask(Session session, JobtaskPK id) {
		Session session1 = session;
		JobtaskPK pk = id;
		// Both arguments are captured so a mocked response can be matched on the session and the
		// key.
		JoinPoint point = Factory.makeJP(ajc$tjp_2, null, null, session1, pk);
		// static entity mocking support, woven by AspectJ
		if (StaticMockingAccess.cflowValid()
				&& AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
			// Mocked lookups return whatever was recorded for this signature and these arguments,
			// cast to Jobtask.
			return (Jobtask) findJobtask_aroundBody3$advice(session1, pk, point,
					AnnotationDrivenStaticEntityMockingControl.aspectOf(), null, ajc$tjp_2, point);
		}
		return findJobtask_aroundBody2(session1, pk, point);
	}

	@Override
	public JobtaskPK getId() {
		return id;
	}

	public void setId(JobtaskPK id) {
		this.id = id;
	}

	public Job getJobId() {
		return jobId;
	}

	public void setJobId(Job jobId) {
		this.jobId = jobId;
	}

	public Node getNodeId() {
		return nodeId;
	}

	public void setNodeId(Node nodeId) {
		this.nodeId = nodeId;
	}

	public Report getReportId() {
		return reportId;
	}

	public void setReportId(Report reportId) {
		this.reportId = reportId;
	}

	public Snapshot getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(Snapshot snapshotId) {
		this.snapshotId = snapshotId;
	}

	public Volume getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(Volume volumeId) {
		this.volumeId = volumeId;
	}

	public String getJobTaskName() {
		return jobTaskName;
	}

	public void setJobTaskName(String jobTaskName) {
		this.jobTaskName = jobTaskName;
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

	public Long getMediaId() {
		return mediaId;
	}

	public void setMediaId(Long mediaId) {
		this.mediaId = mediaId;
	}

	public Integer getPartition() {
		return partition;
	}

	public void setPartition(Integer partition) {
		this.partition = partition;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}

	public String getTrackingName() {
		return trackingName;
	}

	public void setTrackingName(String trackingName) {
		this.trackingName = trackingName;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Long getDataSize() {
		return dataSize;
	}

	public void setDataSize(Long dataSize) {
		this.dataSize = dataSize;
	}

	public Short getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(Short scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public String getStatusLog() {
		return statusLog;
	}

	public void setStatusLog(String statusLog) {
		this.statusLog = statusLog;
	}

	// Selects every row with no filter or ordering; an empty table gives an empty list.
	private static final List findAllJobtasks_aroundBody0(Session session, JoinPoint point) {
		Class c = Jobtask.class;
		Query query;
		try {
			query = session.createQuery("SELECT o FROM Jobtask o", c);
		} catch (RuntimeException e) {
			// A failure while building the query goes to JpaExceptionTranslatorAspect. If that
			// advice returns normally, the original exception is rethrown.
			JpaExceptionTranslatorAspect.aspectOf()
					.ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
			throw e;
		}
		// A separate try block sends failures during query execution through the same translator.
		try {
			return query.getResultList();
		} catch (RuntimeException e) {
			JpaExceptionTranslatorAspect.aspectOf()
					.ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
			throw e;
		}
	}

	private static final Object findAllJobtasks_aroundBody1$advice(Session session, JoinPoint thisJoinPoint,
			AbstractMethodMockingControl ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint thisJoinPoint1) {
		// In recording mode, the call's long signature string and arguments are stored as an
		// expectation, and null is returned.
		if (StaticMockingAccess.recording(ajc$aspectInstance)) {
			StaticMockingAccess.expectations(ajc$aspectInstance)
					.expectCall(thisJoinPointStaticPart.toLongString(), thisJoinPoint1.getArgs());
			return null;
		}
		// In replay mode, the response recorded for a matching signature and arguments is
		// returned.
		return StaticMockingAccess.expectations(ajc$aspectInstance)
				.respond(thisJoinPointStaticPart.toLongString(), thisJoinPoint1.getArgs());
	}

	private static final Jobtask findJobtask_aroundBody2(Session session, JobtaskPK id, JoinPoint point) {
		// A null key returns null before the session is used, so the session may even be null
		// here.
		if (id == null)
			return null;
		Class c = Jobtask.class;
		Object o;
		try {
			// session.find returns null when no row has this key, and that null is passed through
			// the cast.
			o = session.find(c, id);
		} catch (RuntimeException e) {
			JpaExceptionTranslatorAspect.aspectOf()
					.ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(e);
			throw e;
		}
		return (Jobtask) o;
	}

	private static final Object findJobtask_aroundBody3$advice(Session session, JobtaskPK id, JoinPoint thisJoinPoint,
			AbstractMethodMockingControl ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint thisJoinPoint1) {
		// This is the same record-or-replay logic as for findAllJobtasks, applied to the
		// findJobtask signature.
		if (StaticMockingAccess.recording(ajc$aspectInstance)) {
			StaticMockingAccess.expectations(ajc$aspectInstance)
					.expectCall(thisJoinPointStaticPart.toLongString(), thisJoinPoint1.getArgs());
			return null;
		}
		return StaticMockingAccess.expectations(ajc$aspectInstance)
				.respond(thisJoinPointStaticPart.toLongString(), thisJoinPoint1.getArgs());
	}

	private static void ajc$preClinit() {
		// The Factory is bound to this class, and each static part pairs a join-point kind with a
		// constructor or method signature and a source line.
		Factory factory = new Factory("Jobtask.java", Jobtask.class);
		ajc$tjp_0 = factory.makeSJP("initialization",
				factory.makeConstructorSig("1", "org.springframework.beans.factory.aspectj.ConfigurableObject", "", "",
				""), 38);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("9", "findAllJobtasks",
				"com.seldevel.ecx.persistence.hibernate.entities.Jobtask", "org.hibernate.Session", "session", "",
				"java.util.List"), 41);
		ajc$tjp_2 = factory.makeSJP("method-execution",
				factory.makeMethodSig("9", "findJobtask", "com.seldevel.ecx.persistence.hibernate.entities.Jobtask",
				"org.hibernate.Session:com.seldevel.ecx.persistence.hibernate.entities.JobtaskPK", "session:id", "",
				"com.seldevel.ecx.persistence.hibernate.entities.Jobtask"), 46);
		ajc$tjp_3 = factory.makeSJP("initialization",
				factory.makeConstructorSig("1", "com.seldevel.ecx.persistence.hibernate.entities.Jobtask", "", "", ""),
				38);
	}
}
