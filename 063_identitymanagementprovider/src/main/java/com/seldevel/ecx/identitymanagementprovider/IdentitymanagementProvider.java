/*
 * Declares the contract a provider implements to manage two kinds of records: keys, addressed by
 * alias, and users, addressed by username. Each kind offers list, get, create, modify and delete
 * operations, where create takes a params object and modify takes the identifier plus a params
 * object.
 */
package com.seldevel.ecx.identitymanagementprovider;

import com.seldevel.ecx.identitymanagementprovider.type.IdentityKey;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKeyCreateParams;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKeyModifyParams;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUser;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUserCreateParams;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUserModifyParams;

public interface IdentitymanagementProvider {

   /**
    * Constant string prefixed with this package's name.
    */
   public static final String NAME_PROPERTY = "com.seldevel.ecx.identitymanagementprovider.name";

   IdentityKey getKey(final String keyAlias);

   IdentityKey createKey(final IdentityKeyCreateParams params, final boolean generatekeypair);

   IdentityKey modifyKey(final String keyAlias, final IdentityKeyModifyParams params);

   IdentityKey[] getKeys();

   void deleteKey(final String keyAlias);

   IdentityUser[] getUsers();

   IdentityUser getUser(final String username);

   IdentityUser createUser(final IdentityUserCreateParams params);

   IdentityUser modifyUser(final String username, final IdentityUserModifyParams params);

   void deleteUser(final String username);

}
