package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters for creating a file system, with the NFS shares to create on it.
 */
public class EMCVNXFileSystemCreateParam {

	private String name;
	private FilesystemParameters fsParameters;
	private List<NfsShareCreate> nfsShareCreate;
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

	@JsonAnyGetter
	public Map<String, Object> getOtherProperties() {
		return otherProperties;
	}

	@JsonAnySetter
	public void setOtherProperty(String key, Object value) {
		otherProperties.put(key, value);
	}

}
