/*
 * Holds a two-part key of job and media identifiers that an owning JPA entity embeds. Equality and
 * hashing compare the values, so equal keys match in sets, maps and Hibernate lookups. Flexjson
 * helpers turn one key or a collection of keys into JSON and back, leaving out class names.
 * Because the class is @Configurable and a ConfigurableObject, each constructor passes the new
 * instance to Spring's AnnotationBeanConfigurerAspect hooks. Those hooks use join-point static
 * parts that the static initializer fills before any constructor can run.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.AbstractDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.AbstractInterfaceDrivenDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.AnnotationBeanConfigurerAspect;
import org.springframework.beans.factory.aspectj.ConfigurableObject;

@Embeddable
@Configurable
public final class JobmediaPK implements Serializable, ConfigurableObject {

    /**
     * nullable = false constrains only the database column; the Java field can still be null, so
     * equals and hashCode handle null.
     */
    @Column(name = "jobId", nullable = false)
    private Long jobId;

    @Column(name = "mediaId", nullable = false)
    private Long mediaId;

    private static final long serialVersionUID = 1L;
    /**
     * The four static parts describe constructor join points; ajc$preClinit sets them once, and
     * the constructors read them through Factory.makeJP.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;

    static {
        // This must run during class initialization so the static parts are non-null by the time
        // the first constructor builds join points from them.
        ajc$preClinit();
    }

    public String toJson() {
        // Excluding "*.class" keeps the type name out of the output; a key with jobId 1 and
        // mediaId 2 gives an object with just those two properties.
        return new JSONSerializer().exclude(new String[]{"*.class"}).serialize(this);
    }

    public static JobmediaPK fromJsonToJobmediaPK(String json) {
        // The root type is forced to JobmediaPK, so the JSON must be a single object and not an
        // array.
        return (JobmediaPK) new JSONDeserializer().use(null, JobmediaPK.class).deserialize(json);
    }

    public static String toJsonArray(Collection<JobmediaPK> collection) {
        return new JSONSerializer().exclude(new String[]{"*.class"}).serialize(collection);
    }

    public static Collection<JobmediaPK> fromJsonArrayToJobmediaPKs(String json) {
        // The root becomes an ArrayList, and the "values" path makes each element a JobmediaPK; an
        // empty JSON array gives an empty collection.
        return (Collection) new JSONDeserializer().use(null, ArrayList.class).use("values", JobmediaPK.class)
                .deserialize(json);
    }

    public JobmediaPK(Long jobId, Long mediaId) {
        // point describes this two-argument constructor and carries its arguments; point1
        // describes ConfigurableObject initialization. Each is tested by ajc$if$6f1 in a later
        // hook.
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, jobId, mediaId);
        JoinPoint point1 = Factory.makeJP(ajc$tjp_0, this, this);
        // @Configurable dependency injection, woven by AspectJ
        if (this != null && ((Object) this).getClass().isAnnotationPresent(Configurable.class)
                && AnnotationBeanConfigurerAspect.ajc$if$bb0(((Object) this).getClass()
                .getAnnotation(Configurable.class))) {
            ((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
                    .ajc$before$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$1$e854fa65(this);
        }
        // The after-returning injection for ConfigurableObject initialization runs only when the
        // class is annotated, ajc$if$bb0 rejects its @Configurable annotation and ajc$if$6f1
        // accepts point1.
        if (this != null && ((Object) this).getClass().isAnnotationPresent(Configurable.class) && (this == null
                || !((Object) this).getClass().isAnnotationPresent(Configurable.class)
                || !AnnotationBeanConfigurerAspect.ajc$if$bb0(((Object) this).getClass()
                .getAnnotation(Configurable.class))) && AbstractDependencyInjectionAspect.ajc$if$6f1(point1)) {
            ((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
                    .ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }
        // The fields are assigned before the last hook, so any injection that runs there sees both
        // ids already set.
        this.jobId = jobId;
        this.mediaId = mediaId;
        // This is the same after-returning hook, now tested against this constructor's own join
        // point.
        if (!AnnotationBeanConfigurerAspect.ajc$if$bb0(((Object) this).getClass().getAnnotation(Configurable.class))
                && AbstractDependencyInjectionAspect.ajc$if$6f1(point)) {
            ((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
                    .ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }
    }

    /**
     * The no-arg constructor runs the same injection hooks and leaves both ids null.
     */
    private JobmediaPK() {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
        JoinPoint point1 = Factory.makeJP(ajc$tjp_1, this, this);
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
        if (!AnnotationBeanConfigurerAspect.ajc$if$bb0(((Object) this).getClass().getAnnotation(Configurable.class))
                && AbstractDependencyInjectionAspect.ajc$if$6f1(point)) {
            ((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
                    .ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }
    }

    public Long getJobId() {
        return jobId;
    }

    public Long getMediaId() {
        return mediaId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(obj instanceof JobmediaPK)) {
            return false;
        }
        JobmediaPK other = (JobmediaPK) obj;
        // Each field is compared in a null-safe way: two keys whose ids are both null are equal,
        // and a key with a null id never equals one with a value.
        return (jobId == null ? other.jobId == null : jobId.equals(other.jobId))
                && (mediaId == null ? other.mediaId == null : mediaId.equals(other.mediaId));
    }

    @Override
    public int hashCode() {
        // Each field is mixed in with the 17/31 scheme. For jobId 1 and mediaId 2, 31*17+1 = 528,
        // then 31*528+2 = 16370. Null fields add 0, which matches the null rules in equals.
        int result = 17;
        result = 31 * result + (jobId == null ? 0 : jobId.hashCode());
        result = 31 * result + (mediaId == null ? 0 : mediaId.hashCode());
        return result;
    }

    /**
     * Deserialization keeps the instance that was read rather than replacing it.
     */
    public Object readResolve() throws ObjectStreamException {
        return this;
    }

    private static void ajc$preClinit() {
        // Each makeSJP call records a join-point kind, a signature and a source line for the
        // Factory bound to this class.
        Factory factory = new Factory("JobmediaPK.java", JobmediaPK.class);
        ajc$tjp_0 = factory.makeSJP("initialization",
                factory.makeConstructorSig("1", "org.springframework.beans.factory.aspectj.ConfigurableObject", "", "",
                ""), 45);
        ajc$tjp_1 = factory.makeSJP("initialization",
                factory.makeConstructorSig("1", "org.springframework.beans.factory.aspectj.ConfigurableObject", "", "",
                ""), 52);
        ajc$tjp_2 = factory.makeSJP("initialization",
                factory.makeConstructorSig("1", "com.seldevel.ecx.persistence.hibernate.entities.JobmediaPK",
                "java.lang.Long:java.lang.Long", "jobId:mediaId", ""), 45);
        ajc$tjp_3 = factory.makeSJP("initialization",
                factory.makeConstructorSig("2", "com.seldevel.ecx.persistence.hibernate.entities.JobmediaPK", "", "",
                ""), 52);
    }
}
