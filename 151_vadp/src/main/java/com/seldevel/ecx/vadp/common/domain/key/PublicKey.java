/*
 * Holds an SSH public key's type, fingerprint and key, any of which may be null, and reports which
 * of them are missing.
 */
package com.seldevel.ecx.vadp.common.domain.key;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class PublicKey {
	private final String type;
	private final String fingerprint;
	private final String key;
	
	public PublicKey(String type, String fingerprint, String key) {
		this.type = type;
		this.fingerprint = fingerprint;
		this.key = key;
	}

	public String getType() {
		return type;
	}
	
	public String getFingerprint() {
		return fingerprint;
	}
	
	public String getKey() {
		return key;
	}
	
	public boolean isPopulated() {
		
		// True only when all three fields are set. It has no JsonIgnore, so Jackson still writes
		// it out as a "populated" property.
		return type != null && fingerprint != null && key != null;
	}
	
	@JsonIgnore
	public boolean isNotPopulated() {
		return !isPopulated();
	}

	@JsonIgnore
	public List<String> getMissingFields() {
		
		// Names are added in key, type, fingerprint order. The list is new on each call and empty
		// when the key is populated.
		List<String> missing = new ArrayList<>();
		
		if(getKey() == null)
			missing.add("key");
		
		if(getType() == null)
			missing.add("type");
		
		if(getFingerprint() == null)
			missing.add("fingerprint");
		
		return missing;
	}
}
