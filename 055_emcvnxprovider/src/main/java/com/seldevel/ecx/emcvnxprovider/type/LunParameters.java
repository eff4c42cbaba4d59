package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters of a LUN to create or modify.
 */
public class LunParameters {

	private ObjectReferenceWithId pool;
	private Boolean isThinEnabled;
	private Long size;
	private List<BlockHostAccessParam> hostAccess;
	/**
	 * The array's other keys, which no caller reads by name: kept as received and written back
	 * unchanged.
	 */
	private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

	public ObjectReferenceWithId getPool() {
		return pool;
	}

	public void setPool(ObjectReferenceWithId pool) {
		this.pool = pool;
	}

	public Boolean getIsThinEnabled() {
		return isThinEnabled;
	}

	public void setIsThinEnabled(Boolean isThinEnabled) {
		this.isThinEnabled = isThinEnabled;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public List<BlockHostAccessParam> getHostAccess() {
		return hostAccess;
	}

	public void setHostAccess(List<BlockHostAccessParam> hostAccess) {
		this.hostAccess = hostAccess;
	}

	@JsonAnyGetter
	public Map<String, Object> getOtherProperties() {
		return otherProperties;
	}

	@JsonAnySetter
	public void setOtherProperty(String key, Object value) {
		otherProperties.put(key, value);
	}

	/**
	 * Access of one host to the LUN.
	 */
	public static class BlockHostAccessParam {

		private ObjectReferenceWithId host;
		private Integer accessMask;

		public ObjectReferenceWithId getHost() {
			return host;
		}

		public void setHost(ObjectReferenceWithId host) {
			this.host = host;
		}

		public Integer getAccessMask() {
			return accessMask;
		}

		public void setAccessMask(Integer accessMask) {
			this.accessMask = accessMask;
		}

		/**
		 * The array's other keys, which no caller reads by name: kept as received and written back
		 * unchanged.
		 */
		private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

		@JsonAnyGetter
		public Map<String, Object> getOtherProperties() {
			return otherProperties;
		}

		@JsonAnySetter
		public void setOtherProperty(String key, Object value) {
			otherProperties.put(key, value);
		}

	}

}
