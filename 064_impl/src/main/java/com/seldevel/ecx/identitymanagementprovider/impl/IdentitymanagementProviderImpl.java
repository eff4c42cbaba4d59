/*
 * Exposes the identity management provider interface by forwarding each call unchanged to one of
 * two injected delegates: key operations go to the key handler and user operations go to the user
 * handler. The class holds no state besides those two references, so results, validation and
 * exceptions all come from the delegates.
 */
package com.seldevel.ecx.identitymanagementprovider.impl;

import com.seldevel.ecx.identitymanagementprovider.IdentitymanagementProvider;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKey;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKeyCreateParams;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKeyModifyParams;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUser;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUserCreateParams;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUserModifyParams;

import org.springframework.beans.factory.annotation.Autowired;

public class IdentitymanagementProviderImpl implements IdentitymanagementProvider {

    /**
     * Both delegates are injected by Spring into fields, so the class only works when the
     * container creates it; an instance built with new has null delegates and every call fails
     * with NullPointerException.
     */
    @Autowired
    private IdentitymanagementProviderKey  providerKey;
    
    @Autowired
    private IdentitymanagementProviderUser providerUser;
    
	public IdentityKey getKey(String keyId){
		return this.providerKey.getKey(keyId);
	}
	/**
	 * skipChecking is passed on as given; when true, the key handler stores the key without its
	 * name-and-type duplicate check.
	 */
	public IdentityKey createKey(IdentityKeyCreateParams p, boolean skipChecking){
		return this.providerKey.createKey(p, skipChecking);
	}
	public IdentityKey modifyKey(String keyId, IdentityKeyModifyParams p){
		return this.providerKey.modifyKey(keyId, p);
	}

	public String getPrivateKey() {
		return this.providerKey.getPrivateKey();
	}
	
	public IdentityKey[] getKeys(){
		return this.providerKey.getKeys();
	}
	public void deleteKey(String keyId){
		this.providerKey.deleteKey(keyId);
	}
    
	public IdentityUser[] getUsers(){
		return this.providerUser.getUsers();
	}
	public IdentityUser getUser(String userId){
		return this.providerUser.getUser(userId);
	}
	public IdentityUser createUser(IdentityUserCreateParams p){
		return this.providerUser.createUser(p);
	}
	public IdentityUser modifyUser(String userId, IdentityUserModifyParams p){
		return this.providerUser.modifyUser(userId, p);
	}
	public void deleteUser(String userId){
		this.providerUser.deleteUser(userId);
	}
}
