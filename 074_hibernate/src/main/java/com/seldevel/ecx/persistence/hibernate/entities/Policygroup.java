/*
 * Maps the POLICYGROUP table to a Hibernate entity: a uniquely named group that the Policy rows
 * point back to. It also has static finders that either query through a caller-supplied Session
 * or, when Spring's static entity mocking is active, record and replay expected calls instead. The
 * constructor stamps the creation time and runs Spring's @Configurable dependency-injection advice
 * around it. The join point descriptions used by the constructor and finders are built once in the
 * static initializer. Runtime exceptions from Hibernate are passed to the JPA exception translator
 * advice, and then the same exception is rethrown.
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

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.AbstractDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.AnnotationBeanConfigurerAspect;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.mock.staticmock.AbstractMethodMockingControl;
import org.springframework.mock.staticmock.AnnotationDrivenStaticEntityMockingControl;
import org.springframework.orm.jpa.aspectj.JpaExceptionTranslatorAspect;
import org.springframework.transaction.annotation.Transactional;

@Configurable
@Entity
@Table(name = "POLICYGROUP")
@NamedQueries({
    // Because policyGroupName is unique, this query matches at most one row for a given
    // :policyGroupName.
    @NamedQuery(name = "Policygroup.findByPolicyGroupName", query = "SELECT n FROM Policygroup n WHERE n.policyGroupName = :policyGroupName")
})
public class Policygroup implements HibernateEntity<Policygroup, Long>, ConfigurableObject {

    // Inverse side of the relation: the Policy side's policyGroupId owns the foreign key, so
    // changing only this set does not change which group a policy belongs to in the database.
    @OneToMany(mappedBy = "policyGroupId")
    private Set<Policy> policies;

    // Must be non-null to pass Bean Validation, and at most 128 characters; a duplicate name fails
    // the unique constraint on insert or flush.
    @Column(name = "policyGroupName", length = 128, unique = true)
    @NotNull
    private String policyGroupName;

    @Column(name = "comment", length = 256)
    private String comment;

    @Column(name = "creatorId")
    private Long creatorId;

    // Stored as a full timestamp; the constructor gives it a default of the moment of
    // construction.
    @Column(name = "creationTime")
    @Temporal(TemporalType.TIMESTAMP)
    @org.springframework.format.annotation.DateTimeFormat(style = "M-")
    private Date creationTime;

    @Column(name = "type", length = 32)
    private String type;

    @Column(name = "flags")
    private Long flags;

    // The id comes from the database sequence, whose quoted name keeps its exact case; it starts
    // at 1000, and allocationSize 1 means one sequence call per insert with no cached block.
    @Column(name = "policyGroupId")
    @SequenceGenerator(sequenceName = "\"Seq_POLICYGROUP_policyGroupId\"", name = "POLICYGROUP_SEQ", initialValue = 1000, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "POLICYGROUP_SEQ")
    @Id
    private Long policyGroupId;

    // Order of steps: build both initialization join points, run the pre-construction injection if
    // allowed, otherwise run the post-return injection, set creationTime, then apply one more
    // post-return injection check.
    public Policygroup() {
        super();
        JoinPoint point = Factory.makeJP(policygroupInitJp, this, this);
        JoinPoint point1 = Factory.makeJP(configurableInitJp, this, this);
        // Spring @Configurable dependency injection before construction
        if (this != null && getClass().isAnnotationPresent(Configurable.class)
                && AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class))) {
            ((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
                    .ajc$before$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$1$e854fa65(this);
        }
        // Taken as a whole, this condition means the annotation is present, the aspect's
        // annotation check failed, and the ConfigurableObject initialization join point is
        // accepted by the aspect.
        if (this != null && getClass().isAnnotationPresent(Configurable.class) && (this == null
                || !getClass().isAnnotationPresent(Configurable.class)
                || !AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class)))
                && AbstractDependencyInjectionAspect.ajc$if$6f1(point1)) {
            ((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
                    .ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }
        // Every instance gets this default, including one Hibernate creates for loading, whose
        // stored value then replaces it.
        this.creationTime = new Date();
        // Spring @Configurable dependency injection after construction
        if (!AnnotationBeanConfigurerAspect.ajc$if$bb0(getClass().getAnnotation(Configurable.class))
                && AbstractDependencyInjectionAspect.ajc$if$6f1(point)) {
            ((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
                    .ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }
    }

    public Set<Policy> getPolicies() {
        return this.policies;
    }

    public void setPolicies(Set<Policy> policies) {
        this.policies = policies;
    }

    public String getPolicyGroupName() {
        return this.policyGroupName;
    }

    public void setPolicyGroupName(String policyGroupName) {
        this.policyGroupName = policyGroupName;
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

    public Long getPolicyGroupId() {
        return this.policyGroupId;
    }

    public void setPolicyGroupId(Long id) {
        this.policyGroupId = id;
    }

    @Transactional
    public static java.util.List<com.seldevel.ecx.persistence.hibernate.entities.Policygroup> findAllPolicygroups(org.hibernate.Session session) {
        // The join point carries the session as its only argument, so mock expectations are
        // matched against that session.
        JoinPoint point = Factory.makeJP(findAllPolicygroupsJp, null, null, session);
        // Static entity mocking support
        if (StaticMockingAccess.cflowValid()
                && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
            // Under an active mocking control flow the database is never touched; during recording
            // the advice returns null, so the caller receives a null list.
            return (List) findAllPolicygroupsAdvice(session, point,
                    AnnotationDrivenStaticEntityMockingControl.aspectOf(), null, findAllPolicygroupsJp, point);
        }
        // Normal path: every row of the table, with no paging; an empty table gives an empty list.
        return queryAllPolicygroups(session, point);
    }

    @Transactional
    public static com.seldevel.ecx.persistence.hibernate.entities.Policygroup findPolicygroup(org.hibernate.Session session, java.lang.Long policyGroupId) {
        // Both the session and the id go into the join point's arguments, and playback matches on
        // both.
        JoinPoint point = Factory.makeJP(findPolicygroupJp, null, null, session, policyGroupId);
        // Static entity mocking support
        if (StaticMockingAccess.cflowValid()
                && AnnotationDrivenStaticEntityMockingControl.hasAspect()) {
            return (Policygroup) findPolicygroupAdvice(session, policyGroupId, point,
                    AnnotationDrivenStaticEntityMockingControl.aspectOf(), null, findPolicygroupJp, point);
        }
        return queryPolicygroup(session, policyGroupId, point);
    }

    // Satisfies HibernateEntity; it is null until the entity is persisted and the sequence assigns
    // a value.
    @Override
    public Long getId() {
        return getPolicyGroupId();
    }

    // These static join point parts are set only in the static initializer and are read by
    // Factory.makeJP and by the mocking advice.
    private static JoinPoint.StaticPart configurableInitJp;
    private static JoinPoint.StaticPart findAllPolicygroupsJp;
    private static JoinPoint.StaticPart findPolicygroupJp;
    private static JoinPoint.StaticPart policygroupInitJp;

    static
    {
        // Must run before any constructor or finder call, because those pass these static parts to
        // makeJP.
        initJoinPoints();
    }

    private static void initJoinPoints()
    {
        Factory factory = new Factory("Policygroup.java", com.seldevel.ecx.persistence.hibernate.entities.Policygroup.class);
        configurableInitJp = factory.makeSJP("initialization", factory.makeConstructorSig("1",
                "org.springframework.beans.factory.aspectj.ConfigurableObject", "", "", ""), 39);
        // The mocking advice keys expectations by this signature's long string form, so the name,
        // types and return type given here decide which recorded call a replay matches.
        findAllPolicygroupsJp = factory.makeSJP("method-execution", factory.makeMethodSig("9",
                "findAllPolicygroups", "com.seldevel.ecx.persistence.hibernate.entities.Policygroup",
                "org.hibernate.Session", "session", "", "java.util.List"), 136);
        // Parameter types and names are colon-separated lists in the same order: Session pairs
        // with session, and Long pairs with policyGroupId.
        findPolicygroupJp = factory.makeSJP("method-execution", factory.makeMethodSig("9", "findPolicygroup",
                "com.seldevel.ecx.persistence.hibernate.entities.Policygroup", "org.hibernate.Session:java.lang.Long",
                "session:policyGroupId", "",
                "com.seldevel.ecx.persistence.hibernate.entities.Policygroup"), 141);
        policygroupInitJp = factory.makeSJP("initialization", factory.makeConstructorSig("1",
                "com.seldevel.ecx.persistence.hibernate.entities.Policygroup", "", "", ""), 39);
    }

    // Query creation and execution are wrapped separately, so a failure in either step is reported
    // to the translator advice.
    private static final List queryAllPolicygroups(org.hibernate.Session session, JoinPoint joinPoint)
    {
        Class c = Policygroup.class;
        Query query;
        try {
            query = session.createQuery("SELECT o FROM Policygroup o", c);
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(
                    e
            );
            // If the advice returns normally, the original exception still reaches the caller.
            throw e;
        }
        try {
            return query.getResultList();
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(
                    e
            );
            throw e;
        }
    }

    // In recording mode, the call registers an expected call under the signature string and
    // arguments and returns null. Otherwise it replays the response recorded for the same
    // signature and arguments, such as the value set up for findAllPolicygroups(s) when it is
    // later called with s.
    private static final Object findAllPolicygroupsAdvice(org.hibernate.Session session, JoinPoint joinPoint, AbstractMethodMockingControl mockingControl, AroundClosure aroundClosure, JoinPoint.StaticPart staticPart, JoinPoint enclosingJoinPoint)
    {
        if (StaticMockingAccess.recording(mockingControl)) {
            StaticMockingAccess.expectations(mockingControl)
                    .expectCall(staticPart.toLongString(), enclosingJoinPoint.getArgs());
            return null;
        }
        return StaticMockingAccess.expectations(mockingControl)
                .respond(staticPart.toLongString(), enclosingJoinPoint.getArgs());
    }

    // A null id short-circuits to null without calling the session. session.find also returns null
    // when no row has that id.
    private static final Policygroup queryPolicygroup(org.hibernate.Session session, java.lang.Long policyGroupId, JoinPoint joinPoint)
    {
        if (policyGroupId == null) return null;
        Object o;
        Class c = Policygroup.class;
        try {
            // Looks up by primary key and may return an instance already in the session instead of
            // issuing a query.
            o = session.find(c, policyGroupId);
        } catch (RuntimeException e) {
            JpaExceptionTranslatorAspect.aspectOf().ajc$afterThrowing$org_springframework_orm_jpa_aspectj_JpaExceptionTranslatorAspect$1$18a1ac9(
                    e
            );
            throw e;
        }
        return (Policygroup) o;
    }
    // Same record-or-replay logic as findAllPolicygroupsAdvice, but expectations also depend on
    // policyGroupId, so a different id matches a different recorded response.
    private static final Object findPolicygroupAdvice(org.hibernate.Session session, java.lang.Long policyGroupId, JoinPoint joinPoint, AbstractMethodMockingControl mockingControl, AroundClosure aroundClosure, JoinPoint.StaticPart staticPart, JoinPoint enclosingJoinPoint)
    {
        if (StaticMockingAccess.recording(mockingControl)) {
            StaticMockingAccess.expectations(mockingControl)
                    .expectCall(staticPart.toLongString(), enclosingJoinPoint.getArgs());
            return null;
        }
        return StaticMockingAccess.expectations(mockingControl)
                .respond(staticPart.toLongString(), enclosingJoinPoint.getArgs());
    }


}
