/*
 * Composite primary key embedded in a permission entity, made of five non-null columns that tie a
 * principal (id and type) to a resource (id and type) through a role id. Values are set once by
 * the public constructor and read back only through getters, since no setters exist. The private
 * no-argument constructor lets frameworks that build instances reflectively create it. The static
 * helpers turn single keys and collections into JSON and back with flexjson.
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
public final class PermissionPK implements Serializable {

    @Column(name = "principalId", nullable = false)
    private Long principalId;

    @Column(name = "principalType", nullable = false, length = 32)
    private String principalType;

    @Column(name = "resourceId", nullable = false)
    private Long resourceId;

    @Column(name = "resourceType", nullable = false, length = 32)
    private String resourceType;

    @Column(name = "roleId", nullable = false)
    private Long roleId;

    private static final long serialVersionUID = 1L;

    public PermissionPK(Long principalId, String principalType, Long resourceId, String resourceType, Long roleId) {
        super();
        this.principalId = principalId;
        this.principalType = principalType;
        this.resourceId = resourceId;
        this.resourceType = resourceType;
        this.roleId = roleId;
    }

    /**
     * Kept private so application code has to supply all five key parts through the public
     * constructor.
     */
    private PermissionPK() {
    }

    public Long getPrincipalId() {
        return principalId;
    }

    public String getPrincipalType() {
        return principalType;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public Long getRoleId() {
        return roleId;
    }

    public String toJson() {
        // Excluding "*.class" drops the class property that flexjson would otherwise write for
        // every serialized object.
        return new JSONSerializer().exclude(new String[] { "*.class" }).serialize(this);
    }

    public static PermissionPK fromJsonToPermissionPK(String json) {
        // The null path binds the JSON root object to PermissionPK, so the input is read as one
        // key rather than a generic map.
        return new JSONDeserializer<PermissionPK>().use((String) null, PermissionPK.class).deserialize(json);
    }

    public static String toJsonArray(Collection<PermissionPK> collection) {
        return new JSONSerializer().exclude(new String[] { "*.class" }).serialize(collection);
    }

    public static Collection<PermissionPK> fromJsonArrayToPermissionPKs(String json) {
        // The root is built as an ArrayList and every element at the "values" path is bound as
        // PermissionPK, so input like "[{...},{...}]" yields a list of two keys.
        return new JSONDeserializer<List<PermissionPK>>().use((String) null, ArrayList.class).use("values", PermissionPK.class).deserialize(json);
    }
}
