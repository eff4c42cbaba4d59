/*
 * Plain mutable bean that groups one volume with the storage handler it came from, its mirror
 * relationship and a datastore URL. Nothing is checked or derived: every field starts null and
 * keeps whatever the setters are given.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

/**
 * Class defining information about an IBM SVC volume
 * 
 */
public class IBMSVCResult {
	/**
	 * Virtual disk 
	 */
	private IBMSVCVolume vol;
	/**
	 * Source IBM handler
	 */
	private IBMStorageHandler storageHandler;
	/**
	 * Mirror relationship associated with the volume
	 */
	private IBMSVCMirror mirrorRelationship;
	
	/**
	 * Datastore URL.
	 */
	private String datastoreURL;
	
	public IBMSVCVolume getVol() {
		return vol;
	}
	public void setVol(IBMSVCVolume vol) {
		this.vol = vol;
	}
	public IBMStorageHandler getStorageHandler() {
		return storageHandler;
	}
	public void setStorageHandler(IBMStorageHandler storageHandler) {
		this.storageHandler = storageHandler;
	}
	public String getDatastoreURL() {
		return datastoreURL;
	}
	public void setDatastoreURL(String datastoreURL) {
		this.datastoreURL = datastoreURL;
	}
	public IBMSVCMirror getMirrorRelationship() {
		return mirrorRelationship;
	}
	public void setMirrorRelationship(IBMSVCMirror mirrorRelationship) {
		this.mirrorRelationship = mirrorRelationship;
	}
}
