/*
 * Holds one SSH key as its type, key text and fingerprint. Two keys are equal when their type and
 * fingerprint match, ignoring case and surrounding whitespace; the key text plays no part in
 * equality or hashing.
 */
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
		if(obj instanceof StorageSshKey){
			
			StorageSshKey othersshKey = (StorageSshKey)obj;
			
			// Both keys' type and fingerprint are trimmed, so a null type or fingerprint on either
			// side throws NullPointerException. A null obj or one of another class falls through
			// to false.
			if(othersshKey.getKeyType().trim().equalsIgnoreCase(this.getKeyType().trim())){
			   if(othersshKey.getKeyFingerprint().trim().equalsIgnoreCase(this.getKeyFingerprint().trim())){
				   return true;
			   }
			}
		}
		
		return false;
	}
	
	@Override
	public int hashCode(){
		return 31 * ignoreCaseHash(keyType) + ignoreCaseHash(keyFingerprint);
	}
	
	private static int ignoreCaseHash(String s){
		if(s == null){
			return 0;
		}
		String t = s.trim();
		int h = 0;
		for(int i = 0; i < t.length(); i++){
			// Folding each char to upper then lower case gives one hash to strings that
			// equalsIgnoreCase treats as equal, which keeps hashCode consistent with equals. For
			// example, " RSA" and "rsa" both hash as "rsa", and a null string hashes to 0.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(t.charAt(i)));
		}
		return h;
	}
	
}
