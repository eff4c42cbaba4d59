/*
 * Plain data holder for one storage's resident objects: a caller fills it through the setters, the
 * getters expose it, and any shared resource behaviour comes from BaseResourceSupport.
 */
package com.seldevel.ecx.api.storage.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;

import java.util.List;

/**
 * The objects (by default VMs) that have copies on one storage: their type, names and count.
 */
@ECDefaultVisibility
public class StorageResidentObjectsResource extends BaseResourceSupport {

	private String storageId;
	private String type;
	private List<String> names;
	/**
	 * A primitive int, so it reads 0 until set; nothing here ties it to the size of names.
	 */
	private int count;

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getNames() {
		return names;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
