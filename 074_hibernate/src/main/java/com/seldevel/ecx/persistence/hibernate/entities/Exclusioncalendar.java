/*
 * A Hibernate entity mapped to the EXCLUSIONCALENDAR table, whose instances carry a unique name, a
 * comment, a creator id, a creation timestamp, a type, flags, an hour pair, nullable Boolean flags
 * for weekdays and for day numbers 1 to 31, and two free-form strings. Static query helpers take a
 * Session from the caller and count, list, page or fetch rows by id; they neither open, close nor
 * commit that Session. Every other member is a plain accessor, and getId exposes the key through
 * the HibernateEntity interface.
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
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.transaction.annotation.Transactional;

@Entity
@Table(name = "EXCLUSIONCALENDAR")
@Configurable
public class Exclusioncalendar implements HibernateEntity<Exclusioncalendar, Long>,
		ConfigurableObject {

	/**
	 * Keys come from a database sequence whose quoted name keeps its mixed case; allocationSize=1
	 * makes each insert take the next sequence value instead of reserving a block in memory.
	 * initialValue only matters when Hibernate generates the sequence, and the field stays null
	 * until the entity is persisted and flushed.
	 */
	@Id
	@SequenceGenerator(name="EXCLUSIONCALENDAR_SEQ", sequenceName="\"Seq_EXCLUSIONCALENDAR_exclusionCalendarId\"", initialValue=1000, allocationSize=1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator="EXCLUSIONCALENDAR_SEQ")
	@Column(name = "exclusionCalendarId")
	private Long exclusionCalendarId;

	/**
	 * Inverse side of the relation: Schedule's exclusionCalendarId property owns the foreign key,
	 * so changes made only to this set are not written to the database.
	 */
	@OneToMany(mappedBy = "exclusionCalendarId")
	private Set<Schedule> schedules;

	@Column(name = "exclusionCalendarName", length = 128, unique = true)
	@NotNull
	private String exclusionCalendarName;

	@Column(name = "comment", length = 256)
	private String comment;

	@Column(name = "creatorId")
	private Long creatorId;

	/**
	 * Set when the object is constructed, so a new instance records the moment it was created;
	 * loading an existing row overwrites it with the stored value. TIMESTAMP keeps date and time
	 * in the column, while style "M-" only affects Spring formatting: medium date, no time.
	 */
	@Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @DateTimeFormat(style = "M-")
	private Date creationTime = new Date();

	@Column(name = "type", length = 32)
	private String type;

	@Column(name = "flags")
	private Long flags;

	/**
	 * hourStart and hourEnd are stored exactly as given; nothing here checks their range or that
	 * one precedes the other.
	 */
	@Column(name = "hourStart")
	private Integer hourStart;

	@Column(name = "hourEnd")
	private Integer hourEnd;

	/**
	 * Each of these Boolean columns is nullable, so null, false and true are three distinct stored
	 * states that callers must handle.
	 */
	@Column(name = "dowLast")
	private Boolean dowLast;

	@Column(name = "dowSUN")
	private Boolean dowSun;

	@Column(name = "dowMON")
	private Boolean dowMon;

	@Column(name = "dowTUE")
	private Boolean dowTue;

	@Column(name = "dowWED")
	private Boolean dowWed;

	@Column(name = "dowTHU")
	private Boolean dowThu;

	@Column(name = "dowFRI")
	private Boolean dowFri;

	@Column(name = "dowSAT")
	private Boolean dowSat;

	/**
	 * One nullable Boolean column per day number from 1 to 31; nothing here relates them to the
	 * length of any month.
	 */
	@Column(name = "domLast")
	private Boolean domLast;

	@Column(name = "dom1")
	private Boolean dom1;

	@Column(name = "dom2")
	private Boolean dom2;

	@Column(name = "dom3")
	private Boolean dom3;

	@Column(name = "dom4")
	private Boolean dom4;

	@Column(name = "dom5")
	private Boolean dom5;

	@Column(name = "dom6")
	private Boolean dom6;

	@Column(name = "dom7")
	private Boolean dom7;

	@Column(name = "dom8")
	private Boolean dom8;

	@Column(name = "dom9")
	private Boolean dom9;

	@Column(name = "dom10")
	private Boolean dom10;

	@Column(name = "dom11")
	private Boolean dom11;

	@Column(name = "dom12")
	private Boolean dom12;

	@Column(name = "dom13")
	private Boolean dom13;

	@Column(name = "dom14")
	private Boolean dom14;

	@Column(name = "dom15")
	private Boolean dom15;

	@Column(name = "dom16")
	private Boolean dom16;

	@Column(name = "dom17")
	private Boolean dom17;

	@Column(name = "dom18")
	private Boolean dom18;

	@Column(name = "dom19")
	private Boolean dom19;

	@Column(name = "dom20")
	private Boolean dom20;

	@Column(name = "dom21")
	private Boolean dom21;

	@Column(name = "dom22")
	private Boolean dom22;

	@Column(name = "dom23")
	private Boolean dom23;

	@Column(name = "dom24")
	private Boolean dom24;

	@Column(name = "dom25")
	private Boolean dom25;

	@Column(name = "dom26")
	private Boolean dom26;

	@Column(name = "dom27")
	private Boolean dom27;

	@Column(name = "dom28")
	private Boolean dom28;

	@Column(name = "dom29")
	private Boolean dom29;

	@Column(name = "dom30")
	private Boolean dom30;

	@Column(name = "dom31")
	private Boolean dom31;

	/**
	 * Both strings are stored unparsed; length=1024 only shapes the generated column, and nothing
	 * here trims or checks the value.
	 */
	@Column(name = "dtLst", length = 1024)
	private String dtLst;

	@Column(name = "xCLst", length = 1024)
	private String xclst;

	/**
	 * ******************************
	 *
	 * STATIC PART
	 *
	 ******************************
	 */

	/**
	 * COUNT
	 */

	@Transactional
	public static long countExclusioncalendars(Session session) {
		// An aggregate COUNT with no GROUP BY always yields exactly one row, so getSingleResult
		// returns the total, and 0 for an empty table.
		Query<Long> query = session.createQuery("SELECT COUNT(o) FROM Exclusioncalendar o",
																		Long.class);
		return query.getSingleResult();
	}

	/**
	 * FIND ALL
	 */
	@Transactional
	public static List<Exclusioncalendar> findAllExclusioncalendars(Session session) {
		// Loads every row into memory with no ORDER BY, so the list order is whatever the database
		// returns.
		Query<Exclusioncalendar> query = session.createQuery(
				"SELECT o FROM Exclusioncalendar o", Exclusioncalendar.class);

		return query.getResultList();
	}

	/**
	 * FIND
	 */
	@Transactional
	public static Exclusioncalendar findExclusioncalendar(Session session, Long exclusionCalendarId) {
		// A null key would make session.find throw IllegalArgumentException, so it is turned into
		// a null result up front. A key with no row also yields null.
		if (exclusionCalendarId == null) {
			return null;
		}

		return session.find(Exclusioncalendar.class, exclusionCalendarId);
	}

	/**
	 * FIND ENTRIES
	 */
	@Transactional
	public static List<Exclusioncalendar> findExclusioncalendarEntries(Session session, int firstResult, int maxResults) {
		// Same unordered query as the full listing, limited to one page. firstResult is
		// zero-based, so firstResult=20 and maxResults=10 return the 21st to 30th rows. Without
		// ORDER BY, consecutive pages are not guaranteed to be disjoint or complete.
		Query<Exclusioncalendar> query = session.createQuery("SELECT o FROM Exclusioncalendar o", Exclusioncalendar.class);
		query.setFirstResult(firstResult);
		query.setMaxResults(maxResults);

		return query.getResultList();
	}

	public Long getExclusionCalendarId() {
		return exclusionCalendarId;
	}

	public void setExclusionCalendarId(Long exclusionCalendarId) {
		this.exclusionCalendarId = exclusionCalendarId;
	}

	/**
	 * Returns the collection Hibernate manages for this entity; if it has not been loaded yet,
	 * touching it after the Session is closed raises a lazy initialization error.
	 */
	public Set<Schedule> getSchedules() {
		return schedules;
	}

	/**
	 * Replacing the set changes only this object; the link is stored on each Schedule's
	 * exclusionCalendarId, which must be set there to persist.
	 */
	public void setSchedules(Set<Schedule> schedules) {
		this.schedules = schedules;
	}

	public String getExclusionCalendarName() {
		return exclusionCalendarName;
	}

	public void setExclusionCalendarName(String exclusionCalendarName) {
		this.exclusionCalendarName = exclusionCalendarName;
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

	/**
	 * Overrides the construction-time default, for example when copying an existing record.
	 */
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

	public Integer getHourStart() {
		return hourStart;
	}

	public void setHourStart(Integer hourStart) {
		this.hourStart = hourStart;
	}

	public Integer getHourEnd() {
		return hourEnd;
	}

	public void setHourEnd(Integer hourEnd) {
		this.hourEnd = hourEnd;
	}

	public Boolean getDowLast() {
		return dowLast;
	}

	public void setDowLast(Boolean dowLast) {
		this.dowLast = dowLast;
	}

	public Boolean getDowSun() {
		return dowSun;
	}

	public void setDowSun(Boolean dowSun) {
		this.dowSun = dowSun;
	}

	public Boolean getDowMon() {
		return dowMon;
	}

	public void setDowMon(Boolean dowMon) {
		this.dowMon = dowMon;
	}

	public Boolean getDowTue() {
		return dowTue;
	}

	public void setDowTue(Boolean dowTue) {
		this.dowTue = dowTue;
	}

	public Boolean getDowWed() {
		return dowWed;
	}

	public void setDowWed(Boolean dowWed) {
		this.dowWed = dowWed;
	}

	public Boolean getDowThu() {
		return dowThu;
	}

	public void setDowThu(Boolean dowThu) {
		this.dowThu = dowThu;
	}

	public Boolean getDowFri() {
		return dowFri;
	}

	public void setDowFri(Boolean dowFri) {
		this.dowFri = dowFri;
	}

	public Boolean getDowSat() {
		return dowSat;
	}

	public void setDowSat(Boolean dowSat) {
		this.dowSat = dowSat;
	}

	public Boolean getDomLast() {
		return domLast;
	}

	public void setDomLast(Boolean domLast) {
		this.domLast = domLast;
	}

	public Boolean getDom1() {
		return dom1;
	}

	public void setDom1(Boolean dom1) {
		this.dom1 = dom1;
	}

	public Boolean getDom2() {
		return dom2;
	}

	public void setDom2(Boolean dom2) {
		this.dom2 = dom2;
	}

	public Boolean getDom3() {
		return dom3;
	}

	public void setDom3(Boolean dom3) {
		this.dom3 = dom3;
	}

	public Boolean getDom4() {
		return dom4;
	}

	public void setDom4(Boolean dom4) {
		this.dom4 = dom4;
	}

	public Boolean getDom5() {
		return dom5;
	}

	public void setDom5(Boolean dom5) {
		this.dom5 = dom5;
	}

	public Boolean getDom6() {
		return dom6;
	}

	public void setDom6(Boolean dom6) {
		this.dom6 = dom6;
	}

	public Boolean getDom7() {
		return dom7;
	}

	public void setDom7(Boolean dom7) {
		this.dom7 = dom7;
	}

	public Boolean getDom8() {
		return dom8;
	}

	public void setDom8(Boolean dom8) {
		this.dom8 = dom8;
	}

	public Boolean getDom9() {
		return dom9;
	}

	public void setDom9(Boolean dom9) {
		this.dom9 = dom9;
	}

	public Boolean getDom10() {
		return dom10;
	}

	public void setDom10(Boolean dom10) {
		this.dom10 = dom10;
	}

	public Boolean getDom11() {
		return dom11;
	}

	public void setDom11(Boolean dom11) {
		this.dom11 = dom11;
	}

	public Boolean getDom12() {
		return dom12;
	}

	public void setDom12(Boolean dom12) {
		this.dom12 = dom12;
	}

	public Boolean getDom13() {
		return dom13;
	}

	public void setDom13(Boolean dom13) {
		this.dom13 = dom13;
	}

	public Boolean getDom14() {
		return dom14;
	}

	public void setDom14(Boolean dom14) {
		this.dom14 = dom14;
	}

	public Boolean getDom15() {
		return dom15;
	}

	public void setDom15(Boolean dom15) {
		this.dom15 = dom15;
	}

	public Boolean getDom16() {
		return dom16;
	}

	public void setDom16(Boolean dom16) {
		this.dom16 = dom16;
	}

	public Boolean getDom17() {
		return dom17;
	}

	public void setDom17(Boolean dom17) {
		this.dom17 = dom17;
	}

	public Boolean getDom18() {
		return dom18;
	}

	public void setDom18(Boolean dom18) {
		this.dom18 = dom18;
	}

	public Boolean getDom19() {
		return dom19;
	}

	public void setDom19(Boolean dom19) {
		this.dom19 = dom19;
	}

	public Boolean getDom20() {
		return dom20;
	}

	public void setDom20(Boolean dom20) {
		this.dom20 = dom20;
	}

	public Boolean getDom21() {
		return dom21;
	}

	public void setDom21(Boolean dom21) {
		this.dom21 = dom21;
	}

	public Boolean getDom22() {
		return dom22;
	}

	public void setDom22(Boolean dom22) {
		this.dom22 = dom22;
	}

	public Boolean getDom23() {
		return dom23;
	}

	public void setDom23(Boolean dom23) {
		this.dom23 = dom23;
	}

	public Boolean getDom24() {
		return dom24;
	}

	public void setDom24(Boolean dom24) {
		this.dom24 = dom24;
	}

	public Boolean getDom25() {
		return dom25;
	}

	public void setDom25(Boolean dom25) {
		this.dom25 = dom25;
	}

	public Boolean getDom26() {
		return dom26;
	}

	public void setDom26(Boolean dom26) {
		this.dom26 = dom26;
	}

	public Boolean getDom27() {
		return dom27;
	}

	public void setDom27(Boolean dom27) {
		this.dom27 = dom27;
	}

	public Boolean getDom28() {
		return dom28;
	}

	public void setDom28(Boolean dom28) {
		this.dom28 = dom28;
	}

	public Boolean getDom29() {
		return dom29;
	}

	public void setDom29(Boolean dom29) {
		this.dom29 = dom29;
	}

	public Boolean getDom30() {
		return dom30;
	}

	public void setDom30(Boolean dom30) {
		this.dom30 = dom30;
	}

	public Boolean getDom31() {
		return dom31;
	}

	public void setDom31(Boolean dom31) {
		this.dom31 = dom31;
	}

	public String getDtLst() {
		return dtLst;
	}

	public void setDtLst(String dtLst) {
		this.dtLst = dtLst;
	}

	public String getXclst() {
		return xclst;
	}

	public void setXclst(String xclst) {
		this.xclst = xclst;
	}

	/**
	 * Delegates to the mapped key so generic code written against HibernateEntity sees the same
	 * value as getExclusionCalendarId, including null before the first flush.
	 */
	@Override
	public Long getId() {
		return this.getExclusionCalendarId();
	}
}
