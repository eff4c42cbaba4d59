/*
 * Collects error messages in two forms: general ones in an insertion-ordered set, and per-key ones
 * in a map whose values are insertion-ordered sets. Both forms drop duplicate messages.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sppo;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class VmcliError {
	Set<String> errors = new LinkedHashSet<String>();
	private Map<String, Set<String>> vmErrors = new HashMap<String, Set<String>>();
	
	public Set<String> getErrors() {
		return errors;
	}

	public void setErrors(Set<String> errors) {
		this.errors = errors;
	}

	public Map<String, Set<String>> getVmErrors() {
		return vmErrors;
	}

	public void setVmErrors(Map<String, Set<String>> vmErrors) {
		this.vmErrors = vmErrors;
	}

	public void addError(String error){
		this.errors.add(error);
	}
	
	/**
	 * Creates the key's set on first use, then adds to it. For example, addVmError("a","x") called
	 * twice leaves {a=[x]}.
	 */
	public void addVmError(String key, String error){
		Set<String> errorSet = vmErrors.containsKey(key) ? vmErrors.get(key) : new LinkedHashSet<String>();		
		errorSet.add(error);
		vmErrors.put(key, errorSet);
	}
}
