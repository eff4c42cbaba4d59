package com.seldevel.ecx.serviceprovider.protection.catalog;

/**
 * One part of the server's catalog to back up (configuration, catalog, search index, keystore
 * ...): its name, the protection that copies it, and its used and maximum size in bytes when the
 * file system it lives on is known.
 */
public class SourceCatalogObject {

	private String name;
	private ProtectionContext context;
	private Long size;
	private Long maxSize;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ProtectionContext getContext() {
		return context;
	}

	public void setContext(ProtectionContext context) {
		this.context = context;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Long getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(Long maxSize) {
		this.maxSize = maxSize;
	}
}
