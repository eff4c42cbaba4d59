package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters for modifying a file system and the shares on it.
 */
public class EMCVNXFileSystemModifyParam {

	private String name;
	private FilesystemParameters fsParameters;
	private List<NfsShareCreate> nfsShareCreate;
	private List<NfsShareModify> nfsShareModify;
	private List<NfsShareDelete> nfsShareDelete;
	private List<CifsShareModify> cifsShareModify;
	private List<CifsShareDelete> cifsShareDelete;
	/**
	 * The array's other keys, which no caller reads by name: kept as received and written back
	 * unchanged.
	 */
	private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FilesystemParameters getFsParameters() {
		return fsParameters;
	}

	public void setFsParameters(FilesystemParameters fsParameters) {
		this.fsParameters = fsParameters;
	}

	public List<NfsShareCreate> getNfsShareCreate() {
		return nfsShareCreate;
	}

	public void setNfsShareCreate(List<NfsShareCreate> nfsShareCreate) {
		this.nfsShareCreate = nfsShareCreate;
	}

	public List<NfsShareModify> getNfsShareModify() {
		return nfsShareModify;
	}

	public void setNfsShareModify(List<NfsShareModify> nfsShareModify) {
		this.nfsShareModify = nfsShareModify;
	}

	public List<NfsShareDelete> getNfsShareDelete() {
		return nfsShareDelete;
	}

	public void setNfsShareDelete(List<NfsShareDelete> nfsShareDelete) {
		this.nfsShareDelete = nfsShareDelete;
	}

	public List<CifsShareModify> getCifsShareModify() {
		return cifsShareModify;
	}

	public void setCifsShareModify(List<CifsShareModify> cifsShareModify) {
		this.cifsShareModify = cifsShareModify;
	}

	public List<CifsShareDelete> getCifsShareDelete() {
		return cifsShareDelete;
	}

	public void setCifsShareDelete(List<CifsShareDelete> cifsShareDelete) {
		this.cifsShareDelete = cifsShareDelete;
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
	 * An NFS share to delete.
	 */
	public static class NfsShareDelete {

		private ObjectReferenceWithId nfsShare;
		/**
		 * The array's other keys, which no caller reads by name: kept as received and written back
		 * unchanged.
		 */
		private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

		public ObjectReferenceWithId getNfsShare() {
			return nfsShare;
		}

		public void setNfsShare(ObjectReferenceWithId nfsShare) {
			this.nfsShare = nfsShare;
		}

		@JsonAnyGetter
		public Map<String, Object> getOtherProperties() {
			return otherProperties;
		}

		@JsonAnySetter
		public void setOtherProperty(String key, Object value) {
			otherProperties.put(key, value);
		}

	}

	/**
	 * A CIFS share to modify.
	 */
	public static class CifsShareModify {

		private ObjectReferenceWithId cifsShare;
		/**
		 * The array's other keys, which no caller reads by name: kept as received and written back
		 * unchanged.
		 */
		private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

		public ObjectReferenceWithId getCifsShare() {
			return cifsShare;
		}

		public void setCifsShare(ObjectReferenceWithId cifsShare) {
			this.cifsShare = cifsShare;
		}

		@JsonAnyGetter
		public Map<String, Object> getOtherProperties() {
			return otherProperties;
		}

		@JsonAnySetter
		public void setOtherProperty(String key, Object value) {
			otherProperties.put(key, value);
		}

	}

	/**
	 * A CIFS share to delete.
	 */
	public static class CifsShareDelete {

		private ObjectReferenceWithId cifsShare;
		/**
		 * The array's other keys, which no caller reads by name: kept as received and written back
		 * unchanged.
		 */
		private Map<String, Object> otherProperties = new LinkedHashMap<String, Object>();

		public ObjectReferenceWithId getCifsShare() {
			return cifsShare;
		}

		public void setCifsShare(ObjectReferenceWithId cifsShare) {
			this.cifsShare = cifsShare;
		}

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
