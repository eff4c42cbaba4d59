/*
 * Holds the name, type and subtype of one subpolicy entry, filled by Jackson while unknown JSON
 * fields are ignored, and checks them in validate().
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.vmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * PolicySpecStorageWorkflow - represents generic storage workflow structure corresponding to different subpolicies in the spec
 *
 */
// Ignore unsupported properties during validation in the protection policy JSON
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicySpecStorageWorkflow {

	/**
	 * Constants are package-private so that CopyPolicySpec can compare types against them. AWS is
	 * accepted only as a subtype and never as a type.
	 */
	final static String SNAPSHOT = "SNAPSHOT";
	final static String MIRROR = "MIRROR";
	final static String VAULT = "VAULT";
	final static String REPLICATION = "REPLICATION";
	final static String VMCOPY = "VMCOPY";	
	final static String AWS = "AWS";	
	
	private String name;
	private String type;
	private String subtype;
	
	/**
	 * Checks in order: all fields present, then all non-empty, then type in the allowed set, then
	 * subtype exactly AWS. For example, type VAULT with subtype AWS passes, while type AWS fails
	 * at the type check.
	 */
	public void validate() {
		
		if(name == null || type == null || subtype == null) {
			throw new PolicySpecMissingException("Missing subpolicy(storageworkflow) section : name/type/subtype");
		}
		// The null check runs first, so length() here is never called on a null field.
		if(name.length() == 0 || type.length() == 0 || subtype.length() == 0) {
			throw new PolicySpecEmptyException("Empty subpolicy(storageworkflow) section : name/type/subtype");
		}
		if(!type.equals(SNAPSHOT) && !type.equals(VAULT) && !type.equals(VMCOPY) && !type.equals(MIRROR) && !type.equals(REPLICATION)) {
			throw new PolicySpecMissingException("unsupported policy type : name(" + name + ")(type" + type +")");
		}
		if(!subtype.equals(AWS)) {
			throw new PolicySpecMissingException("unsupported policy subtype : name(" + name + ")(subtype(" + subtype +"))");
		}
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

}
