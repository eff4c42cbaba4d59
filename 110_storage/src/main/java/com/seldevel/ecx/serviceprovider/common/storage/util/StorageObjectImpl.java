/*
 * Holds the key, id, name and type shared by storage objects and defines identity by key alone.
 * Two StorageObjects are equal when their keys match, whatever their concrete class, and the hash
 * code is the key's.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObject;

/**
 * This class provides common impl between various StorageType impls.
 * 
 */
public abstract class StorageObjectImpl implements StorageObject {
	
	private String key;
	private String id;
	private String name;	
	private String type;
	
	public StorageObjectImpl(String key, String id, String name, String type) {
	    this.key = key;
	    this.id = id;
	    this.name = name;
	    this.type = type;
	}
	
	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Splits the name into chunks of strLength characters, each followed by a space. With
	 * strLength 3, "abcdefg" gives "abc def g ". "abcdef" gives "abc def " because the empty tail
	 * is skipped. A null name gives an empty string.
	 */
	public String getNameToUiDisplay(int strLength) {
		int first = 0;
		int last = 0;
		int len = 0;
		StringBuilder resultString = new StringBuilder();
		String trimmedStr = null;
		if (name != null) {
			first = 0;
			last = Math.min(name.length(), strLength);
			do {
				trimmedStr = name.substring(first, last);
				first = last;
				last = Math.min(name.length(), last + strLength);
				len = trimmedStr.length();
				if (len > 0) {
					resultString.append(trimmedStr + " ");
				}
			} while (len == strLength);
		}			
		return resultString.toString();
	}

	@Override
	public String getStorageType() {
		return type;
	}
	
	
	@Override
	public int hashCode() {
		return getKey().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StorageObject)) {
			return false;
		}
		
		if (this == obj) {
			return true;
		}
		
		return getKey().equals(((StorageObject)obj).getKey());
	}

}
