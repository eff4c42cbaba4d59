/*
 * Holds the two non-null Long columns, nodeId and datastoreId, that together identify a
 * Vinodedatastore row, which embeds this class as its id. It also converts single keys and
 * collections of keys to and from JSON with flexjson.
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
import org.springframework.beans.factory.aspectj.AbstractInterfaceDrivenDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.ConfigurableObject;

/**
 * Primary key for {@link com.seldevel.ecx.persistence.hibernate.entities.Vinodedatastore} entity
 */
@Embeddable @Configurable public final class VinodedatastorePK implements Serializable, ConfigurableObject {

    @Column (name =
	"nodeId", nullable = false)
    private Long nodeId;

    @Column (name =
	"datastoreId", nullable = false)
    private Long datastoreId;

    /**
     * Either argument may be null here, although both columns are declared non-null.
     */
    public VinodedatastorePK(Long nodeId, Long datastoreId){

	this.nodeId = nodeId;
	this.datastoreId = datastoreId;
    }

    private static final long serialVersionUID = 1L;

    /**
     * Private so that application code builds keys only through the two-argument constructor;
     * reflection-based instantiation can still use it.
     */
    private VinodedatastorePK(){

    }

    public Long getNodeId() {
	return this.nodeId;
    }

    public Long getDatastoreId() {
	return this.datastoreId;
    }

    public void setNodeId(Long nodeId) {
	this.nodeId = nodeId;
    }

    public void setDatastoreId(Long datastoreId) {
	this.datastoreId = datastoreId;
    }

    /**
     * Excluding *.class leaves the class property out of the output.
     */
    public String toJson() {
	return new JSONSerializer().exclude("*.class").serialize(this);
    }

    public static VinodedatastorePK fromJsonToVinodedatastorePK(String json) {
	return new JSONDeserializer <VinodedatastorePK>().use(null, VinodedatastorePK.class).deserialize(json);
    }

    public static String toJsonArray(Collection <VinodedatastorePK> collection) {
	return new JSONSerializer().exclude("*.class").serialize(collection);
    }

    /**
     * Binds the root to an ArrayList and each element, on the values path, to VinodedatastorePK.
     */
    public static Collection <VinodedatastorePK> fromJsonArrayToVinodedatastorePKs(String json) {
	return new JSONDeserializer <Collection <VinodedatastorePK>>().use(null, ArrayList.class).use("values",
		VinodedatastorePK.class).deserialize(json);
    }
}
