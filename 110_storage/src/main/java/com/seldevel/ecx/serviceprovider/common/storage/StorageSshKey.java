package com.seldevel.ecx.serviceprovider.common.storage;

public class StorageSshKey {
	
	private String keyType;
	private String key;
	private String keyFingerprint;
	
	public StorageSshKey () {
	}
	
	public StorageSshKey (String keyType, String key, String keyFingerprint) {
		this.keyType = keyType;
		this.key = key;
		this.keyFingerprint = keyFingerprint;
	}
	

	public String getKeyType() {
		return keyType;
	}
	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public String getKey() {
		return key;
	}

	public void setkey(String key) {
		this.key = key;
	}

	public String getKeyFingerprint() {
		return keyFingerprint;
	}
	public void setKeyFingerprint(String keyFingerprint) {
		this.keyFingerprint = keyFingerprint;
	}
	//verify equality
	@Override
	public boolean equals(Object obj){
		// Equality uses only key type and fingerprint, trimmed and compared case-insensitively;
		// the key text is ignored. Both objects need a non-null type and fingerprint, or this
		// throws NullPointerException.
		if(obj instanceof StorageSshKey){
			
			StorageSshKey othersshKey = (StorageSshKey)obj;
			
			if(othersshKey.getKeyType().trim().equalsIgnoreCase(this.getKeyType().trim())){
			   if(othersshKey.getKeyFingerprint().trim().equalsIgnoreCase(this.getKeyFingerprint().trim())){
				   return true;
			   }
			}
		}
		
		return false;
	}
	
}
