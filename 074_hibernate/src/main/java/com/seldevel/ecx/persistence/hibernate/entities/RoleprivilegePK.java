/*
 * An embeddable composite key made of a role id and a privilege id, with flexjson conversion to
 * and from JSON for single keys and collections. Both columns are non-nullable, and there are no
 * setters, so the ids are fixed by the public constructor. equals and hashCode compare both ids by
 * value, which lets two separately built keys match in hash-based collections and persistence
 * lookups.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.springframework.beans.factory.annotation.Configurable;

@Embeddable
@Configurable
public final class RoleprivilegePK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "roleId", nullable = false)
    private Long roleId;

    @Column(name = "privilegeId", nullable = false)
    private Long privilegeId;

	/**
	 * The serializer reads the bean getters, and "*.class" drops the class property, so the output
	 * holds only roleId and privilegeId.
	 */
	public String toJson() {
        return new JSONSerializer()
        .exclude("*.class").serialize(this);
    }

	/**
	 * use(null, ...) binds the JSON root object to this class, so the input needs no class hint.
	 */
	public static RoleprivilegePK fromJsonToRoleprivilegePK(String json) {
        return new JSONDeserializer<RoleprivilegePK>()
        .use(null, RoleprivilegePK.class).deserialize(json);
    }

	public static String toJsonArray(Collection<RoleprivilegePK> collection) {
        return new JSONSerializer()
        .exclude("*.class").serialize(collection);
    }

	/**
	 * The root is built as an ArrayList, and every element ("values" path) is bound to this key
	 * class.
	 */
	public static Collection<RoleprivilegePK> fromJsonArrayToRoleprivilegePKs(String json) {
        return new JSONDeserializer<List<RoleprivilegePK>>()
        .use(null, ArrayList.class).use("values", RoleprivilegePK.class).deserialize(json);
    }

    /**
     * Default constructor.
     */
    private RoleprivilegePK() {
    }

    /**
     * RoleIdPrivilegeId key
     */
    public RoleprivilegePK(Long roleId, Long privilegeId) {
        this.roleId=roleId;
        this.privilegeId=privilegeId;
    }

    /**
     * @return the role id
     */
    public Long getRoleId() {
        return this.roleId;
    }

    public Long getPrivilegeId() {
        return this.privilegeId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoleprivilegePK)) {
            return false;
        }
        RoleprivilegePK other = (RoleprivilegePK) obj;
        // The comparison is null-safe, so two keys whose ids are both null count as equal.
        return (this.roleId == null ? other.roleId == null : this.roleId.equals(other.roleId))
            && (this.privilegeId == null ? other.privilegeId == null : this.privilegeId.equals(other.privilegeId));
    }

    @Override
    public int hashCode() {
        // Example: roleId 1 and privilegeId 2 give 17*31+1 = 528, then 528*31+2 = 16370; equal
        // keys always give equal hashes.
        int result = 17;
        result = 31 * result + (this.roleId == null ? 0 : this.roleId.hashCode());
        result = 31 * result + (this.privilegeId == null ? 0 : this.privilegeId.hashCode());
        return result;
    }

}
