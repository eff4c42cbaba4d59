/*
 * Resource type names; toString gives the lowercase wire value, e.g. CONTAINER gives "container".
 */
package com.seldevel.ecx.cloud.impl.azuretypes;

public enum AzureBlobResourceType {
	CONTAINER("container");

	private final String resourceType;
	AzureBlobResourceType(String mType){
		this.resourceType= mType;
	}
	@Override
	public String toString(){
		return resourceType;
	}
	
	

}
