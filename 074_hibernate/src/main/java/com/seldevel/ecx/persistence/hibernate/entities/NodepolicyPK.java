/*
 * Composite primary key of a node-policy link, pairing a node id with a policy id, embedded in
 * Nodepolicy. There are no setters, so the values are fixed at construction, and flexjson helpers
 * convert single keys and collections to and from JSON.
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
import org.springframework.beans.factory.aspectj.ConfigurableObject;

@Configurable
@Embeddable
public final class NodepolicyPK implements Serializable, ConfigurableObject {

	private static final long serialVersionUID = 1L;

	@Column(name = "nodeId", nullable = false)
	private Long nodeId;

	@Column(name = "policyId", nullable = false)
	private Long policyId;

	/**
	 * Excluding *.class drops the class property that flexjson would otherwise write, leaving only
	 * nodeId and policyId in the output.
	 */
	public String toJson() {
		return new JSONSerializer().exclude("*.class").serialize(this);
	}

	public static NodepolicyPK fromJsonToNodepolicyPK(String json) {
		return new JSONDeserializer<NodepolicyPK>().use(null, NodepolicyPK.class).deserialize(json);
	}

	public static String toJsonArray(Collection<NodepolicyPK> collection) {
		return new JSONSerializer().exclude("*.class").serialize(collection);
	}

	public static Collection<NodepolicyPK> fromJsonArrayToNodepolicyPKs(String json) {
		// The root path null is bound to ArrayList and the values path gives each element the type
		// NodepolicyPK.
		return new JSONDeserializer<List<NodepolicyPK>>().use(null, ArrayList.class).use("values", NodepolicyPK.class).deserialize(json);
	}

	public NodepolicyPK(Long nodeId, Long policyId) {
		super();
		this.nodeId = nodeId;
		this.policyId = policyId;
	}

	/**
	 * No-argument constructor for reflective instantiation; both ids stay null until Hibernate
	 * fills the fields.
	 */
	private NodepolicyPK() {
		super();
	}

	public Long getNodeId() {
		return this.nodeId;
	}

	public Long getPolicyId() {
		return this.policyId;
	}
}
