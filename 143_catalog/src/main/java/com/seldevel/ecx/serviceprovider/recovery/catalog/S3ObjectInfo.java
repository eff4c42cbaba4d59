/*
 * Holds a recovery point read as JSON by RestApiUtils.getS3RecoveryPoint. Unknown JSON properties
 * are ignored, the creation time stays a string as received, and nativeObject keeps the nested
 * object as an untyped map.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class S3ObjectInfo {
	private String id;
	private String name;
	private String creationTime;
	private String slaPolicyName;
	
	/**
	 * Raw map, so callers cast its values themselves.
	 */
	private Map nativeObject;
	    public String getName() {
		return name;
	    }
	    public void setName(String name) {
		this.name = name;
	    }
	    public String getId() {
		return id;
	    }
	    public void setId(String id) {
		this.id = id;
	    }
	    public Map getNativeObject() {
		return nativeObject;
	    }
	    public void setNativeObject(Map nativeObject) {
		this.nativeObject = nativeObject;
	    }
		public String getSlaPolicyName() {
			return slaPolicyName;
		}
		public void setSlaPolicyName(String slaPolicyName) {
			this.slaPolicyName = slaPolicyName;
		}
		public String getCreationTime() {
			return creationTime;
		}
		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}
	    
}
