/*
 * Maps the SCHEDULE table to a JPA entity: a unique schedule name, tod, dow, dom and moy columns,
 * frequency and cron text, priority, an activation window, one exclusion calendar and a set of
 * Policyschedule rows. A static initializer builds four AspectJ static join-point descriptors
 * once; the constructor uses two of them to run Spring's configurable-object injection advice
 * around setting creationTime. The two static finders use the other two to build a runtime join
 * point. When static entity mocking is active they pass the call to the mocking control; otherwise
 * they read through the caller's Hibernate Session, sending any runtime failure to the JPA
 * exception translator aspect before rethrowing it.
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

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.AbstractDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.AnnotationBeanConfigurerAspect;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.mock.staticmock.AbstractMethodMockingControl;
import org.springframework.mock.staticmock.AnnotationDrivenStaticEntityMockingControl;
import org.springframework.orm.jpa.aspectj.JpaExceptionTranslatorAspect;
import org.springframework.transaction.annotation.Transactional;

@Entity
@Configurable

@Table(name = "SCHEDULE")
@NamedQueries(@NamedQuery(name = "Schedule.findByScheduleName", query = "SELECT n FROM Schedule n WHERE n.scheduleName = :scheduleName"))
public class Schedule implements HibernateEntity<Schedule, Long>, ConfigurableObject {

    /**
     * The Policyschedule side owns this relation through its scheduleId property, so adding to or
     * removing from this set alone writes no foreign key; cascade ALL carries persist, merge and
     * remove from the schedule to the linked rows.
     */
    @OneToMany(mappedBy = "scheduleId", cascade = CascadeType.ALL)
    private Set<Policyschedule> policyschedules;

    /**
     * Owning side of the link: the local exclusionCalendarId column holds the referenced
     * calendar's exclusionCalendarId value, and a null field stores a null column.
     */
    @ManyToOne
    @JoinColumn(name = "exclusionCalendarId", referencedColumnName = "exclusionCalendarId")
    private Exclusioncalendar exclusionCalendarId;

    /**
     * Must be non-null at bean validation and unique in the table, so a second schedule with the
     * same name fails on insert or flush; values longer than 128 characters do not fit the column.
     */
    @NotNull
    @Column(name = "scheduleName", length = 128, unique = true)
    private String scheduleName;

    @Column(name = "comment", length = 256)
    private String comment;

    @Column(name = "creatorId")
    private Long creatorId;

    /**
     * Set to the construction time by the constructor, then overwritten by the database value when
     * Hibernate loads a row; the "M-" style formats a medium date with no time part.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "creationTime")
    @DateTimeFormat(style = "M-")
    private Date creationTime;

    @Column(name = "type", length = 32)
    private String type;

    @Column(name = "flags")
    private Long flags;

    @Column(name = "todHour")
    private Integer todHour;

    @Column(name = "todMinute")
    private Integer todMinute;

    @Column(name = "todSecond")
    private Integer todSecond;

    @Column(name = "day")
    private Integer day;

    @Column(name = "month")
    private Integer month;

    @Column(name = "year")
    private Integer year;

    /**
     * The dow flags are Boolean wrappers, so each column may be null and a getter can return null,
     * which callers must tell apart from false.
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
     * domLast and the 31 numbered dom flags below each map to their own nullable column rather
     * than to one packed value.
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
     * Twelve nullable moy flags, one column each, mapped the same way as the dow and dom flags.
     */
    @Column(name = "moyJAN")
    private Boolean moyJan;

    @Column(name = "moyFEB")
    private Boolean moyFeb;

    @Column(name = "moyMAR")
    private Boolean moyMar;

    @Column(name = "moyAPR")
    private Boolean moyApr;

    @Column(name = "moyMAY")
    private Boolean moyMay;

    @Column(name = "moyJUN")
    private Boolean moyJun;

    @Column(name = "moyJUL")
    private Boolean moyJul;

    @Column(name = "moyAUG")
    private Boolean moyAug;

    @Column(name = "moySEP")
    private Boolean moySep;

    @Column(name = "moyOCT")
    private Boolean moyOct;

    @Column(name = "moyNOV")
    private Boolean moyNov;

    @Column(name = "moyDEC")
    private Boolean moyDec;

    @Column(name = "frequency")
    private Integer frequency;

    @Column(name = "secIntvl")
    private Boolean secIntvl;

    /**
     * Stored as plain text of at most 128 characters; nothing in this class parses or checks it.
     */
    @Column(name = "cronSpec", length = 128)
    private String cronSpec;

    @Column(name = "priority")
    private Integer priority;

    /**
     * activateDate and deactivateDate are kept as full timestamps but formatted, like
     * creationTime, with the medium date style only.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "activateDate")
    @DateTimeFormat(style = "M-")
    private Date activateDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "deactivateDate")
    @DateTimeFormat(style = "M-")
    private Date deactivateDate;

    /**
     * No length is given, so the JPA default column length for strings applies.
     */
    @Column(name = "properties")
    private String properties;

    /**
     * With allocationSize 1, each new row takes one value straight from the quoted, case-sensitive
     * sequence, with no block of ids reserved in memory; when the sequence is created from this
     * mapping, the first id is 1000.
     */
    @Id
    @SequenceGenerator(name = "SCHEDULE_SEQ",
                       sequenceName = "\"Seq_SCHEDULE_scheduleId\"",
                       initialValue = 1000,
                       allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SCHEDULE_SEQ")
    @Column(name = "scheduleId")
    private Long scheduleId;

    /**
     * Static join-point descriptors filled by initStaticParts: 0 is the ConfigurableObject
     * initialization, 1 is findAllSchedules, 2 is findSchedule and 3 is the Schedule
     * initialization.
     */
    private static StaticPart ajc$tjp_0;
    private static StaticPart ajc$tjp_1;
    private static StaticPart ajc$tjp_2;
    private static StaticPart ajc$tjp_3;

    static {
        // Must run before any constructor or finder call, because those pass these fields to
        // Factory.makeJP; run in this static block, they are set once when the class loads.
        initStaticParts();
    }

    /**
     * Creates a new, unsaved schedule whose creationTime is the current moment and whose other
     * fields are null until set or loaded.
     */
    public Schedule() {
        super();
        // Two join points are built: one for this class's initialization and one for the
        // ConfigurableObject initialization, so the injection aspect can test each one separately.
        JoinPoint scheduleInit = Factory.makeJP(ajc$tjp_3, this, this);
        JoinPoint configurableInit = Factory.makeJP(ajc$tjp_0, this, this);

        // Spring @Configurable dependency injection around construction
        if (getClass().isAnnotationPresent(Configurable.class)
                && AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class))) {
            // When the aspect's condition on the @Configurable annotation holds, dependencies are
            // injected before the constructor body, so they are already present when creationTime
            // is set.
            AnnotationBeanConfigurerAspect.aspectOf()
                    .ajc$before$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$1$e854fa65(this);
        }
        // When that condition does not hold, after-returning injection may run here, keyed on the
        // ConfigurableObject join point, and this happens before creationTime is assigned.
        if (getClass().isAnnotationPresent(Configurable.class)
                && !AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class))
                && AbstractDependencyInjectionAspect.ajc$if$6f1(configurableInit)) {
            AnnotationBeanConfigurerAspect.aspectOf()
                    .ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }

        // Default timestamp for new instances; loaded rows replace it with the stored value, and
        // setCreationTime can override it.
        this.creationTime = new Date();

        // Second after-returning check, keyed on the Schedule initialization join point and run
        // after the body's field setup, so injection at this point sees creationTime already set.
        if (!AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class))
                && AbstractDependencyInjectionAspect.ajc$if$6f1(scheduleInit)) {
            AnnotationBeanConfigurerAspect.aspectOf()
                    .ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }
    }

    /**
     * Returns every Schedule row, or in mocking mode whatever the mocking control records or
     * replays.
     */
    @Transactional
    public static List<Schedule> findAllSchedules(Session session) {
        // The join point carries the session argument so that the mocking advice can match calls
        // by signature and arguments.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, null, null, session);
        // Static entity mocking intercepts the call when active
        if (StaticMockingAccess.cflowValid()
                && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
            // Mocking path: the real query never runs, and the result comes from
            // findAllSchedulesAdvice.
            return Schedule.findAllSchedulesAdvice(session, joinPoint,
                    AnnotationDrivenStaticEntityMockingControl.aspectOf(), null, ajc$tjp_1, joinPoint);
        }
        // Normal path: runs the query on the caller's session, which must be open.
        return Schedule.findAllSchedulesImpl(session);
    }

    /**
     * Looks up one Schedule by primary key, or in mocking mode records or replays the call.
     */
    @Transactional
    public static Schedule findSchedule(Session session, Long scheduleId) {
        // Both arguments go into the join point, so a mocked expectation for id 5 does not match a
        // call with id 6.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, null, null, session, scheduleId);
        // Static entity mocking intercepts the call when active
        if (StaticMockingAccess.cflowValid()
                && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
            // Mocking path: the session is not touched, and the mocking control supplies the
            // returned Schedule, which may be null.
            return Schedule.findScheduleAdvice(session, scheduleId, joinPoint,
                    AnnotationDrivenStaticEntityMockingControl.aspectOf(), null, ajc$tjp_2, joinPoint);
        }
        // Normal path: delegates to findScheduleImpl, which also handles a null id.
        return Schedule.findScheduleImpl(session, scheduleId);
    }

    public Set<Policyschedule> getPolicyschedules() {
        return this.policyschedules;
    }

    /**
     * Replaces the collection reference; once the entity is managed, Hibernate tracks the new set,
     * but the link rows are only written through each Policyschedule's scheduleId side.
     */
    public void setPolicyschedules(Set<Policyschedule> policyschedules) {
        this.policyschedules = policyschedules;
    }

    public Exclusioncalendar getExclusionCalendarId() {
        return this.exclusionCalendarId;
    }

    /**
     * Changes which calendar row the exclusionCalendarId column points to on the next flush; null
     * clears the link.
     */
    public void setExclusionCalendarId(Exclusioncalendar exclusionCalendarId) {
        this.exclusionCalendarId = exclusionCalendarId;
    }

    public String getScheduleName() {
        return this.scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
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

    /**
     * Overrides the timestamp the constructor set; Hibernate also uses this path or direct field
     * access when it loads a row.
     */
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

    public Integer getTodHour() {
        return this.todHour;
    }

    public void setTodHour(Integer todHour) {
        this.todHour = todHour;
    }

    public Integer getTodMinute() {
        return this.todMinute;
    }

    public void setTodMinute(Integer todMinute) {
        this.todMinute = todMinute;
    }

    public Integer getTodSecond() {
        return this.todSecond;
    }

    public void setTodSecond(Integer todSecond) {
        this.todSecond = todSecond;
    }

    public Integer getDay() {
        return this.day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getMonth() {
        return this.month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getYear() {
        return this.year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Boolean getDowLast() {
        return this.dowLast;
    }

    public void setDowLast(Boolean dowLast) {
        this.dowLast = dowLast;
    }

    public Boolean getDowSun() {
        return this.dowSun;
    }

    public void setDowSun(Boolean dowSun) {
        this.dowSun = dowSun;
    }

    public Boolean getDowMon() {
        return this.dowMon;
    }

    public void setDowMon(Boolean dowMon) {
        this.dowMon = dowMon;
    }

    public Boolean getDowTue() {
        return this.dowTue;
    }

    public void setDowTue(Boolean dowTue) {
        this.dowTue = dowTue;
    }

    public Boolean getDowWed() {
        return this.dowWed;
    }

    public void setDowWed(Boolean dowWed) {
        this.dowWed = dowWed;
    }

    public Boolean getDowThu() {
        return this.dowThu;
    }

    public void setDowThu(Boolean dowThu) {
        this.dowThu = dowThu;
    }

    public Boolean getDowFri() {
        return this.dowFri;
    }

    public void setDowFri(Boolean dowFri) {
        this.dowFri = dowFri;
    }

    public Boolean getDowSat() {
        return this.dowSat;
    }

    public void setDowSat(Boolean dowSat) {
        this.dowSat = dowSat;
    }

    public Boolean getDomLast() {
        return this.domLast;
    }

    public void setDomLast(Boolean domLast) {
        this.domLast = domLast;
    }

    public Boolean getDom1() {
        return this.dom1;
    }

    public void setDom1(Boolean dom1) {
        this.dom1 = dom1;
    }

    public Boolean getDom2() {
        return this.dom2;
    }

    public void setDom2(Boolean dom2) {
        this.dom2 = dom2;
    }

    public Boolean getDom3() {
        return this.dom3;
    }

    public void setDom3(Boolean dom3) {
        this.dom3 = dom3;
    }

    public Boolean getDom4() {
        return this.dom4;
    }

    public void setDom4(Boolean dom4) {
        this.dom4 = dom4;
    }

    public Boolean getDom5() {
        return this.dom5;
    }

    public void setDom5(Boolean dom5) {
        this.dom5 = dom5;
    }

    public Boolean getDom6() {
        return this.dom6;
    }

    public void setDom6(Boolean dom6) {
        this.dom6 = dom6;
    }

    public Boolean getDom7() {
        return this.dom7;
    }

    public void setDom7(Boolean dom7) {
        this.dom7 = dom7;
    }

    public Boolean getDom8() {
        return this.dom8;
    }

    public void setDom8(Boolean dom8) {
        this.dom8 = dom8;
    }

    public Boolean getDom9() {
        return this.dom9;
    }

    public void setDom9(Boolean dom9) {
        this.dom9 = dom9;
    }

    public Boolean getDom10() {
        return this.dom10;
    }

    public void setDom10(Boolean dom10) {
        this.dom10 = dom10;
    }

    public Boolean getDom11() {
        return this.dom11;
    }

    public void setDom11(Boolean dom11) {
        this.dom11 = dom11;
    }

    public Boolean getDom12() {
        return this.dom12;
    }

    public void setDom12(Boolean dom12) {
        this.dom12 = dom12;
    }

    public Boolean getDom13() {
        return this.dom13;
    }

    public void setDom13(Boolean dom13) {
        this.dom13 = dom13;
    }

    public Boolean getDom14() {
        return this.dom14;
    }

    public void setDom14(Boolean dom14) {
        this.dom14 = dom14;
    }

    public Boolean getDom15() {
        return this.dom15;
    }

    public void setDom15(Boolean dom15) {
        this.dom15 = dom15;
    }

    public Boolean getDom16() {
        return this.dom16;
    }

    public void setDom16(Boolean dom16) {
        this.dom16 = dom16;
    }

    public Boolean getDom17() {
        return this.dom17;
    }

    public void setDom17(Boolean dom17) {
        this.dom17 = dom17;
    }

    public Boolean getDom18() {
        return this.dom18;
    }

    public void setDom18(Boolean dom18) {
        this.dom18 = dom18;
    }

    public Boolean getDom19() {
        return this.dom19;
    }

    public void setDom19(Boolean dom19) {
        this.dom19 = dom19;
    }

    public Boolean getDom20() {
        return this.dom20;
    }

    public void setDom20(Boolean dom20) {
        this.dom20 = dom20;
    }

    public Boolean getDom21() {
        return this.dom21;
    }

    public void setDom21(Boolean dom21) {
        this.dom21 = dom21;
    }

    public Boolean getDom22() {
        return this.dom22;
    }

    public void setDom22(Boolean dom22) {
        this.dom22 = dom22;
    }

    public Boolean getDom23() {
        return this.dom23;
    }

    public void setDom23(Boolean dom23) {
        this.dom23 = dom23;
    }

    public Boolean getDom24() {
        return this.dom24;
    }

    public void setDom24(Boolean dom24) {
        this.dom24 = dom24;
    }

    public Boolean getDom25() {
        return this.dom25;
    }

    public void setDom25(Boolean dom25) {
        this.dom25 = dom25;
    }

    public Boolean getDom26() {
        return this.dom26;
    }

    public void setDom26(Boolean dom26) {
        this.dom26 = dom26;
    }

    public Boolean getDom27() {
        return this.dom27;
    }

    public void setDom27(Boolean dom27) {
        this.dom27 = dom27;
    }

    public Boolean getDom28() {
        return this.dom28;
    }

    public void setDom28(Boolean dom28) {
        this.dom28 = dom28;
    }

    public Boolean getDom29() {
        return this.dom29;
    }

    public void setDom29(Boolean dom29) {
        this.dom29 = dom29;
    }

    public Boolean getDom30() {
        return this.dom30;
    }

    public void setDom30(Boolean dom30) {
        this.dom30 = dom30;
    }

    public Boolean getDom31() {
        return this.dom31;
    }

    public void setDom31(Boolean dom31) {
        this.dom31 = dom31;
    }

    public Boolean getMoyJan() {
        return this.moyJan;
    }

    public void setMoyJan(Boolean moyJan) {
        this.moyJan = moyJan;
    }

    public Boolean getMoyFeb() {
        return this.moyFeb;
    }

    public void setMoyFeb(Boolean moyFeb) {
        this.moyFeb = moyFeb;
    }

    public Boolean getMoyMar() {
        return this.moyMar;
    }

    public void setMoyMar(Boolean moyMar) {
        this.moyMar = moyMar;
    }

    public Boolean getMoyApr() {
        return this.moyApr;
    }

    public void setMoyApr(Boolean moyApr) {
        this.moyApr = moyApr;
    }

    public Boolean getMoyMay() {
        return this.moyMay;
    }

    public void setMoyMay(Boolean moyMay) {
        this.moyMay = moyMay;
    }

    public Boolean getMoyJun() {
        return this.moyJun;
    }

    public void setMoyJun(Boolean moyJun) {
        this.moyJun = moyJun;
    }

    public Boolean getMoyJul() {
        return this.moyJul;
    }

    public void setMoyJul(Boolean moyJul) {
        this.moyJul = moyJul;
    }

    public Boolean getMoyAug() {
        return this.moyAug;
    }

    public void setMoyAug(Boolean moyAug) {
        this.moyAug = moyAug;
    }

    public Boolean getMoySep() {
        return this.moySep;
    }

    public void setMoySep(Boolean moySep) {
        this.moySep = moySep;
    }

    public Boolean getMoyOct() {
        return this.moyOct;
    }

    public void setMoyOct(Boolean moyOct) {
        this.moyOct = moyOct;
    }

    public Boolean getMoyNov() {
        return this.moyNov;
    }

    public void setMoyNov(Boolean moyNov) {
        this.moyNov = moyNov;
    }

    public Boolean getMoyDec() {
        return this.moyDec;
    }

    public void setMoyDec(Boolean moyDec) {
        this.moyDec = moyDec;
    }

    public Integer getFrequency() {
        return this.frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public Boolean getSecIntvl() {
        return this.secIntvl;
    }

    public void setSecIntvl(Boolean secIntvl) {
        this.secIntvl = secIntvl;
    }

    public String getCronSpec() {
        return this.cronSpec;
    }

    public void setCronSpec(String cronSpec) {
        this.cronSpec = cronSpec;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Date getActivateDate() {
        return this.activateDate;
    }

    public void setActivateDate(Date activateDate) {
        this.activateDate = activateDate;
    }

    public Date getDeactivateDate() {
        return this.deactivateDate;
    }

    public void setDeactivateDate(Date deactivateDate) {
        this.deactivateDate = deactivateDate;
    }

    public String getProperties() {
        return this.properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Long getScheduleId() {
        return this.scheduleId;
    }

    /**
     * The id is normally assigned by the sequence generator on persist; setting it by hand on a
     * new object makes JPA treat it as an existing row.
     */
    public void setScheduleId(Long id) {
        this.scheduleId = id;
    }

    /**
     * Satisfies HibernateEntity by exposing scheduleId as the generic id, so it returns null until
     * the entity has been persisted.
     */
    @Override
    public Long getId() {
        return this.getScheduleId();
    }

    /**
     * Runs a typed HQL query over all schedules and loads every row at once, with no paging or
     * ordering; an empty table gives an empty list.
     */
    private static final List<Schedule> findAllSchedulesImpl(Session session) {
        try {
            // Selecting the whole entity means each row comes back as a managed Schedule in this
            // session, not as separate columns.
            return session.createQuery("SELECT o FROM Schedule o", Schedule.class)
                          .getResultList();
        }
        catch (RuntimeException ex) {
            // The translator aspect's after-throwing advice sees the failure first; if that advice
            // itself throws, its exception replaces this one.
            JpaExceptionTranslatorAspect.aspectOf()
                    .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(ex);
            // If the advice returns normally, the original exception is rethrown unchanged, so
            // callers still see a failure.
            throw ex;
        }
    }

    /**
     * Returns the managed Schedule with the given id, or null when the id is null or no row has
     * that id.
     */
    private static final Schedule findScheduleImpl(Session session,
                                                   Long scheduleId) {
        // A null id returns early without touching the session, so the find call is never made
        // with a null key.
        if (scheduleId == null)
            return null;

        try {
            // Session.find checks the session's cache before querying, and returns null rather
            // than throwing when no row matches.
            return session.find(Schedule.class, scheduleId);
        }
        catch (RuntimeException ex) {
            // Same translation-then-rethrow handling as findAllSchedulesImpl.
            JpaExceptionTranslatorAspect.aspectOf()
                    .ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(ex);
            throw ex;
        }
    }

    /**
     * Fills the four static join-point fields; because the constructor and finders read them, this
     * has to finish before either is used.
     */
    private static void initStaticParts() {
        // The factory is bound to this class and its source name, so each signature it builds
        // names Schedule as the declaring source.
        Factory factory = new Factory("Schedule.java", Schedule.class);

        // Describes construction through the ConfigurableObject interface; the constructor checks
        // this descriptor with the injection aspect.
        ajc$tjp_0 =
                factory.makeSJP("initialization", factory.makeConstructorSig("1", "org.springframework.beans.factory.aspectj.ConfigurableObject", "", "", ""), 42);
        // Describes findAllSchedules with its single Session parameter and List return type; its
        // long-string form is the key the mocking control matches on.
        ajc$tjp_1 =
                factory.makeSJP("method-execution",
                                factory.makeMethodSig("9", "findAllSchedules", "com.seldevel.ecx.persistence.hibernate.entities.Schedule", "org.hibernate.Session",
                                                      "session", "",
                                                      "java.util.List"), 45);
        // Describes findSchedule with its Session and Long parameters; parameter types are joined
        // with ":" and names listed in the same order.
        ajc$tjp_2 =
                factory.makeSJP("method-execution",
                                factory.makeMethodSig("9", "findSchedule", "com.seldevel.ecx.persistence.hibernate.entities.Schedule",
                                                      "org.hibernate.Session:java.lang.Long", "session:scheduleId",
                                                      "", "com.seldevel.ecx.persistence.hibernate.entities.Schedule"), 50);
        // Describes this class's own initialization, which the constructor uses for the final
        // injection check.
        ajc$tjp_3 =
                factory.makeSJP("initialization", factory.makeConstructorSig("1", "com.seldevel.ecx.persistence.hibernate.entities.Schedule", "", "", ""), 42);
    }

    /**
     * Mock handling for findSchedule, which works in two modes chosen by the mocking control.
     */
    private static final Schedule findScheduleAdvice(Session session,
                                                     Long scheduleId,
                                                     JoinPoint thisJoinPoint,
                                                     AbstractMethodMockingControl mockingControl,
                                                     AroundClosure ajc$aroundClosure,
                                                     StaticPart sjp,
                                                     JoinPoint jp) {

        // Stays null in recording mode, so the call being recorded returns null to its caller.
        Schedule ret = null;
        // Recording mode: an expectation keyed by the method's long signature string and its
        // argument array is stored, for example (session, 5L).
        if (StaticMockingAccess.recording(mockingControl))
            StaticMockingAccess.expectations(mockingControl)
                    .expectCall(sjp.toLongString(),
                                jp.getArgs());
        else {
            // Replay mode: the control returns the response stored for a matching signature and
            // arguments, cast to Schedule; a mismatch is handled inside the expectations object.
            ret = (Schedule) StaticMockingAccess.expectations(mockingControl)
                    .respond(sjp.toLongString(),
                             jp.getArgs());

        }

        // Returns the replayed Schedule, or null while recording.
        return ret;
    }

    /**
     * The unchecked cast below is needed because respond returns an untyped value that is treated
     * here as List<Schedule>.
     */
    @SuppressWarnings("unchecked")
    private static final List<Schedule> findAllSchedulesAdvice(Session session,
                                                               JoinPoint thisJoinPoint,
                                                               AbstractMethodMockingControl mockingControl,
                                                               AroundClosure ajc$aroundClosure,
                                                               StaticPart sjp,
                                                               JoinPoint jp) {
        // Null in recording mode, so callers must not depend on a list while expectations are
        // being recorded.
        List<Schedule> ret = null;

        // Recording mode stores an expectation whose argument array holds only the session, so
        // replay matches on that same session object.
        if (StaticMockingAccess.recording(mockingControl))
            StaticMockingAccess.expectations(mockingControl)
                    .expectCall(sjp.toLongString(),
                                jp.getArgs());
        else {
            // Replay mode returns the recorded list for the matching call; the cast is not checked
            // element by element, so a wrong recorded value fails only when an element is used.
            ret = (List<Schedule>) StaticMockingAccess.expectations(mockingControl)
                    .respond(sjp.toLongString(),
                             jp.getArgs());

        }

        // Returns the replayed list, or null while recording.
        return ret;
    }

}
