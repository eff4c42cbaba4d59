/*
 * Composite key of a node–lun link made of two non-null Long columns, with flexjson helpers that
 * turn one key or a collection of keys into JSON and back.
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
public final class NodelunPK implements Serializable {

    @Column(name = "nodeId", nullable = false)
    private Long nodeId;

    @Column(name = "lunId", nullable = false)
    private Long lunId;

    private static final long serialVersionUID = 1L;

    public NodelunPK(Long nodeId, Long lunId) {
        this.nodeId = nodeId;
        this.lunId = lunId;
    }

    /**
     * Kept private for frameworks that build the key by reflection; with no setters, other code
     * fixes both values through the public constructor.
     */
    private NodelunPK() {
    }

    public Long getNodeId() {
        return this.nodeId;
    }

    public Long getLunId() {
        return this.lunId;
    }

    public String toJson() {
        // Excluding *.class drops the class property, leaving only nodeId and lunId in the output.
        return new JSONSerializer().exclude("*.class").serialize(this);
    }

    public static NodelunPK fromJsonToNodelunPK(String json) {
        return new JSONDeserializer<NodelunPK>().use(null, NodelunPK.class).deserialize(json);
    }

    public static String toJsonArray(Collection<NodelunPK> collection) {
        return new JSONSerializer().exclude("*.class").serialize(collection);
    }

    public static Collection<NodelunPK> fromJsonArrayToNodelunPKs(String json) {
        // The root is built as an ArrayList and each element, addressed by the values path, as a
        // NodelunPK.
        return new JSONDeserializer<Collection<NodelunPK>>().use(null, ArrayList.class).use("values", NodelunPK.class)
                .deserialize(json);
    }
}
