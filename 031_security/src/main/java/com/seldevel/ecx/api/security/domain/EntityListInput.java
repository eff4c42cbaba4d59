package com.seldevel.ecx.api.security.domain;

/**
 * Carries a parent path and a child type set through setters; validate() throws an
 * XSBInvalidInputException with no message if either field is null or empty.
 */
public class EntityListInput {
	private String parentPath;

	private String childType;

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public String getChildType() {
		return childType;
	}

	public void setChildType(String childType) {
		this.childType = childType;
	}

	private static boolean validString(String s) {
		if ((s == null) || s.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A string of only spaces passes, since only null and zero length are rejected.
	 */
	public void validate() {
		if (!validString(parentPath)) {
			throw new XSBInvalidInputException();
		}
		if (!validString(childType)) {
			throw new XSBInvalidInputException();
		}
	}

}
