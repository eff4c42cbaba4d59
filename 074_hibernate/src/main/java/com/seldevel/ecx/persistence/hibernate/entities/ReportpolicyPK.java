/*
 * Composite key for a report–policy link, compared by value so Hibernate and hash-based
 * collections treat equal id pairs as the same key. It also converts keys and collections of keys
 * to and from JSON with flexjson.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.springframework.beans.factory.annotation.Configurable;

@Embeddable
@Configurable
public final class ReportpolicyPK implements Serializable {

    private static final long serialVersionUID = 1L;
	
    @Column(name = "reportId", nullable = false)
    private Long reportId;

   
    @Column(name = "policyId", nullable = false)
    private Long policyId;

    public String toJson() {
        // The class property is excluded, so the JSON carries only the getter-exposed ids.
        return new JSONSerializer().exclude("*.class").serialize(this);
    }

    public static ReportpolicyPK fromJsonToReportpolicyPK(String json) {
        // use(null, ...) sets the root type, so the top-level object becomes a ReportpolicyPK.
        return new JSONDeserializer<ReportpolicyPK>().use(null, ReportpolicyPK.class).deserialize(json);
    }

    public static String toJsonArray(Collection<ReportpolicyPK> collection) {
        return new JSONSerializer().exclude("*.class").serialize(collection);
    }

    public static Collection<ReportpolicyPK> fromJsonArrayToReportpolicyPKs(String json) {
        // The root is built as an ArrayList and each element as a ReportpolicyPK.
        return new JSONDeserializer<Collection<ReportpolicyPK>>().use(null, ArrayList.class)
                .use("values", ReportpolicyPK.class).deserialize(json);
    }

    public ReportpolicyPK(Long reportId, Long policyId) {
        this.reportId = reportId;
        this.policyId = policyId;
    }

    /**
     * This cannot be called from outside the class, so other code must supply both ids through the
     * public constructor.
     */
    private ReportpolicyPK() {
    }

	public Long getReportId() {
		return reportId;
	}


	public Long getPolicyId() {
		return policyId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ReportpolicyPK)) {
			return false;
		}
		ReportpolicyPK other = (ReportpolicyPK) obj;
		// Each field is compared null-safely, so two keys with the same null field still match on
		// that field.
		return (reportId == null ? other.reportId == null : reportId.equals(other.reportId))
				&& (policyId == null ? other.policyId == null : policyId.equals(other.policyId));
	}

	@Override
	public int hashCode() {
		// This combines the same two fields as equals. For example, reportId 1 and policyId 2 give
		// (17*31+1)*31+2 = 16370.
		int result = 17;
		result = 31 * result + (reportId == null ? 0 : reportId.hashCode());
		result = 31 * result + (policyId == null ? 0 : policyId.hashCode());
		return result;
	}
}
