/*
 * Composite primary key for a policy-schedule row, embedded in Policyschedule and made of two Long
 * ids. Value equality over both ids drives Hibernate's identity lookups and any hashed
 * collections, so equals and hashCode must stay in step. Flexjson helpers turn a single key or a
 * collection of keys into JSON and back.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.AbstractInterfaceDrivenDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.ConfigurableObject;

@Configurable
@Embeddable
public final class PolicyschedulePK implements Serializable, ConfigurableObject {
	
    @Column(name = "policyId", nullable = false)
    private Long policyId;

    @Column(name = "scheduleId", nullable = false)
    private Long scheduleId;

    private static final long serialVersionUID = 1L;

    /**
     * Kept private for JPA and Flexjson, which create instances reflectively; application code
     * uses the two-argument constructor.
     */
    private PolicyschedulePK() {
    }

    public PolicyschedulePK(Long policyId, Long scheduleId) {
        this.policyId = policyId;
        this.scheduleId = scheduleId;
    }

    public Long getPolicyId() {
        return policyId;
    }

    /**
     * Key fields are mutable; changing one on a key already held in a hash set or map changes its
     * hash code and strands that entry.
     */
    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PolicyschedulePK)) {
            return false;
        }
        PolicyschedulePK other = (PolicyschedulePK) obj;
        // A null id equals only another null id, so two keys with both ids null compare equal.
        return (policyId == null ? other.policyId == null : policyId.equals(other.policyId))
                && (scheduleId == null ? other.scheduleId == null : scheduleId.equals(other.scheduleId));
    }

    @Override
    public int hashCode() {
        // Folds both ids with the 17/31 scheme and treats null as 0; for policyId 1 and scheduleId
        // 2: 31*17+1 = 528, then 31*528+2 = 16370.
        int result = 17;
        result = 31 * result + (policyId == null ? 0 : policyId.hashCode());
        result = 31 * result + (scheduleId == null ? 0 : scheduleId.hashCode());
        return result;
    }

    public String toJson() {
        // Excluding *.class drops the class property, so only policyId and scheduleId appear in
        // the output.
        return new JSONSerializer().exclude("*.class").serialize(this);
    }

    public static PolicyschedulePK fromJsonToPolicyschedulePK(String json) {
        return new JSONDeserializer<PolicyschedulePK>().use(null, PolicyschedulePK.class).deserialize(json);
    }

    public static String toJsonArray(Collection<PolicyschedulePK> collection) {
        return new JSONSerializer().exclude("*.class").serialize(collection);
    }

    public static Collection<PolicyschedulePK> fromJsonArrayToPolicyschedulePKs(String json) {
        // The root is built as an ArrayList and each element, under the values path, as a
        // PolicyschedulePK.
        return new JSONDeserializer<List<PolicyschedulePK>>().use(null, ArrayList.class).use("values", PolicyschedulePK.class).deserialize(json);
    }

    /**
     * Returns the deserialized instance itself, so Java serialization keeps the object it has just
     * read.
     */
    public Object readResolve() throws ObjectStreamException {
        return this;
    }

}
