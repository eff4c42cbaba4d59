/*
 * Carries one user account: identity and type, tenant, login counters and password state,
 * directory source details, personas, permission assignments and credentials. Plain setters
 * replace fields silently, while each update method sets a field and also records its name in
 * updatedFields, so a holder of the object can tell which of those fields a caller changed. Some
 * getters derive their answer: isNativeUser and getType fall back to userType, and getAllRoleIds
 * rebuilds a role set from the permission assignments on every call.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.syncsort.dp.xsb.commons.translation.Translatable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserDTO extends DTOBase {
    /**
     * Starts as an empty set, but setPersonas may replace it with null; addPersona and
     * removePersona both cope with that.
     */
    private Set<Long> personas = new HashSet<Long>();
    private Long id;
    /**
     * Typed as Object, so it may hold a UserType constant or another value such as a name String;
     * isNativeUser and getType use it only through its string form.
     */
    private Object userType;
    /**
     * Starts at TenantDTO.DEFAULT_TENANT_ID, 1000, rather than null, so a new user is in the
     * default tenant until set.
     */
    private Long tenantId = TenantDTO.DEFAULT_TENANT_ID;
    private String lastLogin;
    /**
     * Boxed and nullable, whereas failedLogin below is a primitive that reads 0 until set.
     */
    private Integer loginCount;
    private String lastFailedLogin;
    private int failedLogin;
    private long lastPasswordUpdate;
    private boolean accountDisabled;
    private boolean accountLocked;
    private boolean passwordExpired;
    private Integer passwordAge;
    private Long passwordExpiresAt;
    private boolean tenantAdmin;
    private String sourceProvider;
    private String sourceUser;
    /**
     * Starts empty; updatePermissions replaces the list, while addPermission appends to it.
     */
    private List<PermissionAssignment> permissions = new ArrayList<PermissionAssignment>();
    private boolean nativeUser;
    private Date creationTime;
    private boolean nativeAdminUser;
    private String sourceUserDN;
    private String type;
    private Set<String> allRoleIds;
    private String userPassword;
    private boolean configAdminDefaultPasswordChanged;
    private List<CredentialDTO> credentials;
    private String comment;
    private Long creatorId;
    private Long flags;
    private Long userId;
    private Map<String,Object> metadata;
    private String passwordExpiration;
    private boolean usernameExpired;
    /** Fields set by the update methods below, which UserDAO.updateUser copies onto the stored user; not stored. */
    private transient Set<String> updatedFields = new HashSet<String>();

    public Set<Long> getPersonas() {
        return personas;
    }

    public void setPersonas(Set<Long> personas) {
        this.personas = personas;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Object getUserType() {
        return userType;
    }

    public void setUserType(Object userType) {
        this.userType = userType;
    }

    /** The user name is the record's name. */
    public String getUserName() {
        return name;
    }

    public void setUserName(String userName) {
        // Unlike updateUserName, this does not record the change in updatedFields.
        this.name = userName;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public Integer getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(Integer loginCount) {
        this.loginCount = loginCount;
    }

    public String getLastFailedLogin() {
        return lastFailedLogin;
    }

    public void setLastFailedLogin(String lastFailedLogin) {
        this.lastFailedLogin = lastFailedLogin;
    }

    public int getFailedLogin() {
        return failedLogin;
    }

    public void setFailedLogin(int failedLogin) {
        this.failedLogin = failedLogin;
    }

    public long getLastPasswordUpdate() {
        return lastPasswordUpdate;
    }

    public void setLastPasswordUpdate(long lastPasswordUpdate) {
        this.lastPasswordUpdate = lastPasswordUpdate;
    }

    public boolean isAccountDisabled() {
        return accountDisabled;
    }

    public void setAccountDisabled(boolean accountDisabled) {
        this.accountDisabled = accountDisabled;
    }

    public boolean isAccountLocked() {
        return accountLocked;
    }

    public void setAccountLocked(boolean accountLocked) {
        this.accountLocked = accountLocked;
    }

    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public void setPasswordExpired(boolean passwordExpired) {
        this.passwordExpired = passwordExpired;
    }

    public Integer getPasswordAge() {
        return passwordAge;
    }

    public void setPasswordAge(Integer passwordAge) {
        this.passwordAge = passwordAge;
    }

    public Long getPasswordExpiresAt() {
        return passwordExpiresAt;
    }

    public void setPasswordExpiresAt(Long passwordExpiresAt) {
        this.passwordExpiresAt = passwordExpiresAt;
    }

    public boolean isTenantAdmin() {
        return tenantAdmin;
    }

    public void setTenantAdmin(boolean tenantAdmin) {
        this.tenantAdmin = tenantAdmin;
    }

    public String getSourceProvider() {
        return sourceProvider;
    }

    public void setSourceProvider(String sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public String getSourceUser() {
        return sourceUser;
    }

    public void setSourceUser(String sourceUser) {
        this.sourceUser = sourceUser;
    }

    public List<PermissionAssignment> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<PermissionAssignment> permissions) {
        this.permissions = permissions;
    }

    public boolean isNativeUser() {
        // True when the flag is set or when userType's string form is NATIVE_USER; with userType
        // null, String.valueOf gives "null", which does not match, so only the flag decides.
        return nativeUser || UserType.NATIVE_USER.name().equals(String.valueOf(userType));
    }

    public void setNativeUser(boolean nativeUser) {
        this.nativeUser = nativeUser;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public boolean isNativeAdminUser() {
        return nativeAdminUser;
    }

    public void setNativeAdminUser(boolean nativeAdminUser) {
        this.nativeAdminUser = nativeAdminUser;
    }

    public String getSourceUserDN() {
        return sourceUserDN;
    }

    public void setSourceUserDN(String sourceUserDN) {
        this.sourceUserDN = sourceUserDN;
    }

    public String getType() {
        // Returns type when it is set, otherwise userType's toString, or null when both are null;
        // for example, with type unset and userType LDAP_GROUP it returns "LDAP_GROUP".
        return type != null || userType == null ? type : userType.toString();
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The role ids of all the user's permission assignments. */
    public Set<String> getAllRoleIds() {
        // A new set is built on each call, so changes to it do not reach the user, and a role id
        // shared by several assignments appears once.
        Set<String> roleIds = new HashSet<String>();
        if (permissions == null) {
            return roleIds;
        }
        for (PermissionAssignment pa : permissions) {
            roleIds.addAll(pa.getRoleIds());
        }
        return roleIds;
    }

    public void setAllRoleIds(Set<String> allRoleIds) {
        this.allRoleIds = allRoleIds;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public boolean isConfigAdminDefaultPasswordChanged() {
        return configAdminDefaultPasswordChanged;
    }

    public void setConfigAdminDefaultPasswordChanged(boolean configAdminDefaultPasswordChanged) {
        this.configAdminDefaultPasswordChanged = configAdminDefaultPasswordChanged;
    }

    public List<CredentialDTO> getCredentials() {
        return credentials;
    }

    public void setCredentials(List<CredentialDTO> credentials) {
        this.credentials = credentials;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Map<String,Object> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String,Object> metadata) {
        this.metadata = metadata;
    }

    public void setPasswordExpiration(String passwordExpiration) {
        this.passwordExpiration = passwordExpiration;
    }

    /**
     * Reads the same field as isTenantAdmin.
     */
    public boolean getTenantAdmin() {
        return tenantAdmin;
    }

    /** Returns whether the persona was assigned. */
    public boolean removePersona(long personaId) {
        // The long argument is boxed to a Long so it can match the set's elements; a null set
        // gives false without failing.
        return personas != null && personas.remove(personaId);
    }

    /** Returns whether the persona was not yet assigned. */
    public boolean addPersona(Long personaId) {
        // Recreates the set if setPersonas left it null, so adding does not fail on a missing set.
        if (personas == null) {
            personas = new HashSet<Long>();
        }
        return personas.add(personaId);
    }

    /**
     * Sets the flag without recording it in updatedFields, unlike the update methods.
     */
    public void setConfigAdminDefaultPasswordChanged() {
        this.configAdminDefaultPasswordChanged = true;
    }

    /** Replaces the permissions; with handleResourcePermissions false the assignments that are not
     * resource pools are kept as they are. */
    public void updatePermissions(List<PermissionAssignment> newPermissions, boolean handleResourcePermissions) {
        // For example, with current assignments A (a pool) and B (not a pool) and new ones [C],
        // passing false gives [B, C] and passing true gives [C]; a null newPermissions keeps just
        // B, or gives an empty list.
        List<PermissionAssignment> merged = new ArrayList<PermissionAssignment>();
        if (!handleResourcePermissions && permissions != null) {
            for (PermissionAssignment pa : permissions) {
                if (!pa.isPool()) {
                    merged.add(pa);
                }
            }
        }
        if (newPermissions != null) {
            merged.addAll(newPermissions);
        }
        // A new list is always assigned, so a list obtained earlier from getPermissions no longer
        // reflects the user.
        this.permissions = merged;
        updatedFields.add("permissions");
    }

    /**
     * Each update method sets its field and then adds the field's name; since updatedFields is a
     * set, repeated updates of one field record it once.
     */
    public void updateUsernameExpired(boolean usernameExpired) {
        this.usernameExpired = usernameExpired;
        updatedFields.add("usernameExpired");
    }

    public void updateUserName(String userName) {
        this.name = userName;
        // Records "name", the inherited field's name, rather than userName.
        updatedFields.add("name");
    }

    public void updatePasswordExpired(boolean passwordExpired) {
        this.passwordExpired = passwordExpired;
        updatedFields.add("passwordExpired");
    }

    public void updateLoginCount(int loginCount) {
        // The int is boxed into the nullable Integer field.
        this.loginCount = loginCount;
        updatedFields.add("loginCount");
    }

    public void updateFailedLogin(int failedLogin) {
        this.failedLogin = failedLogin;
        updatedFields.add("failedLogin");
    }

    public void updateAccountDisabled(boolean accountDisabled) {
        this.accountDisabled = accountDisabled;
        updatedFields.add("accountDisabled");
    }

    public void updateAccountLocked(boolean accountLocked) {
        this.accountLocked = accountLocked;
        updatedFields.add("accountLocked");
    }

    /**
     * Appends without recording "permissions" in updatedFields, unlike updatePermissions, and
     * allows duplicates.
     */
    public void addPermission(PermissionAssignment permission) {
        if (permissions == null) {
            permissions = new ArrayList<PermissionAssignment>();
        }
        permissions.add(permission);
    }

    public Set<String> getUpdatedFields() {
        // Returns the live set rather than a copy, so a caller that clears it resets the tracking
        // for this object.
        return updatedFields;
    }

    public static enum UserType implements Translatable {
        /**
         * Three user types, whose names are what isNativeUser matches and what getType returns
         * through userType.
         */
        NATIVE_USER, LDAP_USER, LDAP_GROUP;

        /** Key of the display name of this user type. */
        @Override
        public String getTranslationKey() {
            // Built from the constant's name, so LDAP_GROUP gives
            // "API_RESOURCES_USER_TYPE_LDAP_GROUP".
            return "API_RESOURCES_USER_TYPE_" + name();
        }
    }
}
