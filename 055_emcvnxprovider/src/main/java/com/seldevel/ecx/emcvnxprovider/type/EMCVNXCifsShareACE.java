/*
 * Holds one access control entry of a CIFS share: a SID string, plus access type and access level
 * enums that the getters hand back as numbers, with an unset enum returned as null.
 */
package com.seldevel.ecx.emcvnxprovider.type;

public class EMCVNXCifsShareACE {
	
	private String sid;
	private EMCVNXGlobalEnum.ACEAccessTypeEnum accessType;
	private EMCVNXGlobalEnum.ACEAccessLevelEnum accessLevel;
	
	
	
	public EMCVNXCifsShareACE () {}



	public String getSid() {
		return sid;
	}



	public void setSid(String sid) {
		this.sid = sid;
	}



	/**
	 * Returns the constant's declaration position, so reordering the ACEAccessTypeEnum constants
	 * changes the number returned for the same access type.
	 */
	public Integer getAccessType() {
		if (accessType == null)
			return null;
		
		return accessType.ordinal();
	}



	public void setAccessType(EMCVNXGlobalEnum.ACEAccessTypeEnum accessType) {
		this.accessType = accessType;
	}



	public Integer getAccessLevel() {
		if (accessLevel == null)
			return null;
		
		return accessLevel.value();
	}



	public void setAccessLevel(EMCVNXGlobalEnum.ACEAccessLevelEnum accessLevel) {
		this.accessLevel = accessLevel;
	}
	

}
